/*
 * Lists one merchant's receipts for the current day and lets the user print, email or void a
 * receipt, and print or upload a daily summary. Two POST queries to the same daily endpoint,
 * merchant-wide or filtered by user, feed each row into addBill, which fills billItems and the
 * totals and counts read by the summary, the printouts and the upload. A confirmed void runs
 * set_Anulada to move one bill out of the active totals. Printing either writes synchronously to a
 * socket held by the application, through the static outputStream, or queues ThreadPoolManager
 * tasks bracketed by printCustomIntegradoInicio and printCustomIntegradoFin, which closes its
 * socket.
 */
package com.solrelix.solrelix.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.solrelix.solrelix.BaseApplication;
import com.solrelix.solrelix.Bill.BillAdapter;
import com.solrelix.solrelix.Bill.BillItem;
import com.solrelix.solrelix.EmailSendDialog;
import com.solrelix.solrelix.MetodosBoletasDialog;
import com.solrelix.solrelix.PrinterCommands;
import com.solrelix.solrelix.R;
import com.solrelix.solrelix.Utils;
import com.solrelix.solrelix.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks. It must
 * also be an AppCompatActivity whose application context is a BaseApplication, because onCreate
 * casts both without a check.
 */
public class TodaysBillsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private Button enviar_resumen_button;
    private Button imprimir_resumen_button;
    private Button imprimir_resumen_usuario_button;
    /**
     * Filled by LoadBluetoothPrinter in three steps: the adapter, then the printer device found
     * through it, then the socket used by the integrated-printer route. The Integrado helpers may
     * also replace socket when it is null or disconnected.
     */
    private BluetoothAdapter mBluetoothAdapter = null;//蓝牙适配器
    private BluetoothDevice mBluetoothPrinterDevice = null;//蓝牙类
    private BluetoothSocket socket = null;//蓝牙业务套接字
    /**
     * Set true when BluetoothUtil returns an adapter and false when it returns none, so it
     * reflects only that lookup, not an open connection.
     */
    private boolean isBluetoothOpen = false;//蓝牙是否连接打开
    RecyclerView recyclerView;
    ArrayList billList;

    /**
     * Static, so every instance of this fragment shares it. print_Resumen and printBill set it
     * from btsocket before calling printCustom, printNewLine or printQRCodeBlue, which all write
     * to it directly and need it set first.
     */
    private static OutputStream outputStream;
    /**
     * Static socket taken from the application's bluetoothController in onCreate. When it is
     * non-null, both print methods use it in preference to socket.
     */
    private static BluetoothSocket btsocket;

    /**
     * Text encoded in the receipt QR. sendEmail and printBill rebuild it before each use from the
     * merchant rut, the folio, the reformatted date and the total.
     */
    private String qr;
    /**
     * These three sums include only bills whose is_anulada flag was not 1. addBill adds to them,
     * set_Anulada subtracts a bill's amount when it is voided, and clearData zeroes them.
     */
    private int cont_efectivo;//Total de montos de boletas en efectivo.
    private int cont_app;//Total de montos de boletas con App.
    private int cont_tarjeta;//Total de montos de boletas con tarjeta.
    /**
     * Today's date as dd/MM/yyyy, computed once in onCreate. Summaries, receipts and the QR date
     * all reuse it, so it keeps the creation day even if the fragment stays open past midnight.
     */
    private String fecha;
    private String auth_token;

    private String telefono;
    private String direccion;
    private String ciudad;

    private String nombre_comercio;
    private String nombre_usuario;
    private String rut_comercio;
    /**
     * Last folio for which a void was requested. onAnularButtonPressed refuses a second request
     * for that folio. The void callbacks reset it to null on a 420 reply or a listed Volley error,
     * so the user can retry.
     */
    private String anular;
    /**
     * Starts as the literal "null" from onCreate and is overwritten with each folio parsed from a
     * successful reply. The reply handlers enable the action buttons only when it no longer refers
     * to that starting string.
     */
    private String numero_boleta;
    private FragmentManager manager;

    private String usuario_id;

    /**
     * Records which list the user-filter button loaded last: false after the merchant-wide list,
     * true after the user-only list. Each click loads the other one.
     */
    private boolean solo_usuario = false;

    private AppCompatActivity activity;

    /**
     * Counts of active and voided bills in billItems. set_Anulada moves one bill from the first
     * count to the second.
     */
    private int cont_vigentes;
    private int cont_anuladas;

    BillAdapter adapter;

    /**
     * Backing list shared with BillAdapter. clearData empties it in place, so the reference the
     * adapter holds stays valid.
     */
    ArrayList<BillItem> billItems;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Packs the merchant and user data into the argument Bundle under the keys that onCreate reads
     * back. Passing them as arguments lets the values survive the framework recreating the
     * fragment.
     */
    public static TodaysBillsFragment newInstance(String rut_comercio, String usuario_id, String nombre_comercio, String nombre_usuario, String auth_token, String direccion, String ciudad, String telefono)
    {
        TodaysBillsFragment fragment = new TodaysBillsFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("auth_token", auth_token);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);


        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments, zeroes the counters, takes the printer socket from the application,
     * fixes today's date and looks up the integrated Bluetooth printer. It runs after onAttach, so
     * getActivity already returns the host here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null){
            auth_token = args.getString("auth_token");
            nombre_comercio = args.getString("nombre_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            rut_comercio = args.getString("rut_comercio");
            usuario_id = args.getString("usuario_id");
            ciudad = args.getString("ciudad");
            direccion = args.getString("direccion");
            telefono = args.getString("telefono");
        }

        cont_efectivo = 0;
        cont_app = 0;
        cont_tarjeta = 0;
        cont_vigentes = 0;
        cont_anuladas = 0;

        // Kept for the request queues, the toasts and the title. The cast fails if the host is not
        // an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        manager = getFragmentManager();
        //Asigna boleta sin número para poder funcionar de manera correcta los botones.
        numero_boleta = "null";

        // Read once here. If the application's controller has no socket yet, btsocket stays null
        // and printing uses the socket found by LoadBluetoothPrinter instead.
        btsocket = ((BaseApplication)activity.getApplicationContext()).bluetoothController.getSocket();
        Calendar date = Calendar.getInstance();
        // sendEmail and printBill split this dd/MM/yyyy text on "/" to build the yyyy-MM-dd date
        // used in the QR.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        fecha = dateFormat.format(date.getTime());

        // print_Resumen and printBill call this lookup again before printing, so the device and
        // socket are refreshed each time.
        LoadBluetoothPrinter();
    }
    /**
     * Inflates the layout, wires the three buttons and starts the merchant-wide load. The buttons
     * start disabled; the load handlers enable them once a reply has delivered bills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_todays_bills, container, false);
        //El titulo en ActionBar.
        activity.setTitle("Boletas del día");

        imprimir_resumen_button = view.findViewById(R.id.imprimir_resumen);
        enviar_resumen_button = view.findViewById(R.id.enviar_resumen);
        imprimir_resumen_usuario_button = view.findViewById(R.id.imprimir_resumen_usuario);

        //Deshabilitar botones al iniciar.
        imprimir_resumen_button.setEnabled(false);
        enviar_resumen_button.setEnabled(false);
        imprimir_resumen_usuario_button.setEnabled(false);

        // Toggles between the user-only list and the merchant-wide list. Both loaders call
        // clearData first, so the counters describe the list most recently loaded.
        imprimir_resumen_usuario_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!solo_usuario){
                    getBoletasDiariasForUsuario(view);
                    solo_usuario = true;
                }
                else {
                    getBoletasDiarias(view);
                    solo_usuario = false;
                }

            }
        });

        imprimir_resumen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print_Resumen();
            }
        });

        // The send button is disabled right after the request is queued. Only a 420 reply or one
        // of the listed Volley errors turns it back on; otherwise it stays off until a reload
        // enables it.
        enviar_resumen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviar_resumen(view);//Envía el resumen.
                enviar_resumen_button.setEnabled(false);
            }
        });

        //Lista de boletas del día.
        billItems = new ArrayList();

        // billItems must exist before this call, because clearData inside it reads the list's
        // size.
        getBoletasDiarias(view);

        return view;
    }

    /**
     * Forwards a URI to the host activity through the listener set in onAttach. After onDetach has
     * cleared the listener, it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a RuntimeException at once when the host does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Creates a new BillAdapter over billItems on each load handler call and attaches it with a
     * vertical LinearLayoutManager. The click handler reads billItems by position, so the list
     * must be changed in place, never replaced.
     */
    public void buildRecyclerView(View view){
        recyclerView = view.findViewById(R.id.billRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(view.getContext());
        adapter = new BillAdapter(billItems);
        // Only active bills (state false) open MetodosBoletasDialog; clicks on voided bills do
        // nothing. The dialog reports back through metodos_boleta_listener. Any exception while
        // building or showing the dialog is logged instead of thrown.
        adapter.setOnItemClickListener(new BillAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                BillItem clickedItem = billItems.get(position);
                //Si el estado es False (activo), la boleta no ha sido anulada.
                if(clickedItem.getState() == false)
                {
                    try {
                        MetodosBoletasDialog dialog = MetodosBoletasDialog.newInstance(clickedItem.getName(), String.valueOf(clickedItem.getIntValue()), clickedItem.getFecha(), clickedItem.getType(), clickedItem.getDetalle2(), clickedItem.getExtra_info());
                        dialog.setListener(metodos_boleta_listener);
                        dialog.show(getFragmentManager(), "METODOS_BOLETA");
                    }
                    catch (Exception e){
                        Log.e("error", String.valueOf(e));
                    }
                }

            }
        });

        recyclerView.setAdapter(adapter);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Empties billItems and zeroes all five counters before a reload. It then notifies the current
     * adapter, if one exists yet, that the list changed.
     */
    public void clearData()
    {
        int size = billItems.size();

        if(size > 0)
        {
            // Removing index 0 size times empties the list. size is read before the loop, so the
            // bound does not shrink as items go; for example, 3 items means three removals of the
            // head.
            for(int i = 0; i < size; i=i+1)
            {
                billItems.remove(0);
            }
        }
        //Después de remover los datos de los arrays, restaurar los contadores.
        cont_efectivo = 0;
        cont_app = 0;
        cont_tarjeta = 0;
        cont_vigentes = 0;
        cont_anuladas = 0;
        //La lista mostrada ya no tiene boletas.
        if(adapter != null){adapter.notifyDataSetChanged();}
    }

    /**
     * Runs after the server has confirmed a void. It marks the matching active bill as voided and
     * takes its effect out of the totals, so the summary and the upload match the new state.
     */
    private void set_Anulada(String folio_selected)
    {
        BillItem boleta_actual;
        for(int i = 0; i < billItems.size(); i = i + 1)
        {
            boleta_actual = billItems.get(i);
            // Only bills not yet voided match, so a folio's amount is never subtracted twice. The
            // loop continues after a match, so every active item with that folio is voided.
            if(!boleta_actual.getState() && boleta_actual.getName().equals(folio_selected))
            {
                boleta_actual.setState(true);//Estado de la boleta: anulada (TRUE)
                //Aumentar y decrementar contadores...
                String boleta_tipo = boleta_actual.getType();
                cont_anuladas = cont_anuladas + 1;
                cont_vigentes = cont_vigentes - 1;
                // Example: voiding an active Efectivo bill of 1500 when cont_efectivo is 4000
                // leaves cont_efectivo at 2500, with vigentes one lower and anuladas one higher. A
                // type outside the three cases changes only the counts.
                switch (boleta_tipo){
                    case "Efectivo":
                        cont_efectivo = cont_efectivo - boleta_actual.getIntValue();
                        break;
                    case "Pago App":
                        cont_app = cont_app - boleta_actual.getIntValue();
                        break;
                    case "Tarjeta":
                        cont_tarjeta = cont_tarjeta - boleta_actual.getIntValue();
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns one row of a server reply into a BillItem and updates the counters. anulada 1 means
     * voided; any other value counts as active. Both kinds are counted, but only active bills add
     * their amount to the payment-method sum.
     */
    public void addBill(String folio, int monto, String medio_de_pago, String fecha, String detalle, String info_medio_pago, int anulada, String usuario_id){
        boolean estado_anulada = false;
        if(anulada == 1){
            estado_anulada = true;//La boleta está anulada (1)
            cont_anuladas = cont_anuladas + 1;
        }
        else{
            estado_anulada = false;//La boleta NO ESTÁ anulada (0)
            cont_vigentes = cont_vigentes + 1;
        }
        // The server sends the payment method as a code: "1" becomes Efectivo, "2" Pago App and
        // "3" Tarjeta. set_Anulada switches on these same labels and printBill compares against
        // them, so all three places must stay in step.
        switch(medio_de_pago) {
            case "1":
                billItems.add(new BillItem(folio, monto, "Efectivo", fecha, detalle, usuario_id, info_medio_pago, estado_anulada));
                if(!estado_anulada){cont_efectivo = cont_efectivo + monto;}//Si la boleta NO ESTÁ anulada, sumar monto.
                break;
            case "2":
                billItems.add(new BillItem(folio, monto, "Pago App", fecha, detalle, usuario_id, info_medio_pago, estado_anulada));
                if(!estado_anulada){cont_app = cont_app + monto;}
                break;
            case "3":
                billItems.add(new BillItem(folio, monto, "Tarjeta", fecha, detalle, usuario_id, info_medio_pago, estado_anulada));
                if(!estado_anulada){cont_tarjeta = cont_tarjeta + monto;}
                break;
            // An unrecognised code adds no item, although the active or voided count above has
            // already been incremented for that row.
            default:
                break;
        }
    }

    /**
     * Uploads the day's summary: every loaded bill as a JSON array, plus the three payment totals
     * and the two counts. Every value is sent as a string.
     */
    private void enviar_resumen(final View view){
        String url = "https://api.receipts.example/dte/boleta/resumen_diario";
        JSONArray resumen_boletas = make_resumen_boletas();//Retorna arreglo JSON resumen boletas.


        Map<String, String> param = new HashMap();
        param.put("fecha", fecha);
        param.put("solicitante", nombre_usuario);
        param.put("rut_comercio", rut_comercio);
        // The array is inserted as its JSON text, so the server receives boletas as a string
        // field, not a nested array.
        param.put("boletas", resumen_boletas.toString());
        param.put("total_efectivo", Integer.toString(cont_efectivo));
        param.put("total_app", Integer.toString(cont_app));
        param.put("total_tarjeta", Integer.toString(cont_tarjeta));
        param.put("cantidad_vigentes", Integer.toString(cont_vigentes));
        param.put("cantidad_anuladas", Integer.toString(cont_anuladas));

        JSONObject jsonObject = new JSONObject(param);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String statusCode = response.getString("codigo");
                    // 200 confirms the upload; 420 reports a failure and re-enables the send
                    // button. Any other code, or a reply without codigo, shows nothing and leaves
                    // the button disabled, because the catch below swallows the exception.
                    switch (statusCode){
                        case("200"):
                            Toast.makeText(getContext(), "Resumen enviado con éxito", Toast.LENGTH_SHORT).show();
                            break;
                        case("420"):
                            Toast.makeText(getContext(), "Hubo un error enviando el resumen, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                            enviar_resumen_button.setEnabled(true);
                            break;
                    }

                }
                catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each listed Volley error shows the same message and re-enables the send button
                // for another attempt.
                if(error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError
                        || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError){
                    Toast.makeText(getContext(), "Hubo un error enviando el resumen, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                    enviar_resumen_button.setEnabled(true);
                }
            }
        })
        {
            // Same headers as every request in this class: JSON for both body and reply, and the
            // stored auth_token sent as a bearer token.
            @Override public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer "+auth_token);
                return params;
            }
        };
        // Sets a zero initial timeout, with Volley's default retry count and backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(activity).addToRequestQueue(objectRequest);
    }

    /**
     * Loads all of the merchant's receipts for the day. clearData runs first, so the list and
     * counters restart before the reply arrives. The reply handler then fills them through addBill
     * and rebuilds the RecyclerView.
     */
    private void getBoletasDiarias(final View v){
        clearData();
        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(params);

        String url = "https://api.receipts.example/dte/boleta/consulta_diaria";

        Toast.makeText(v.getContext(), "Solicitando boletas generales...", Toast.LENGTH_SHORT).show();

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String statusCode = response.getString("codigo"); //Almacena el código.

                    // Only code 200 adds bills. 420 and any other code show a message and leave
                    // the list empty, because clearData has already run.
                    switch (statusCode){
                        case("200"):
                            //Obtener datos de respuesta.
                            JSONArray boletas_array = response.getJSONArray("response");
                            String folio;
                            int monto_total;
                            String medio_de_pago;
                            String fecha;
                            String detalle2;
                            int anulada;
                            String info_medio_pago;
                            String usuario_id;
                            // Each row needs folio, monto_total, medio_de_pago, created_at,
                            // detalle, is_anulada, info_medio_pago and usuario_id. A missing or
                            // mistyped field throws JSONException, which ends the loop with only
                            // the earlier rows added and skips buildRecyclerView.
                            for(int i = 0; i < boletas_array.length(); i = i + 1)
                            {
                                JSONObject obj = boletas_array.getJSONObject(i);
                                folio = obj.getString("folio");
                                // Holds the last folio parsed, which tells the check after the
                                // loop that at least one row arrived.
                                numero_boleta = folio;
                                monto_total = obj.getInt("monto_total");
                                medio_de_pago = obj.getString("medio_de_pago");
                                fecha = obj.getString("created_at");
                                detalle2 = obj.getString("detalle");
                                anulada = obj.getInt("is_anulada");
                                info_medio_pago = obj.getString("info_medio_pago");
                                usuario_id = obj.getString("usuario_id");

                                addBill(folio, monto_total, medio_de_pago, fecha, detalle2, info_medio_pago, anulada, usuario_id); //Características de cada boleta.
                            }
                            //Si el número de boleta no está sin asignar (almacenó el último número de boleta), significa que hubo retorno de boletas --> Habilitar botones.
                            if(numero_boleta != "null"){
                                imprimir_resumen_button.setEnabled(true);
                                enviar_resumen_button.setEnabled(true);
                                imprimir_resumen_usuario_button.setEnabled(true);
                            }
                            // Also runs when the reply held no rows, so the RecyclerView gets an
                            // adapter for the cleared list.
                            buildRecyclerView(v);
                            break;
                        case("420"):
                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            //Mensaje de error inesperado...
                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server failures only show a toast; the list that clearData emptied
                // stays empty.
                if(error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError
                        || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError){
                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer "+auth_token);
                return params;

            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(objectRequest);
    }

    /**
     * Same query and parsing as getBoletasDiarias, but it also sends usuario_id so the reply is
     * narrowed to that user's receipts. On any failure it also disables the summary print button.
     */
    private void getBoletasDiariasForUsuario(final View v){
        clearData();
        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", usuario_id);
        JSONObject jsonObject = new JSONObject(params);

        String url = "https://api.receipts.example/dte/boleta/consulta_diaria";
        Toast.makeText(v.getContext(), "Solicitando boletas solo de este usuario..." + usuario_id, Toast.LENGTH_SHORT).show();
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String statusCode = response.getString("codigo"); //Almacena el código.

                    switch (statusCode){
                        case("200"):
                            //Obtener datos de respuesta.
                            JSONArray boletas_array = response.getJSONArray("response");
                            String folio;
                            int monto_total;
                            String medio_de_pago;
                            String fecha;
                            String detalle2;
                            int anulada;
                            String info_medio_pago;
                            String usuario_id;
                            for(int i = 0; i < boletas_array.length(); i = i + 1)
                            {
                                JSONObject obj = boletas_array.getJSONObject(i);
                                folio = obj.getString("folio");
                                numero_boleta = folio;
                                monto_total = obj.getInt("monto_total");
                                medio_de_pago = obj.getString("medio_de_pago");
                                fecha = obj.getString("created_at");
                                detalle2 = obj.getString("detalle");
                                anulada = obj.getInt("is_anulada");
                                info_medio_pago = obj.getString("info_medio_pago");
                                usuario_id = obj.getString("usuario_id");

                                addBill(folio, monto_total, medio_de_pago, fecha, detalle2, info_medio_pago, anulada, usuario_id); //Características de cada boleta.
                            }
                            //Si el número de boleta no está sin asignar (almacenó el último número de boleta), significa que hubo retorno de boletas --> Habilitar botones.
                            if(numero_boleta != "null"){
                                imprimir_resumen_button.setEnabled(true);
                                enviar_resumen_button.setEnabled(true);
                                imprimir_resumen_usuario_button.setEnabled(true);
                            }
                            buildRecyclerView(v);
                            break;
                        case("420"):
                            Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            // With no usable list, the summary print button is turned off; the
                            // other two buttons keep their previous state.
                            imprimir_resumen_button.setEnabled(false);
                            break;
                        default:
                            //Mensaje de error inesperado...
                            Toast.makeText(v.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            imprimir_resumen_button.setEnabled(false);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError
                        || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError){
                    Toast.makeText(v.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                    imprimir_resumen_button.setEnabled(false);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer "+auth_token);
                return params;

            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(objectRequest);
    }

    /**
     * Callbacks from MetodosBoletasDialog for a single bill: print it, email it, or void it.
     */
    private MetodosBoletasDialog.BoletasListener metodos_boleta_listener = new MetodosBoletasDialog.BoletasListener() {
        @Override
        public void onImprimirButtonPressed(String folio, String total, String fecha, String medio_pago, ArrayList<String> detalle, String info_medio_pago) {
            printBill(total, folio, medio_pago, fecha, detalle, info_medio_pago);
        }

        @Override
        public void onEnviarButtonPressed(String folio, String total, String fecha, String medio_pago, String info_medio_pago) {
            sendEmail(total, folio, medio_pago, fecha, info_medio_pago);
        }

        @Override
        public void onAnularButtonPressed(String folio) {
            // A second request for the folio already held in anular is rejected here. anular goes
            // back to null only in the failure branches of anular_boleta.
            if(folio.equals(anular))
            {
                Toast.makeText(getContext(), "Ya se anuló esta boleta!", Toast.LENGTH_LONG).show();
            }
            else {
                anular_boleta(folio);
                anular = folio;
            }
        }
    };

    /**
     * Builds the QR text for one receipt and opens EmailSendDialog with it. The last argument,
     * false, marks the request as a single receipt, not a summary.
     */
    private void sendEmail(String total, String folio, String medio_pago, String hora, String info_medio_pago){
        // fecha is dd/MM/yyyy, so the three parts are day, month and year; joining them in reverse
        // order gives yyyy-MM-dd.
        String[] fecha_BD = fecha.split("/");
        String fecha_correcta = fecha_BD[2] + "-" + fecha_BD[1] + "-" + fecha_BD[0];//Dar formato correcto a la fecha para BD y QR.
        // Thousands separators are stripped, so a total shown as 12,500 goes into the QR as 12500.
        String total_=total.replaceAll(",","");

        qr = "https://qr.receipts.example/qr?emisor="+rut_comercio+"&dte=39&folio="+folio+"&fecha="+ fecha_correcta+"&total="+total_;
        EmailSendDialog dialog = EmailSendDialog.newInstance(rut_comercio, nombre_usuario, folio, auth_token, qr, false/*resumen false*/);
        dialog.show(manager, "EMAIL_SEND");
    }

    /**
     * Asks the server to void one folio of this merchant. Only a 200 reply changes local state,
     * through set_Anulada. Failures clear anular so the dialog can request the same folio again.
     */
    public void anular_boleta(final String folio)
    {
        String url = "https://api.receipts.example/dte/boleta/anular";
        Map<String, String> parametros = new HashMap();
        parametros.put("folio", folio);
        parametros.put("rut_comercio", rut_comercio);
        JSONObject jsonObject = new JSONObject(parametros);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String statusCode = response.getString("codigo");
                    switch (statusCode){
                        case("200"):
                            Toast.makeText(getContext(), "Boleta anulada con éxito", Toast.LENGTH_SHORT).show();
                            // The local list changes only after the server confirms the void, so a
                            // failed request leaves the bill active on screen.
                            set_Anulada(folio);
                            break;
                        case("420"):
                            Toast.makeText(getContext(), "Hubo un error anulando la boleta, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                            anular = null;//No se anuló: se puede intentar de nuevo.
                            break;
                    }

                }
                catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError
                        || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError){
                    Toast.makeText(getContext(), "Hubo un error anulando la boleta, inténtelo más tarde.", Toast.LENGTH_SHORT).show();
                    anular = null;//No se anuló: se puede intentar de nuevo.
                }
            }
        })
        {
            @Override public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer "+auth_token);
                return params;
            }
        };

        // Same zero-timeout retry policy as the summary upload.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(activity).addToRequestQueue(objectRequest);
    }

    /**
     * Builds one JSON object per loaded bill, voided or not, holding the folio, the amount
     * prefixed with $, the payment label and the time.
     */
    private JSONArray make_resumen_boletas(){
        try {
            JSONArray resumen_boletas = new JSONArray();
            BillItem item;

            for(int i = 0; i < billItems.size(); i = i + 1)//Datos guardados en las boletas del día.
            {
                item = billItems.get(i);//Extraer cada boleta.
                JSONObject resumen_boleta = new JSONObject();
                // Both branches write the same four fields; the voided branch only appends an
                // empty string to the folio.
                if(item.getState() == true){

                    resumen_boleta.put("folio", item.getName() + "");
                    resumen_boleta.put("monto", "$" + item.getValue());
                    resumen_boleta.put("metodo_pago", item.getType());
                    resumen_boleta.put("hora", item.getFecha());

                }
                else
                {
                    resumen_boleta.put("folio", item.getName());
                    resumen_boleta.put("monto", "$" + item.getValue());
                    resumen_boleta.put("metodo_pago", item.getType());
                    resumen_boleta.put("hora", item.getFecha());
                }

                resumen_boletas.put(resumen_boleta);
            }

            return resumen_boletas;
        } catch (JSONException e) {
        }
        // Reached only when a JSONException was thrown while building the array.
        return null;
    }

    /**
     * Looks up the adapter, then the printer device, then opens socket through BluetoothUtil,
     * showing a toast at each failure. A successful lookup overwrites socket, so each call can
     * replace a socket that printCustomIntegradoFin left closed.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
        } else {
            isBluetoothOpen = true;
            mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
            if (mBluetoothPrinterDevice == null) {
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // On IOException the method returns before the success toast and leaves socket
                    // as it was.
                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
            }
        }
    }

    //Impresión del resumen de boletas del día.
    protected void print_Resumen(){
        // Refreshes the device and socket before choosing a print route.
        LoadBluetoothPrinter();

        // btsocket takes priority when both sockets exist. When both are null the method prints
        // nothing and shows no message.
        if (btsocket != null || socket != null){

            if(btsocket != null){
                try {
                    // If this throws, outputStream is set to null, but the second getOutputStream
                    // call below still runs, and the outer catch handles any IOException from it.
                    outputStream = btsocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    outputStream = null;
                }
                try {
                    try {
                        // Waits one second on the calling thread before writing. This runs from a
                        // click listener on the main thread, so the screen is blocked for that
                        // second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
////********************************************************************** ENCABEZADO
                    outputStream = btsocket.getOutputStream();
                    outputStream.write(new byte[]{});
                    printCustom("Resumen boletas del dia:", 1, 1 );
                    printCustom(nombre_comercio, 1, 1);
                    printNewLine();
                    printCustom("Fecha: " + fecha, 0, 0);
                    printCustom("Solicitado por : " + nombre_usuario, 0, 0);
                    printNewLine();
                    // Header row padded by the same columnsAlign rules as each bill row below.
                    printCustom(columnsAlign("folio", " monto", "hora", ""), 0, 0);
////********************************************************************** BOLETAS EMITIDAS

                    BillItem item;

                    // Every loaded bill is printed, voided ones included, and both branches
                    // produce the same line.
                    for(int i = 0; i < billItems.size(); i = i + 1) //Número de boletas.
                    {
                        item = billItems.get(i);

                        if(item.getState() == true){
                            printCustom(columnsAlign(item.getName() + "", "$" + item.getValue(), item.getFecha(), item.getIdentidad()), 0,0);
                        }
                        else{
                            printCustom(columnsAlign(item.getName(), "$" + item.getValue(), item.getFecha(), item.getIdentidad()), 0,0);
                        }
                    }
////********************************************************************** TOTAL POR MEDIO DE PAGO
                    printNewLine();
                    // These totals leave out voided bills, while the two counts below cover both
                    // kinds.
                    printCustom("Pago en Efectivo : " + cont_efectivo, 0, 0);//Total en efectivo.
                    printCustom("Pago con App : " + cont_app, 0, 0);//Total con App (Webpay/Flow).
                    printCustom("Pago con Tarjeta : " + cont_tarjeta, 0, 0);//Total con tarjeta.

////********************************************************************** BOLETAS VIGENTES Y ANULADAS
                    printNewLine();
                    printCustom("Boletas vigentes : "+ cont_vigentes, 0, 0);//Cantidad de boletas vigentes (total boletas - anuladas)
                    printCustom("Boletas anuladas : "+ cont_anuladas, 0, 0);//Cantidad de boletas anuladas.

                    printNewLine();
                    printNewLine();
                    printNewLine();

                    // flush pushes out anything buffered; the socket stays open for the next
                    // print.
                    outputStream.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (socket!=null){
                //Cada parte se envía con un retraso para no saturar la impresora integrada.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Eleven steps are posted 100 ms apart on a Handler bound to the calling
                        // thread, and each step only queues tasks on ThreadPoolManager. The last
                        // step is therefore queued about 1.1 s after the click.
                        printCustomIntegradoInicio();
                        //ENCABEZADO
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                printCustomIntegrado("Resumen boletas del dia:", 1,1);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        printCustomIntegrado(nombre_comercio,1,1);
                                        printNewLineIntegrado();
                                        printCustomIntegrado("Fecha: " + fecha, 0,0);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                printCustomIntegrado("Solicitado por : " + nombre_usuario,0,0);
                                                //ENCABEZADO -> BOLETAS EMITIDAS.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        printNewLineIntegrado();
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // All bill rows are queued together inside this one
                                                                // step, with no delay between them.
                                                                printCustomIntegrado( columnsAlign("folio", "monto", "hora", ""), 0, 0);
                                                                //Recorre el tamaño del arrayLista
                                                                BillItem item;

                                                                for(int i = 0; i < billItems.size(); i = i + 1) //Número de boletas.
                                                                {
                                                                    item = billItems.get(i);
                                                                    if(item.getState() == true){
                                                                        printCustomIntegrado(columnsAlign(item.getName() + "", "$" + item.getValue(), item.getFecha(), item.getIdentidad()), 0,0);
                                                                    }
                                                                    else{
                                                                        printCustomIntegrado(columnsAlign(item.getName(), "$" + item.getValue(), item.getFecha(), item.getIdentidad()), 0,0);
                                                                    }
                                                                }
                                                                printNewLineIntegrado();
                                                                //TOTAL POR MEDIO DE PAGO-***************************************************************************
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        printCustomIntegrado("Pago en Efectivo : " + cont_efectivo, 0,0);
                                                                        printNewLineIntegrado();
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                printCustomIntegrado("Pago con App : " + cont_app, 0,0);
                                                                                printNewLineIntegrado();
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        printCustomIntegrado("Pago con Tarjeta : " + cont_tarjeta, 0,0);
                                                                                        printNewLineIntegrado();
                                                                                        new Handler().postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                //TOTAL POR BOLETAS EMITIDAS O VIGENTES********************************************************
                                                                                                printCustomIntegrado("Boletas vigentes : " + cont_vigentes, 0,0);
                                                                                                printNewLineIntegrado();
                                                                                                new Handler().postDelayed(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        printCustomIntegrado("Boletas anuladas : " + cont_anuladas, 0,0);
                                                                                                        printNewLineIntegrado();
                                                                                                        printNewLineIntegrado();
                                                                                                        printNewLineIntegrado();
                                                                                                        printCustomIntegradoFin();
                                                                                                    }
                                                                                                }, 100);
                                                                                            }
                                                                                        }, 100);
                                                                                    }
                                                                                }, 100);
                                                                            }
                                                                        }, 100);
                                                                    }
                                                                }, 100);

                                                            }
                                                        }, 100);

                                                    }
                                                }, 100);
                                            }
                                        }, 100);
                                    }
                                }, 100);

                            }
                        }, 100);
                    }
                }, 100);
            }
            else {
                Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //Impresión de boleta individual.
    protected void printBill(final String total, String folio, String medio_pago, String hora, ArrayList<String> detalle, String info_medio_pago){
        // Prints one receipt: header, folio, payment data, detail lines, total and footer, plus a
        // QR image on the btsocket route only. It refreshes the printer lookup first. qr is built
        // from total as received, so any separators in it stay in the QR text.
        LoadBluetoothPrinter();
        String[] fecha_BD = fecha.split("/");
        String fecha_correcta = fecha_BD[2] + "-" + fecha_BD[1] + "-" + fecha_BD[0];//Dar formato correcto a la fecha para BD y QR.
        qr = "https://qr.receipts.example/qr?emisor="+rut_comercio+"&dte=39&folio="+folio+"&fecha="+fecha_correcta+"&total="+total;

        if (btsocket != null || socket != null){

            if(btsocket != null){
                try {
                    outputStream = btsocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    outputStream = null;
                }
                try {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    outputStream = btsocket.getOutputStream();
                    outputStream.write(new byte[]{});
                    printCustom(nombre_comercio, 1, 1);
                    printCustom("DIR : "+direccion, 0,1);
                    printCustom(rut_comercio+"", 1, 1 );
                    printCustom("Fecha : " + "" + fecha, 1, 0);
                    printCustom("Bol. Electronica : "+folio, 0, 0);
                    if(medio_pago != "Pago App"){
                        if(medio_pago == "Tarjeta"){
                            printCustom("Transaccion : "+info_medio_pago, 0, 0);
                        }
                    }

                    printNewLine();
                    printCustom("Detalle compra :", 0, 0);
                    // Each detail line is printed with its own trailing newline plus the one that
                    // printCustom adds.
                    for(int i = 0; i < detalle.size(); i = i +1){
                        printCustom(detalle.get(i) + "" +"\n", 1,0);
                    }
                    printNewLine();

                    // total must be a plain integer string here, because the tax below is derived
                    // from it.
                    int total_int = Integer.valueOf(total);


                    // Tax share of a gross price that includes 19%: total minus total/1.19.
                    // Example: 1190 gives 1190 - about 1000 = 190.0, which is rounded half up to
                    // 190 and printed as 190. 11900 gives 1900, printed with the locale's grouping
                    // separator.
                    String iva = String.valueOf(total_int - total_int/1.19);
                    String IVA = String.valueOf(new BigDecimal(Double.valueOf(iva)).setScale(0, RoundingMode.HALF_UP));

                    DecimalFormat formatea = new DecimalFormat("###,###.##");
                    iva = ""+formatea.format(Integer.parseInt(IVA))+" \n";//IVA formateado.

                    String total2 = iva+"TOTAL:  "+total+" \n";//IVA + total juntos.

                    // The tax line and the total are sent as one printCustom call with size 1 and
                    // align 2.
                    printCustom(total2+"   \n", 1, 2);


                    printCustom("Vendedor: "+nombre_usuario+" ", 0,1);
                    printCustom("RESOLUCION SII 80 de 2014 ", 0,1);
                    printCustom("Gracias por confiar en nosotros.", 0, 1);
                    //Imprime dirección de sitio para la descarga de boletas.
                    printCustom("Descarga en www.receipts.example", 0, 1);

                    // The QR image is written only on this route; the integrated route prints a
                    // text line with the download site instead.
                    printQRCodeBlue(qr);
                    printCustom("-- COPIA CLIENTE --", 0,1);
                    printCustom("\n",0,1);
                    printCustom("\n", 0,1);
                    outputStream.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (socket !=null){
                // Integrated route: every call below only queues a task on ThreadPoolManager, with
                // no delays between them, and the Inicio and Fin calls bracket the receipt.
                printCustomIntegradoInicio();
                //Encabezado.
                printCustomIntegrado(nombre_comercio,1,1);//Imprime el nombre del comercio, en centro y negrita.
                printCustomIntegrado("DIR : "+direccion,0,1);
                printCustomIntegrado(ciudad,0,1);
                printCustomIntegrado(rut_comercio+"",0,1);
                printNewLineIntegrado();
                printCustomIntegrado("Telefono : " +telefono,0,0);
                printCustomIntegrado("Fecha : " + fecha+" "+hora, 0,0);//Imprime la fecha (hoy) y la hora.
                printCustomIntegrado("Bol. Electronica : "+folio, 0,0);//Imprime el folio de la boleta electrónica.

                //Cliente
                printCustomIntegrado("Forma de pago : "+medio_pago, 0,0);//Imprime el medio de pago.
                if(medio_pago == "Pago App"){
                    printCustomIntegrado(leftRightAlign("Cliente : ",info_medio_pago), 0,0);//Si el método de pago es Pago App, se imprime la identidad del cliente.
                }
                else if(medio_pago == "Tarjeta"){
                    printCustomIntegrado("Transaccion : "+info_medio_pago, 0,0);
                    printCustomIntegrado(leftRightAlign("Cliente : ","sin datos."), 0,0);
                }
                else{
                    printCustomIntegrado(leftRightAlign("Cliente : ","sin datos."), 0,0);
                }
                printNewLineIntegrado();
                //Detalle compra
                printCustomIntegrado("Detalle compra :",0,0);//Imprime ESTO: "DETALLE COMPRA :"
                // Detail lines go out as separate tasks, one per line.
                for(int i = 0; i < detalle.size(); i = i +1){
                    printCustomIntegrado(detalle.get(i),0,0);
                }

                printNewLineIntegrado();

                //Total compra
                printCustomIntegrado(leftRightAlign("Total","$"+total),0,0);

                printNewLineIntegrado();
                printNewLineIntegrado();

                printCustomIntegrado("Atendido por : "+nombre_usuario, 0,1);
                //Imprime dirección de sitio para la descarga de boletas.
                printCustomIntegrado("Revisa tu boleta en: portal.receipts.example/boletas", 0, 1);
                printCustomIntegrado("B"+"oleta autorizada res. SII No 80, del año 2014",0,1);
                printNewLineIntegrado();
                printCustomIntegrado("Gracias por confiar en nosotros,", 0, 1);
                printCustomIntegrado("somos DemoCaja.", 0, 1);
                printNewLineIntegrado();//Salto de línea integrado.

                printCustomIntegrado("-- COPIA CLIENTE --", 0,1);
                //Salto de línea integrado.
                printNewLineIntegrado();
                printNewLineIntegrado();

                printCustomIntegradoFin();
            }
            else {
                Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
            }


        }
    }

    //Imprimir QR día actual
    private void printQRCodeBlue(String stringData){
        //COLOR DEL QR(AZUL)
        QRCodeWriter writer = new QRCodeWriter();
        // Encodes stringData as a 255 by 255 QR with the highest error-correction level and paints
        // it in two theme colours. It then centres the qr_code drawable on it and writes the
        // result as a raster command built by decodeBitmap, followed by two line feeds.
        try {
            Hashtable<EncodeHintType, ErrorCorrectionLevel> hashtable = new Hashtable();
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = writer.encode(stringData, BarcodeFormat.QR_CODE, 255, 255, hashtable);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int i=0; i<height; i=i+1){
                int offset = i * width;
                for (int j=0; j<width; j=j+1){
                    // bitMatrix.get takes the column first, so j is the x coordinate. Set modules
                    // get colorPrimary and the rest colorPrimaryDark; which of these become dots
                    // depends on the brightness test in decodeBitmap.
                    pixels[offset + j] = bitMatrix.get(j, i) ? getResources().getColor(R.color.colorPrimary)   : getResources().getColor(R.color.colorPrimaryDark);
                }
            }
            // ARGB_4444 keeps four bits per channel, which is enough for two solid colours.
            Bitmap qrBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            // The stride of 255 equals width, because the writer was asked for a 255-pixel square.
            qrBmp.setPixels(pixels, 0, 255, 0, 0, width, height);
            //BITMAP DEL LOGO PRINCIPAL
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code);
            //Lienzo del tamaño del QR con el logo.
            Bitmap result = Bitmap.createBitmap(qrBmp.getWidth(), qrBmp.getHeight(), qrBmp.getConfig());
            Canvas canvas = new Canvas(result);
            //El QR y, centrado sobre él, el logo (la corrección de errores H lo deja legible).
            canvas.drawBitmap(qrBmp, 0f, 0f, null);
            // Centre offset example: for a 255-pixel QR and an 80-pixel logo, (255 - 80) / 2 =
            // 87.5 pixels on each axis.
            canvas.drawBitmap(logo, (qrBmp.getWidth() - logo.getWidth()) / 2f, (qrBmp.getHeight() - logo.getHeight()) / 2f, null);

            if (result != null) {
                //MOSTRAR RESULTADOS IMPRESORA NORMAL
                byte[] data = decodeBitmap(result);
                // outputStream must already have been set by printBill; this method does not
                // obtain it.
                outputStream.write(data);
                outputStream.write(PrinterCommands.FEED_LINE);
                outputStream.write(PrinterCommands.FEED_LINE);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Converts a bitmap into one raster print command. It reads a fixed 255 by 255 area, so a
     * smaller bitmap makes getPixel throw. Each pixel becomes one bit: 0 when all three channels
     * exceed 160, otherwise 1.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        List<String> binaryList = new ArrayList();
        String zeroStr="";
        // Builds a single "0". Appended to each 255-bit row, it makes 256 bits, exactly 32 bytes.
        for (int i = 0; i < 1; i++) {
            zeroStr = zeroStr + "0";
        }
        for (int i = 0; i < 255; i++) {
            StringBuffer binaryString = new StringBuffer();
            for (int j = 0; j < 255; j++) {
                int color = bmp.getPixel(j, i);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // if color close to white，bit='0', else bit='1'
                if (r > 160 && g > 160 && b > 160)
                    binaryString.append("0");
                else
                    binaryString.append("1");
            }
            binaryString.append(zeroStr);
            binaryList.add(binaryString.toString());
        }
        // Converts the row bit strings with Utils.binaryListToHexStringList. The command prefix
        // and size fields are then placed ahead of them before Utils.hexList2Byte produces the
        // bytes.
        List<String> bmpHexList = Utils.binaryListToHexStringList(binaryList);
        String commandHexString = "1D763000";
        // Bytes per row, rounded up: (255 + 7) / 8 = 32, which is hex 20. It is padded to two
        // digits, and "00" is added to make a two-byte field.
        int widthBytes = (255+8-1) / 8;
        String widthHexKey = Integer.toHexString(widthBytes);
        if (widthHexKey.length() > 2) {
            return null;
        }else if (widthHexKey.length() == 1) {
            widthHexKey = "0" + widthHexKey;
        }
        widthHexKey = widthHexKey + "00";
        int heightDots = 255;
        // Height in dots: 255 is hex ff, extended with "00" in the same way. A value over 255
        // needs three hex digits and makes the method return null.
        String heightHexKey = Integer.toHexString(heightDots);
        if (heightHexKey.length() > 2) {
            return null;
        }else if (heightHexKey.length() == 1) {
            heightHexKey = "0" + heightHexKey;
        }
        heightHexKey = heightHexKey + "00";
        List<String> commandList = new ArrayList();
        // The first entry is the prefix followed by 2000 and ff00; after it comes one entry per
        // bitmap row.
        commandList.add(commandHexString+widthHexKey+heightHexKey);
        commandList.addAll(bmpHexList);
        return Utils.hexList2Byte(commandList);
    }

    //QR por app.
    private void printQRcodeTest(final String qrdata){
        // Queues a QR command sequence for qrdata on ThreadPoolManager: mode, code system, centred
        // alignment, QR size and correction level, then caching and printing the data. It writes
        // to socket, or to btsocket when socket is missing or disconnected.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                try {
                    ESCUtil.init_printer();
                    byte[] command = ESCUtil.selectChineseMode();
                    byte[] charCode = ESCUtil.selectCharCodeSystem((byte) 1);
                    ESCUtil.alignMode((byte) 0);
                    byte[] alignCenter = ESCUtil.alignMode((byte) 1);
                    byte[] alignRight = ESCUtil.alignMode((byte) 2);
                    ESCUtil.printLeftMargin(0);
                    byte[] bytes = qrdata.getBytes("");
                    ESCUtil.nextLines(1);
                    ESCUtil.performPrintAndFeedPaper((byte) 0xA0);
                    byte[][] buffer = new byte[][]{
                            command,
                            charCode,
                            alignCenter,
                            ESCUtil.setQRsize(4),
                            ESCUtil.setQRCorrectionLevel(38),
                            ESCUtil.cacheQRData(bytes),
                            ESCUtil.printCacheQRdata()
                    };
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = btsocket;
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream =  socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                        mOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //Inicia la impresión. Config. Inicial.
    private void printCustomIntegradoInicio(){
        // Starts a job on the integrated printer by queuing a task that sends one line advance and
        // a paper feed. The task reopens socket through BluetoothUtil if it is null or
        // disconnected. The stream is left open for the tasks that follow.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            public void run() {
                byte[] init = ESCUtil.init_printer();
                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 0x10);
                ESCUtil.fontSizeSet((byte) 0x11);
                ESCUtil.setLineHeight((byte) 0x10);
                ESCUtil.setLineHeight((byte) 0x1A);
                ESCUtil.setLineHeight((byte) 0x21);
                ESCUtil.setLineHeight((byte) 0x32);
                ESCUtil.alignMode((byte) 0);
                ESCUtil.alignMode((byte) 1);
                ESCUtil.alignMode((byte) 2);
                byte[] newLine = ESCUtil.nextLines((byte) 1);
                byte[] feed = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);
                // Only the line advance and the feed are placed in the buffer that is sent.
                byte[][] buffer = new byte[][]{
                        newLine,
                        feed
                };
                try {
                    if(socket==null||(!socket.isConnected())){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(buffer);
                    OutputStream mOutputStream = socket.getOutputStream();
                    mOutputStream.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    //Finaliza la impresión.
    private void printCustomIntegradoFin(){
        // Ends a job: sends the printer initialisation bytes and a feed, then closes the stream
        // and the socket. A closed socket reports not connected, which makes the next Integrado
        // task, or the next LoadBluetoothPrinter, open a new one.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                byte[] init = ESCUtil.init_printer();
                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 0x10);
                ESCUtil.fontSizeSet((byte) 0x11);
                ESCUtil.setLineHeight((byte) 0x10);
                ESCUtil.setLineHeight((byte) 0x1A);
                ESCUtil.setLineHeight((byte) 0x21);
                ESCUtil.setLineHeight((byte) 0x32);
                ESCUtil.alignMode((byte) 0);
                ESCUtil.alignMode((byte) 1);
                ESCUtil.alignMode((byte) 2);
                byte[] newLine = ESCUtil.nextLines((byte) 1);
                byte[] feed = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);
                byte[][] buffer = new byte[][]{
                        init,
                        feed
                };
                try {
                    if(socket==null||(!socket.isConnected())){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(buffer);
                    OutputStream mOutputStream = socket.getOutputStream();
                    mOutputStream.write(data, 0, data.length);
                    // After closing, socket still refers to the closed object until a reconnect
                    // check or LoadBluetoothPrinter replaces it.
                    mOutputStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Impresión personalizada.
    private void printCustomIntegrado(final String msg, final int size, final int align){
        // Queues one text line for the integrated printer. size 0 or 1 picks one of two font
        // settings, and align 0, 1 or 2 is passed to ESCUtil.alignMode. Each of the six
        // combinations sends alignment and font bytes, the text and one line advance; any other
        // size or align sends nothing.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                // getBytes with no charset uses the platform default encoding.
                byte[] text = msg.getBytes();
                byte[] newLine = ESCUtil.nextLines((byte) 1);
                byte[] feed = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);
                if (align == 0) {
                    ESCUtil.alignMode((byte) 0);
                } else if (align == 1) {
                    ESCUtil.alignMode((byte) 1);
                } else if (align == 2) {
                    ESCUtil.alignMode((byte) 2);
                }
                // Before writing, every branch reopens socket through BluetoothUtil when it is
                // null or disconnected.
                if(size == 0 && align == 0){byte[][] buffer = new byte[][]{ESCUtil.alignMode((byte) 0),ESCUtil.fontSizeSet((byte) 71),text, newLine };
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if(size == 0 && align == 1){
                    byte[][] buffer = new byte[][]{ESCUtil.alignMode((byte) 1),ESCUtil.fontSizeSet((byte) 71),text, newLine};
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if(size == 0 && align == 2){
                    byte[][] buffer = new byte[][]{ESCUtil.alignMode((byte) 2),ESCUtil.fontSizeSet((byte) 71),text, newLine};
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(size == 1 && align == 0){
                    byte[][] buffer = new byte[][]{ESCUtil.alignMode((byte) 0),ESCUtil.fontSizeSet((byte) 72),text, newLine };
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if(size == 1 && align == 1){
                    byte[][] buffer = new byte[][]{ESCUtil.alignMode((byte) 1),ESCUtil.fontSizeSet((byte) 72),text, newLine};
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if(size == 1 && align == 2){
                    byte[][] buffer = new byte[][]{ESCUtil.alignMode((byte) 2),ESCUtil.fontSizeSet((byte) 72),text, newLine};
                    try {
                        if(socket==null||(!socket.isConnected())){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data = ESCUtil.byteMerger(buffer);
                        OutputStream mOutputStream = socket.getOutputStream();
                        mOutputStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //Salto de linea integrado.
    private void printNewLineIntegrado(){
        // Queues a single line advance for the integrated printer, with the same reconnect check
        // as the other Integrado helpers.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                byte[] init = ESCUtil.init_printer();
                byte[] newLine = ESCUtil.nextLines((byte) 1);
                byte[][] buffer = new byte[][]{newLine};
                try {
                    if(socket==null||(!socket.isConnected())){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(buffer);
                    OutputStream mOutputStream = socket.getOutputStream();
                    mOutputStream.write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //Impresión personalizada (impresora normal).
    private void printCustom(String msg, int size, int align) {
        // Writes one line to the shared outputStream: an alignment command chosen by align, the
        // text in the default encoding, then byte 10, a line feed. outputStream must be set
        // beforehand.
        OutputStream os = outputStream;
        byte[] cc = new byte[] {};
        byte[] bb = new byte[]{};
        byte[] bb2 = new byte[]{};
        byte[] bb3 = new byte[]{};
        try {
            switch (size){
                case 0:
                    os.write(cc);
                    break;
                case 1:
                    os.write(bb);
                    break;
                case 2:
                    os.write(bb2);
                    break;
                case 3:
                    os.write(bb3);
                    break;
            }

            // An align outside 0 to 2 sends no alignment command.
            switch (align){
                case 0:
                    //left align
                    os.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    os.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    os.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            os.write(msg.getBytes());
            os.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Impresión de salto de línea.
    private void printNewLine() {
        // Writes PrinterCommands.FEED_LINE to the shared outputStream; like printCustom, it needs
        // outputStream set first.
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //String desginer: (LEFT & RIGHT).
    private String leftRightAlign(String str1, String str2) {
        //String left -> Etiqueta.
        //String right -> Información..(Total).
        String ans = str1 +str2;
        // Pads the gap with spaces so the line is 38 characters wide, with the label at the left
        // and the value at the right. Example: Total and $1190 are 5 characters each, so 28 spaces
        // go between them. Pairs of 38 characters or more are simply joined.
        if(ans.length() < 38){
            int n = (38 - str1.length()-str2.length());
            // new char[n] is filled with \0 characters, and replacing each one gives n spaces.
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }

    //String desginer: cuatro columnas.
    private String columnsAlign(String str1, String str2, String str3, String str4) {
        //Concatenar "espacios" a cada columna...

        if (str1.length() < 6){
            // Right-aligns the first column in 6 characters and the second in 8 by padding on the
            // left; longer values are left as they are. Example: 123 becomes three spaces plus
            // 123, and $990 becomes four spaces plus $990.
            int esp_1 = (6-str1.length()); //Mínimo 6 caracteres.
            str1 = new String(new char[esp_1]).replace("\0", " ") + str1; //Add espacios.
        }
        if (str2.length() < 8){
            int esp_2 = (8-str2.length()); //Mínimo 8 caracteres.
            str2 = new String(new char[esp_2]).replace("\0", " ") + str2; //Add espacios.
        }

        // The third and fourth columns are not padded, and two spaces separate each pair of
        // columns.
        return str1+"  "+str2+"  "+str3+"  "+str4;
    }

}
