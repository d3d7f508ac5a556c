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

public class StadisticsBXFragment extends Fragment {

    /**
     * Keys of the arguments Bundle built in newInstance. onCreate reads the same keys back as
     * string literals rather than through these constants, so renaming a key means editing both
     * places, or the value silently comes back null.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_TOKEN = "auth_token";
    private static final String ARG_NAMEREP = "nombre_comercio";
    private static final String ARG_USUARIO = "nombre_usuario";
    private static final String ARG_RUT= "rut_comercio";
    private static final String ARG_IDUSUARIO= "usuario_id";
    private static final String ARG_CIUDAD= "ciudad";
    private static final String ARG_DIRECCION= "direccion";
    private static final String ARG_TELEFONO= "telefono";


    /**
     * auth and auth_token both receive the "auth_token" argument, and only auth is placed in the
     * Authorization header. id_usuario is sent as usuario_id by the four per-user requests and
     * printed in the per-user heading. fecha is the creation-day date printed under each report
     * heading.
     */
    private String auth,id_usuario,auth_token,nombre_comercio,
            nombre_usuario,rut_comercio,usuario_id,fecha,numero_boleta,tipo,direccion,ciudad,telefono;
    private LinearLayout linear4;
    private TextView ventasmesanterior;
    private TextView anterior_emp,cant_emp,vent_emp;
    private TextView boletasmesemp,ventasanterioremp,boletasmesanterior,
            empleadoventasmesant,contenidos,mesant16,mesant13;
    private Spinner spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,spinner8;
    private LinearLayout grafico1,info,grafico2,grafico3;
    private OnFragmentInteractionListener mListener;
    BarChart moneyBarGraph, receiptsBarGraph, payTypesBarGraph;
    private Button general,especifico,Bexentas,Bguias,Bfacturas;
    private int graphColor;
    private TextView monto_boletas_semana_tv,cant_boletas_semana_tv;
    private TextView monto_boletas_mes_tv,cant_boletas_mes_tv;
    private TextView monto_boletas_dia_tv,cant_boletas_dia_tv;
    private  AppCompatActivity activity ;
    /**
     * LoadBluetoothPrinter fills these one step at a time. The Integrado tasks also read
     * mBluetoothPrinterDevice and replace socket whenever it is null or reports not connected, so
     * this field can change inside ThreadPoolManager tasks as well as on the main thread.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    private BluetoothSocket socket=null;
    String boletasempv,anterior_empv,ventasanteriorempv,empleadoventasmesantv,
            vent_empv,mesantv16,mesantv13,cant_empv,cant_boletas_semanaU;

    /**
     * Static, so all instances of this fragment share one printer socket and one output stream.
     * onCreate assigns btsocket and imprimir assigns outputStream from it. printCustom and
     * printNewLine write to whatever outputStream holds, so they only work after imprimir has set
     * it.
     */
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    int ventasmesempint16;
    int ventasmesempint13;
    int ventasmesempint;
    /**
     * True once LoadBluetoothPrinter has found an adapter, even when the later device or socket
     * step fails. It is false only when the adapter lookup returned null.
     */
    private boolean isBluetoothOpen = false;
    /**
     * Merchant-wide values that getReporteGSpinnerG parses from the reporte endpoint, kept as the
     * server's text. They start as "0", and the handler also writes "0" in place of a JSON null
     * for the amounts and the month counts; the day and week counts are kept exactly as sent.
     */
    String cant_boletas_diaG = "0",monto_boletas_diaG = "0",cant_boletas_semanaG = "0"
            ,cant_boletas_mesG = "0",cant_boletas_mes_anteriorG = "0",monto_boletas_mesG = "0",
            monto_boletas_mes_anteriorG = "0",monto_boletas_semanaG = "0",cant_boletas_dia_anteriorG = "0";
    /**
     * Per-user counterparts, filled by getReporteGSpinnerU. That handler also sets
     * cant_boletas_semanaU, which is declared among the Strings above and so starts as null rather
     * than "0".
     */
    String cant_boletas_diaU = "0",monto_boletas_diaU = "0",cant_boletas_mesU = "0"
            ,cant_boletas_mes_anteriorU = "0",monto_boletas_mesU = "0",
            monto_boletas_mes_anteriorU = "0",monto_boletas_semanaU = "0",cant_boletas_dia_anteriorU = "0";
    /**
     * Merchant-wide values from the resumen_diario handler; imprimir prints them in the first
     * section of the general report. They start as "0" and the handler writes "0" for every
     * JSON-null amount, so the Integer.parseInt calls there receive either "0" or the amount text
     * the server sent.
     */
    String cant_boletasE_diaG = "0",monto_boletasE_diaG = "0",cant_boletasE_semanaG = "0"
            ,cant_boletasE_mesG = "0",cant_boletasE_mes_anteriorG = "0",monto_boletasE_mesG = "0",
            monto_boletasE_mes_anteriorG = "0",monto_boletasE_semanaG = "0",cant_boletasE_dia_anteriorG = "0";
    /**
     * Per-user counterparts from getReporteB_ESpinnerU, printed in the first section of the
     * especifico report.
     */
    String cant_boletasE_diaU = "0",monto_boletasE_diaU = "0",cant_boletasE_semanaU = "0",cant_boletasE_mesU = "0"
            ,cant_boletasE_mes_anteriorU = "0",monto_boletasE_mesU = "0",
            monto_boletasE_mes_anteriorU = "0",monto_boletasE_semanaU = "0",cant_boletasE_dia_anteriorU = "0";
    /**
     * Last-receipt details from the imprimir_ultima handlers (IU prefix): merchant-wide on this
     * declaration, per user on the next. Apart from the "0" starting value, only monto_total and
     * rut_receptor are mapped from "null" to "0". Text fields such as razon_social_receptor keep
     * "null" when the server sends a JSON null, and they print that way.
     */
    String IUfolioG= "0",IUmonto_totalG= "0",IUrut_receptorG= "0",IUanuladaG = "0",
            IUmedio_de_pagoG = "0",IUrazon_social_receptorG= "0",IUgiro_receptorG= "0",IUdireccion_receptorG= "0",IUcomuna_receptorG= "0",
            IUdteG = "0",IUcorreo_receptorG= "0";
    String IUfolioU= "0",IUmonto_totalU= "0",IUrut_receptorU= "0",IUanuladaU = "0",
            IUmedio_de_pagoU = "0",IUrazon_social_receptorU= "0",IUgiro_receptorU= "0",IUdireccion_receptorU= "0",IUcomuna_receptorU= "0",IUdteU = "0",IUcorreo_receptorU= "0";
    /**
     * Receipt details taken from the first entry of the consulta_diaria array: merchant-wide on
     * this declaration, per user on the next. When the array is empty the handler stops before
     * touching them, so they keep their earlier values, which are the "0" defaults on a first
     * load.
     */
    String folioG = "0",monto_totalG= "0",rut_receptorG= "0",anuladaG= "0",medio_de_pagoG = "0",razon_social_receptorG= "0",
            giro_receptorG= "0",direccion_receptorG= "0",comuna_receptorG = "0",dteG = "0",correo_receptorG= "0";
    String folioU = "0",monto_totalU= "0",rut_receptorU= "0",anuladaU= "0",medio_de_pagoU = "0",razon_social_receptorU= "0",
            giro_receptorU= "0",direccion_receptorU= "0",comuna_receptorU = "0",dteU = "0",correo_receptorU= "0";


