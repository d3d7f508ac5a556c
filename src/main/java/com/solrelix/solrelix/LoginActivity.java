/*
 * Opens MainActivity at once when the LOGIN preferences mark the user as signed in; otherwise it
 * shows the login form. The user and password are posted as JSON to the server's login endpoint.
 * On a "200" answer, nine values from its response object are copied into the SHOP_INFO
 * preferences, the signed-in flag is set and MainActivity opens. Every other outcome re-enables
 * the button and explains itself with a toast.
 */
package com.solrelix.solrelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrelix.solrelix.DataStructure.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: a signed-in cashier goes straight to MainActivity; otherwise the user and password are
 * checked by the server, whose answer fills the "shop_info" values MainActivity reads.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText usuario;
    private EditText password;
    private Button login_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; the return skips the form, so no views are looked up for
        // a screen that is already closing.
        if (getSharedPreferences(DatabaseHelper.LOGIN, Context.MODE_PRIVATE).getBoolean(DatabaseHelper.LOGGED, false)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        usuario = findViewById(R.id.usuario);
        password = findViewById(R.id.password);
        login_button = findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked untrimmed, so a password of spaces is sent as typed.
                if (usuario.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Ingrese usuario y contraseña", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled during the request and re-enabled in both callbacks, so a second
                    // tap cannot start a parallel login.
                    login_button.setEnabled(false);
                    iniciarSesion(usuario.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    private void iniciarSesion(String nombre_usuario, String clave) {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", nombre_usuario);
        params.put("password", clave);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DatabaseHelper.SERVER_URL + "login", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                login_button.setEnabled(true);
                try {
                    // Read before the code check, so both success and error replies must carry a
                    // response object; without one, the JSONException branch runs.
                    JSONObject data = response.getJSONObject("response");
                    if (response.getString("codigo").equals("200")) {
                        SharedPreferences.Editor shop_info = getSharedPreferences(DatabaseHelper.SHOP_INFO, Context.MODE_PRIVATE).edit();
                        // Each key is both the JSON field and the preference name. A missing key
                        // throws before apply is reached, so nothing is saved.
                        for (String key : new String[]{DatabaseHelper.NAME, DatabaseHelper.RUT, DatabaseHelper.EMPLOYEE, DatabaseHelper.RUT_USUARIO,
                                DatabaseHelper.USUARIO_ID, DatabaseHelper.ADDRESS, DatabaseHelper.CITY, DatabaseHelper.PHONE, DatabaseHelper.AUTH}) {
                            shop_info.putString(key, data.getString(key));
                        }
                        shop_info.apply();
                        // The flag is set only after the shop values are applied, so the next
                        // launch that skips the form finds them.
                        getSharedPreferences(DatabaseHelper.LOGIN, Context.MODE_PRIVATE).edit().putBoolean(DatabaseHelper.LOGGED, true).apply();
                        openMain();
                    } else {
                        // The server's own error text is shown; a reply without it lands in the
                        // catch below.
                        Toast.makeText(getApplicationContext(), data.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Respuesta inválida del servidor", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                login_button.setEnabled(true);
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_SHORT).show();
            }
        });
        VolleyQueue.getInstance(this).addToRequestQueue(request);
    }

    private void openMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // Finishing removes the login screen, so pressing back in MainActivity does not return
        // here.
        finish();
    }
}
