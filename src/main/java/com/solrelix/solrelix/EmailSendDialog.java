/*
 * Collects an e-mail address and posts it as JSON to the server with the bearer token, together
 * with the folio, shop RUT, user name and QR text taken from the dialog's arguments. A reply whose
 * codigo is "200" closes the dialog; with volver_al_inicio set, it also finishes the host screen
 * and starts MainActivity. Any other reply, or a network error, re-enables the send button and
 * shows a toast, so the user can try again.
 */
package com.solrelix.solrelix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for the client's e-mail and has the server send the document (folio) to it. The printing
 * screens pass volver_al_inicio true: once sent, they are done and the app returns to the main
 * screen, as their return button does. Today's list passes false and stays.
 */
public class EmailSendDialog extends DialogFragment {

    /**
     * Copies of the arguments, filled in onCreateDialog and read later by the request and its
     * callbacks.
     */
    private String rut_comercio;
    private String nombre_usuario;
    private String folio;
    private String auth_token;
    private String qr;
    private boolean volver_al_inicio;

    public static EmailSendDialog newInstance(String rut_comercio, String nombre_usuario, String folio, String auth_token, String qr, boolean volver_al_inicio) {
        EmailSendDialog dialog = new EmailSendDialog();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("folio", folio);
        args.putString("auth_token", auth_token);
        args.putString("qr", qr);
        args.putBoolean("volver_al_inicio", volver_al_inicio);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Values come from the arguments bundle, so they are read again whenever the system
        // recreates the dialog. Without arguments the fields stay null.
        Bundle args = getArguments();
        if (args != null) {
            rut_comercio = args.getString("rut_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            folio = args.getString("folio");
            auth_token = args.getString("auth_token");
            qr = args.getString("qr");
            volver_al_inicio = args.getBoolean("volver_al_inicio");
        }
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.email_send_dialog, null);
        final EditText correo = view.findViewById(R.id.correo_cliente);
        final Button enviar = view.findViewById(R.id.enviar_correo);
        // The send button is part of the inflated layout, not an AlertDialog button, so a tap
        // never closes the dialog by itself; only a successful reply does.
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address made only of spaces counts as empty. The trimmed text is what gets
                // sent.
                if (correo.getText().toString().trim().isEmpty()) {
                    correo.setError("Ingrese un correo");
                } else {
                    // Disabled until the request ends, so repeated taps cannot send the mail
                    // twice.
                    enviar.setEnabled(false);
                    enviarCorreo(activity, correo.getText().toString().trim(), enviar);
                }
            }
        });
        return new AlertDialog.Builder(activity)
                .setTitle("Enviar documento " + folio)
                .setView(view)
                .setNegativeButton(R.string.cancelar_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog without sending anything; a request already
                        // queued is not withdrawn.
                        getDialog().cancel();
                    }
                }).create();
    }

    private void enviarCorreo(final AppCompatActivity activity, String correo, final Button enviar) {
        Map<String, String> params = new HashMap<>();
        params.put("correo", correo);
        params.put("folio", folio);
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio", nombre_usuario);
        params.put("qr", qr);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.boletas.example/dte/boleta/enviar_correo", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString yields an empty string when codigo is missing, so such a reply takes
                // the error branch.
                if ("200".equals(response.optString("codigo"))) {
                    Toast.makeText(activity.getApplicationContext(), R.string.estado_correo_enviado, Toast.LENGTH_SHORT).show();
                    // Allows state loss because the reply can arrive after the host has saved its
                    // state, when a plain dismiss would throw.
                    dismissAllowingStateLoss();
                    if (volver_al_inicio) {
                        // The host is finished and MainActivity started in its place, so the
                        // printing screen does not stay on the back stack.
                        activity.finish();
                        activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                    }
                } else {
                    enviar.setEnabled(true);
                    Toast.makeText(activity.getApplicationContext(), "Ocurrio un error al enviar el correo", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                enviar.setEnabled(true);
                Toast.makeText(activity.getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Every attempt carries the bearer token from the arguments and declares JSON for both
            // the body and the answer.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(activity).addToRequestQueue(request);
    }
}
