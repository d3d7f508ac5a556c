/*
 * Fetches sales report figures for one merchant (rut_comercio) and for one user, shows them as
 * read-only lines in eight spinners, and can print them as text on a Bluetooth printer.
 * onCreateView queues eight POST requests: a merchant-wide one and a per-user one for each of the
 * boleta, boleta_exenta, guia_despacho and factura report endpoints. Each successful reply
 * replaces one spinner's placeholder list and stores its figures in string fields that start as
 * "0". Printing reads those same fields, so a printed report holds whatever replies have arrived
 * by the time a button is tapped. All five buttons stay disabled until the per-user factura reply
 * succeeds; three of them open another statistics fragment, and two print through a static socket
 * and stream shared by imprimir and printCustom. A second printing path uses its own socket field
 * and background tasks; it reopens the socket when needed and closes it in its final step.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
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
 * The host must be an AppCompatActivity, because onCreate casts to it, and must implement
 * OnFragmentInteractionListener, because onAttach throws otherwise. Build instances through
 * newInstance so that the argument keys read in onCreate are present.
 */
public class StadisticsFragment extends Fragment {
    /**
     * Holds the host as its listener only between onAttach and onDetach; it is null outside that
     * window.
     */
    private OnFragmentInteractionListener mListener;

    //Bundle Variables
    private String auth_token;
    /**
     * auth and auth_token both receive the "auth_token" argument. auth goes into every request's
     * Authorization header, and auth_token is passed on to the sub-fragments.
     */
    private String auth, ciudad, direccion, telefono;
    /**
     * Read from the "id" argument. The per-user requests send it as usuario_id, and the per-user
     * print header shows it.
     */
    private String id_usuario;
    private String rut_comercio;
    private String nombre_comercio;
    private String nombre_usuario;
    /**
     * Read from the "usuario_id" argument, which newInstance fills with the same value as "id".
     * Only the sub-fragment factories receive this copy.
     */
    private String usuario_id;
    private String numero_boleta;
    /**
     * The print buttons set this to "general" or "especifico". imprimir checks only for "general"
     * and prints the per-user fields for any other value.
     */
    private String tipo;
    /**
     * Captured in onCreate from the host activity. openFragment uses it to swap fragments in the
     * shared container.
     */
    private FragmentManager manager;

    //bluetooth
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set only by LoadBluetoothPrinter. The Integrado print methods open a new socket from this
     * device whenever their socket is missing or disconnected, so it has to be found first.
     */
    private BluetoothDevice mBluetoothPrinterDevice = null;
    /**
     * Connection used only by LoadBluetoothPrinter and the Integrado methods, kept apart from the
     * static btsocket that imprimir writes to.
     */
    private BluetoothSocket socket = null;
    /**
     * Records only whether a Bluetooth adapter was found. It stays true even when no printer
     * device or socket could be obtained.
     */
    private boolean isBluetoothOpen = false;
    /**
     * Static, so every instance of this fragment shares one value. Each onCreate overwrites it
     * with BluetoothController's current socket, and imprimir treats null as "no printer
     * connected".
     */
    private static BluetoothSocket btsocket;
    /**
     * Static stream assigned in imprimir and then written by printCustom and printNewLine. Those
     * helpers depend on imprimir having assigned it first, because they write to it directly.
     */
    private static OutputStream outputStream;

    // Graficos

    BarChart receiptsBarGraph;
    /**
     * moneyBarGraph is drawn by graficoGananciasDiarias, receiptsBarGraph above it by
     * graficoBoletasDiarias, and payTypesBarGraph below it by graficoMetodosDePago. Each grafico
     * method calls its chart directly, so the chart must be assigned before that method runs.
     */
    BarChart moneyBarGraph;
    BarChart payTypesBarGraph;
    /**
     * The host activity cast in onCreate. Its application context is used for the Volley queue,
     * the print toasts and the color lookup, so none of these hold the activity itself.
     */
    private AppCompatActivity activity;
    /**
     * Resolved once in onCreate from R.color.midOrange and applied to every bar data set the
     * grafico methods build.
     */
    private int graphColor;

    /**
     * Written only by getReporte2. The two amount fields there replace a JSON null, read as the
     * text "null", with "0"; the count fields are stored as received.
     */
    String boletasempv, cant_empv, vent_empv, anterior_empv, ventasanteriorempv, empleadoventasmesantv;

    String mesantv13, mesantv16;
    /**
     * Filled by getInt in getReporte2. A null or non-numeric value throws JSONException there, so
     * these ints keep their previous values (0 at first).
     */
    int ventasmesempint,ventasmesempint13,ventasmesempint16;


    // REPORTE EMPRESA
    String cant_boletas_diaG = "0";
    /**
     * Merchant-wide boleta figures. getReporteGSpinnerG writes them from a request that carries
     * only rut_comercio, and imprimir reads them for the "general" print. Because they start as
     * "0", a print taken before that reply arrives shows zeros for this section.
     */
    String monto_boletas_diaG = "0";
    String cant_boletas_semanaG = "0";
    String cant_boletas_mesG = "0";
    String cant_boletas_mes_anteriorG = "0";
    String monto_boletas_mesG = "0";
    String monto_boletas_mes_anteriorG = "0";
    String monto_boletas_semanaG = "0";
    String cant_boletas_dia_anteriorG = "0";


    /**
     * Per-user counterparts of the fields above. getReporteGSpinnerU writes them from a request
     * that also carries usuario_id, and imprimir reads them when tipo is not "general".
     */
    String cant_boletas_diaU = "0";
    String monto_boletas_diaU = "0";
    String cant_boletas_semanaU = "0";
    String cant_boletas_mesU = "0";
    String cant_boletas_mes_anteriorU = "0";
    String monto_boletas_mesU = "0";
    String monto_boletas_mes_anteriorU = "0";
    String monto_boletas_semanaU = "0";
    String cant_boletas_dia_anteriorU = "0";

    // REPORTE BOLETA EXENTA

    String cant_boletasE_diaG = "0";
    /**
     * Merchant-wide boleta_exenta figures from getReporteB_ESpinnerG. monto_boletasE_semanaG is
     * written twice in that handler and ends up holding the week's amount.
     */
    String monto_boletasE_diaG = "0";
    String cant_boletasE_semanaG = "0";
    String cant_boletasE_mesG = "0";
    String cant_boletasE_mes_anteriorG = "0";
    String monto_boletasE_mesG = "0";
    String monto_boletasE_mes_anteriorG = "0";
    String monto_boletasE_semanaG = "0";
    String cant_boletasE_dia_anteriorG = "0";


    /**
     * Per-user boleta_exenta figures from getReporteB_ESpinnerU. monto_boletasE_semanaU follows
     * the same two-step assignment and also ends up with the week's amount.
     */
    String cant_boletasE_diaU = "0";
    String monto_boletasE_diaU = "0";
    String cant_boletasE_semanaU = "0";
    String cant_boletasE_mesU = "0";
    String cant_boletasE_mes_anteriorU = "0";
    String monto_boletasE_mesU = "0";
    String monto_boletasE_mes_anteriorU = "0";
    String monto_boletasE_semanaU = "0";
    String cant_boletasE_dia_anteriorU = "0";

    // REPORTE GUIA DESPACHO

    String cant_guias_diaG = "0";
    /**
     * Merchant-wide guia_despacho figures from getReporteGuiaSpinnerG. monto_guias_semanaG first
     * takes the day-before amount and is then overwritten with the week's amount.
     */
    String monto_guias_diaG = "0";
    String cant_guias_semanaG = "0";
    String cant_guias_mesG = "0";
    String cant_guias_mes_anteriorG = "0";
    String monto_guias_mesG = "0";
    String monto_guias_mes_anteriorG = "0";
    String monto_guias_semanaG = "0";
    String cant_guias_dia_anteriorG = "0";


    /**
     * Per-user guia_despacho figures from getReporteGuiaSpinnerU, filled the same way as the
     * merchant-wide set above.
     */
    String cant_guias_diaU = "0";
    String monto_guias_diaU = "0";
    String cant_guias_semanaU = "0";
    String cant_guias_mesU = "0";
    String cant_guias_mes_anteriorU = "0";
    String monto_guias_mesU = "0";
    String monto_guias_mes_anteriorU = "0";
    String monto_guias_semanaU = "0";
    String cant_guias_dia_anteriorU = "0";

    // REPORTE FACTURA

    String cant_facturas_diaG = "0";
    /**
     * Merchant-wide factura figures from getReporteFSpinnerG. monto_facturas_semanaG ends up
     * holding the week's amount after its second assignment.
     */
    String monto_facturas_diaG = "0";
    String cant_facturas_semanaG = "0";
    String cant_facturas_mesG = "0";
    String cant_facturas_mes_anteriorG = "0";
    String monto_facturas_mesG = "0";
    String monto_facturas_mes_anteriorG = "0";
    String monto_facturas_semanaG = "0";
    String cant_facturas_dia_anteriorG = "0";


    /**
     * Per-user factura figures from getReporteFSpinnerU, the handler whose success also enables
     * the five buttons.
     */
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
     * Formatted once in onCreate from the device clock as day/month/four-digit year. Every print
     * from this instance shows that date, even if the fragment stays open past midnight.
     */
    private String fecha;


    private LinearLayout linear4;
    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private TextView cant_boletas_dia_tv;
    private TextView monto_boletas_dia_tv;
    private TextView cant_boletas_semana_tv;
    private TextView cant_boletas_mes_tv;

    private TextView monto_boletas_semana_tv;
    private TextView monto_boletas_mes_tv;
    private TextView cant_emp;
    private TextView vent_emp;
    private TextView anterior_emp;
    private TextView ventasanterioremp;
    private TextView boletasmesemp;
    private TextView ventasmesanterior;
    private TextView boletasmesanterior;
    private TextView empleadoventasmesant;
    private TextView mesant13;
    private TextView mesant16;
    private TextView contenidos;
    /**
     * Created disabled in onCreateView. Only the per-user factura reply enables all five together;
     * getReporte2 enables four of them, every button except general.
     */
    private Button general,especifico,Bexentas,Bguias,Bfacturas;
    private LinearLayout info;


    // Spinner Element
    private Spinner spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,spinner8;


    /**
     * The framework re-creates fragments through a public no-argument constructor, so values have
     * to travel through the arguments Bundle that newInstance fills, not through constructor
     * parameters.
     */
    public StadisticsFragment() {}

    /**
     * Packs the eight values into the arguments Bundle. These survive re-creation, unlike fields,
     * and onCreate reads them back. The user id is stored under two keys, "id" and "usuario_id",
     * and onCreate reads each key into its own field.
     */
    public static Fragment newInstance(String rut_comercio, String auth_token, String usuario_id,
                                 String nombre_comercio, String nombre_usuario, String direccion,
                                 String ciudad, String telefono) {

        StadisticsFragment stadisticsFragment = new StadisticsFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        // onCreate reads this key into id_usuario, the value that the per-user request bodies
        // send.
        args.putString("id", usuario_id);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        // A second put under a Bundle key that already exists replaces the first value; both puts
        // pass the same token.
        args.putString("auth_token", auth_token);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);

