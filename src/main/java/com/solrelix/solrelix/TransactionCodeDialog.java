/*
 * Asks for the code of a card transaction. Once a code is typed, it closes the screen that opened
 * the dialog and opens PrintingActivity with the sale data, metodo_pago 3 and that code. The sale
 * data arrives through newInstance's arguments, is read back when the dialog is built, and
 * payWithCard only forwards it.
 */
package com.solrelix.solrelix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class TransactionCodeDialog extends DialogFragment {

    private int totalPrice;
    private String[] product_names;
    private int[] product_prices;
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    private String tipo_boleta;

    // Dialog creator
    public static TransactionCodeDialog newInstance(int price, String[] product_names, int[] product_prices,
                                                    String nombre_comercio, String rut_comercio, String nombre_usuario, String rut_usuario_comercio,
                                                    String direccion, String ciudad, String telefono, String auth_token, String tipo_boleta) {

        // The total is stored under "total", the key onCreateDialog reads back. If the two keys
        // ever differ, totalPrice falls back to 0.
        TransactionCodeDialog frag = new TransactionCodeDialog();
        Bundle args = new Bundle();
        args.putInt("total", price);
        args.putStringArray("product_names", product_names);
        args.putIntArray("product_prices", product_prices);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("auth_token", auth_token);
        args.putString("tipo_boleta", tipo_boleta);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate, which still sets the fields before the
        // button listener can fire.
        Bundle args = getArguments();
        if (args != null) {
            this.totalPrice = args.getInt("total");
            this.product_names = args.getStringArray("product_names");
            this.product_prices = args.getIntArray("product_prices");
            this.nombre_comercio = args.getString("nombre_comercio");
            this.rut_comercio = args.getString("rut_comercio");
            this.nombre_usuario = args.getString("nombre_usuario");
            this.rut_usuario_comercio = args.getString("rut_usuario_comercio");
            this.direccion = args.getString("direccion");
            this.ciudad = args.getString("ciudad");
            this.telefono = args.getString("telefono");
            this.auth_token = args.getString("auth_token");
            this.tipo_boleta = args.getString("tipo_boleta");
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.card_transaction_dialog, null);

        Button save_transaction = view.findViewById(R.id.save_transaction);
        final EditText value = view.findViewById(R.id.transaction_code);

        // Click event for the button
        save_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused, and the dialog then stays open. A code made of
                // spaces passes the check and is sent as typed.
                if (!value.getText().toString().isEmpty()) {
                    String codigo_transaccion = value.getText().toString();
                    // The text is copied before the dialog is cancelled and the host finished;
                    // payWithCard then uses only that copy and the fields already set.
                    getDialog().cancel();
                    // Ends the activity that showed this dialog, so it no longer sits under the
                    // printing screen.
                    getActivity().finish();
                    payWithCard(codigo_transaccion);
                }
            }
        });
        builder.setView(view)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes only the dialog; nothing is sent and the host screen stays
                        // open.
                        getDialog().cancel();
                    }
                })
                .setTitle("Ingresa el c\u00f3digo de la transacci\u00f3n:");

        return builder.create();
    }

    /**
     * Sends the same sale extras as the app-payment path in QRDialog, but without customer fields,
     * and adds metodo_pago 3 and codigo_transaccion.
     */
    public void payWithCard(String codigo_transaccion) {
        Intent printWithCard = new Intent(getContext(), PrintingActivity.class);
        printWithCard.putExtra("total", totalPrice);
        printWithCard.putExtra("metodo_pago",3); // metodo_pago=3 para tarjeta
        printWithCard.putExtra("codigo_transaccion", codigo_transaccion);
        printWithCard.putExtra("product_names",product_names);
        printWithCard.putExtra("product_prices",product_prices);
        printWithCard.putExtra("rut_comercio", rut_comercio);
        printWithCard.putExtra("nombre_comercio",nombre_comercio);
        printWithCard.putExtra("rut_usuario_comercio", rut_usuario_comercio);
        printWithCard.putExtra("nombre_usuario",nombre_usuario);
        printWithCard.putExtra("direccion",direccion);
        printWithCard.putExtra("ciudad",ciudad);
        printWithCard.putExtra("telefono",telefono);
        printWithCard.putExtra("auth_token",auth_token);
        printWithCard.putExtra("tipo_boleta",tipo_boleta);
        startActivity(printWithCard);
    }
}
