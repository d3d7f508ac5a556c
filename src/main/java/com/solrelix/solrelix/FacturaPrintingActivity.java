/*
 * Issues an electronic invoice for a sale and prints it on a Bluetooth receipt printer. onCreate
 * copies the sale and client data from the launching intent into fields and builds a JSON item
 * list from the parallel product arrays. When a payment-method extra was present, it posts that
 * list and the client data to the invoicing service. A "200" answer fills the folio, date, issuer,
 * document type and total fields, builds a QR verification URL from them and calls printBill,
 * which writes ESC/POS bytes to the static outputStream of btsocket; with neither socket set it
 * takes an e-mail path instead. A second group of helpers queues ESCUtil command arrays on a
 * thread pool and writes them to the separate socket field, reopening it from
 * mBluetoothPrinterDevice whenever it is null or not connected.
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
 * Holds one sale for the life of the screen: intent data, the invoicing service's answer and the
 * printer connection all live in fields that the callbacks and print helpers read later.
 */
public class FacturaPrintingActivity extends AppCompatActivity {

    private TextView info, estado;
    private ListView mListView;
    private Button print;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them. It
     * is assigned in onCreate and in onActivityResult; null here (together with a null socket)
     * sends printBill to the e-mail path.
     */
    private static BluetoothSocket btsocket;
    /**
     * Static stream taken from btsocket inside printBill. printCustom, printNewLine and
     * printQRCodeBlue write to it directly, so they can only be used after printBill has set it.
     */
    private static OutputStream outputStream;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothPrinterDevice;
    /**
     * Separate connection used by LoadBluetoothPrinter and by the thread-pool helpers. Each helper
     * re-obtains it through BluetoothUtil.getSocket when it is null or reports not connected.
     */
    private BluetoothSocket socket = null;
    private final int PRINTER_ERROR_UNKNOWN = 5;
    private int printerStatus = PRINTER_ERROR_UNKNOWN;
    private final int DEFAULT_LOOP_PRINT = 0;
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;
    private HandlerUtils.PrinterHandler mPrinterHandler;
    /**
     * Reflects only whether LoadBluetoothPrinter found an adapter; it stays true even if finding
     * the device or socket fails afterwards.
     */
    private boolean isBluetoothOpen = false;
    private static final String TAG = "BlutetoothPrinter";
    private static final String VERSION ="V1.1.1";
    /**
     * Filled from same-named intent extras in getInfo. Any extra that is absent leaves its field
     * null, and that null is then sent to the service or printed as "null".
     */
    private String auth_token, rut_comercio, nombre_comercio, rut_usuario_comercio,
            nombre_usuario, telefono, direccion, ciudad,
            direccion_cliente,
            comuna_cliente,email_cliente,tipo_boleta,rut_cliente,
            nombre_cliente,giro_cliente
                    ;
    /**
     * Parallel arrays indexed by item: names, the amount printed in the Total Neto column, unit
     * prices and quantities. getInfo assigns each only when its extra exists.
     */
    private String[] productList;
    private int[] productPricesList;
    private int[] productPricesUnitList;
    private int[] productPricesCantList;
    /**
     * total is the net amount from the intent and is printed as NETO. metodo_pago becomes 1 when
     * the extra exists, whatever its value, and stays 0 otherwise.
     */
    private int total, metodo_pago;
    /**
     * Built once in onCreate by makeDetalle and sent, serialized, as the detalle parameter of the
     * invoice request.
     */
    private JSONArray detalle;
    /**
     * fecha is the device's local time. total_string is the on-screen amount including 19% tax.
     */
    private String fecha, total_string, codigo_transaccion;
    private String emisor;
    /**
     * fecha_local, total_local, numero_boleta and dte are copied from the service's "200" answer.
     * printBill parses total_local with Integer.parseInt, so it must hold integer text.
     */
    private String fecha_local;
    private String total_local;
    private String numero_boleta;
    private String dte;
    private Random random = new Random();
    /**
     * Set only by a "200" answer to enviar_boleta. printBill checks it so that pressing the button
     * again does not send the mail a second time.
     */
    private boolean correoenviado = false;

    /**
     * Verification URL built in the "200" branch of the invoice response. It is null until that
     * answer arrives and is passed to printBill and to the e-mail dialog.
     */
    private String qr;