        stadisticsFragment.setArguments(args);
        return stadisticsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SimpleDateFormat here uses the default locale and time zone, so the printed date follows
        // the device settings.
        fecha = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        Bundle bundle = getArguments();
        // getActivity is non-null here because onCreate runs after onAttach. The cast throws
        // ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        // The activity-level manager places the sub-fragments in the activity's container, not in
        // this fragment's child hierarchy.
        manager = getActivity().getSupportFragmentManager();
        // The only assignment to btsocket. If BluetoothController later holds a different socket,
        // imprimir keeps using this one until some instance's onCreate runs again.
        btsocket = BluetoothController.getSocket();

        // Without arguments every field below stays null. String concatenation then turns the
        // requests' auth into the text "Bearer null", and their bodies carry no real merchant id.
        if (bundle != null) {
            this.auth = bundle.getString("auth_token");
            // Same value as usuario_id below; see newInstance.
            id_usuario = bundle.getString("id");
            auth_token = bundle.getString("auth_token");
            nombre_comercio = bundle.getString("nombre_comercio");
            nombre_usuario = bundle.getString("nombre_usuario");
            this.rut_comercio = bundle.getString("rut_comercio");
            this.usuario_id = bundle.getString("usuario_id");
            ciudad = bundle.getString("ciudad");
            direccion = bundle.getString("direccion");
            telefono = bundle.getString("telefono");
        }


        // Resolves the color resource to an ARGB int once, so the grafico methods can apply it
        // without a context.
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    /**
     * Steps through adapter, paired printer device and socket, showing a toast at each stage. On
     * failure it stops at that stage. Its result lives in mBluetoothPrinterDevice and socket,
     * which only the Integrado print methods use; imprimir uses the static btsocket instead.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail,
                    Toast.LENGTH_LONG).show();
            // With no adapter, nothing else is attempted, and mBluetoothPrinterDevice and socket
            // keep their current values.
            isBluetoothOpen = false;
        } else {
            // Set before the device lookup, so it stays true even if the lookup below fails.
            isBluetoothOpen = true;
            // Match Bluetooth devices that are already paired
            mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
            // A null device leaves socket unchanged. The Integrado methods would then try to open
            // a socket from a null device on their next run.
            if (mBluetoothPrinterDevice == null) {
                Toast.makeText(getContext(),
                        R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG)
                        .show();
            } else {
                try {
                    // If opening the socket throws, the method returns after logging the error. No
                    // success or failure toast appears, and socket keeps its previous value.
                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Shown only after both the device lookup and the socket creation have succeeded.
                Toast.makeText(getContext(),
                        R.string.get_BluetoothPrinterDevice_success,
                        Toast.LENGTH_LONG).show();

            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stadistics, container, false);

        // Set on every view creation, so returning to this fragment restores its title after a
        // sub-fragment changed it.
        activity.setTitle("Reportes y estadísticas");


        // The remaining lookups must run before the listeners and the setEnabled calls below,
        // which dereference these fields.
        info = view.findViewById(R.id.info);

        general = view.findViewById(R.id.button5);
        especifico = view.findViewById(R.id.button6);
        Bexentas = view.findViewById(R.id.button7);
        Bguias = view.findViewById(R.id.button8);
        Bfacturas = view.findViewById(R.id.button9);

        // Replaces this fragment with the boleta_exenta statistics screen. It passes the same
        // eight values in the same order as this class's newInstance, using auth_token and
        // usuario_id rather than auth and id_usuario.
        Bexentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled until the per-user factura reply arrives, so these fields
                // have been read from the arguments by the time this runs.
                Fragment fragment = StadisticsBXFragment.newInstance(rut_comercio, auth_token, usuario_id, nombre_comercio, nombre_usuario, direccion, ciudad, telefono);
                openFragment(fragment,"STADISTICS");

            }
        });

        // Opens the guia_despacho statistics screen with the same eight values, under the same
        // fragment tag as the other two sub-screens.
        Bguias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = StadisticsGXFragment.newInstance(rut_comercio, auth_token, usuario_id, nombre_comercio, nombre_usuario, direccion, ciudad, telefono);
                openFragment(fragment,"STADISTICS");

            }
        });

        // Opens the factura statistics screen. All three sub-screens share the tag "STADISTICS",
        // so a tag lookup finds whichever one is showing.
        Bfacturas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = StadisticsFXFragment.newInstance(rut_comercio, auth_token, usuario_id, nombre_comercio, nombre_usuario, direccion, ciudad, telefono);
                openFragment(fragment,"STADISTICS");

            }
        });




        // Disabled before any request is queued. A 420 reply, another code, a JSON error or a
        // network failure for the per-user factura request leaves all five disabled for the life
        // of this view, even when the other seven requests succeed.
        general.setEnabled(false);
        especifico.setEnabled(false);
        Bexentas.setEnabled(false);
        Bguias.setEnabled(false);
        Bfacturas.setEnabled(false);

        // Prints the merchant-wide G fields. The click runs on the UI thread, so the one-second
        // sleep inside imprimir freezes the screen for that second.
        general.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // tipo is written before the call, but imprimir receives it as a parameter as
                // well; its parameter shadows the field.
                tipo = "general";
                imprimir(tipo);
            }
        });

        // Prints the per-user U fields, headed by id_usuario.
        especifico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = "especifico";
                imprimir(tipo);

            }
        });

        // Queues the four merchant-wide requests first, then the four per-user ones. Volley may
        // finish them in any order, and each handler touches only its own spinner and fields, so
        // no handler depends on another having run.
        addItemsOnSpinnerG(view);
        addItemsOnSpinnerU(view);




        // Returned with placeholders showing; the replies fill the spinners later on the main
        // thread.
        return view;
    }


    /**
     * replace removes whatever fragment occupies fragment_container, this one included, and adds
     * the new one under the given tag.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = this.manager.beginTransaction();
        // No addToBackStack call, so the back button does not return here from the sub-screen.
        transaction.replace(R.id.fragment_container, fragment, tag);
        // commit only schedules the transaction; it runs later on the main thread. Called after
        // the activity has saved its state, commit throws IllegalStateException.
        transaction.commit();
    }


    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener interface, instead of failing
        // later at a call site.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The RuntimeException propagates out of the attach step, so a host that does not
            // implement the interface cannot show this fragment.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * The mirror of onAttach: dropping the reference keeps a detached fragment from holding on to
     * the activity.
     */
    public void onDetach() {
        super.onDetach();
        // Set to null so that the listener is present exactly while the fragment is attached.
        mListener = null;
    }

