/*
 * Lets the user choose cash, app or card payment for a sale. The total, the product arrays and the
 * session details arrive through the arguments bundle and are read back in onCreateDialog. Each
 * choice forwards the same twelve values to the matching next dialog: ChangeCalculatorDialog,
 * QRDialog or TransactionCodeDialog. The next dialog is shown in this fragment's manager before
 * this one cancels itself. The negative button only cancels.
 */
package com.solrelix.solrelix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PayMethodDialog extends DialogFragment {

    /**
     * Captured when the dialog is built and read inside the click handlers to show the follow-up
     * dialog.
     */
    private FragmentManager manager;
    /**
     * If the arguments bundle is absent, this stays 0 and the arrays and strings stay null, and
     * those values are still forwarded.
     */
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

    /**
     * The values travel in the arguments bundle, which the framework keeps when it recreates the
     * fragment, instead of in fields set directly.
     */
    public static DialogFragment newInstance(int total, String[] product_names, int[] product_prices, String nombre_comercio,
                                       String rut_comercio, String nombre_usuario, String rut_usuario_comercio, String direccion,
                                       String ciudad, String telefono, String auth_token, String tipo_boleta) {

        PayMethodDialog dialog = new PayMethodDialog();

        Bundle args = new Bundle();
        args.putInt("total",total);
        args.putStringArray("product_names",product_names);
        args.putIntArray("product_prices",product_prices);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("auth_token", auth_token);
        args.putString("tipo_boleta", tipo_boleta);

        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The manager this dialog is attached to, so the follow-up dialogs join the same manager
        // as this one.
        manager = getFragmentManager();
        Bundle args = getArguments();
        // Without arguments every field keeps its Java default, so a later dialog may receive a
        // total of 0 and null arrays.
        if(args != null){
            totalPrice = args.getInt("total");
            product_names = args.getStringArray("product_names");
            product_prices = args.getIntArray("product_prices");
            nombre_comercio = args.getString("nombre_comercio");
            rut_comercio = args.getString("rut_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            rut_usuario_comercio = args.getString("rut_usuario_comercio");
            direccion = args.getString("direccion");
            ciudad = args.getString("ciudad");
            telefono = args.getString("telefono");
            auth_token = args.getString("auth_token");
            tipo_boleta = args.getString("tipo_boleta");
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.pay_method_dialog,null);

        Button cash_pay = view.findViewById(R.id.cash_pay_button);
        cash_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change calculator for cash gets the identical argument list and is tagged
                // "CHANGE". Cancelling afterwards removes this chooser, so only the next dialog
                // stays visible.
                ChangeCalculatorDialog.newInstance(totalPrice,product_names,product_prices,
                        nombre_comercio,rut_comercio,nombre_usuario,rut_usuario_comercio,direccion,ciudad,telefono,auth_token,tipo_boleta).show(manager,"CHANGE");
                getDialog().cancel();
            }
        });

        Button qr_pay = view.findViewById(R.id.app_pay_button);
        qr_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The app payment path under tag "APP_PAY", passing the same values in the same
                // order.
                QRDialog.newInstance(totalPrice, product_names, product_prices,nombre_comercio,rut_comercio,nombre_usuario,rut_usuario_comercio,direccion,ciudad,telefono, auth_token, tipo_boleta).show(manager, "APP_PAY");
                getDialog().cancel();
            }
        });

        Button card_pay = view.findViewById(R.id.card_pay_button);
        card_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The card path under tag "CARD"; TransactionCodeDialog takes the same twelve
                // arguments.
                TransactionCodeDialog.newInstance(totalPrice, product_names, product_prices,nombre_comercio,rut_comercio,nombre_usuario,rut_usuario_comercio,direccion,ciudad,telefono, auth_token, tipo_boleta).show(manager, "CARD");
                getDialog().cancel();
            }
        });

        // "Cancelar" dismisses without opening any follow-up dialog, so the sale does not continue
        // from here.
        alert.setView(view)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().cancel();
                    }
                }).setTitle("Método de pago");
        return alert.create();
    }

}
