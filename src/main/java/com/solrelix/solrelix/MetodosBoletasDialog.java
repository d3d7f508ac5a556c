package com.solrelix.solrelix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/*
    PopUp que se muestra al hacer click en una boleta emitida
 */
public class MetodosBoletasDialog extends DialogFragment {

    /**
     * Must be set through setListener before any button is pressed; the click handlers call it
     * without a null check.
     */
    public BoletasListener listener;
    private String numero_boleta;
    private AppCompatActivity activity;
    private String monto;
    private String hora;
    private ArrayList<String> detalle;
    private String metodo_pago;
    private String extra_info;

    //Método público para que los activity puedan setear el listener implementandolo
    public void setListener(BoletasListener listener){
        this.listener = listener;
    }

    /**
     * False by default, so the first press of enviar is always passed on.
     */
    private boolean enviar;
    private boolean anular = false;

    //Recibe los datos de la boleta en parámetros
    public static MetodosBoletasDialog newInstance(String numero_boleta, String monto, String hora, String metodo_pago, ArrayList<String> detalle, String extra_info) {
        MetodosBoletasDialog dialog = new MetodosBoletasDialog();

        Bundle args = new Bundle();
        args.putString("numero_boleta", numero_boleta);
        args.putString("monto", monto);
        args.putString("hora", hora);
        args.putStringArrayList("detalle", detalle);
        args.putString("metodo_pago", metodo_pago);
        args.putString("extra_info", extra_info);

        dialog.setArguments(args);
        return dialog;
    }

    //Se obtienen los datos de la boleta desde los parámetros
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Taken here so onCreateDialog can build the alert and inflater from the host activity.
        activity = (AppCompatActivity) getActivity();


        if(args != null){
            numero_boleta = args.getString("numero_boleta");
            monto = args.getString("monto");
            hora = args.getString("hora");
            metodo_pago = args.getString("metodo_pago");
            detalle = args.getStringArrayList("detalle");
            extra_info = args.getString("extra_info");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.metodos_boletas_dialog, null);

        Button imprimir_button = view.findViewById(R.id.imprimir_button);
        Button enviar_button = view.findViewById(R.id.enviar_button);
        final Button anular_button = view.findViewById(R.id.anular_button);

        //Siempre se habilita el botón anular
        anular_button.setEnabled(true);

        //Al hacer click en el botón imprimir desde el popup
        imprimir_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //En el activity se define un listener, que recibe el parámetro listener
                listener.onImprimirButtonPressed(numero_boleta, monto, hora, metodo_pago, detalle, extra_info);
            }
        });

        //Al hacer click en el botón enviar desde el popup
        enviar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para confirmar que la boleta no ha sido enviada aún en esta sesión
                if(!enviar) {
                    //En el activity se define un listener, que recibe el parámetro listener
                    listener.onEnviarButtonPressed(numero_boleta, monto, hora, metodo_pago, extra_info);
                    // Set only after the listener returns, so an exception in the listener leaves
                    // sending allowed.
                    enviar = true;
                } else {
                    Toast.makeText(getContext(), "El envio fue realizado previamente.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Al hacer click en el botón anular desde el popup
        anular_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para confirmar que la boleta no ha sido anulada aún en esta sesión
                if(!anular) {
                    listener.onAnularButtonPressed(numero_boleta);
                    // Set after the call, as with enviar, so a failed void can be retried.
                    anular = true;
                } else {
                    Toast.makeText(getContext(), "Ya se realizó.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        alert.setView(view)
                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getDialog() here is the same dialog passed in, so cancel closes this
                        // popup.
                        getDialog().cancel();
                    }
                }).setTitle("Boleta: "+ numero_boleta);
        return alert.create();
    }

    //Interfaz listener con los métodos que implementan otros activities
    public interface BoletasListener {
        void onEnviarButtonPressed(String numero_boleta, String monto, String hora, String metodo_pago, String extra_info);
        void onImprimirButtonPressed(String numero_boleta, String monto, String hora, String metodo_pago, ArrayList<String> detalle, String extra_info);
        void onAnularButtonPressed(String numero_boleta);
    }
}
