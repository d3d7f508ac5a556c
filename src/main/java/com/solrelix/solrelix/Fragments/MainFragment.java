/*
 * Point-of-sale calculator screen that turns typed amounts into a list of sale rows and starts
 * payment for them. Keypad listeners build an expression in numeric_screen from digits, "-" and
 * "x", with length checks in actualizarPantallaCalculadora; the enter button hands it to
 * updateProducts, which appends ProductItem rows (type 0 products, type 1 discounts) to
 * productItems and keeps totalPrice as their running sum. The two pay buttons call getProductList,
 * which merges all discounts into one row and copies the rows into parallel arrays for
 * PayMethodDialog or PrintingActivity. Payment stays blocked until the asynchronous POST in
 * esta_habilitado sets both enable flags, and the printer button mirrors Bluetooth state through
 * the application's bluetoothController.
 */
package com.solrelix.solrelix.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.solrelix.solrelix.BaseApplication;
import com.solrelix.solrelix.BluetoothController;
import com.solrelix.solrelix.DataStructure.DatabaseHelper;
import com.solrelix.solrelix.DeviceList;
import com.solrelix.solrelix.MainActivity;
import com.solrelix.solrelix.PayMethodDialog;
import com.solrelix.solrelix.PrintingActivity;
import com.solrelix.solrelix.Product.ProductAdapter;
import com.solrelix.solrelix.Product.ProductItem;
import com.solrelix.solrelix.R;
import com.solrelix.solrelix.VolleyQueue;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back; renaming one side alone loses that value.
     */
    private static final String NOMBRE_COMERCIO = "nombre_comercio";
    private static final String RUT_COMERCIO = "rut_comercio";
    private static final String NOMBRE_USUARIO = "nombre_usuario";
    private static final String RUT_USUARIO_COMERCIO = "rut_usuario_comercio";
    private static final String DIRECCION = "direccion";
    private static final String CIUDAD = "ciudad";
    private static final String TELEFONO = "telefono";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String TIPO_BOLETA ="tipo_boleta";
    private static final String PRINTER_ADDRESS ="printer_address";

    /**
     * Shop, user and session values copied from the arguments in onCreate and passed unchanged to
     * the payment dialog, PrintingActivity and the enable-check request; tipo_boleta is the
     * exception, reset in onCreateView and toggled by updateBoletaState.
     */
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String auth_token;
    private String tipo_boleta;
    private String printer_address;
    /**
     * Both flags must be true, along with a positive total, before either pay button does
     * anything; only the esta_habilitado response sets them to true.
     */
    private boolean comercio_habilitado;
    private boolean usuario_habilitado;

    private OnFragmentInteractionListener mListener;


    //Pantalla cálculo
    TextView total_screen;
    /**
     * Optional product name field: each digit press shows it, and the enter button reads it into
     * nombre_producto, then hides and clears it.
     */
    TextView text_view_edit_item;

    //seteo monto
    TextView numeric_screen;

    //objeto recycler view
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The same list object is handed to ProductAdapter, so every change here must be followed by
     * an adapter notify call, and removals must go through removeProduct so totalPrice follows the
     * rows.
     */
    ArrayList<ProductItem> productItems;
    ProductAdapter adapter;
    /**
     * Sum of the amounts of type 0 rows minus those of type 1 rows, updated by addProduct,
     * addDiscount and removeProduct; shown on total_screen and on button_send.
     */
    int totalPrice;

    private FragmentManager manager;

    /**
     * One-shot label for the next product row: both addProduct overloads consume it and reset it
     * to null, so only the row created right after enter gets the typed name.
     */
    String nombre_producto = null;

    //Productos en formato para adaptar (PayMethodDialog)
    String[] productList;
    /**
     * Parallel arrays rebuilt by getProductList right before payment; index i of productList and
     * of productPriceList describe the same row.
     */
    int[] productPriceList;

    private BluetoothAdapter bluetoothAdapter;
    private BaseApplication application;
    private AppCompatActivity activity;

    //botones
    Button button_mult;
    Button button_sub;
    Button button_send;
    Button button_send_direct;
    Button button_enter;
    Button button_clear;
    Button button_1;
    Button button_2;
    Button button_3;
    Button button_4;
    Button button_5;
    Button button_6;
    Button button_7;
    Button button_8;
    Button button_9;
    Button button_0;
    Button button_00;
    Button button_000;
    ImageView button_c;
    Button button_printer_state;
    Button button_boleta_state;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Packs every value into the arguments Bundle so the fragment can be recreated with the
     * no-argument constructor; note printer_address comes before tipo_boleta in the parameter
     * order.
     */
    public static MainFragment newInstance(String nombre_comercio, String rut_comercio, String nombre_usuario, String rut_usuario_comercio, String direccion, String ciudad, String telefono, String auth_token, String printer_address, String tipo_boleta) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(NOMBRE_COMERCIO, nombre_comercio);
        args.putString(RUT_COMERCIO, rut_comercio);
        args.putString(NOMBRE_USUARIO, nombre_usuario);
        args.putString(RUT_USUARIO_COMERCIO, rut_usuario_comercio);
        args.putString(DIRECCION, direccion);
        args.putString(CIUDAD, ciudad);
        args.putString(TELEFONO, telefono);
        args.putString(AUTH_TOKEN, auth_token);
        args.putString(PRINTER_ADDRESS,printer_address);
        args.putString(TIPO_BOLETA, tipo_boleta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            auth_token = getArguments().getString(AUTH_TOKEN);
            rut_comercio = getArguments().getString(RUT_COMERCIO);
            nombre_comercio = getArguments().getString(NOMBRE_COMERCIO);
            rut_usuario_comercio = getArguments().getString(RUT_USUARIO_COMERCIO);
            nombre_usuario = getArguments().getString(NOMBRE_USUARIO);
            direccion = getArguments().getString(DIRECCION);
            ciudad = getArguments().getString(CIUDAD);
            telefono = getArguments().getString(TELEFONO);
            // Bundle.getString with a default also returns the default when null was stored, so a
            // null printer address from newInstance becomes "no_address", the value the printer
            // button tests for.
            tipo_boleta=getArguments().getString(TIPO_BOLETA, "AFECTA");
            printer_address = getArguments().getString(PRINTER_ADDRESS,"no_address");
        }
        // The host activity is cached for dialogs, the application context and the request queue;
        // the cast requires the host to be an AppCompatActivity.
        activity=(AppCompatActivity) getActivity();
        // Runs after the arguments are read because the request body and the Authorization header
        // use rut_comercio, nombre_usuario and auth_token. Volley delivers the response on the
        // main thread after onCreate returns, so the false values set a few lines below are the
        // starting state and the response, when it arrives, sets the final ones.
        esta_habilitado();


        // Kept for payWithCash, which shows the payment dialog through this manager.
        manager = getFragmentManager();

        // The default adapter is null on a device without Bluetooth; updatePrinterState wraps its
        // isEnabled call in a try so that case shows the Bluetooth-off state.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        application = (BaseApplication) activity.getApplicationContext();

        comercio_habilitado =false;
        usuario_habilitado =false;

        // Registers on the application-wide controller so every Bluetooth change repaints the
        // printer button; updatePrinterState writes to button_printer_state, which is assigned in
        // onCreateView.
        application.bluetoothController.setBluetoothListener(new BluetoothController.BluetoothListener() {
            @Override
            public void onBluetoothChange(boolean enable) {
                updatePrinterState();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        activity.setTitle("Menú");
        // Each new view starts with an empty sale: a fresh list and a zero total.
        productItems = new ArrayList<>();

        totalPrice = 0;
        // Must run after productItems is created because the adapter keeps a reference to that
        // list.
        buildRecyclerView(view);

        // Overrides the argument value so the sale starts as AFECTA, in step with the green
        // background set at the end of this method and with the text that updateBoletaState
        // toggles from.
        tipo_boleta="AFECTA";

        button_1 = view.findViewById(R.id.button_1);
        button_2 = view.findViewById(R.id.button_2);
        button_3 = view.findViewById(R.id.button_3);
        button_4 = view.findViewById(R.id.button_4);
        button_5 = view.findViewById(R.id.button_5);
        button_6 = view.findViewById(R.id.button_6);
        button_7 = view.findViewById(R.id.button_7);
        button_8 = view.findViewById(R.id.button_8);
        button_9 = view.findViewById(R.id.button_9);
        button_0 = view.findViewById(R.id.button_0);
        button_00 = view.findViewById(R.id.button_00);
        button_000 = view.findViewById(R.id.button_000);

        button_c = view.findViewById(R.id.button_c);

        button_sub = view.findViewById(R.id.button_sub);
        button_mult = view.findViewById(R.id.button_mult);

        button_send = view.findViewById(R.id.button_send);
        // The direct-pay button is looked up under the id clear_all.
        button_send_direct = view.findViewById(R.id.clear_all);
        button_enter = view.findViewById(R.id.button_enter);
        // The product name field is looked up under the id button_edit.
        text_view_edit_item =view.findViewById(R.id.button_edit);

        numeric_screen = view.findViewById(R.id.numeric_screen);
        total_screen= view.findViewById(R.id.total_screen);

        button_printer_state = view.findViewById(R.id.printer_state);
        button_boleta_state = view.findViewById(R.id.boleta_excenta);

        //Actualiza estado de la impresora (al inicio)
        updatePrinterState();

        // Digit keys 1 to 9 show the name field and append their digit through
        // actualizarPantallaCalculadora, which refuses it when a length limit would be passed.
        button_1.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("1");
            }
        });


        button_2.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("2");
            }
        });


        button_3.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("3");
            }
        });


        button_4.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("4");
            }
        });


        button_5.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("5");
            }
        });


        button_6.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("6");
            }
        });


        button_7.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("7");
            }
        });


        button_8.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("8");
            }
        });


        button_9.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                text_view_edit_item.setVisibility(View.VISIBLE);
                actualizarPantallaCalculadora("9");
            }
        });


        // Zero keys are ignored on an empty screen or right after an operator, so no operand can
        // start with 0; for example "12x" followed by "0" stays "12x", while "12" becomes "120".
        button_0.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                String screen_text = numeric_screen.getText().toString();
                if(!screen_text.isEmpty() && !screen_text.endsWith("+") && !screen_text.endsWith("-") && !screen_text.endsWith("x")){
                    actualizarPantallaCalculadora("0");
                }
            }
        });


        button_00.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                String screen_text = numeric_screen.getText().toString();
                if(!screen_text.isEmpty() && !screen_text.endsWith("+") && !screen_text.endsWith("-") && !screen_text.endsWith("x")){
                    actualizarPantallaCalculadora("00");
                }
            }
        });


        button_000.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                String screen_text = numeric_screen.getText().toString();
                if(!screen_text.isEmpty() && !screen_text.endsWith("+") && !screen_text.endsWith("-") && !screen_text.endsWith("x")){
                    actualizarPantallaCalculadora("000");
                }

            }
        });


        // Minus is appended directly, without the length check, unless the text already ends in
        // "-" or "x". It is allowed on an empty screen, giving a leading "-" that updateProducts
        // treats as a discount; "5" becomes "5-", but "5-" stays "5-".
        button_sub.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                if(!numeric_screen.getText().toString().endsWith("-") && !numeric_screen.getText().toString().endsWith("x")){
                    String nuevo_texto = numeric_screen.getText().toString()+"-";

                    numeric_screen.setText(nuevo_texto);
                }
            }
        });


        // Multiply is refused on an empty screen or after an operator. Text without "x" gets one;
        // text that already has "x" gets another only when it contains "-" and its last "-" piece
        // already holds an "x". For example "2x3" stays "2x3", "2x3-5" stays "2x3-5", but "2-5x3"
        // becomes "2-5x3x".
        button_mult.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                String screen_text = numeric_screen.getText().toString();
                if(!screen_text.isEmpty() && !screen_text.endsWith("-") && !screen_text.endsWith("x")){
                    if(!screen_text.contains("x")){
                        screen_text = screen_text+"x";
                        numeric_screen.setText(screen_text);
                    }else{
                        if(screen_text.contains("-")){
                            String[] cadenas_seguidas = screen_text.split("\\-");
                            if(cadenas_seguidas[cadenas_seguidas.length-1].contains("x")){
                                screen_text=screen_text+"x";
                                numeric_screen.setText(screen_text);
                            }
                        }
                    }

                }
            }
        });

        //Si editamos el nombre del producto
        button_enter.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Does nothing on an empty screen or a lone "-", because updateProducts requires at
                // least one digit. An empty name field gives null, which makes addProduct use the
                // automatic "Item N" label.
                if (!numeric_screen.getText().toString().replace("-", "").isEmpty()) {
                    //Obtener texto del edittext
                    String txtEditValue = String.valueOf(text_view_edit_item.getText());
                    //Si es vacio es null si no es el valor de nombre de producto
                    if (txtEditValue.isEmpty()) {
                        nombre_producto = null;
                    } else {
                        nombre_producto = txtEditValue;
                    }
                    text_view_edit_item.setVisibility(View.INVISIBLE);
                    text_view_edit_item.setText("");

                    updateProducts();
                }
            }
        });


        // Backspace removes the last character whether it is a digit or an operator, then clears
        // any error that actualizarPantallaCalculadora set on the screen.
        button_c.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v){

                String screen_text = numeric_screen.getText().toString();
                if(!screen_text.isEmpty()){
                    screen_text = screen_text.substring(0, screen_text.length() - 1);
                    numeric_screen.setText(screen_text);
                }
                numeric_screen.setError(null);
            }
        });

        //Encender/apagar estado bluetooth, opcion cambiar impresora paso a pantalla cambiar impresora
        button_printer_state.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Three cases: Bluetooth off asks the system to enable it; Bluetooth on without a
                // printer connection either opens device selection when no address is stored or
                // tries to connect to the stored one; when already connected the click does
                // nothing.
                if(!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 0);
                }else if(!application.bluetoothController.checkBluetoothStatus()){

                    if(printer_address.equals("no_address")){

                        Intent intent = new Intent(activity.getApplicationContext(),DeviceList.class);
                        // Started on the activity rather than the fragment, so the activity
                        // receives the selection result.
                        activity.startActivityForResult(intent, 0);

                    }else if(!application.bluetoothController.connectBluetooth()){
                        // Shown only when connecting to the stored printer fails; the dialog has
                        // just a positive button, so closing it any other way keeps the stored
                        // printer.
                        new AlertDialog.Builder(activity)
                                .setTitle("No se ha encontrado la impresora")
                                .setMessage("¿Desea olvidarla y realizar una nueva busqueda?")
                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((MainActivity)activity).olvidarImpresora();

                                        // After MainActivity forgets the stored printer, the
                                        // device list is opened as in the no-address case above.
                                        Intent intent = new Intent(activity.getApplicationContext(),DeviceList.class);
                                        activity.startActivityForResult(intent, 0);
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        //cambio de es excenta
        button_boleta_state.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                updateBoletaState();
            }
        });


        //Pagar
        button_send.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                payWithCash();
            }
        });

        //Pagar
        button_send_direct.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The button is disabled before PrintingActivity starts, so a second tap cannot
                // start another one; onResume enables it again when this screen comes back. If the
                // guard fails the button stays enabled and nothing happens.
                if(totalPrice>0 && comercio_habilitado && usuario_habilitado){
                    button_send_direct.setEnabled(false);
                    payWithCashDirect();
                }
            }
        });


        // Green matches the AFECTA state that tipo_boleta was reset to earlier in this method;
        // updateBoletaState switches between this colour and the pink one.
        button_boleta_state.setBackgroundColor(getResources().getColor(R.color.greenwather));

        return view;
    }

    /**
     * Forwards the uri to the host listener set in onAttach; between onDetach and the next
     * onAttach the listener is null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching fails with a
        // RuntimeException.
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
        // Drops the host reference so a detached fragment does not keep the activity.
        mListener = null;
    }

    /**
     * Turns the calculator expression into list rows and updates totalPrice. Precondition:
     * numeric_screen is not empty, because substring(0,1) throws on "". button_enter checks this
     * before calling. A leading "-" marks the first "+" segment as a discount. Inside a segment,
     * the part before the first "-" is a product and every later part is a discount. Example:
     * "1000-200" adds product 1000 and discount 200, so the total is 800. "-200+1000" adds
     * discount 200 and product 1000, so the total is also 800. Integer.parseInt throws on an empty
     * piece, which only a lone "-" leaves; button_enter does not call this for it.
     */
    public void updateProducts(){
        String screen_text = numeric_screen.getText().toString();
        numeric_screen.setText("");
        boolean negativo = false;
        // Reads the first character, so an empty screen throws here; a leading "-" is removed and
        // remembered in negativo.
        String letra = screen_text.substring(0,1);
        if(letra.equals("-")){
            screen_text = screen_text.substring(1,screen_text.length());
            negativo=true;
        }

        // No keypad button in this class types "+", so this split normally yields one segment; the
        // loop still handles several.
        String[] cadenas_separadas = screen_text.split("\\+");

        for(int i=0;i<cadenas_separadas.length;i++){
            // Segments holding "-" give a product from their first piece and a discount from every
            // later piece; segments without "-" give a single row.
            if(cadenas_separadas[i].contains("-")){
                String[] cadenas_seguidas = cadenas_separadas[i].split("\\-");

                for(int j=0;j<cadenas_seguidas.length;j++){
                    if(j==0){
                        // For a multiplied first piece, precio is the product of all factors and
                        // min the smallest one, used as the count in the label. For example
                        // "3x500-100" gives factors 3 and 500, so addProduct(0, 1500, 3) is
                        // called, labelled "Item 1 (3)", and the piece "100" then adds a discount
                        // of 100, for a total of 1400.
                        if(cadenas_seguidas[j].contains("x")){
                            String[] cadenas_negativas_multiplicadas = cadenas_seguidas[j].split("x");
                            int min = 0;
                            int precio = 1;

                            for(String n_m : cadenas_negativas_multiplicadas){
                                int aux= Integer.parseInt(n_m);


                                Log.e("cuanto multiplica1",String.valueOf(aux));

                                if(min == 0 || min>aux){
                                    min = aux;
                                }
                                precio = precio * aux;
                            }
                            // With a leading "-", the multiplied first piece becomes a discount of
                            // the full product instead of a product row.
                            if(i==0 && negativo){
                                addDiscount(0,precio);
                            }else{
                                addProduct(0,precio,min);
                            }
                        }else{
                            if(i==0 && negativo){
                                addDiscount(Integer.parseInt(cadenas_seguidas[j]),Integer.parseInt(cadenas_seguidas[j]));
                            }else{
                                addProduct(Integer.parseInt(cadenas_seguidas[j]),Integer.parseInt(cadenas_seguidas[j]));
                            }

                        }

                    }else{
                        // Later pieces with "x" become one discount of the product of their
                        // factors, with 0 as the first value; "1000-2x100" subtracts 200.
                        if(cadenas_seguidas[j].contains("x")){
                            String[] cadenas_negativas_multiplicadas = cadenas_seguidas[j].split("x");
                            int precio = 1;

                            for(String n_m : cadenas_negativas_multiplicadas){
                                Log.e("cuanto multiplica2",String.valueOf(Integer.parseInt(n_m)));
                                precio=precio*Integer.parseInt(n_m);
                            }

                            addDiscount(0,precio);
                        }else{

                            addDiscount(Integer.parseInt(cadenas_seguidas[j]),Integer.parseInt(cadenas_seguidas[j]));
                        }

                    }
                }
            }else{

                // Without "-", precio_previo ends as the product of every factor except the last,
                // and precio as the product of all. For example "3x500": after 3, precio_previo is
                // 1 and precio is 3; after 500, precio_previo is 3 and precio is 1500, so
                // addProduct(3, 1500, 3) is called.
                if(cadenas_separadas[i].contains("x")){
                    String[] cadenas_multiplicadas = cadenas_separadas[i].split("x");
                    int min = 0;
                    int precio_previo = 0;
                    int precio = 1;
                    for(String c_m : cadenas_multiplicadas){

                        int aux = Integer.parseInt(c_m);
                        Log.e("cuanto multiplica3",String.valueOf(aux));
                        if(min == 0 || min>aux){
                            min = aux;
                        }
                        // producto de los factores anteriores al actual
                        precio_previo = precio;
                        precio = aux * precio;


                    }
                    // With a leading "-", this multiplied segment becomes a discount of precio
                    // instead of a product.
                    if(i==0 && negativo){
                        addDiscount(precio_previo,precio);
                    }else{
                        addProduct(precio_previo,precio,min);
                    }
                }else{
                    // A plain number passes the same value as both arguments, so the row shows it
                    // and the total changes by it.
                    if(i==0 && negativo){
                        addDiscount(Integer.parseInt(cadenas_separadas[i]),Integer.parseInt(cadenas_separadas[i]));
                    }else{
                        addProduct(Integer.parseInt(cadenas_separadas[i]),Integer.parseInt(cadenas_separadas[i]));
                    }

                }
            }
        }
        // The amount is formatted with the default locale's grouping, so the separator shown
        // depends on the device language.
        String total = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
        String texto = "Pagar total " + total;
        button_send.setText(texto);
        total_screen.setText(total);
        // A full refresh is used because one expression can append several rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * The second argument is what changes totalPrice; the first is only stored in the row. An
     * unnamed row is numbered by the list size, discounts included, so after one product and one
     * discount the next one is "Item 3".
     */
    public void addProduct(int precio, int cantidad){

        totalPrice = totalPrice + cantidad;
        if(nombre_producto!=null){
            productItems.add(new ProductItem(nombre_producto + "   ", precio, cantidad, 0));
        }else{
            productItems.add(new ProductItem("Item " + Integer.toString(productItems.size() + 1) + "   ", precio, cantidad, 0));
        }
        nombre_producto = null;
    }

    /**
     * Same as the two-argument form, but the label carries cuantos in parentheses, such as "Item 1
     * (3)" for a multiplied entry whose smallest factor is 3.
     */
    public void addProduct(int precio, int cantidad, int cuantos){
        totalPrice = totalPrice + cantidad;
        if(nombre_producto!=null){
            productItems.add(new ProductItem(nombre_producto + " (" + Integer.toString(cuantos)+ ")", precio, cantidad, 0));
        }else{
            productItems.add(new ProductItem("Item " + Integer.toString(productItems.size() + 1) + " (" + Integer.toString(cuantos)+ ")", precio, cantidad, 0));
        }
        nombre_producto = null;
    }

    /**
     * Discount rows are type 1 and are always labelled "descuento "; they do not consume
     * nombre_producto, so a typed name stays for the next product row.
     */
    public void addDiscount(int precio, int cantidad){
        totalPrice = totalPrice - cantidad;
        productItems.add(new ProductItem("descuento ", precio, cantidad, 1 ));
    }

    /**
     * Replaces every discount row with one combined discount at the end of the list. Indices are
     * collected from last to first so each removal leaves the indices still to be removed
     * unchanged. For example rows [A, d200, B, d100] give indices 3 then 1 and a sum of 300,
     * leaving [A, B, descuento 300]. removeProduct adds each amount back to totalPrice and
     * addDiscount then subtracts the sum. Nothing happens when the list has no discount.
     */
    private void descuentoTotal(){
        ArrayList<Integer> change = new ArrayList<Integer>();
        int descuentos = 0;

        for(int i= productItems.size()-1;i>-1;i--){
            ProductItem productItem = productItems.get(i);
            if(productItem.getType()==1){
                change.add(i);
                descuentos = descuentos+productItem.getIntValue();
            }
        }

        if(!change.isEmpty()){
            for(Integer c : change){
                removeProduct(c);
            }
            addDiscount(0,descuentos);

            String total = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
            String texto = "Pagar total " + total;
            button_send.setText(texto);
            total_screen.setText(total);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges the discounts first, so the arrays hold the product rows followed by at most one
     * discount. The row type is not copied into the arrays; only the label and getIntValue are.
     */
    public void getProductList(){
        descuentoTotal();

        productList = new String[productItems.size()];
        productPriceList = new int[productItems.size()];

        for(int i = 0; i< productItems.size(); i++ ){
            ProductItem productItem = productItems.get(i);
            productList[i] = productItem.getName();
            productPriceList[i] = productItem.getIntValue();
        }
    }

    /**
     * Undoes the row's effect on the total according to its type: a product's amount is subtracted
     * and a discount's is added back. Used by the row delete button and by descuentoTotal;
     * notifyItemRemoved lets the adapter shift the rows below.
     */
    public void removeProduct(int position){

        ProductItem productItem = productItems.get(position);
        productItems.remove(position);
        if(productItem.getType()==0){
            totalPrice = totalPrice - productItem.getIntValue();
        }else{
            totalPrice = totalPrice + productItem.getIntValue();
        }

        String total = "$" + NumberFormat.getIntegerInstance().format(totalPrice);
        String texto = "Pagar total " + total;
        button_send.setText(texto);
        total_screen.setText(total);
        adapter.notifyItemRemoved(position);

    }

    /**
     * The adapter wraps productItems directly, so rows appear only after the notify calls made by
     * updateProducts, removeProduct and descuentoTotal.
     */
    public void buildRecyclerView(View view){
        recyclerView= view.findViewById(R.id.RecyclerView);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setHasFixedSize(true);
        adapter= new ProductAdapter(productItems);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The delete action on a row removes it by the adapter position it reports.
        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            public void OnDeleteClick(int position) {
                removeProduct(position);
            }
        });
    }

    /**
     * Does nothing unless the total is positive and both enable flags are set. getProductList must
     * run before newInstance because it fills the arrays passed to the dialog and can replace the
     * discount rows.
     */
    public void payWithCash(){
        if(totalPrice>0 && comercio_habilitado && usuario_habilitado){
            getProductList();
            DialogFragment fragment = PayMethodDialog.newInstance(totalPrice,productList,productPriceList,nombre_comercio,rut_comercio,nombre_usuario,rut_usuario_comercio,direccion,ciudad,telefono,auth_token,tipo_boleta);
            fragment.show(manager,"PAY");
        }
    }

    /**
     * Sends the same sale data as payWithCash straight to PrintingActivity as Intent extras, with
     * metodo_pago fixed to 1.
     */
    public void payWithCashDirect(){
        if(totalPrice>0 && comercio_habilitado && usuario_habilitado){
            getProductList();
            Intent intent = new Intent(getContext(), PrintingActivity.class);
            intent.putExtra("total", totalPrice);
            intent.putExtra("metodo_pago", 1);
            intent.putExtra("product_names", productList);
            intent.putExtra("product_prices",productPriceList);
            intent.putExtra("rut_comercio",rut_comercio);
            intent.putExtra("nombre_comercio",nombre_comercio);
            intent.putExtra("rut_usuario_comercio",rut_usuario_comercio);
            intent.putExtra("nombre_usuario",nombre_usuario);
            intent.putExtra("direccion",direccion);
            intent.putExtra("ciudad",ciudad);
            intent.putExtra("telefono",telefono);
            intent.putExtra("auth_token",auth_token);
            intent.putExtra("tipo_boleta",tipo_boleta);

            startActivity(intent);
        }
    }

    /**
     * actualizar pantalla de calculadora, validando el largo de los valores ingresados
     *
     * @param nuevo_valor nuevo caracter en la pantalla de lacalculadora
     */

    private void actualizarPantallaCalculadora(String nuevo_valor){
        // The checks run on the text as it would be, so "00" and "000" count all their digits.
        String screen_text = numeric_screen.getText().toString()+nuevo_valor;
        // Starts valid and is set to false by any broken limit; the text on screen changes only
        // when it stays true.
        boolean valida =true;
        // With "-", each piece between minus signs is checked on its own: multiplied factors may
        // have at most 7 digits. For example after "12345678x" is typed, pressing "2" gives the
        // factor "12345678" with 8 digits, so the digit is refused.
        if(screen_text.contains("-")){
            String[] cadenas_seguidas = screen_text.split("\\-");

            for(int j=0;j<cadenas_seguidas.length;j++){
                if(j==0){
                    if(cadenas_seguidas[j].contains("x")){
                        String[] cadenas_negativas_multiplicadas = cadenas_seguidas[j].split("x");

                        for(String n_m : cadenas_negativas_multiplicadas){
                            if(n_m.length()>7){
                                valida=false;
                            }
                        }
                    }
                }else{
                    if(cadenas_seguidas[j].contains("x")){
                        String[] cadenas_negativas_multiplicadas = cadenas_seguidas[j].split("x");

                        for(String n_m : cadenas_negativas_multiplicadas){
                            if(n_m.length()>7){
                                valida=false;
                            }
                        }
                    }
                }
                // Every part, plain or multiplied, keeps at most 9 digits like a plain amount, so
                // its value stays under the receipt maximum and fits parseInt and the product.
                if(cadenas_seguidas[j].replace("x","").length()>9){
                    valida=false;
                }
            }
        }else{
            // Without "-", a multiplied expression keeps each factor at 7 digits or fewer and all
            // its digits together at 9 or fewer; "12345x6789" followed by "0" would have 10
            // digits, so it is refused.
            if(screen_text.contains("x")){
                String[] cadenas_negativas_multiplicadas = screen_text.split("x");

                for(String n_m : cadenas_negativas_multiplicadas){
                    if(n_m.length()>7){
                        valida=false;
                    }
                }
                if(screen_text.replace("x","").length()>9){
                    valida=false;
                }

            }else{
                // At most 9 digits, which the error text calls the receipt maximum.
                if(screen_text.length()>9){
                    valida=false;
                }
            }

        }
        // On refusal the screen text stays as it was and an error shows on numeric_screen until
        // backspace clears it.
        if(valida){
            screen_text = numeric_screen.getText().toString()+nuevo_valor;
            numeric_screen.setText(screen_text);
        }else{
            numeric_screen.setError("Valor ingresado superará valor máximo de boleta.");
        }

    }


    /**
     * Actualiza el botón con el estado de la impresora y del bluetooth
     *
     * */
    private void updatePrinterState(){
        // Three states: printer connected shows ON in green; Bluetooth on but not connected shows
        // OFF in the accent colour; Bluetooth off, or any exception from the adapter such as a
        // null one, shows BT OFF in red.
        if(application.bluetoothController.checkBluetoothStatus()){
            button_printer_state.setText(R.string.printer_state_ON);
            button_printer_state.setBackgroundColor(Color.GREEN);
        }else{
            try {
                if(bluetoothAdapter.isEnabled()){

                    button_printer_state.setText(R.string.printer_state_OFF);
                    button_printer_state.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorAccent));
                }else{

                    button_printer_state.setText(R.string.printer_state_BT_OFF);
                    button_printer_state.setBackgroundColor(Color.RED);
                }
            } catch (Exception e) {
                Log.e("Bluetooth", "No instalado");

                button_printer_state.setText(R.string.printer_state_BT_OFF);
                button_printer_state.setBackgroundColor(Color.RED);
            }
        }
    }

    /**
     * Toggles by the button's current text, so the text must be exactly "AFECTA" or "EXENTA"; any
     * other text leaves tipo_boleta and the colour unchanged. The new value reaches payment
     * through tipo_boleta.
     */
    private void updateBoletaState(){
        String text = (String) button_boleta_state.getText();
        if(text.equals("AFECTA")){
            button_boleta_state.setText("EXENTA");
            tipo_boleta="EXENTA";
            button_boleta_state.setBackgroundColor(getResources().getColor(R.color.rosado));
        }else{
            if(text.equals("EXENTA")){
                button_boleta_state.setText("AFECTA");
                tipo_boleta="AFECTA";
                button_boleta_state.setBackgroundColor(getResources().getColor(R.color.greenwather));
            }
        }
    }

    /**
     * Asks the server whether the shop and the user may sell. The JSON body carries rut_comercio
     * and nombre_usuario, the latter under the key nombre_usuario_comercio, with the session token
     * as a Bearer header. The "codigo" string in the response sets the two enable flags; any other
     * code leaves them as they were.
     */
    public void esta_habilitado(){
        /** POST request
         *
         *  creamos un Map en el cual cargar los parametros de la solicitud POST
         *  y un JSONObject que es el que finalmente se enviará al servidor.
         *
         * */
        Map<String, String> params = new HashMap<>();
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio", nombre_usuario);
        JSONObject parameters_json = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, "https://api.service.example/consultar/contrato/habilitado", parameters_json,
                        new Response.Listener<JSONObject>(){
                            @Override
                            public void onResponse(JSONObject response){       //Este método se ejecuta si no existe un error de comunicación entre el servidor y la app
                                try {
                                    // getString throws when "codigo" is missing; the empty catch
                                    // then leaves both flags unchanged, which keeps payment
                                    // blocked.
                                    String status  = response.getString("codigo");

                                    switch(status){
                                        case "200":
                                            comercio_habilitado=true;
                                            usuario_habilitado=true;
                                            break;
                                        case "417":
                                            comercio_habilitado=false;
                                            usuario_habilitado=false;
                                            // For 417 both flags are false, and closing the dialog
                                            // by dismiss or cancel logs the user out.
                                            AlertDialog.Builder alert= new AlertDialog.Builder(activity).setMessage(R.string.todo_inhabilitado_message).setTitle(R.string.todo_inhabilitado_title);

                                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface){
                                                    logout();
                                                }
                                            });
                                            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                    logout();
                                                }
                                            });
                                            alert.create().show();
                                            break;
                                        case "418":
                                            comercio_habilitado=true;
                                            usuario_habilitado=false;
                                            // For 418 the shop may sell but the user may not; the
                                            // dialog logs out when closed, as for 417.
                                            alert= new AlertDialog.Builder(activity).setMessage(R.string.usuario_inhabilitado_message).setTitle(R.string.usuario_inhabilitado_title);

                                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface){
                                                    logout();
                                                }
                                            });
                                            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                    logout();
                                                }
                                            });
                                            alert.create().show();
                                            break;
                                        case "419":
                                            comercio_habilitado=false;
                                            usuario_habilitado=true;
                                            alert= new AlertDialog.Builder(activity).setMessage(R.string.comercio_inhabilitado_message).setTitle(R.string.comercio_inhabilitado_title);
                                            // For 419 the dialog has no listeners, so the session
                                            // continues but payment stays blocked because
                                            // comercio_habilitado is false.
                                            alert.create().show();
                                            break;
                                        case "420":
                                            comercio_habilitado=false;
                                            usuario_habilitado=false;
                                            // For 420 the host activity is closed at once, without
                                            // a dialog and without clearing the stored login.
                                            activity.finish();
                                            break;
                                    }

                                } catch (Exception e){

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error branch is empty, so a failed request only leaves both flags
                        // at their starting false values and the pay buttons do nothing.
                        if (error instanceof TimeoutError){
                        } else if(error instanceof NoConnectionError){
                        } else if (error instanceof AuthFailureError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof NetworkError) {
                        } else if (error instanceof ParseError) {
                        }
                    }
                }){

                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> headers = new HashMap<>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type","application/json");
                        headers.put("Authorization", "Bearer "+auth_token);

                        return headers;
                    }
                };

        // añadimos este request a la cola
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,1,1));
        // The retry policy set just above uses an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1; the request goes to the shared queue obtained through the activity.
        VolleyQueue.getInstance(activity).addToRequestQueue(jsObjRequest);
    }

    /**
     * Contract the host activity must implement, checked in onAttach and used by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Enables the direct-pay button again; it was disabled before PrintingActivity started, so
        // returning here allows another sale.
        button_send_direct.setEnabled(true);
    }
    /**
     * Marks the session as logged out in the "login" preferences, erases everything in "shop_info"
     * and closes the host activity; apply writes both preference changes in the background.
     */
    private void logout(){
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("login",Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();

        final SharedPreferences shop_info = activity.getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        shop_info.edit().clear().apply();

        activity.finish();
    }

}
