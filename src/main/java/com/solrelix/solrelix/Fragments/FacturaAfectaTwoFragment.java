/*
 * Builds a list of sale rows from typed price expressions, checks with a remote service whether
 * the commerce and its user are enabled, and hands the rows to FacturaPrintingActivity.
 * newInstance packs the commerce, user and client data into arguments, and onCreateView copies
 * them into fields, starts the enablement request and wires the inputs and buttons. The enter
 * button runs updateProducts, which splits the price text into rows through the addProduct
 * overloads, keeping productItems and the running totalPrice in step. A delete click in the list
 * reverses a row through removeProduct. The send button runs payWithCashDirect, which flattens the
 * rows with getProductList into parallel arrays and starts the printing activity only once the
 * enablement response has set both flags.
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrelix.solrelix.DataStructure.DatabaseHelper;
import com.solrelix.solrelix.FacturaPrintingActivity;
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

public class FacturaAfectaTwoFragment extends Fragment {
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    private String nombre_comercio;
    private String auth;
    private String auth_token;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String usuario_id;
    private String id_usuario;
    private String ciudad;
    private String direccion;
    private String numero_boleta;
    private String tipo;
    private String telefono;
    private MainFragment.OnFragmentInteractionListener mListener;
    private LinearLayout linear4;
    private LinearLayout grafico1;
    private LinearLayout grafico2;
    private LinearLayout grafico3;
    private LinearLayout info;
    private int graphColor;
    String anterior_empv;
    String boletasempv;
    String cant_boletas_dia;
    String cant_boletas_mes;
    String cant_boletas_mes_anterior;
    String cant_boletas_semana;
    String cant_empv;
    String empleadoventasmesantv;
    String mesantv13;
    String mesantv16;
    String monto_boletas_dia;
    int monto_boletas_mes;
    int monto_boletas_mes_anterior;
    String monto_boletas_semana;
    String vent_empv;
    String ventasanteriorempv;
    int ventasmesempint;
    int ventasmesempint13;
    int ventasmesempint16;
    private TextView contenidos;
    private TextView vent_emp;
    private TextView cant_emp;
    private TextView boletasmesemp;
    private TextView monto_boletas_dia_tv;
    private TextView cant_boletas_dia_tv;
    private TextView monto_boletas_semana_tv;
    private TextView cant_boletas_semana_tv;
    private TextView monto_boletas_mes_tv;
    private TextView cant_boletas_mes_tv;
    private TextView mesant13;
    private TextView mesant16;
    private TextView anterior_emp;
    private TextView ventasanterioremp;
    private TextView empleadoventasmesant;
    private TextView ventasmesanterior;
    private String fecha;
    private AppCompatActivity activity;
    private String rut_comercio;
    private TextView nombre_producto;
    private TextView precio_producto_neto;
    private TextView precio_producto_total;
    private TextView cantidad_producto;
    private String nombre_clienteV;
    private String rut_clienteV;
    private String direccion_clienteV;
    private String email_clienteV;
    private String giro_clienteV;
    private String comuna_clienteV;
    /**
     * Running total of all rows. Each addProduct adds the row value, after the 1.19 division when
     * the gross field was used, and removeProduct reverses it. payWithCashDirect needs it above
     * zero.
     */
    int totalPrice;
    /**
     * True once the enablement response returns code 200 or 418. payWithCashDirect needs both
     * flags.
     */
    private boolean comercio_habilitado;
    /**
     * True once the enablement response returns code 200 or 419.
     */
    private boolean usuario_habilitado;
    Button button_enter;
    Button button_send;
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    private BluetoothSocket socket = null;
    /**
     * Set by LoadBluetoothPrinter. It becomes true as soon as an adapter is found, even if no
     * printer device or socket follows.
     */
    private boolean isBluetoothOpen = false;
    ProductAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rows shown by the adapter. onCreateView creates the list before buildRecyclerView, because
     * the ProductAdapter is constructed with it.
     */
    ArrayList<ProductItem> productItems;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Parallel arrays filled by getProductList. Index i of each array describes row i of
     * productItems at the time of the call.
     */
    String[] productList;
    int[] productPriceList;
    int[] productPriceUnitList;
    int[] productCantUnitList;
    /**
     * 0 when the net price field was read, 1 when the gross field was. updateProducts sets it, and
     * both addProduct overloads read it to decide whether to divide by 1.19.
     */
    int dividetotal = 0;
    /**
     * The id argument is stored under both the id and usuario_id keys. onCreateView reads back
     * these exact key strings, so renaming a key here needs the same change there.
     */
    public static Fragment newInstance(String nombre_comercio, String rut_comercio, String id, String rut_usuario_comercio, String nombre_usuario, String direccion, String ciudad, String telefono, String auth_token, String rut_cliente, String nombre_cliente, String giro_cliente, String direccion_cliente, String email_cliente, String comuna_cliente) {
        FacturaAfectaTwoFragment fragment = new FacturaAfectaTwoFragment();
        Bundle args = new Bundle();

        args.putString("rut_comercio", rut_comercio);
        args.putString("auth_token", auth_token);
        args.putString("id", id);
        args.putString("usuario_id", id);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("rut_cliente", rut_cliente);
        args.putString("nombre_cliente", nombre_cliente);
        args.putString("giro_cliente", giro_cliente);
        args.putString("direccion_cliente", direccion_cliente);
        args.putString("email_cliente", email_cliente);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("comuna_cliente", comuna_cliente);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Overload that also takes an inflater and container. It resolves the midOrange color through
     * activity, which onCreateView assigns, so activity must be set before this runs.
     */
    public void onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.midOrange);
    }

    public void updateProducts() {
        int valor_producto = 0;
        int producto_modo = 0;
        int cantidad_producto_selected = 0;
        String precio_ingresado = "";

        // The net field is read first. If the gross field also has text it replaces the net text,
        // so the gross price and dividetotal 1 win when both fields are filled.
        if (!precio_producto_neto.getText().toString().isEmpty()) {
            precio_ingresado += precio_producto_neto.getText();
            dividetotal = 0;
        }

        if (!precio_producto_total.getText().toString().isEmpty()) {
            precio_ingresado = "" + precio_producto_total.getText();
            dividetotal = 1;
        }

        // A price is whole numbers, none of them zero, joined by "+", "-" and "x". Anything else
        // is refused and left in the field to be corrected.
        if (!precio_ingresado.matches("[1-9]\\d*([-+x][1-9]\\d*)*")) {
            Toast.makeText(getContext(), "Precio no válido", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty quantity becomes 1, both in the field and locally. The local cantidad keeps its
        // value through the whole loop, even after the field is reset to 1, so it applies to every
        // "+" part. Example: "100+200" with quantity 2 gives rows worth 200 and 400.
        Integer cantidad = null;
        if(TextUtils.isEmpty(cantidad_producto.getText().toString())) {
            cantidad_producto.setText("1");
            cantidad = 1;
        } else {
            cantidad = Integer.valueOf(cantidad_producto.getText() + "");
        }

        // Entry syntax: items separated by "+", "-" separates a discount part, "x" multiplies factors
        if (cantidad != null && !cantidad.equals("null")) {
            // Each "+" part is one item. The price was checked above, so every part parses.
            String[] corte_productos = precio_ingresado.split("\\+");
            for (int i = 0; i < corte_productos.length; i++) {
                // A part containing "-" or "x" ignores the quantity field and takes its quantity
                // from its own factors. Example: "1000-200" adds a row of 1000 and a discount row
                // of -200, so totalPrice grows by 800.
                if (corte_productos[i].contains("-") || corte_productos[i].contains("x")) {
                    String[] corte_productos2 = corte_productos[i].split("\\-");
                    for (int j = 0; j < corte_productos2.length; j++) {
                        // The first part before a "-" is the item. Each later part is a discount,
                        // added as a row of its own with a negative value.
                        if (j == 0) {
                            if (corte_productos2[j].contains("x")) {
                                // For "AxB", valor_producto becomes the product and
                                // cantidad_producto_selected the smallest factor, the quantity.
                                // Example: "3x500" gives valor_producto 1500, a quantity of 3 and a unit
                                // price of 500.
                                String[] corte_productos3 = corte_productos2[j].split("x");
                                producto_modo = 0;
                                valor_producto = 1;
                                cantidad_producto_selected = 0;
                                for (String factor : corte_productos3) {
                                    int p_int = Integer.parseInt(factor);
                                    // The first factor always sets the minimum, because
                                    // cantidad_producto_selected starts at 0. The regex keeps
                                    // every factor at 1 or more, so the division in addProduct's
                                    // first argument never has a zero divisor.
                                    if (cantidad_producto_selected==0 || cantidad_producto_selected > p_int) cantidad_producto_selected = p_int;
                                    valor_producto *= p_int;
                                }
                                // The inputs are cleared after addProduct has read the product
                                // name.
                                addProduct(valor_producto / cantidad_producto_selected, valor_producto, cantidad_producto_selected);
                                nombre_producto.setText("");
                                cantidad_producto.setText("1");
                                precio_producto_neto.setText("");
                                precio_producto_total.setText("");
                            } else {
                                // A plain first part is one row whose unit price equals its value.
                                // Clearing the name field here and in the other branches means any
                                // later row from the same entry is added with an empty name.
                                int total_producto = Integer.parseInt(corte_productos2[j]);
                                addProduct(Integer.parseInt(corte_productos2[j]), total_producto);
                                nombre_producto.setText("");
                                cantidad_producto.setText("1");
                                precio_producto_neto.setText("");
                                precio_producto_total.setText("");
                            }
                        } else {
                            if (corte_productos2[j].contains("x")) {
                                String[] corte_productos3 = corte_productos2[j].split("x");
                                // Discount factors are multiplied without picking a quantity.
                                // Example: "1000-2x100" adds 1000 and then a discount row of -200.
                                producto_modo = 1;
                                valor_producto = 1;
                                for (String factor : corte_productos3) {
                                    int p_int = Integer.parseInt(factor);
                                    valor_producto *= p_int;
                                }
                                // Discount rows are passed as negative unit and value, so
                                // addProduct lowers totalPrice. With the gross field they are
                                // divided by 1.19 as well, which truncates toward zero.
                                addProduct(-valor_producto, -valor_producto);
                            } else {
                                int p_int = Integer.parseInt(corte_productos2[j]);
                                addProduct(-p_int, -p_int);
                            }
                        }
                    }
                } else if (cantidad >= 2) {
                    // Only here, with no "-" or "x" in the part, does the quantity field multiply
                    // the price. Example: price 500 with quantity 3 adds a row with unit 500 and
                    // value 1500.
                    int total_producto = Integer.parseInt(corte_productos[i]) * cantidad;
                    addProduct(Integer.parseInt(corte_productos[i]), total_producto, cantidad);
                    nombre_producto.setText("");
                    cantidad_producto.setText("1");
                    precio_producto_neto.setText("");
                    precio_producto_total.setText("");
                } else {
                    int total_producto = Integer.parseInt(corte_productos[i]);
                    addProduct(Integer.parseInt(corte_productos[i]), total_producto);
                    nombre_producto.setText("");
                    cantidad_producto.setText("1");
                    precio_producto_neto.setText("");
                    precio_producto_total.setText("");
                }
                String value = "$" + NumberFormat.getIntegerInstance(). format(totalPrice);
                // The whole list is notified after each "+" part, because one part can add several
                // rows.
                adapter.notifyDataSetChanged();
            }
        } else {
            String[] corte_productos = precio_ingresado.split("\\+");
            for (int i = 0; i < corte_productos.length; i++) {
                if (corte_productos[i].contains("-")) {
                    String[] corte_productos2 = corte_productos[i].split("\\-");
                    valor_producto = 0;
                    for (int j = 0; j < corte_productos2.length; j++) {
                        if (j == 0) {
                            if (corte_productos2[j].contains("x")) {
                                String[] corte_productos3 = corte_productos2[j].split("x");
                                producto_modo = 0;
                                valor_producto = 1;
                                cantidad_producto_selected = 0;
                                for (String factor : corte_productos3) {
                                    int p_int = Integer.parseInt(factor);
                                    if (cantidad_producto_selected==0 || cantidad_producto_selected > p_int) cantidad_producto_selected = p_int;
                                    valor_producto *= p_int;
                                }
                                addProduct(producto_modo, valor_producto, cantidad_producto_selected);
                            } else {
                                int total_producto = Integer.parseInt(corte_productos2[j]);
                                addProduct(Integer.parseInt(corte_productos2[j]), total_producto);
                            }
                        } else {
                            if (corte_productos2[j].contains("x")) {
                                String[] corte_productos3 = corte_productos2[j].split("x");
                                producto_modo = 1;
                                for (String factor : corte_productos3) {
                                    int p_int = Integer.parseInt(factor);
                                }
                            } else {
                                int p_int = Integer.parseInt(corte_productos2[j]);
                            }
                        }
                    }
                } else {
                    if (cantidad >= 2) {
                        String[] corte_productos3 = corte_productos[i].split("x");
                        cantidad_producto_selected = Integer.valueOf(1) * Integer.valueOf(cantidad);
                        addProduct(cantidad_producto_selected, cantidad_producto_selected, cantidad);
                    } else {
                        int total_producto = Integer.parseInt(corte_productos[i]);
                        addProduct(Integer.parseInt(corte_productos[i]), total_producto);
                    }
                }
            }
            String value = "$" + NumberFormat.getIntegerInstance(). format(totalPrice);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one type 0 row named after the name field's text plus a space. p_split is the unit
     * price and valor the row value, and both are negative for discount rows.
     */
    public void addProduct(int p_split, int valor) {
        int valorf = 0;
        String producto = nombre_producto.getText() + "";
        if (dividetotal == 0) {
            valorf = valor;
            totalPrice += valorf;
            producto = producto + " ";

            productItems.add(new ProductItem(producto, p_split, valorf, 0));
        }

        if (dividetotal == 1) {
            // Gross price entered: remove 19% VAT
            valorf = (int) (Float.valueOf(valor) / 1.19);
            // Value and unit are each cut to int on their own, truncating. Example: a gross 1000
            // becomes a net 840, because 1000 / 1.19 is about 840.34.
            p_split = (int) (Float.valueOf(p_split) / 1.19);
            totalPrice += valorf;
            producto = producto + " ";

            productItems.add(new ProductItem(producto, p_split, valorf, 0));
        }
    }

    /**
     * Used for rows with a quantity. Only the unit price and the total are stored, and
     * getProductList later gets the quantity back as value divided by unit.
     */
    public void addProduct(int p_split, int valor, int cantidad) {
        if (dividetotal == 0) {
            totalPrice += valor;
            String producto = nombre_producto.getText() + "";
            productItems.add(new ProductItem(producto + " ", p_split, valor, 0));
        }
        if (dividetotal == 1) {
            String producto = nombre_producto.getText() + "";
            // Unit and total are divided and truncated separately, so the recovered quantity comes
            // from rounded numbers. Example: gross 3x1000 stores unit 840 and value 2521, and 2521
            // / 840 still gives 3 in integer division.
            int p_unitf = (int) (Float.valueOf(p_split) / 1.19);
            valor = (int) (Float.valueOf(valor) / 1.19);
            totalPrice += valor;
            productItems.add(new ProductItem(producto + " ", p_unitf, valor, 0));
        }
    }

    /**
     * Needs productItems to exist already. A delete click reports the row's position, and
     * removeProduct uses it to drop that row and reverse its amount.
     */
    public void buildRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.RecyclerView);
        layoutManager = new LinearLayoutManager(view.getContext());

        recyclerView.setHasFixedSize(true);
        adapter = new ProductAdapter(productItems);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void OnDeleteClick(int position) {
                removeProduct(position);
            }
        });
    }

    /**
     * Rebuilds all four arrays from productItems on each call, so they match the rows as they are
     * then. Quantity is value divided by unit with integer division. Example: value 1500 and unit
     * 500 give 3, and a discount row of -200 over -200 gives 1.
     */
    public void getProductList() {
        productList = new String[productItems.size()];
        productCantUnitList = new int[productItems.size()];
        productPriceUnitList = new int[productItems.size()];
        productPriceList = new int[productItems.size()];
        for (int i = 0; i < productItems.size(); i++) {
            ProductItem item = productItems.get(i);
            productList[i] = item.getName();
            productCantUnitList[i] = item.getIntValue() / item.getIntUnit();
            productPriceUnitList[i] = item.getIntUnit();
            productPriceList[i] = item.getIntValue();
        }
    }

    /**
     * The row is read before removal so its amount can be reversed. addProduct makes only type 0
     * rows, discounts included, so subtracting a negative discount value raises totalPrice back.
     * Rows of any other type have their value added instead.
     */
    public void removeProduct(int position) {
        ProductItem item = productItems.get(position);
        productItems.remove(position);
        if (item.getType() == 0) {
            totalPrice -= item.getIntValue();
        } else {
            totalPrice += item.getIntValue();
        }
        String value = NumberFormat.getIntegerInstance().format(totalPrice);
        value = "$" + value;
        // Only the removed position is notified, so later rows shift up without a full rebind.
        adapter.notifyItemRemoved(position);
    }

    /**
     * Gets the Bluetooth adapter, then the printer device, then a socket, all through
     * BluetoothUtil. It stops at the first failure, showing a toast, or only printing a stack
     * trace when opening the socket throws. The success toast appears only after all three were
     * obtained.
     */
    public void LoadBluetoothPrinter() {
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }

        isBluetoothOpen = true;
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_factura_afecta_two, container, false);
        // auth and auth_token both come from the auth_token key. id_usuario and usuario_id both
        // end up holding the id that was passed to newInstance.
        Bundle b = getArguments();
        if (b != null) {
            auth = b.getString("auth_token");
            id_usuario = b.getString("id");
            auth_token = b.getString("auth_token");
            nombre_comercio = b.getString("nombre_comercio");
            nombre_usuario = b.getString("nombre_usuario");
            rut_comercio = b.getString("rut_comercio");
            usuario_id = b.getString("usuario_id");
            ciudad = b.getString("ciudad");
            direccion = b.getString("direccion");
            telefono = b.getString("telefono");
            rut_clienteV = b.getString("rut_cliente");
            nombre_clienteV = b.getString("nombre_cliente");
            giro_clienteV = b.getString("giro_cliente");
            direccion_clienteV = b.getString("direccion_cliente");
            email_clienteV = b.getString("email_cliente");
            comuna_clienteV = b.getString("comuna_cliente");
            rut_usuario_comercio = b.getString("rut_usuario_comercio");
        }

        // activity must be set before esta_habilitado runs, because that request's queue and its
        // dialogs use it.
        activity = (AppCompatActivity) getActivity();

        // The flags are reset to false before the asynchronous request starts. Sending is refused
        // until a response arrives that sets them.
        productItems = new ArrayList<>();
        comercio_habilitado = false;
        usuario_habilitado = false;
        esta_habilitado();

        buildRecyclerView(view);

        button_enter = view.findViewById(R.id.button_enter);


        button_send = view.findViewById(R.id.button_send);

        precio_producto_neto = view.findViewById(R.id.precio_producto);
        precio_producto_total = view.findViewById(R.id.precio_producto2);
        nombre_producto = view.findViewById(R.id.nombre_producto);
        cantidad_producto = view.findViewById(R.id.cantidad_producto);
        // Any focus change, gained or lost, clears the other price field. As a result, at most one
        // field normally holds a price when the enter button is pressed.
        precio_producto_neto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                precio_producto_total.setText("");
            }
        });
        precio_producto_total.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                precio_producto_neto.setText("");
            }
        });

        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateProducts clears both price fields once it adds rows, so the second check
                // normally finds the gross field empty and the entry is not added twice. A refused
                // price leaves the fields as they were.
                if (!(precio_producto_neto.getText().toString().isEmpty())) {
                    if (TextUtils.isEmpty(cantidad_producto.getText().toString())) {
                        cantidad_producto.setText("1");
                    }
                    updateProducts();
                }

                if (!(precio_producto_total.getText().toString().isEmpty())) {
                    if (TextUtils.isEmpty(cantidad_producto.getText().toString())) {
                        cantidad_producto.setText("1");
                    }
                    updateProducts();
                }
            }
        });
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWithCashDirect();
            }
        });
        return view;
    }

    /**
     * Does nothing, and shows no message, unless totalPrice is above zero and both flags are set.
     * getProductList runs first so the array extras match the current rows. metodo_pago is always
     * 1 here.
     */
    public void payWithCashDirect() {
        if (totalPrice > 0 && comercio_habilitado && usuario_habilitado) {
            getProductList();
            Intent intent = new Intent(getContext(), FacturaPrintingActivity.class);
            intent.putExtra("total", totalPrice);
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
            startActivity(intent);
        }
    }
    /**
     * Posts rut_comercio and nombre_usuario as a JSON body with a bearer token, then sets the two
     * flags from the codigo string in the response.
     */
    public void esta_habilitado(){
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("rut_comercio", rut_comercio);
        postParam.put("nombre_usuario_comercio", nombre_usuario);
        JSONObject json = new JSONObject(postParam);

        String URL2 = "https://api.payments.example/consultar/contrato/habilitado";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL2, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws if codigo is missing. The empty catch below then leaves
                    // both flags as they were.
                    String mensaje = response.getString("codigo");

                    // 200 enables both. 419 disables only the commerce and shows a dialog without
                    // logging out. 418 disables only the user and 417 disables both, and each of
                    // those logs out when its dialog is dismissed or cancelled. 420 disables both
                    // and finishes the activity.
                    switch (mensaje) {
                        case "200":
                            comercio_habilitado = true;
                            usuario_habilitado = true;
                            break;
                        case "419":
                            comercio_habilitado = false;
                            usuario_habilitado = true;
                            AlertDialog.Builder dialog_habilitado = new AlertDialog.Builder(activity);
                            dialog_habilitado.setMessage(R.string.comercio_inhabilitado_message)
                                    .setTitle(R.string.comercio_inhabilitado_title);

                            AlertDialog dialog_habilitado2 = dialog_habilitado.create();
                            dialog_habilitado2.show();
                            break;
                        case "418":
                            comercio_habilitado = true;
                            usuario_habilitado = false;
                            AlertDialog.Builder dialog_habilitado_usuario = new AlertDialog.Builder(activity);
                            dialog_habilitado_usuario.setMessage(R.string.usuario_inhabilitado_message)
                                    .setTitle(R.string.usuario_inhabilitado_title)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener(){
                                        @Override public void onDismiss(DialogInterface p1){
                                            logout();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface paramDialogInterface) {
                                            logout();
                                        }
                                    });

                            AlertDialog dialog_habilitado_usuario2 = dialog_habilitado_usuario.create();
                            dialog_habilitado_usuario2.show();
                            break;
                        case "417":
                            comercio_habilitado = false;
                            usuario_habilitado = false;
                            AlertDialog.Builder dialog_habilitado_todo = new AlertDialog.Builder(activity);
                            dialog_habilitado_todo.setMessage(R.string.todo_inhabilitado_message)
                                    .setTitle(R.string.todo_inhabilitado_title)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener(){
                                        @Override public void onDismiss(DialogInterface p1){
                                            logout();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface paramDialogInterface) {
                                            logout();
                                        }
                                    });

                            AlertDialog dialog_habilitado_todo2 = dialog_habilitado_todo.create();
                            dialog_habilitado_todo2.show();
                            break;
                        case "420":
                            comercio_habilitado = false;
                            usuario_habilitado = false;
                            activity.finish();
                        // After 420, execution falls through into default, which only breaks.
                        default:

                            break;
                    }
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No error type is handled, so after any failure the flags keep their current
                // values and sending stays blocked unless an earlier response set them.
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
                // JSON accept and content types, with the auth_token passed to newInstance sent as
                // a bearer token.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        // By DefaultRetryPolicy's arguments: an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));

        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjReq);
    }

    /**
     * Marks the login preferences as logged out under DatabaseHelper.LOGGED, wipes every key in
     * shop_info, and then finishes the activity. apply writes both changes in the background, so
     * finish does not wait for them to reach disk.
     */
    private void logout() {
        SharedPreferences preferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();

        SharedPreferences preferences2 = activity.getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        preferences2.edit().clear().apply();

        activity.finish();
    }
}
