/*
 * Reads the shop RUT, user name and address from the arguments and shows them as one block of
 * text. A tap opens a chooser of e-mail apps with a message to support: the subject holds the shop
 * RUT and the body holds the same block. The host activity must implement
 * OnFragmentInteractionListener, which is checked on attach.
 */
package com.solrelix.solrelix.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solrelix.solrelix.R;

/**
 * Support screen: shows the data support needs to identify the shop and writes to support by
 * e-mail with that data in the subject and body.
 */
public class SupportFragment extends Fragment {

    /**
     * Holds the host while the fragment is attached; null after onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private String rut_comercio;
    private String nombre_usuario;
    private String direccion;

    public static SupportFragment newInstance(String rut_comercio, String auth_token, String nombre_usuario, String direccion) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("direccion", direccion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null and appear as "null" in both the text and
        // the mail.
        if (getArguments() != null) {
            rut_comercio = getArguments().getString("rut_comercio");
            nombre_usuario = getArguments().getString("nombre_usuario");
            direccion = getArguments().getString("direccion");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        ((AppCompatActivity) getActivity()).setTitle("Soporte");

        // Built once and captured by the click listener, so the screen and the mail body carry the
        // same text.
        final String datos = "Comercio: " + rut_comercio + "\nUsuario: " + nombre_usuario + "\nDirección: " + direccion;
        TextView datos_comercio = view.findViewById(R.id.datos_comercio);
        datos_comercio.setText(datos);

        Button contactar = view.findViewById(R.id.contactar_soporte);
        contactar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle e-mail, and the
                // chooser lets the user pick one each time.
                Intent correo = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:soporte@server.example"));
                correo.putExtra(Intent.EXTRA_SUBJECT, "Soporte comercio " + rut_comercio);
                correo.putExtra(Intent.EXTRA_TEXT, datos + "\n\n");
                startActivity(Intent.createChooser(correo, "Contactar soporte"));
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing at attach makes a host without the interface crash at once rather than
            // later.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a host it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