    /**
     * Loads the sale, prepares the item list and UI, then starts the invoice request. Printing
     * happens later, when the service answers.
     */
    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.factura_activity_printing);
        // This static read is overwritten a few lines below by the application's
        // bluetoothController. That second value is the one printBill checks.
        btsocket = BluetoothController.getSocket();
        // Must run before makeDetalle and solicitarFactura, because both read the fields it fills.
        getInfo();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        fecha = mdformat.format(calendar.getTime());
        // If the product_names extra was missing, productList is null and makeDetalle throws
        // NullPointerException out of onCreate. It only catches JSONException.
        detalle = makeDetalle();

        // The cast succeeds only when the application object is a BaseApplication; any other type
        // throws ClassCastException here.
        BaseApplication baseApplication = (BaseApplication) getApplicationContext();

        btsocket = baseApplication.bluetoothController.getSocket();


        // RETURN TO HOME
        ImageButton imageButton = findViewById(R.id.return_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });


        TextView price = findViewById(R.id.price);
        estado = findViewById(R.id.mensaje_estado);
        NumberFormat nf = NumberFormat.getIntegerInstance();
        // Adds 19% and truncates to int before grouping digits in the default locale. For example,
        // total 1005 gives 1005 + 190.95 = 1195.95, which prints as $1,195 in a locale that groups
        // with commas.
        total_string = "$" + nf.format((int) (total + total * 0.19));
        price.setText(total_string);
        print = findViewById(R.id.button3);
        // Stays disabled until a "200" invoice answer enables it. Reprinting therefore always has
        // a folio and QR to print.
        print.setEnabled(false);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the folio, QR and total stored from the service answer. With no socket
                // this repeats the e-mail path, still guarded by correoenviado.
                printBill(numero_boleta, metodo_pago, qr, total_local);
            }
        });
        // With no printer socket, the button's label reads as a reprint action; printBill will
        // still route to the e-mail path.
        if(btsocket == null){
            print.setText("REIMPRESI\u00d3N");
        }
        estado.setText(R.string.estago_solicitando);
        // The request is sent only when the intent carried metodo_pago. Otherwise the screen keeps
        // the requesting status and a disabled button.
        if(metodo_pago == 1){
            solicitarFactura(1,"");
        }
    }


    /**
     * Finds the adapter, then the printer device, then a socket, stopping with a toast at the
     * first step that fails. Fields set before the failure keep their values, and later steps'
     * fields stay unchanged.
     */
    public void LoadBluetoothPrinter() {
        // 1.获取蓝牙打印设备
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getBaseContext(), R.string.get_BluetoothAdapter_fail,
                    Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return ;
        } else {
            isBluetoothOpen = true;
        }
        // 2.通过adapter获取BluetoothDevice设备
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(getBaseContext(),
                    R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG)
                    .show();
            return ;
        }
        // 3.根据BluetoothDevice设备获取到socket
        try {
            // The socket stored here is the one the thread-pool helpers reuse while it stays
            // connected.
            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        Toast.makeText(getBaseContext(),
                R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Copies optional extras into fields. A missing extra keeps the field's default: null for
     * strings and arrays, 0 for ints.
     */
    private void getInfo() {
        Intent intent = getIntent();


        if (intent.hasExtra("total")) {
            // The default of 0 applies only if the extra exists with a non-int type, since the
            // read is skipped when the extra is absent.
            total = intent.getIntExtra("total", 0);
        }
        if (intent.hasExtra("metodo_pago")) {
            // Only the presence of the extra is checked. Its value is not read.
            metodo_pago = 1;
        }
        if (intent.hasExtra("product_names")) {
            productList = intent.getStringArrayExtra("product_names");
        }
        if (intent.hasExtra("product_prices")) {
            productPricesList = intent.getIntArrayExtra("product_prices");
        }
        if (intent.hasExtra("product_unit_prices")) {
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




    }

    /**
     * The metodo_pago parameter shadows the field and is forwarded only to printBill from the
     * response listener. info_medio_pago goes to the service unchanged.
     */
    private void solicitarFactura(final int metodo_pago,String info_medio_pago) {
        // [BACK END INTEGRACION] Request para solicitar factura
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("rut_comercio", rut_comercio);
        postParam.put("rut_usuario_comercio", rut_usuario_comercio);
        // monto is the net total from the intent, not the 19%-added amount shown on screen.
        postParam.put("monto", Integer.toString(total));
        // detalle goes in as a JSON string value rather than a nested array, because toString()
        // runs before it is placed in the map.
        postParam.put("detalle", detalle.toString());
        // The payment method sent is the fixed string "1", whatever the parameter holds.
        postParam.put("medio_de_pago", "1");
        postParam.put("info_medio_pago", info_medio_pago);
        postParam.put("rut_receptor",rut_cliente);
        postParam.put("razon_social_receptor",nombre_cliente);
        postParam.put("giro_receptor",giro_cliente);
        postParam.put("direccion_receptor",direccion_cliente);
        postParam.put("comuna_receptor",comuna_cliente);
        postParam.put("correo_receptor",email_cliente);
        JSONObject jsonObject = new JSONObject(postParam);

        // Volley delivers both listeners on the main thread, which is why they can update estado
        // and call printBill directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.facturas.example/dte/boleta/emitir_factura", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String codigo;
                JSONObject response_json;
                try {
                    codigo = response.getString("codigo");
                    // The "response" object is read before the switch, so an answer without it
                    // ends in the catch even when its code would have reached the default branch.
                    response_json = response.getJSONObject("response");
                    // Any code other than "200" and "420", a malformed answer or a network error
                    // shows the error status.
                    switch (codigo) {
                        case "200":
                            // Each getString throws JSONException if its key is missing. Fields
                            // assigned before the failing key keep their new values, and printing
                            // does not start.
                            numero_boleta = response_json.getString("folio");
                            fecha_local = response_json.getString("fecha");
                            emisor = response_json.getString("emisor_completo");
                            dte = response_json.getString("dte");
                            total_local = response_json.getString("total");
                            estado.setText(R.string.estado_imprimiendo);
                            // Values are concatenated exactly as the service returned them. The
                            // same string is printed as a QR code and handed to the e-mail dialog.
                            qr = "https://qr.facturas.example/qr?emisor="+emisor+"&dte="+dte+"&folio="+numero_boleta+"&fecha="+fecha_local+"&total="+total_local;
                            // Printing runs before the button is enabled, so a reprint can only
                            // follow the first attempt.
                            printBill(numero_boleta, metodo_pago, qr, total_local);
                            print.setEnabled(true);
                            break;
                        case "420":
                            // Error interno en el servidor
                            String error = response_json.getString("error");
                            estado.setText(R.string.estado_error);
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            estado.setText(R.string.estado_error);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    estado.setText(R.string.estado_error);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        estado.setText(R.string.estado_error);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        } else if (error instanceof AuthFailureError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof NetworkError) {
                        } else if (error instanceof ParseError) {
                        }
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // If auth_token was not supplied, string concatenation makes the header "Bearer
                // null".
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };

        // Sets an initial timeout of 0 ms and allows one retry, so a request that times out can be
        // sent to the service a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
        // Runs right after queuing, before any answer, replacing the requesting text set in
        // onCreate.
        estado.setText(R.string.estado_esperando_respuesta);
    }

    // Print the invoice on the Bluetooth printer, or send it by e-mail when no printer is connected
    protected void printBill(String numero_boleta, int metodo_pago, String qr, String total_local) {

        // The e-mail path is taken only when neither btsocket nor socket is set. A payment method
        // of 2 mails the folio through the service; any other value opens the e-mail dialog.
        if (btsocket == null && socket == null) {
            estado.setText(R.string.estado_enviando);
            if(metodo_pago == 2 && !correoenviado){
                enviar_boleta();
            } else if(!correoenviado) {
                sendEmail();
            }
        } else {
            // Only btsocket is written to in this branch. If only socket is set, nothing is
            // printed and the status is not changed.
            if (btsocket != null) {
                try {
                    // A failure here only nulls the stream. The stream is fetched again after the
                    // pause, and a second failure ends in the outer catch.
                    outputStream = btsocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    outputStream = null;
                }
                try {
                    try {
                        // Called from the response listener, this pauses the main thread for one
                        // second before the first bytes are written.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    outputStream = btsocket.getOutputStream();
                    byte[] printformat = {0x1B, 0x21, 0x03};
                    outputStream.write(printformat);

                    // The issuer header is printed bold (size 1) and centred, followed by a blank
                    // padding line.
                    String msg = "";
                    msg += "R.U.T.:" + rut_comercio + "\n";
                    msg += "FACTURA ELECTRONICA\n";
                    msg += "N: " + numero_boleta + "\n";
                    msg += nombre_comercio + "\n";
                    printCustom(msg + "              \n", 1, 1);

                    // Receiver block, left-aligned. The emission date comes from the service
                    // answer, not the device clock.
                    msg = "DATOS DEL RECEPTOR \n";

                    msg += "RUT: " + rut_cliente + "\n";
                    msg += "Razon social: " + nombre_cliente + "\n";
                    msg += "Giro: " + giro_cliente + "\n";
                    msg += "Direccion: " + direccion_cliente + "\n";
                    msg += "Comuna: " + comuna_cliente + "\n";
                    msg += "Correo: " + email_cliente + "\n";
                    msg += "Emision : " + fecha_local + "\n";
                    msg += "              \n";
                    printCustom(msg + "Detalle compra: \n", 1, 0);

                    msg = "";
                    // productList, productPricesList, productPricesUnitList and
                    // productPricesCantList must have at least the same length, or this loop
                    // throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < productList.length; i++) {
                        msg += "Item: " + productList[i] + "\n";
                        msg += "Cant. Precio Un.  Total Neto" + "\n";

                        // Quantity is read from productPricesCantList, the one sent in detalle, so
                        // a unit price of 0 (a free item) prints as such.
                        msg += NumberFormat.getIntegerInstance().format(productPricesCantList[i]) + "     $" + NumberFormat.getIntegerInstance().format(productPricesUnitList[i]) + "     $" + NumberFormat.getIntegerInstance().format(productPricesList[i]) + "\n";
                    }
                    printCustom(msg, 1, 0);
                    msg = "";
                    // With no fraction digits in an int, this pattern only adds grouping. For
                    // example, 1000 prints as 1,000 in a locale that groups with commas.
                    DecimalFormat formatter = new DecimalFormat("###,###.##");
                    msg += "              " + "\n";
                    msg += "NETO $:         " + formatter.format(total) + "\n";
                    // Tax is derived as the service total minus the net total. For example,
                    // total_local "1190" and total 1000 give 190. Non-integer text makes parseInt
                    // throw NumberFormatException, which the IOException catch does not handle.
                    msg += "IVA(19%) $:       " + formatter.format(Integer.parseInt(total_local) - total) + "\n";
                    msg += "TOTAL $:        " + formatter.format(Integer.parseInt(total_local)) + "\n";
                    // Totals are printed bold (size 1) and right-aligned.
                    printCustom(msg, 1, 2);

                    msg = "Descarga en www.facturas.example";
                    printCustom(msg, 0, 1);
                    // Writes to the same outputStream between the text blocks, so the raster image
                    // lands in order between the download line and the legal footer.
                    printQRCodeBlue(qr);
                    msg = "\n";
                    msg += "RESOLUCION 80 de 2014\n";
                    msg += "Verifique documento: www.sii.cl\n \n \n";
                    printCustom(msg, 1, 1);
                    printNewLine();
                    printNewLine();
                    // The status is set before the flush. An IOException from the flush leaves it
                    // showing printing finished.
                    estado.setText(R.string.estado_impresion_finalizada);
                    outputStream.flush();


                } catch (IOException e) {
                    // Any write failure stops the remaining blocks. The status then keeps whatever
                    // the last successful step set.
                    e.printStackTrace();
                }
            }



        }
    }

    //Print qr code bluetooth device
    private void printQRCodeBlue(String uri) {
        // Renders the URL as a 255x255 QR code with high error correction, overlays a logo,
        // rasterizes it through decodeBitmap and writes it with two line feeds.
        QRCodeWriter writer = new QRCodeWriter();

        try {
            Hashtable<EncodeHintType, ErrorCorrectionLevel> hashtable = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = writer.encode(uri, BarcodeFormat.QR_CODE, 255, 255, hashtable);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width*height];
            /**
             * 下面这里按照二维码的算法，逐个生成二维码的图片，
             * 两个for循环是图片横列扫描的结果
             */
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // decodeBitmap later marks a pixel as ink unless all three channels exceed
                    // 160. So the two resource colours must land on opposite sides of that
                    // threshold, or the printed code is blank or solid.
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = getResources().getColor(R.color.colorPrimary);
                    else
                        pixels[y * width + x] = getResources().getColor(R.color.colorPrimaryDark);
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            // The stride of 255 matches the row length only while the matrix is exactly 255 wide.
            bitmap.setPixels(pixels, 0, 255, 0, 0, width, height);
            Bitmap bitmap_second = BitmapFactory.decodeResource(this.getResources(), R.drawable.qr_code);
            // A bitmap the same size as the generated code; the code is drawn onto it with the
            // drawable resource (the logo) centred on top, which level H error correction leaves
            // readable, and this bitmap is what gets converted and sent.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Integer division centres the logo. For example, a 255-pixel code and a 55-pixel logo
            // give an offset of 100.
            canvas.drawBitmap(bitmap_second, (bitmap.getWidth() - bitmap_second.getWidth()) / 2, (bitmap.getHeight() - bitmap_second.getHeight()) / 2, null);



            if (newBitmap != null) {
                byte[] command = decodeBitmap(newBitmap);
                // decodeBitmap returns null only for sizes over 255 bytes or rows, which its fixed
                // 255x255 input does not reach.
                outputStream.write(command);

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
     * Builds an ESC/POS GS v 0 raster command: header bytes, then width in bytes and height in
     * rows as little-endian pairs, then the packed rows. The bitmap must be at least 255x255, or
     * getPixel throws IllegalArgumentException.
     */
    public static byte[] decodeBitmap(Bitmap bmp){
        // Only the top-left 255x255 pixels are converted
        int bmpWidth=255;
        int bmpHeight=255;
        // Binarize each row: light pixels become 0, dark pixels 1
        List<String> list=new ArrayList<String>(); //binaryString list
        // Rows are padded to whole bytes. With width 255, 255/8 = 31 remainder 7, so bitLen
        // becomes 32 and one "0" is appended, giving 256 bits per row.
        int bitLen=bmpWidth/8;
        int zeroCount=bmpWidth%8;
        String zeroStr="";
        if(zeroCount>0){
            bitLen=bmpWidth/8+1;
            for(int i=0;i<(8-zeroCount);i++){
                zeroStr=zeroStr+"0";}
        }

        for(int i = 0;i < bmpHeight; i++){
            StringBuffer stringBuffer=new StringBuffer();
            for(int j=0;j< bmpWidth;j++){
                int color=bmp.getPixel(j, i);
                int r=(color>>16)&0xff;
                int g=(color>>8)&0xff;
                int  b=color&0xff;
                // Alpha is ignored. Only pixels with red, green and blue all above 160 stay blank.
                if(r>160&&g>160&&b>160){
                    stringBuffer.append("0");
                }
                else{
                    stringBuffer.append("1");
                }
            }
            stringBuffer.append(zeroStr);
            list.add(stringBuffer.toString());
        }


        List<String> hexList  =Utils.binaryListToHexStringList(list);
        // Width is given in bytes per row
        String hexWidth=Integer.toHexString(bitLen);
        // The low byte must fit in two hex digits. For example, 32 bytes becomes "20" and then
        // "2000", meaning low byte 0x20 and high byte 0.
        if(hexWidth.length()>2)
        {

            return null;
        }
        else if(hexWidth.length()==1)
        {
            hexWidth="0"+hexWidth;
        }
        hexWidth=hexWidth+"00";

        // 255 rows gives "ff", then "ff00". A height over 255 would need three digits and make the
        // method return null.
        String hexHeight=Integer.toHexString(bmpHeight);

        if(hexHeight.length()>2)
        {

            return null;
        }
        else if(hexHeight.length()==1)
        {
            hexHeight="0"+hexHeight;
        }
        hexHeight=hexHeight+"00";
        List<String> commandList = new ArrayList<String>();
        // Header plus the hex rows are converted to bytes in a single list, so the command and its
        // image data stay contiguous.
        commandList.add("1D763000" + hexWidth+hexHeight);
        commandList.addAll(hexList);
        return Utils.hexList2Byte(commandList);
    }

    //Print qr code
    private void printQRcodeTest(String qrdata) {
        // 开启新线程，下发打印数据
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            // Runs on a pool thread. It builds ESCUtil command arrays for a centred QR code from
            // GBK-encoded text, merges those listed in cmd and writes them to socket, reconnecting
            // through mBluetoothPrinterDevice first when needed.
            @Override
            public void run() {
                try {
                    // 进入中文模式
                    ESCUtil.init_printer();
                    byte[] cmd_selectChineseMode = ESCUtil.selectChineseMode();
                    // 中文字连续模式
                    byte[] cmd_selectCharCodeSystem = ESCUtil
                            .selectCharCodeSystem((byte) 1);
                    // 设置居左打印
                    byte[] cmd_alignmentmode = ESCUtil.alignMode((byte) 0);
                    // 设置居中打印
                    byte[] cmd_alignmentmode_center = ESCUtil.alignMode((byte) 1);
                    // 设置居右打印
                    byte[] cmd_alignmentmode_right = ESCUtil.alignMode((byte) 2);
                    // 设置左边距(竖直方向)
                    byte[] cmd_left_margin = ESCUtil.printLeftMargin(0);
                    // 中文二维码
                    byte[] cmd_setQRsize = ESCUtil.setQRsize(8);
                    byte[] cmd_setQRCorrectionLevel = ESCUtil.setQRCorrectionLevel(48);
                    byte[] cmd_printQRdata = qrdata.getBytes("GBK");
                    byte[] cmd_QRcode = ESCUtil.cacheQRData(cmd_printQRdata);

                    byte[] cmd_nextLines = ESCUtil.nextLines(1); // 走纸
                    byte[] cmd_cutpaper = ESCUtil.performPrintAndFeedPaper((byte) 160);
                    byte cmd[][] = {cmd_selectChineseMode, cmd_selectCharCodeSystem,
                            cmd_alignmentmode_center, cmd_setQRsize,
                            cmd_setQRCorrectionLevel, cmd_QRcode
                    };
                    try {
                        // mBluetoothPrinterDevice must already be set by LoadBluetoothPrinter
                        // before a new socket can be obtained here.
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Cuentas generales custom print bluetooth device
    private void printCustomIntegradoInicio() {
        // Queues a printer initialisation followed by one line feed on the shared socket.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] cmd_selectChineseMode = ESCUtil.init_printer();

                byte[] cmd_setfontSizeSmall = ESCUtil.fontSizeSet((byte) 0);
                byte[] cmd_setfontSizeMedium = ESCUtil.fontSizeSet((byte) 1);
                byte[] cmd_setfontSizeBigHeight = ESCUtil.fontSizeSet((byte) 16);
                byte[] cmd_setfontSizeBigHeightWidth = ESCUtil.fontSizeSet((byte) 17);

                byte[] cmd_setLineDistanceSmall = ESCUtil.setLineHeight((byte) 16);
                byte[] cmd_setLineDistanceMedium = ESCUtil.setLineHeight((byte) 26);
                byte[] cmd_setLineDistanceBig = ESCUtil.setLineHeight((byte) 33);
                byte[] cmd_setLineDistanceExtra = ESCUtil.setLineHeight((byte) 50);

                byte[] cmd_setAlignLeft = ESCUtil.alignMode((byte) 0);
                byte[] cmd_setAlignCenter = ESCUtil.alignMode((byte) 1);
                byte[] cmd_setAlignRight = ESCUtil.alignMode((byte) 2);

                byte[] cmd_nextLines = ESCUtil.nextLines(1); // 走纸
                byte[] cmd_cutpaper = ESCUtil.performPrintAndFeedPaper((byte) 200);

                byte cmd[][] = {cmd_selectChineseMode,
                        cmd_nextLines};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] sendData = ESCUtil.byteMerger(cmd);
                    socket.getOutputStream().write(sendData, 0, sendData.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Queues an initialisation and a feed-and-cut command, then closes socket. Because a closed
     * socket reports not connected, the next helper call obtains a new one.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] cmd_selectChineseMode = ESCUtil.init_printer();

                byte[] cmd_setfontSizeSmall = ESCUtil.fontSizeSet((byte) 0);
                byte[] cmd_setfontSizeMedium = ESCUtil.fontSizeSet((byte) 1);
                byte[] cmd_setfontSizeBigHeight = ESCUtil.fontSizeSet((byte) 16);
                byte[] cmd_setfontSizeBigHeightWidth = ESCUtil.fontSizeSet((byte) 17);

                byte[] cmd_setLineDistanceSmall = ESCUtil.setLineHeight((byte) 16);
                byte[] cmd_setLineDistanceMedium = ESCUtil.setLineHeight((byte) 26);
                byte[] cmd_setLineDistanceBig = ESCUtil.setLineHeight((byte) 33);
                byte[] cmd_setLineDistanceExtra = ESCUtil.setLineHeight((byte) 50);

                byte[] cmd_setAlignLeft = ESCUtil.alignMode((byte) 0);
                byte[] cmd_setAlignCenter = ESCUtil.alignMode((byte) 1);
                byte[] cmd_setAlignRight = ESCUtil.alignMode((byte) 2);

                byte[] cmd_nextLines = ESCUtil.nextLines(1); // 走纸

                byte[] cmd_cutpaper = ESCUtil.performPrintAndFeedPaper((byte) 200);

                byte cmd[][] = {cmd_selectChineseMode,
                        cmd_cutpaper};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] sendData = ESCUtil.byteMerger(cmd);
                    socket.getOutputStream().write(sendData, 0, sendData.length);
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Queues one text block with a font size and alignment on the pool. Only sizes 0 and 1 with
     * alignments 0 to 2 send anything; any other pair writes nothing.
     */
    private void printCustomIntegrado(final String msg, final int size, final int align) {
        // Font size 0 = small
        // Font size 1 = Medium

        // Align 0 = ALIGN_LEFT
        // Align 1 = ALIGN_CENTER
        // Align 2 = ALIGN_RIGHT


        // 开启新线程，下发打印数据
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Stays empty only if the UTF-8 lookup fails, in which case the alignment and size
                // commands are still sent with no text.
                byte[] msgBytes = new byte[0];
                try {
                    msgBytes = msg.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                byte[] cmd_nextLines = ESCUtil.nextLines(1); // 走纸
                byte[] cmd_cutpaper = ESCUtil.performPrintAndFeedPaper((byte) 200);

                //Define align
                if (align == 0) {
                    byte[] align_md = ESCUtil.alignMode((byte) 0);
                } else if (align == 1) {
                    byte[] align_md = ESCUtil.alignMode((byte) 1);
                } else if (align == 2) {
                    byte[] align_md = ESCUtil.alignMode((byte) 2);
                }

                //DEFINE SIZE
                if (size == 0 && align == 0) {
                    byte[] align_md = ESCUtil.alignMode((byte) 0);
                    byte[] font_size = ESCUtil.fontSizeSet((byte) 71);

                    byte cmd[][] = {align_md, font_size, msgBytes,
                            cmd_nextLines};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 0 && align == 1) {
                    byte[] align_md = ESCUtil.alignMode((byte) 1);

                    byte[] font_size = ESCUtil.fontSizeSet((byte) 71);

                    byte cmd[][] = {align_md, font_size, msgBytes,
                            cmd_nextLines};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 0 && align == 2) {
                    byte[] align_md = ESCUtil.alignMode((byte) 2);

                    byte[] font_size = ESCUtil.fontSizeSet((byte) 71);

                    byte cmd[][] = {align_md, font_size, msgBytes,
                            cmd_nextLines};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (size == 1 && align == 0) {
                    byte[] align_md = ESCUtil.alignMode((byte) 0);
                    byte[] font_size = ESCUtil.fontSizeSet((byte) 72);

                    byte cmd[][] = {align_md, font_size, msgBytes,
                            cmd_nextLines};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 1 && align == 1) {
                    byte[] align_md = ESCUtil.alignMode((byte) 1);

                    byte[] font_size = ESCUtil.fontSizeSet((byte) 72);

                    byte cmd[][] = {align_md, font_size, msgBytes,
                            cmd_nextLines};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (size == 1 && align == 2) {
                    byte[] align_md = ESCUtil.alignMode((byte) 2);

                    byte[] font_size = ESCUtil.fontSizeSet((byte) 72);

                    byte cmd[][] = {align_md, font_size, msgBytes,
                            cmd_nextLines};

                    try {
                        if (socket == null || !socket.isConnected()) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        byte[] sendData = ESCUtil.byteMerger(cmd);
                        socket.getOutputStream().write(sendData, 0, sendData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        });


    }

    /**
     * Queues an initialisation plus one line feed on socket, obtaining the socket first if it is
     * null or disconnected.
     */
    private void printNewLineIntegrado() {
        // 开启新线程，下发打印数据
        ThreadPoolManager.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                byte[] cmd_selectChineseMode = ESCUtil.init_printer();
                byte[] cmd_nextLines = ESCUtil.nextLines(1); // 走纸

                byte cmd[][] = {cmd_selectChineseMode,
                        cmd_nextLines};

                try {
                    if (socket == null || !socket.isConnected()) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    byte[] sendData = ESCUtil.byteMerger(cmd);
                    socket.getOutputStream().write(sendData, 0, sendData.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //print custom
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        // Each array is ESC ! with a different mode byte, chosen by size below.
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
        // Writes mode, alignment, text and a line feed directly on the calling thread to the
        // static outputStream. A size outside 0 to 3 or an alignment outside 0 to 2 writes no
        // command, so the printer keeps its previous setting.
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
            // getBytes() uses the platform default charset, UTF-8 on Android, so accented
            // characters are sent as multi-byte sequences.
            outputStream.write(msg.getBytes());
            outputStream.write(0x0A);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //print new line
    private void printNewLine() {
        // Writes PrinterCommands.FEED_LINE to the static outputStream. Like printCustom, it needs
        // printBill to have set that stream first.
        try {

            outputStream.write(PrinterCommands.FEED_LINE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads between two strings so the line is 38 characters wide. For example, a 4-character and a
     * 5-character string get 29 spaces. If both together already reach 38, they are joined with no
     * padding.
     */
    private String leftRightAlign(String str1, String str2) {
        String ans = str1 + str2;
        if (ans.length() < 38) {
            int n = (38 - str1.length() - str2.length());
            // A new char array is filled with '\0', and replacing those with spaces yields n
            // spaces.
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;

    }

    /**
     * On any result, whatever the request or result code, btsocket is re-read from DeviceList and
     * a test line is printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            btsocket = DeviceList.getSocket();
            if (btsocket != null) {
                // If printBill has not yet set outputStream, printCustom throws
                // NullPointerException, which the surrounding catch of Exception swallows.
                printCustom("hola", 1, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the default back handling, MainActivity is started rather than returning to whatever
     * screen opened this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnToMain();
    }

    /**
     * Finishes this screen and opens MainActivity, used by both the return button and the back
     * key.
     */
    private void returnToMain() {
        finish();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Opens the e-mail dialog with the merchant, user, folio, token and QR URL, tagged EMAIL_SEND
     * in the fragment manager.
     */
    private void sendEmail(){
        EmailSendDialog.newInstance(rut_comercio,nombre_usuario,numero_boleta,auth_token,qr,true).show(getSupportFragmentManager(),"EMAIL_SEND");
    }

    /**
     * Builds one object per item from the parallel arrays. For example, one item "Pan" with
     * quantity 2 and unit price 500 yields [{"NmbItem":"Pan","QtyItem":2,"PrcItem":500}]. Returns
     * null on JSONException; a null productList throws NullPointerException, which is not caught.
     */
    private JSONArray makeDetalle() {
        try {
            JSONArray detalle = new JSONArray();
            JSONObject obj;
            for (int i = 0; i < productList.length; i++) {
                obj = new JSONObject();
                obj.put("NmbItem", productList[i]);
                // The quantity comes from the intent array, as on the printed receipt.
                obj.put("QtyItem", productPricesCantList[i]);
                obj.put("PrcItem", productPricesUnitList[i]);
                detalle.put(obj);
            }
            return detalle;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends the folio to the client's e-mail. correoenviado is set only on "200", and failures
     * say so in the status text.
     */
    public void enviar_boleta() {
        // Sends the client's address from the intent, the folio from the invoice answer and the
        // merchant identity. numero_boleta is null if no "200" invoice answer has arrived yet.
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("correo", email_cliente);
        postParam.put("folio", numero_boleta);
        postParam.put("rut_comercio", rut_comercio);
        postParam.put("nombre_usuario_comercio", nombre_usuario);
        JSONObject jsonObject = new JSONObject(postParam);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.facturas.example/dte/boleta/enviar_correo", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String codigo;
                try {
                    codigo = response.getString("codigo");
                    // Codes other than "200" and "420" match no case and leave the status text
                    // unchanged.
                    switch (codigo) {
                        case "200":
                            estado.setText(R.string.estado_correo_enviado);
                            correoenviado = true;
                            break;
                        case "420":
                            // Error interno en el servidor
                            estado.setText("Ocurrio un error al enviar la boleta");
                            break;
                    }
                } catch (Exception e) {
                    estado.setText("Ocurrio un error al enviar la boleta");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                estado.setText("Ocurrio un error al enviar la boleta");
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {


                } else if (error instanceof NetworkError) {


                } else if (error instanceof ParseError) {


                }


            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        // Same policy as the invoice request: a 0 ms initial timeout and one retry, so a timed-out
        // send can reach the service twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
