/*
 * Shows the stored QR image and lets the user pick another image through a GET_CONTENT request.
 * The chosen content URI is written as text to the menuqr table of the bdpagocash database,
 * replacing what was there, and is shown at once. The database handle opened in onCreateView
 * serves both the first read and the later write in onActivityResult.
 */
package com.solrelix.solrelix.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solrelix.solrelix.DataStructure.PagoCashDBSQLite;
import com.solrelix.solrelix.R;

/**
 * Keeps the shop's QR image (its address) in the menuqr table, where the QR payment dialog reads
 * it.
 */
public class MenuQRFragment extends Fragment {

    /**
     * Request code that ties the picker's answer to this fragment's result handler.
     */
    private static final int ELEGIR_IMAGEN = 1;
    private SQLiteDatabase db;
    private ImageView imagen_qr;

    public static MenuQRFragment newInstance(String rut_comercio, String usuario_id) {
        MenuQRFragment fragment = new MenuQRFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("usuario_id", usuario_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_qr, container, false);
        ((AppCompatActivity) getActivity()).setTitle("Menú QR");
        db = new PagoCashDBSQLite(getContext(), "bdpagocash", null, 1).getWritableDatabase();
        imagen_qr = view.findViewById(R.id.imagen_qr);
        Cursor cursor = db.rawQuery("select image from menuqr", null);
        // The last row is used; on an empty table the image view keeps its layout default.
        if (cursor.moveToLast()) {
            // The column holds the URI's string form, written in onActivityResult, so parsing it
            // restores the URI.
            imagen_qr.setImageURI(Uri.parse(cursor.getString(0)));
        }
        cursor.close();

        Button elegir = view.findViewById(R.id.elegir_qr);
        elegir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started from the fragment itself, so the answer comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, ELEGIR_IMAGEN);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a data URI, changes nothing.
        if (requestCode == ELEGIR_IMAGEN && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Only the newest image is kept: QRDialog shows the last row of the table.
            ContentValues values = new ContentValues();
            values.put("image", data.getData().toString());
            db.delete("menuqr", null, null);
            db.insert("menuqr", null, values);
            imagen_qr.setImageURI(data.getData());
        }
    }
}
