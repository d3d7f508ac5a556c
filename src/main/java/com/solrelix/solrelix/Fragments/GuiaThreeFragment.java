/*
 * Lets the user key in the lines of a transfer guide for a chosen client and hands them to
 * GuiaPrintingActivity for printing. newInstance packs the merchant, user, client and
 * transfer-type strings into arguments, which onCreateView unpacks into fields before it asks the
 * server whether the merchant and user are enabled. Each tap of the enter button runs
 * updateProducts, which parses the price field into ProductItem lines through addProduct, while
 * the list's delete button runs removeProduct; both adjust totalPrice as lines come and go. The
 * send button runs payWithCashDirect, which starts the printing activity only once the total is
 * positive and the server has marked both merchant and user enabled.
 */
package com.solrelix.solrelix.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetoothprinter.Utils.BluetoothUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrelix.solrelix.DataStructure.DatabaseHelper;
import com.solrelix.solrelix.GuiaPrintingActivity;
import com.solrelix.solrelix.Product.ProductAdapter;
import com.solrelix.solrelix.Product.ProductItem;
import com.solrelix.solrelix.R;
import com.solrelix.solrelix.VolleyQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuiaThreeFragment extends Fragment {


    /**
     * Builds the fragment with every value stored as a string argument under its own key.
     * onCreateView reads them back by the same keys, so renaming a key on one side leaves the
     * matching field null.
     */
    public static Fragment newInstance(String nombre_comercio,String rut_comercio,String id_usuario,String rut_usuario_comercio, String nombre_usuario,String direccion,String ciudad,String telefono, String auth_token,
                                       String tipo_traslado,String rut_cliente,String nombre_cliente,String giro_cliente,String direccion_cliente,String email_cliente,String comuna_cliente){
        GuiaThreeFragment fragment = new GuiaThreeFragment();
        Bundle args = new Bundle();


        args.putString("rut_comercio",rut_comercio);
        args.putString("auth_token", auth_token);
        // The user id goes in twice, under "id" and "usuario_id", because onCreateView reads each
        // key into its own field.
        args.putString("id", id_usuario);
        args.putString("usuario_id",id_usuario);
        args.putString("nombre_comercio",nombre_comercio);
        args.putString("nombre_usuario",nombre_usuario);
        args.putString("direccion",direccion);
        args.putString("ciudad",ciudad);
        args.putString("telefono",telefono);

        args.putString("rut_cliente",rut_cliente);
        args.putString("nombre_cliente",nombre_cliente);
        args.putString("giro_cliente",giro_cliente);
        args.putString("direccion_cliente",direccion_cliente);
        args.putString("email_cliente",email_cliente);
        args.putString("rut_usuario_comercio",rut_usuario_comercio);
        args.putString("comuna_cliente",comuna_cliente);
        args.putString("tipo_traslado",tipo_traslado);

        // Arguments survive re-creation of the fragment by the system, so onCreateView reads its
        // values from here and not from fields set in this method.
        fragment.setArguments(args);
        return fragment;
    }


    RecyclerView.LayoutManager layoutManager;
    /**
     * Lines shown in the list. buildRecyclerView gives this list to the adapter, and
     * updateProducts and removeProduct notify that adapter after changing it.
     */
    ArrayList<ProductItem> productItems;
    RecyclerView recyclerView;
    ProductAdapter adapter;
    private int graphColor;

    public void onCreate(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    /**
     * Parses the price field and adds one or more product lines to the list. The "+" sign
     * separates several prices, for example "1000+500" adds two lines of 1000 and 500. A part
     * containing "-" is split on "-": its first piece is the line and each later piece a discount
     * line. If that first piece contains "x", its factors are multiplied together, for example
     * "3x200" gives the value 600 and a quantity of 3, the smallest factor. A price that is not
     * whole numbers joined by these signs, or that holds a zero, is refused with a message and
     * left in the field.
     */
    public void updateProducts() {

        // Appending "" turns the field's CharSequence into a String.
        String precio_ingresado = precio_producto.getText() + "";
        // The pattern admits only whole numbers without a leading zero, joined by "-", "+" or "x".
        // Every piece split out below is therefore a run of digits starting with 1 to 9, and
        // inputs such as "0", "10-", "x5" and "1.5" are refused.
        if (!precio_ingresado.matches("[1-9]\\d*([-+x][1-9]\\d*)*")) {
            Toast.makeText(getContext(), "Precio no válido", Toast.LENGTH_SHORT).show();
            return;
        }
        Integer cantidad;
        // An empty quantity counts as 1, and the field is refilled so the user sees the value that
        // was used.
        if(TextUtils.isEmpty(cantidad_producto.getText().toString())){

            cantidad = 1;
            cantidad_producto.setText("1");
        }else{
            String cantidad_ingresada = cantidad_producto.getText() + "";
            // The quantity applies only to plain prices further down. Parts that hold "x" or "-"
            // ignore it.
            cantidad = Integer.valueOf(cantidad_ingresada);

        }

    if(cantidad != null && !cantidad.equals("null")){
        // Each "+" part becomes its own line or group of lines. For "250+100" with quantity 3 this
        // gives two lines, 750 and 300, because the local cantidad keeps 3 even after the first
        // part resets the field to "1".
        String[] corte_productos = precio_ingresado.split("\\+");
        for (int w=0; w<corte_productos.length; w++){


                // Parts with a discount or a multiplication go through the split below. A bare
                // number goes to the else branch, where the quantity multiplies it.
                if(corte_productos[w].contains("-") || corte_productos[w].contains("x")) {
                    // For "1000-100-50" this gives ["1000","100","50"], which becomes one line of
                    // 1000 and two discount lines of -100 and -50. A part with no "-" comes back
                    // whole as a single element.
                    String[] corte_productos2 = corte_productos[w].split("\\-");

                    // Tracks the smallest factor found in an "x" expression. It is passed as the
                    // quantity, and the product over it as the unit price.
                    int cantidad_producto_selected = 0;
                    // This holds the running product of the factors. It starts at 1 so that the
                    // first multiplication yields the first factor.
                    int modpreciocant = 1;
                    for (int j = 0; j < corte_productos2.length; j++) {

                        if (j == 0)
                        {
                            if (corte_productos2[j].contains("x"))
                            {
                                String[] corte_productos3 = corte_productos2[j].split("x");

                                for(String factor : corte_productos3){
                                    int valor = Integer.parseInt(factor);

                                    // The zero test seeds the minimum with the first factor. For
                                    // "2x3x50" the minimum settles at 2 and the product at 300, so
                                    // the line gets a unit price of 150. The divisor is never zero
                                    // because the pattern rejects zero factors.
                                    if(cantidad_producto_selected == 0 || cantidad_producto_selected > valor){
                                        cantidad_producto_selected = valor;
                                    }
                                    modpreciocant *= valor;

                                }
                                // The unit price is the product over the smallest factor, e.g.
                                // 200 for "3x200". The inputs are cleared after addProduct has
                                // read the product name.
                                addProduct(modpreciocant / cantidad_producto_selected,modpreciocant,cantidad_producto_selected);
                                // Clearing the name here means that any discount lines that follow
                                // in the same part are added with a blank name.
                                nombre_producto.setText("");
                                cantidad_producto.setText("1");
                                precio_producto.setText("");
                            }

                            else {
                                // A first piece without "x", such as "1000" in "1000-100", becomes
                                // one line whose value equals its price. The quantity field is not
                                // applied here.
                                int total_producto = Integer.parseInt(corte_productos2[j]);
                                addProduct(Integer.parseInt(corte_productos2[j]),total_producto);
                                nombre_producto.setText("");
                                cantidad_producto.setText("1");
                                precio_producto.setText("");

                            }
                        }
                        else
                        {
                            // Each piece after the first "-" is a discount, added as a line of
                            // its own with a negative value.
                            if (corte_productos2[j].contains("x"))
                            {
                                String[] corte_productos3 = corte_productos2[j].split("x");

                                // The product restarts at 1 so that factors from the first piece
                                // don't carry into the discount. With this, "1000-2x50" subtracts
                                // 100.
                                modpreciocant = 1;
                                for(String factor : corte_productos3){
                                    int valor = Integer.parseInt(factor);
                                    modpreciocant *= valor;
                                }
                                addProduct(-modpreciocant,-modpreciocant);

                            }

                            else {
                                int valor = Integer.parseInt(corte_productos2[j]);
                                // A discount line passes the negative amount as both arguments, so
                                // totalPrice drops by that amount.
                                addProduct(-valor,-valor);
                            }

                        }
                    }

                }
                else {
                    // A plain price with a quantity of 2 or more becomes one line whose value is
                    // price times quantity. For example, "250" with quantity 4 gives a value of
                    // 1000 at a unit price of 250.
                    if(cantidad >=2){
                        int modpreciocant = Integer.parseInt(corte_productos[w]) * cantidad;
                        int precio_unitario = Integer.parseInt(corte_productos[w]);
                        Log.e("multiplica" , String.valueOf(modpreciocant));
                        addProduct(precio_unitario,modpreciocant,cantidad);
                        nombre_producto.setText("");
                        cantidad_producto.setText("1");
                        precio_producto.setText("");

                    }else{
                        // With a quantity of 1, the line value is the price itself.
                        int valorcant = Integer.parseInt(corte_productos[w]);
                        // The first argument is the unit price. addProduct stores every line with
                        // type 0, so removeProduct subtracts it again.
                        addProduct(Integer.parseInt(corte_productos[w]),valorcant);
                        nombre_producto.setText("");
                        cantidad_producto.setText("1");
                        precio_producto.setText("");
                    }
                }

            String price = "$"+NumberFormat.getIntegerInstance().format(totalPrice);
            // This runs at the end of each "+" part, so the list shows every line added so far,
            // including the several rows that a single part with discounts can add.
            adapter.notifyDataSetChanged();
        }

    }else{

        String[] corte_productos = precio_ingresado.split("\\+");
        for (int w=0; w<corte_productos.length; w++){


            if(corte_productos[w].contains("-")) {
                String[] corte_productos2 = corte_productos[w].split("\\-");
                for (int j = 0; j < corte_productos2.length; j++) {

                    int cantidad_producto_selected = 0;
                    int modpreciocant = 1;
                    if (j == 0)
                    {
                        if (corte_productos2[j].contains("x"))
                        {
                            String[] corte_productos3 = corte_productos2[j].split("x");
                            for(String factor : corte_productos3){
                                int valor = Integer.parseInt(factor);

                                if(cantidad_producto_selected == 0 || cantidad_producto_selected > valor){
                                    cantidad_producto_selected = valor;
                                }
                                modpreciocant *= valor;

                            }
                            addProduct(0,modpreciocant,cantidad_producto_selected);
                        }

                        else {
                            int total_producto = Integer.parseInt(corte_productos2[j]);
                            addProduct(Integer.parseInt(corte_productos2[j]),total_producto);

                        }
                    }
                    else
                    {
                        if (corte_productos2[j].contains("x"))
                        {
                            String[] corte_productos3 = corte_productos2[j].split("x");

                            for(String factor : corte_productos3){
                                int valor = Integer.parseInt(factor);
                            }

                        }

                        else {
                            int valor = Integer.parseInt(corte_productos2[j]);
                        }

                    }
                }

            }
            else {
                if(cantidad >=2){
                    String[] corte_productos2 = corte_productos[w].split("x");
                    Log.e("miltiplica" , "si");
                    int en = 1;
                    int modpreciocant = en * Integer.valueOf(cantidad);
                    Log.e("multiplica" , String.valueOf(modpreciocant));
                    addProduct(modpreciocant,modpreciocant,cantidad);

                }else{
                    int valorcant = Integer.parseInt(corte_productos[w]);
                    addProduct(Integer.parseInt(corte_productos[w]),valorcant);
                }
            }

        }

        String price = "$"+NumberFormat.getIntegerInstance().format(totalPrice);
        adapter.notifyDataSetChanged();
    }

    }


    /**
     * Adds one line and folds its value into totalPrice; discounts arrive here as negative values.
     * The name is read from the name field at call time with a space appended, so callers must add
     * the line before they clear that field.
     */
    public void addProduct(int type, int value) {

        totalPrice += value;
        String producto = nombre_producto.getText() + " ";
        productItems.add(new ProductItem(producto,type, value,0));


    }

    /**
     * Overload called for lines entered with a quantity. It updates the total and appends the item
     * in the same way as the two-argument form.
     */
    public void addProduct(int type, int value,int cantidad) {

        totalPrice += value;
        String producto = nombre_producto.getText() + " ";
        productItems.add(new ProductItem(producto,type,value,0));


    }



    /**
     * Connects the list view to productItems. It must run after productItems is created and before
     * any line is added, because updateProducts and removeProduct notify the adapter created here.
     */
    public void buildRecyclerView(View mainView) {
        recyclerView = mainView.findViewById(R.id.RecyclerView);


        layoutManager = new LinearLayoutManager(mainView.getContext());

        recyclerView.setHasFixedSize(true);
        adapter = new ProductAdapter(productItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void OnDeleteClick(int position) {

                // The adapter reports the row position, which removeProduct uses directly as the
                // index into productItems.
                removeProduct(position);
            }
        });

    }
    /**
     * Parallel arrays with one slot per list line at the same index. getProductList fills them and
     * payWithCashDirect sends them as extras.
     */
    String[] productList;
    int[] productPriceUnitList;
    int[] productCantUnitList;
    int[] productPriceList;
    /**
     * Rebuilds all four arrays from productItems at send time, so they match the list as it stands
     * when the send button is pressed.
     */
    public void getProductList() {
        productList = new String[productItems.size()];
        productPriceUnitList = new int[productItems.size()];
        productCantUnitList = new int[productItems.size()];
        productPriceList = new int[productItems.size()];
        for (int i = 0; i < productItems.size(); ++i) {
            ProductItem item = productItems.get(i);

            productList[i] = item.getName();
            productPriceUnitList[i] = item.getIntUnit();
            // The per-line quantity is the line value divided by the item's unit figure, using
            // whole-number division. For example, 600 over 200 gives 3.
            productCantUnitList[i] = item.getIntValue()/item.getIntUnit();
            productPriceList[i] = item.getIntValue();
        }
    }

    public void removeProduct(int position){

        // The item is fetched before removal so that its type and value can still be read to
        // adjust the total.
        ProductItem item = productItems.get(position);
        productItems.remove(position);
        // Lines of type 0 are taken off the total; a line of any other type has its value added
        // back.
        if(item.getType() == 0){
            totalPrice -= item.getIntValue();
        } else {
            totalPrice += item.getIntValue();
        }
        String price = "$"+NumberFormat.getIntegerInstance().format(totalPrice);
        // The adapter is given the same index, so it drops just that row instead of redrawing the
        // whole list.
        adapter.notifyItemRemoved(position);

    }

    private TextView cantidad_producto;
    private String fecha;
    private String auth;
    private String auth_token;
    Button button_enter;
    Button button_send;
    private AppCompatActivity activity;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String rut_comercio;
    private String numero_boleta;
    private String tipo;
    private TextView contenidos;
    private TextView ventasmesanterior;
    private TextView empleadoventasmesant;
    private TextView ventasanterioremp;
    private TextView mesant16;
    private TextView mesant13;
    private TextView cant_emp;

    private TextView vent_emp;
    private TextView boletasmesemp;
    private TextView anterior_emp;
    private TextView boletasmesanterior;

    private TextView cant_boletas_dia_tv;

    private TextView monto_boletas_dia_tv;

    private TextView cant_boletas_semana_tv;

    private TextView monto_boletas_semana_tv;

    private TextView cant_boletas_mes_tv;
    private TextView monto_boletas_mes_tv;

    private LinearLayout linear4;
    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private LinearLayout info;

    String cant_boletas_dia;
    String monto_boletas_dia;
    String cant_boletas_semana;
    String monto_boletas_semana;
    String cant_boletas_mes;
    String cant_boletas_mes_anterior;
    int monto_boletas_mes_anterior;
    int monto_boletas_mes;
    String empleadoventasmesantv;
    String ventasanteriorempv;
    String mesantv16;
    String mesantv13;
    String cant_empv;
    String vent_empv;
    String boletasempv;
    String anterior_empv;

    int ventasmesempint16;
    int ventasmesempint13;
    int ventasmesempint;

    private BluetoothAdapter mBluetoothAdapter = null;
    private TextView nombre_producto;
    private TextView precio_producto;
    /**
     * Running sum kept by addProduct and removeProduct. payWithCashDirect sends it as the guide
     * total and requires it to be above zero.
     */
    int totalPrice;

    private BluetoothDevice mBluetoothPrinterDevice = null;
    private BluetoothSocket socket = null;
    private static OutputStream outputStream = null;
    private static BluetoothSocket btsocket = null;
    private boolean isBluetoothOpen = false;

    private String usuario_id;
    private String id_usuario;
    private String nombre_usuario;
    private String nombre_comercio;
    private String rut_clienteV;
    private String nombre_clienteV;
    private String giro_clienteV;
    private String direccion_clienteV;
    private String comuna_clienteV;
    private String email_clienteV;
    private String rut_usuario_comercio;

    /**
     * Both flags start false in onCreateView and change only in the response handler of
     * esta_habilitado. payWithCashDirect needs both to be true.
     */
    private boolean comercio_habilitado;
    private boolean usuario_habilitado;



    private MainFragment.OnFragmentInteractionListener mListener;


    private String tipo_traslado;
    private String rut_chofer;
    private String direccion_traslado;
    private String patente_traslado;
    private String nombre_chofer;
    private String comuna_traslado;


    /**
     * Looks up the adapter and the printer device through BluetoothUtil and opens a socket to the
     * device, with a toast for a missing adapter, a missing device or a socket obtained.
     * isBluetoothOpen becomes true as soon as an adapter exists, even if no device is found. An
     * IOException from getSocket is only printed, without a toast.
     */
    public void LoadBluetoothPrinter() {
        BluetoothAdapter blueAdapter = BluetoothUtil.getBluetoothAdapter();
        this.mBluetoothAdapter = blueAdapter;
        if (blueAdapter != null) {
            this.isBluetoothOpen = true;
            BluetoothDevice printerDevice = BluetoothUtil.getIposPrinterDevice(this.mBluetoothAdapter);
            this.mBluetoothPrinterDevice = printerDevice;
            if (printerDevice != null) {
                try {
                    this.socket = BluetoothUtil.getSocket(printerDevice);
                    Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            Toast.makeText(getContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
        this.isBluetoothOpen = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment


        View mainView = inflater.inflate(R.layout.fragment_factura_afecta_two, container, false);
        // Arguments come from newInstance. If there are none, every field read below stays null.
        Bundle bundle = this.getArguments();

        if (bundle != null) {

            auth = bundle.getString("auth_token");
            id_usuario = bundle.getString("id");
            auth_token = bundle.getString("auth_token");
            nombre_comercio = bundle.getString("nombre_comercio");
            nombre_usuario = bundle.getString("nombre_usuario");
            rut_comercio = bundle.getString("rut_comercio");
            usuario_id = bundle.getString("usuario_id");
            ciudad = bundle.getString("ciudad");
            direccion = bundle.getString("direccion");
            telefono = bundle.getString("telefono");

            rut_clienteV = bundle.getString("rut_cliente");
            nombre_clienteV = bundle.getString("nombre_cliente");
            Log.e("nombre cliente",nombre_clienteV);
            giro_clienteV = bundle.getString("giro_cliente");
            direccion_clienteV= bundle.getString("direccion_cliente");
            email_clienteV= bundle.getString("email_cliente");
            comuna_clienteV= bundle.getString("comuna_cliente");
            rut_usuario_comercio = bundle.getString("rut_usuario_comercio");

            tipo_traslado = bundle.getString("tipo_traslado");
            // newInstance does not store these five transfer keys, so for a fragment made through
            // it these fields stay null.
            direccion_traslado = bundle.getString("direccion_traslado");
            comuna_traslado = bundle.getString("comuna_traslado");
            patente_traslado = bundle.getString("patente_traslado");
            rut_chofer = bundle.getString("rut_chofer");
            nombre_chofer = bundle.getString("nombre_chofer");


        }
        // activity must be set before esta_habilitado runs, because the request queue and the
        // dialogs are built from it.
        activity = ((AppCompatActivity) getActivity());

        //MODELO DE DATOS
        this.productItems = new ArrayList<ProductItem>();
        comercio_habilitado = false;
        usuario_habilitado = false;
        // The enabled check starts as soon as the view is built. Volley delivers its reply later
        // on the main thread, so until the server answers "200" the send button does nothing.
        esta_habilitado();
        buildRecyclerView(mainView);


        button_enter = mainView.findViewById(R.id.button_enter);
        button_send = mainView.findViewById(R.id.button_send);
        precio_producto = mainView.findViewById(R.id.precio_producto);
        nombre_producto = mainView.findViewById(R.id.nombre_producto);
        cantidad_producto = mainView.findViewById(R.id.cantidad_producto);

        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // An empty price field is ignored without a message. Any other text goes to
                  // updateProducts, which validates it.
                  if(!precio_producto.getText().toString().isEmpty()){
                        if(TextUtils.isEmpty(cantidad_producto.getText().toString())){

                            cantidad_producto.setText("1");
                        }
                      updateProducts();
                  }

            }
        });
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithCashDirect();

            }
        });


        return mainView;
    }

    public void payWithCashDirect(){


        Log.e("datos necesarios", String.valueOf(totalPrice) + comercio_habilitado + usuario_habilitado);

        // A zero or negative total, for example when discounts equal the lines, or a flag not yet
        // confirmed, makes the tap do nothing.
        if(totalPrice > 0 && comercio_habilitado && usuario_habilitado) {


            // The arrays are rebuilt just before the extras below read them.
            getProductList();
            Intent intent = new Intent(getContext(), GuiaPrintingActivity.class);
            intent.putExtra("total", totalPrice);
            // This screen always sends a metodo_pago of 1.
            intent.putExtra("metodo_pago", 1);
            intent.putExtra("product_names", productList);
            intent.putExtra("product_prices", productPriceList);
            intent.putExtra("product_unit_prices", productPriceUnitList);
            intent.putExtra("product_unit_cant", productCantUnitList);

            intent.putExtra("rut_comercio", rut_comercio);
            intent.putExtra("nombre_comercio", nombre_comercio);
            intent.putExtra("rut_usuario_comercio", rut_usuario_comercio);
            intent.putExtra("nombre_usuario", nombre_usuario);
            intent.putExtra("direccion", direccion);
            intent.putExtra("ciudad", ciudad);
            intent.putExtra("telefono", telefono);
            intent.putExtra("auth_token", auth_token);

            intent.putExtra("rut_cliente", rut_clienteV);
            intent.putExtra("nombre_cliente", nombre_clienteV);
            intent.putExtra("giro_cliente", giro_clienteV);
            intent.putExtra("direccion_cliente", direccion_clienteV);
            intent.putExtra("comuna_cliente", comuna_clienteV);
            intent.putExtra("email_cliente", email_clienteV);
            intent.putExtra("tipo_traslado", tipo_traslado);
            intent.putExtra("direccion_traslado", direccion_traslado);
            intent.putExtra("comuna_traslado", comuna_traslado);
            intent.putExtra("patente_traslado", patente_traslado);
            intent.putExtra("rut_chofer", rut_chofer);
            intent.putExtra("nombre_chofer", nombre_chofer);



            startActivity(intent);

        }

    }



    public void esta_habilitado(){
        // The JSON body holds the merchant rut and the user name, and the bearer token goes in the
        // headers below.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio",nombre_usuario);
        Log.e("rut_comercio",rut_comercio);
        Log.e("nombre_usuario_comercio",nombre_usuario);

        final JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/consultar/contrato/habilitado", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // codigo is read as a string, so the cases compare text such as "200".
                            // A missing key throws and the empty catch swallows it, leaving both
                            // flags unchanged. A code not listed below also changes nothing.
                            String codigocat = response.getString("codigo");
                            switch(codigocat) {
                                // Only "200" enables both merchant and user, which is the state
                                // payWithCashDirect requires.
                                case "200": Log.e("200","200");

                                    comercio_habilitado = true;
                                    usuario_habilitado = true;


                                    break;

                                // Merchant and user are both disabled. The dialog logs the user
                                // out once it is dismissed or cancelled.
                                case "417":   Log.e("417","417");

                                    comercio_habilitado = false;
                                    usuario_habilitado = false;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(R.string.todo_inhabilitado_message).setTitle(R.string.todo_inhabilitado_title)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    logout();


                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    logout();
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();

                                    break;
                                // Only the user is disabled. Dismissing or cancelling the dialog
                                // logs the user out in the same way.
                                case "418":  Log.e("418","418");

                                    comercio_habilitado = true;
                                    usuario_habilitado = false;


                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                                    builder1.setMessage(R.string.usuario_inhabilitado_message).setTitle(R.string.usuario_inhabilitado_title)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    logout();



                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    logout();
                                                }
                                            });
                                    AlertDialog dialog1 = builder1.create();
                                    dialog1.show();
                                    break;

                                // Only the merchant is disabled. This dialog has no listeners, so
                                // the user stays signed in but cannot send, since
                                // comercio_habilitado is false.
                                case "419":   Log.e("419","419");

                                    comercio_habilitado = false;
                                    usuario_habilitado = true;


                                    AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
                                    builder3.setMessage(R.string.comercio_inhabilitado_message).setTitle(R.string.comercio_inhabilitado_title);
                                    AlertDialog dialog3 = builder3.create();
                                    dialog3.show();
                                    break;

                                // This code closes the host activity at once, without a dialog and
                                // without clearing the stored login.
                                case "420":  Log.e("420","420");

                                    comercio_habilitado = false;
                                    usuario_habilitado = false;
                                    activity.finish();
                                    break;

                            }
                        }catch (Exception e){

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each error type is checked but none of them changes state, so after a failed
                // request both flags keep the false value set in onCreateView.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() {
                // Every request declares JSON for both the body and the reply, and carries the
                // auth token as a bearer credential.
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }

        };

        int socketTimeout = 0;
        // DefaultRetryPolicy takes the timeout in milliseconds, here 0, then a retry count of 1
        // and the default backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // The request is queued on the instance returned by VolleyQueue.getInstance for this
        // activity.
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjReq);

    }

    /**
     * Signs the user out by setting the LOGGED flag in the "login" preferences to false, clearing
     * every "shop_info" preference and finishing the host activity. apply writes to disk in the
     * background, so finish does not wait for the write.
     */
    private void logout() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();

        SharedPreferences sharedPreferences2 = activity.getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        sharedPreferences2.edit().clear().apply();

        activity.finish();
    }


}
