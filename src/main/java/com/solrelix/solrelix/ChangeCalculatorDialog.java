package com.solrelix.solrelix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.NumberFormat;

//Clase para vuelto en el caso de pagar con efectivo
public class ChangeCalculatorDialog extends DialogFragment {

    private int[] product_prices;
    private int totalPrice;
    private String[] product_names;
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    private String tipo_boleta;

    /**
     * Packs every value into the arguments Bundle so the fragment can be rebuilt after recreation;
     * onCreateDialog reads them back under the same keys.
     */
    public static ChangeCalculatorDialog newInstance(int total, String[] nombres_productos, int[] precios_productos, String nombre_comercio, String rut_comercio, String nombre_usuario, String rut_usuario_comercio, String direccion, String ciudad, String telefono, String token, String tipo_boleta) {
        ChangeCalculatorDialog change = new ChangeCalculatorDialog();

        Bundle extras = new Bundle();
        extras.putInt("total", total);
        extras.putStringArray("product_names", nombres_productos);
        extras.putIntArray("product_prices", precios_productos);
        extras.putString("nombre_comercio", nombre_comercio);
        extras.putString("rut_comercio", rut_comercio);
        extras.putString("nombre_usuario", nombre_usuario);
        extras.putString("rut_usuario_comercio", rut_usuario_comercio);
        extras.putString("direccion", direccion);
        extras.putString("ciudad", ciudad);
        extras.putString("telefono", telefono);
        extras.putString("auth_token", token);
        extras.putString("tipo_boleta", tipo_boleta);

        change.setArguments(extras);

        return change;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle extras = getArguments();
        // Without arguments, totalPrice stays 0 and all strings and arrays stay null, which then
        // flow into payWithCash unchanged.
        if (extras != null) { // Revisamos si se enviaron los items seleccionados en el fragmento previo
            totalPrice = extras.getInt("total");
            product_names = extras.getStringArray("product_names");
            product_prices = extras.getIntArray("product_prices");
            nombre_comercio = extras.getString("nombre_comercio");
            rut_comercio = extras.getString("rut_comercio");
            nombre_usuario = extras.getString("nombre_usuario");
            rut_usuario_comercio = extras.getString("rut_usuario_comercio");
            direccion = extras.getString("direccion");
            ciudad = extras.getString("ciudad");
            telefono = extras.getString("telefono");
            auth_token = extras.getString("auth_token");
            tipo_boleta = extras.getString("tipo_boleta");
        }

        final AppCompatActivity activity = (AppCompatActivity) getActivity();



        // Se construye el diálogo a través de AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        // Obtenemos la vista definida por los atributos del diálogo
        View view = inflater.inflate(R.layout.change_calculator_dialog, null);


        // Instanciamos un botón del xml
        final Button calculate = view.findViewById(R.id.calculate);

        // Obtenemos el input del dinero recibido en efectivo por parte del cliente
        final EditText cash_total_view = view.findViewById(R.id.cash_total);
        // Focuses the cash field so the cashier can type the received amount at once.
        cash_total_view.requestFocus();

        // Obtenemos el campo de texto del vuelto para cambiar su valor
        final TextView change_value_view = view.findViewById(R.id.change_value);

        // Le seteamos el listener al botón
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored; non-numeric or out-of-int-range text makes parseInt
                // throw.
                if (!cash_total_view.getText().toString().isEmpty()) {

                    int valor = Integer.parseInt(cash_total_view.getText().toString());

                    // Change is cash received minus total: 10000 received on a 7500 total shows
                    // 2500. Underpayment shows a negative value and does not block continuing.
                    int change_value = valor - totalPrice;

                    // Formatted with the default locale's grouping, so 2500 can appear as 2,500 or
                    // 2.500.
                    change_value_view.setText(NumberFormat.getIntegerInstance().format(change_value));
                }
            }
        });

        // "Continuar" proceeds whether or not change was calculated.
        builder.setView(view).setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Accion del botón confirmar

                // Se cierra el diálogo
                getDialog().cancel();

                // Se termina la actividad que muestra el diálogo
                activity.finish();

                // Se procede al pago
                payWithCash();
            }
        }).setTitle(R.string.change_dialog_title);

        return builder.create();

    }

    /**
     * Forwards everything unchanged to PrintingActivity, adding metodo_pago 1 for a cash payment.
     */
    public void payWithCash(){
        // Intent con putExtras para enviar el total y el código del método de pago a la activity PrintingActivity
        Intent i = new Intent(getContext(), PrintingActivity.class);
        i.putExtra("total", totalPrice);
        i.putExtra("metodo_pago", 1);
        i.putExtra("product_names", product_names);
        i.putExtra("product_prices", product_prices);
        i.putExtra("rut_comercio", rut_comercio);
        i.putExtra("nombre_comercio", nombre_comercio);
        i.putExtra("rut_usuario_comercio", rut_usuario_comercio);
        i.putExtra("nombre_usuario", nombre_usuario);
        i.putExtra("direccion", direccion);
        i.putExtra("ciudad", ciudad);
        i.putExtra("telefono", telefono);
        i.putExtra("auth_token", auth_token);
        i.putExtra("tipo_boleta", tipo_boleta);
        startActivity(i);
    }
}