    /**
     * The contract a host activity must implement to attach this fragment. onAttach checks it, and
     * a host that does not implement it is rejected.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Queues the four merchant-wide requests, then gives spinner1 to spinner4 a one-line
     * placeholder list. With Volley's default main-thread delivery, no reply handler can run
     * before this method returns, so each placeholder is in place before a reply replaces it.
     */
    public void addItemsOnSpinnerG(View view){
        // Reply mapping: boleta goes to spinner1, boleta_exenta to spinner2, guia_despacho to
        // spinner3 and factura to spinner4.
        getReporteGSpinnerG(view);
        getReporteB_ESpinnerG(view);
        getReporteGuiaSpinnerG(view);
        getReporteFSpinnerG(view);
        // The placeholder stays visible if that spinner's request fails or returns a non-200 code.
        spinner1 = view.findViewById(R.id.spinner1);
        // Only the placeholder line goes in, so the spinner is never empty before its reply
        // arrives.
        List<String> list = new ArrayList<String>();
        list.add("Consultado Información, espere...");
        // getFragmentContext is non-null here because the view is created while the fragment is
        // attached.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        // spinner2 waits for the merchant-wide boleta_exenta reply.
        spinner2 = view.findViewById(R.id.spinner2);
        List<String> list2 = new ArrayList<String>();
        list2.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        // spinner3 waits for the merchant-wide guia_despacho reply.
        spinner3 = view.findViewById(R.id.spinner3);
        List<String> list3 = new ArrayList<String>();
        list3.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        // spinner4 waits for the merchant-wide factura reply.
        spinner4 = view.findViewById(R.id.spinner4);
        List<String> list4 = new ArrayList<String>();
        list4.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list4);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);

    }

    /**
     * Same as above for the per-user spinners; spinner8's response enables the buttons.
     */
    public void addItemsOnSpinnerU(View view){
        // Reply mapping for the per-user requests: boleta goes to spinner5, boleta_exenta to
        // spinner6, guia_despacho to spinner7 and factura to spinner8.
        getReporteGSpinnerU(view);
        getReporteB_ESpinnerU(view);
        getReporteGuiaSpinnerU(view);
        getReporteFSpinnerU(view);
        // Same placeholder text as the merchant-wide spinners, so the two groups look identical
        // until their replies arrive.
        spinner5 = view.findViewById(R.id.spinner5);
        List<String> list5 = new ArrayList<String>();
        list5.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list5);
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);

        // spinner6 waits for the per-user boleta_exenta reply.
        spinner6 = view.findViewById(R.id.spinner6);
        List<String> list6 = new ArrayList<String>();
        list6.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list6);
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapter6);

        // spinner7 waits for the per-user guia_despacho reply.
        spinner7 = view.findViewById(R.id.spinner7);
        List<String> list7 = new ArrayList<String>();
        list7.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list7);
        dataAdapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(dataAdapter7);

        // spinner8 waits for the per-user factura reply, the one that enables the buttons.
        spinner8 = view.findViewById(R.id.spinner8);
        List<String> list8 = new ArrayList<String>();
        list8.add("Consultado Información, espere...");
        ArrayAdapter<String> dataAdapter8 = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list8);
        dataAdapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(dataAdapter8);
    }

    /**
     * POSTs a JSON body that carries only rut_comercio to the boleta report endpoint, sending the
     * bearer token from auth. On codigo "200" it stores nine figures in the G fields and replaces
     * spinner1's list with ten lines: a header plus nine values. Any other outcome shows a toast
     * and leaves spinner1 and the fields as they were.
     */
    private void getReporteGSpinnerG(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // String.valueOf turns a null merchant id into the text "null", so Log.e always receives a
        // message.
        Log.e("rut_comercio",String.valueOf(rut_comercio));

        // The map becomes the JSON request body. This request has no usuario_id key, which makes
        // the reply merchant-wide.
        JSONObject parameters = new JSONObject(params);

        // JsonObjectRequest parses a 2xx body into a JSONObject for onResponse. A non-JSON body or
        // an HTTP failure goes to the error listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/boleta/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply can arrive after the fragment has been removed. Returning here skips
                // both the spinner update and the field stores, so the G fields keep their earlier
                // values.
                if (!isAdded()) return;
                try {
                    // Logs the whole reply at error level, figures included.
                    Log.e("reporte empresa general", String.valueOf(response));

                    // getString throws JSONException when "codigo" or "response" is missing. The
                    // catch shows a toast, and the spinner keeps its placeholder.
                    switch (response.getString("codigo")) {
                        // JSONObject.getString converts non-string values to text, so codigo sent
                        // as the JSON number 200 also matches "200".
                        case "200":
                            // Looks the spinner up again in the captured root, the view inflated
                            // when the request was queued.
                            spinner1 = view.findViewById(R.id.spinner1);
                            List<String> list = new ArrayList<String>();
                            // Throws JSONException if "response" is missing or is not an object.
                            // The catch then discards the list, while the fields assigned before
                            // that point keep their new values.
                            JSONObject jsonObject = response.getJSONObject("response");
                            // The first line works as a heading, so the actual figures start at
                            // position 1 of the list.
                            list.add("Información General  ↓");

                            // getString on a JSON null returns the text "null". This count is
                            // stored and shown as received, with no replacement.
                            cant_boletas_diaG = jsonObject.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: "+jsonObject.getString("cant_boletas_dia"));
                            monto_boletas_diaG = jsonObject.getString("monto_boletas_dia");
                            // Storing "0" in place of "null" keeps imprimir from printing "null"
                            // for this amount. The other branch requires whole-number text within
                            // int range. For example, "1500000" is listed as "1,500,000" under an
                            // English locale and as "1.500.000" under a Spanish one.
                            if (monto_boletas_diaG.equals("null"))
                            {
                                monto_boletas_diaG="0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaG)));
                            }
                            // Like the day count, this count is shown and stored without a null
                            // check.
                            cant_boletas_dia_anteriorG = jsonObject.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: "+cant_boletas_dia_anteriorG);
                            // The list shows this amount with grouping, while the stored field
                            // keeps the raw text; imprimir groups it again when it prints.
                            monto_boletas_semanaG = jsonObject.getString("monto_boletas_dia_anterior");
                            if (monto_boletas_semanaG.equals("null"))
                            {
                                monto_boletas_semanaG="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_semanaG)));
                            }

                            // No null check, so a JSON null is listed and printed as "null".
                            cant_boletas_semanaG = jsonObject.getString("cant_boletas_semana");
                            list.add("Cant. boletas semana: "+cant_boletas_semanaG);
                            cant_boletas_mesG = jsonObject.getString("cant_boletas_mes");
                            // The monthly count is stored as "0" when the value is null, but is
                            // otherwise listed unformatted.
                            if (cant_boletas_mesG.equals("null"))
                            {
                                cant_boletas_mesG="0";
                                list.add("Cant. boletas último mes: "+"0");
                            }else{
                                list.add("Cant. boletas último mes: "+jsonObject.getString("cant_boletas_mes"));
                            }
                            // Monthly amounts are listed as received, with no grouping. "1500000"
                            // therefore shows as "1500000", unlike the day amounts above.
                            monto_boletas_mesG = jsonObject.getString("monto_boletas_mes");
                            if (monto_boletas_mesG.equals("null"))
                            {
                                monto_boletas_mesG="0";
                                list.add("Ingresos último mes: "+"0");
                            }else {
                                list.add("Ingresos último mes: " + jsonObject.getString("monto_boletas_mes"));
                            }
                            // The same null-to-"0" rule applies to the previous month's count and
                            // amount.
                            cant_boletas_mes_anteriorG = jsonObject.getString("cant_boletas_mes_anterior");

                            if (cant_boletas_mes_anteriorG.equals("null"))
                            {
                                cant_boletas_mes_anteriorG="0";
                                list.add("Cant. boletas mes anterior: "+"0");
                            }else {
                                list.add("Cant. boletas mes anterior: " + jsonObject.getString("cant_boletas_mes_anterior"));
                            }
                            // The last figure read. A missing key anywhere above throws before the
                            // adapter is replaced.
                            monto_boletas_mes_anteriorG = jsonObject.getString("monto_boletas_mes_anterior");
                            if (monto_boletas_mes_anteriorG.equals("null"))
                            {
                                monto_boletas_mes_anteriorG="0";
                                list.add("Total en ventas mes anterior: "+"0");
                            }else{
                                list.add("Total en ventas mes anterior: "+jsonObject.getString("monto_boletas_mes_anterior"));
                            }


                            // A new adapter replaces the placeholder adapter. The isAdded check
                            // above ensures getFragmentContext returns a context here.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner1.setAdapter(dataAdapter);
                            break;
                        // codigo is a field inside a reply that was already a 2xx HTTP response,
                        // so these codes arrive in onResponse. Failed HTTP statuses reach the
                        // error listener instead.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        // Any other codigo, including a missing case label such as "201", gets the
                        // generic error toast and leaves the placeholder in place.
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Fields assigned before the missing key keep their new values, later ones
                    // keep their old values, and the partly built list is discarded.
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs the view's context, so it is skipped once the fragment is no
                // longer added.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                // On a network or server failure the toast above is shown, the spinner keeps
                // "Consultado Información", and the buttons stay disabled.
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            // Volley calls this while building the HTTP request. The Authorization value joins
            // "Bearer " with auth, so a missing token argument produces the text "Bearer null".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // The application context keeps the singleton queue from holding on to this activity.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The per-user twin of getReporteGSpinnerG. It calls the same boleta endpoint but adds
     * usuario_id, writes the U fields and fills spinner5 with the same ten-line layout under a
     * "Usuario" heading.
     */
    private void getReporteGSpinnerU(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // The only difference in the request from the merchant-wide call. id_usuario comes from
        // the "id" argument.
        params.put("usuario_id", id_usuario);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/boleta/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The same removed-fragment guard as the merchant-wide handler. When it returns
                // early, the U fields keep their earlier values.
                if (!isAdded()) return;
                Log.e("reporte general usuario", String.valueOf(response));
                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // Updates spinner5 in the root view captured when this request was
                            // queued.
                            spinner5 = view.findViewById(R.id.spinner5);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información General Usuario ↓");

                            // The day count is stored and listed as received, so a JSON null
                            // prints as "null" in the per-user report.
                            cant_boletas_diaU = jsonObject.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: "+jsonObject.getString("cant_boletas_dia"));
                            monto_boletas_diaU = jsonObject.getString("monto_boletas_dia");
                            // Stores "0" for a null amount. Otherwise the amount is listed with
                            // locale grouping, and the stored field keeps the raw text.
                            if (monto_boletas_diaU.equals("null"))
                            {
                                monto_boletas_diaU="0";
                                list.add("Ingreso por boletas del día: "+"0");
                            }else{
                                list.add("Ingreso por boletas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaU)));
                            }
                            cant_boletas_dia_anteriorU = jsonObject.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: "+cant_boletas_dia_anteriorU);
                            // The previous day's amount goes into monto_boletas_semanaU, which
                            // imprimir prints under "Ventas del dia Anterior" for the per-user
                            // report.
                            monto_boletas_semanaU = jsonObject.getString("monto_boletas_dia_anterior");
                            if (monto_boletas_semanaU.equals("null"))
                            {
                                monto_boletas_semanaU="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_semanaU)));
                            }

                            cant_boletas_semanaU = jsonObject.getString("cant_boletas_semana");
                            list.add("Cant. boletas semana: "+cant_boletas_semanaU);
                            // The month and previous-month values follow the same null-to-"0" rule
                            // and are listed without grouping.
                            cant_boletas_mesU = jsonObject.getString("cant_boletas_mes");
                            if (cant_boletas_mesU.equals("null"))
                            {
                                cant_boletas_mesU="0";
                                list.add("Cant. boletas último mes: "+"0");
                            }else{
                                list.add("Cant. boletas último mes: "+jsonObject.getString("cant_boletas_mes"));
                            }
                            monto_boletas_mesU = jsonObject.getString("monto_boletas_mes");
                            if (monto_boletas_mesU.equals("null"))
                            {
                                monto_boletas_mesU="0";
                                list.add("Ingresos último mes: "+"0");
                            }else {
                                list.add("Ingresos último mes: " + jsonObject.getString("monto_boletas_mes"));
                            }
                            cant_boletas_mes_anteriorU = jsonObject.getString("cant_boletas_mes_anterior");

                            if (cant_boletas_mes_anteriorU.equals("null"))
                            {
                                cant_boletas_mes_anteriorU="0";
                                list.add("Cant. boletas mes anterior: "+"0");
                            }else {
                                list.add("Cant. boletas mes anterior: " + jsonObject.getString("cant_boletas_mes_anterior"));
                            }
                            monto_boletas_mes_anteriorU = jsonObject.getString("monto_boletas_mes_anterior");
                            if (monto_boletas_mes_anteriorU.equals("null"))
                            {
                                monto_boletas_mes_anteriorU="0";
                                list.add("Total en ventas mes anterior: "+"0");
                            }else{
                                list.add("Total en ventas mes anterior: "+jsonObject.getString("monto_boletas_mes_anterior"));
                            }


                            // Replacing the adapter swaps the placeholder for the ten-line
                            // per-user list.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner5.setAdapter(dataAdapter);
                            break;
                        // The reply was a 2xx HTTP response but the server set codigo to 420.
                        // spinner5 keeps its placeholder.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast happens here. The U fields keep "0" or earlier values, which the
                // per-user print then shows.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // The same bearer token as the merchant-wide request; both come from the
                // "auth_token" argument.
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // Queued after getReporteGSpinnerU's request, though the replies may arrive in either
        // order.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * POSTs rut_comercio to the boleta_exenta endpoint, which uses the same key names as the
     * boleta one. On "200" it fills the merchant-wide E fields and gives spinner2 an eleven-line
     * list. Unlike the boleta handler, it also reads the week's amount and null-checks the week's
     * count.
     */
    private void getReporteB_ESpinnerG(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        // Logs id_usuario even though this merchant-wide body does not send it.
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/boleta_exenta/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips every update when the fragment has been removed, so late replies never
                // touch a detached view.
                if (!isAdded()) return;
                Log.e("reporte empresa boleta", String.valueOf(response));

                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // Updates spinner2 in the captured root view.
                            spinner2 = view.findViewById(R.id.spinner2);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información Boleta Exenta General ↓");

                            // Stored and listed as received, with no null replacement.
                            cant_boletasE_diaG = jsonObject.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: " + jsonObject.getString("cant_boletas_dia"));
                            monto_boletasE_diaG = jsonObject.getString("monto_boletas_dia");
                            // Null becomes "0". Other values must be whole-number text within int
                            // range, because Integer.parseInt feeds the grouped display.
                            if (monto_boletasE_diaG.equals("null")) {
                                monto_boletasE_diaG = "0";
                                list.add("Ingreso por boletas del día: " + "0");
                            } else {
                                list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaG)));
                            }
                            cant_boletasE_dia_anteriorG = jsonObject.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: " + cant_boletasE_dia_anteriorG);
                            // Holds the previous day's amount only until the week's amount is
                            // assigned further down. The day-before figure survives only as the
                            // list line added here.
                            monto_boletasE_semanaG = jsonObject.getString("monto_boletas_dia_anterior");
                            if (monto_boletasE_semanaG.equals("null")) {
                                monto_boletasE_semanaG = "0";
                                list.add("Ingresos dia anterior: " + "0");
                            } else {
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaG)));
                            }

                            cant_boletasE_semanaG = jsonObject.getString("cant_boletas_semana");
                            // Checks the week's count for null, unlike the boleta handler; a null
                            // count is stored and listed as "0".
                            if (cant_boletasE_semanaG.equals("null")) {
                                cant_boletasE_semanaG = "0";
                                list.add("Cant. boletasE de la semana: " + "0");
                            } else {
                                list.add("Cant. boletas de la semana: " + cant_boletasE_semanaG);
                            }
                            // Reassigns the same field. From here it holds the week's amount,
                            // which imprimir prints as "Ventas de la Semana" for boleta_exenta.
                            monto_boletasE_semanaG = jsonObject.getString("monto_boletas_semana");
                            if (monto_boletasE_semanaG.equals("null")) {
                                monto_boletasE_semanaG = "0";
                                list.add("Monto. boletas de la semana: " + "0");
                            } else {
                                // The week's amount is listed raw, without the grouping used for
                                // the day amounts.
                                list.add("Monto. boletas de la semana: " + monto_boletasE_semanaG);
                            }

                            // The month and previous-month values below follow the same
                            // null-to-"0" rule.
                            cant_boletasE_mesG = jsonObject.getString("cant_boletas_mes");
                            if (cant_boletasE_mesG.equals("null")) {
                                cant_boletasE_mesG = "0";
                                list.add("Cant. boletas último mes: " + "0");
                            } else {
                                list.add("Cant. boletas último mes: " + jsonObject.getString("cant_boletas_mes"));
                            }
                            monto_boletasE_mesG = jsonObject.getString("monto_boletas_mes");
                            if (monto_boletasE_mesG.equals("null")) {
                                monto_boletasE_mesG = "0";
                                list.add("Ingresos último mes: " + "0");
                            } else {
                                list.add("Ingresos último mes: " + jsonObject.getString("monto_boletas_mes"));
                            }
                            cant_boletasE_mes_anteriorG = jsonObject.getString("cant_boletas_mes_anterior");

                            if (cant_boletasE_mes_anteriorG.equals("null")) {
                                cant_boletasE_mes_anteriorG = "0";
                                list.add("Cant. boletas mes anterior: " + "0");
                            } else {
                                list.add("Cant. boletas mes anterior: " + jsonObject.getString("cant_boletas_mes_anterior"));
                            }
                            // The final figure read. If any key above is missing, the exception
                            // skips the adapter replacement.
                            monto_boletasE_mes_anteriorG = jsonObject.getString("monto_boletas_mes_anterior");
                            if (monto_boletasE_mes_anteriorG.equals("null")) {
                                monto_boletasE_mes_anteriorG = "0";
                                list.add("Total en ventas mes anterior: " + "0");
                            } else {
                                list.add("Total en ventas mes anterior: " + jsonObject.getString("monto_boletas_mes_anterior"));
                            }


                            // The eleven lines are the heading, two day values, two day-before
                            // values, two week values, two month values and two previous-month
                            // values.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Replaces spinner2's placeholder. Only a "200" reply reaches this
                            // line.
                            spinner2.setAdapter(dataAdapter);
                            break;
                        case "420":
                            // A codigo of 420 leaves spinner2 on its placeholder, and the E fields
                            // keep their values.
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The isAdded check keeps the toast from using a detached view's context.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // Same Authorization header as every other request in this fragment.
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // Queued second among the merchant-wide requests, after the boleta one.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The per-user twin of getReporteB_ESpinnerG. It adds usuario_id, writes the U boleta_exenta
     * fields and fills spinner6 with the same eleven-line layout.
     */
    private void getReporteB_ESpinnerU(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // Scopes the boleta_exenta figures to one user. Without this key the endpoint is queried
        // for the whole merchant.
        params.put("usuario_id", id_usuario);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/boleta_exenta/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Returns early for a removed fragment, so the U exenta fields keep their earlier
                // values.
                if (!isAdded()) return;
                Log.e("reporte boleta usuario", String.valueOf(response));
                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // Updates spinner6 in the captured root view.
                            spinner6 = view.findViewById(R.id.spinner6);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información Boleta Exenta Usuario ↓");

                            // Stored and listed as received.
                            cant_boletasE_diaU = jsonObject.getString("cant_boletas_dia");
                            list.add("Cantidad de boletas del día: " + jsonObject.getString("cant_boletas_dia"));
                            monto_boletasE_diaU = jsonObject.getString("monto_boletas_dia");
                            if (monto_boletasE_diaU.equals("null")) {
                                monto_boletasE_diaU = "0";
                                list.add("Ingreso por boletas del día: " + "0");
                            } else {
                                list.add("Ingreso por boletas del día: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_diaU)));
                            }
                            cant_boletasE_dia_anteriorU = jsonObject.getString("cant_boletas_dia_anterior");
                            list.add("Cant. boletas día anterior: " + cant_boletasE_dia_anteriorU);
                            // Temporary value: the week's amount replaces it a few lines below.
                            monto_boletasE_semanaU = jsonObject.getString("monto_boletas_dia_anterior");
                            if (monto_boletasE_semanaU.equals("null")) {
                                monto_boletasE_semanaU = "0";
                                list.add("Ingresos dia anterior: " + "0");
                            } else {
                                list.add("Ingresos dia anterior: " + NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletasE_semanaU)));
                            }

                            // A null week count becomes "0" in both the field and the list.
                            cant_boletasE_semanaU = jsonObject.getString("cant_boletas_semana");
                            if (cant_boletasE_semanaU.equals("null")) {
                                cant_boletasE_semanaU = "0";
                                list.add("Cant. boletas de la semana: " + "0");
                            } else {
                                list.add("Cant. boletas de la semana: " + cant_boletasE_semanaU);
                            }
                            // From here monto_boletasE_semanaU holds the week's amount, the value
                            // that the per-user print shows.
                            monto_boletasE_semanaU = jsonObject.getString("monto_boletas_semana");
                            if (monto_boletasE_semanaU.equals("null")) {
                                monto_boletasE_semanaU = "0";
                                list.add("Monto. boletas de la semana: " + "0");
                            } else {
                                list.add("Monto. boletas de la semana: " + monto_boletasE_semanaU);
                            }

                            // The month and previous-month figures follow the same null-to-"0"
                            // rule.
                            cant_boletasE_mesU = jsonObject.getString("cant_boletas_mes");
                            if (cant_boletasE_mesU.equals("null")) {
                                cant_boletasE_mesU = "0";
                                list.add("Cant. boletas último mes: " + "0");
                            } else {
                                list.add("Cant. boletas último mes: " + jsonObject.getString("cant_boletas_mes"));
                            }
                            monto_boletasE_mesU = jsonObject.getString("monto_boletas_mes");
                            if (monto_boletasE_mesU.equals("null")) {
                                monto_boletasE_mesU = "0";
                                list.add("Ingresos último mes: " + "0");
                            } else {
                                list.add("Ingresos último mes: " + jsonObject.getString("monto_boletas_mes"));
                            }
                            cant_boletasE_mes_anteriorU = jsonObject.getString("cant_boletas_mes_anterior");

                            if (cant_boletasE_mes_anteriorU.equals("null")) {
                                cant_boletasE_mes_anteriorU = "0";
                                list.add("Cant. boletas mes anterior: " + "0");
                            } else {
                                list.add("Cant. boletas mes anterior: " + jsonObject.getString("cant_boletas_mes_anterior"));
                            }
                            monto_boletasE_mes_anteriorU = jsonObject.getString("monto_boletas_mes_anterior");
                            if (monto_boletasE_mes_anteriorU.equals("null")) {
                                monto_boletasE_mes_anteriorU = "0";
                                list.add("Total en ventas mes anterior: " + "0");
                            } else {
                                list.add("Total en ventas mes anterior: " + jsonObject.getString("monto_boletas_mes_anterior"));
                            }


                            // The eleven-line per-user list replaces the placeholder.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner6.setAdapter(dataAdapter);
                            break;
                        // spinner6 keeps its placeholder on codigo 420.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast happens here, and the placeholder and fields stay unchanged.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);

                return headers;
            }
        };
        // Queued second among the per-user requests.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * POSTs rut_comercio to the guia_despacho endpoint. Its keys use cant_guias_ and monto_guias_
     * prefixes in place of the boleta names. On "200" it fills the merchant-wide guia fields and
     * gives spinner3 an eleven-line list with the same structure as the boleta_exenta one.
     */
    private void getReporteGuiaSpinnerG(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        // Logs id_usuario, which this merchant-wide body does not send.
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/guia_despacho/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The guard comes before the log, so nothing is logged for a fragment that has
                // been removed.
                if (!isAdded()) return;
                Log.e("reporte empresa guia", String.valueOf(response));

                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // Updates spinner3 in the captured root view.
                            spinner3 = view.findViewById(R.id.spinner3);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información Guía General ↓");

                            // Shown and stored as received.
                            cant_guias_diaG = jsonObject.getString("cant_guias_dia");
                            list.add("Cantidad de Guias del día: "+jsonObject.getString("cant_guias_dia"));
                            monto_guias_diaG = jsonObject.getString("monto_guias_dia");
                            // Null becomes "0". Otherwise Integer.parseInt feeds the grouped
                            // display, so the text must be a whole number within int range.
                            if (monto_guias_diaG.equals("null"))
                            {
                                monto_guias_diaG="0";
                                list.add("Ingreso por guias del día: "+"0");
                            }else{
                                list.add("Ingreso por guias del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaG)));
                            }
                            cant_guias_dia_anteriorG = jsonObject.getString("cant_guias_dia_anterior");
                            list.add("Cant. guias día anterior: "+cant_guias_dia_anteriorG);
                            // The previous day's amount, listed here and then overwritten by the
                            // week's amount below.
                            monto_guias_semanaG = jsonObject.getString("monto_guias_dia_anterior");
                            if (monto_guias_semanaG.equals("null"))
                            {
                                monto_guias_semanaG="0";
                                list.add("Ingresos guias dia anterior: "+"0");
                            }else{
                                list.add("Ingresos guias dia anterior: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_semanaG)));
                            }

                            cant_guias_semanaG = jsonObject.getString("cant_guias_semana");
                            // A null week count becomes "0".
                            if (cant_guias_semanaG.equals("null"))
                            {
                                cant_guias_semanaG="0";
                                list.add("Cant. guias de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Cant. guias de la semana: "+cant_guias_semanaG);
                            }
                            // The second assignment to this field. imprimir's "Ventas de la
                            // Semana" line for guias prints this week's amount.
                            monto_guias_semanaG = jsonObject.getString("monto_guias_semana");
                            if (monto_guias_semanaG.equals("null")) {
                                monto_guias_semanaG = "0";
                                list.add("Monto. guias de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Monto. guias de la semana: "+monto_guias_semanaG);
                            }

                            // The month and previous-month values follow the same null-to-"0" rule
                            // and are listed without grouping.
                            cant_guias_mesG = jsonObject.getString("cant_guias_mes");
                            if (cant_guias_mesG.equals("null"))
                            {
                                cant_guias_mesG="0";
                                list.add("Cant. guias último mes: " + "0");
                            }
                            else
                            {
                                list.add("Cant. guias último mes: "+jsonObject.getString("cant_guias_mes"));
                            }
                            monto_guias_mesG = jsonObject.getString("monto_guias_mes");
                            if (monto_guias_mesG.equals("null"))
                            {
                                monto_guias_mesG="0";
                                list.add("Ingresos guias último mes: " + "0");
                            }
                            else
                            {
                                list.add("Ingresos guias último mes: "+jsonObject.getString("monto_guias_mes"));
                            }
                            cant_guias_mes_anteriorG = jsonObject.getString("cant_guias_mes_anterior");

                            if (cant_guias_mes_anteriorG.equals("null"))
                            {
                                cant_guias_mes_anteriorG="0";
                                list.add("Cant. guias mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Cant. guias mes anterior: "+jsonObject.getString("cant_guias_mes_anterior"));
                            }
                            // The last figure read before the list is applied.
                            monto_guias_mes_anteriorG = jsonObject.getString("monto_guias_mes_anterior");
                            if (monto_guias_mes_anteriorG.equals("null"))
                            {
                                monto_guias_mes_anteriorG="0";
                                list.add("Total en guias mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Total en guias mes anterior: "+jsonObject.getString("monto_guias_mes_anterior"));
                            }


                            // The eleven-line list replaces spinner3's placeholder.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner3.setAdapter(dataAdapter);
                            break;
                        // spinner3 keeps its placeholder on codigo 420.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast happens here; the merchant-wide guia fields keep "0" or earlier
                // values.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // Queued third among the merchant-wide requests.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The per-user twin of getReporteGuiaSpinnerG. It sends usuario_id, writes the U guia fields
     * and fills spinner7.
     */
    private void getReporteGuiaSpinnerU(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // The per-user scoping key. Without it the figures cover the whole merchant.
        params.put("usuario_id", id_usuario);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/guia_despacho/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Returns early for a removed fragment.
                if (!isAdded()) return;
                Log.e("reporte guia usuario", String.valueOf(response));
                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // Updates spinner7 in the captured root view.
                            spinner7 = view.findViewById(R.id.spinner7);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información Guía Usuario ↓");

                            // Stored and listed without a null check.
                            cant_guias_diaU = jsonObject.getString("cant_guias_dia");
                            list.add("Cantidad de guias del día: "+jsonObject.getString("cant_guias_dia"));
                            monto_guias_diaU = jsonObject.getString("monto_guias_dia");
                            if (monto_guias_diaU.equals("null"))
                            {
                                monto_guias_diaU="0";
                                list.add("Ingreso por guias del día: "+"0");
                            }else{
                                list.add("Ingreso por guias del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_diaU)));
                            }
                            cant_guias_dia_anteriorU = jsonObject.getString("cant_guias_dia_anterior");
                            list.add("Cant. guias día anterior: "+cant_guias_dia_anteriorU);
                            // A temporary holder for the previous day's amount until the week's
                            // amount replaces it.
                            monto_guias_semanaU = jsonObject.getString("monto_guias_dia_anterior");
                            if (monto_guias_semanaU.equals("null"))
                            {
                                monto_guias_semanaU="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_guias_semanaU)));
                            }

                            cant_guias_semanaU = jsonObject.getString("cant_guias_semana");
                            if (cant_guias_semanaU.equals("null"))
                            {
                                cant_guias_semanaU="0";
                                list.add("Cant. guias de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Cant. guias de la semana: "+cant_guias_semanaU);
                            }
                            // The final value of monto_guias_semanaU is the week's amount, which
                            // the per-user print shows.
                            monto_guias_semanaU = jsonObject.getString("monto_guias_semana");
                            if (monto_guias_semanaU.equals("null")) {
                                monto_guias_semanaU = "0";
                                list.add("Monto. guias de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Monto. guias de la semana: "+monto_guias_semanaU);
                            }

                            // The month figures follow the same null-to-"0" rule.
                            cant_guias_mesU = jsonObject.getString("cant_guias_mes");
                            if (cant_guias_mesU.equals("null"))
                            {
                                cant_guias_mesU="0";
                                list.add("Cant. guias último mes: " + "0");
                            }
                            else
                            {
                                list.add("Cant. guias último mes: "+jsonObject.getString("cant_guias_mes"));
                            }
                            monto_guias_mesU = jsonObject.getString("monto_guias_mes");
                            if (monto_guias_mesU.equals("null"))
                            {
                                monto_guias_mesU="0";
                                list.add("Ingresos último mes: " + "0");
                            }
                            else
                            {
                                list.add("Ingresos último mes: "+jsonObject.getString("monto_guias_mes"));
                            }
                            cant_guias_mes_anteriorU = jsonObject.getString("cant_guias_mes_anterior");

                            if (cant_guias_mes_anteriorU.equals("null"))
                            {
                                cant_guias_mes_anteriorU="0";
                                list.add("Cant. guias mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Cant. guias mes anterior: "+jsonObject.getString("cant_guias_mes_anterior"));
                            }
                            monto_guias_mes_anteriorU = jsonObject.getString("monto_guias_mes_anterior");
                            if (monto_guias_mes_anteriorU.equals("null"))
                            {
                                monto_guias_mes_anteriorU="0";
                                list.add("Total en ventas mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Total en ventas mes anterior: "+jsonObject.getString("monto_guias_mes_anterior"));
                            }


                            // The eleven-line list replaces spinner7's placeholder.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner7.setAdapter(dataAdapter);
                            break;
                        // spinner7 keeps its placeholder on codigo 420.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast happens here; the placeholder and the U guia fields stay as they
                // were.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // Queued third among the per-user requests.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * POSTs rut_comercio to the factura endpoint, whose keys use cant_facturas_ and
     * monto_facturas_ prefixes. On "200" it fills the merchant-wide factura fields and gives
     * spinner4 an eleven-line list. Of the four merchant-wide handlers, this one is queued last.
     */
    private void getReporteFSpinnerG(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/factura/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Returns early for a removed fragment, leaving the merchant-wide factura fields
                // unchanged.
                if (!isAdded()) return;
                Log.e("reporte empresa factura", String.valueOf(response));

                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // A second log of the same reply, written only on the "200" path.
                            Log.e("Factura general", String.valueOf(response));
                            // Updates spinner4 in the captured root view.
                            spinner4 = view.findViewById(R.id.spinner4);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información Factura General ↓");

                            // Stored and listed as received.
                            cant_facturas_diaG = jsonObject.getString("cant_facturas_dia");
                            list.add("Cantidad de facturas del día: "+jsonObject.getString("cant_facturas_dia"));
                            monto_facturas_diaG = jsonObject.getString("monto_facturas_dia");
                            // Null becomes "0". Otherwise the text must be a whole number within
                            // int range for Integer.parseInt and the grouped display.
                            if (monto_facturas_diaG.equals("null"))
                            {
                                monto_facturas_diaG="0";
                                list.add("Ingreso por facturas del día: "+"0");
                            }else{
                                list.add("Ingreso por facturas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaG)));
                            }
                            cant_facturas_dia_anteriorG = jsonObject.getString("cant_facturas_dia_anterior");
                            list.add("Cant. facturas día anterior: "+cant_facturas_dia_anteriorG);
                            // The previous day's amount, listed here and then overwritten by the
                            // week's amount below.
                            monto_facturas_semanaG = jsonObject.getString("monto_facturas_dia_anterior");
                            if (monto_facturas_semanaG.equals("null"))
                            {
                                monto_facturas_semanaG="0";
                                list.add("Ingresos dia anterior: "+"0");

                            }else{

                                list.add("Ingresos dia anterior: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_semanaG)));
                            }

                            cant_facturas_semanaG = jsonObject.getString("cant_facturas_semana");
                            // A null week count becomes "0".
                            if (cant_facturas_semanaG.equals("null"))
                            {
                                cant_facturas_semanaG="0";
                                list.add("Cant. facturas de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Cant. facturas de la semana: "+cant_facturas_semanaG);
                            }
                            // Reassigned to the week's amount, which imprimir prints under "Ventas
                            // de la Semana" for facturas.
                            monto_facturas_semanaG = jsonObject.getString("monto_facturas_semana");
                            if (monto_facturas_semanaG.equals("null")) {
                                monto_facturas_semanaG = "0";
                                list.add("Monto. facturas de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Monto. facturas de la semana: "+monto_facturas_semanaG);
                            }

                            // The month figures follow the same null-to-"0" rule and are listed
                            // without grouping.
                            cant_facturas_mesG = jsonObject.getString("cant_facturas_mes");
                            if (cant_facturas_mesG.equals("null"))
                            {
                                cant_facturas_mesG="0";
                                list.add("Cant. facturas último mes: " + "0");
                            }
                            else
                            {
                                list.add("Cant. facturas último mes: "+jsonObject.getString("cant_facturas_mes"));
                            }
                            monto_facturas_mesG = jsonObject.getString("monto_facturas_mes");
                            if (monto_facturas_mesG.equals("null"))
                            {
                                monto_facturas_mesG="0";
                                list.add("Ingresos último mes: " + "0");
                            }
                            else
                            {
                                list.add("Ingresos último mes: "+jsonObject.getString("monto_facturas_mes"));
                            }
                            cant_facturas_mes_anteriorG = jsonObject.getString("cant_facturas_mes_anterior");

                            if (cant_facturas_mes_anteriorG.equals("null"))
                            {
                                cant_facturas_mes_anteriorG="0";
                                list.add("Cant. facturas mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Cant. facturas mes anterior: "+jsonObject.getString("cant_facturas_mes_anterior"));
                            }
                            monto_facturas_mes_anteriorG = jsonObject.getString("monto_facturas_mes_anterior");
                            if (monto_facturas_mes_anteriorG.equals("null"))
                            {
                                monto_facturas_mes_anteriorG="0";
                                list.add("Total en ventas mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Total en ventas mes anterior: "+jsonObject.getString("monto_facturas_mes_anterior"));
                            }


                            // The eleven-line list replaces spinner4's placeholder.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner4.setAdapter(dataAdapter);
                            break;
                        // spinner4 keeps its placeholder on codigo 420.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the toast happens here.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // Queued last among the merchant-wide requests, before any per-user one.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The per-user factura request. Apart from filling spinner8 and the U factura fields like its
     * siblings, its "200" path is the one place that enables the five buttons.
     */
    private void getReporteFSpinnerU(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        // The per-user scoping key, taken from the "id" argument.
        params.put("usuario_id", id_usuario);
        Log.e("rut_comercio",String.valueOf(rut_comercio));
        Log.e("id_usuario",String.valueOf(id_usuario));

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/factura/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Returns early for a removed fragment, so the buttons never change on a view that
                // is gone.
                if (!isAdded()) return;
                Log.e("reporte factura usuario", String.valueOf(response));
                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            // Updates spinner8 in the captured root view.
                            spinner8 = view.findViewById(R.id.spinner8);
                            List<String> list = new ArrayList<String>();
                            JSONObject jsonObject = response.getJSONObject("response");
                            list.add("Información Factura Usuario ↓");

                            // Stored and listed as received.
                            cant_facturas_diaU = jsonObject.getString("cant_facturas_dia");
                            list.add("Cantidad de facturas del día: "+jsonObject.getString("cant_facturas_dia"));
                            monto_facturas_diaU = jsonObject.getString("monto_facturas_dia");
                            if (monto_facturas_diaU.equals("null"))
                            {
                                monto_facturas_diaU="0";
                                list.add("Ingreso por facturas del día: "+"0");
                            }else{
                                list.add("Ingreso por facturas del día: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_diaU)));
                            }
                            cant_facturas_dia_anteriorU = jsonObject.getString("cant_facturas_dia_anterior");
                            list.add("Cant. facturas día anterior: "+cant_facturas_dia_anteriorU);
                            // Holds the previous day's amount until the week's amount replaces it
                            // below.
                            monto_facturas_semanaU = jsonObject.getString("monto_facturas_dia_anterior");
                            if (monto_facturas_semanaU.equals("null"))
                            {
                                monto_facturas_semanaU="0";
                                list.add("Ingresos dia anterior: "+"0");
                            }else{
                                list.add("Ingresos dia anterior: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_facturas_semanaU)));
                            }

                            cant_facturas_semanaU = jsonObject.getString("cant_facturas_semana");
                            if (cant_facturas_semanaU.equals("null"))
                            {
                                cant_facturas_semanaU="0";
                                list.add("Cant. facturas de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Cant. facturas de la semana: "+cant_facturas_semanaU);
                            }
                            // The final value is the week's amount, which the per-user print
                            // shows.
                            monto_facturas_semanaU = jsonObject.getString("monto_facturas_semana");
                            if (monto_facturas_semanaU.equals("null")) {
                                monto_facturas_semanaU = "0";
                                list.add("Monto. facturas de la semana: " + "0");
                            }
                            else
                            {
                                list.add("Monto. facturas de la semana: "+monto_facturas_semanaU);
                            }

                            // The month figures follow the same null-to-"0" rule.
                            cant_facturas_mesU = jsonObject.getString("cant_facturas_mes");
                            if (cant_facturas_mesU.equals("null"))
                            {
                                cant_facturas_mesU="0";
                                list.add("Cant. facturas último mes: " + "0");
                            }
                            else
                            {
                                list.add("Cant. facturas último mes: "+jsonObject.getString("cant_facturas_mes"));
                            }
                            monto_facturas_mesU = jsonObject.getString("monto_facturas_mes");
                            if (monto_facturas_mesU.equals("null"))
                            {
                                monto_facturas_mesU="0";
                                list.add("Ingresos último mes: " + "0");
                            }
                            else
                            {
                                list.add("Ingresos último mes: "+jsonObject.getString("monto_facturas_mes"));
                            }
                            cant_facturas_mes_anteriorU = jsonObject.getString("cant_facturas_mes_anterior");

                            if (cant_facturas_mes_anteriorU.equals("null"))
                            {
                                cant_facturas_mes_anteriorU="0";
                                list.add("Cant. facturas mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Cant. facturas mes anterior: "+jsonObject.getString("cant_facturas_mes_anterior"));
                            }
                            monto_facturas_mes_anteriorU = jsonObject.getString("monto_facturas_mes_anterior");
                            if (monto_facturas_mes_anteriorU.equals("null"))
                            {
                                monto_facturas_mes_anteriorU="0";
                                list.add("Total en ventas mes anterior: " + "0");
                            }
                            else
                            {
                                list.add("Total en ventas mes anterior: "+jsonObject.getString("monto_facturas_mes_anterior"));
                            }


                            // The eleven-line list replaces spinner8's placeholder.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getFragmentContext(), android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner8.setAdapter(dataAdapter);

                            // Runs only after every key above was read without an exception. The
                            // other seven replies may still be pending at this point, and printing
                            // then shows "0" for their sections.
                            general.setEnabled(true);
                            especifico.setEnabled(true);
                            Bexentas.setEnabled(true);
                            Bguias.setEnabled(true);
                            Bfacturas.setEnabled(true);

                            break;
                        // Codigo 420 here leaves the buttons disabled along with the placeholder.
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key on this path also leaves the buttons disabled, because the
                    // enabling lines come after the reads.
                    e.printStackTrace();
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure for this request leaves the buttons disabled for the
                // life of this view.
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);


                return headers;
            }
        };
        // The last request queued by onCreateView.
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * POSTs the per-user boleta request and, on "200", stores day and month figures in the *_empv
     * strings and three ints. It also enables four buttons but not general. Unlike the spinner
     * handlers, it updates no view lists.
     */
    private void getReporte2(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("usuario_id", id_usuario);
        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.dte-reportes.example/dte/boleta/reporte", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    switch (response.getString("codigo")) {
                        case "200":
                            JSONObject jsonObject = response.getJSONObject("response");
                            // Enabled before any figure is read, so the buttons stay enabled even
                            // if a later getInt throws.
                            especifico.setEnabled(true);
                            Bexentas.setEnabled(true);
                            Bguias.setEnabled(true);
                            Bfacturas.setEnabled(true);

                            cant_empv = jsonObject.getString("cant_boletas_dia");

                            // Both amount strings replace a JSON null with "0"; the counts are
                            // stored as received.
                            vent_empv = jsonObject.getString("monto_boletas_dia");
                            if ((vent_empv).equals("null")){
                                vent_empv = "0";
                            }

                            anterior_empv = jsonObject.getString("cant_boletas_dia_anterior");

                            ventasanteriorempv = jsonObject.getString("monto_boletas_dia_anterior");
                            if ((ventasanteriorempv).equals("null")){
                                ventasanteriorempv = "0";
                            }

                            boletasempv = jsonObject.getString("cant_boletas_mes");

                            // getInt accepts a number or numeric text. A null or non-numeric value
                            // throws JSONException, and the catch shows the generic toast with the
                            // earlier values left in place.
                            ventasmesempint = jsonObject.getInt("monto_boletas_mes");

                            ventasmesempint13 = jsonObject.getInt("cant_boletas_mes_anterior");

                            ventasmesempint16 = jsonObject.getInt("monto_boletas_mes_anterior");
                            break;
                        case "420":
                            Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached for a missing codigo, a missing "response" object or a failed
                    // getInt; only the values read before the failure are updated.
                    Toast.makeText(view.getContext(), "Un error inesperado ha ocurrido.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(view.getContext(), "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof NetworkError) {
                } else if (error instanceof com.android.volley.ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };
        VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
    }



    /**
     * Draws three bars from the integer fields efectivo, app and tarjeta of the given object. If
     * any of them is missing or not numeric, getInt throws before anything is drawn, and the chart
     * keeps its previous data.
     */
    private void graficoMetodosDePago(JSONObject response)
    {
        try {
            int efectivo = response.getInt("efectivo");
            int app = response.getInt("app");
            int tarjeta = response.getInt("tarjeta");

            ArrayList<BarEntry> barEntries = new ArrayList<>();
            // The x positions 0, 1 and 2 match the cases in MetodoPagoXAxis, which turns each
            // position into its label.
            barEntries.add(new BarEntry(0f, efectivo, "Efectivo"));
            barEntries.add(new BarEntry(1f, app, "App"));
            barEntries.add(new BarEntry(2f, tarjeta, "Tarjeta"));

            BarDataSet barDataSet = new BarDataSet(barEntries, "Metodo de pago");

            // Bar value labels drop any fraction: a value of 12.7 is shown as "12".
            barDataSet.setValueFormatter(new IndexAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    int val = (int) value;
                    return String.valueOf(val);
                }
            });

            // Bar Graph X Axis
            XAxis xAxis = payTypesBarGraph.getXAxis();
            xAxis.setValueFormatter(MetodoPagoXAxis);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Granularity 1 keeps axis labels at whole x positions. At a fractional position
            // MetodoPagoXAxis would return an empty label.
            xAxis.setGranularity(1f);

            // Bar Graph Y Axis
            YAxis leftAxis = payTypesBarGraph.getAxisLeft();
            YAxis rightAxis = payTypesBarGraph.getAxisRight();
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawGridLines(false);
            // A zero line gives the bars a visible base, because the left-axis labels and grid
            // lines are hidden.
            leftAxis.setDrawZeroLine(true); // draw a zero line
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);



            // Dataset
            barDataSet.setColors(new int[]{graphColor});
            barDataSet.setValueTextSize(10f);
            // Bar Graph Format
            BarData barData = new BarData(barDataSet);

            // invalidate only schedules a redraw, so the description and legend switches set after
            // it still apply to that draw on the UI thread.
            payTypesBarGraph.setData(barData);
            payTypesBarGraph.setFitBars(true);
            payTypesBarGraph.invalidate();
            payTypesBarGraph.getDescription().setEnabled(false);
            payTypesBarGraph.getLegend().setEnabled(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one bar per array element, at x = i + 1, so the first element sits at x = 1. A JSON
     * null element becomes a zero bar. Any other element goes through getInt, and a non-numeric
     * one throws, leaving the chart unchanged.
     */
    private void graficoGananciasDiarias(JSONArray response){
        try{
            ArrayList<String> xAxis = new ArrayList<>();
            ArrayList<BarEntry> moneyBarEntries = new ArrayList<>();
            for(int i = 0; i < response.length(); i++){
                // getString on a JSON null element gives the text "null", which is how empty days
                // are detected.
                if(response.getString(i).equals("null")){
                    moneyBarEntries.add(new BarEntry(i+1,0f));
                }else{
                    moneyBarEntries.add(new BarEntry(i+1, response.getInt(i)));
                }
                xAxis.add(Integer.toString(i));
            }

            // A single color for every bar in the set.
            BarDataSet moneyBarDataSet = new BarDataSet(moneyBarEntries, "Dinero");
            moneyBarDataSet.setColor(graphColor);
            moneyBarDataSet.setValueTextSize(10f);

            IndexAxisValueFormatter moneyAxisFormatter = new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Bar labels show whole thousands, truncated toward zero: 2500 shows as "2"
                    // and 999 as "0".
                    return Integer.toString((int) (value / 1000f));
                }
            };

            moneyBarDataSet.setValueFormatter(moneyAxisFormatter);

            BarData moneyBarData = new BarData(moneyBarDataSet);
            moneyBarGraph.setData(moneyBarData);
            moneyBarGraph.setFitBars(true);


            // Bar Graph Formats
            XAxis moneyXAxis = moneyBarGraph.getXAxis();
            YAxis leftAxis = moneyBarGraph.getAxisLeft();
            YAxis rightAxis = moneyBarGraph.getAxisRight();
            // Bar Graph X Axis
            moneyXAxis.setValueFormatter(DiasXAxis);
            moneyXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            moneyXAxis.setGranularity(1f);
            moneyXAxis.setDrawGridLines(false);
            // Bar Graph Y Axis
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawZeroLine(true);
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);

            // The redraw is scheduled before the description and legend are switched off, and both
            // switches still apply to that draw.
            moneyBarGraph.invalidate();
            moneyBarGraph.getDescription().setEnabled(false);
            moneyBarGraph.getLegend().setEnabled(false);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one bar per array element at x = i + 1 with no null handling. A JSON null element
     * makes getInt throw, the catch only logs it, and the chart keeps its earlier data.
     */
    private void graficoBoletasDiarias(JSONArray response) {
        try {
            ArrayList<BarEntry> axisY = new ArrayList<BarEntry>();
            for(int i = 0; i < response.length(); i++){
                // Offsetting by one makes the first element sit at position 1, which DiasXAxis
                // labels "1".
                axisY.add(new BarEntry(i+1, response.getInt(i)));
            }

            // Bar Graph Data Set
            BarDataSet barDataSet = new BarDataSet(axisY, "Boletas");
            barDataSet.setColor(graphColor);
            barDataSet.setValueTextSize(10f);

            // Muestra los valores de las barras como números enteros
            barDataSet.setValueFormatter(new IndexAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    int val = (int) value;
                    return String.valueOf(val);
                }
            });

            BarData receiptsBarData = new BarData(barDataSet);

            // setFitBars adds half a bar width at both ends of the x range, so the first and last
            // bars are not clipped.
            receiptsBarGraph.setData(receiptsBarData);
            receiptsBarGraph.setFitBars(true);

            // Bar Graph X Axis
            XAxis xAxis = receiptsBarGraph.getXAxis();
            // modifica el visual del dato en el eje x
            xAxis.setValueFormatter(DiasXAxis);
            // The x labels sit at the bottom, as in the other two charts.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);

            // Y Axis
            YAxis leftAxis = receiptsBarGraph.getAxisLeft();
            YAxis rightAxis = receiptsBarGraph.getAxisRight();
            // Only the value labels on the bars show the numbers, because both y-axis label sets
            // are hidden.
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawZeroLine(true);
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);

            receiptsBarGraph.invalidate();
            receiptsBarGraph.getLegend().setEnabled(false);
            receiptsBarGraph.getDescription().setEnabled(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialised with the fragment instance, so it is ready before any grafico method runs.
     */
    IndexAxisValueFormatter MetodoPagoXAxis = new IndexAxisValueFormatter(){
        @Override
        public String getFormattedValue(float value) {
            int val = (int) value;
            // A fractional position such as 0.5 gets an empty label, so only the three bar
            // positions are labelled.
            if(value - val != 0) return "";
            switch (val){
                case 0:
                    return "Efectivo";
                case 1:
                    return "App";
                case 2:
                    return "Tarjeta";
            }
            // Positions outside 0–2 get an empty label.
            return "";
        }
    };

    /**
     * Shared by the receipts and money charts.
     */
    IndexAxisValueFormatter DiasXAxis = new IndexAxisValueFormatter(){
        @Override
        public String getFormattedValue(float value) {
            int val = (int) value;
            // For example, 3.0 is labelled "3" and 2.5 gets an empty label.
            if(value - val != 0) return "";
            return String.valueOf(val);
        }
    };

    //Funciones de la impresora
    protected void imprimir(String tipo) {

        // The only gate is the static btsocket read in onCreate. The method does not check whether
        // that socket is still connected; a closed socket shows up as an IOException from the
        // stream calls below.
        if (btsocket != null) {
            try {
                // A failure here sets outputStream to null but does not stop the method. The
                // second getOutputStream call inside the try below repeats the attempt, and a
                // failure there reaches the toast.
                outputStream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                outputStream = null;
            }
            try {
                // Blocks the calling thread for one second, which is the UI thread for button
                // clicks. An interrupt is logged and printing continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                outputStream = btsocket.getOutputStream();
                // The same three bytes that printCustom writes for size 0. If this write throws,
                // the catch shows the failure toast before any text is sent.
                outputStream.write(new byte[]{0x1b, 0x21, 0x03});
                // Only the exact text "general" chooses the merchant-wide G fields; every other
                // value prints the per-user U fields.
                if(tipo.equals("general")){
                    printCustom("Resumen General:",1,1);
                    printCustom(nombre_comercio,1,1);
                    printCustom("Fecha: "+fecha,0,0);
                    //Boleta
                    printCustom("Resumen boletas General:",1,1);
                    printCustom("Boletas del dia: "+cant_boletas_diaG,1,0);
                    if (monto_boletas_diaG.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        // Regrouped here the way the list shows it. The field must hold
                        // whole-number text within int range; the response handler has already
                        // replaced a null with "0".
                        printCustom("Ventas del dia: "+ NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_diaG)),1,0);
                    }
                    // monto_boletas_semanaG holds the previous day's amount.
                    printCustom("Boletas del dia Anterior: "+cant_boletas_dia_anteriorG,1,0);
                    if (monto_boletas_semanaG.equals("null")){
                        printCustom("Ventas del dia Anterior: 0",1,0);
                    }else{
                        printCustom("Ventas del dia Anterior: "+NumberFormat.getIntegerInstance().format(Integer.parseInt(monto_boletas_semanaG)),1,0);
                    }
                    printCustom("Boletas del Mes: "+cant_boletas_mesG,1,0);
                    // Month amounts print raw, so "1500000" comes out as "1500000", while the day
                    // amounts above are grouped.
                    printCustom("Ventas del Mes: "+monto_boletas_mesG,1,0);
                    printCustom("Boletas del Mes Anterior: "+cant_boletas_mes_anteriorG,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_boletas_mes_anteriorG,1,0);
                    // Boleta Exenta

                    printCustom("Resumen boleta Exenta General:",1,1);
                    printCustom("Boletas del dia: "+cant_boletasE_diaG,1,0);
                    if (monto_boletasE_diaG.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        printCustom("Ventas del dia: "+monto_boletasE_diaG,1,0);
                    }
                    // For boleta_exenta, guias and facturas, the "Semana" lines print the week's
                    // count and the week's amount, which is the final value of each semana amount
                    // field.
                    printCustom("Boletas de la Semana: "+cant_boletasE_semanaG,1,0);
                    if (monto_boletasE_semanaG.equals("null")){
                        printCustom("Ventas de la Semana: 0",1,0);
                    }else{
                        printCustom("Ventas de la Semana: "+monto_boletasE_semanaG,1,0);
                    }
                    printCustom("Boletas del Mes: "+cant_boletasE_mesG,1,0);
                    printCustom("Ventas del Mes: "+monto_boletasE_mesG,1,0);
                    printCustom("Boletas del Mes Anterior: "+cant_boletasE_mes_anteriorG,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_boletasE_mes_anteriorG,1,0);

                    // GUIAS
                    printCustom("Resumen Guia General:",1,1);
                    printCustom("Guias del dia: "+cant_guias_diaG,1,0);
                    if (monto_guias_diaG.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        printCustom("Ventas del dia: "+monto_guias_diaG,1,0);
                    }
                    printCustom("Guias de la Semana: "+cant_guias_semanaG,1,0);
                    if (monto_guias_semanaG.equals("null")){
                        printCustom("Ventas de la Semana: 0",1,0);
                    }else{
                        printCustom("Ventas de la Semana: "+monto_guias_semanaG,1,0);
                    }
                    printCustom("Guias del Mes: "+cant_guias_mesG,1,0);
                    printCustom("Ventas del Mes: "+monto_guias_mesG,1,0);
                    printCustom("Guias del Mes Anterior: "+cant_guias_mes_anteriorG,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_guias_mes_anteriorG,1,0);

                    // Factura
                    printCustom("Resumen Factura General:",1,1);
                    printCustom("Facturas del dia: "+cant_facturas_diaG,1,0);
                    if (monto_facturas_diaG.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        printCustom("Ventas del dia: "+monto_facturas_diaG,1,0);
                    }
                    printCustom("Facturas de la Semana: "+cant_facturas_semanaG,1,0);
                    if (monto_facturas_semanaG.equals("null")){
                        printCustom("Ventas de la Semana: 0",1,0);
                    }else{
                        printCustom("Ventas de la Semana: "+monto_facturas_semanaG,1,0);
                    }
                    printCustom("Facturas del Mes: "+cant_facturas_mesG,1,0);
                    printCustom("Ventas del Mes: "+monto_facturas_mesG,1,0);
                    printCustom("Facturas del Mes Anterior: "+cant_facturas_mes_anteriorG,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_facturas_mes_anteriorG,1,0);

                    // The closing lines use size 0 and centered alignment. The trailing "\n \n \n"
                    // plus printCustom's own line feed advance the paper past the last line.
                    printCustom("Gracias por confiar en nosotros,",0,1);
                    printCustom("Somos VentaClara. \n \n \n",0,1);
                }
                else
                {
                    // The user id is appended with no space, so an id of 7 prints as "Resumen por
                    // usuario:7".
                    printCustom("Resumen por usuario:"+id_usuario,1,1);
                    printCustom(nombre_comercio,1,1);
                    printCustom("Fecha: "+fecha,0,0);

                    //Boleta
                    printCustom("Resumen boletas General:",1,1);
                    printCustom("Boletas del dia: "+cant_boletas_diaU,1,0);
                    if (monto_boletas_diaU.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        // Per-user amounts print as stored, with no grouping. The per-user day
                        // amount therefore shows "1500000" where the merchant-wide one shows
                        // "1,500,000".
                        printCustom("Ventas del dia: "+monto_boletas_diaU,1,0);
                    }
                    printCustom("Boletas del dia Anterior: "+cant_boletas_dia_anteriorU,1,0);
                    if (monto_boletas_semanaU.equals("null")){
                        printCustom("Ventas del dia Anterior: 0",1,0);
                    }else{
                        printCustom("Ventas del dia Anterior: "+monto_boletas_semanaU,1,0);
                    }
                    printCustom("Boletas del Mes: "+cant_boletas_mesU,1,0);
                    printCustom("Ventas del Mes: "+monto_boletas_mesU,1,0);
                    printCustom("Boletas del Mes Anterior: "+cant_boletas_mes_anteriorU,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_boletas_mes_anteriorU,1,0);
                    // Boleta Exenta

                    printCustom("Resumen boleta Exenta General:",1,1);
                    // The section headings repeat the merchant-wide texts, while every value in
                    // this branch comes from a U field.
                    printCustom("Boletas del dia: "+cant_boletasE_diaU,1,0);
                    if (monto_boletasE_diaU.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        printCustom("Ventas del dia: "+monto_boletasE_diaU,1,0);
                    }
                    printCustom("Boletas de la Semana: "+cant_boletasE_semanaU,1,0);
                    if (monto_boletasE_semanaU.equals("null")){
                        printCustom("Ventas de la Semana: 0",1,0);
                    }else{
                        printCustom("Ventas de la Semana: "+monto_boletasE_semanaU,1,0);
                    }
                    printCustom("Boletas del Mes: "+cant_boletasE_mesU,1,0);
                    printCustom("Ventas del Mes: "+monto_boletasE_mesU,1,0);
                    printCustom("Boletas del Mes Anterior: "+cant_boletasE_mes_anteriorU,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_boletasE_mes_anteriorU,1,0);

                    // GUIAS
                    printCustom("Resumen Guia General:",1,1);
                    printCustom("Guias del dia: "+cant_guias_diaU,1,0);
                    if (monto_guias_diaU.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        printCustom("Ventas del dia: "+monto_guias_diaU,1,0);
                    }
                    printCustom("Guias de la Semana: "+cant_guias_semanaU,1,0);
                    if (monto_guias_semanaU.equals("null")){
                        printCustom("Ventas de la Semana: 0",1,0);
                    }else{
                        printCustom("Ventas de la Semana: "+monto_guias_semanaU,1,0);
                    }
                    printCustom("Guias del Mes: "+cant_guias_mesU,1,0);
                    printCustom("Ventas del Mes: "+monto_guias_mesU,1,0);
                    printCustom("Guias del Mes Anterior: "+cant_guias_mes_anteriorU,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_guias_mes_anteriorU,1,0);

                    // Factura
                    printCustom("Resumen Factura General:",1,1);
                    printCustom("Facturas del dia: "+cant_facturas_diaU,1,0);
                    if (monto_facturas_diaU.equals("null")){
                        printCustom("Ventas del dia: 0",1,0);
                    }else{
                        printCustom("Ventas del dia: "+monto_facturas_diaU,1,0);
                    }
                    printCustom("Facturas de la Semana: "+cant_facturas_semanaU,1,0);
                    if (monto_facturas_semanaU.equals("null")){
                        printCustom("Ventas de la Semana: 0",1,0);
                    }else{
                        printCustom("Ventas de la Semana: "+monto_facturas_semanaU,1,0);
                    }
                    printCustom("Facturas del Mes: "+cant_facturas_mesU,1,0);
                    printCustom("Ventas del Mes: "+monto_facturas_mesU,1,0);
                    printCustom("Facturas del Mes Anterior: "+cant_facturas_mes_anteriorU,1,0);
                    printCustom("Ventas del Mes Anterior: "+monto_facturas_mes_anteriorU,1,0);

                    printCustom("Gracias por confiar en nosotros,",0,1);
                    printCustom("Somos VentaClara. \n \n \n",0,1);
                }

                // flush pushes out any buffered bytes. The stream and btsocket stay open for the
                // next print. printCustom swallows its own IOExceptions, so only this flush or the
                // first write above can trigger the failure toast.
                outputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // Uses the application context so that the toast does not depend on this
                // fragment's view.
                Toast.makeText(activity.getApplicationContext(), "No se pudo imprimir el reporte", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Shown when btsocket was null at the last onCreate of any instance.
            Toast.makeText(activity.getApplicationContext(), "No tiene una impresora conectada", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one line to the static outputStream: a style sequence chosen by size 0–3, then an
     * alignment command chosen by align 0–2, then the text and a line feed. A size or align
     * outside those ranges writes nothing for that setting, so the printer keeps whatever was sent
     * before. IOExceptions are logged per call, so after a broken connection each remaining line
     * fails on its own.
     */
    private void printCustom(String msg, int size, int align) {
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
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

            switch (align) {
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
            // getBytes uses the platform default charset, UTF-8 on Android, so a letter such as
            // "í" in a merchant name becomes two bytes.
            outputStream.write(msg.getBytes());
            // The line-feed byte (10) ends the line, so callers pass text without a trailing
            // newline.
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes PrinterCommands.FEED_LINE to the static stream and therefore needs imprimir to have
     * assigned outputStream first.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void printCustomIntegradoInicio() {
        // Runs on a ThreadPoolManager task, so the caller returns at once. Each Integrado call
        // submits its own task, so bytes reach the printer in the order the pool runs those tasks.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] byte_init = ESCUtil.init_printer();
                byte[] byte_font_h1 = ESCUtil.fontSizeSet((byte) 0x00);
                byte[] byte_font_h2 = ESCUtil.fontSizeSet((byte) 0x01);
                byte[] byte_font_w1 = ESCUtil.fontSizeSet((byte) 0x10);
                byte[] byte_font_w2 = ESCUtil.fontSizeSet((byte) 0x11);
                byte[] linehigt1 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] linehigt2 = ESCUtil.setLineHeight((byte) 0x1A);
                byte[] linehigt3 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] linehigt4 = ESCUtil.setLineHeight((byte) 0x32);

                byte[] align_left = ESCUtil.alignMode((byte) 0x00);
                byte[] align_center = ESCUtil.alignMode((byte) 0x01);
                byte[] align_right = ESCUtil.alignMode((byte) 0x02);


                byte[] feedPaper = ESCUtil.nextLines(1);

                byte[] byte_cut = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                byte[] all;

                // Only these two sequences are joined and sent: the one-line feed and the
                // print-and-feed sequence.
                byte[][] ccc = new byte[][]{feedPaper, byte_cut};

                try {
                    // Opens a new socket from mBluetoothPrinterDevice whenever none exists or the
                    // current one reports disconnected, as after printCustomIntegradoFin closed
                    // it.
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    // Joined into one array so the whole sequence goes out in a single write call.
                    all = ESCUtil.byteMerger(ccc);
                    socket.getOutputStream().write(all, 0, all.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void printCustomIntegradoFin() {
        // The closing step of the Integrado sequence. It runs on a pool task and ends by closing
        // the stream and the socket.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] byte_init = ESCUtil.init_printer();
                byte[] byte_font_h1 = ESCUtil.fontSizeSet((byte) 0x00);
                byte[] byte_font_h2 = ESCUtil.fontSizeSet((byte) 0x01);
                byte[] byte_font_w1 = ESCUtil.fontSizeSet((byte) 0x10);
                byte[] byte_font_w2 = ESCUtil.fontSizeSet((byte) 0x11);
                byte[] linehigt1 = ESCUtil.setLineHeight((byte) 0x10);
                byte[] linehigt2 = ESCUtil.setLineHeight((byte) 0x1A);
                byte[] linehigt3 = ESCUtil.setLineHeight((byte) 0x21);
                byte[] linehigt4 = ESCUtil.setLineHeight((byte) 0x32);

                byte[] align_left = ESCUtil.alignMode((byte) 0x00);
                byte[] align_center = ESCUtil.alignMode((byte) 0x01);
                byte[] align_right = ESCUtil.alignMode((byte) 0x02);


                byte[] feedPaper = ESCUtil.nextLines(1);

                byte[] byte_cut = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                byte[] all;

                // Sends the printer-initialisation sequence followed by the print-and-feed
                // sequence.
                byte[][] ccc = new byte[][]{byte_init, byte_cut};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    all = ESCUtil.byteMerger(ccc);
                    OutputStream opstream = socket.getOutputStream();
                    opstream.write(all, 0, all.length);
                    // Closing the socket makes isConnected return false, so the next Integrado
                    // call opens a fresh socket. The field itself is left non-null.
                    opstream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /***
     *
     * @param msg
     * @param size  (0=normal, 1=bold)
     * @param align (0=izquierda, 1=centro, 2=derecha)
     */
    private void printCustomIntegrado(String msg, int size, int align) {
        // The task captures msg, size and align, which are effectively final because the method
        // never reassigns them.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Encoded with the platform default charset, UTF-8 on Android.
                byte[] msgBytes = msg.getBytes();

                byte[] feedPaper = ESCUtil.nextLines(1);

                byte[] byte_cut = ESCUtil.performPrintAndFeedPaper((byte) 0xC8);

                byte[] all;


                switch (align) {
                    case 0:
                        //left align
                        ESCUtil.alignMode((byte) 0x00);
                        break;
                    case 1:
                        //center align
                        ESCUtil.alignMode((byte) 0x01);
                        break;
                    case 2:
                        //right align
                        ESCUtil.alignMode((byte) 0x02);
                        break;
                }


                // Sends alignment, font setting, message and one line feed in a single write. Size
                // 0 and size 1 each select their own fontSizeSet byte, and align 0–2 chooses
                // alignMode 0–2. Any other size or align sends nothing at all, and no error is
                // reported.
                switch (size) {
                    case 0:
                        if (align == 0) {
                            byte[][] ccc = new byte[][]{ESCUtil.alignMode((byte) 0x00), ESCUtil.fontSizeSet((byte) 0x47), msgBytes,feedPaper};
                            try {
                                // Every branch repeats the reconnect check, so each line can
                                // reopen the socket if a previous task closed it.
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                all = ESCUtil.byteMerger(ccc);
                                socket.getOutputStream().write(all, 0, all.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (align == 1) {
                            byte[][] ccc = new byte[][]{ESCUtil.alignMode((byte) 0x01), ESCUtil.fontSizeSet((byte) 0x47), msgBytes,feedPaper};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                all = ESCUtil.byteMerger(ccc);

                                socket.getOutputStream().write(all, 0, all.length);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (align == 2) {
                            byte[][] ccc = new byte[][]{ESCUtil.alignMode((byte) 0x02), ESCUtil.fontSizeSet((byte) 0x47), msgBytes,feedPaper};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                all = ESCUtil.byteMerger(ccc);
                                socket.getOutputStream().write(all, 0, all.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        if (align == 0) {
                            byte[][] ccc = new byte[][]{ESCUtil.alignMode((byte) 0x00), ESCUtil.fontSizeSet((byte) 0x48), msgBytes,feedPaper};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                all = ESCUtil.byteMerger(ccc);
                                socket.getOutputStream().write(all, 0, all.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (align == 1) {
                            byte[][] ccc = new byte[][]{ESCUtil.alignMode((byte) 0x01), ESCUtil.fontSizeSet((byte) 0x48), msgBytes,feedPaper};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                all = ESCUtil.byteMerger(ccc);
                                socket.getOutputStream().write(all, 0, all.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (align == 2) {
                            byte[][] ccc = new byte[][]{ESCUtil.alignMode((byte) 0x02), ESCUtil.fontSizeSet((byte) 0x48), msgBytes,feedPaper};
                            try {
                                if (socket == null || !socket.isConnected()) {
                                    socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                                }
                                all = ESCUtil.byteMerger(ccc);
                                socket.getOutputStream().write(all, 0, all.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                }

            }
        });
    }

    private void printNewLineIntegrado() {
        // Sends a single one-line feed on a pool task, reopening the socket first if needed.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] byte_init = ESCUtil.init_printer();


                byte[] feedPaper = ESCUtil.nextLines(1);

                // Only the feed sequence is merged and sent.
                byte[][] ccc = new byte[][]{feedPaper};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] all = ESCUtil.byteMerger(ccc);
                    OutputStream opstream = socket.getOutputStream();
                    opstream.write(all, 0, all.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns the fragment's context, which is null before attach and after detach. So a late
     * response returns before building its adapter once the fragment is no longer added.
     */
    private Context getFragmentContext() {
        return getContext();
    }
}
