/*
 * Collects a dispatch guide's data from the launching intent, asks a billing web service to issue
 * the document, and then prints it on a Bluetooth printer or, when there is no printer socket,
 * sends it by email. onCreate runs getInfo, which fills the fields, and then makeDetalle. When the
 * payment extra is present, solicitarFactura posts the request, and its success callback stores
 * the folio, date, issuer, type and total and calls printBill. printBill writes command bytes and
 * text through the shared static outputStream via printCustom, printNewLine and printQRCodeBlue.
 * The Integrado methods instead write through the socket field, each on a thread pool task.
 */
package com.solrelix.solrelix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bluetoothprinter.ThreadPoolManager;
import bluetoothprinter.Utils.BluetoothUtil;
import bluetoothprinter.Utils.ESCUtil;
import bluetoothprinter.Utils.HandlerUtils;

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

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry the guide's data from the intent, through the issuing request, to
 * printing. The print button stays disabled until an issue succeeds.
 */
public class GuiaPrintingActivity extends AppCompatActivity{
    private static final String TAG = "BlutetoothPrinter";
    private static final String VERSION = "V1.1.1";

    private ListView mListView;
    /**
     * The adapter, device and socket below are set only by LoadBluetoothPrinter or by the
     * Integrado tasks when they reconnect. They are separate from btsocket, which is the socket
     * printBill uses.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothPrinterDevice = null;
    private BluetoothSocket socket = null;

    private HandlerUtils.PrinterHandler mPrinterHandler;
    private final int PRINTER_ERROR_UNKNOWN = 5;
    private int printerStatus = PRINTER_ERROR_UNKNOWN;

    private final int MULTI_THREAD_LOOP_PRINT = 1;
    private final int DEFAULT_LOOP_PRINT = 0;
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;
    /**
     * Set by LoadBluetoothPrinter: true once an adapter is found, false when there is none.
     */
    private boolean isBluetoothOpen = false;


    /**
     * total is the net amount from the intent, or 0 if absent. metodo_pago becomes 1 when the
     * metodo_pago extra exists, whatever its value, and stays 0 otherwise.
     */
    private int total, metodo_pago;
    /**
     * Folio returned by the issuing service; null until a 200 answer sets it.
     */
    private String numero_boleta;
    /**
     * Local time at onCreate in dd/MM/yyyy HH:mm form; the printout uses fecha_local from the
     * service instead.
     */
    private String fecha;

    private String nombre_comercio, nombre_usuario;

    private TextView info;
    private Button print;
    /**
     * Printer socket shared across instances. It is taken from BluetoothController in onCreate and
     * replaced by DeviceList in onActivityResult. Null means no printer, which sends printBill
     * down the email path.
     */
    private static BluetoothSocket btsocket;
    /**
     * Stream of btsocket, assigned only in printBill. printCustom, printNewLine and
     * printQRCodeBlue write to it, so they must run after printBill has set it.
     */
    private static OutputStream outputStream;
    /**
     * Parallel arrays indexed by item: name, line total and unit price, plus productPricesCantList
     * for the quantity.
     */
    private String[] productList;
    private int[] productPricesList;
    private int[] productPricesUnitList;

    private String auth_token, codigo_transaccion, tipo_boleta;
    private String total_string, rut_cliente, rut_comercio, rut_usuario_comercio;
    private String email_cliente;
    /**
     * Filled from a 200 answer. qr is the URL encoded in the printed QR code; fecha_local and
     * total_local are printed as the emission date and the total.
     */
    private String qr, fecha_local, emisor, dte, total_local;
    private TextView estado;
    private Random random = new Random();