    /**
     * The framework may rebuild fragments through this constructor, so all input has to travel in
     * the arguments Bundle that newInstance sets. The framework restores that Bundle when it
     * recreates the fragment.
     */
    public StadisticsBXFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the caller's values into the arguments Bundle. The one id goes under both ARG_ID and
     * ARG_IDUSUARIO, so onCreate ends with id_usuario and usuario_id holding the same value. A
     * null parameter is stored as null and read back as null.
     */
    public static Fragment newInstance(String rut_comercio,String auth_token,
                                       String id, String nombre_comercio,
                                       String nombre_usuario, String direccion,
                                       String ciudad,String telefono) {
        StadisticsBXFragment fragment = new StadisticsBXFragment();
        Bundle args = new Bundle();

        args.putString(ARG_RUT, rut_comercio);
        args.putString(ARG_TOKEN, auth_token);
        args.putString(ARG_ID, id);
        args.putString(ARG_IDUSUARIO, id);
        args.putString(ARG_NAMEREP, nombre_comercio);
        args.putString(ARG_USUARIO, nombre_usuario);
        args.putString(ARG_TOKEN, auth_token);
        args.putString(ARG_DIRECCION, direccion);
        args.putString(ARG_CIUDAD, ciudad);
        args.putString(ARG_TELEFONO, telefono);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once at creation with the default locale, so a fragment kept open past midnight
        // still prints the earlier day. The pattern yields a two-digit day and month and a
        // four-digit year separated by slashes.
        fecha = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        Bundle args = getArguments();
        // The host must be an AppCompatActivity, or this cast throws ClassCastException. activity
        // stays in use after detach.
        activity = (AppCompatActivity) getActivity();
        // btsocket is static and assigned only here, so imprimir prints through whatever socket
        // BluetoothController returned when the most recent instance of this fragment was created.
        // A connection made later is not seen until a new instance runs onCreate.
        btsocket= BluetoothController.getSocket();

        // With no arguments, every field read below stays null. The Authorization header then
        // becomes "Bearer null", and printing would call getBytes on a null nombre_comercio inside
        // printCustom.
        if (args != null) {
            auth = getArguments().getString("auth_token");
            id_usuario = getArguments().getString("id");
            auth_token = getArguments().getString("auth_token");
            nombre_comercio = getArguments().getString("nombre_comercio");
            nombre_usuario = getArguments().getString("nombre_usuario");
            rut_comercio = getArguments().getString("rut_comercio");
            usuario_id = getArguments().getString("usuario_id");
            ciudad = getArguments().getString("ciudad");
            direccion = getArguments().getString("direccion");
            telefono = getArguments().getString("telefono");
        }

        // Uses activity, which is non-null here because onAttach always runs before onCreate. The
        // colour is resolved through the application context.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }
    /**
     * Looks up the Bluetooth adapter, then the printer device, then opens a socket, stopping at
     * the first step that fails. A missing adapter shows a toast and clears isBluetoothOpen. A
     * missing device shows a toast but leaves isBluetoothOpen true. An IOException from getSocket
     * is only logged and leaves socket at its previous value. The success toast and the new socket
     * appear only when all three steps succeed, and the Integrado methods reconnect with the
     * device found here.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (null == mBluetoothAdapter) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }
        isBluetoothOpen = true;
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (null == mBluetoothPrinterDevice) {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs every time the view is rebuilt, not only once, so each rebuild sends all eight requests
     * again and starts both print buttons disabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_stadistics_bx, container, false);
        // Changes the host activity's title through the activity field cast in onCreate, not any
        // view in this layout.
        activity.setTitle("Reportes y estadísticas");
        info=view.findViewById(R.id.info);
        general=view.findViewById(R.id.button5);
        especifico=view.findViewById(R.id.button6);
        Bexentas=view.findViewById(R.id.button7);
        Bguias=view.findViewById(R.id.button8);
        Bfacturas=view.findViewById(R.id.button9);
        // Both print buttons stay disabled until a report response with code "200" arrives.
        // The merchant-wide handlers enable general, and the per-user ones enable especifico.
        general.setEnabled(false);
        especifico.setEnabled(false);

        // Each print button writes its report type into tipo and passes it on. imprimir prints the
        // merchant-wide layout for "general" and the per-user layout for any other value.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo="general";
                imprimir(tipo);

            }
        });
        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo="especifico";
                imprimir(tipo);
            }
        });

        // Requests go out before the placeholder adapters are set, yet a placeholder can never
        // overwrite real data. Volley delivers responses by posting them to the main thread, which
        // is busy running this method, so no handler runs until onCreateView has returned.
        addItemsOnSpinnerG(view);
        addItemsOnSpinnerU(view);

        return view;
    }


    /**
     * Runs before onCreate, so a host that lacks the callback interface fails here with a
     * RuntimeException naming the context, before the AppCompatActivity cast in onCreate is
     * reached.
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

    /**
     * Drops the host reference taken in onAttach. The response handlers use isAdded, not
     * mListener, to tell whether the fragment is still attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback the host activity has to implement; onAttach enforces this by throwing when the
     * attaching context does not.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Starts the summary, daily-summary, last-receipt and daily-query requests for the whole
     * business, then shows a waiting message in spinners 1 to 4.
     */
    public void addItemsOnSpinnerG(View view) {
        // The four requests run concurrently and may answer in any order. Each handler touches
        // only its own spinner and field group, but any of them may enable general. The button can
        // therefore be on before the other three have answered, and imprimir then prints "0" for
        // their fields.
        getReporteGSpinnerG(view);
        getReporteB_ESpinnerG(view);
        getReporteGuiaSpinnerG(view);
        getReporteFSpinnerG(view);
        spinner1 = view.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        // This waiting line stays until a "200" response replaces the adapter; errors and other
        // codes leave it in place.
        list.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        spinner2 = view.findViewById(R.id.spinner2);
        list = new ArrayList<>();
        list.add("Consultado Información, espere...");
        dataAdapter = new ArrayAdapter<String>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter);

        spinner3 = view.findViewById(R.id.spinner3);
        list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        dataAdapter = new ArrayAdapter<>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter);

