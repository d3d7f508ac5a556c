/*
 * Collects the buyer details for a Factura Afecta: RUT, name, giro, address, email and comuna. A
 * RUT typed by hand is reformatted and checked against its modulo-11 check digit once it has nine
 * characters. A QR code read through the camera fills RUT, name and address directly. Either path
 * then calls consultarut, whose POST lookup overwrites the other fields when the server answers
 * code "200". The send button forwards the merchant values from the arguments and the six field
 * values to FacturaAfectaTwoFragment, replacing this fragment. Arguments must be set through
 * newInstance, because onCreate reads them and captures the activity that onCreateView uses.
 */
package com.solrelix.solrelix.Fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bluetoothprinter.Utils.BluetoothUtil;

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
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.solrelix.solrelix.R;
import com.solrelix.solrelix.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacturaAfectaOneFragment extends DialogFragment {

    /**
     * Merchant and user values copied from the argument Bundle in onCreate and passed on unchanged
     * to the next step.
     */
    private String rut_usuario_comercio;
    private String ciudad;
    private String direccion;
    private String telefono;

    private MainFragment.OnFragmentInteractionListener mListener;
    private String fecha;

    private LinearLayout info;
    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private LinearLayout linear4;
    private TextView boletasmesemp;
    private TextView boletasmesanterior;
    private TextView anterior_emp;
    private TextView cant_emp;
    private TextView vent_emp;
    private TextView ventasanterioremp;
    private TextView empleadoventasmesant;
    private TextView ventasmesanterior;
    private TextView monto_boletas_dia_tv;
    private TextView cant_boletas_dia_tv;
    private TextView monto_boletas_semana_tv;
    private TextView cant_boletas_semana_tv;
    private TextView monto_boletas_mes_tv;
    private TextView cant_boletas_mes_tv;
    private TextView mesant13;
    private TextView mesant16;
    private AppCompatActivity activity;
    private String id_usuario;

    private String nombre_comercio;

    private String nombre_usuario;
    private String usuario_id;
    private String rut_comercio;

    /**
     * Bluetooth state, written only by LoadBluetoothPrinter.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice  = null;
    private BluetoothSocket socket = null;
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    /**
     * Becomes true as soon as an adapter is found, even if no printer device or socket is obtained
     * afterwards.
     */
    private boolean isBluetoothOpen = false;

    String anterior_empv;
    String boletasempv;
    String cant_empv;
    String vent_empv;
    String ventasanteriorempv;
    String empleadoventasmesantv;
    String mesantv13;
    String mesantv16;

    /**
     * Comuna field with autocomplete over the comunas array; it is filled by the lookup or by
     * hand.
     */
    private AppCompatAutoCompleteTextView comuna_cliente;

    int ventasmesempint = 0;
    int ventasmesempint16 = 0;
    int ventasmesempint13 = 0;
    private String auth;

    /**
     * The form inputs that the send button requires to be non-empty.
     */
    private TextView direccion_cliente;
    private TextView rut_cliente;
    private TextView nombre_cliente;
    private TextView giro_cliente;
    private TextView email_cliente;

    Button button_send, button_qr;
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    SurfaceView cameraView;
    TextView qrResult;
    TableLayout tableLayout;

    String monto_boletas_dia;
    String cant_boletas_dia;
    String monto_boletas_semana;
    int monto_boletas_mes;
    int monto_boletas_mes_anterior;
    String cant_boletas_semana;
    String cant_boletas_mes;
    String cant_boletas_mes_anterior;
    private String numero_boleta;

    private int graphColor;
    FragmentManager manager;
    private TextView contenidos;
    private String tipo;
    /**
     * Raw text of the last decoded barcode, written from the detector's callback thread.
     */
    private String token = "";
    private String tokenanterior = "";
    private String auth_token;

    /**
     * Suggestion list for comuna_cliente, handed to the ArrayAdapter in onCreateView.
     */
    private String[] comunas = {"Arica", "Camarones", "Putre", "General Lagos", "Iquique", "Alto Hospicio",
            "Pozo Almonte", "Cami\u00f1a", "Colchane", "Huara", "Pica", "Antofagasta", "Mejillones", "Sierra Gorda",
            "Taltal", "Calama", "Ollag\u00fce", "San Pedro de Atacama", "Tocopilla", "Mar\u00eda Elena", "Copiap\u00f3",
            "Caldera", "Tierra Amarilla", "Cha\u00f1aral", "Diego de Almagro", "Vallenar", "Alto del Carmen",
            "Freirina", "Huasco", "La Serena", "Coquimbo", "Andacollo", "La Higuera", "Paiguano", "Vicu\u00f1a",
            "Illapel", "Canela", "Los Vilos", "Salamanca", "Ovalle", "Combarbal\u00e1", "Monte Patria", "Punitaqui",
            "R\u00edo Hurtado", "Valpara\u00edso", "Casablanca", "Conc\u00f3n", "Juan Fern\u00e1ndez",
            "Puchuncav\u00ed", "Quilpu\u00e9", "Quintero", "Villa Alemana", "Vi\u00f1a del Mar", "Isla de Pascua",
            "Los Andes", "Calle Larga", "Rinconada", "San Esteban", "La Ligua", "Cabildo", "Papudo", "Petorca",
            "Zapallar", "Quillota", "Calera", "Hijuelas", "La Cruz", "Limache", "Nogales", "Olmu\u00e9", "San Antonio",
            "Algarrobo", "Cartagena", "El Quisco", "El Tabo", "Santo Domingo", "San Felipe", "Catemu", "Llaillay",
            "Panquehue", "Putaendo", "Santa Mar\u00eda", "Rancagua", "Codegua", "Coinco", "Coltauco", "Do\u00f1ihue",
            "Graneros", "Las Cabras", "Machal\u00ed", "Malloa", "Mostazal", "Olivar", "Peumo", "Pichidegua",
            "Quinta de Tilcoco", "Rengo", "Requ\u00ednoa", "San Vicente", "Pichilemu", "La Estrella", "Litueche",
            "Marchihue", "Navidad", "Paredones", "San Fernando", "Ch\u00e9pica", "Chimbarongo", "Lolol", "Nancagua",
            "Palmilla", "Peralillo", "Placilla", "Pumanque", "Santa Cruz", "Talca", "Constituci\u00f3n", "Curepto",
            "Empedrado", "Maule", "Pelarco", "Pencahue", "R\u00edo Claro", "San Clemente", "San Rafael", "Cauquenes",
            "Chanco", "Pelluhue", "Curic\u00f3", "Huala\u00f1\u00e9", "Licant\u00e9n", "Molina", "Rauco", "Romeral",
            "Sagrada Familia", "Teno", "Vichuqu\u00e9n", "Linares", "Colb\u00fan", "Longav\u00ed", "Parral", "Retiro",
            "San Javier", "Villa Alegre", "Yerbas Buenas", "Concepci\u00f3n", "Coronel", "Chiguayante", "Florida",
            "Hualqui", "Lota", "Penco", "San Pedro de la Paz", "Santa Juana", "Talcahuano", "Tom\u00e9", "Hualp\u00e9n",
            "Lebu", "Arauco", "Ca\u00f1ete", "Contulmo", "Curanilahue", "Los \u00c1lamos", "Tir\u00faa",
            "Los \u00c1ngeles", "Antuco", "Cabrero", "Laja", "Mulch\u00e9n", "Nacimiento", "Negrete", "Quilaco",
            "Quilleco", "San Rosendo", "Santa B\u00e1rbara", "Tucapel", "Yumbel", "Alto Biob\u00edo", "Chill\u00e1n",
            "Bulnes", "Cobquecura", "Coelemu", "Coihueco", "Chill\u00e1n Viejo", "El Carmen", "Ninhue",
            "\u00d1iqu\u00e9n", "Pemuco", "Pinto", "Portezuelo", "Quill\u00f3n", "Quirihue", "R\u00e1nquil",
            "San Carlos", "San Fabi\u00e1n", "San Ignacio", "San Nicol\u00e1s", "Treguaco", "Yungay", "Temuco",
            "Carahue", "Cunco", "Curarrehue", "Freire", "Galvarino", "Gorbea", "Lautaro", "Loncoche", "Melipeuco",
            "Nueva Imperial", "Padre Las Casas", "Perquenco", "Pitrufqu\u00e9n", "Puc\u00f3n", "Saavedra",
            "Teodoro Schmidt", "Tolt\u00e9n", "Vilc\u00fan", "Villarrica", "Cholchol", "Angol", "Collipulli",
            "Curacaut\u00edn", "Ercilla", "Lonquimay", "Los Sauces", "Lumaco", "Pur\u00e9n", "Renaico", "Traigu\u00e9n",
            "Victoria", "Valdivia", "Corral", "Lanco", "Los Lagos", "M\u00e1fil", "Mariquina", "Paillaco",
            "Panguipulli", "La Uni\u00f3n", "Futrono", "Lago Ranco", "R\u00edo Bueno", "Puerto Montt", "Calbuco",
            "Cocham\u00f3", "Fresia", "Frutillar", "Los Muermos", "Llanquihue", "Maull\u00edn", "Puerto Varas",
            "Castro", "Ancud", "Chonchi", "Curaco de V\u00e9lez", "Dalcahue", "Puqueld\u00f3n", "Queil\u00e9n",
            "Quell\u00f3n", "Quemchi", "Quinchao", "Osorno", "Puerto Octay", "Purranque", "Puyehue", "R\u00edo Negro",
            "San Juan de la Costa", "San Pablo", "Chait\u00e9n", "Futaleuf\u00fa", "Hualaihu\u00e9", "Palena",
            "Coyhaique", "Lago Verde", "Ays\u00e9n", "Cisnes", "Guaitecas", "Cochrane", "O\u2019Higgins", "Tortel",
            "Chile Chico", "R\u00edo Ib\u00e1\u00f1ez", "Punta Arenas", "Laguna Blanca", "R\u00edo Verde",
            "San Gregorio", "Cabo de Hornos (Ex - Navarino)", "Ant\u00e1rtica", "Porvenir", "Primavera", "Timaukel",
            "Natales", "Torres del Paine", "Santiago", "Cerrillos", "Cerro Navia", "Conchal\u00ed", "El Bosque",
            "Estaci\u00f3n Central", "Huechuraba", "Independencia", "La Cisterna", "La Florida", "La Granja",
            "La Pintana", "La Reina", "Las Condes", "Lo Barnechea", "Lo Espejo", "Lo Prado", "Macul", "Maip\u00fa",
            "\u00d1u\u00f1oa", "Pedro Aguirre Cerda", "Pe\u00f1alol\u00e9n", "Providencia", "Pudahuel", "Quilicura",
            "Quinta Normal", "Recoleta", "Renca", "San Joaqu\u00edn", "San Miguel", "San Ram\u00f3n", "Vitacura",
            "Puente Alto", "Pirque", "San Jos\u00e9 de Maipo", "Colina", "Lampa", "Tiltil", "San Bernardo", "Buin",
            "Calera de Tango", "Paine", "Melipilla", "Alhu\u00e9", "Curacav\u00ed", "Mar\u00eda Pinto", "San Pedro",
            "Talagante", "El Monte", "Isla de Maipo", "Padre Hurtado", "Pe\u00f1aflor"};

    public FacturaAfectaOneFragment() {

    }

    /**
     * Packs the values under the keys onCreate reads. usuario_id is stored under both "id" and
     * "usuario_id", so it ends up in both id_usuario and usuario_id.
     */
    public static Fragment newInstance(String rut_comercio, String usuario_id, String rut_usuario_comercio, String nombre_comercio, String nombre_usuario, String direccion, String ciudad, String telefono, String auth_token) {
        Fragment fragment = new FacturaAfectaOneFragment();
        Bundle args = new Bundle();
        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("id", usuario_id);
        args.putString("usuario_id", usuario_id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("auth_token", auth_token);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.activity = (AppCompatActivity) getActivity();
        // This is the activity's manager, not a child manager, so openFragment swaps content in
        // the activity's own container.
        manager = getActivity().getSupportFragmentManager();
        // Without arguments, every string field stays null, and the lookup header would then read
        // "Bearer null".
        if (bundle != null) {
            this.auth = bundle.getString("auth_token");
            this.id_usuario = bundle.getString("id");
            this.auth_token = bundle.getString("auth_token");
            this.nombre_comercio = bundle.getString("nombre_comercio");
            this.nombre_usuario = bundle.getString("nombre_usuario");
            this.rut_comercio = bundle.getString("rut_comercio");
            this.usuario_id = bundle.getString("usuario_id");
            this.ciudad = bundle.getString("ciudad");
            this.direccion = bundle.getString("direccion");
            this.telefono = bundle.getString("telefono");
            this.rut_usuario_comercio = bundle.getString("rut_usuario_comercio");
        }
        graphColor = ContextCompat.getColor(this.activity.getApplicationContext(), R.color.midOrange);
    }



    /**
     * Gets the adapter, then the printer device, then a socket through BluetoothUtil, and reports
     * each step with a Toast. A null adapter stops early with isBluetoothOpen false. A null device
     * only shows the failure toast. An IOException from getSocket prints the trace and returns
     * without a toast, so the success toast appears only after a socket is obtained.
     */
    public void LoadBluetoothPrinter()
    {

        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();

        if(mBluetoothAdapter == null)
        {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }
        else
        {
            isBluetoothOpen = true;
        }
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if(mBluetoothPrinterDevice == null)
        {
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
        }
        else
        {
            try {
                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Toast.makeText(getContext(),R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_factura_afecta_one, container, false);

        activity.setTitle("Factura Afecta");
        rut_cliente = view.findViewById(R.id.rut_cliente);
        nombre_cliente = view.findViewById(R.id.nombre_cliente);
        giro_cliente = view.findViewById(R.id.giro_cliente);
        direccion_cliente = view.findViewById(R.id.direccion_cliente);
        email_cliente = view.findViewById(R.id.email_cliente);
        comuna_cliente = view.findViewById(R.id.comuna_cliente);
        button_send = view.findViewById(R.id.button_send);
        button_qr = view.findViewById(R.id.button_qr);

        tableLayout = view.findViewById(R.id.tableLayout);
        qrResult = view.findViewById(R.id.resultado_qr);
        cameraView = view.findViewById(R.id.camera_view);
        // Hidden at start; button_qr shows it, which lets the surface be created and the camera
        // start.
        cameraView.setVisibility(View.INVISIBLE);

        // Prefilled so the send button's non-empty check on giro passes even when no lookup fills
        // it; a "200" lookup replaces the text.
        giro_cliente.setText("del giro");

        // select_dialog_item is the row layout for each suggestion in the dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getContext(),android.R.layout.select_dialog_item,comunas);
        comuna_cliente.setThreshold(1); //empieza a buscar desde el primer caracter
        comuna_cliente.setAdapter(adapter);



        rut_cliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setText calls below re-enter this method. For example, typing "123456785"
                // (length 9 after stripping) becomes "12.345.678-5". That text re-enters with
                // length 12, is kept as is, and is not 9 long, so nothing runs again and the loop
                // ends.
                String rut = rut_cliente.getText().toString().trim().toUpperCase();
                String rut_nuevo = "";
                if (rut.length() != 12) {
                    if (rut.length() > 12 || rut.length() < 12) {
                        rut_nuevo = rut.replace(".", "").replace("-", "");
                    }
                } else {
                    rut_nuevo = rut;
                }

                // Only a nine-character stripped value is checked. An eight-character one such as
                // "76543216" is left as typed and is never looked up.
                if (rut_nuevo.length() == 9 && !rut_nuevo.equals("")) {
                    rut_nuevo = FormatearRUT(rut_nuevo);
                    rut_cliente.setText(rut_nuevo);

                    // numero_veri is every character except the last. With "123456785" it is
                    // "12345678", whose computed digit is "5", so the rebuilt "123456785" matches.
                    String rut_sin_punto = rut_nuevo.replace(".", "").replace("-", "");
                    String numero_veri = "";
                    for(int i = 0;i < rut_sin_punto.length() -1;i++)
                    {
                        char c = rut_sin_punto.charAt(i);
                        numero_veri += c;
                    }
                    String rut_confirmar = numero_veri + digitoveri(numero_veri);



                    // digitoveri returns an upper-case "K"; the input was upper-cased above, so a
                    // typed lower-case "k" matches too.
                    if (rut_confirmar.equals(rut_sin_punto))
                    {
                        // Passes the nine-character stripped form; consultarut adds the dots and
                        // dash itself.
                        consultarut(rut_sin_punto);
                        Toast.makeText(getContext(),"RUT Correcto!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(getContext(),"RUT No corresponde!", Toast.LENGTH_LONG).show();
                        // Clearing re-enters the watcher with an empty string, which is neither
                        // length 12 nor 9, so nothing further runs.
                        rut_cliente.setText("");
                    }
                }


            }
        });
        // Accepts every barcode format. The camera asks for a 1600x1024 preview with autofocus.
        BarcodeDetector detector = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS).build();
        cameraSource = new CameraSource.Builder(getContext(), detector)
                .setRequestedPreviewSize(1600,1024).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The camera starts only if CAMERA permission is already granted; no request is
                // made here, so without it the preview stays blank.
                if(ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                {
                    try{
                        cameraSource.start(cameraView.getHolder());

                    } catch (IOException e){
                        Toast.makeText(getContext(), "No se pudo iniciar la cámara", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the preview when the surface goes away; the full release waits for
                // onDestroy.
                cameraSource.stop();
            }
        });
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Runs on the detector's thread, so all view changes below are posted to the UI
                // thread through qrResult.post.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if(barcodes.size() != 0)
                {

                    token = barcodes.valueAt(0).displayValue.toString();
                    qrResult.post(new Runnable() {
                        @Override
                        public void run() {

                            qrResult.setText(barcodes.valueAt(0).displayValue.toString());
                            String qrcontent = qrResult.getText().toString();
                            try{
                                // The QR payload must be JSON with "rut", "dv", "razonSocial" and
                                // "direccion". Any exception, such as from non-JSON text or a
                                // missing key, goes to the catch below, and the camera stays
                                // visible.
                                JSONObject jsonObject=new JSONObject(qrcontent);
                                Log.d("My App", jsonObject.toString());
                                // With rut "12345678" and dv "5", datos is "12345678-5", and
                                // indices 0 to 9 give "12.345.678-5". A shorter rut runs past the
                                // array and lands in the catch.
                                String datos = jsonObject.getString("rut") + "-" + jsonObject.getString("dv");
                                char[] rut = datos.toCharArray();
                                String rut_confirm = "";
                                rut_confirm += rut[0];
                                rut_confirm += rut[1];
                                rut_confirm += ".";
                                rut_confirm += rut[2];
                                rut_confirm += rut[3];
                                rut_confirm += rut[4];
                                rut_confirm += ".";
                                rut_confirm += rut[5];
                                rut_confirm += rut[6];
                                rut_confirm += rut[7];
                                rut_confirm += rut[8];
                                rut_confirm += rut[9];

                                Log.d("PUMTOS", String.valueOf(rut[0]));

                                // This 12-character text re-enters the RUT watcher, which keeps it
                                // as is and skips the check.
                                rut_cliente.setText(rut_confirm);
                                nombre_cliente.setText(jsonObject.getString("razonSocial"));
                                direccion_cliente.setText(jsonObject.getString("direccion"));
                                cameraView.setVisibility(View.INVISIBLE);
                                tableLayout.setVisibility(View.VISIBLE);

                                // The formatted 12-character RUT passes through consultarut
                                // unchanged.
                                consultarut(rut_confirm);
                            } catch (Throwable t) {

                            }
                        }
                    });
                }
            }
        });



        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any of the six fields is empty, the click does nothing and shows no message.
                if (!rut_cliente.getText().toString().isEmpty() && !nombre_cliente.getText().toString().isEmpty() && !giro_cliente.getText().toString().isEmpty() && !direccion_cliente.getText().toString().isEmpty() && !email_cliente.getText().toString().isEmpty() && !comuna_cliente.getText().toString().isEmpty()) {

                    String rut_cliente_toma = rut_cliente.getText().toString();
                    String nombre_cliente_toma = nombre_cliente.getText().toString();
                    String giro_cliente_toma = giro_cliente.getText().toString();
                    String direccion_cliente_toma = direccion_cliente.getText().toString();
                    String email_cliente_toma = email_cliente.getText().toString();
                    String comuna_cliente_toma = comuna_cliente.getText().toString();

                    Fragment fragment = null;
                    // Here nombre_comercio comes before rut_comercio, an order that differs from
                    // this class's own newInstance.
                    fragment = FacturaAfectaTwoFragment.newInstance(nombre_comercio, rut_comercio, id_usuario, rut_usuario_comercio, nombre_usuario, direccion, ciudad, telefono, auth_token, rut_cliente_toma, nombre_cliente_toma, giro_cliente_toma, direccion_cliente_toma, email_cliente_toma, comuna_cliente_toma);
                    openFragment(fragment, "TWO");
                }

            }
        });
        button_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the form table for the camera preview; a successful decode swaps them
                // back.
                cameraView.setVisibility(View.VISIBLE);
                tableLayout.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    /**
     * Takes either a 12-character formatted RUT, which is sent unchanged, or an unformatted one
     * that it formats by fixed positions. "123456785" becomes "12.345.678-5". Any other length
     * except 12 needs at least nine characters, or the array indexing throws.
     */
    public void consultarut(String rut_consultar)
    {
        String rut_consulta = "";

        char[] rut = rut_consultar.toCharArray();


        if (rut.length != 12) { //formatear el rut
            rut_consulta += rut[0];
            rut_consulta += rut[1];
            rut_consulta += ".";
            rut_consulta += rut[2];
            rut_consulta += rut[3];
            rut_consulta += rut[4];
            rut_consulta += ".";
            rut_consulta += rut[5];
            rut_consulta += rut[6];
            rut_consulta += rut[7];
            rut_consulta += "-";
            rut_consulta += rut[8];
        }
        else {
            rut_consulta = rut_consultar;
        }


        // The request body is a single field: {"rut_receptor": "12.345.678-5"}.
        Map<String, String> postParam = new HashMap<>();
        postParam.put("rut_receptor", rut_consulta);
        JSONObject jsonObject = new JSONObject(postParam);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.facturas.example/dte/consulta/rut", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String codigo = response.getString("codigo");
                            // "response" is read before the switch, so a reply without it throws
                            // JSONException and is only printed, even for "420".
                            final JSONObject response_g = response.getJSONObject("response");

                            // Codes other than "200" and "420" change nothing and show nothing.
                            switch (codigo) {
                                case "200":
                                    JSONObject data = response_g.getJSONObject("data");
                                    // On success the lookup overwrites name, address, giro, email
                                    // and comuna, but leaves the RUT field as it is.
                                    nombre_cliente.setText(data.getString("razon_social_receptor"));
                                    direccion_cliente.setText(data.getString("direccion_receptor"));
                                    giro_cliente.setText(data.getString("giro_receptor"));
                                    email_cliente.setText(data.getString("correo_receptor"));
                                    comuna_cliente.setText(data.getString("comuna_receptor"));


                                    break;
                                case "420":

                                    Toast.makeText(getContext(), "RUT NO ENCONTRADO", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup leaves the form as it was, and says so.
                Toast.makeText(activity, "No ha sido posible realizar su solicitud.", Toast.LENGTH_LONG).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                }
            }
        }) {


            // Sends JSON headers plus the bearer token taken from the arguments.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth_token);

                return params;
            }
        };
        // Per DefaultRetryPolicy's arguments: a 0 ms initial timeout, one retry, and the default
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes onto the shared VolleyQueue. Volley delivers both listeners on the main thread, so
        // they can touch views directly.
        VolleyQueue.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }
    public char[] getAsCharArray(CharSequence seq){
        // Works for any CharSequence by going through toString.
        return seq.toString().toCharArray();
    }
    /**
     * Strips dots and dashes, splits off the last character as the check digit, and walks the body
     * from right to left, adding a dot after every third digit. "123456785" gives "-5", then
     * "678-5", ".678-5", then ".345.678-5", and finally "12.345.678-5". An empty string makes
     * substring throw.
     */
    public String FormatearRUT(String rut) {

        int cont = 0;
        String format;
        rut = rut.replace(".", "");
        rut = rut.replace("-", "");
        format = "-" + rut.substring(rut.length() - 1);
        for (int i = rut.length() - 2; i >= 0; i--) {
            format = rut.substring(i, i + 1) + format;
            cont++;
            // The i != 0 test stops a leading dot when the body length is a multiple of three, as
            // in "123.456.789-0".
            if (cont == 3 && i != 0) {
                format = "." + format;
                cont = 0;
            }
        }
        return format;
    }
    // Modulo 11 check digit: digits are weighted 2..7 from the right
    public String digitoveri(String run)
    {
        Integer M = 0;
        Integer S = 1;
        String ST = "";
        int cont = run.length()-1;
        // Reverses run so that index 0 holds the rightmost digit, the one that gets the first
        // weight.
        while(cont >= 0){
            ST = ST +run.charAt(cont);
            cont = cont -1;
        }
        run=ST;
        // S starts at 1 and is raised before each use, so the weights go 2, 3, 4, 5, 6, 7, 2, 3
        // and so on. Any non-digit makes Integer.parseInt throw NumberFormatException, which
        // nothing here catches.
        for (int i = 0; i < run.length(); i++) {
            if(S.intValue() == 7)
                S = 2;
            else
                S += 1;
            M=M+S*Integer.parseInt(String.valueOf(run.charAt(i)));
        }
        // R is the largest multiple of 11 not above M, so M-R is M mod 11. For "12345678", M is
        // 16+21+24+25+24+21+4+3 = 138, R is 132, and the digit is 11-6 = 5.
        int R = M/11*11;
        String DV = String.valueOf(11-Math.abs(M-R));
        // A remainder of 0 gives 11, which maps to "0"; a remainder of 1 gives 10, which maps to
        // "K". Every other result is a single digit from 1 to 9.
        if(DV.equals("11"))
        {
            DV="0";
        }else if(DV.equals("10"))
        {
            DV="K";
        }
        return DV;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera and its barcode detector.
        cameraSource.release();
    }

    private void openFragment(Fragment fragment, String TAG)
    {
        // Replaces whatever is in fragment_container under the given tag. There is no
        // addToBackStack, so Back does not return to this form, and commit only schedules the
        // change.
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, TAG);
        ft.commit();
    }


}