    /**
     * Set true only when enviar_boleta gets a 200 answer. Once it is true, printBill skips both
     * email paths.
     */
    private boolean correoenviado = false;
    /**
     * Description of tipo_traslado, chosen in solicitarFactura and printed as the operation type.
     * It stays empty for codes outside 1 to 9.
     */
    String oper = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factura_guia_printing);
        // Read before any printing decision. A null socket here makes printBill send email instead
        // of printing.
        btsocket = BluetoothController.getSocket();
        // Must run before makeDetalle, which indexes the product arrays that getInfo fills.
        // Missing product extras make makeDetalle throw.
        getInfo();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        fecha = dateFormat.format(calendar.getTime());

        // Built once and sent as a JSON string in the issuing request; null if building fails.
        detalle = makeDetalle();
        final BaseApplication global = (BaseApplication) getApplicationContext();

        ImageButton mReturnButton = findViewById(R.id.return_button);

        mReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });
        estado = findViewById(R.id.mensaje_estado);
        TextView price = findViewById(R.id.price);
        NumberFormat format = NumberFormat.getIntegerInstance();
        // Shows net plus 19% with the fraction dropped. For example, total 1000 gives 1000 + 190.0
        // = 1190.0, cast to 1190 and formatted with the default locale's grouping, such as $1,190.
        total_string = "$" + format.format((int) (total + total * .19));
        price.setText(total_string);
        print = findViewById(R.id.button3);
        // Enabled only in the 200 branch of solicitarFactura, after the first print.
        print.setEnabled(false);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printBill(numero_boleta, metodo_pago, qr);
            }
        });

        // Without a printer socket the button keeps its handler, which then reaches printBill's
        // email path; only the label changes.
        if (btsocket == null){
            print.setText("REIMPRESIÓN");
        }
        // Shown until solicitarFactura replaces it with the waiting text. If metodo_pago is 0, no
        // request is sent and this text stays.
        estado.setText(R.string.estago_solicitando_guia);
        // The 1 passed here reaches printBill through the callback and selects sendEmail rather
        // than enviar_boleta on the email path. infoMedioPago is sent empty.
        if (metodo_pago == 1) {
            solicitarFactura(1,"");
        }
    }

    /**
     * Looks up the adapter and the printer device through BluetoothUtil and opens socket for the
     * Integrado methods. A missing adapter stops early with a toast, and a missing device only
     * shows a toast. An IOException from getSocket returns without the success toast and leaves
     * socket unchanged.
     */
    public void LoadBluetoothPrinter(){
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null){
            Toast.makeText(getBaseContext(), R.string.get_BluetoothAdapter_fail,Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        }else{
            isBluetoothOpen = true;
        }
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if(mBluetoothPrinterDevice == null){
            Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_fail,Toast.LENGTH_LONG).show();
        }else{
            try {
                socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies each extra into its field only when its key is present, so absent extras leave null
     * for strings and arrays and 0 for total. The values later feed the request body, the item
     * list and the printout.
     */
    private void getInfo() {
        Intent intent = getIntent();

        if (intent.hasExtra("total")) {
            total = intent.getIntExtra("total", 0);
        }
        if (intent.hasExtra("metodo_pago")) {
            // Sets 1 for any value of the extra; this is what triggers the issuing request in
            // onCreate.
            metodo_pago = 1;
        }
        if (intent.hasExtra("product_names")) {
            productList = intent.getStringArrayExtra("product_names");
        }
        if (intent.hasExtra("product_prices")) {
            productPricesList = intent.getIntArrayExtra("product_prices");
        }
        if (intent.hasExtra("product_prices")) {
            productPricesUnitList = intent.getIntArrayExtra("product_unit_prices");
        }
        if (intent.hasExtra("product_unit_cant")) {
            productPricesCantList = intent.getIntArrayExtra("product_unit_cant");
        }
        if (intent.hasExtra("rut_comercio")) {
            rut_comercio = intent.getStringExtra("rut_comercio");
        }
        if (intent.hasExtra("nombre_comercio")) {
            nombre_comercio = intent.getStringExtra("nombre_comercio");
        }
        if (intent.hasExtra("rut_usuario_comercio")) {
            rut_usuario_comercio = intent.getStringExtra("rut_usuario_comercio");
        }
        if (intent.hasExtra("nombre_usuario")) {
            nombre_usuario = intent.getStringExtra("nombre_usuario");
        }
        if (intent.hasExtra("direccion")) {
            direccion = intent.getStringExtra("direccion");
        }
        if (intent.hasExtra("ciudad")) {
            ciudad = intent.getStringExtra("ciudad");
        }
        if (intent.hasExtra("telefono")) {
            telefono = intent.getStringExtra("telefono");
        }
        if (intent.hasExtra("auth_token")) {
            auth_token = intent.getStringExtra("auth_token");
        }
        if (intent.hasExtra("codigo_transaccion")) {
            codigo_transaccion = intent.getStringExtra("codigo_transaccion");
        }
        if (intent.hasExtra("rut_cliente")) {
            rut_cliente = intent.getStringExtra("rut_cliente");
        }
        if (intent.hasExtra("email_cliente")) {
            email_cliente = intent.getStringExtra("email_cliente");
        }
        if (intent.hasExtra("tipo_boleta")) {
            tipo_boleta = intent.getStringExtra("tipo_boleta");
        }



        if (intent.hasExtra("nombre_cliente")) {
            nombre_cliente = intent.getStringExtra("nombre_cliente");
        }
        if (intent.hasExtra("giro_cliente")) {
            giro_cliente = intent.getStringExtra("giro_cliente");
        }
        if (intent.hasExtra("direccion_cliente")) {
            direccion_cliente = intent.getStringExtra("direccion_cliente");
        }
        if (intent.hasExtra("comuna_cliente")) {
            comuna_cliente = intent.getStringExtra("comuna_cliente");
        }
        // tipo_traslado must be present, because solicitarFactura calls equals on it.
        if (intent.hasExtra("tipo_traslado")) {
            tipo_traslado = intent.getStringExtra("tipo_traslado");
        }
        if (intent.hasExtra("direccion_traslado")) {
            direccion_traslado = intent.getStringExtra("direccion_traslado");
        }
        if (intent.hasExtra("comuna_traslado")) {
            comuna_traslado = intent.getStringExtra("comuna_traslado");
        }
        if (intent.hasExtra("patente_traslado")) {
            patente_traslado = intent.getStringExtra("patente_traslado");
        }
        if (intent.hasExtra("rut_chofer")) {
            rut_chofer = intent.getStringExtra("rut_chofer");
        }
        if (intent.hasExtra("nombre_chofer")) {
            nombre_chofer = intent.getStringExtra("nombre_chofer");
        }


    }

    /**
     * Item list from makeDetalle, holding NmbItem, QtyItem and PrcItem for each product.
     */
    private JSONArray detalle;
    private String comuna_traslado;
    private String patente_traslado;
    private String giro_cliente;
    private String nombre_cliente;
    private String direccion_cliente;
    private String comuna_cliente;
    private String telefono;
    private String direccion;
    private String ciudad;
    private String rut_chofer;
    private String nombre_chofer;
    /**
     * Quantities per item, read from product_unit_cant and used by makeDetalle and by the printed
     * item lines.
     */
    private int[] productPricesCantList;
    private String tipo_traslado;
    private String direccion_traslado;

    /**
     * Posts the guide to the issuing endpoint with Volley, which delivers the answer on the main
     * thread. On code 200 it stores the folio, date, issuer, document type and total, builds the
     * QR URL, prints and enables reprinting; otherwise it shows the dispatch-guide error status.
     * The metodo_pago parameter is only passed on to printBill, because the body sends
     * medio_de_pago as 1 in every case.
     */
    private void solicitarFactura(final int metodo_pago, final String infoMedioPago) {
        // org.json's put removes the key when given null, so an absent driver extra leaves that
        // key out of the object.
        JSONObject chofer = new JSONObject();
        try {
            chofer.put("RUTChofer",rut_chofer);
            chofer.put("NombreChofer", nombre_chofer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Maps transfer codes 1 to 9 to their printed descriptions. A null tipo_traslado throws
        // NullPointerException here, before any request is built.
        if (tipo_traslado.equals("1")){
            oper = "Operación constituye venta";
        }else if(tipo_traslado.equals("2")){
            oper = "Ventas por efectuar";
        }else if(tipo_traslado.equals("3")){
            oper = "Consignaciones";
        }else if(tipo_traslado.equals("4")){
            oper = "Entrega gratuita";
        }else if(tipo_traslado.equals("5")){
            oper = "Traslados internos";
        }else if(tipo_traslado.equals("6")){
            oper = "Otros traslados no venta";
        }else if(tipo_traslado.equals("7")){
            oper = "Guía de devolución";
        }else if(tipo_traslado.equals("8")){
            oper = "Traslado para exportación. (No venta)";
        }else if(tipo_traslado.equals("9")){
            oper = "Venta para exportación";
        }
        Log.e("tipo operacion", oper);
        // Transport data: plate, driver RUT, the nested chofer object, destination address and
        // commune.
        JSONObject traslado = new JSONObject();
        try {
            traslado.put("patente",patente_traslado);
            traslado.put("RUTTrans", rut_chofer);

            traslado.put("chofer", chofer);
            traslado.put("DirDest", direccion_traslado);
            traslado.put("CmnaDest", comuna_traslado);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request body in which every value is a string. monto is the net total as text, and
        // detalle is a JSON array serialised into a string, not a nested array.
        Map<String, String> map = new HashMap<>();
        map.put("rut_comercio", rut_comercio);
        map.put("rut_usuario_comercio", rut_usuario_comercio);
        map.put("monto", Integer.toString(total));
        map.put("detalle", detalle.toString());
        // Sent as 1 whatever the metodo_pago argument is.
        map.put("medio_de_pago", "1");
        map.put("info_medio_pago", infoMedioPago);
        map.put("rut_receptor", rut_cliente);
        map.put("razon_social_receptor", nombre_cliente);
        map.put("giro_receptor", giro_cliente);
        map.put("direccion_receptor", direccion_cliente);
        map.put("comuna_receptor", comuna_cliente);
        map.put("correo_receptor", email_cliente);
        // Carries the transfer code as received from the intent; oper keeps only the text used in
        // the printout.
        map.put("indice_traslado", tipo_traslado);


        JSONObject jsonBody = new JSONObject(map);

        String url = "https://api.billing.example/dte/boleta/emitir_guia";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString and getJSONObject throw JSONException when codigo or response is
                    // missing, which lands in the catch below and shows the error status.
                    String codigo = response.getString("codigo");
                    JSONObject responseHttp = response.getJSONObject("response");
                    // Codes 200 and 420 are handled. Any other code, a malformed answer or a
                    // network error shows the error status.
                    switch (codigo) {
                        case "200":
                            // These five values feed the QR URL and the totals printed by
                            // printBill. total_local must be a whole-number string, because
                            // printBill passes it to parseInt.
                            numero_boleta = responseHttp.getString("folio");
                            fecha_local = responseHttp.getString("fecha");
                            emisor = responseHttp.getString("emisor_completo");
                            dte = responseHttp.getString("dte");
                            total_local = responseHttp.getString("total");
                            estado.setText(R.string.estado_imprimiendo);
                            // Joins the stored values as query parameters exactly as received.
                            qr = "https://qr.billing.example/qr?emisor=" + emisor + "&dte="+ dte + "&folio=" + numero_boleta + "&fecha=" + fecha_local + "&total=" + total_local;
                            DecimalFormat formatter = new DecimalFormat("###,###.##");
                            String neto = formatter.format(Integer.parseInt(total_local) - total);
                            // Printing runs before the button is enabled, so a reprint always
                            // finds qr, the folio and the totals filled.
                            printBill(numero_boleta, metodo_pago, qr);
                            print.setEnabled(true);
                            break;
                        case "420":
                            // The service's error text is shown as a toast beside the status.
                            String error_message = responseHttp.getString("error");
                            estado.setText(R.string.estado_error_guia_despacho);
                            Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            estado.setText(R.string.estado_error_guia_despacho);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    estado.setText(R.string.estado_error_guia_despacho);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure shows the error status; the type checks after it add no
                // other handling.
                estado.setText(R.string.estado_error_guia_despacho);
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
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        };
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
        // Runs right after enqueuing. Volley delivers the callbacks later on the main thread, so
        // they overwrite this status.
        estado.setText(R.string.estado_esperando_respuesta);
    }

    /**
     * Prints the guide on btsocket, or sends it by email when neither btsocket nor socket is set.
     * The email path posts a request for metodo_pago 2 and opens the email dialog otherwise, each
     * only while correoenviado is false. Printing writes a header, the receiver block, item lines,
     * totals, the QR image and a footer, in that order. An IOException stops everything after it.
     */
    protected void printBill(final String numero_boleta, final int metodo_pago, final String qr) {

        // Email needs both sockets to be null. A null btsocket with socket set skips email and
        // still returns below.
        if (btsocket == null && socket == null){
            estado.setText(R.string.estado_enviando);
            if (metodo_pago == 2){
                if(this.correoenviado  == false){
                    enviar_boleta();
                }
            }else{
                if(this.correoenviado  == false){
                    sendEmail();
                }
            }
        }
        // Printing uses only btsocket, never the socket field.
        if (btsocket == null){
            return;

        }
        try {
            // A failure here sets outputStream to null, but getOutputStream is called again inside
            // the try below.
            outputStream = btsocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            outputStream = null;
        }
            try {

                try {
                    // Waits one second on the calling thread, which is the main thread when called
                    // from the Volley callback or the button.
                    Thread.sleep(1 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = btsocket.getOutputStream();
                // Same three bytes as font_normal in printCustom, written before any text.
                byte[] printformat = { 0x1B, 0x21, 0x03 };
                outputStream.write(printformat);


                String receptor = "";
        String auxText = "";
        // Header with the merchant RUT, document title, folio and merchant name, printed centred
        // with font_type 1.
        String valor = "R.U.T.:" + rut_comercio + "\n";
        valor += "GUIA DE DESPACHO ELECTRONICA\n";
        valor += "Nro: " + numero_boleta + "\n";
        valor += nombre_comercio +  "\n";
                String totales;
                printCustom(valor + "              \n", 1, 1);

        // Receiver block, printed left aligned. fecha_local comes from the service and oper from
        // solicitarFactura.
        receptor += "DATOS DEL RECEPTOR \n";
        receptor += "RUT: " + rut_cliente + "\n";
        receptor += "Emision : " + fecha_local +  "\n";
        receptor += "Razon Social : " + nombre_cliente + "\n";
        receptor += "Giro : " + giro_cliente + "\n";
        receptor += "Direccion : " + direccion_cliente + "\n";
        receptor += "Contacto : " + email_cliente + "\n";
        receptor += "Tipo oper: " + oper + "\n";

        printCustom(receptor + "              \n", 1, 0);

        // productList, productPricesList, productPricesUnitList and productPricesCantList must be
        // the same length, or indexing fails.
        for (int pos = 0; pos < productList.length; pos++) {
            // Each item adds three lines: its name, a column header, and the quantity, unit price
            // and line total, each formatted with the default locale's grouping.
            String producto = productList[pos];
            auxText += "Item: "  +producto +"\n";
            auxText += "Cant. Precio Un.  Total Neto\n";
            // The quantity is the one sent in detalle (productPricesCantList), so a unit price of
            // 0, as on a free delivery, prints as such.
            String cantidad = NumberFormat.getIntegerInstance().format(productPricesCantList[pos]);
            String precio = NumberFormat.getIntegerInstance().format(productPricesUnitList[pos]);
            String tot = NumberFormat.getIntegerInstance().format(productPricesList[pos]);
            auxText += cantidad + "     $" + precio + "     $" + tot + "\n";
        }

        // All item lines go out in one left-aligned write.
        printCustom(auxText, 1, 0);
        DecimalFormat formatter = new DecimalFormat("###,###.##");
        // NETO is the intent's total, IVA is the service total minus it, and TOTAL is the service
        // total. For example, total 1000 and total_local "1190" print NETO 1,000, IVA 190 and
        // TOTAL 1,190, using the default locale's grouping sign.
        String neto = formatter.format(total);

        totales =  "";
        totales +=   "              \n";
        totales += "NETO $:         " + neto + "\n";
        totales += "IVA(19%) $:       " + formatter.format(Integer.parseInt(total_local) - total) + "\n";
        totales += "TOTAL $:        " + formatter.format(Integer.parseInt(total_local)) + "\n";

        // Totals are printed right aligned with font_type 1.
        printCustom(totales, 1, 2);
        printCustom("Descarga en www.billing.example", 1, 1);
        // Writes the QR image between the download line and the closing lines.
        printQRCodeBlue(qr);
        printCustom("\n" + "RESOLUCION 80 de 2014\n" + "Verifique documento: www.sii.cl\n \n \n", 1, 1);


                // Two feed lines, then the finished status; flush pushes any buffered bytes to the
                // socket.
                printNewLine();
                printNewLine();
                estado.setText(R.string.estado_impresion_finalizada);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Renders qr as a 255 by 255 QR image with high error correction, draws a logo at its centre,
     * and writes the raster command from decodeBitmap to outputStream, followed by two feed lines.
     * Encoding and write errors are only logged.
     */
    private void printQRCodeBlue(String qr) {

        QRCodeWriter writer = new QRCodeWriter();
        try {
            Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // QRCodeWriter returns a matrix at least as large as requested. The largest QR symbol
            // with its margin is smaller than 255, so this matrix is 255 square.
            BitMatrix bitMatrix = writer.encode(qr, BarcodeFormat.QR_CODE, 255, 255,hintMap);
            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                int offset = y * bitMatrix.getWidth();
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    // Set modules take colorPrimary and unset ones colorPrimaryDark. decodeBitmap
                    // marks a pixel as 1 when any of its red, green or blue values is 160 or less,
                    // so these two colours decide what appears on paper.
                    pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.colorPrimary):getResources().getColor(R.color.colorPrimaryDark);
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_4444);
            // A stride of 255 equals the row width because the matrix is 255 wide.
            bitmap.setPixels(pixels, 0, 255, 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());
            Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.qr_code);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(result);
            // The code first, then the logo centred on it; level H error correction keeps the code
            // readable under the logo.
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Centring uses integer division; a 60 by 60 logo would land at (255 - 60) / 2 = 97 on
            // both axes.
            canvas.drawBitmap(logo, (bitmap.getWidth() - logo.getWidth()) / 2, (bitmap.getHeight() - logo.getHeight()) / 2, null);

            if(result != null) {	// Printing QR code in binary form (images are printed in binary form)
                // decodeBitmap reads exactly 255 by 255 pixels, which matches the size of result.
                byte[] codecontent = decodeBitmap(result);
                outputStream.write(codecontent);	// Sent to print a print buffer and print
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
     * Turns the top-left 255 by 255 pixels of bmp into a raster command with one bit per pixel and
     * rows padded to whole bytes. The rows follow a fixed command string, the width in bytes and
     * the height. The bitmap must be at least 255 by 255, or getPixel throws.
     */
    public static byte[] decodeBitmap(Bitmap bmp){
        // the image is always read as a 255x255 area
        final int bmpWidth = 255;
        final int bmpHeight = 255;
        List<String> list = new ArrayList<String>();	//binaryString list
        StringBuffer sb;
        // A width of 255 gives bitLen 31 and zeroCount 7, so bitLen becomes 32 and zeroStr is a
        // single 0. Each row is therefore 255 bits plus one pad bit, which is 32 bytes.
        int bitLen = bmpWidth / 8;
        int zeroCount = bmpWidth % 8;
        String zeroStr = "";
        if(zeroCount > 0){
            bitLen = bmpWidth / 8 + 1;
            for(int i = 0;i < (8 - zeroCount);i++){
                zeroStr = zeroStr + "0";
            }
        }

        for(int i = 0;i < bmpHeight ;i++){
            sb = new StringBuffer();
            for(int j=0;j < bmpWidth;j++){
                int color = bmp.getPixel(j, i);

                // Alpha is ignored; only red, green and blue take part.
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // if color close to white, bit='0', else bit='1'
                if(r > 160 && g > 160 && b > 160)
                    sb.append("0");
                else
                    sb.append("1");
            }
            // Pads each row so its bit count is a multiple of 8.
            if(zeroCount > 0){
                sb.append(zeroStr);
            }
            list.add(sb.toString());
        }

        // The Utils helpers turn each bit row into hex text and then the whole list into bytes.
        List<String> bmpHexList = Utils.binaryListToHexStringList(list);
        String commandHexString = "1D763000";

        // For 255 the width is 32 bytes, hex 20, which becomes 2000: two bytes with the low byte
        // first.
        String widthHexString = Integer
                .toHexString(bmpWidth% 8 == 0 ? bmpWidth/8 : (bmpWidth / 8 + 1));
        // More than two hex digits (over 255 bytes) returns null; a single digit gets a leading 0.
        if(widthHexString.length() > 2) {
            return null;
        }else if(widthHexString.length() == 1){
            widthHexString = "0" + widthHexString;
        }
        widthHexString = widthHexString + "00";

        // 255 becomes ff and then ff00, again with the low byte first. Heights over 255 would
        // return null.
        String heightHexString = Integer.toHexString(bmpHeight);
        if(heightHexString.length() > 2) {
            return null;
        }else if(heightHexString.length() == 1){
            heightHexString = "0" + heightHexString;
        }
        heightHexString = heightHexString + "00";

        List<String> commandList = new ArrayList<String>();
        // The header string comes first, then one hex string per row.
        commandList.add(commandHexString+widthHexString+heightHexString);
        commandList.addAll(bmpHexList);

        return Utils.hexList2Byte(commandList);
    }

    /**
     * On a ThreadPoolManager task, encodes qrdata in GBK. It then writes character mode, code
     * system, centre alignment, QR size 8, correction level and the QR data commands from ESCUtil
     * as one merged buffer. It writes through socket, opening a new one on mBluetoothPrinterDevice
     * when socket is null or not connected.
     */
    private void printQRcodeTest(final String qrdata){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    bluetoothprinter.Utils.ESCUtil.init_printer();
                    byte[] bytes_select_chinese_mode = bluetoothprinter.Utils.ESCUtil.selectChineseMode();
                    byte[] bytes_select_char_code_system = bluetoothprinter.Utils.ESCUtil.selectCharCodeSystem((byte)0x01);
                    byte[] bytes_align_left = bluetoothprinter.Utils.ESCUtil.alignMode((byte)0);
                    byte[] bytes_align_center = bluetoothprinter.Utils.ESCUtil.alignMode((byte)1);
                    byte[] bytes_align_right = bluetoothprinter.Utils.ESCUtil.alignMode((byte)2);

                    byte[]bytes_print_left_margin = bluetoothprinter.Utils.ESCUtil.printLeftMargin(0);

                    // An unsupported charset ends the task before anything is written.
                    byte[]bytes_print_qr = qrdata.getBytes("GBK");

                    byte[] bytes_next_line = bluetoothprinter.Utils.ESCUtil.nextLines(1);
                    byte[] bytes_feed_line = bluetoothprinter.Utils.ESCUtil.performPrintAndFeedPaper((byte)0xa0);

                    byte[][] cmdBytes = {
                            bytes_select_chinese_mode,
                            bytes_select_char_code_system,
                            bytes_align_center,
                            bluetoothprinter.Utils.ESCUtil.setQRsize(8),
                            bluetoothprinter.Utils.ESCUtil.setQRCorrectionLevel(0x30),
                            bluetoothprinter.Utils.ESCUtil.cacheQRData(bytes_print_qr),
                    };
                    try {
                        // Reconnects when socket is null or closed. mBluetoothPrinterDevice must
                        // already have been set by LoadBluetoothPrinter.
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(cmdBytes);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pool task that writes the printer init command and one line advance through socket,
     * reconnecting first when needed.
     */
    private void printCustomIntegradoInicio(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[]bytes_init = bluetoothprinter.Utils.ESCUtil.init_printer();

                byte[] bytes_font_type_1 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x00);
                byte[] bytes_font_type_2 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x01);
                byte[] bytes_font_type_3 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x10);
                byte[] bytes_font_type_4 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x11);

                byte[] bytes_line_height_1 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x10);
                byte[] bytes_line_height_2 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x1a);
                byte[] bytes_line_height_3 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x21);
                byte[] bytes_line_height_4 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x32);

                byte[] bytes_align_left = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x00);
                byte[] bytes_align_center = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x01);
                byte[] bytes_align_right = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x02);



                byte[] bytes_next_line = bluetoothprinter.Utils.ESCUtil.nextLines(1);
                byte[] bytes_return = bluetoothprinter.Utils.ESCUtil.performPrintAndFeedPaper((byte) 0xc8);

                byte[][] cmdBytes = {
                        bytes_init,
                        bytes_next_line
                };
                try {

                    if(socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(cmdBytes);
                    socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Pool task that writes init and a paper feed, then closes socket.
     */
    private void printCustomIntegradoFin(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[]bytes_init = bluetoothprinter.Utils.ESCUtil.init_printer();

                byte[] bytes_font_type_1 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x00);
                byte[] bytes_font_type_2 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x01);
                byte[] bytes_font_type_3 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x10);
                byte[] bytes_font_type_4 = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x11);

                byte[] bytes_line_height_1 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x10);
                byte[] bytes_line_height_2 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x1a);
                byte[] bytes_line_height_3 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x21);
                byte[] bytes_line_height_4 = bluetoothprinter.Utils.ESCUtil.setLineHeight((byte) 0x32);

                byte[] bytes_align_left = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x00);
                byte[] bytes_align_center = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x01);
                byte[] bytes_align_right = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x02);



                byte[] bytes_next_line = bluetoothprinter.Utils.ESCUtil.nextLines(1);
                byte[] bytes_return = bluetoothprinter.Utils.ESCUtil.performPrintAndFeedPaper((byte) 0xc8);

                byte[][] cmdBytes = {
                        bytes_init,
                        bytes_return
                };
                try {

                    if(socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }

                    byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(cmdBytes);
                    socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    // After the close, isConnected is false, so the next Integrado task opens a
                    // new socket.
                    socket.close();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes msg as UTF-8 on a pool task, with alignMode(align), a font byte chosen by size, and
     * one line advance. Only size 0 or 1 combined with align 0 to 2 writes anything; any other
     * pair sends nothing. Whether calls reach the printer in the order they were made depends on
     * the pool's scheduling.
     */
    private void printCustomIntegrado(final String msg, final int size, final int align){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] bytes_string = new byte[0];
                try {
                    bytes_string = msg.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                byte[] bytes_next_line = bluetoothprinter.Utils.ESCUtil.nextLines(1);
                byte[] bytes_retornar = bluetoothprinter.Utils.ESCUtil.performPrintAndFeedPaper((byte) 0xc8);

                if (align == 0){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x00);
                }else if (align == 1){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x01);
                } else if(align == 2){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x02);
                }


                // Size 0 uses font byte 0x47. Each branch merges align, font, text and line
                // advance into a single write.
                if (size == 0 && align == 0){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x00);
                    byte[] bytes_font_size = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x47);
                    byte[] bytes_command[] = {
                            bytes_align,
                            bytes_font_size,
                            bytes_string,
                            bytes_next_line
                    };
                    try {
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }else if (size == 0 && align == 1){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x01);
                    byte[] bytes_font_size = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x47);
                    byte[] bytes_command[] = {
                            bytes_align,
                            bytes_font_size,
                            bytes_string,
                            bytes_next_line
                    };
                    try {
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }else if (size == 0 && align == 2){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x02);
                    byte[] bytes_font_size = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x47);
                    byte[] bytes_command[] = {
                            bytes_align,
                            bytes_font_size,
                            bytes_string,
                            bytes_next_line
                    };
                    try {
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // Size 1 differs only in the font byte, which is 0x48.
                if (size == 1 && align == 0){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x00);
                    byte[] bytes_font_size = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x48);
                    byte[] bytes_command[] = {
                            bytes_align,
                            bytes_font_size,
                            bytes_string,
                            bytes_next_line
                    };
                    try {
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }else if (size == 1 && align == 1){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x01);
                    byte[] bytes_font_size = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x48);
                    byte[] bytes_command[] = {
                            bytes_align,
                            bytes_font_size,
                            bytes_string,
                            bytes_next_line
                    };
                    try {
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }else if (size == 1 && align == 2){
                    byte[] bytes_align = bluetoothprinter.Utils.ESCUtil.alignMode((byte) 0x02);
                    byte[] bytes_font_size = bluetoothprinter.Utils.ESCUtil.fontSizeSet((byte) 0x48);
                    byte[] bytes_command[] = {
                            bytes_align,
                            bytes_font_size,
                            bytes_string,
                            bytes_next_line
                    };
                    try {
                        if(socket == null || !socket.isConnected()){
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                        socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Pool task that writes init and one line advance through socket.
     */
    private void printNewLineIntegrado(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] bytes_init = bluetoothprinter.Utils.ESCUtil.init_printer();
                byte[] bytes_next_line = bluetoothprinter.Utils.ESCUtil.nextLines(1);
                byte[] bytes_command[] = {
                        bytes_init,
                        bytes_next_line
                };
                try {
                    if(socket == null || !socket.isConnected()){
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] writeBuffer = bluetoothprinter.Utils.ESCUtil.byteMerger(bytes_command);
                    socket.getOutputStream().write(writeBuffer, 0, writeBuffer.length);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes to outputStream a mode command chosen by font_type, an alignment command chosen by
     * align_type, the text and a line feed. A font_type outside 0 to 3 or an align_type outside 0
     * to 2 writes no command for it, so the previous setting stays. printBill must have set
     * outputStream first.
     */
    private  void printCustom (String texto, int font_type, int align_type) {
        byte[] font_normal = {27, 33, 3};
        byte[] font_bold = {27, 33, 8};
        byte[] font_doble = {27, 33, 32};
        byte[] font_doblebold = {27, 33, 0x10};
        try {
            if (font_type == 0) {
                outputStream.write(font_normal);
            } else if (font_type == 1) {
                outputStream.write(font_bold);
            } else if (font_type == 2) {
                outputStream.write(font_doble);
            } else if (font_type == 3) {
                outputStream.write(font_doblebold);
            }
            if (align_type == 0) {
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            } else if (align_type == 1) {
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            } else if (align_type == 2) {
                outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
            }
            // getBytes uses the platform default charset, UTF-8 on Android, so each accented
            // letter takes two bytes.
            outputStream.write(texto.getBytes());
            outputStream.write(10); // line feed
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one FEED_LINE command to outputStream; it has the same precondition as printCustom.
     */
    private  void printNewLine () {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts spaces between two strings so the result is 38 characters; strings that already
     * reach 38 are joined with no space. For example, "NETO" and "1.000" total 9 characters, so 29
     * spaces go between them.
     */
    private  String leftRightAlign(String str1, String str2){
        String ans = str1 +str2;
        if(ans.length() <38){
            int n = (38 - str1.length() - str2.length());
            // new char[n] holds n NUL characters, which replace turns into spaces.
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
        btsocket = DeviceList.getSocket();
            if(btsocket != null){
                printCustom("hola",1,0);

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; returnToMain then starts MainActivity.
        super.onBackPressed();
        returnToMain();
    }

    private void returnToMain(){
        // Calling finish before startActivity still lets the new activity start, and this one
        // leaves the back stack.
        finish();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Shows EmailSendDialog under the tag EMAIL_SEND with the merchant, user, folio, token and QR
     * URL. correoenviado is not changed here, so each later printBill call on the email path opens
     * the dialog again.
     */
    private void sendEmail(){
        EmailSendDialog.newInstance(rut_comercio, nombre_usuario,numero_boleta, auth_token, qr, true).show(getSupportFragmentManager(), "EMAIL_SEND");
    }

   /**
    * Builds one JSON object per product with name, quantity and unit price, reading the three
    * arrays at the same index, so they must match productList's length. Returns null if a
    * JSONException is thrown.
    */
   private JSONArray makeDetalle(){
        try {
            JSONArray result = new JSONArray();
            for (int i = 0; i < productList.length; i++) {

                JSONObject product = new JSONObject();
                product.put("NmbItem", productList[i]);
                product.put("QtyItem",productPricesCantList[i]);
                product.put("PrcItem", productPricesUnitList[i]);

                result.put(product);
            }
            return result;
        }catch (JSONException e){
            return null;
        }
    }

    /**
     * Posts the recipient's email, the folio, the merchant RUT and the user name to the mail
     * endpoint, with the same headers as solicitarFactura. A 200 answer sets correoenviado. A 420
     * code, a parse failure or a network error shows the error text; any other code leaves the
     * status unchanged.
     */
    public void enviar_boleta(){
        Map<String, String> map = new HashMap<>();
        map.put("correo",email_cliente);
        map.put("folio",numero_boleta);
        map.put("rut_comercio", rut_comercio);
        map.put("nombre_usuario_comercio", nombre_usuario);
        JSONObject jsonBody = new JSONObject(map);

        String url = "https://api.billing.example/dte/boleta/enviar_correo";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    switch (codigo){
                        case "200":
                            estado.setText(R.string.estado_correo_enviado);
                            correoenviado = true;
                            break;
                        case "420":
                            estado.setText("Ocurrio un error al enviar la boleta");
                            break;
                    }
                }catch (Exception e){
                    // Catches any exception, including a missing codigo.
                    estado.setText("Ocurrio un error al enviar la boleta");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                estado.setText("Ocurrio un error al enviar la boleta");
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
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        };
        // Same 0 ms initial timeout and default retry count and backoff multiplier as the issuing
        // request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


}
