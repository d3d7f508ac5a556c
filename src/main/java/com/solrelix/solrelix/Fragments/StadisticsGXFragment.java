/*
 * Fetches guide-report figures for one merchant and one user, shows them in eight spinners, and
 * prints them as text over Bluetooth. Four requests send only rut_comercio, so the server returns
 * merchant-wide figures; four more also send usuario_id for per-user figures. Each successful
 * response fills one spinner and copies its values into String fields that start as "0". The two
 * print buttons read those fields at click time and write them line by line through printCustom to
 * the socket taken from BluetoothController. A second group of Integrado helpers sends ESCUtil
 * command batches on ThreadPoolManager tasks through a separate socket opened by
 * LoadBluetoothPrinter.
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
 * All report values live in String fields that the eight response listeners and imprimir share.
 * The listeners write them as responses arrive, and imprimir reads them when a print button is
 * pressed, so a print shows whatever has arrived by then.
 */
public class StadisticsGXFragment extends Fragment {
    /**
     * Host callback taken from the context in onAttach and set back to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private TextView vent_emp, anterior_emp, cant_emp,empleadoventasmesant,boletasmesemp,ventasmesanterior,ventasanterioremp,boletasmesanterior,mesant16,mesant13;
    String mesantv13,mesantv16,vent_empv,anterior_empv,cant_empv,boletasempv,ventasanteriorempv,empleadoventasmesantv;
    private LinearLayout grafico1, grafico2, grafico3,linear4;
    private AppCompatActivity activity;
    /**
     * Session and merchant values are copied out of the arguments in onCreate. tipo records which
     * print button was pressed last. fecha is formatted once when the fragment is created, so a
     * fragment kept open past midnight prints the earlier day.
     */
    private String auth, auth_token, fecha, id_usuario, nombre_comercio, nombre_usuario, rut_comercio, usuario_id,direccion,ciudad,telefono,tipo,numero_boleta;
    BarChart receiptsBarGraph;
    BarChart moneyBarGraph;
    BarChart payTypesBarGraph;
    private TextView contenidos;
    private LinearLayout info;
    /**
     * spinner1 to spinner4 show merchant-wide results and spinner5 to spinner8 per-user results.
     * Each response handler looks its spinner up again in rootView before replacing its adapter.
     */
    private Spinner spinner1, spinner2, spinner3, spinner4,spinner5, spinner6, spinner7, spinner8;
    /**
     * general prints the merchant-wide fields and especifico the per-user fields. Both stay
     * disabled until a matching response with codigo "200" enables them.
     */
    private Button general, especifico, Bexentas, Bguias, Bfacturas;
    private int graphColor;
    int ventasmesempint, ventasmesempint13, ventasmesempint16;
    // PRINTER PARAMS
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Printer device found by LoadBluetoothPrinter. The Integrado helpers reopen their socket to
     * it whenever that socket is null or disconnected.
     */
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Socket used by LoadBluetoothPrinter and the Integrado helpers. It is separate from btsocket,
     * which is the socket imprimir writes to.
     */
    private BluetoothSocket socket = null;
    /**
     * Set to true as soon as an adapter is found, even when no printer device is found after that.
     */
    private boolean isBluetoothOpen = false;
    /**
     * Merchant-wide figures from the reporte endpoint. Each starts as the text "0" so it holds a
     * number before any response arrives, and the handler stores "0" wherever the server sends a
     * JSON null.
     */
    String cant_guias_diaG = "0", monto_guias_diaG = "0", cant_guias_semanaG = "0", cant_guias_mesG = "0", cant_guias_mes_anteriorG = "0",  monto_guias_mesG = "0",  monto_guias_mes_anteriorG = "0",  monto_guias_semanaG = "0",  cant_guias_dia_anteriorG = "0";
    /**
     * Per-user counterparts of the fields above, filled by the per-user reporte request.
     */
    String cant_guias_diaU = "0", cant_guias_semanaU = "0", cant_guias_mesU = "0", cant_guias_mes_anteriorU = "0",  monto_guias_mesU = "0",  monto_guias_mes_anteriorU = "0",  monto_guias_semanaU = "0",  cant_guias_dia_anteriorU = "0";
    /**
     * Merchant-wide figures from the resumen_diario response, read from its cant_guias_* and
     * monto_guias_* keys. imprimir prints these in the first section of the general report.
     */
    String cant_boletasE_diaG = "0", monto_boletasE_diaG = "0", cant_boletasE_semanaG = "0", cant_boletasE_mesG = "0", cant_boletasE_mes_anteriorG = "0",  monto_boletasE_mesG = "0",  monto_boletasE_mes_anteriorG = "0",  monto_boletasE_semanaG = "0",  cant_boletasE_dia_anteriorG = "0";
    /**
     * Per-user resumen_diario figures, printed in the first section of the per-user report.
     */
    String cant_boletasE_diaU = "0", monto_boletasE_diaU = "0", cant_boletasE_semanaU = "0", cant_boletasE_mesU = "0", cant_boletasE_mes_anteriorU = "0",  monto_boletasE_mesU = "0",  monto_boletasE_mes_anteriorU = "0",  monto_boletasE_semanaU = "0",  cant_boletasE_dia_anteriorU = "0";
    /**
     * IU fields hold the single document returned by imprimir_ultima: G from the merchant-wide
     * request, U from the per-user one. imprimir prints them in the middle section of each report.
     */
    String IUfolioG = "0", IUmonto_totalG = "0", IUrut_receptorG = "0", IUanuladaG = "0", IUmedio_de_pagoG = "0",  IUrazon_social_receptorG = "0",  IUgiro_receptorG = "0",  IUdireccion_receptorG = "0",  IUcomuna_receptorG = "0";
    String IUdteG = "0", IUcorreo_receptorG = "0", IUfolioU = "0", IUmonto_totalU = "0", IUrut_receptorU = "0", IUanuladaU = "0", IUmedio_de_pagoU = "0",  IUrazon_social_receptorU = "0",  IUgiro_receptorU = "0";
    String IUdireccion_receptorU = "0", IUcomuna_receptorU = "0", IUdteU = "0", IUcorreo_receptorU = "0";
    /**
     * Unprefixed fields hold the first element of the consulta_diaria array. When that array is
     * empty they keep their earlier values, and the last section of the report prints those
     * values.
     */
    String folioG = "0", monto_totalG = "0", rut_receptorG = "0", anuladaG = "0", medio_de_pagoG = "0",  razon_social_receptorG = "0",  giro_receptorG = "0",  direccion_receptorG = "0",  comuna_receptorG = "0";
    String dteG = "0", correo_receptorG = "0", folioU = "0", monto_totalU = "0", rut_receptorU = "0", anuladaU = "0", medio_de_pagoU = "0",  razon_social_receptorU = "0",  giro_receptorU = "0",  direccion_receptorU = "0",  comuna_receptorU = "0";
    String dteU = "0", correo_receptorU = "0";
    /**
     * Static, so every instance of this fragment shares it. onCreate reloads it from
     * BluetoothController whenever a new instance is created.
     */
    private static BluetoothSocket btsocket;
    /**
     * Static stream that printCustom and printNewLine write to. imprimir assigns it from btsocket
     * before the first write of a report.
     */
    private static OutputStream outputStream;
    private TextView monto_guias_dia_tv, monto_guias_semana_tv, cant_guias_dia_tv, cant_guias_mes_tv, cant_guias_semana_tv, monto_guias_mes_tv;
    /**
     * Declared without an initial value, so it stays null until the per-user reporte response
     * stores the day's amount.
     */
    String monto_guias_diaU;

