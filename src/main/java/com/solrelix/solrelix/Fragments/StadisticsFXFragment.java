/*
 * Shows merchant-wide and per-user invoice statistics fetched from a reporting web service, and
 * prints them as a ticket over Bluetooth. onCreate reads the identity arguments and onCreateView
 * wires two print buttons. It then queues eight JSON POST requests: four send only the merchant
 * key and fill spinners 1–4 plus the G fields, and four also send the user id and fill spinners
 * 5–8 plus the U fields. Every value is kept as text, starting at "0", and each successful
 * response also enables its set's print button. imprimir later reads those shared fields and
 * streams formatted lines through printCustom to the static socket taken from BluetoothController.
 * A second printing path for integrated printers uses ESCUtil command blocks on a thread pool and
 * a socket opened by LoadBluetoothPrinter.
 */
package com.solrelix.solrelix.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.solrelix.solrelix.BluetoothController;
import com.solrelix.solrelix.PrinterCommands;
import com.solrelix.solrelix.R;
import com.solrelix.solrelix.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be created through newInstance so its arguments exist in onCreate, and its
 * host must implement OnFragmentInteractionListener or onAttach throws. All state lives in
 * instance fields shared between the Volley callbacks, which write them, and imprimir, which reads
 * them. There is no locking, which relies on Volley delivering responses on the thread that also
 * handles button clicks.
 */