        spinner4 = view.findViewById(R.id.spinner4);
        list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        dataAdapter = new ArrayAdapter<String>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter);
    }

    /**
     * Per-user version of the method above for spinners 5 to 8.
     */
    public void addItemsOnSpinnerU(View view) {
        //loading data into spinner
        getReporteGSpinnerU(view);
        // These four also send usuario_id, so the server answers for that user. Their handlers
        // fill spinner5 to spinner8 in the same endpoint order as spinner1 to spinner4 and enable
        // especifico rather than general.
        getReporteB_ESpinnerU(view);
        getReporteGuiaSpinnerU(view);
        getReporteFSpinnerU(view);
        spinner5 = view.findViewById(R.id.spinner5);
        List<String> list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter);

        spinner6 = view.findViewById(R.id.spinner6);
        list = new ArrayList<>();
        list.add("Consultado Información, espere...");
        dataAdapter = new ArrayAdapter<String>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapter);

        spinner7 = view.findViewById(R.id.spinner7);
        list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        dataAdapter = new ArrayAdapter<>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter);

        spinner8 = view.findViewById(R.id.spinner8);
        list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        dataAdapter = new ArrayAdapter<String>(
                getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter);
    }

    /**
     * Posts rut_comercio to the reporte endpoint. On code "200" it reads the "response" object,
     * stores nine values in the reporte G fields and shows them in spinner1 under a header line,
     * ten entries in all.
     */
    private void getReporteGSpinnerG(final View view) {
        // The JSONObject constructor builds the body from a raw Map, so its keys are exactly those
        // put here: rut_comercio alone for merchant-wide requests, plus usuario_id for per-user
        // ones.
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/reporte", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses may arrive after the user has left this screen. Returning while not
                // added keeps the handler from touching buttons, spinners or a context that may no
                // longer exist.
                if (!isAdded()) return;

                try {
                    // A missing "codigo", or any key read further down, throws JSONException and
                    // ends in the generic error toast at the catch. Fields assigned before the
                    // failing key keep their new values, so state can be partly updated while
                    // spinner1 still shows the waiting line.
                    String codigo = response.getString("codigo");
                    Log.e("reporteG", String.valueOf(response));
                    switch (codigo) {

                        case "200":
                            // Looked up again from the view captured for this request, so the
                            // handler fills the spinner of the view it was started for.
                            spinner1 = view.findViewById(R.id.spinner1);

                            List<String> list = new ArrayList<String>();
                            JSONObject newdata = response.getJSONObject("response");
                            // Enabled before any value is read, so a JSONException later in this
                            // case still leaves the general button on.
                            general.setEnabled(true);
                            list.add("Información General  ↓");
                            cant_boletas_diaG=newdata.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: "+newdata.getString("cant_boletas_dia"));
                            monto_boletas_diaG=newdata.getString("monto_boletas_dia");
                            // getString returns the text "null" for a JSON null, so the checks
                            // compare with that string rather than with Java null.
                            if(monto_boletas_diaG.equals("null")){
                                monto_boletas_diaG ="0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                // Only this branch parses the amount. Integer.parseInt needs plain
                                // digits within int range, and the integer formatter then adds the
                                // default locale's grouping: "1234567" shows as 1,234,567 in an
                                // English locale or 1.234.567 in a Spanish one.
                                list.add("Ingreso por boletas del día: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt( monto_boletas_diaG)));
                            }
                            cant_boletas_dia_anteriorG=newdata.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: "+cant_boletas_dia_anteriorG);
                            // monto_boletas_semanaG receives the previous-day amount from
                            // "monto_boletas_dia_anterior", which is what this spinner line shows.
                            monto_boletas_semanaG=newdata.getString("monto_boletas_dia_anterior");
                            if(monto_boletas_semanaG.equals("null")){
                                monto_boletas_semanaG ="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_semanaG)));
                            }

                            // Shown and stored exactly as sent, with no "null" substitution, so a
                            // JSON null appears as the word null in the spinner.
                            cant_boletas_semanaG=newdata.getString("cant_boletas_semana");
                            list.add("Cant. boletas semana: "+cant_boletas_semanaG);

                            cant_boletas_mesG=newdata.getString("cant_boletas_mes");
                            if(cant_boletas_mesG.equals("null")){
                                cant_boletas_mesG="0";
                                list.add("Cant. boletas último mes: "+"0");
                            }else{
                                list.add("Cant. boletas último mes: "+newdata.getString("cant_boletas_mes"));
                            }
                            monto_boletas_mesG=newdata.getString("monto_boletas_mes");
                            if(monto_boletas_mesG.equals("null")){
                                monto_boletas_mesG = "0";
                                list.add("Ingresos último mes: "+"0");
                            }else{
                                // Month amounts are listed as sent, without the digit grouping
                                // applied to the day amounts above, so 250000 stays 250000.
                                list.add("Ingresos último mes: "+newdata.getString("monto_boletas_mes"));
                            }
                            cant_boletas_mes_anteriorG=newdata.getString("cant_boletas_mes_anterior");
                            if(cant_boletas_mes_anteriorG.equals("null")){
                                cant_boletas_mes_anteriorG="0";
                                list.add("Cant. boletas mes anterior: "+"0");
                            }else{
                                list.add("Cant. boletas mes anterior: "+newdata.getString("cant_boletas_mes_anterior"));
                            }
                            monto_boletas_mes_anteriorG=newdata.getString("monto_boletas_mes_anterior");
                            if(monto_boletas_mes_anteriorG.equals("null")){
                                monto_boletas_mes_anteriorG="0";
                                list.add("Total en ventas mes anterior: "+"0");
                            }else{
                                list.add("Total en ventas mes anterior: "+newdata.getString("monto_boletas_mes_anterior"));
                            }
                            // A new adapter replaces the placeholder. A Spinner selects position 0
                            // after setAdapter, so the header line is what the closed spinner
                            // shows.
                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner1.setAdapter(dataAdapterg);

                            break;


                        // Codes other than "200" only show a toast: spinner1 keeps its waiting
                        // line and the general button is left as it was.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error type leads to this same toast, since the instanceof branches below
                // run no statements; timeouts, auth, server, network and parse errors all leave
                // spinner1 waiting.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            // Volley builds these headers when it performs the request. The bearer token comes
            // from auth, so every request of this fragment carries the token passed to
            // newInstance.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        // Nothing is sent until the request is queued here. The listeners above run later, after
        // onCreateView has returned.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Per-user variant of getReporteGSpinnerG. The body also carries usuario_id from the "id"
     * argument, and a "200" reply fills spinner5 and the U fields and enables especifico.
     */
    private void getReporteGSpinnerU(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        Log.e("usuario_id", id_usuario);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/reporte", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("reporteU", String.valueOf(response));
                    switch (codigo) {

                        case "200":
                            spinner5 = view.findViewById(R.id.spinner5);

                            List<String> list = new ArrayList<String>();
                            JSONObject newdata = response.getJSONObject("response");
                            // Any of the four per-user handlers that reaches its data enables
                            // especifico, so the button can be on before the others reply.
                            // imprimir then prints the "0" defaults for the missing fields.
                            especifico.setEnabled(true);
                            list.add("Información General Usuario ↓");
                            cant_boletas_diaU=newdata.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: "+newdata.getString("cant_boletas_dia"));
                            monto_boletas_diaU=newdata.getString("monto_boletas_dia");
                            if(monto_boletas_diaU.equals("null")){
                                monto_boletas_diaU="0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaU)));
                            }
                            cant_boletas_dia_anteriorU=newdata.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: "+cant_boletas_dia_anteriorU);
                            // As in the merchant-wide handler, monto_boletas_semanaU holds the
                            // previous-day amount.
                            monto_boletas_semanaU=newdata.getString("monto_boletas_dia_anterior");
                            if(monto_boletas_semanaU.equals("null")){
                                monto_boletas_semanaU="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_semanaU)));
                            }

                            cant_boletas_semanaU=newdata.getString("cant_boletas_semana");
                            list.add("Cant. boletas semana: "+cant_boletas_semanaU);

                            cant_boletas_mesU=newdata.getString("cant_boletas_mes");
                            if(cant_boletas_mesU.equals("null")){
                                cant_boletas_mesU="0";
                                list.add("Cant. boletas último mes: "+"0");
                            }else{
                                list.add("Cant. boletas último mes: "+newdata.getString("cant_boletas_mes"));
                            }
                            monto_boletas_mesU=newdata.getString("monto_boletas_mes");
                            if(monto_boletas_mesU.equals("null")){
                                monto_boletas_mesU="0";
                                list.add("Ingresos último mes: "+"0");
                            }else{
                                list.add("Ingresos último mes: "+newdata.getString("monto_boletas_mes"));
                            }
                            cant_boletas_mes_anteriorU=newdata.getString("cant_boletas_mes_anterior");
                            if(cant_boletas_mes_anteriorU.equals("null")){
                                cant_boletas_mes_anteriorU="0";
                                list.add("Cant. boletas mes anterior: "+"0");
                            }else{
                                list.add("Cant. boletas mes anterior: "+newdata.getString("cant_boletas_mes_anterior"));
                            }
                            monto_boletas_mes_anteriorU=newdata.getString("monto_boletas_mes_anterior");
                            if(monto_boletas_mes_anteriorU.equals("null")){
                                monto_boletas_mes_anteriorU="0";
                                list.add("Total en ventas mes anterior: "+"0");
                            }else{
                                list.add("Total en ventas mes anterior: "+newdata.getString("monto_boletas_mes_anterior"));
                            }
                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner5.setAdapter(dataAdapterg);

                            break;


                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // All error types end in this one toast, and spinner5 keeps its waiting line.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts rut_comercio to resumen_diario and fills spinner2. It reads ten keys, the reporte set
     * plus "monto_boletas_semana". Its E fields are what imprimir prints in the first section of
     * the general report.
     */
    private void getReporteB_ESpinnerG(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/resumen_diario", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("resumen_diarioG", String.valueOf(response));
                    switch (codigo) {


                        case "200":
                            spinner2 = view.findViewById(R.id.spinner2);

                            List<String> list = new ArrayList<String>();
                            // getJSONObject requires "response" to be an object. A JSON null or an
                            // array there throws JSONException, and the generic error toast
                            // follows.
                            JSONObject newdata = response.getJSONObject("response");
                            general.setEnabled(true);
                            list.add("Información Boleta Exenta Diaria General ↓");
                            cant_boletasE_diaG =newdata.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: "+newdata.getString("cant_boletas_dia"));
                            monto_boletasE_diaG =newdata.getString("monto_boletas_dia");
                            if(monto_boletasE_diaG.equals("null")){
                                monto_boletasE_diaG ="0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                            }
                            cant_boletasE_dia_anteriorG =newdata.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: "+cant_boletasE_dia_anteriorG);
                            // monto_boletasE_semanaG first takes the previous-day amount for the
                            // next spinner line. The "monto_boletas_semana" read below then
                            // overwrites it, so after the handler it holds the weekly amount that
                            // imprimir prints. Example: dia_anterior 5000 and semana 42000 show
                            // "Ingresos dia anterior: 5,000" here and later print "Ventas de la
                            // Semana: 42,000" in an English locale.
                            monto_boletasE_semanaG =newdata.getString("monto_boletas_dia_anterior");
                            if(monto_boletasE_semanaG.equals("null")){
                                monto_boletasE_semanaG ="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)));
                            }

                            cant_boletasE_semanaG =newdata.getString("cant_boletas_semana");
                            if(cant_boletasE_semanaG.equals("null")){
                                cant_boletasE_semanaG = "0";
                                list.add("Cant. boletasE de la semana: "+"0");
                            }else{
                                list.add("Cant. boletas de la semana: "+ cant_boletasE_semanaG);
                            }

                            monto_boletasE_semanaG =newdata.getString("monto_boletas_semana");
                            if(monto_boletasE_semanaG.equals("null")){
                                monto_boletasE_semanaG = "0";
                                list.add("Monto. boletas de la semana: "+"0");
                            }else{
                                // The weekly amount is listed unformatted here, while imprimir
                                // prints it with grouping.
                                list.add("Monto. boletas de la semana: "+ monto_boletasE_semanaG);
                            }

                            cant_boletasE_mesG =newdata.getString("cant_boletas_mes");
                            if(cant_boletasE_mesG.equals("null")){
                                cant_boletasE_mesG = "0";
                                list.add("Cant. boletas último mes: "+"0");
                            }else{
                                list.add("Cant. boletas último mes: "+newdata.getString("cant_boletas_mes"));
                            }
                            monto_boletasE_mesG =newdata.getString("monto_boletas_mes");
                            if(monto_boletasE_mesG.equals("null")){
                                monto_boletasE_mesG = "0";
                                list.add("Ingresos último mes: "+"0");
                            }else{
                                list.add("Ingresos último mes: "+newdata.getString("monto_boletas_mes"));
                            }
                            cant_boletasE_mes_anteriorG =newdata.getString("cant_boletas_mes_anterior");
                            if(cant_boletasE_mes_anteriorG.equals("null")){
                                cant_boletasE_mes_anteriorG = "0";
                                list.add("Cant. boletas mes anterior: "+"0");
                            }else{
                                list.add("Cant. boletas mes anterior: "+newdata.getString("cant_boletas_mes_anterior"));
                            }
                            monto_boletasE_mes_anteriorG =newdata.getString("monto_boletas_mes_anterior");
                            if(monto_boletasE_mes_anteriorG.equals("null")){
                                monto_boletasE_mes_anteriorG = "0";
                                list.add("Total en ventas mes anterior: "+"0");
                            }else{
                                list.add("Total en ventas mes anterior: "+newdata.getString("monto_boletas_mes_anterior"));
                            }
                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner2.setAdapter(dataAdapterg);

                            break;

                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Per-user resumen_diario: the same ten keys are parsed into the E…U fields and spinner6.
     * These are what the especifico report prints first.
     */
    private void getReporteB_ESpinnerU(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/resumen_diario", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("resumen_diarioU", String.valueOf(response));
                    switch (codigo) {


                        case "200":
                            spinner6 = view.findViewById(R.id.spinner6);

                            List<String> list = new ArrayList<>();
                            JSONObject newdata = response.getJSONObject("response");
                            especifico.setEnabled(true);
                            list.add("Información Boleta Exenta Diaria Usuario ↓");
                            cant_boletasE_diaU=newdata.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: "+newdata.getString("cant_boletas_dia"));
                            monto_boletasE_diaU=newdata.getString("monto_boletas_dia");
                            if(monto_boletasE_diaU.equals("null")){
                                monto_boletasE_diaU="0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                            }
                            cant_boletasE_dia_anteriorU=newdata.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: "+cant_boletasE_dia_anteriorU);
                            // The same reuse as in the merchant-wide handler: the previous-day
                            // amount now, replaced by the weekly amount at the
                            // "monto_boletas_semana" read below.
                            monto_boletasE_semanaU=newdata.getString("monto_boletas_dia_anterior");
                            if(monto_boletasE_semanaU.equals("null")){
                                monto_boletasE_semanaU="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)));
                            }

                            cant_boletasE_semanaU=newdata.getString("cant_boletas_semana");

                            if(cant_boletasE_semanaU.equals("null")){
                                cant_boletasE_semanaU="0";
                                list.add("Cant. boletas de la semana: "+"0");
                            }else{
                                list.add("Cant. boletas de la semana: "+cant_boletasE_semanaU);
                            }
                            monto_boletasE_semanaU=newdata.getString("monto_boletas_semana");
                            if(monto_boletasE_semanaU.equals("null")){
                                monto_boletasE_semanaU="0";
                                list.add("Monto. boletas de la semana: "+"0");
                            }else{
                                list.add("Monto. boletas de la semana: "+monto_boletasE_semanaU);
                            }

                            cant_boletasE_mesU=newdata.getString("cant_boletas_mes");
                            if(cant_boletasE_mesU.equals("null")){
                                cant_boletasE_mesU="0";
                                list.add("Cant. boletas último mes: "+"0");
                            }else{
                                list.add("Cant. boletas último mes: "+newdata.getString("cant_boletas_mes"));
                            }
                            monto_boletasE_mesU=newdata.getString("monto_boletas_mes");
                            if(monto_boletasE_mesU.equals("null")){
                                monto_boletasE_mesU="0";
                                list.add("Ingresos último mes: "+"0");
                            }else{
                                list.add("Ingresos último mes: "+newdata.getString("monto_boletas_mes"));
                            }
                            cant_boletasE_mes_anteriorU=newdata.getString("cant_boletas_mes_anterior");
                            if(cant_boletasE_mes_anteriorU.equals("null")){
                                cant_boletasE_mes_anteriorU="0";
                                list.add("Cant. boletas mes anterior: "+"0");
                            }else{
                                list.add("Cant. boletas mes anterior: "+newdata.getString("cant_boletas_mes_anterior"));
                            }
                            monto_boletasE_mes_anteriorU=newdata.getString("monto_boletas_mes_anterior");
                            if(monto_boletasE_mes_anteriorU.equals("null")){
                                monto_boletasE_mes_anteriorU="0";
                                list.add("Total en ventas mes anterior: "+"0");
                            }else{
                                list.add("Total en ventas mes anterior: "+newdata.getString("monto_boletas_mes_anterior"));
                            }
                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner6.setAdapter(dataAdapterg);

                            break;

                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;


                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts rut_comercio to imprimir_ultima and shows one receipt in spinner3. It reads eleven
     * keys, from folio to correo_receptor, into the IU…G fields that imprimir prints as the second
     * section of the general report.
     */
    private void getReporteGuiaSpinnerG(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/imprimir_ultima", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("imprimir_ultimaG", String.valueOf(response));
                    switch (codigo) {


                        case "200":
                            spinner3 = view.findViewById(R.id.spinner3);

                            List<String> list = new ArrayList<>();
                            // Serialises the response and parses it again. obj carries the same
                            // keys and values as response, so reading from either gives the same
                            // result.
                            JSONObject obj = new JSONObject(String.valueOf(response));

                            JSONObject newdata = obj.getJSONObject("response");
                            // Enabled before the eleven keys are read, so a missing key still
                            // leaves general on.
                            general.setEnabled(true);
                            list.add("Información Imprimir Ultima General ↓");
                            IUfolioG =newdata.getString("folio");
                            Log.e("Folio", IUfolioG);
                            list.add("Folio: "+IUfolioG);
                            IUmonto_totalG =newdata.getString("monto_total");
                            if(IUmonto_totalG.equals("null")){
                                IUmonto_totalG = "0";
                                // The receipt's monto_total is listed under the day-income label,
                                // and the printed report reuses that label.
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalG)));
                            }
                            IUmedio_de_pagoG =newdata.getString("medio_de_pago");
                            list.add("Forma de pago: "+IUmedio_de_pagoG);
                            // is_anulada is compared as text, and only "0" reads as not cancelled.
                            // "1", "true", "false" or "null" all show "Anulada: SI"; a JSON
                            // boolean false reaches here as the string "false".
                            IUanuladaG =newdata.getString("is_anulada");
                            if(IUanuladaG.equals("0")){
                                list.add("Anulada No");
                            }else{
                                list.add("Anulada: SI");
                            }
                            IUrut_receptorG =newdata.getString("rut_receptor");
                            // A null receiver RUT becomes "0" in both the field and the list; the
                            // text fields after it keep "null".
                            if (IUrut_receptorG.equals("null")){
                                IUrut_receptorG = "0";
                                list.add("Rut receptor: 0");
                            }else{
                                list.add("Rut receptor: "+ IUrut_receptorG);
                            }
                            IUrazon_social_receptorG =newdata.getString("razon_social_receptor");
                            list.add("Razon social : "+ IUrazon_social_receptorG);

                            IUgiro_receptorG =newdata.getString("giro_receptor");
                            list.add("Giro Receptor : "+ IUgiro_receptorG);

                            IUdireccion_receptorG =newdata.getString("direccion_receptor");
                           list.add("Direccion receptor: "+ IUdireccion_receptorG);

                            IUcomuna_receptorG =newdata.getString("comuna_receptor");
                            list.add("Comuna receptor: "+ IUcomuna_receptorG);

                            IUdteG =newdata.getString("dte");
                            list.add("Dte: "+ IUdteG);

                            // correo_receptor is read last. If it is missing, every other IU…G
                            // field has already been replaced when the JSONException arrives, yet
                            // spinner3 keeps its waiting line.
                            IUcorreo_receptorG =newdata.getString("correo_receptor");
                            list.add("Correo receptor: "+ IUcorreo_receptorG);


                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner3.setAdapter(dataAdapterg);

                            break;

                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;


                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Per-user imprimir_ultima: fills spinner7 and the IU…U fields printed in the second section
     * of the especifico report.
     */
    private void getReporteGuiaSpinnerU(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/imprimir_ultima", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("imprimir_ultimaU", String.valueOf(response));
                    switch (codigo) {


                        case "200":
                            spinner7 = view.findViewById(R.id.spinner7);

                            List<String> list = new ArrayList<>();
                            // The same re-parse as in the merchant-wide handler; obj and response
                            // hold the same data.
                            JSONObject obj = new JSONObject(String.valueOf(response));
                            JSONObject newdata = obj.getJSONObject("response");
                            especifico.setEnabled(true);
                            list.add("Información Imprimir Ultima Usuario ↓");
                            IUfolioU =newdata.getString("folio");
                            Log.e("Folio", IUfolioU);
                            list.add("Folio: "+IUfolioU);
                            IUmonto_totalU =newdata.getString("monto_total");
                            if(IUmonto_totalU.equals("null")){
                                IUmonto_totalU = "0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalU)));
                            }
                            IUmedio_de_pagoU =newdata.getString("medio_de_pago");
                            list.add("Forma de pago: "+IUmedio_de_pagoU);
                            IUanuladaU =newdata.getString("is_anulada");
                            if(IUanuladaU.equals("0")){
                                list.add("Anulada No");
                            }else{
                                list.add("Anulada: SI");
                            }
                            IUrut_receptorU =newdata.getString("rut_receptor");
                            if (IUrut_receptorU.equals("null")){
                                IUrut_receptorU = "0";
                                list.add("Rut receptor: 0");
                            }else{
                                list.add("Rut receptor: "+ IUrut_receptorU);
                            }
                            IUrazon_social_receptorU =newdata.getString("razon_social_receptor");
                            list.add("Razon social : "+ IUrazon_social_receptorU);

                            IUgiro_receptorU =newdata.getString("giro_receptor");
                            list.add("Giro Receptor : "+ IUgiro_receptorU);

                            IUdireccion_receptorU =newdata.getString("direccion_receptor");
                            list.add("Direccion receptor: "+ IUdireccion_receptorU);

                            IUcomuna_receptorU =newdata.getString("comuna_receptor");
                            list.add("Comuna receptor: "+ IUcomuna_receptorU);

                            IUdteU =newdata.getString("dte");
                            list.add("Dte: "+ IUdteU);

                            IUcorreo_receptorU =newdata.getString("correo_receptor");
                            list.add("Correo receptor: "+ IUcorreo_receptorU);


                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner7.setAdapter(dataAdapterg);

                            break;

                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;


                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * consulta_diaria returns an array of receipts. An empty array (no receipts today) is shown
     * as such in the spinner.
     */
    private void getReporteFSpinnerG(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/consulta_diaria", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("consulta_diariaG", String.valueOf(response));
                    switch (codigo) {


                        case "200":
                            spinner4 = view.findViewById(R.id.spinner4);
                            List<String> list = new ArrayList<String>();
                            JSONObject obj = new JSONObject(String.valueOf(response));
                            // Here "response" must be a JSON array, unlike the objects of the
                            // other endpoints. An object or null there throws JSONException and
                            // ends in the generic error toast.
                            JSONArray newdata = obj.getJSONArray("response");
                            // The empty case builds a plain adapter with no drop-down layout and
                            // breaks out of the switch before general is enabled. This handler
                            // therefore enables printing only when it has a receipt.
                            if (newdata.length() == 0) {
                                list.add("No hay boletas exentas del día");
                                spinner4.setAdapter(new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list));
                                break;
                            }
                            // only the first record is shown
                            JSONObject data = newdata.getJSONObject(0);
                            // Every field below comes from that same entry, so the printed daily
                            // section also describes one receipt. With three receipts in the
                            // array, the second and third appear nowhere.
                            general.setEnabled(true);
                            list.add("Información Boleta Exenta General ↓");
                            folioG =data.getString("folio");
                            Log.e("Folio", folioG);
                            list.add("Folio: "+folioG);
                            // monto_total is the amount of that one receipt, listed under the
                            // day-income label; "null" becomes "0" as in the other handlers.
                            monto_totalG =data.getString("monto_total");

                            if(monto_totalG.equals("null")){
                                monto_totalG = "0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)));
                            }
                            medio_de_pagoG =data.getString("medio_de_pago");
                            list.add("Forma de pago: "+medio_de_pagoG);
                            anuladaG =data.getString("is_anulada");

                            if(anuladaG.equals("0")){
                                list.add("Anulada No");
                            }else{
                                list.add("Anulada: SI");
                            }
                            rut_receptorG =data.getString("rut_receptor");
                            if (rut_receptorG.equals("null")){
                                rut_receptorG = "0";
                                list.add("Rut receptor: 0");
                            }else{
                                list.add("Rut receptor: "+ rut_receptorG);
                            }
                            razon_social_receptorG =data.getString("razon_social_receptor");
                            list.add("Razon social : "+ razon_social_receptorG);

                            giro_receptorG =data.getString("giro_receptor");
                            list.add("Giro Receptor : "+ giro_receptorG);

                            direccion_receptorG =data.getString("direccion_receptor");
                            list.add("Direccion receptor: "+ direccion_receptorG);

                            comuna_receptorG =data.getString("comuna_receptor");
                            list.add("Comuna receptor: "+ comuna_receptorG);

                            dteG =data.getString("dte");
                            list.add("Dte: "+ dteG);

                            correo_receptorG =data.getString("correo_receptor");
                            list.add("Correo receptor: "+ correo_receptorG);

                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner4.setAdapter(dataAdapterg);
                            break;

                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;


                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Per-user consulta_diaria: the first array entry fills spinner8 and the receipt U fields
     * printed in the last section of the especifico report.
     */
    private void getReporteFSpinnerU(final View view) {
        Map params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        final JSONObject jsonObjectBody = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.cobros-demo.example/dte/boleta_exenta/consulta_diaria", jsonObjectBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    String codigo = response.getString("codigo");
                    Log.e("consulta_diariaU", String.valueOf(response));
                    switch (codigo) {


                        case "200":
                            spinner8 = view.findViewById(R.id.spinner8);
                            List<String> list = new ArrayList<String>();
                            JSONObject obj = new JSONObject(String.valueOf(response));
                            JSONArray newdata = obj.getJSONArray("response");
                            // When this user has no receipts, especifico is left as it was and the
                            // U receipt fields keep their earlier values.
                            if (newdata.length() == 0) {
                                list.add("No hay boletas exentas del día");
                                spinner8.setAdapter(new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list));
                                break;
                            }
                            // only the first record is shown
                            JSONObject data = newdata.getJSONObject(0);
                            especifico.setEnabled(true);
                            list.add("Información Boleta Exenta Usuario ↓");
                            folioU =data.getString("folio");
                            Log.e("Folio", folioU);
                            list.add("Folio: "+folioU);
                            monto_totalU =data.getString("monto_total");

                            if(monto_totalU.equals("null")){
                                monto_totalU = "0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)));
                            }
                            medio_de_pagoU =data.getString("medio_de_pago");
                            list.add("Forma de pago: "+medio_de_pagoU);
                            anuladaU =data.getString("is_anulada");

                            if(anuladaU.equals("0")){
                                list.add("Anulada No");
                            }else{
                                list.add("Anulada: SI");
                            }
                            rut_receptorU =data.getString("rut_receptor");
                            if (rut_receptorU.equals("null")){
                                rut_receptorU = "0";
                                list.add("Rut receptor: 0");
                            }else{
                                list.add("Rut receptor: "+ rut_receptorU);
                            }
                            razon_social_receptorU =data.getString("razon_social_receptor");
                            list.add("Razon social : "+ razon_social_receptorU);

                            giro_receptorU =data.getString("giro_receptor");
                            list.add("Giro Receptor : "+ giro_receptorU);

                            direccion_receptorU =data.getString("direccion_receptor");
                            list.add("Direccion receptor: "+ direccion_receptorU);

                            comuna_receptorU =data.getString("comuna_receptor");
                            list.add("Comuna receptor: "+ comuna_receptorU);

                            dteU =data.getString("dte");
                            list.add("Dte: "+ dteU);

                            correo_receptorU =data.getString("correo_receptor");
                            list.add("Correo receptor: "+ correo_receptorU);

                            ArrayAdapter<String> dataAdapterg = new ArrayAdapter<String>(
                                    getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapterg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner8.setAdapter(dataAdapterg);
                            break;

                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;


                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();


                //Manejo de errores
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };

        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Writes the report for tipo through btsocket: one mode command, one printCustom call per
     * line, then flush. "general" prints the merchant-wide E, IU and receipt fields in three
     * sections; any other value prints the U fields under a heading with the user id. Nothing is
     * written while btsocket is null, and all writes happen on the main thread that runs the click
     * listener.
     */
    protected void imprimir(String tipo) {
        if(btsocket!=null||socket!=null){
            if(btsocket!=null) {
                try {
                    // A failure here only nulls outputStream. The stream is requested again after
                    // the pause, and that second request decides whether the report is attempted.
                    outputStream = btsocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    outputStream = null;
                }

                try {
                    // Pauses one second before writing. This runs on the main thread, so the
                    // screen does not respond during the pause.
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                //print command
                try {
                    outputStream = btsocket.getOutputStream();
                    // The same three bytes as the size-0 mode in printCustom, sent once before the
                    // first line.
                    byte[] printformat = { 0x1B, 0x21, 0x03 };
                    outputStream.write(printformat);
                    if(tipo.equals("general")){
                        // printCustom takes (text, size, align). Headings use size 1 centred, data
                        // lines size 1 left-aligned, and the date line size 0 left-aligned.
                        printCustom("Resumen general boletas exentas:", 1, 1);
                        printCustom(nombre_comercio, 1, 1);
                        printCustom("Fecha: "+fecha, 0, 0);
                        printCustom("Resumen boleta Exenta General:", 1, 1);
                        printCustom("Boletas del dia: "+cant_boletasE_diaG, 1, 0);
                        if(monto_boletasE_diaG.equals("null")){
                            printCustom("Ventas del dia: "+"0", 1, 0);
                        }else{
                            // Integer.parseInt needs digits within int range. Both the starting
                            // value and the handler's JSON-null substitution are "0", so before
                            // resumen_diario answers this prints "Ventas del dia: 0".
                            printCustom("Ventas del dia: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)), 1, 0);
                        }
                        // This line prints the weekly receipt count, and the next block the
                        // weekly amount.
                        printCustom("Boletas de la Semana: "+cant_boletasE_semanaG, 1, 0);
                        if(monto_boletasE_semanaG.equals("null")){
                            printCustom("Ventas de la Semana: "+"0", 1, 0);
                        }else{
                            printCustom("Ventas de la Semana: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)), 1, 0);
                        }
                        printCustom("Boletas del Mes: "+cant_boletasE_mesG, 1, 0);
                        // Month amounts are parsed with no "null" test. The handler already
                        // replaced a JSON null with "0", so parseInt gets "0" or the server's
                        // text.
                        printCustom("Ventas del Mes: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesG)), 1, 0);
                        printCustom("Boletas del Mes Anterior: "+cant_boletasE_mes_anteriorG, 1, 0);
                        printCustom("Ventas del Mes Anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorG)), 1, 0);
                        // Second section: the last receipt from imprimir_ultima.
                        printCustom("Resumen boleta exenta ultima general:", 1, 1);
                        printCustom("Folio: "+ IUfolioG, 1, 0);
                        // Printed as stored, without the grouping the spinner applies, so
                        // "1234567" prints as 1234567, right after the colon with no space.
                        printCustom("Ingreso por boletas del día:" + IUmonto_totalG, 1, 0);
                        // The payment method, as the spinner shows it.
                        printCustom("Forma de pago: "+IUmedio_de_pagoG, 1, 0);
                        // The same "0"-only rule as in the spinner; before imprimir_ultima
                        // answers, the "0" default prints "Anulada No".
                        if(IUanuladaG.equals("0")){
                            printCustom("Anulada No", 1, 0);
                        }else{
                            printCustom("Anulada: SI", 1, 0);
                        }
                        // After a response the handler has already replaced "null" with "0", so
                        // this prints either the RUT or "Rut receptor: 0".
                        if (IUrut_receptorG.equals("null")){
                            printCustom("Rut receptor: 0", 1, 0);
                        }else{
                            printCustom("Rut receptor: "+ IUrut_receptorG, 1, 0);
                        }
                        printCustom("Razon social : "+ IUrazon_social_receptorG, 1, 0);

                        printCustom("Giro Receptor : "+ IUgiro_receptorG, 1, 0);

                        printCustom("Direccion receptor: "+ IUdireccion_receptorG, 1, 0);

                        printCustom("Comuna receptor: "+ IUcomuna_receptorG, 1, 0);


                        printCustom("Dte: "+ IUdteG, 1, 0);

                        printCustom("Correo receptor: "+ IUcorreo_receptorG, 1, 0);
                        // Third section: the first consulta_diaria entry.
                        printCustom("Resumen información boleta exenta diaria general:", 1, 1);

                        // These still hold the "0" defaults or earlier values if the array was
                        // empty or consulta_diaria has not answered, so a first load prints
                        // "Folio: 0".
                        printCustom("Folio: " +folioG, 1, 0);
                        if(monto_totalG.equals("null")){
                            printCustom("Ingreso por boletas del día: " +"0", 1, 0);
                        }else{
                            printCustom("Ingreso por boletas del día: " +NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)), 1, 0);
                        }

                        printCustom("Forma de pago: "+medio_de_pagoG, 1, 0);


                        if(anuladaG.equals("0")){
                            printCustom("Anulada No", 1, 0);
                        }else{
                            printCustom("Anulada: SI", 1, 0);
                        }
                        if (rut_receptorG.equals("null")){
                            printCustom("Rut receptor: 0", 1, 0);
                        }else{
                            printCustom("Rut receptor: "+ rut_receptorG, 1, 0);
                        }
                        printCustom("Razon social : "+ razon_social_receptorG, 1, 0);

                        printCustom("Giro Receptor : "+ giro_receptorG, 1, 0);


                        printCustom("Direccion receptor: "+ direccion_receptorG, 1, 0);


                        printCustom("Comuna receptor: "+ comuna_receptorG, 1, 0);

                        printCustom("Dte: "+ dteG, 1, 0);


                        printCustom("Correo receptor: "+ correo_receptorG, 1, 0);

                        // Closing lines use size 0 and centring. The three newlines inside the
                        // last string, plus printCustom's own line feed, advance the paper four
                        // lines after the text.
                        printCustom("Gracias por confiar en nosotros,", 0, 1);
                        printCustom("Somos CajaDemo. \n \n \n", 0, 1);
                    }else{


                        // The user id is appended right after the colon, so id "17" prints as
                        // "Resumen por usuario:17".
                        printCustom("Resumen por usuario:" + id_usuario, 1, 1);
                        printCustom(nombre_comercio, 1, 1);
                        printCustom("Fecha: "+fecha, 0, 0);
                        // The per-user report repeats the three sections of the general one with
                        // the U fields, each read the same way.
                        printCustom("Resumen boleta exenta usuario:", 1, 1);
                        printCustom("Boletas del dia: "+cant_boletasE_diaU, 1, 0);
                        if(monto_boletasE_diaU.equals("null")){
                            printCustom("Ventas del dia: "+"0", 1, 0);
                        }else{
                            printCustom("Ventas del dia: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)), 1, 0);
                        }
                        printCustom("Boletas de la Semana: "+cant_boletasE_semanaU, 1, 0);
                        if(monto_boletasE_semanaU.equals("null")){
                            printCustom("Ventas de la Semana: "+"0", 1, 0);
                        }else{
                            printCustom("Ventas de la Semana: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)), 1, 0);
                        }
                        printCustom("Boletas del Mes: "+cant_boletasE_mesU, 1, 0);
                        // As in the general report, these month amounts go to parseInt without a
                        // "null" test and rely on the handler's "0" substitution.
                        printCustom("Ventas del Mes: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesU)), 1, 0);
                        printCustom("Boletas del Mes Anterior: "+cant_boletasE_mes_anteriorU, 1, 0);
                        printCustom("Ventas del Mes Anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorU)), 1, 0);
                        printCustom("Resumen boleta exenta ultima usuario:", 1, 1);
                        printCustom("Folio: "+ IUfolioU, 1, 0);
                        // Printed without grouping, as in the general report.
                        printCustom("Ingreso por boletas del día:" + IUmonto_totalU, 1, 0);
                        printCustom("Forma de pago: "+IUmedio_de_pagoU, 1, 0);
                        if(IUanuladaU.equals("0")){
                            printCustom("Anulada No", 1, 0);
                        }else{
                            printCustom("Anulada: SI", 1, 0);
                        }
                        if (IUrut_receptorU.equals("null")){
                            printCustom("Rut receptor: 0", 1, 0);
                        }else{
                            printCustom("Rut receptor: "+ IUrut_receptorU, 1, 0);
                        }
                        printCustom("Razon social : "+ IUrazon_social_receptorU, 1, 0);

                        printCustom("Giro Receptor : "+ IUgiro_receptorU, 1, 0);


                        printCustom("Direccion receptor: "+ IUdireccion_receptorU, 1, 0);


                        printCustom("Comuna receptor: "+ IUcomuna_receptorU, 1, 0);

                        printCustom("Dte: "+ IUdteU, 1, 0);


                        printCustom("Correo receptor: "+ IUcorreo_receptorU, 1, 0);
                        printCustom("Resumen información boleta exenta diaria usuario:", 1, 1);

                        printCustom("Folio: " +folioU, 1, 0);
                        if(monto_totalU.equals("null")){
                            printCustom("Ingreso por boletas del día: " +"0", 1, 0);
                        }else{
                            printCustom("Ingreso por boletas del día: " +NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)), 1, 0);
                        }

                        printCustom("Forma de pago: "+medio_de_pagoU, 1, 0);


                        if(anuladaU.equals("0")){
                            printCustom("Anulada No", 1, 0);
                        }else{
                            printCustom("Anulada: SI", 1, 0);
                        }
                        if (rut_receptorU.equals("null")){
                            printCustom("Rut receptor: 0", 1, 0);
                        }else{
                            printCustom("Rut receptor: "+ rut_receptorU, 1, 0);
                        }
                        printCustom("Razon social : "+ razon_social_receptorU, 1, 0);

                        printCustom("Giro Receptor : "+ giro_receptorU, 1, 0);


                        printCustom("Direccion receptor: "+ direccion_receptorU, 1, 0);


                        printCustom("Comuna receptor: "+ comuna_receptorU, 1, 0);

                        printCustom("Dte: "+ dteU, 1, 0);


                        printCustom("Correo receptor: "+ correo_receptorU, 1, 0);

                        printCustom("Gracias por confiar en nosotros,", 0, 1);
                        printCustom("Somos CajaDemo. \n \n \n", 0, 1);
                    }

                    // An IOException from the second stream request, the mode command or flush
                    // shows the failure toast. A write error inside printCustom is only logged
                    // there, and the remaining lines are still attempted.
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "No se pudo imprimir el reporte", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Writes one line: a print-mode command picked by size, an alignment command picked by align,
     * the text, then a line feed. A size outside 0 to 3 or an align outside 0 to 2 sends nothing
     * for that part, so the printer keeps its previous mode or alignment. outputStream must
     * already be set by imprimir, and msg must not be null. IOExceptions are logged and swallowed,
     * so callers cannot tell that a line failed.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text
        try {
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
            // getBytes uses the platform default charset, UTF-8 on Android, so accented letters
            // such as í or á go out as two bytes each.
            outputStream.write(msg.getBytes());
            // line feed
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends PrinterCommands.FEED_LINE on the same static stream, so it also needs imprimir to have
     * set outputStream; an IOException is only logged.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a ThreadPoolManager task that writes, over the socket field, one ESCUtil next-line
     * command followed by performPrintAndFeedPaper(200). The ESCUtil calls before cmds have their
     * returned arrays discarded, so only the two arrays in cmds reach the socket.
     */
    private void printCustomIntegradoInicio() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                ESCUtil.init_printer();
                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 0x10);
                ESCUtil.fontSizeSet((byte) 0x11);
                ESCUtil.setLineHeight((byte) 0x10);
                ESCUtil.setLineHeight((byte) 0x1a);
                ESCUtil.setLineHeight((byte) 0x21);
                ESCUtil.setLineHeight((byte) 0x32);
                ESCUtil.alignMode((byte) 0x00);
                ESCUtil.alignMode((byte) 0x01);
                ESCUtil.alignMode((byte) 0x02);


                byte[][] cmds = new byte[][]{
                        ESCUtil.nextLines(1),
                        ESCUtil.performPrintAndFeedPaper((byte) 200),
                };

                try {
                    // A null or unconnected socket is replaced through BluetoothUtil.getSocket
                    // with the device LoadBluetoothPrinter found. If that throws, the IOException
                    // is logged and nothing is written.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    // byteMerger joins the command arrays into the single array that is written in
                    // one call.
                    byte[] data = ESCUtil.byteMerger(cmds);
                    socket.getOutputStream().write(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues a task that writes the init_printer command followed by
     * performPrintAndFeedPaper(200), then closes the stream and the socket. Because the socket is
     * closed afterwards, this belongs at the end of an Integrado sequence; a later call gets a new
     * socket only through the null or isConnected test.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] cmd = ESCUtil.init_printer();
                ESCUtil.fontSizeSet((byte) 0);
                ESCUtil.fontSizeSet((byte) 1);
                ESCUtil.fontSizeSet((byte) 0x10);
                ESCUtil.fontSizeSet((byte) 0x11);
                ESCUtil.setLineHeight((byte) 0x10);
                ESCUtil.setLineHeight((byte) 0x1a);
                ESCUtil.setLineHeight((byte) 0x21);
                ESCUtil.setLineHeight((byte) 0x32);
                ESCUtil.alignMode((byte) 0x00);
                ESCUtil.alignMode((byte) 0x01);
                ESCUtil.alignMode((byte) 0x02);

                // The nextLines result is not kept, so the only feed sent is the
                // performPrintAndFeedPaper command in cmds.
                ESCUtil.nextLines(1);
                byte[][] cmds = new byte[][]{
                        cmd,
                        ESCUtil.performPrintAndFeedPaper((byte) 200),
                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data = ESCUtil.byteMerger(cmds);
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(data, 0, data.length);
                    // After closing, the socket field still refers to the closed socket until a
                    // later Integrado call replaces it.
                    outputStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues a task that writes one line over the socket field: an ESCUtil alignment command, an
     * ESCUtil font-size command picked by size, the text bytes and one next-line command, merged
     * and written in a single call. Only size 0 or 1 with align 0 to 2 is handled; any other pair
     * writes nothing. Each call is its own task, so the printed order follows the order in which
     * ThreadPoolManager runs them.
     */
    private void printCustomIntegrado(String msg, int size, int align) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                byte[] cc1 = msg.getBytes();
                byte[] feed_paper_cmd = ESCUtil.nextLines(1);
                // These calls build arrays that are not stored; only the arrays placed in cmds1
                // below are sent.
                ESCUtil.performPrintAndFeedPaper((byte) 200);
                if(align==0){
                    ESCUtil.alignMode((byte) 0x00);
                }else if(align==1){
                    ESCUtil.alignMode((byte) 0x01);
                }else if(align==2){
                    ESCUtil.alignMode((byte) 0x02);
                }
                // The six branches differ only in the align byte and in the byte passed to
                // fontSizeSet: 0x47 for size 0, 0x48 for size 1. Each one reconnects first when
                // the socket is null or not connected.
                if(size==0&&align==0){
                    byte[] cod1 = ESCUtil.alignMode((byte) 0x00);
                    byte[] cod2 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmds1 = new byte[][]{
                            cod1,cod2,cc1,feed_paper_cmd
                    };
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data2 = ESCUtil.byteMerger(cmds1);
                        socket.getOutputStream().write(data2, 0, data2.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(size==0&&align==1){
                    byte[] cod1 = ESCUtil.alignMode((byte) 0x01);
                    byte[] cod2 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmds1 = new byte[][]{
                            cod1,cod2,cc1,feed_paper_cmd
                    };
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data2 = ESCUtil.byteMerger(cmds1);
                        socket.getOutputStream().write(data2, 0, data2.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(size==0&&align==2){
                    byte[] cod1 = ESCUtil.alignMode((byte) 0x02);
                    byte[] cod2 = ESCUtil.fontSizeSet((byte) 0x47);
                    byte[][] cmds1 = new byte[][]{
                            cod1,cod2,cc1,feed_paper_cmd
                    };
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data2 = ESCUtil.byteMerger(cmds1);
                        socket.getOutputStream().write(data2, 0, data2.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                 // This is a separate if, not an else-if, but the size tests make the two chains
                 // exclusive, so at most one write happens per call.
                 if(size==1&&align==0){
                    byte[] cod1 = ESCUtil.alignMode((byte) 0x00);
                    byte[] cod2 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmds1 = new byte[][]{
                            cod1,cod2,cc1,feed_paper_cmd
                    };
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data2 = ESCUtil.byteMerger(cmds1);
                        socket.getOutputStream().write(data2, 0, data2.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(size==1&&align==1){
                    byte[] cod1 = ESCUtil.alignMode((byte) 0x01);
                    byte[] cod2 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmds1 = new byte[][]{
                            cod1,cod2,cc1,feed_paper_cmd
                    };
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data2 = ESCUtil.byteMerger(cmds1);
                        socket.getOutputStream().write(data2, 0, data2.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(size==1&&align==2){
                    byte[] cod1 = ESCUtil.alignMode((byte) 0x02);
                    byte[] cod2 = ESCUtil.fontSizeSet((byte) 0x48);
                    byte[][] cmds1 = new byte[][]{
                            cod1,cod2,cc1,feed_paper_cmd
                    };
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] data2 = ESCUtil.byteMerger(cmds1);
                        socket.getOutputStream().write(data2, 0, data2.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Queues a task that writes one ESCUtil next-line command over the socket field, reconnecting
     * first when needed; the init_printer result is not sent.
     */
    private void printNewLineIntegrado() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                ESCUtil.init_printer();
                byte[] feed_paper_cmd = ESCUtil.nextLines(1);
                byte[][] cmds = new byte[][]{
                        feed_paper_cmd
                };

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] data1 = ESCUtil.byteMerger(cmds);
                    socket.getOutputStream().write(data1, 0, data1.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null while the fragment is detached, so the response handlers return before
     * building their ArrayAdapters then.
     */
    private Context getFragmentContext() {
        return getContext();
    }
}