    /**
     * The framework recreates fragments through this no-argument constructor, so every input has
     * to travel through the arguments Bundle that newInstance builds.
     */
    public StadisticsGXFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the session values into the arguments Bundle that onCreate reads back. id is stored
     * under both "id" and "usuario_id". auth_token is put twice with the same value, so the second
     * put just replaces the first.
     */
    public static Fragment newInstance(String rut_comercio, String auth_token, String id, String nombre_comercio, String nombre_usuario, String direccion,String ciudad,String telefono) {
        Fragment fragment = new StadisticsGXFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("id", id);
        args.putString("usuario_id", id);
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
     * Looks up the adapter, then the printer device, then opens socket. Each failure stops the
     * sequence: a missing adapter or device shows a toast, and a socket failure is only logged.
     * Only a complete success shows the success toast.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (null == mBluetoothAdapter) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }

        // Set before the device lookup, so the flag stays true even when no printer device is
        // found.
        isBluetoothOpen = true;
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (null == mBluetoothPrinterDevice) {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // On IOException the method returns with socket unchanged and shows no toast.
        try {
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Formats the device's current date as two-digit day, two-digit month and four-digit year
        // separated by slashes. It is computed once here, not at print time.
        fecha = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        Bundle args = getArguments();
        // onAttach has already run at this point, so getActivity returns the host. The cast throws
        // ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        // Takes the socket BluetoothController holds at this moment. A connection made later is
        // picked up only by a newer instance of this fragment.
        btsocket = BluetoothController.getSocket();
        // Without arguments every session field stays null.
        if (args != null) {
            // auth and auth_token come from the same key. The request headers read auth.
            auth = args.getString("auth_token");
            id_usuario = args.getString("id");
            auth_token = args.getString("auth_token");
            nombre_comercio = args.getString("nombre_comercio");
            nombre_usuario = args.getString("nombre_usuario");
            rut_comercio = args.getString("rut_comercio");
            usuario_id = args.getString("usuario_id");
            ciudad = args.getString("ciudad");
            direccion = args.getString("direccion");
            telefono = args.getString("telefono");
        }

        // activity is dereferenced here, so onCreate needs an attached AppCompatActivity host.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_stadistics_gx, container, false);
        // Sets the host activity's title, so it stays in place after this fragment is replaced
        // unless another screen changes it.
        activity.setTitle("Reportes y estadísticas");
        info = rootView.findViewById(R.id.info);
        general = rootView.findViewById(R.id.button5);
        especifico = rootView.findViewById(R.id.button6);
        Bexentas = rootView.findViewById(R.id.button7);
        Bguias = rootView.findViewById(R.id.button8);
        Bfacturas = rootView.findViewById(R.id.button9);
        // Both print buttons start disabled. The "general" button is enabled by any successful
        // merchant-wide response, "especifico" by any successful per-user response.
        general.setEnabled(false);
        especifico.setEnabled(false);
        // Each listener stores its choice in the tipo field and passes it on. imprimir treats any
        // value other than "general" as the per-user report.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = "general";
                imprimir(tipo);
            }
        });
        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = "especifico";
                imprimir(tipo);
            }
        });
        // Merchant-wide requests are queued before per-user ones, but responses can arrive in any
        // order. Each handler touches only its own spinner, its own fields and one button, so
        // arrival order does not matter.
        addItemsOnSpinnerG(rootView);

        addItemsOnSpinnerU(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement the listener. If it does not, attaching throws
        // RuntimeException and the fragment never reaches onCreate.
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
        // Clearing the reference keeps the fragment from holding the host after detaching.
        mListener = null;
    }

    /**
     * Callback the host must implement for onAttach to succeed. Its single method takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * This starts the four merchant-wide requests, then gives spinners 1–4 a single "loading"
     * entry until each response replaces it.
     */
    public void addItemsOnSpinnerG(View rootView) {
        getReporteGSpinnerG(rootView);
        getReporteB_ESpinnerG(rootView);
        getReporteGuiaSpinnerG(rootView);
        getReporteFSpinnerG(rootView);

        // The placeholder is set in the same call that queued the requests. A later successful
        // response replaces the whole adapter; a failed one leaves the placeholder in place.
        spinner1 = rootView.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        spinner2 = rootView.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);


        spinner3 = rootView.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        spinner4 = rootView.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list4);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);

    }

    /**
     * This is the per-user counterpart. It fills spinners 5–8 the same way.
     */
    public void addItemsOnSpinnerU(View rootView) {
        getReporteGSpinnerU(rootView);
        getReporteB_ESpinnerU(rootView);
        getReporteGuiaSpinnerU(rootView);
        getReporteFSpinnerU(rootView);

        // Same placeholder set-up for the four per-user spinners. Their handlers replace each
        // adapter in turn.
        spinner5 = rootView.findViewById(R.id.spinner5);
        List<String> list5 = new ArrayList<String>();
        list5.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list5);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);

        spinner6 = rootView.findViewById(R.id.spinner6);
        List<String> list6 = new ArrayList<String>();
        list6.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list6);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapter6);

        spinner7 = rootView.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list7);
        dataAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter7);

        spinner8 = rootView.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list8);
        dataAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter8);

    }

    /**
     * This returns the fragment's current context. After onDetach it returns null, so a
     * response arriving then returns before building its ArrayAdapter.
     */
    private Context getFragmentContext() {
        return getContext();
    }

    /**
     * Posts rut_comercio to the reporte endpoint. On codigo "200" it rebuilds spinner1 with a
     * heading and the counts and amounts from the "response" object, and stores each value in a
     * cant_guias_*G or monto_guias_*G field.
     */
    private void getReporteGSpinnerG(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);

        // The map becomes the JSON request body, holding the single key rut_comercio.
        JSONObject parameters = new JSONObject(params);


        // JsonObjectRequest sends the body as JSON and parses the reply into a JSONObject. The
        // headers come from the getHeaders override further down.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/reporte", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                // Drops the response if the fragment is no longer added, so rootView, the buttons
                // and the context are not used after the fragment leaves the screen.
                if (!isAdded()) return;
                try {
                    // getString throws JSONException if "codigo" is absent. The catch below then
                    // shows a toast, and the spinner keeps its placeholder.
                    String codigo = resp.getString("codigo");
                    Log.e("reporteG", String.valueOf(resp));
                    // codigo is compared as text. getString converts a numeric code, so both 200
                    // and "200" match the first case.
                    switch (codigo) {
                        case "200":


                            spinner1 = rootView.findViewById(R.id.spinner1);
                            List<String> list = new ArrayList<String>();
                            JSONObject res1 = resp.getJSONObject("response");
                            // The button is enabled before any field is read. A JSONException
                            // further down therefore leaves it enabled with only the fields read
                            // so far updated.
                            general.setEnabled(true);
                            list.add("Información General  ↓");
                            // getString turns a JSON null into the text "null". The checks that
                            // follow store "0" in its place, except where no check is made.
                            cant_guias_diaG = res1.getString("cant_guias_dia");
                            list.add("Cantidad de Guias del día: " + res1.getString("cant_guias_dia"));
                            monto_guias_diaG = res1.getString("monto_guias_dia");
                            if (monto_guias_diaG.equals("null")) {
                                monto_guias_diaG = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                // Example: "1500000" parses to 1500000 and is shown with the
                                // default locale's grouping, such as "1,500,000" in an English
                                // locale. A value that is not a whole number within int range
                                // throws NumberFormatException, which the JSONException catch does
                                // not handle.
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaG)));

                            }
                            cant_guias_dia_anteriorG = res1.getString("cant_guias_dia_anterior");
                            list.add("Cant. Guias día anterior: " + cant_guias_dia_anteriorG);
                            // In this handler monto_guias_semanaG receives the previous day's
                            // amount from the monto_guias_dia_anterior key.
                            monto_guias_semanaG = res1.getString("monto_guias_dia_anterior");
                            if (monto_guias_semanaG.equals("null")) {
                                monto_guias_semanaG = "0";
                                list.add("Ingresos dia anterior: 0");
                            } else {
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_semanaG)));
                            }
                            // The weekly count has no null check, so a JSON null is stored and
                            // shown as "null".
                            cant_guias_semanaG = res1.getString("cant_guias_semana");


                            list.add("Cant. Guias semana: " + cant_guias_semanaG);

                            cant_guias_mesG = res1.getString("cant_guias_mes");
                            if (cant_guias_mesG.equals("null")) {
                                cant_guias_mesG = "0";
                                list.add("Cant. Guias último mes: 0");
                            } else {
                                list.add("Cant. Guias último mes: " + res1.getString("cant_guias_mes"));
                            }
                            monto_guias_mesG = res1.getString("monto_guias_mes");
                            if (monto_guias_mesG.equals("null")) {
                                monto_guias_mesG = "0";
                                list.add("Ingresos último mes: 0");
                            } else {
                                // Monthly amounts are shown exactly as received, without the
                                // grouping applied to the daily amounts.
                                list.add("Ingresos último mes: " + res1.getString("monto_guias_mes"));
                            }

                            cant_guias_mes_anteriorG = res1.getString("cant_guias_mes_anterior");
                            if (cant_guias_mes_anteriorG.equals("null")) {
                                cant_guias_mes_anteriorG = "0";
                                list.add("Cant. Guias mes anterior: 0");
                            } else {
                                list.add("Cant. Guias mes anterior: " + res1.getString("cant_guias_mes_anterior"));
                            }

                            monto_guias_mes_anteriorG = res1.getString("monto_guias_mes_anterior");
                            if (monto_guias_mes_anteriorG.equals("null")) {
                                monto_guias_mes_anteriorG = "0";
                                list.add("Total en ventas mes anterior: 0");
                            } else {
                                list.add("Total en ventas mes anterior: " + res1.getString("monto_guias_mes_anterior"));
                            }

                            // getFragmentContext is non-null here because the isAdded check on
                            // entry passed.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner1.setAdapter(dataAdapter);

                            break;
                        // 420 and every other code leave spinner1 on its placeholder and the
                        // general button unchanged.
                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                // Every Volley error type gets the toast above. A failed request leaves the
                // placeholder entry and the disabled button as they were.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            // Sends the token as a Bearer credential together with JSON Accept and Content-Type
            // headers. auth is read each time Volley asks for the headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        // Queues the request and returns at once; the listeners above run only when a reply or an
        // error arrives.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same request as the merchant-wide reporte call, but usuario_id is added to the body so the
     * server answers for one user. Results go to spinner5 and the U fields, and a "200" reply
     * enables especifico.
     */
    private void getReporteGSpinnerU(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        Log.e("usuario_id", id_usuario);

        JSONObject parameters = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/reporte", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                // A response that arrives after the fragment has left the screen is ignored, so
                // later handlers never touch a detached view.
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("reporteU", String.valueOf(resp));
                    switch (codigo) {
                        case "200":

                            spinner5 = rootView.findViewById(R.id.spinner5);
                            List<String> list = new ArrayList<String>();
                            JSONObject res1 = resp.getJSONObject("response");
                            // Enabled before the fields are read, so a parse failure part-way
                            // still leaves per-user printing available with partly updated fields.
                            especifico.setEnabled(true);
                            list.add("Información General Usuario ↓");
                            cant_guias_diaU = res1.getString("cant_guias_dia");
                            list.add("Cantidad de Guias del día: " + res1.getString("cant_guias_dia"));
                            // This is the first assignment to the separately declared
                            // monto_guias_diaU; until now it was null.
                            monto_guias_diaU = res1.getString("monto_guias_dia");
                            if (monto_guias_diaU.equals("null")) {
                                monto_guias_diaU = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                // Formatted with the default locale's grouping. A value that is
                                // not a whole number within int range throws
                                // NumberFormatException, which is not caught here.
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaU)));

                            }
                            cant_guias_dia_anteriorU = res1.getString("cant_guias_dia_anterior");
                            list.add("Cant. Guias día anterior: " + cant_guias_dia_anteriorU);
                            // As in the merchant-wide handler, the previous day's amount is stored
                            // in monto_guias_semanaU.
                            monto_guias_semanaU = res1.getString("monto_guias_dia_anterior");
                            if (monto_guias_semanaU.equals("null")) {
                                monto_guias_semanaU = "0";
                                list.add("Ingresos dia anterior: 0");
                            } else {
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_semanaU)));
                            }
                            // Stored without a null check, so a JSON null shows as "null".
                            cant_guias_semanaU = res1.getString("cant_guias_semana");


                            list.add("Cant. Guias semana: " + cant_guias_semanaU);

                            cant_guias_mesU = res1.getString("cant_guias_mes");
                            if (cant_guias_mesU.equals("null")) {
                                cant_guias_mesU = "0";
                                list.add("Cant. Guias último mes: 0");
                            } else {
                                list.add("Cant. Guias último mes: " + res1.getString("cant_guias_mes"));
                            }
                            monto_guias_mesU = res1.getString("monto_guias_mes");
                            if (monto_guias_mesU.equals("null")) {
                                monto_guias_mesU = "0";
                                list.add("Ingresos último mes: 0");
                            } else {
                                list.add("Ingresos último mes: " + res1.getString("monto_guias_mes"));
                            }

                            cant_guias_mes_anteriorU = res1.getString("cant_guias_mes_anterior");
                            if (cant_guias_mes_anteriorU.equals("null")) {
                                cant_guias_mes_anteriorU = "0";
                                list.add("Cant. Guias mes anterior: 0");
                            } else {
                                list.add("Cant. Guias mes anterior: " + res1.getString("cant_guias_mes_anterior"));
                            }

                            monto_guias_mes_anteriorU = res1.getString("monto_guias_mes_anterior");
                            if (monto_guias_mes_anteriorU.equals("null")) {
                                monto_guias_mes_anteriorU = "0";
                                list.add("Total en ventas mes anterior: 0");
                            } else {
                                list.add("Total en ventas mes anterior: " + res1.getString("monto_guias_mes_anterior"));
                            }

                            // Replacing the adapter also discards the placeholder entry that
                            // addItemsOnSpinnerU installed.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner5.setAdapter(dataAdapter);
                            break;
                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error handling as the merchant-wide request: a toast while the fragment is
                // added, and spinner5 keeps its placeholder.
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Posts rut_comercio to resumen_diario and fills spinner2. These values are the ones imprimir
     * prints in the first section of the general report, so this response decides most of that
     * printout.
     */
    private void getReporteB_ESpinnerG(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/resumen_diario", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("resumen_diarioG", String.valueOf(resp));
                    switch (codigo) {
                        case "200":
                            spinner2 = rootView.findViewById(R.id.spinner2);
                            List<String> list = new ArrayList<String>();
                            JSONObject res = resp.getJSONObject("response");
                            // Any successful response from the merchant-wide group enables
                            // general, even if the other three have not arrived yet.
                            general.setEnabled(true);
                            list.add("Información Guias Exenta Diaria General ↓");
                            cant_boletasE_diaG = res.getString("cant_guias_dia");
                            list.add("Cantidad de Guias del día: " + res.getString("cant_guias_dia"));
                            monto_boletasE_diaG = res.getString("monto_guias_dia");
                            if (monto_boletasE_diaG.equals("null")) {
                                monto_boletasE_diaG = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                            }
                            cant_boletasE_dia_anteriorG = res.getString("cant_guias_dia_anterior");
                            list.add("Cant. Guias día anterior: " + cant_boletasE_dia_anteriorG);
                            // The previous day's amount is put in monto_boletasE_semanaG only for
                            // the spinner line built here. The weekly amount read a few steps
                            // later overwrites it, so imprimir prints the week's amount.
                            monto_boletasE_semanaG = res.getString("monto_guias_dia_anterior");
                            if (monto_boletasE_semanaG.equals("null")) {
                                monto_boletasE_semanaG = "0";
                                list.add("Ingresos dia anterior: 0");
                            } else {
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)));
                            }

                            // cant_boletasE_semanaG holds the weekly count. imprimir prints it
                            // as the week's count.
                            cant_boletasE_semanaG = res.getString("cant_guias_semana");
                            if (cant_boletasE_semanaG.equals("null")) {
                                cant_boletasE_semanaG = "0";
                                list.add("Cant. boletasE de la semana: 0");
                            } else {
                                list.add("Cant. Guias de la semana: " + cant_boletasE_semanaG);

                            }

                            // This second assignment replaces the previous day's amount stored
                            // above. If monto_guias_semana is null, the field becomes "0".
                            monto_boletasE_semanaG = res.getString("monto_guias_semana");
                            if (monto_boletasE_semanaG.equals("null")) {
                                monto_boletasE_semanaG = "0";
                                list.add("Monto. Guias de la semana: 0");
                            } else {
                                list.add("Monto. Guias de la semana: " + monto_boletasE_semanaG);

                            }


                            cant_boletasE_mesG = res.getString("cant_guias_mes");
                            if (cant_boletasE_mesG.equals("null")) {
                                cant_boletasE_mesG = "0";
                                list.add("Cant. Guias último mes: 0");
                            } else {
                                list.add("Cant. Guias último mes: " + res.getString("cant_guias_mes"));
                            }

                            // Monthly values become "0" for a JSON null. imprimir parses these two
                            // amounts without a "null" check, so the substitution keeps the text
                            // "null" from reaching that parse.
                            monto_boletasE_mesG = res.getString("monto_guias_mes");
                            if (monto_boletasE_mesG.equals("null")) {
                                monto_boletasE_mesG = "0";
                                list.add("Ingresos último mes: 0");
                            } else {
                                list.add("Ingresos último mes: " + res.getString("monto_guias_mes"));
                            }


                            cant_boletasE_mes_anteriorG = res.getString("cant_guias_mes_anterior");
                            if (cant_boletasE_mes_anteriorG.equals("null")) {
                                cant_boletasE_mes_anteriorG = "0";
                                list.add("Cant. Guias mes anterior: 0");
                            } else {
                                list.add("Cant. Guias mes anterior: " + res.getString("cant_guias_mes_anterior"));
                            }

                            monto_boletasE_mes_anteriorG = res.getString("monto_guias_mes_anterior");
                            if (monto_boletasE_mes_anteriorG.equals("null")) {
                                monto_boletasE_mes_anteriorG = "0";
                                list.add("Total en ventas mes anterior: 0");
                            } else {
                                list.add("Total en ventas mes anterior: " + res.getString("monto_guias_mes_anterior"));
                            }

                            // The rebuilt list always starts with the heading line, so the
                            // spinner's first visible entry is the heading, not a figure.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner2.setAdapter(dataAdapter);
                            break;

                        // A 420 reply keeps the placeholder in spinner2 and leaves the fields at
                        // their previous values.
                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error also leaves the resumen_diario fields at their defaults or at
                // the values from an earlier response.
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * This is the per-user daily summary for spinner6. It enables the per-user print button.
     */
    private void getReporteB_ESpinnerU(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);

        JSONObject parameters = new JSONObject(params);


        // The same resumen_diario endpoint as the merchant-wide request; only the usuario_id key
        // in the body differs.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/resumen_diario", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("resumen_diarioU", String.valueOf(resp));
                    switch (codigo) {
                        case "200":
                            spinner6 = rootView.findViewById(R.id.spinner6);
                            List<String> list = new ArrayList<String>();
                            JSONObject res = resp.getJSONObject("response");
                            // Only a "200" reply reaches this point, so especifico is never
                            // enabled by an error or a 420 code.
                            especifico.setEnabled(true);
                            list.add("Información Guias Exenta Diaria Usuario ↓");
                            cant_boletasE_diaU = res.getString("cant_guias_dia");
                            list.add("Cantidad de Guias del día: " + res.getString("cant_guias_dia"));
                            monto_boletasE_diaU = res.getString("monto_guias_dia");
                            if (monto_boletasE_diaU.equals("null")) {
                                monto_boletasE_diaU = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                            }
                            cant_boletasE_dia_anteriorU = res.getString("cant_guias_dia_anterior");
                            list.add("Cant. Guias día anterior: " + cant_boletasE_dia_anteriorU);
                            monto_boletasE_semanaU = res.getString("monto_guias_dia_anterior");
                            if (monto_boletasE_semanaU.equals("null")) {
                                monto_boletasE_semanaU = "0";
                                list.add("Ingresos dia anterior: 0");
                            } else {
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)));
                            }

                            // The weekly count for the user. imprimir prints it under the week
                            // heading of the per-user report.
                            cant_boletasE_semanaU = res.getString("cant_guias_semana");
                            if (cant_boletasE_semanaU.equals("null")) {
                                cant_boletasE_semanaU = "0";
                                list.add("Cant. Guias de la semana: 0");
                            } else {
                                list.add("Cant. Guias de la semana: " + cant_boletasE_semanaU);

                            }

                            // As in the merchant-wide handler, this overwrites the previous day's
                            // amount stored above with the weekly amount, and the printout uses
                            // the weekly one.
                            monto_boletasE_semanaU = res.getString("monto_guias_semana");
                            if (monto_boletasE_semanaU.equals("null")) {
                                monto_boletasE_semanaU = "0";
                                list.add("Monto. Guias de la semana: 0");
                            } else {
                                list.add("Monto. Guias de la semana: " + monto_boletasE_semanaU);

                            }


                            cant_boletasE_mesU = res.getString("cant_guias_mes");
                            if (cant_boletasE_mesU.equals("null")) {
                                cant_boletasE_mesU = "0";
                                list.add("Cant. Guias último mes: 0");
                            } else {
                                list.add("Cant. Guias último mes: " + res.getString("cant_guias_mes"));
                            }

                            // Stored as "0" for a JSON null, so imprimir's unguarded parse of the
                            // user's monthly amount sees a number.
                            monto_boletasE_mesU = res.getString("monto_guias_mes");
                            if (monto_boletasE_mesU.equals("null")) {
                                monto_boletasE_mesU = "0";
                                list.add("Ingresos último mes: 0");
                            } else {
                                list.add("Ingresos último mes: " + res.getString("monto_guias_mes"));
                            }


                            cant_boletasE_mes_anteriorU = res.getString("cant_guias_mes_anterior");
                            if (cant_boletasE_mes_anteriorU.equals("null")) {
                                cant_boletasE_mes_anteriorU = "0";
                                list.add("Cant. Guias mes anterior: 0");
                            } else {
                                list.add("Cant. Guias mes anterior: " + res.getString("cant_guias_mes_anterior"));
                            }

                            monto_boletasE_mes_anteriorU = res.getString("monto_guias_mes_anterior");
                            if (monto_boletasE_mes_anteriorU.equals("null")) {
                                monto_boletasE_mes_anteriorU = "0";
                                list.add("Total en ventas mes anterior: 0");
                            } else {
                                list.add("Total en ventas mes anterior: " + res.getString("monto_guias_mes_anterior"));
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner6.setAdapter(dataAdapter);
                            break;

                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Posts rut_comercio to imprimir_ultima and shows one document in spinner3: folio, total,
     * payment method, void flag and receiver data. The same values fill the IU*G fields printed in
     * the middle section of the general report.
     */
    private void getReporteGuiaSpinnerG(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/imprimir_ultima", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("imprimir_ultimaG", String.valueOf(resp));
                    switch (codigo) {
                        case "200":

                            spinner3 = rootView.findViewById(R.id.spinner3);
                            List<String> list = new ArrayList<String>();

                            // Re-parses the response from its string form, giving a separate
                            // JSONObject that holds the same data as resp.
                            JSONObject boleta = new JSONObject(String.valueOf(resp));
                            JSONObject res = boleta.getJSONObject("response");
                            general.setEnabled(true);
                            list.add("Información Imprimir Ultima General ↓");
                            IUfolioG = res.getString("folio");
                            Log.e("Folio", IUfolioG);
                            list.add("Folio: " + IUfolioG);


                            // A JSON null total is stored as "0". Any other value must parse as an
                            // int for the spinner line to be built.
                            IUmonto_totalG = res.getString("monto_total");
                            if (IUmonto_totalG.equals("null")) {
                                IUmonto_totalG = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalG)));
                            }


                            // The payment method is stored and displayed under its own label.
                            // The printout uses the same label.
                            IUmedio_de_pagoG = res.getString("medio_de_pago");
                            list.add("Forma de pago: " + IUmedio_de_pagoG);

                            // Only the exact text "0" counts as not voided. "1", "null" or any
                            // other value shows "SI", and imprimir applies the same rule.
                            IUanuladaG = res.getString("is_anulada");
                            if (IUanuladaG.equals("0")) {
                                list.add("Anulada No");
                            } else {

                                list.add("Anulada: SI");
                            }

                            // A null receiver RUT is stored as "0", so imprimir's own "null" check
                            // on this field never matches after a response.
                            IUrut_receptorG = res.getString("rut_receptor");
                            if (IUrut_receptorG.equals("null")) {
                                IUrut_receptorG = "0";
                                list.add("Rut receptor: 0");
                            } else {
                                list.add("Rut receptor: " + IUrut_receptorG);
                            }

                            // razon_social_receptor, giro_receptor, direccion_receptor,
                            // comuna_receptor, dte and correo_receptor are stored without a null
                            // check, so a JSON null appears as "null" on screen and in print.
                            IUrazon_social_receptorG = res.getString("razon_social_receptor");
                            list.add("Razon social : " + IUrazon_social_receptorG);

                            IUgiro_receptorG = res.getString("giro_receptor");
                            list.add("Giro Receptor : " + IUgiro_receptorG);

                            IUdireccion_receptorG = res.getString("direccion_receptor");
                            list.add("Direccion receptor: " + IUdireccion_receptorG);

                            IUcomuna_receptorG = res.getString("comuna_receptor");
                            list.add("Comuna receptor: " + IUcomuna_receptorG);

                            IUdteG = res.getString("dte");
                            list.add("Dte: " + IUdteG);

                            IUcorreo_receptorG = res.getString("correo_receptor");
                            list.add("Correo receptor: " + IUcorreo_receptorG);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner3.setAdapter(dataAdapter);

                            break;

                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Per-user imprimir_ultima request. It fills spinner7 and the IU*U fields that imprimir prints
     * in the middle section of the per-user report.
     */
    private void getReporteGuiaSpinnerU(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);

        JSONObject parameters = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/imprimir_ultima", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("imprimir_ultimaU", String.valueOf(resp));
                    switch (codigo) {
                        case "200":

                            spinner7 = rootView.findViewById(R.id.spinner7);
                            List<String> list = new ArrayList<String>();

                            // Parses a fresh copy of the reply before reading "response", the same
                            // way as the merchant-wide handler.
                            JSONObject boleta = new JSONObject(String.valueOf(resp));
                            JSONObject res = boleta.getJSONObject("response");
                            especifico.setEnabled(true);
                            list.add("Información Imprimir Ultima Usuario ↓");
                            IUfolioU = res.getString("folio");
                            Log.e("Folio", IUfolioU);
                            list.add("Folio: " + IUfolioU);


                            IUmonto_totalU = res.getString("monto_total");
                            if (IUmonto_totalU.equals("null")) {
                                IUmonto_totalU = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                // Formatted with the default locale's grouping for display. The
                                // stored field keeps the raw digits, and imprimir prints those
                                // digits unformatted.
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(IUmonto_totalU)));
                            }


                            IUmedio_de_pagoU = res.getString("medio_de_pago");
                            list.add("Forma de pago: " + IUmedio_de_pagoU);

                            IUanuladaU = res.getString("is_anulada");
                            // Any value other than "0" is shown as voided.
                            if (IUanuladaU.equals("0")) {
                                list.add("Anulada No");
                            } else {

                                list.add("Anulada: SI");
                            }

                            IUrut_receptorU = res.getString("rut_receptor");
                            if (IUrut_receptorU.equals("null")) {
                                IUrut_receptorU = "0";
                                list.add("Rut receptor: 0");
                            } else {
                                list.add("Rut receptor: " + IUrut_receptorU);
                            }

                            // These receiver fields keep whatever text the server sent, including
                            // "null".
                            IUrazon_social_receptorU = res.getString("razon_social_receptor");
                            list.add("Razon social : " + IUrazon_social_receptorU);

                            IUgiro_receptorU = res.getString("giro_receptor");
                            list.add("Giro Receptor : " + IUgiro_receptorU);

                            IUdireccion_receptorU = res.getString("direccion_receptor");
                            list.add("Direccion receptor: " + IUdireccion_receptorU);

                            IUcomuna_receptorU = res.getString("comuna_receptor");
                            list.add("Comuna receptor: " + IUcomuna_receptorU);

                            IUdteU = res.getString("dte");
                            list.add("Dte: " + IUdteU);

                            IUcorreo_receptorU = res.getString("correo_receptor");
                            list.add("Correo receptor: " + IUcorreo_receptorU);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner7.setAdapter(dataAdapter);

                            break;

                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the IU*U fields keep their defaults, so a per-user printout
                // shows "0" in that section.
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Posts rut_comercio to consulta_diaria, which answers with an array under "response". Only
     * the first element is shown in spinner4 and copied into the unprefixed G fields.
     */
    private void getReporteFSpinnerG(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);

        JSONObject parameters = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/consulta_diaria", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("consulta_diariaG", String.valueOf(resp));
                    switch (codigo) {
                        case "200":
                            spinner4 = rootView.findViewById(R.id.spinner4);
                            List<String> list = new ArrayList<String>();

                            // getJSONArray throws JSONException when "response" is missing or is
                            // not an array, and the catch then shows a toast.
                            JSONArray boleta = resp.getJSONArray("response");
                            // An empty array (no guías today) is shown as such in spinner4.
                            if (boleta.length() == 0) {
                                list.add("No hay Guias del día");
                                // This adapter has no dropdown resource set and general is not
                                // enabled here. The unprefixed fields keep their previous values,
                                // which imprimir still prints.
                                spinner4.setAdapter(new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list));
                                break;
                            }
                            // Only index 0 is read; if the array holds three documents, the second
                            // and third are neither shown nor stored.
                            final JSONObject res = boleta.getJSONObject(0);
                            // Enabled only when the array has at least one element.
                            general.setEnabled(true);
                            list.add("Información Guias Exenta General ↓");
                            folioG = res.getString("folio");
                            Log.e("Folio", folioG);
                            list.add("Folio: " + folioG);


                            // The total of the first document. A JSON null is stored as "0" and
                            // shown unformatted.
                            monto_totalG = res.getString("monto_total");
                            if (monto_totalG.equals("null")) {
                                monto_totalG = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)));
                            }


                            medio_de_pagoG = res.getString("medio_de_pago");
                            list.add("Forma de pago: " + medio_de_pagoG);

                            // Same rule as elsewhere: only "0" means the document is not voided.
                            anuladaG = res.getString("is_anulada");
                            if (anuladaG.equals("0")) {
                                list.add("Anulada No");
                            } else {

                                list.add("Anulada: SI");
                            }

                            // A null receiver RUT becomes "0" before it is stored or shown.
                            rut_receptorG = res.getString("rut_receptor");
                            if (rut_receptorG.equals("null")) {
                                rut_receptorG = "0";
                                list.add("Rut receptor: 0");
                            } else {
                                list.add("Rut receptor: " + rut_receptorG);
                            }

                            razon_social_receptorG = res.getString("razon_social_receptor");
                            list.add("Razon social : " + razon_social_receptorG);

                            giro_receptorG = res.getString("giro_receptor");
                            list.add("Giro Receptor : " + giro_receptorG);

                            direccion_receptorG = res.getString("direccion_receptor");
                            list.add("Direccion receptor: " + direccion_receptorG);

                            comuna_receptorG = res.getString("comuna_receptor");
                            list.add("Comuna receptor: " + comuna_receptorG);

                            dteG = res.getString("dte");
                            list.add("Dte: " + dteG);

                            correo_receptorG = res.getString("correo_receptor");
                            list.add("Correo receptor: " + correo_receptorG);
                            // The finished list replaces spinner4's placeholder in one step.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner4.setAdapter(dataAdapter);

                            break;

                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Per-user consulta_diaria request. It fills spinner8 and the unprefixed U fields printed in
     * the last section of the per-user report.
     */
    private void getReporteFSpinnerU(View rootView) {

        Map<String, String> params = new HashMap();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);

        JSONObject parameters = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://api.cobros.example/dte/guia_despacho/consulta_diaria", parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject resp) {
                if (!isAdded()) return;
                try {
                    String codigo = resp.getString("codigo");
                    Log.e("consulta_diariaU", String.valueOf(resp));
                    switch (codigo) {
                        case "200":
                            spinner8 = rootView.findViewById(R.id.spinner8);
                            List<String> list = new ArrayList<String>();

                            JSONArray boleta = resp.getJSONArray("response");
                            // An empty array is shown as a single message line. especifico stays
                            // as it was, and the U fields keep their previous values.
                            if (boleta.length() == 0) {
                                list.add("No hay Guias del día");
                                spinner8.setAdapter(new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list));
                                break;
                            }
                            // Only the first document of the user's array is read.
                            final JSONObject res = boleta.getJSONObject(0);
                            especifico.setEnabled(true);
                            list.add("Información Guias Exenta Usuario ↓");
                            folioU = res.getString("folio");
                            Log.e("Folio", folioU);
                            list.add("Folio: " + folioU);


                            // A JSON null total is stored as "0". Otherwise the value must parse
                            // as an int, or NumberFormatException escapes this handler.
                            monto_totalU = res.getString("monto_total");
                            if (monto_totalU.equals("null")) {
                                monto_totalU = "0";
                                list.add("Ingreso por Guias del día: 0");
                            } else {
                                list.add("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)));
                            }


                            medio_de_pagoU = res.getString("medio_de_pago");
                            list.add("Forma de pago: " + medio_de_pagoU);

                            anuladaU = res.getString("is_anulada");
                            if (anuladaU.equals("0")) {
                                list.add("Anulada No");
                            } else {

                                list.add("Anulada: SI");
                            }

                            // Null receiver RUT stored as "0".
                            rut_receptorU = res.getString("rut_receptor");
                            if (rut_receptorU.equals("null")) {
                                rut_receptorU = "0";
                                list.add("Rut receptor: 0");
                            } else {
                                list.add("Rut receptor: " + rut_receptorU);
                            }

                            razon_social_receptorU = res.getString("razon_social_receptor");
                            list.add("Razon social : " + razon_social_receptorU);

                            giro_receptorU = res.getString("giro_receptor");
                            list.add("Giro Receptor : " + giro_receptorU);

                            direccion_receptorU = res.getString("direccion_receptor");
                            list.add("Direccion receptor: " + direccion_receptorU);

                            comuna_receptorU = res.getString("comuna_receptor");
                            list.add("Comuna receptor: " + comuna_receptorU);

                            dteU = res.getString("dte");
                            list.add("Dte: " + dteU);

                            // Stored as received, so a JSON null prints as "null".
                            correo_receptorU = res.getString("correo_receptor");
                            list.add("Correo receptor: " + correo_receptorU);

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner8.setAdapter(dataAdapter);

                            break;

                        case "420":
                            Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                            break;

                        default:
                            Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(rootView.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth);
                return params;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Writes a text report to btsocket. tipo "general" prints the merchant-wide fields and any
     * other value prints the per-user ones. Each report has three sections: resumen_diario
     * figures, the imprimir_ultima document, then the first consulta_diaria document. Values whose
     * response has not arrived print as their "0" defaults.
     */
    protected void imprimir(String tipo) {

        // With no socket from BluetoothController the method does nothing and shows no message.
        if (btsocket != null) {

            if (btsocket != null) {
                try {
                    // An IOException here only sets the stream to null. getOutputStream is called
                    // again inside the try further down, and a failure there reaches the toast.
                    outputStream = btsocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    outputStream = null;
                }


            }

            try {

            try {

                // Called from a click listener, so this one-second pause blocks the main thread
                // before anything is written.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            outputStream = btsocket.getOutputStream();

            // Sends the same three bytes as printCustom's size 0 mode before the first line. Each
            // printCustom call then sends its own mode.
            byte[] printformat = {0x1B, 0x21, 0x03};
            outputStream.write(printformat);
            if(tipo.equals("general")) {

                // In printCustom's codes, (1, 1) gives the centered section headings and (1, 0)
                // the left-aligned value lines.
                printCustom("Resumen general Guias exentas:", 1, 1);
                printCustom(nombre_comercio, 1, 1);
                printCustom("Fecha: " + fecha, 0, 0);
                printCustom("Resumen Guias Exenta General:", 1, 1);


                // First section of the general report. These values come from the resumen_diario
                // response.
                printCustom("Guias del dia: " + cant_boletasE_diaG, 1, 0);


                if (monto_boletasE_diaG.equals("null")) {
                    printCustom("Ventas del dia: 0", 1, 0);
                } else {
                    // Same grouping as in the spinner: "25000" prints as "25,000" in an English
                    // locale.
                    printCustom("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)), 1, 0);
                }
                // Prints the weekly count stored by the resumen_diario handler.
                printCustom("Guias de la Semana: " + cant_boletasE_semanaG, 1, 0);
                if (monto_boletasE_semanaG.equals("null")) {
                    printCustom("Ventas de la Semana: 0", 1, 0);
                } else {
                    // This is the weekly amount, because the handler's later assignment replaced
                    // the previous day's amount.
                    printCustom("Ventas de la Semana: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)), 1, 0);
                }
                printCustom("Guias del Mes: " + cant_boletasE_mesG, 1, 0);
                // Monthly amounts are parsed without a "null" check. The handlers and the defaults
                // keep them at "0" or a number, but a non-integer value throws
                // NumberFormatException, which the IOException catch does not handle.
                printCustom("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesG)), 1, 0);
                printCustom("Guias del Mes Anterior: " + cant_boletasE_mes_anteriorG, 1, 0);
                printCustom("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorG)), 1, 0);

                // Middle section, taken from the IU fields that imprimir_ultima filled.
                printCustom("Resumen Guias exenta ultima general:", 1, 1);

                printCustom("Folio: " + IUfolioG, 1, 0);

                // The total is printed as stored, without grouping and without a space after the
                // colon.
                printCustom("Ingreso por Guias del día:" + IUmonto_totalG, 1, 0);

                printCustom("Forma de pago: " + IUmedio_de_pagoG, 1, 0);


                // Same void rule as the spinner: only "0" prints "Anulada No".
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


                // Last section, taken from the first consulta_diaria document, or from the
                // defaults if none has arrived.
                printCustom("Resumen información Guias exenta diaria general:", 1, 1);

                printCustom("Folio: " + folioG, 1, 0);

                if (monto_totalG.equals("null")) {
                    printCustom("Ingreso por Guias del día: 0", 1, 0);
                } else {
                    // The total is formatted here even though the middle section prints its total
                    // unformatted.
                    printCustom("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalG)), 1, 0);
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

                // Closing lines. The spaces and newlines in the last message, plus the line feed
                // printCustom adds, push blank paper out after the report.
                printCustom("Gracias por confiar en nosotros,", 0, 1);
                printCustom("Somos CobroFacil. \n \n \n", 0, 1);
                }else{
                // id_usuario follows the colon with no space, so the heading shows the raw user
                // id.
                printCustom("Resumen por usuario:" + id_usuario, 1, 1);
                printCustom(nombre_comercio, 1, 1);
                printCustom("Fecha: " + fecha, 0, 0);
                printCustom("Resumen Guias exenta usuario:", 1, 1);


                // Per-user report: the same three sections, read from the U fields.
                printCustom("Guias del dia: " + cant_boletasE_diaU, 1, 0);


                if (monto_boletasE_diaU.equals("null")) {
                    printCustom("Ventas del dia: 0", 1, 0);
                } else {
                    printCustom("Ventas del dia: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)), 1, 0);
                }
                printCustom("Guias de la Semana: " + cant_boletasE_semanaU, 1, 0);
                if (monto_boletasE_semanaU.equals("null")) {
                    printCustom("Ventas de la Semana: 0", 1, 0);
                } else {
                    printCustom("Ventas de la Semana: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)), 1, 0);
                }
                printCustom("Guias del Mes: " + cant_boletasE_mesU, 1, 0);
                // Unguarded parses of the user's monthly amounts; the handlers store "0" in place
                // of a JSON null.
                printCustom("Ventas del Mes: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mesU)), 1, 0);
                printCustom("Guias del Mes Anterior: " + cant_boletasE_mes_anteriorU, 1, 0);
                printCustom("Ventas del Mes Anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_mes_anteriorU)), 1, 0);

                printCustom("Resumen Guias exenta ultima usuario:", 1, 1);

                printCustom("Folio: " + IUfolioU, 1, 0);

                // Printed as stored, like the merchant-wide total in this section.
                printCustom("Ingreso por Guias del día:" + IUmonto_totalU, 1, 0);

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


                // The user's first consulta_diaria document, or the defaults if that array was
                // empty or never arrived.
                printCustom("Resumen información Guias exenta diaria usuario:", 1, 1);

                printCustom("Folio: " + folioU, 1, 0);

                if (monto_totalU.equals("null")) {
                    printCustom("Ingreso por Guias del día: 0", 1, 0);
                } else {
                    printCustom("Ingreso por Guias del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_totalU)), 1, 0);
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




                // flush pushes out any buffered bytes. An IOException from getOutputStream, the
                // first write or flush shows the toast; printCustom catches its own write errors,
                // so those never reach it.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Uses the application context for the toast, so it can be shown even if the host
                // activity is going away.
                Toast.makeText(activity.getApplicationContext(), "No se pudo imprimir el reporte", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes one report line: a mode command chosen by size, an alignment command chosen by align,
     * the message bytes and a line feed. A size outside 0 to 3 or an align outside 0 to 2 writes
     * no command, so the printer keeps the previous mode or alignment. outputStream must already
     * be set, which imprimir does first.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08}; // 1- bold with medium text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with large text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- low bold with medium text
        try {
            switch (size) {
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

            // Alignment is sent again for every line, so a centered heading does not carry over to
            // the value line after it.
            switch (align) {
                case 0:
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android, so accented
            // labels such as "día" go out as multi-byte sequences.
            outputStream.write(msg.getBytes());
            // The byte 10 is the ASCII line feed that ends the line.
            outputStream.write(10);

        } catch (IOException e) {
            // A failed write is only logged, so imprimir goes on with the next line and still
            // reaches flush.
            e.printStackTrace();
        }
    }

    /**
     * Writes PrinterCommands.FEED_LINE to the shared stream. Like printCustom, it needs imprimir
     * to have set outputStream first.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a ThreadPoolManager task and writes to the socket field, not btsocket. Of the
     * commands it builds, only the one-line feed and the paper feed are merged and sent.
     */
    private void printCustomIntegradoInicio() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            public void run() {

                byte[] sendDATA = ESCUtil.init_printer();


                byte[] setFontSize0 = ESCUtil.fontSizeSet((byte) 0b0000_0000);
                byte[] setFontSizeBold = ESCUtil.fontSizeSet((byte) 0b0000_0001);
                byte[] setFontSizeDoubleWidth = ESCUtil.fontSizeSet((byte) 0b0001_0000);
                byte[] setFontSizeDoubleHeight = ESCUtil.fontSizeSet((byte) 0b0001_0001);


                byte[] setlineSpaceSmall = ESCUtil.setLineHeight((byte) 16);
                byte[] setlineSpaceMedium = ESCUtil.setLineHeight((byte) 26);
                byte[] setlineSpaceMediumBig = ESCUtil.setLineHeight((byte) 33);
                byte[] setlineSpaceBig = ESCUtil.setLineHeight((byte) 50);


                byte[] setFontAlignLeft = ESCUtil.alignMode((byte) 0b00000000);
                byte[] setFontAlignCenter = ESCUtil.alignMode((byte) 0b00000001);
                byte[] setFontAlignRight = ESCUtil.alignMode((byte) 0b00000010);

                byte[] feedpaper_05inch = ESCUtil.nextLines(1);
                byte[] feedpaper_1inch = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);




                byte[][] byteCommands = new byte[][]{feedpaper_05inch, feedpaper_1inch};
                try {
                    // Reconnects through getSocket when there is no socket or it is not connected.
                    // This uses mBluetoothPrinterDevice from LoadBluetoothPrinter, and an
                    // IOException from getSocket lands in the catch below.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] sendData = ESCUtil.byteMerger(byteCommands);
                    OutputStream mmOutputStream = socket.getOutputStream();
                    // The merged batch is written in a single call, so the feed commands arrive
                    // together.
                    mmOutputStream.write(sendData, 0, sendData.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the init_printer command followed by the paper feed, then closes the stream and the
     * socket. Any later Integrado call finds the socket disconnected and opens a new one.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            public void run() {

                byte[] sendDATA = ESCUtil.init_printer();


                byte[] setFontSize0 = ESCUtil.fontSizeSet((byte) 0b0000_0000);
                byte[] setFontSizeBold = ESCUtil.fontSizeSet((byte) 0b0000_0001);
                byte[] setFontSizeDoubleWidth = ESCUtil.fontSizeSet((byte) 0b0001_0000);
                byte[] setFontSizeDoubleHeight = ESCUtil.fontSizeSet((byte) 0b0001_0001);


                byte[] setlineSpaceSmall = ESCUtil.setLineHeight((byte) 16);
                byte[] setlineSpaceMedium = ESCUtil.setLineHeight((byte) 26);
                byte[] setlineSpaceMediumBig = ESCUtil.setLineHeight((byte) 33);
                byte[] setlineSpaceBig = ESCUtil.setLineHeight((byte) 50);


                byte[] setFontAlignLeft = ESCUtil.alignMode((byte) 0b00000000);
                byte[] setFontAlignCenter = ESCUtil.alignMode((byte) 0b00000001);
                byte[] setFontAlignRight = ESCUtil.alignMode((byte) 0b00000010);

                byte[] feedpaper_05inch = ESCUtil.nextLines(1);
                byte[] feedpaper_1inch = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);




                // Unlike printCustomIntegradoInicio, this batch starts with the initialization
                // bytes rather than the one-line feed.
                byte[][] byteCommands = new byte[][]{sendDATA, feedpaper_1inch};
                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] sendData = ESCUtil.byteMerger(byteCommands);
                    OutputStream mmOutputStream = socket.getOutputStream();
                    mmOutputStream.write(sendData, 0, sendData.length);
                    // Closing the socket ends the connection for every Integrado helper, because
                    // they all share the socket field.
                    mmOutputStream.close();
                    socket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a single nextLines(1) command from a pool task. The batch holds only that feed.
     */
    private void printNewLineIntegrado() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            public void run() {

                byte[] sendDATA = ESCUtil.init_printer();

                byte[] feedPaper1 = ESCUtil.nextLines(1);
                byte[][] byteCommands = new byte[][]{feedPaper1};
                try {
                    // Same reconnect rule as the other Integrado helpers. It relies on the device
                    // found by LoadBluetoothPrinter.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] sendData = ESCUtil.byteMerger(byteCommands);
                    OutputStream mmOutputStream = socket.getOutputStream();
                    mmOutputStream.write(sendData, 0, sendData.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one text line from a pool task: an alignment command, a font-size command, the message
     * bytes and a one-line feed. Size 0 and size 1 use different fontSizeSet values. Any other
     * size, or an align outside 0 to 2, sends nothing.
     */
    private void printCustomIntegrado(final String msg, final int size, final int align) {
        // Each call submits its own task, so lines print in call order only if the pool runs tasks
        // one at a time in submission order.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            public void run() {

                // Converted with the platform default charset, as in printCustom.
                byte[] sDATA = msg.getBytes();

                byte[] feedpaper_05inch = ESCUtil.nextLines(1);
                byte[] feedpaper_1inch = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                // The arrays built in this switch stay local to each case. The bytes actually sent
                // are built again in the if chains below.
                switch (align) {
                    case 0:

                        byte[] setFontAlignLeft = ESCUtil.alignMode((byte) 0b00000000);

                        break;

                    case 1:

                        byte[] setFontAlignCenter = ESCUtil.alignMode((byte) 0b00000001);
                        break;

                    case 2:

                        byte[] setFontAlignRight = ESCUtil.alignMode((byte) 0b00000010);
                        break;
                }
                // Two separate chains follow, one for size 0 and one for size 1. Because size has
                // only one value, at most one branch writes per call. Example: size 1 with align 2
                // skips the whole first chain and sends the right-aligned batch from the second.
                if (size == 0 && align == 0) {
                    byte[][] byteCommands = new byte[][]{ESCUtil.alignMode((byte) 0b00000000), ESCUtil.fontSizeSet((byte) 0b0100_0111), sDATA, feedpaper_05inch};
                    try {
                        // Reopens the shared socket if an earlier printCustomIntegradoFin closed
                        // it.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(byteCommands);
                        OutputStream mmOutputStream = socket.getOutputStream();
                        mmOutputStream.write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Size 0 centered: the same batch as the left-aligned case with a different
                    // alignMode value.
                    if (size == 0 && align == 1) {
                        byte[][] byteCommands = new byte[][]{ESCUtil.alignMode((byte) 0b00000001), ESCUtil.fontSizeSet((byte) 0b0100_0111), sDATA, feedpaper_05inch};
                        try {
                            if (socket == null || !socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                            }
                            byte[] sendData = ESCUtil.byteMerger(byteCommands);
                            OutputStream mmOutputStream = socket.getOutputStream();
                            mmOutputStream.write(sendData, 0, sendData.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Size 0 right-aligned. With size 0 and any align outside 0 to 2, none of
                        // these three branches runs.
                        if (size == 0 && align == 2) {
                            byte[][] byteCommands = new byte[][]{ESCUtil.alignMode((byte) 0b00000010), ESCUtil.fontSizeSet((byte) 0b0100_0111), sDATA, feedpaper_05inch};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                byte[] sendData = ESCUtil.byteMerger(byteCommands);
                                OutputStream mmOutputStream = socket.getOutputStream();
                                mmOutputStream.write(sendData, 0, sendData.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }



                // Second chain, for size 1. It uses a different fontSizeSet value from the size 0
                // chain, with the same alignment and feed layout.
                if (size == 1 && align == 0) {
                    byte[][] byteCommands = new byte[][]{ESCUtil.alignMode((byte) 0b00000000), ESCUtil.fontSizeSet((byte) 0b0100_1000), sDATA, feedpaper_05inch};
                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(byteCommands);
                        OutputStream mmOutputStream = socket.getOutputStream();
                        mmOutputStream.write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Size 1 centered.
                    if (size == 1 && align == 1) {
                        byte[][] byteCommands = new byte[][]{ESCUtil.alignMode((byte) 0b00000001), ESCUtil.fontSizeSet((byte) 0b0100_1000), sDATA, feedpaper_05inch};
                        try {
                            if (socket == null || !socket.isConnected()) {
                                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                            }
                            byte[] sendData = ESCUtil.byteMerger(byteCommands);
                            OutputStream mmOutputStream = socket.getOutputStream();
                            mmOutputStream.write(sendData, 0, sendData.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Size 1 right-aligned. With size 1 and an align outside 0 to 2, nothing
                        // is written and no error is reported.
                        if (size == 1 && align == 2) {
                            byte[][] byteCommands = new byte[][]{ESCUtil.alignMode((byte) 0b00000010), ESCUtil.fontSizeSet((byte) 0b0100_1000), sDATA, feedpaper_05inch};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                byte[] sendData = ESCUtil.byteMerger(byteCommands);
                                OutputStream mmOutputStream = socket.getOutputStream();
                                mmOutputStream.write(sendData, 0, sendData.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });

    }
}