public class StadisticsFXFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate. The numbering does not follow
     * declaration order, and ARG_PARAM3 and ARG_PARAM8 both receive the same id, so id_usuario and
     * usuario_id end up equal.
     */
    private static final String ARG_PARAM1 = "rut_comercio";
    private static final String ARG_PARAM2 = "auth_token";
    private static final String ARG_PARAM3 = "id";
    private static final String ARG_PARAM4 = "nombre_comercio";
    private static final String ARG_PARAM5 = "nombre_usuario";
    private static final String ARG_PARAM8 = "usuario_id";
    private static final String ARG_PARAM6 = "direccion";
    private static final String ARG_PARAM7 = "ciudad";
    private static final String ARG_PARAM9 = "telefono";

    /**
     * Color resolved in onCreate from the midOrange resource through the application context.
     */
    private int graphColor;
    /**
     * Bearer token placed in the Authorization header of every report request. auth and auth_token
     * are both read from ARG_PARAM2, so they always hold the same string.
     */
    private String auth;
    private String auth_token;
    /**
     * Host activity captured in onCreate. It provides the title, the application context for the
     * Volley queue and the print-failure toast, so it must be set before onCreateView or any
     * request runs.
     */
    private AppCompatActivity activity;

    /**
     * Set in onAttach from the host and cleared in onDetach. It is non-null only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    BarChart moneyBarGraph;
    BarChart receiptsBarGraph;
    BarChart payTypesBarGraph;

    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private LinearLayout linear4;

    private TextView cant_facturas_dia_tv;
    private TextView cant_facturas_semana_tv;
    private TextView cant_facturas_mes_tv;

    private TextView monto_facturas_dia_tv;
    private TextView monto_facturas_mes_tv;
    private TextView monto_facturas_semana_tv;

    private TextView cant_emp;
    private TextView vent_emp;
    private TextView mesant13;
    private TextView mesant16;
    private TextView empleadoventasmesant;
    private TextView ventasanterioremp;
    private TextView ventasmesanterior;
    private TextView anterior_emp;
    private TextView boletasmesemp;
    private TextView boletasmesanterior;
    private TextView contenidos;

    String anterior_empv;
    String boletasempv;
    String cant_empv;
    String empleadoventasmesantv;
    String mesantv13;
    String mesantv16;
    String vent_empv;
    String ventasanteriorempv;
    int ventasmesempint;
    int ventasmesempint13;
    int ventasmesempint16;

    private String ciudad;
    private String direccion;
    /**
     * Formatted once in onCreate as two-digit day, two-digit month and four-digit year separated
     * by slashes. It is printed in every ticket header, so a fragment kept alive across midnight
     * still prints its creation day.
     */
    private String fecha;
    private String id_usuario;
    private String nombre_comercio;
    private String nombre_usuario;
    private String numero_boleta;
    private String rut_comercio;
    private String telefono;
    /**
     * Set by a print button to "general" or "especifico" just before imprimir is called. imprimir
     * receives it as its argument and treats every value other than "general" as the per-user
     * report.
     */
    private String tipo;
    private String usuario_id;

   /**
    * Spinners 1–4 show merchant-wide data, one per endpoint, in the order reporte, resumen_diario,
    * imprimir_ultima and consulta_diaria. Each is first given a one-item placeholder adapter, and
    * a successful response replaces that adapter.
    */
   private Spinner spinner1;
   private Spinner spinner2;
   private Spinner spinner3;
   private Spinner spinner4;

   /**
    * Spinners 5–8 mirror 1–4 item for item, but for the requests that also send usuario_id.
    */
   private Spinner spinner5;
   private Spinner spinner6;
   private Spinner spinner7;
   private Spinner spinner8;

    /**
     * Static, so the socket taken from BluetoothController in onCreate is shared by every instance
     * of this fragment and replaced whenever any instance runs onCreate again. imprimir writes
     * only when this reference is non-null.
     */
    private static BluetoothSocket btsocket;
    /**
     * Stream used by printCustom and printNewLine. imprimir assigns it before its first
     * printCustom call, so those helpers must run only inside imprimir or after it, because a null
     * stream makes their writes throw.
     */
    private static OutputStream outputStream;

    /**
     * Report values kept as text so a later print can reuse them. The suffix G marks merchant-wide
     * values and U marks per-user values. Every field starts at "0", so printing before a response
     * arrives shows zeros. The handlers turn a JSON null, which getString returns as the text
     * "null", into "0".
     */
    String cant_facturas_diaG = "0";
    String monto_facturas_diaG = "0";
    String cant_facturas_semanaG = "0";
    String cant_facturas_mesG = "0";
    String cant_facturas_mes_anteriorG = "0";
    String monto_facturas_mesG = "0";
    String monto_facturas_mes_anteriorG = "0";
    String monto_facturas_semanaG = "0";
    String cant_facturas_dia_anteriorG = "0";
    String cant_facturas_diaU = "0";
    String monto_facturas_diaU = "0";
    String cant_facturas_semanaU = "0";
    String cant_facturas_mesU = "0";
    String cant_facturas_mes_anteriorU = "0";
    String monto_facturas_mesU = "0";
    String monto_facturas_mes_anteriorU = "0";
    String monto_facturas_semanaU = "0";
    String cant_facturas_dia_anteriorU = "0";
    /**
     * The boletasE fields come from the resumen_diario endpoint and form the first ticket section.
     * The cant_/monto_facturas fields above come from the reporte endpoint; they appear in
     * spinners 1 and 5, but imprimir does not print them.
     */
    String cant_boletasE_diaG = "0";
    String monto_boletasE_diaG = "0";
    String cant_boletasE_semanaG = "0";
    String cant_boletasE_mesG = "0";
    String cant_boletasE_mes_anteriorG = "0";
    String monto_boletasE_mesG = "0";
    String monto_boletasE_mes_anteriorG = "0";
    String monto_boletasE_semanaG = "0";
    String cant_boletasE_dia_anteriorG = "0";
    String cant_boletasE_diaU = "0";
    String monto_boletasE_diaU = "0";
    String cant_boletasE_semanaU = "0";
    String cant_boletasE_mesU = "0";
    String cant_boletasE_mes_anteriorU = "0";
    String monto_boletasE_mesU = "0";
    String monto_boletasE_mes_anteriorU = "0";
    String monto_boletasE_semanaU = "0";
    String cant_boletasE_dia_anteriorU = "0";
    /**
     * The IU fields hold the single record returned by imprimir_ultima and feed the second ticket
     * section. G and U are filled by separate requests and never overwrite each other.
     */
    String IUfolioG = "0";
    String IUmonto_totalG = "0";
    String IUrut_receptorG = "0";
    String IUanuladaG = "0";
    String IUmedio_de_pagoG = "0";
    String IUrazon_social_receptorG = "0";
    String IUgiro_receptorG = "0";
    String IUdireccion_receptorG = "0";
    String IUcomuna_receptorG = "0";
    String IUdteG = "0";
    String IUcorreo_receptorG = "0";
    String IUfolioU = "0";
    String IUmonto_totalU = "0";
    String IUrut_receptorU = "0";
    String IUanuladaU = "0";
    String IUmedio_de_pagoU = "0";
    String IUrazon_social_receptorU = "0";
    String IUgiro_receptorU = "0";
    String IUdireccion_receptorU = "0";
    String IUcomuna_receptorU = "0";
    String IUdteU = "0";
    String IUcorreo_receptorU = "0";
    /**
     * The unprefixed receipt fields hold element 0 of the consulta_diaria array and feed the third
     * ticket section. They keep their previous values when that array comes back empty.
     */
    String folioG = "0";
    String monto_totalG = "0";
    String rut_receptorG = "0";
    String anuladaG = "0";
    String medio_de_pagoG = "0";
    String razon_social_receptorG = "0";
    String giro_receptorG = "0";
    String direccion_receptorG = "0";
    String comuna_receptorG = "0";
    String dteG = "0";
    String correo_receptorG = "0";
    String folioU = "0";
    String monto_totalU = "0";
    String rut_receptorU = "0";
    String anuladaU = "0";
    String medio_de_pagoU = "0";
    String razon_social_receptorU = "0";
    String giro_receptorU = "0";
    String direccion_receptorU = "0";
    String comuna_receptorU = "0";
    String dteU = "0";
    String correo_receptorU = "0";

    public StadisticsFXFragment() {
        // Required empty public constructor
    }

   /**
    * Packs merchant and user details into the argument bundle, so the system can rebuild the
    * fragment with the empty constructor and onCreate still finds them. The id goes under two
    * keys, and ARG_PARAM2 is written twice with the same token, which leaves one entry. A null
    * argument is stored as null and read back as null.
    */
   public static Fragment newInstance(String rut_comercio, String auth_token, String id, String nombre_comercio
           , String nombre_usuario, String direccion, String ciudad, String telefono){
        Fragment fragment = new StadisticsFXFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, rut_comercio);
        args.putString(ARG_PARAM2, auth_token);
        args.putString(ARG_PARAM3, id);
        args.putString(ARG_PARAM8, id);
        args.putString(ARG_PARAM4, nombre_comercio);
        args.putString(ARG_PARAM5, nombre_usuario);
        args.putString(ARG_PARAM2,auth_token);
        args.putString(ARG_PARAM6,direccion);
        args.putString(ARG_PARAM7,ciudad);
        args.putString(ARG_PARAM9,telefono);
        fragment.setArguments(args);
        return fragment;
   }

   /**
    * info and the three document-type buttons are looked up in onCreateView but get no listeners
    * there. general and especifico start disabled and are enabled by the response handlers.
    */
   private LinearLayout info;
   private Button Bexentas;
   private Button Bguias;
   private Button Bfacturas;
   private Button general;
   private Button especifico;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SimpleDateFormat uses the default locale. The pattern has only digits and slashes, so
        // the text looks the same in every locale.
        fecha = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        Bundle bundle = getArguments();
        // getActivity is non-null here because onCreate follows onAttach. The cast throws
        // ClassCastException if the host is a plain FragmentActivity rather than an
        // AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        // Copies whatever socket BluetoothController holds right now. A reconnection made there
        // later is not seen by imprimir until onCreate runs again in some instance, and a null
        // here makes every later print do nothing.
        btsocket = BluetoothController.getSocket();
        // Without arguments every identity field stays null. String concatenation then makes the
        // header read "Bearer null", and newInstance is the only path shown that supplies the
        // bundle.
        if (bundle != null){

            auth = bundle.getString(ARG_PARAM2);
            id_usuario = bundle.getString(ARG_PARAM3);
            auth_token = bundle.getString(ARG_PARAM2);
            nombre_comercio = bundle.getString(ARG_PARAM4);
            nombre_usuario = bundle.getString(ARG_PARAM5);
            rut_comercio = bundle.getString(ARG_PARAM1);
            usuario_id = bundle.getString(ARG_PARAM8);
            ciudad = bundle.getString(ARG_PARAM7);
            direccion = bundle.getString(ARG_PARAM6);
            telefono= bundle.getString(ARG_PARAM9);
        }
        // The color is read through the application context, so it does not depend on the activity
        // theme. activity is already known to be non-null at this point.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    /**
     * State for the integrated-printer path, filled only by LoadBluetoothPrinter. It is separate
     * from the static btsocket that imprimir uses, so opening one does not make the other usable.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    private BluetoothSocket socket = null;
    /**
     * Becomes true as soon as an adapter is found, even when the device lookup or the socket
     * opening that follows then fails.
     */
    private boolean isBluetoothOpen = false;

    /**
     * Tries three stages in order (adapter, printer device, socket) and stops at the first
     * failure, with a toast or a logged stack trace. Each stage stores its field before the next
     * check, so after a device failure isBluetoothOpen is true while socket keeps its old value.
     * The Integrado methods need mBluetoothPrinterDevice from here to reopen their socket.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail , Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }

        isBluetoothOpen = true;

        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);

        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // When opening fails, the assignment never happens, so socket keeps its previous value.
        // The return skips the success toast and shows no failure toast, so only the log records
        // the failure.
        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Reached only after the adapter, the device and the socket were all obtained.
        Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success , Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stadistics_fx, container, false);
        // The title is set on the host activity, so it remains after this fragment is replaced
        // unless another screen sets its own.
        activity.setTitle("Reportes y estadísticas");

        info = view.findViewById(R.id.info);
        general = view.findViewById(R.id.button5);
        especifico = view.findViewById(R.id.button6);
        Bexentas = view.findViewById(R.id.button7);
        Bguias = view.findViewById(R.id.button8);
        Bfacturas = view.findViewById(R.id.button9);

        // Both buttons wait for at least one successful report of their set. This prevents
        // printing a ticket made only of the "0" defaults.
        general.setEnabled(false);
        especifico.setEnabled(false);

        // The listener stores the mode in tipo and then passes it on. imprimir runs on the UI
        // thread here, including its one-second pause.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipo = "general";
                imprimir(tipo);
            }
        });
        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipo = "especifico";
                imprimir(tipo);
            }
        });

        // The merchant-wide requests are queued before the per-user ones. Responses can still
        // arrive in any order; each handler touches only its own spinner, its own fields and its
        // own button, so the order does not matter.
        addItemsOnSpinnerG(view);
        addItemsOnSpinnerU(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with a RuntimeException that
        // names the context, instead of failing later on a null listener.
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
        // Drops the host reference so the detached fragment does not keep the old activity alive
        // through mListener.
        mListener = null;
    }

    /**
     * Starts the merchant-wide requests, then shows a waiting placeholder in spinners 1–4 until
     * each response replaces it.
     */
    public void addItemsOnSpinnerG(View view) {

        // The requests are queued before the placeholders exist. Volley normally delivers
        // responses on the main thread, and this method is running on that thread, so no handler
        // can run until it returns; a placeholder therefore never overwrites a real result.
        getReporteGSpinnerG(view);              //Reporte Spinner General
        getReporteB_ESpinnerG(view);            //Resumen diario
        getReporteGuiaSpinnerG(view);           //Reporte Imprimir ultima
        getReporteFSpinnerG(view);              //Reporte de Facturas

        // Each placeholder adapter holds a single waiting entry. Only a "200" branch replaces it,
        // so after a failure or a rejected code the spinner keeps showing that entry.
        spinner1 = view.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(listAdapter);

        spinner2 = view.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter2 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list2);
        listAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(listAdapter2);

        spinner3 = view.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter3 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list3);
        listAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(listAdapter3);

        spinner4 = view.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter4 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list4);
        listAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(listAdapter4);

    }

    /**
     * Same pattern as addItemsOnSpinnerG, but for spinners 5–8, using requests that also carry
     * usuario_id. Their successes enable especifico instead of general, and they fill only the U
     * fields.
     */
    public void addItemsOnSpinnerU(View view) {

        getReporteGSpinnerU(view);              //Reporte Spinner usuario
        getReporteB_ESpinnerU(view);            //Resumen diario usuario
        getReporteGuiaSpinnerU(view);           //Reporte Imprimir ultima usuario
        getReporteFSpinnerU(view);              //Reporte de Facturas usuario


        // Placeholders for the per-user spinners are set after the per-user requests are queued,
        // relying on the same main-thread delivery order as the merchant-wide set.
        spinner5 = view.findViewById(R.id.spinner5);
        List<String> list5 = new ArrayList<String>();
        list5.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter5 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list5);
        listAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(listAdapter5);

        spinner6 = view.findViewById(R.id.spinner6);
        List<String> list6 = new ArrayList<String>();
        list6.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter6 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list6);
        listAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(listAdapter6);

        spinner7 = view.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter7 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list7);
        listAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(listAdapter7);

        spinner8 = view.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add("Consultado Información, espere...");
        ArrayAdapter<String> listAdapter8 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list8);
        listAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(listAdapter8);

    }

    /**
     * Posts a body holding only rut_comercio to the reporte endpoint. On codigo "200" it reads
     * response.response into the cant_/monto_facturas G fields and spinner1. Code "420" and any
     * other code only show a toast. Leaving out usuario_id is what separates this merchant-wide
     * request from getReporteGSpinnerU.
     */
    private void getReporteGSpinnerG(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/reporte";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);

        // The map becomes the JSON body, one property per entry, e.g.
        // {"rut_comercio":"<merchant>"}.
        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Skips the whole update once the fragment is no longer attached.
                        // Otherwise getFragmentContext would give the adapter a null context and
                        // the toast would use a view that is no longer shown.
                        if (!isAdded()) return;
                        try {
                            // A missing "codigo" key throws JSONException. That shows a toast, and
                            // the spinner keeps its placeholder.
                            String codigo = response.getString("codigo");
                            Log.e("reporteG",String.valueOf(response));
                            // codigo is compared as text. getString turns a JSON number 200 into
                            // "200", so numeric and string codes both match the first case.
                            switch (codigo) {
                                case "200":
                                    spinner1= view.findViewById(R.id.spinner1);
                                    List<String> list = new ArrayList<String>();
                                    // A missing or non-object "response" throws before general is
                                    // enabled, so the button stays disabled and the catch shows
                                    // the generic toast.
                                    JSONObject data = response.getJSONObject("response");

                                    // Any one merchant-wide success enables printing. The ticket
                                    // can then still contain "0" defaults from requests that have
                                    // not answered yet.
                                    general.setEnabled(true);

                                    // The header entry is item 0, so the closed spinner shows this
                                    // label and the values appear only in the dropdown.
                                    list.add("Información General  ↓");

                                    // The daily count is stored and shown without a "null" test,
                                    // so a JSON null here appears and is kept as the text "null".
                                    cant_facturas_diaG = data.getString("cant_facturas_dia");
                                    list.add("Cantidad de Facturas del día: " + data.getString("cant_facturas_dia"));

                                    // A JSON null amount becomes "0". Any other value goes through
                                    // Integer.parseInt and is grouped by the default locale:
                                    // "1234567" shows as 1.234.567 in a Spanish locale or
                                    // 1,234,567 in an English one.
                                    monto_facturas_diaG = data.getString("monto_facturas_dia");
                                    if (monto_facturas_diaG.equals("null")){
                                        monto_facturas_diaG = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaG)));
                                    }

                                    cant_facturas_dia_anteriorG = data.getString("cant_facturas_dia_anterior");
                                    list.add("Cant. Facturas día anterior: " + cant_facturas_dia_anteriorG);
                                    // monto_facturas_semanaG receives the previous day's amount
                                    // here. Nothing later in this handler reassigns it, so it
                                    // keeps that amount.
                                    monto_facturas_semanaG = data.getString("monto_facturas_dia_anterior");
                                    if (monto_facturas_semanaG.equals("null")){
                                        monto_facturas_semanaG = "0";
                                        list.add("Ingresos dia anterior: 0");
                                    }else{
                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_semanaG)));
                                    }

                                    // The weekly count has no "null" test, unlike the monthly
                                    // counts below, so a JSON null appears as "null" in this row.
                                    cant_facturas_semanaG = data.getString("cant_facturas_semana");
                                    list.add("Cant. Facturas semana: " + cant_facturas_semanaG);

                                    cant_facturas_mesG = data.getString("cant_facturas_mes");
                                    if (cant_facturas_mesG.equals("null")){
                                        cant_facturas_mesG = "0";
                                        list.add("Cant. Facturas último mes: 0");
                                    }else{
                                        list.add("Cant. Facturas último mes: " + data.getString("cant_facturas_mes"));
                                    }

                                    // The monthly amounts are added to the list as received,
                                    // without grouping, so "1234567" shows exactly like that,
                                    // unlike the grouped daily amounts above.
                                    monto_facturas_mesG = data.getString("monto_facturas_mes");
                                    if (monto_facturas_mesG.equals("null")){
                                        monto_facturas_mesG = "0";
                                        list.add("Ingresos último mes: 0");
                                    }else{
                                        list.add("Ingresos último mes: " + data.getString("monto_facturas_mes"));
                                    }

                                    cant_facturas_mes_anteriorG = data.getString("cant_facturas_mes_anterior");
                                    if (cant_facturas_mes_anteriorG.equals("null")){
                                        cant_facturas_mes_anteriorG = "0";
                                        list.add("Cant. Facturas mes anterior: 0");
                                    }else{
                                        list.add("Cant. Facturas mes anterior: " + data.getString("cant_facturas_mes_anterior"));
                                    }

                                    monto_facturas_mes_anteriorG = data.getString("monto_facturas_mes_anterior");
                                    if (monto_facturas_mes_anteriorG.equals("null")){
                                        monto_facturas_mes_anteriorG = "0";
                                        list.add("Total en ventas mes anterior: 0");
                                    }else{
                                        list.add("Total en ventas mes anterior: " + data.getString("monto_facturas_mes_anterior"));
                                    }

                                    // A new adapter replaces the placeholder. Spinner selects
                                    // position 0 when given a non-empty adapter, so the header
                                    // entry becomes the visible one.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner1.setAdapter(dataAdapter);

                                    break;
                                // Code "420" and unknown codes leave spinner1 on its placeholder
                                // and do not touch general or the G fields.
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends timeouts, connection failures and HTTP error statuses here instead
                // of to onResponse, so a non-2xx status never reaches the codigo switch.
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                // Network, auth, server and parse failures show the toast above and leave the
                // spinner on its placeholder and the print button disabled.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                // With a null auth the header becomes "Bearer null", because string concatenation
                // prints null as that text.
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        // The shared queue is reached through the activity's application context, which is why
        // activity must already be set when onCreateView starts the requests.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Same endpoint and parsing as getReporteGSpinnerG, but the body also carries usuario_id taken
     * from id_usuario. The results go to spinner5 and the U fields, and a success enables
     * especifico.
     */
    private void getReporteGSpinnerU(final View view) {
        String url = "https://reportes.cobrofacil.example/dte/factura/reporte";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        // Adding usuario_id is the only change to the body compared with the merchant-wide
        // request; the headers and the endpoint are the same.
        params.put("usuario_id",id_usuario);
        Log.e("usuario_id",id_usuario);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The same detached-fragment guard as in the merchant-wide handler. It
                        // also keeps especifico from being touched after the view is gone.
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("reporteU",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    spinner5= view.findViewById(R.id.spinner5);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject data = response.getJSONObject("response");

                                    // Only the per-user handlers enable especifico. A U success
                                    // therefore allows the per-user ticket even while the
                                    // merchant-wide requests are still pending.
                                    especifico.setEnabled(true);

                                    list.add("Información General Usuario ↓");

                                    // These cant_/monto_facturas U values are kept for display
                                    // only. The per-user ticket prints the boletasE U fields
                                    // filled by resumen_diario instead.
                                    cant_facturas_diaU = data.getString("cant_facturas_dia");
                                    list.add("Cantidad de Facturas del día: " + data.getString("cant_facturas_dia"));

                                    monto_facturas_diaU = data.getString("monto_facturas_dia");
                                    if (monto_facturas_diaU.equals("null")){
                                        monto_facturas_diaU = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaU)));
                                    }

                                    cant_facturas_dia_anteriorU = data.getString("cant_facturas_dia_anterior");
                                    list.add("Cant. Facturas día anterior: " + cant_facturas_dia_anteriorU);
                                    // As in the merchant-wide handler, the previous day's amount
                                    // is stored in the field named for the week and keeps that
                                    // value.
                                    monto_facturas_semanaU = data.getString("monto_facturas_dia_anterior");
                                    if (monto_facturas_semanaU.equals("null")){
                                        monto_facturas_semanaU = "0";
                                        list.add("Ingresos dia anterior: 0");
                                    }else{
                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_semanaU)));
                                    }

                                    cant_facturas_semanaU = data.getString("cant_facturas_semana");
                                    list.add("Cant. Facturas semana: " + cant_facturas_semanaU);

                                    // The monthly counts and amounts follow the same rule as the
                                    // merchant-wide handler: a JSON null becomes "0", and other
                                    // text is shown without grouping.
                                    cant_facturas_mesU = data.getString("cant_facturas_mes");
                                    if (cant_facturas_mesU.equals("null")){
                                        cant_facturas_mesU = "0";
                                        list.add("Cant. Facturas último mes: 0");
                                    }else{
                                        list.add("Cant. Facturas último mes: " + data.getString("cant_facturas_mes"));
                                    }

                                    monto_facturas_mesU = data.getString("monto_facturas_mes");
                                    if (monto_facturas_mesU.equals("null")){
                                        monto_facturas_mesU = "0";
                                        list.add("Ingresos último mes: 0");
                                    }else{
                                        list.add("Ingresos último mes: " + data.getString("monto_facturas_mes"));
                                    }

                                    cant_facturas_mes_anteriorU = data.getString("cant_facturas_mes_anterior");
                                    if (cant_facturas_mes_anteriorU.equals("null")){
                                        cant_facturas_mes_anteriorU = "0";
                                        list.add("Cant. Facturas mes anterior: 0");
                                    }else{
                                        list.add("Cant. Facturas mes anterior: " + data.getString("cant_facturas_mes_anterior"));
                                    }

                                    monto_facturas_mes_anteriorU = data.getString("monto_facturas_mes_anterior");
                                    if (monto_facturas_mes_anteriorU.equals("null")){
                                        monto_facturas_mes_anteriorU = "0";
                                        list.add("Total en ventas mes anterior: 0");
                                    }else{
                                        list.add("Total en ventas mes anterior: " + data.getString("monto_facturas_mes_anterior"));
                                    }

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // Replacing the adapter drops the placeholder list. A later
                                    // successful response builds yet another adapter instead of
                                    // appending to this one.
                                    spinner5.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts only the merchant key to resumen_diario and stores the reply in the boletasE G fields,
     * which imprimir prints first in the general ticket; spinner2 shows the same values. The reply
     * uses the same cant_/monto_facturas keys as the reporte endpoint and adds
     * monto_facturas_semana.
     */
    private void getReporteB_ESpinnerG(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/resumen_diario";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("resumen_diarioG",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    // Searching the passed view again gives the same spinner2 that
                                    // addItemsOnSpinnerG stored, as long as this is the view
                                    // inflated in onCreateView.
                                    spinner2= view.findViewById(R.id.spinner2);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject data = response.getJSONObject("response");

                                    general.setEnabled(true);

                                    list.add("Información Facturas Exenta Diaria General ↓");

                                    cant_boletasE_diaG = data.getString("cant_facturas_dia");
                                    list.add("Cantidad de Facturas del día: " + data.getString("cant_facturas_dia"));

                                    // Stored as "0" on JSON null, which lets imprimir parse this
                                    // field without its own "null" branch ever matching.
                                    monto_boletasE_diaG = data.getString("monto_facturas_dia");
                                    if (monto_boletasE_diaG.equals("null")){
                                        monto_boletasE_diaG = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                                    }

                                    cant_boletasE_dia_anteriorG = data.getString("cant_facturas_dia_anterior");
                                    list.add("Cant. Facturas día anterior: " + cant_boletasE_dia_anteriorG);
                                    // The previous day's amount sits in monto_boletasE_semanaG
                                    // only long enough to build this row. The
                                    // monto_facturas_semana read just below replaces it, so the
                                    // weekly line on the ticket uses the weekly amount.
                                    monto_boletasE_semanaG = data.getString("monto_facturas_dia_anterior");
                                    if (monto_boletasE_semanaG.equals("null")){
                                        monto_boletasE_semanaG = "0";
                                        list.add("Ingresos dia anterior: 0");
                                    }else{
                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)));
                                    }

                                    cant_boletasE_semanaG = data.getString("cant_facturas_semana");
                                    // A JSON null weekly count becomes "0", and its row is
                                    // labelled differently from the non-null row, whose label
                                    // reads "Facturas".
                                    if (cant_boletasE_semanaG.equals("null")){
                                        cant_boletasE_semanaG = "0";
                                        list.add("Cant. boletasE de la semana: 0");
                                    }else{
                                        list.add("Cant. Facturas de la semana: " + cant_boletasE_semanaG);
                                    }

                                    // The weekly amount is shown unformatted here, but imprimir
                                    // passes it to Integer.parseInt, so only whole-number text or
                                    // the "0" substitute prints cleanly.
                                    monto_boletasE_semanaG = data.getString("monto_facturas_semana");
                                    if (monto_boletasE_semanaG.equals("null")){
                                        monto_boletasE_semanaG = "0";
                                        list.add("Monto. Facturas de la semana: 0");
                                    }else{
                                        list.add("Monto. Facturas de la semana: " + monto_boletasE_semanaG);
                                    }

                                    cant_boletasE_mesG = data.getString("cant_facturas_mes");
                                    if (cant_boletasE_mesG.equals("null")){
                                        cant_boletasE_mesG = "0";
                                        list.add("Cant. Facturas último mes: 0");
                                    }else{
                                        list.add("Cant. Facturas último mes: " + data.getString("cant_facturas_mes"));
                                    }

                                    // The monthly and previous-month amounts are parsed in
                                    // imprimir with no "null" test. Replacing a JSON null with "0"
                                    // here is what lets that parse succeed.
                                    monto_boletasE_mesG = data.getString("monto_facturas_mes");
                                    if (monto_boletasE_mesG.equals("null")){
                                        monto_boletasE_mesG = "0";
                                        list.add("Ingresos último mes: 0");
                                    }else{
                                        list.add("Ingresos último mes: " + data.getString("monto_facturas_mes"));
                                    }

                                    cant_boletasE_mes_anteriorG = data.getString("cant_facturas_mes_anterior");
                                    if (cant_boletasE_mes_anteriorG.equals("null")){
                                        cant_boletasE_mes_anteriorG = "0";
                                        list.add("Cant. Facturas mes anterior: 0");
                                    }else{
                                        list.add("Cant. Facturas mes anterior: " + data.getString("cant_facturas_mes_anterior"));
                                    }

                                    monto_boletasE_mes_anteriorG = data.getString("monto_facturas_mes_anterior");
                                    if (monto_boletasE_mes_anteriorG.equals("null")){
                                        monto_boletasE_mes_anteriorG = "0";
                                        list.add("Total en ventas mes anterior: 0");
                                    }else{
                                        list.add("Total en ventas mes anterior: " + data.getString("monto_facturas_mes_anterior"));
                                    }

                                    // Until this adapter is set, spinner2 keeps its placeholder. A
                                    // print started before then uses the boletasE defaults of "0".
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner2.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Per-user counterpart of getReporteB_ESpinnerG. It sends usuario_id as well, fills the
     * boletasE U fields printed first in the per-user ticket, shows them in spinner6 and enables
     * especifico.
     */
    private void getReporteB_ESpinnerU(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/resumen_diario";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        params.put("usuario_id",id_usuario);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("resumen_diarioU",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    spinner6= view.findViewById(R.id.spinner6);
                                    List<String> list = new ArrayList<String>();
                                    JSONObject data = response.getJSONObject("response");

                                    // The first per-user success of any kind enables printing. The
                                    // boletasE U fields may still hold "0" if this is not the
                                    // response that arrived first.
                                    especifico.setEnabled(true);

                                    list.add("Información Facturas Exenta Diaria Usuario ↓");

                                    cant_boletasE_diaU = data.getString("cant_facturas_dia");
                                    list.add("Cantidad de Facturas del día: " + data.getString("cant_facturas_dia"));

                                    monto_boletasE_diaU = data.getString("monto_facturas_dia");
                                    if (monto_boletasE_diaU.equals("null")){
                                        monto_boletasE_diaU = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                                    }

                                    cant_boletasE_dia_anteriorU = data.getString("cant_facturas_dia_anterior");
                                    list.add("Cant. Facturas día anterior: " + cant_boletasE_dia_anteriorU);
                                    // As in the merchant-wide handler, the previous day's amount
                                    // is stored here only briefly; the weekly amount read next
                                    // replaces it before any print can run.
                                    monto_boletasE_semanaU = data.getString("monto_facturas_dia_anterior");
                                    if (monto_boletasE_semanaU.equals("null")){
                                        monto_boletasE_semanaU = "0";
                                        list.add("Ingresos dia anterior: 0");
                                    }else{
                                        list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)));
                                    }

                                    cant_boletasE_semanaU = data.getString("cant_facturas_semana");
                                    if (cant_boletasE_semanaU.equals("null")){
                                        cant_boletasE_semanaU = "0";
                                        list.add("Cant. Facturas de la semana: 0");
                                    }else{
                                        list.add("Cant. Facturas de la semana: " + cant_boletasE_semanaU);
                                    }

                                    // A JSON null weekly amount becomes "0", so imprimir's parse
                                    // of monto_boletasE_semanaU gets "0" and prints 0.
                                    monto_boletasE_semanaU = data.getString("monto_facturas_semana");
                                    if (monto_boletasE_semanaU.equals("null")){
                                        monto_boletasE_semanaU = "0";
                                        list.add("Monto. Facturas de la semana: 0");
                                    }else{
                                        list.add("Monto. Facturas de la semana: " + monto_boletasE_semanaU);
                                    }

                                    cant_boletasE_mesU = data.getString("cant_facturas_mes");
                                    if (cant_boletasE_mesU.equals("null")){
                                        cant_boletasE_mesU = "0";
                                        list.add("Cant. Facturas último mes: 0");
                                    }else{
                                        list.add("Cant. Facturas último mes: " + data.getString("cant_facturas_mes"));
                                    }

                                    // Both monthly amounts use the null-to-"0" rule because the
                                    // per-user ticket parses them without checking for "null".
                                    monto_boletasE_mesU = data.getString("monto_facturas_mes");
                                    if (monto_boletasE_mesU.equals("null")){
                                        monto_boletasE_mesU = "0";
                                        list.add("Ingresos último mes: 0");
                                    }else{
                                        list.add("Ingresos último mes: " + data.getString("monto_facturas_mes"));
                                    }

                                    cant_boletasE_mes_anteriorU = data.getString("cant_facturas_mes_anterior");
                                    if (cant_boletasE_mes_anteriorU.equals("null")){
                                        cant_boletasE_mes_anteriorU = "0";
                                        list.add("Cant. Facturas mes anterior: 0");
                                    }else{
                                        list.add("Cant. Facturas mes anterior: " + data.getString("cant_facturas_mes_anterior"));
                                    }

                                    monto_boletasE_mes_anteriorU = data.getString("monto_facturas_mes_anterior");
                                    if (monto_boletasE_mes_anteriorU.equals("null")){
                                        monto_boletasE_mes_anteriorU = "0";
                                        list.add("Total en ventas mes anterior: 0");
                                    }else{
                                        list.add("Total en ventas mes anterior: " + data.getString("monto_facturas_mes_anterior"));
                                    }

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner6.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts only the merchant key to imprimir_ultima and reads a single record (folio, total,
     * payment method, cancelled flag and receiver data) into the IU G fields and spinner3.
     * imprimir prints these fields as the second section of the general ticket.
     */
    private void getReporteGuiaSpinnerG(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/imprimir_ultima";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("imprimir_ultimaG",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    spinner3= view.findViewById(R.id.spinner3);
                                    List<String> list = new ArrayList<String>();
                                    // Serializes the response and parses that text into a new
                                    // JSONObject before reading "response". Any parse failure
                                    // raises JSONException and reaches the generic toast.
                                    JSONObject responseObjectIU = new JSONObject(String.valueOf(response));
                                    JSONObject data = responseObjectIU.getJSONObject("response");

                                    general.setEnabled(true);

                                    list.add("Información Imprimir Ultima General ↓");

                                    IUfolioG = data.getString("folio");
                                    Log.e("Folio",IUfolioG);
                                    list.add("Folio: " + IUfolioG);

                                    // The row groups the total through Integer.parseInt, but
                                    // imprimir prints IUmonto_totalG as stored. "15000" therefore
                                    // shows as 15.000 in the spinner under a Spanish locale and as
                                    // 15000 on paper.
                                    IUmonto_totalG = data.getString("monto_total");
                                    if (IUmonto_totalG.equals("null")){
                                        IUmonto_totalG = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalG)));
                                    }

                                    IUmedio_de_pagoG = data.getString("medio_de_pago");
                                    list.add("Forma de pago: " + IUmedio_de_pagoG);

                                    // Any is_anulada text other than "0", including "1" or the
                                    // "null" produced by a JSON null, is shown as cancelled.
                                    IUanuladaG = data.getString("is_anulada");
                                    if (IUanuladaG.equals("0")) {
                                        list.add("Anulada No");
                                    }else{
                                        list.add("Anulada: SI");
                                    }

                                    // A null receiver RUT is stored as "0". Later, imprimir's
                                    // "null" test fails and it prints "Rut receptor: " plus "0",
                                    // which gives the same text as the null branch.
                                    IUrut_receptorG = data.getString("rut_receptor");
                                    if (IUrut_receptorG.equals("null")){
                                        IUrut_receptorG = "0";
                                        list.add("Rut receptor: 0");
                                    }else{
                                        list.add("Rut receptor: " + IUrut_receptorG);
                                    }

                                    // The remaining receiver fields have no null handling, so a
                                    // JSON null appears as "null" both here and on the ticket.
                                    IUrazon_social_receptorG = data.getString("razon_social_receptor");
                                    list.add("Razon social : " +IUrazon_social_receptorG );

                                    IUgiro_receptorG = data.getString("giro_receptor");
                                    list.add("Giro Receptor : " + IUgiro_receptorG);

                                    IUdireccion_receptorG = data.getString("direccion_receptor");
                                    list.add("Direccion receptor: " + IUdireccion_receptorG);

                                    IUcomuna_receptorG = data.getString("comuna_receptor");
                                    list.add("Comuna receptor: " + IUcomuna_receptorG);

                                    IUdteG = data.getString("dte");
                                    list.add("Dte: " + IUdteG);

                                    IUcorreo_receptorG = data.getString("correo_receptor");
                                    list.add("Correo receptor: " + IUcorreo_receptorG);

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner3.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Per-user counterpart of getReporteGuiaSpinnerG. It adds usuario_id to the body, fills the IU
     * U fields and spinner7, and enables especifico on success.
     */
    private void getReporteGuiaSpinnerU(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/imprimir_ultima";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        params.put("usuario_id",id_usuario);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("imprimir_ultimaU",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    spinner7= view.findViewById(R.id.spinner7);
                                    List<String> list = new ArrayList<String>();
                                    // The same serialize-and-reparse step as in the merchant-wide
                                    // handler, done before reading the "response" object.
                                    JSONObject responseObjectIU = new JSONObject(String.valueOf(response));
                                    JSONObject data = responseObjectIU.getJSONObject("response");

                                    especifico.setEnabled(true);

                                    list.add("Información Imprimir Ultima Usuario ↓");

                                    IUfolioU = data.getString("folio");
                                    Log.e("Folio",IUfolioU);
                                    list.add("Folio: " + IUfolioU);

                                    IUmonto_totalU = data.getString("monto_total");
                                    if (IUmonto_totalU.equals("null")){
                                        IUmonto_totalU = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalU)));
                                    }

                                    IUmedio_de_pagoU = data.getString("medio_de_pago");
                                    list.add("Forma de pago: " + IUmedio_de_pagoU);

                                    // The cancelled rule here matches the merchant-wide handler:
                                    // only the exact text "0" counts as not cancelled.
                                    IUanuladaU = data.getString("is_anulada");
                                    if (IUanuladaU.equals("0")) {
                                        list.add("Anulada No");
                                    }else{
                                        list.add("Anulada: SI");
                                    }

                                    // Turning a null RUT into "0" means the per-user ticket prints
                                    // "Rut receptor: 0" through either branch.
                                    IUrut_receptorU = data.getString("rut_receptor");
                                    if (IUrut_receptorU.equals("null")){
                                        IUrut_receptorU = "0";
                                        list.add("Rut receptor: 0");
                                    }else{
                                        list.add("Rut receptor: " + IUrut_receptorU);
                                    }

                                    IUrazon_social_receptorU = data.getString("razon_social_receptor");
                                    list.add("Razon social : " +IUrazon_social_receptorU );

                                    IUgiro_receptorU = data.getString("giro_receptor");
                                    list.add("Giro Receptor : " + IUgiro_receptorU);

                                    IUdireccion_receptorU = data.getString("direccion_receptor");
                                    list.add("Direccion receptor: " + IUdireccion_receptorU);

                                    IUcomuna_receptorU = data.getString("comuna_receptor");
                                    list.add("Comuna receptor: " + IUcomuna_receptorU);

                                    IUdteU = data.getString("dte");
                                    list.add("Dte: " + IUdteU);

                                    IUcorreo_receptorU = data.getString("correo_receptor");
                                    list.add("Correo receptor: " + IUcorreo_receptorU);

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner7.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts the merchant key to consulta_diaria, whose "response" is an array of records. Only
     * element 0 is stored in the unprefixed G fields and shown in spinner4, and those fields form
     * the third section of the general ticket.
     */
    private void getReporteFSpinnerG(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/consulta_diaria";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("consulta_diariaG",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    spinner4= view.findViewById(R.id.spinner4);
                                    List<String> list = new ArrayList<String>();
                                    // getJSONArray throws JSONException when "response" is missing
                                    // or is an object, which leads to the generic error toast with
                                    // spinner4 unchanged.
                                    JSONArray responseArrayFG = response.getJSONArray("response");
                                    // An empty "response" array (no facturas today) is shown in spinner4.
                                    if (responseArrayFG.length() == 0) {
                                        list.add("No hay Facturas del día");
                                        // The empty-array adapter sets no dropdown resource. It
                                        // leaves general untouched and keeps folioG and the other
                                        // receipt fields at their previous values, so a print
                                        // still uses those values.
                                        spinner4.setAdapter(new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list));
                                        // This break leaves the switch, which skips the parsing
                                        // below and the adapter built after it.
                                        break;
                                    }
                                    // Records after index 0 are ignored. For an array of three
                                    // receipts, only the first is shown and printed.
                                    JSONObject data = responseArrayFG.getJSONObject(0);

                                    // Enabling happens only when there is a record; an empty array
                                    // leaves the button to the other merchant-wide handlers.
                                    general.setEnabled(true);

                                    list.add("Información Facturas Exenta General ↓");

                                    folioG = data.getString("folio");
                                    Log.e("Folio",folioG);
                                    list.add("Folio: " + folioG);

                                    monto_totalG = data.getString("monto_total");
                                    if (monto_totalG.equals("null")){
                                        monto_totalG = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)));
                                    }

                                    medio_de_pagoG = data.getString("medio_de_pago");
                                    list.add("Forma de pago: " + medio_de_pagoG);

                                    // The same cancelled rule as the other record handlers: only
                                    // "0" shows and prints as not cancelled.
                                    anuladaG = data.getString("is_anulada");
                                    if (anuladaG.equals("0")) {
                                        list.add("Anulada No");
                                    }else{
                                        list.add("Anulada: SI");
                                    }

                                    rut_receptorG = data.getString("rut_receptor");
                                    if (rut_receptorG.equals("null")){
                                        rut_receptorG = "0";
                                        list.add("Rut receptor: 0");
                                    }else{
                                        list.add("Rut receptor: " + rut_receptorG);
                                    }

                                    razon_social_receptorG = data.getString("razon_social_receptor");
                                    list.add("Razon social : " +razon_social_receptorG );

                                    giro_receptorG = data.getString("giro_receptor");
                                    list.add("Giro Receptor : " + giro_receptorG);

                                    direccion_receptorG = data.getString("direccion_receptor");
                                    list.add("Direccion receptor: " + direccion_receptorG);

                                    comuna_receptorG = data.getString("comuna_receptor");
                                    list.add("Comuna receptor: " + comuna_receptorG);

                                    dteG = data.getString("dte");
                                    list.add("Dte: " + dteG);

                                    correo_receptorG = data.getString("correo_receptor");
                                    list.add("Correo receptor: " + correo_receptorG);

                                    // The full adapter replaces the placeholder with the header
                                    // entry followed by one row per field of the first record.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner4.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Per-user counterpart of getReporteFSpinnerG. It adds usuario_id to the body, takes element 0
     * of the array into the unprefixed U fields and spinner8, and enables especifico when a record
     * exists.
     */
    private void getReporteFSpinnerU(final View view){
        String url = "https://reportes.cobrofacil.example/dte/factura/consulta_diaria";

        Map<String,String> params = new HashMap<>();
        params.put("rut_comercio",rut_comercio);
        params.put("usuario_id",id_usuario);

        JSONObject object = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String codigo = response.getString("codigo");
                            Log.e("consulta_diariaU",String.valueOf(response));
                            switch (codigo) {
                                case "200":
                                    spinner8= view.findViewById(R.id.spinner8);
                                    List<String> list = new ArrayList<String>();
                                    JSONArray responseArrayFU = response.getJSONArray("response");
                                    // An empty per-user array shows the no-invoice message in
                                    // spinner8 and keeps the U receipt fields at their earlier
                                    // values, "0" by default.
                                    if (responseArrayFU.length() == 0) {
                                        list.add("No hay Facturas del día");
                                        spinner8.setAdapter(new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list));
                                        break;
                                    }
                                    // As in the merchant-wide version, only the first record is
                                    // kept even when the array holds several.
                                    JSONObject data = responseArrayFU.getJSONObject(0);

                                    especifico.setEnabled(true);

                                    list.add("Información Facturas Exenta Usuario ↓");

                                    folioU = data.getString("folio");
                                    Log.e("Folio",folioU);
                                    list.add("Folio: " + folioU);

                                    monto_totalU = data.getString("monto_total");
                                    if (monto_totalU.equals("null")){
                                        monto_totalU = "0";
                                        list.add("Ingreso por Facturas del día: 0");
                                    }else{
                                        list.add("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)));
                                    }

                                    medio_de_pagoU = data.getString("medio_de_pago");
                                    list.add("Forma de pago: " + medio_de_pagoU);

                                    anuladaU = data.getString("is_anulada");
                                    if (anuladaU.equals("0")) {
                                        list.add("Anulada No");
                                    }else{
                                        list.add("Anulada: SI");
                                    }

                                    rut_receptorU = data.getString("rut_receptor");
                                    if (rut_receptorU.equals("null")){
                                        rut_receptorU = "0";
                                        list.add("Rut receptor: 0");
                                    }else{
                                        list.add("Rut receptor: " + rut_receptorU);
                                    }

                                    razon_social_receptorU = data.getString("razon_social_receptor");
                                    list.add("Razon social : " +razon_social_receptorU );

                                    giro_receptorU = data.getString("giro_receptor");
                                    list.add("Giro Receptor : " + giro_receptorU);

                                    direccion_receptorU = data.getString("direccion_receptor");
                                    list.add("Direccion receptor: " + direccion_receptorU);

                                    comuna_receptorU = data.getString("comuna_receptor");
                                    list.add("Comuna receptor: " + comuna_receptorU);

                                    dteU = data.getString("dte");
                                    list.add("Dte: " + dteU);

                                    correo_receptorU = data.getString("correo_receptor");
                                    list.add("Correo receptor: " + correo_receptorU);

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner8.setAdapter(dataAdapter);

                                    break;
                                case "420":
                                    Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(),"Un error inesperado ha ocurrido.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(),"No ha sido posible realizar su solicitud.",Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept","application/json");
                params.put("Content-Type","application/json");
                params.put("Authorization","Bearer "+ auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Sends the ticket for the given mode over the static btsocket taken in onCreate, writing each
     * line through printCustom. The test passes only when btsocket is non-null, so the socket from
     * LoadBluetoothPrinter alone does not allow printing. When btsocket is null, the method
     * returns without any message.
     */
    protected void imprimir(String modo){
        if ((btsocket != null || socket != null) && btsocket != null) {
            // If getting the stream fails here, the error is only logged and outputStream becomes
            // null. The second getOutputStream call below then throws again and ends in the
            // print-failure toast.
            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            //print command
            try {
                try {
                    // Blocks the calling thread, which is the UI thread when a button triggers the
                    // print, for one second before any byte is sent.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                outputStream = btsocket.getOutputStream();

                // Sends the same three-byte mode prefix that printCustom uses for size 0, before
                // any text is written.
                byte[] printformat = new byte[]{0x1B,0x21,0x03};
                outputStream.write(printformat);

                // Only the exact text "general" selects the merchant ticket. Anything else,
                // including "especifico", prints the per-user ticket.
                if (modo.equals("general")) {
                    // Headings use size 1, centered; the date and the closing lines use size 0.
                    // The three sections print the resumen_diario, imprimir_ultima and
                    // consulta_diaria fields, in that order.
                    printCustom("Resumen general Facturas exentas:", 1, 1);       //Reporte Comercio
                    printCustom(nombre_comercio, 1, 1);                               // Nombre Comercio
                    printCustom("Fecha: " + fecha, 0, 0);                              //Fecha
                    printCustom("Resumen Facturas Exenta General:", 1, 1);                //Reporte Facturas
                    printCustom("Facturas del dia: " + cant_boletasE_diaG, 1, 0);
                    // The field holds "0" by default and after a JSON null, so the parse normally
                    // sees digits; e.g. "25000" prints as "Ventas del dia: 25.000" under a Spanish
                    // locale.
                    if (monto_boletasE_diaG.equals("null")) {
                        printCustom("Ventas del dia: 0", 1, 0);
                    } else {
                        printCustom("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)), 1, 0);
                    }
                    printCustom("Facturas de la Semana: " + cant_boletasE_semanaG, 1, 0);
                    if (monto_boletasE_semanaG.equals("null")) {
                        printCustom("Ventas de la Semana: 0", 1, 0);
                    } else {
                        printCustom("Ventas de la Semana: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)), 1, 0);
                    }
                    printCustom("Facturas del Mes: " + cant_boletasE_mesG, 1, 0);
                    // The monthly totals are parsed with no "null" test. This works because the
                    // response handler has already replaced a JSON null with "0".
                    printCustom("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesG)), 1, 0);
                    printCustom("Facturas del Mes Anterior: " + cant_boletasE_mes_anteriorG, 1, 0);
                    printCustom("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorG)), 1, 0);

                    printCustom("Resumen Facturas exenta ultima general:", 1, 1);
                    printCustom("Folio: " + IUfolioG, 1, 0);
                    // Unlike the other amounts, the last record's total is printed as stored,
                    // without grouping.
                    printCustom("Ingreso por Facturas del día:" + IUmonto_totalG, 1, 0);
                    printCustom("Forma de pago: " + IUmedio_de_pagoG, 1, 0);
                    if (IUanuladaG.equals("0")) {
                        printCustom("Anulada No", 1, 0);
                    } else {
                        printCustom("Anulada: SI", 1, 0);
                    }
                    if (IUrut_receptorG.equals("null")) {
                        printCustom("Rut receptor: 0", 1, 0);
                    } else {
                        printCustom("Rut receptor: " + IUrut_receptorG, 1, 0);
                    }
                    printCustom("Razon social : " + IUrazon_social_receptorG, 1, 0);
                    printCustom("Giro Receptor : " + IUgiro_receptorG, 1, 0);
                    printCustom("Direccion receptor: " + IUdireccion_receptorG, 1, 0);
                    printCustom("Comuna receptor: " + IUcomuna_receptorG, 1, 0);
                    printCustom("Dte: " + IUdteG, 1, 0);
                    printCustom("Correo receptor: " + IUcorreo_receptorG, 1, 0);

                    printCustom("Resumen información Facturas exenta diaria general:", 1, 1);
                    printCustom("Folio: " + folioG, 1, 0);
                    if (monto_totalG.equals("null")) {
                        printCustom("Ingreso por Facturas del día: 0", 1, 0);
                    } else {
                        printCustom("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)), 1, 0);
                    }
                    printCustom("Forma de pago: " + medio_de_pagoG, 1, 0);
                    if (anuladaG.equals("0")) {
                        printCustom("Anulada No", 1, 0);
                    } else {
                        printCustom("Anulada: SI", 1, 0);
                    }
                    if (rut_receptorG.equals("null")) {
                        printCustom("Rut receptor: 0", 1, 0);
                    } else {
                        printCustom("Rut receptor: " + rut_receptorG, 1, 0);
                    }
                    printCustom("Razon social : " + razon_social_receptorG, 1, 0);
                    printCustom("Giro Receptor : " + giro_receptorG, 1, 0);
                    printCustom("Direccion receptor: " + direccion_receptorG, 1, 0);
                    printCustom("Comuna receptor: " + comuna_receptorG, 1, 0);
                    printCustom("Dte: " + dteG, 1, 0);
                    printCustom("Correo receptor: " + correo_receptorG, 1, 0);

                    printCustom("Gracias por confiar en nosotros,", 0, 1);
                    // The embedded newlines, plus the line feed that printCustom appends, add
                    // blank lines after the closing text.
                    printCustom("Somos CobroFacil. \n \n \n", 0, 1);
                } else {
                    // The per-user heading appends id_usuario directly, so a missing id prints
                    // "null" after the colon.
                    printCustom("Resumen por usuario:" + id_usuario, 1, 1);       //Reporte Comercio
                    printCustom(nombre_comercio, 1, 1);                               // Nombre Comercio
                    printCustom("Fecha: " + fecha, 0, 0);                            //Fecha
                    printCustom("Resumen Facturas exenta usuario:", 1, 1);                //Reporte Facturas
                    printCustom("Facturas del dia: " + cant_boletasE_diaU, 1, 0);
                    if (monto_boletasE_diaU.equals("null")) {
                        printCustom("Ventas del dia: 0", 1, 0);
                    } else {
                        printCustom("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)), 1, 0);
                    }
                    printCustom("Facturas de la Semana: " + cant_boletasE_semanaU, 1, 0);
                    if (monto_boletasE_semanaU.equals("null")) {
                        printCustom("Ventas de la Semana: 0", 1, 0);
                    } else {
                        printCustom("Ventas de la Semana: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)), 1, 0);
                    }
                    printCustom("Facturas del Mes: " + cant_boletasE_mesU, 1, 0);
                    // The monthly per-user totals depend on the handler's null-to-"0" rule in the
                    // same way as the merchant-wide ones.
                    printCustom("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesU)), 1, 0);
                    printCustom("Facturas del Mes Anterior: " + cant_boletasE_mes_anteriorU, 1, 0);
                    printCustom("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorU)), 1, 0);

                    printCustom("Resumen Facturas exenta ultima usuario:", 1, 1);
                    printCustom("Folio: " + IUfolioU, 1, 0);
                    // The per-user last-record total is also printed as received, without
                    // grouping.
                    printCustom("Ingreso por Facturas del día:" + IUmonto_totalU, 1, 0);
                    printCustom("Forma de pago: " + IUmedio_de_pagoU, 1, 0);
                    if (IUanuladaU.equals("0")) {
                        printCustom("Anulada No", 1, 0);
                    } else {
                        printCustom("Anulada: SI", 1, 0);
                    }
                    if (IUrut_receptorU.equals("null")) {
                        printCustom("Rut receptor: 0", 1, 0);
                    } else {
                        printCustom("Rut receptor: " + IUrut_receptorU, 1, 0);
                    }
                    printCustom("Razon social : " + IUrazon_social_receptorU, 1, 0);
                    printCustom("Giro Receptor : " + IUgiro_receptorU, 1, 0);
                    printCustom("Direccion receptor: " + IUdireccion_receptorU, 1, 0);
                    printCustom("Comuna receptor: " + IUcomuna_receptorU, 1, 0);
                    printCustom("Dte: " + IUdteU, 1, 0);
                    printCustom("Correo receptor: " + IUcorreo_receptorU, 1, 0);

                    printCustom("Resumen información Facturas exenta diaria usuario:", 1, 1);
                    printCustom("Folio: " + folioU, 1, 0);
                    if (monto_totalU.equals("null")) {
                        printCustom("Ingreso por Facturas del día: 0", 1, 0);
                    } else {
                        printCustom("Ingreso por Facturas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)), 1, 0);
                    }
                    printCustom("Forma de pago: " + medio_de_pagoU, 1, 0);
                    if (anuladaU.equals("0")) {
                        printCustom("Anulada No", 1, 0);
                    } else {
                        printCustom("Anulada: SI", 1, 0);
                    }
                    if (rut_receptorU.equals("null")) {
                        printCustom("Rut receptor: 0", 1, 0);
                    } else {
                        printCustom("Rut receptor: " + rut_receptorU, 1, 0);
                    }
                    printCustom("Razon social : " + razon_social_receptorU, 1, 0);
                    printCustom("Giro Receptor : " + giro_receptorU, 1, 0);
                    printCustom("Direccion receptor: " + direccion_receptorU, 1, 0);
                    printCustom("Comuna receptor: " + comuna_receptorU, 1, 0);
                    printCustom("Dte: " + dteU, 1, 0);
                    printCustom("Correo receptor: " + correo_receptorU, 1, 0);

                    printCustom("Gracias por confiar en nosotros,", 0, 1);
                    printCustom("Somos CobroFacil. \n \n \n", 0, 1);
                }
                // flush sends any buffered bytes. The stream and the socket stay open, so the next
                // print reuses them.
                outputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "No se pudo imprimir el reporte", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // print custom
    private void printCustom(String msg, int size, int align) {
        // print mode for each size
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // size 0
        // The four prefixes differ only in their third byte; the size argument below picks which
        // one is written.
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // size 1
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // size 2
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // size 3
        // Writes a size prefix, an alignment command, the text and a line-feed byte, all on
        // outputStream, which imprimir must have set. Every byte goes straight to the socket
        // stream, so the printer sees them in exactly this order.
        try {
            // A size outside 0–3 writes no prefix, so the previous mode stays in force. For
            // example, size 5 prints in whatever mode the prior line set.
            switch (size){
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }

            // An alignment outside 0–2 also writes nothing, leaving the printer on the alignment
            // the previous line chose.
            switch (align){
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android, so accented
            // text such as "día" is sent as multi-byte sequences.
            outputStream.write(msg.getBytes());
            // Byte 10 is the ASCII line feed that ends each printed line.
            outputStream.write(10);
        } catch (IOException e) {
            // A failed write is only logged. imprimir does not learn of it and goes on with the
            // next line.
            e.printStackTrace();
        }
    }

    //print new line
    private void printNewLine() {
        // Writes PrinterCommands.FEED_LINE through the shared outputStream. Like printCustom, it
        // needs imprimir to have assigned that stream first.
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // inicio de impresión en impresoras integradas
    private void printCustomIntegradoInicio(){
        // Queues a task on ThreadPoolManager that sends the nextLines(1) block and then
        // performPrintAndFeedPaper(200) to the socket of the integrated-printer path. The calling
        // thread returns at once, and any failure is only logged.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] data0 = ESCUtil.init_printer();
                data0 = ESCUtil.fontSizeSet((byte) 0);
                data0 = ESCUtil.fontSizeSet((byte) 1);
                data0 = ESCUtil.fontSizeSet((byte) 16);
                data0 = ESCUtil.fontSizeSet((byte) 17);
                data0 = ESCUtil.setLineHeight((byte) 16);
                data0 = ESCUtil.setLineHeight((byte) 26);
                data0 = ESCUtil.setLineHeight((byte) 33);
                data0 = ESCUtil.setLineHeight((byte) 50);
                data0 = ESCUtil.alignMode((byte) 0); // left align
                data0 = ESCUtil.alignMode((byte) 1); //center align
                data0 = ESCUtil.alignMode((byte) 2); //right align

                byte[][] commands = new byte[][]{
                        ESCUtil.nextLines(1), ESCUtil.performPrintAndFeedPaper((byte) 200)};
                try {
                    // Reopens the socket when it is missing or disconnected, using the device
                    // found by LoadBluetoothPrinter. Without that earlier call the device field is
                    // still null.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    // The merged buffer is sent in a single write covering its full length.
                    byte[] command = ESCUtil.byteMerger(commands);
                    socket.getOutputStream().write(command, 0, command.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // final de impresión en impresoras integradas; cierra el socket
    private void printCustomIntegradoFin(){
        // Queues a task that sends the init_printer block followed by
        // performPrintAndFeedPaper(200), then closes the stream and the socket. A later Integrado
        // task sees the closed socket as not connected and reopens it.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] data0 = ESCUtil.init_printer();
                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 16);
                ESCUtil.fontSizeSet((byte) 17);
                ESCUtil.setLineHeight((byte) 16);
                ESCUtil.setLineHeight((byte) 26);
                ESCUtil.setLineHeight((byte) 33);
                ESCUtil.setLineHeight((byte) 50);
                ESCUtil.alignMode((byte) 0); // left align
                ESCUtil.alignMode((byte) 1); //center align
                ESCUtil.alignMode((byte) 2); //right align
                ESCUtil.nextLines(1);

                byte[][] commands = new byte[][]{
                        data0, ESCUtil.performPrintAndFeedPaper((byte) 200)};
                try {
                    // The same reopen rule as the other Integrado tasks, so this closing step also
                    // works when the socket was never opened.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] command = ESCUtil.byteMerger(commands);
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(command, 0, command.length);
                    // The stream and socket are closed only if the write succeeded. An IOException
                    // skips both calls and leaves the socket as it was.
                    outputStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // print custom
    private void printCustomIntegrado(String text, int fontSize, int align) {
        // Queues one task per line. The task picks a command set from fontSize and align: fontSize
        // 0 uses fontSizeSet(71), fontSize 1 uses fontSizeSet(72), each with the matching
        // alignMode, the text and the nextLines(1) block. Any other fontSize or align sends
        // nothing.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // The task captures text, so the parameter must stay effectively final. Its bytes
                // use the default charset, as in printCustom.
                byte[] msg = text.getBytes();
                byte[] nl = ESCUtil.nextLines(1);
                byte[] data = ESCUtil.performPrintAndFeedPaper((byte) 200);
                //align

                if (align == 0) {
                    data = ESCUtil.alignMode((byte) 0); // left align
                } else if (align == 1) {
                    data = ESCUtil.alignMode((byte) 1); //center align
                } else if (align == 2) {
                    data = ESCUtil.alignMode((byte) 2); //right align
                }

                // Font Size
                if (fontSize == 0 && align == 0) {
                    byte[][] commands = new byte[][]{
                            ESCUtil.alignMode((byte) 0), ESCUtil.fontSizeSet((byte) 71), msg, nl};
                    try {
                        // Each branch checks the socket again before writing, so a line queued
                        // after printCustomIntegradoFin reconnects on its own.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] command = ESCUtil.byteMerger(commands);
                        socket.getOutputStream().write(command, 0, command.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //normal size text -- left aling
                } else if (fontSize == 0 && align == 1) {
                    byte[][] commands = new byte[][]{
                            ESCUtil.alignMode((byte) 1), ESCUtil.fontSizeSet((byte) 71), msg, nl};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] command = ESCUtil.byteMerger(commands);
                        socket.getOutputStream().write(command, 0, command.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //normal size text -- center aling
                } else if (fontSize == 0 && align == 2) {
                    byte[][] commands = new byte[][]{
                            ESCUtil.alignMode((byte) 2), ESCUtil.fontSizeSet((byte) 71), msg, nl};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] command = ESCUtil.byteMerger(commands);
                        socket.getOutputStream().write(command, 0, command.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //normal size text -- right aling
                }

                // A separate if chain handles fontSize 1. Since fontSize cannot be 0 and 1 at
                // once, at most one branch across both chains runs.
                if (fontSize == 1 && align == 0) {
                    byte[][] commands = new byte[][]{
                            ESCUtil.alignMode((byte) 0), ESCUtil.fontSizeSet((byte) 72), msg, nl};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] command = ESCUtil.byteMerger(commands);
                        socket.getOutputStream().write(command, 0, command.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (fontSize == 1 && align == 1) {
                    byte[][] commands = new byte[][]{
                            ESCUtil.alignMode((byte) 1), ESCUtil.fontSizeSet((byte) 72), msg, nl};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] command = ESCUtil.byteMerger(commands);
                        socket.getOutputStream().write(command, 0, command.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (fontSize == 1 && align == 2) {
                    byte[][] commands = new byte[][]{
                            ESCUtil.alignMode((byte) 2), ESCUtil.fontSizeSet((byte) 72), msg, nl};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] command = ESCUtil.byteMerger(commands);
                        socket.getOutputStream().write(command, 0, command.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    // print newline integrada
    private void printNewLineIntegrado() {

        // Queues a task that sends only the nextLines(1) block, reopening the socket first when it
        // is missing or disconnected.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] init = ESCUtil.init_printer();
                byte[][] commands = new byte[][]{
                        ESCUtil.nextLines(1)};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] command = ESCUtil.byteMerger(commands);
                    socket.getOutputStream().write(command, 0, command.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null once the fragment is detached, so a late Volley callback returns before
     * building its ArrayAdapter.
     */
    private Context getFragmentContext() {
        return getContext();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
