/*
 * Reuses the invoice's client form, adds a transfer-type spinner to its table, and replaces the
 * send button's action. When all six client fields hold text, the shop data from the arguments,
 * the transfer code and those fields go to a new GuiaThreeFragment. That fragment replaces this
 * one under the tag "THREE".
 */
package com.solrelix.solrelix.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrelix.solrelix.R;

/**
 * Client form of a dispatch guide: the invoice's client form (RUT check digit, lookup by RUT, RUT
 * card scan) plus the transfer type, then the items in GuiaThreeFragment.
 */
public class GuiaOneFragment extends FacturaAfectaOneFragment {

    /**
     * Order matters: the values are passed to GuiaThreeFragment.newInstance in this order, RUT
     * first and comuna last.
     */
    private static final int[] CAMPOS_CLIENTE = {R.id.rut_cliente, R.id.nombre_cliente, R.id.giro_cliente,
            R.id.direccion_cliente, R.id.email_cliente, R.id.comuna_cliente};

    public static Fragment newInstance(String rut_comercio, String usuario_id, String rut_usuario_comercio, String nombre_comercio, String nombre_usuario, String direccion, String ciudad, String telefono, String auth_token) {
        Fragment fragment = new GuiaOneFragment();
        // A parent fragment is built only for its arguments bundle, so both forms share the
        // argument keys that the send button reads back.
        fragment.setArguments(FacturaAfectaOneFragment.newInstance(rut_comercio, usuario_id, rut_usuario_comercio, nombre_comercio, nombre_usuario, direccion, ciudad, telefono, auth_token).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tableLayout, button_send and manager are inherited from FacturaAfectaOneFragment and are
        // usable once its onCreateView has run.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTitle("Guía de despacho");

        // Above the buttons; the position plus one is the transfer code (1 to 9).
        final Spinner tipo_traslado = new Spinner(getContext());
        tipo_traslado.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.tipos_traslado)));
        // Inserted before the table's last child, so the tests find it as the second child from
        // the end.
        tableLayout.addView(tipo_traslado, tableLayout.getChildCount() - 1);

        // Setting a new listener replaces the one the parent installed, so this button never runs
        // the invoice's own next step.
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As for invoices, all six client fields must be filled.
                String[] cliente = new String[CAMPOS_CLIENTE.length];
                for (int i = 0; i < CAMPOS_CLIENTE.length; i++) {
                    cliente[i] = ((TextView) view.findViewById(CAMPOS_CLIENTE[i])).getText().toString();
                    if (cliente[i].isEmpty()) {
                        // The first empty field stops the whole action, with no message shown.
                        return;
                    }
                }
                Bundle args = getArguments();
                Fragment fragment = GuiaThreeFragment.newInstance(args.getString("nombre_comercio"), args.getString("rut_comercio"), args.getString("id"),
                        args.getString("rut_usuario_comercio"), args.getString("nombre_usuario"), args.getString("direccion"), args.getString("ciudad"),
                        args.getString("telefono"), args.getString("auth_token"), String.valueOf(tipo_traslado.getSelectedItemPosition() + 1),
                        cliente[0], cliente[1], cliente[2], cliente[3], cliente[4], cliente[5]);
                manager.beginTransaction().replace(R.id.fragment_container, fragment, "THREE").commit();
            }
        });
        return view;
    }
}
