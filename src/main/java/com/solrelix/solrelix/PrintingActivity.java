/*
 * Issues an electronic receipt for the sale described by the launching intent, then prints it over
 * Bluetooth or, when no printer socket exists, sends it by email. onCreate reads the extras,
 * builds the item detail and posts it with Volley to the issuing endpoint that tipo_boleta
 * selects. The success callback stores folio, issuer, document type, server date and total, builds
 * the QR text and calls printBill. printBill writes ESC/POS bytes through the static outputStream
 * using printCustom, printNewLine and printQRCodeBlue, which draws a logo-overlaid QR bitmap and
 * turns it into a raster command with decodeBitmap. The ...Integrado methods instead write through
 * the separate socket field from ThreadPoolManager tasks, while estado reports each stage on
 * screen.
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
import java.math.BigDecimal;
import java.math.RoundingMode;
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

public class PrintingActivity extends AppCompatActivity {

    private static final String TAG = "BlutetoothPrinter";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set only by LoadBluetoothPrinter; the ...Integrado tasks pass it to BluetoothUtil.getSocket
     * when socket is null or disconnected.
     */
    private BluetoothDevice mBluetoothPrinterDevice;
    /**
     * Instance socket used by the ThreadPoolManager print tasks; LoadBluetoothPrinter and
     * printQRcodeTest copy btsocket into it.
     */
    private BluetoothSocket socket;
    private static final String VERSION = "V1.1.1";
    private ListView mListView;
    private HandlerUtils.PrinterHandler mPrinterHandler;
    private final int PRINTER_NORMAL = 0;  // 打印机正常
    private final int PRINTER_PAPERLESS = 1;  // 打印机缺纸
    private final int PRINTER_THP_HIGH_TEMPERATURE = 2;  // 打印头高温
    private final int PRINTER_MOTOR_HIGH_TEMPERATURE = 3;  // 电机高温
    private final int PRINTER_IS_BUSY = 4;   // 打印繁忙
    private final int PRINTER_ERROR_UNKNOWN = 5;  // 查询打印机状态失败
    private int printerStatus = PRINTER_ERROR_UNKNOWN;
    private final int DEFAULT_LOOP_PRINT = 0;  // 默认循环打印次数
    /**
     * Static, so one value is shared by every instance of this activity; onCreate fills it from
     * BluetoothController.getSocket() and onActivityResult from DeviceList.getSocket(), and null
     * sends printBill down the email path.
     */
    private static BluetoothSocket btsocket;
    /**
     * Static stream that printCustom, printNewLine and printQRCodeBlue write to; only printBill's
     * printer branch assigns it, so those helpers need printBill to have run first.
     */
    private static OutputStream outputStream;
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;  // 循环打印开关
    private boolean isBluetoothOpen = false;
    private Button print;
    /**
     * Folio from the issuing reply; printed on the ticket, sent by enviar_boleta and passed to the
     * email dialog.
     */
    private String numero_boleta;
    private String emisor;
    private String dte;
    private String qr;
    /**
     * Date string from the issuing reply, used only inside the QR text; the printed date is fecha.
     */
    private String fecha_local;
    private String total_local;
    /**
     * Formatted copy of total used on screen and in the printed totals.
     */
    private String total_string;
    private TextView estado;
    private TextView info;
    private Random random = new Random();
    /**
     * Sale total in whole units from the "total" extra; sent as monto and used to split out the
     * 19% tax on AFECTA tickets.
     */
    private int total;
    /**
     * Parallel to productPricesList: index i of both arrays describes the same item.
     */
    private String[] productList;
    private int[] productPricesList;
    private String rut_comercio;
    private String nombre_comercio;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    /**
     * Device time taken in onCreate, printed on the ticket.
     */
    private String fecha;
    private String nombre_usuario;
    private String auth_token;
    /**
     * Becomes true only when enviar_boleta gets code "200"; printBill checks it before sending
     * email again.
     */
    private boolean correoenviado = false;
    /**
     * Item array built once in onCreate and sent as text with the issuing request.
     */
    private JSONArray detalle;
    private String codigo_transaccion;
    private String rut_cliente;
    private String correo_cliente;
    private String tipo_boleta;
    /**
     * 1, 2 or 3 choose what onCreate sends as payment info; 2 also makes printBill email through
     * enviar_boleta.
     */
    private int metodo_pago;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printing);
        // Must run first: makeDetalle, total_string and the request all read fields that getInfo
        // fills.
        getInfo();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        fecha = df.format(c.getTime());
        // tipo_boleta must be present because makeDetalle calls equals on it; any value other than
        // AFECTA or EXENTA yields null here, and solicitarBoleta then sends nothing.
        detalle = makeDetalle(tipo_boleta);
        BluetoothController bluetoothController = ((BaseApplication) getApplicationContext()).bluetoothController;
        // Read once here; a null socket makes every later printBill call take the email path.
        btsocket = BluetoothController.getSocket();


        /***************************************************************************************************************************************************
         * Manejo de botones y textos
         **************************************************************************************************************************************************/
        final ImageButton back = findViewById(R.id.return_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });
        final TextView price = findViewById(R.id.price);
        estado = findViewById(R.id.mensaje_estado);
        // With total 12500 this gives "$12,500" under a locale that groups with commas, or
        // "$12.500" under one that uses dots.
        total_string = "$" + NumberFormat.getIntegerInstance().format(total);
        price.setText(total_string);
        print = findViewById(R.id.button3);
        // Enabled only in the success branch after numero_boleta and qr are stored, so the button
        // cannot run printBill before a receipt exists.
        print.setEnabled(false);
        print.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Reprints or resends using the values kept from the last successful issue.
                printBill(numero_boleta, metodo_pago, qr);
            }
        });
        // Without a printer socket the button text changes, and the button then reruns the email
        // path.
        if(btsocket == null){
            print.setText("REIMPRESIÓN");
        }
        /***************************************************************************************************************************************************/
        // Se setea el estado del dialogo a "solicitando boleta"
        estado.setText(R.string.estago_solicitando);

        /***************************************************************************************************************************************************
         * Solicitud de boleta según método de pago
         **************************************************************************************************************************************************/
        switch(metodo_pago){
            // A metodo_pago other than 1, 2 or 3, including 0 when the extra is absent, sends no
            // request and leaves the status at the requesting message.
            case 1:
                // Se solicita la boleta sin información del medio de pago
                solicitarBoleta(1, null, tipo_boleta);
                break;
            case 2:
                // Se solicita la boleta con el rut del cliente
                solicitarBoleta(2, rut_cliente, tipo_boleta);
                break;
            case 3:
                // Se solicita la boleta con el código de transacción
                solicitarBoleta(3, codigo_transaccion, tipo_boleta);
                break;
        }
    }



    /**
     * Looks up the local adapter and printer device through BluetoothUtil, records in
     * isBluetoothOpen whether an adapter was found, and on success copies btsocket into socket for
     * the ThreadPoolManager tasks. Each outcome shows a long toast; a missing adapter returns
     * before the device lookup.
     */
    public void LoadBluetoothPrinter(){
        // Se obtiene el bluetoothAdapter local
        mBluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if(mBluetoothAdapter == null) {
            Toast.makeText(getBaseContext(), R.string.get_BluetoothAdapter_fail, Toast.LENGTH_LONG).show();
            isBluetoothOpen = false;
            return;
        } else {
            isBluetoothOpen = true;
        }
        // Se obtiene el dispositivo de impresora bluetooth (BluetoothDevice)
        mBluetoothPrinterDevice = BluetoothUtil.getIposPrinterDevice(mBluetoothAdapter);
        if (mBluetoothPrinterDevice == null) {
            Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
            return;
        } else {
            socket = btsocket;
            Toast.makeText(getBaseContext(), R.string.get_BluetoothPrinterDevice_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies each present extra into its field; an absent extra leaves the field at its Java
     * default, 0 or null. The defaults given to getIntExtra apply only when the key exists but
     * holds no int.
     */
    private void getInfo() {
        /***************************************************************************************************************************************************
         * Obtención de los parametros enviados desde las otras actividades
         **************************************************************************************************************************************************/
        Intent i = getIntent();
        if(i.hasExtra("total")){
            total = i.getIntExtra("total", 0);
        }
        if(i.hasExtra("metodo_pago")){
            metodo_pago = i.getIntExtra("metodo_pago", 1);
        }
        if(i.hasExtra("product_names")){
            productList = i.getStringArrayExtra("product_names");
        }
        if(i.hasExtra("product_prices")){
            productPricesList = i.getIntArrayExtra("product_prices");
        }
        if(i.hasExtra("rut_comercio")){
            rut_comercio = i.getStringExtra("rut_comercio");
        }
        if(i.hasExtra("nombre_comercio")){
            nombre_comercio = i.getStringExtra("nombre_comercio");
        }
        if(i.hasExtra("rut_usuario_comercio")){
            rut_usuario_comercio = i.getStringExtra("rut_usuario_comercio");
        }
        if(i.hasExtra("nombre_usuario")){
            nombre_usuario = i.getStringExtra("nombre_usuario");
        }
        if(i.hasExtra("direccion")){
            direccion = i.getStringExtra("direccion");
        }
        if(i.hasExtra("ciudad")){
            ciudad = i.getStringExtra("ciudad");
        }
        if(i.hasExtra("telefono")){
            telefono = i.getStringExtra("telefono");
        }
        if(i.hasExtra("auth_token")){
            auth_token = i.getStringExtra("auth_token");
        }
        if(i.hasExtra("codigo_transaccion")){
            codigo_transaccion = i.getStringExtra("codigo_transaccion");
        }
        if(i.hasExtra("rut_cliente")){
            rut_cliente = i.getStringExtra("rut_cliente");
        }
        if(i.hasExtra("correo_cliente")){
            correo_cliente = i.getStringExtra("correo_cliente");
        }
        if(i.hasExtra("tipo_boleta")){
            tipo_boleta = i.getStringExtra("tipo_boleta");
        }
        /***************************************************************************************************************************************************/
    }

    /**
     * Posts the sale to one of two issuing endpoints chosen by tipoBoleta, with the bearer
     * auth_token, and handles the reply in Volley callbacks. The metodo_pago parameter shadows the
     * field and carries the same value from onCreate.
     */
    private void solicitarBoleta(final int metodo_pago, String infoMedioPago,final String tipoBoleta){
        // Se definen los parámetros de la solicitud
        if(tipoBoleta.equals("AFECTA")) {
            Map<String, String> parametros = new HashMap<>();
            parametros.put("rut_comercio", rut_comercio);
            parametros.put("rut_usuario_comercio", rut_usuario_comercio);
            parametros.put("monto", Integer.toString(total));
            // detalle travels as its JSON text inside a string field, and monto as a decimal
            // string, so total 12500 is sent as "12500".
            parametros.put("detalle", detalle.toString());
            parametros.put("medio_de_pago", Integer.toString(metodo_pago));
            // null for method 1, rut_cliente for method 2 and codigo_transaccion for method 3, as
            // chosen in onCreate.
            parametros.put("info_medio_pago", infoMedioPago);

            JSONObject jsonObject = new JSONObject(parametros);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.boletas.example/dte/boleta/emitir", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String codigo = response.getString("codigo");
                        // Read before the switch, so a reply without a "response" object throws
                        // JSONException and shows the error status whatever its codigo.
                        JSONObject data_boleta = response.getJSONObject("response");
                        // Manejo de casos
                        switch (codigo) {
                            // Boleta emitida
                            case "200":
                                // Se rescatan los parametros relevantes
                                numero_boleta = data_boleta.getString("folio");
                                fecha_local = data_boleta.getString("fecha");
                                emisor = data_boleta.getString("emisor_completo");
                                dte = data_boleta.getString("dte");
                                total_local = data_boleta.getString("total");

                                estado.setText(R.string.estado_imprimiendo);
                                // Built by joining the returned fields as the server sent them;
                                // printBill prints this text as the QR code and sendEmail passes
                                // it to the dialog.
                                qr = "https://qr.boletas.example/qr?emisor=" + emisor + "&dte=" + dte + "&folio=" + numero_boleta + "&fecha=" + fecha_local + "&total=" + total_local;
                                // Prints or emails at once; the button is enabled afterwards so
                                // the same receipt can be reprinted.
                                printBill(numero_boleta, metodo_pago, qr);
                                print.setEnabled(true);
                                break;
                            // "420" shows the server's error; any other code, a JSON parse
                            // failure or a network error shows the error status.
                            case "420":
                                String error;
                                // The server's message is shown as a short toast next to the
                                // generic error status.
                                error = data_boleta.getString("error");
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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure type leads to the same error status.
                    estado.setText(R.string.estado_error);
                    if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    } else if(error instanceof AuthFailureError){
                    } else if(error instanceof ServerError){
                    } else if (error instanceof NetworkError){
                    } else if (error instanceof ParseError){
                    }
                }
            }){
                // Built on each send, so the bearer value is whatever auth_token holds at that
                // moment.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("Accept", "application/json");
                    parametros.put("Content-Type", "application/json");
                    parametros.put("Authorization", "Bearer " + auth_token);
                    return parametros;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The reply arrives later through the callbacks above, so the waiting status set next
            // stays until one of them replaces it.
            VolleyQueue.getInstance(this).addToRequestQueue(request);
            estado.setText(R.string.estado_esperando_respuesta);
        } else if(tipoBoleta.equals("EXENTA")){
            Map<String, String> parametros = new HashMap<>();
            parametros.put("rut_comercio", rut_comercio);
            parametros.put("rut_usuario_comercio", rut_usuario_comercio);
            parametros.put("monto", Integer.toString(total));
            parametros.put("detalle", detalle.toString());
            parametros.put("medio_de_pago", Integer.toString(metodo_pago));
            parametros.put("info_medio_pago", infoMedioPago);
            // The exempt endpoint also receives receptor fields, all fixed constants here rather
            // than values from the intent.
            parametros.put("rut_receptor", "66.666.666-6");
            parametros.put("razon_social_receptor", "Sin razón social informada");
            parametros.put("giro_receptor", "Sin giro informado");
            parametros.put("direccion_receptor", "Sin dirección informada");
            parametros.put("comuna_receptor", "SANTIAGO");

            JSONObject jsonObject = new JSONObject(parametros);

            // Reply handling mirrors the AFECTA branch; keep both callbacks in step when changing
            // either.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.boletas.example/dte/boleta/emitir_boleta_exenta", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String codigo = response.getString("codigo");
                        JSONObject data_boleta = response.getJSONObject("response");
                        // Manejo de casos
                        switch (codigo) {
                            // Boleta emitida
                            case "200":
                                // Se rescatan los parametros relevantes
                                numero_boleta = data_boleta.getString("folio");
                                fecha_local = data_boleta.getString("fecha");
                                emisor = data_boleta.getString("emisor_completo");
                                dte = data_boleta.getString("dte");
                                total_local = data_boleta.getString("total");

                                estado.setText(R.string.estado_imprimiendo);
                                qr = "https://qr.boletas.example/qr?emisor=" + emisor + "&dte=" + dte + "&folio=" + numero_boleta + "&fecha=" + fecha_local + "&total=" + total_local;
                                printBill(numero_boleta, metodo_pago, qr);
                                print.setEnabled(true);
                                break;
                            case "420":
                                String error;
                                error = data_boleta.getString("error");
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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    estado.setText(R.string.estado_error);
                    if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    } else if(error instanceof AuthFailureError){
                    } else if(error instanceof ServerError){
                    } else if (error instanceof NetworkError){
                    } else if (error instanceof ParseError){
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("Accept", "application/json");
                    parametros.put("Content-Type", "application/json");
                    parametros.put("Authorization", "Bearer " + auth_token);
                    return parametros;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(this).addToRequestQueue(request);
            estado.setText(R.string.estado_esperando_respuesta);
        }
    }

    /**
     * Delivers the issued receipt: with no printer socket it emails it, otherwise it writes the
     * whole ticket as ESC/POS bytes on the calling thread. The folio, payment method and QR text
     * come in as parameters; the merchant data, items and totals come from fields.
     */
    protected void printBill(String numero_boleta, int metodo_pago, String qr){
        if(btsocket == null){
            estado.setText(R.string.estado_enviando);
            // correoenviado turns true only after enviar_boleta succeeds, so a method-2 receipt
            // can be resent from the button until then; other methods open the email dialog on
            // each call since sendEmail leaves the flag false.
            if (metodo_pago == 2 && !correoenviado) {
                enviar_boleta();
            } else if (!correoenviado){
                sendEmail();
            }
        }else{
            // A failure on this first fetch only leaves outputStream null; the second fetch inside
            // the try below decides whether the ticket is printed.
            OutputStream os = null;
            try {
                os = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = os;
            try {
                try {
                    // Blocks the calling thread for one second before the stream is fetched again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = btsocket.getOutputStream();

                /***************************************************************************************************************************************************
                 * Preparar boleta y enviar a imprimir
                 **************************************************************************************************************************************************/

                byte[] format = { 27, 33, 0 };
                // ESC ! n selects the print mode; OR-ing 0x3 into the zero third byte gives n = 3,
                // the same mode printCustom sends for size 0.
                format[2] = ((byte)(0x3 | format[2]));
                outputStream.write(format);
                // Header: in printCustom's mapping size 1 is the bold mode and align 1 the centre
                // command.
                printCustom(nombre_comercio, 1, 1);
                printCustom("DIR:" + direccion, 0, 1);
                printCustom("RUT:" + rut_comercio, 1, 1);
                printCustom("Fecha : "+ fecha, 1, 0);
                // Only AFECTA and EXENTA print a document line; any other type prints none.
                if (tipo_boleta.equals("EXENTA")){
                    printCustom("Boleta Exenta : "+ numero_boleta, 1, 0);
                } else if (tipo_boleta.equals("AFECTA")){
                    printCustom("BOLETA ELECTRONICA : "+ numero_boleta, 1, 0);
                }
                if(metodo_pago == 3){
                    printCustom("Transaccion : "+ codigo_transaccion, 1,0);
                }
                printNewLine();
                if(metodo_pago == 3){
                    printCustom("Transaccion : "+ codigo_transaccion, 1,0);
                }
                printCustom("Detalle compra :", 0, 0);

                //handling product list
                for (int i = 0; i < productList.length; i++) {
                    // Both arrays are indexed by the same i, so productPricesList must be at least
                    // as long as productList; "Pan" at 1000 prints as "Pan           $1,000" under
                    // comma grouping.
                    printCustom(productList[i] + "           $" + NumberFormat.getIntegerInstance().format(productPricesList[i]), 1, 0);
                }
                if (tipo_boleta.equals("EXENTA")){
                    // Exempt tickets show only the exempt total, right-aligned.
                    printCustom("Total Exento    " + total_string, 1, 2);
                } else if (tipo_boleta.equals("AFECTA")){
                    // The local total shadows the int field, which is why the lines below read
                    // this.total.
                    String iva, total, IVAs;


                    // Tax is the part of the tax-inclusive total above total/1.19: for 1000,
                    // 1000/1.19 ≈ 840.34, so iva ≈ 159.66 as a decimal string.
                    iva = String.valueOf(this.total-(this.total/1.19));
                    // Rounded half-up to scale 0, so 159.66 becomes "160"; the zero scale lets
                    // Integer.parseInt below read it.
                    IVAs = String.valueOf(new BigDecimal(Double.valueOf(iva)).setScale(0, RoundingMode.HALF_UP));

                    DecimalFormat formatter;

                    // Groups thousands with the default locale's separator, e.g. 1600 becomes
                    // "1,600" where commas are used.
                    formatter = new DecimalFormat("###,###.##");

                    // The embedded newlines let one printCustom call print the tax and total lines
                    // together in the same mode and alignment.
                    total = "   \nIVA(19%): $" + formatter.format(Integer.parseInt(IVAs)) + " \n";
                    total += "TOTAL:  " + total_string + " \n";

                    printCustom(total + "   \n", 1, 2);
                }
                printCustom("Vendedor: " + nombre_usuario +" ", 0, 1);
                printCustom("RESOLUCION SII 80 de 2014 ", 0, 1);
                printCustom("Gracias por confiar en nosotros.", 0, 1);
                printCustom("Descarga en www.boletas.example", 0, 1);
                // The QR code goes after the footer text and uses the qr parameter, not the field.
                printQRCodeBlue(qr);
                printCustom("-- COPIA CLIENTE --", 0, 1);
                // Each of these calls feeds two lines: the "\n" in the message and the byte 10
                // printCustom appends.
                printCustom("\n", 0, 1);
                printCustom("\n", 0, 1);

                /***************************************************************************************************************************************************
                 * Impresión de boleta completada
                 **************************************************************************************************************************************************/

                estado.setText(R.string.estado_impresion_finalizada);
                // Flushes after the last write; an IOException anywhere above skips the remaining
                // lines and the completion status.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*****
     * Print QRcode print
     *****/
    private void printQRCodeBlue(String qrcodestring) {
        // Must match the 255 hard-coded in decodeBitmap, which reads exactly 255 by 255 pixels
        // from the bitmap built here.
        int qrCodeDimention = 255;
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {

            Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            bitMatrix = qrCodeWriter.encode(qrcodestring, BarcodeFormat.QR_CODE, qrCodeDimention,
                    qrCodeDimention, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            // declare array to receive pixels
            int[] pixels = new int[width * height];

            // get bit matrix pixels
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Dark modules take colorPrimary and light ones colorPrimaryDark; decodeBitmap
                    // prints a pixel when any channel is 160 or less, so the two colours must fall
                    // on opposite sides of that test for the code to print.
                    pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorPrimaryDark);
                }
            }

            Bitmap bi = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            bi.setPixels(pixels, 0, qrCodeDimention, 0, 0, width, height);

            // The printed image is the generated code with the qr_code drawable (the logo) centred on
            // it; error correction level H keeps the code readable under the logo.
            Bitmap imgAndreCanvas = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code);
            // A fresh bitmap of the same size and config receives the code first and the logo on
            // top.
            Bitmap overlay = Bitmap.createBitmap(bi.getWidth(), bi.getHeight(), bi.getConfig());
            Canvas canvas = new Canvas(overlay);
            canvas.drawBitmap(bi, 0, 0, null);
            // For a 255-pixel code and a 55-pixel logo the offset is (255 - 55) / 2 = 100 on each
            // axis; a logo larger than the code gets a negative offset and is clipped.
            canvas.drawBitmap(imgAndreCanvas, (bi.getWidth() - imgAndreCanvas.getWidth()) / 2, (bi.getHeight() - imgAndreCanvas.getHeight()) / 2, null);
            if (overlay != null) {
                // The overlay becomes one raster command; the two line feeds after it move the
                // code clear of the next text.
                byte[] bitmapdata1 = decodeBitmap(overlay);
                outputStream.write(bitmapdata1);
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
     * Turns the top-left 255 by 255 pixels of bmp into one ESC/POS GS v 0 raster command. Each row
     * becomes a string of bits padded to whole bytes, and the rows follow a header that gives the
     * row width in bytes and the row count, each as a low byte then a high byte. Returns null if
     * either count needs more than two hex digits.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        final int bmpWidth = 255;
        final int bmpHeight = 255;
        List<String> list = new ArrayList<String>(); //binaryString list
        StringBuffer sb;


        // 255 pixels fill 31 whole bytes with 7 bits left over, so bitLen becomes 32 and one "0"
        // pads each row to 256 bits.
        int bitLen = bmpWidth / 8;
        int zeroCount = bmpWidth % 8;

        String zeroStr = "";
        if (zeroCount > 0) {
            bitLen = bmpWidth / 8 + 1;
            for (int i = 0; i < (8 - zeroCount); i++) {
                zeroStr = zeroStr + "0";
            }
        }

        for (int i = 0; i < bmpHeight; i++) {
            sb = new StringBuffer();
            for (int j = 0; j < bmpWidth; j++) {
                int color = bmp.getPixel(j, i);
                // Alpha is not read; only the red, green and blue channels decide the bit.
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // if color close to white, bit='0', else bit='1'
                if (r > 160 && g > 160 && b > 160)
                    sb.append("0");
                else
                    sb.append("1");
            }
            if (zeroCount > 0) {
                sb.append(zeroStr);
            }
            list.add(sb.toString());
        }

        // Utils.binaryListToHexStringList turns the bit rows into hex strings, which follow the
        // header in commandList before Utils.hexList2Byte turns the whole list into the returned
        // bytes.
        List<String> bmpHexList = Utils.binaryListToHexStringList(list);
        // GS v 0 with mode 0 written as hex: 1D 76 30 00.
        String commandHexString = "1D763000";
        String widthHexString = Integer
                .toHexString(bmpWidth % 8 == 0 ? bmpWidth / 8 : (bmpWidth / 8 + 1));
        if (widthHexString.length() > 2) {
            return null;
        } else if (widthHexString.length() == 1) {
            widthHexString = "0" + widthHexString;
        }
        widthHexString = widthHexString + "00";

        // 255 rows gives "ff", then "ff00".
        String heightHexString = Integer.toHexString(bmpHeight);
        if (heightHexString.length() > 2) {
            return null;
        } else if (heightHexString.length() == 1) {
            heightHexString = "0" + heightHexString;
        }
        heightHexString = heightHexString + "00";

        List<String> commandList = new ArrayList<String>();
        commandList.add(commandHexString + widthHexString + heightHexString);
        commandList.addAll(bmpHexList);

        return Utils.hexList2Byte(commandList);
    }

    /**
     * Prints a QR code generated by the printer from ESCUtil commands, unlike printQRCodeBlue's
     * bitmap, inside a ThreadPoolManager task. The data is encoded as GBK; if that charset is
     * unavailable the outer catch skips the whole print.
     */
    private void printQRcodeTest(final String qrdata) {//Print QR code
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf;           //byte buffer
                    byte[] cmd;         //store cmd

                    ESCUtil.init_printer();
                    cmd = ESCUtil.selectChineseMode();

                    //set char code system
                    byte[] charCode = ESCUtil.selectCharCodeSystem((byte) 1);
                    //set align
                    buf = ESCUtil.alignMode((byte) 0);
                    byte[] align = ESCUtil.alignMode((byte) 1);
                    buf = ESCUtil.alignMode((byte) 2);
                    //set left margin
                    buf = ESCUtil.printLeftMargin(0);

                    //qr code content encoded as GBK
                    byte[] buf_qrdata = qrdata.getBytes("GBK");

                    //line feed
                    buf = ESCUtil.nextLines(1);

                    buf = ESCUtil.performPrintAndFeedPaper((byte) 160);
                    // Only the arrays listed here are merged and written; the values assigned to
                    // buf above are not part of the command.
                    byte[][] inbuf = {cmd, charCode, align, ESCUtil.setQRsize(4), ESCUtil.setQRCorrectionLevel(38),
                            ESCUtil.cacheQRData(buf_qrdata), ESCUtil.printCacheQRdata()};

                    try {
                        // Falls back to the static btsocket when the instance socket is missing or
                        // disconnected.
                        if ((socket == null) || !socket.isConnected()) {
                            socket = btsocket;
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues a task that sends an ESCUtil printer initialisation over socket. Each assignment to
     * buf replaces the previous one, so the merged command is init_printer followed by
     * nextLines(1).
     */
    private void printCustomIntegradoInicio() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] cmd;
                byte[] buf;

                cmd = ESCUtil.init_printer();
                buf = ESCUtil.fontSizeSet((byte) 0);
                buf = ESCUtil.fontSizeSet((byte) 1);
                buf = ESCUtil.fontSizeSet((byte) 0x10);
                buf = ESCUtil.fontSizeSet((byte) 0x11);
                buf = ESCUtil.setLineHeight((byte) 16);
                buf = ESCUtil.setLineHeight((byte) 26);
                buf = ESCUtil.setLineHeight((byte) 33);
                buf = ESCUtil.setLineHeight((byte) 50);
                buf = ESCUtil.alignMode((byte) 0);
                buf = ESCUtil.alignMode((byte) 1);
                buf = ESCUtil.alignMode((byte) 2);
                buf = ESCUtil.nextLines(1);
                ESCUtil.performPrintAndFeedPaper((byte) 200);
                byte[][] inbuf = {cmd, buf};

                try {
                    if ((socket == null) || (!socket.isConnected())) {
                        // Reconnects through BluetoothUtil with mBluetoothPrinterDevice, which
                        // only LoadBluetoothPrinter sets.
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    OutputStream os = socket.getOutputStream();
                    cmd = ESCUtil.byteMerger(inbuf);
                    os.write(cmd, 0, cmd.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as printCustomIntegradoInicio except that the last buf is performPrintAndFeedPaper(200)
     * and the socket is closed after the write. A later task then finds it disconnected and opens
     * a new one through BluetoothUtil.getSocket.
     */
    private void printCustomIntegradoFin() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] cmd;
                byte[] buf;

                cmd = ESCUtil.init_printer();
                buf = ESCUtil.fontSizeSet((byte) 0);
                buf = ESCUtil.fontSizeSet((byte) 1);
                buf = ESCUtil.fontSizeSet((byte) 0x10);
                buf = ESCUtil.fontSizeSet((byte) 0x11);
                buf = ESCUtil.setLineHeight((byte) 16);
                buf = ESCUtil.setLineHeight((byte) 26);
                buf = ESCUtil.setLineHeight((byte) 33);
                buf = ESCUtil.setLineHeight((byte) 50);
                buf = ESCUtil.alignMode((byte) 0);
                buf = ESCUtil.alignMode((byte) 1);
                buf = ESCUtil.alignMode((byte) 2);
                buf = ESCUtil.nextLines(1);
                buf = ESCUtil.performPrintAndFeedPaper((byte) 200);
                byte[][] inbuf = {cmd, buf};

                try {
                    if ((socket == null) || (!socket.isConnected())) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    OutputStream os = socket.getOutputStream();
                    cmd = ESCUtil.byteMerger(inbuf);
                    os.write(cmd, 0, cmd.length);
                    socket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues a task that prints msg as UTF-8 over socket. Only size 0 or 1 with align 0, 1 or 2
     * writes anything; each such command is alignMode(align), fontSizeSet with 0x47 for size 0 or
     * 0x48 for size 1, the message bytes and one line feed.
     */
    private void printCustomIntegrado(final String msg, final int size, final int align) {//Print String
        //Get text
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] cmd;
                byte[] buf;
                // Starts empty so that a failed UTF-8 conversion still sends the commands, just
                // without text.
                byte[] byteMsg = new byte[0];//bytes array
                try {
                    byteMsg = msg.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This line feed is appended after the message; the feed and alignment results
                // computed just below are not included in any command.
                buf = ESCUtil.nextLines(1);
                ESCUtil.performPrintAndFeedPaper((byte) 200);

                if (align == 0) {
                    ESCUtil.alignMode((byte) 0);
                } else if (align == 1) {
                    ESCUtil.alignMode((byte) 1);
                } else if (align == 2) {
                    ESCUtil.alignMode((byte) 2);
                }

                if (size == 0 && align == 0) {
                    byte[][] inbuf = {ESCUtil.alignMode((byte) 0), ESCUtil.fontSizeSet((byte) 0x47), byteMsg, buf};
                    try {
                        if ((socket == null) || (!socket.isConnected())) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (size == 0 && align == 1) {
                    byte[][] inbuf = {ESCUtil.alignMode((byte) 1), ESCUtil.fontSizeSet((byte) 0x47), byteMsg, buf};
                    try {
                        if ((socket == null) || (!socket.isConnected())) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (size == 0 && align == 2) {
                    byte[][] inbuf = {ESCUtil.alignMode((byte) 2), ESCUtil.fontSizeSet((byte) 0x47), byteMsg, buf};
                    try {
                        if ((socket == null) || (!socket.isConnected())) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (size == 1 && align == 0) {
                    byte[][] inbuf = {ESCUtil.alignMode((byte) 0), ESCUtil.fontSizeSet((byte) 0x48), byteMsg, buf};
                    try {
                        if ((socket == null) || (!socket.isConnected())) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (size == 1 && align == 1) {
                    byte[][] inbuf = {ESCUtil.alignMode((byte) 1), ESCUtil.fontSizeSet((byte) 0x48), byteMsg, buf};
                    try {
                        if ((socket == null) || (!socket.isConnected())) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (size == 1 && align == 2) {
                    byte[][] inbuf = {ESCUtil.alignMode((byte) 2), ESCUtil.fontSizeSet((byte) 0x48), byteMsg, buf};
                    try {
                        if ((socket == null) || (!socket.isConnected())) {
                            socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                        }
                        OutputStream os = socket.getOutputStream();
                        cmd = ESCUtil.byteMerger(inbuf);
                        os.write(cmd, 0, cmd.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Queues a task that resets the printer with init_printer and feeds one line over socket,
     * reconnecting through BluetoothUtil when needed.
     */
    private void printNewLineIntegrado() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[][] inbuf;
                byte[] buf;
                inbuf = new byte[][]{ESCUtil.init_printer(), ESCUtil.nextLines(1)};
                try {
                    if ((socket == null) || (!socket.isConnected())) {
                        socket = BluetoothUtil.getSocket(mBluetoothPrinterDevice);
                    }
                    OutputStream os = socket.getOutputStream();
                    buf = ESCUtil.byteMerger(inbuf);
                    os.write(buf, 0, buf.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Writes one line synchronously to the static outputStream: a print mode chosen by size, an
     * alignment chosen by align, the message in the platform default charset, then byte 10 as line
     * feed. A size outside 0 to 3 or an align outside 0 to 2 sends no command for that setting, so
     * the printer keeps its previous mode or alignment.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- small font text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- double width text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- double height text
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
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes PrinterCommands.FEED_LINE to the same stream printCustom uses, so it has the same
     * need for printBill to have set outputStream.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads between str1 and str2 to make a 38-character line, e.g. "Total" and "$100" get 38 - 5 -
     * 4 = 29 spaces; pairs of 38 characters or more are joined without padding.
     */
    private String leftRightAlign(String str1, String str2) {
        String ans = str1 + str2;
        if (ans.length() < 38) {
            int n = (38 - str1.length() - str2.length());
            // new char[n] holds n NUL characters, which replace turns into n spaces.
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }

    /**
     * Whatever the request and result codes, btsocket is replaced by DeviceList.getSocket(), and a
     * non-null socket prints a short test line through printCustom. printCustom writes to
     * outputStream, which only printBill sets, so any exception here is caught and printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            btsocket = DeviceList.getSocket();
            if (btsocket != null) {
                printCustom("hola", 1,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back does the same as the on-screen return button.
     */
    @Override
    public void onBackPressed(){
        returnToMain();
    }

    /**
     * Finishes this activity and starts MainActivity with a new intent instead of going back to
     * whatever launched this one.
     */
    private void returnToMain(){
        finish();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Logs the QR text at error level and opens the email dialog with merchant, seller, folio,
     * token and QR text. Unlike enviar_boleta, it leaves correoenviado unchanged.
     */
    private void sendEmail(){
        Log.e("qr", qr);
        EmailSendDialog emailSendDialog = EmailSendDialog.newInstance(rut_comercio, nombre_usuario, numero_boleta, auth_token, qr, true);
        emailSendDialog.show(getSupportFragmentManager(), "EMAIL_SEND");
    }

    /**
     * Builds one object per product with NmbItem, QtyItem "1" and an int PrcItem, plus IndExe "1"
     * for EXENTA; for {"Pan"} at {1000}, AFECTA gives
     * [{"NmbItem":"Pan","QtyItem":"1","PrcItem":1000}]. Returns null for any other type or on
     * JSONException, and needs productList non-null and productPricesList at least as long.
     */
    private JSONArray makeDetalle(String tipo){
        JSONArray detalle;
        try {
            if (tipo.equals("AFECTA")) {
                detalle = new JSONArray();
                for (int i = 0; i < productList.length; i++) {
                    JSONObject json_producto = new JSONObject();
                    json_producto.put("NmbItem", productList[i]);
                    json_producto.put("QtyItem", "1");
                    json_producto.put("PrcItem", productPricesList[i]);
                    detalle.put(json_producto);

                }
                return detalle;
            } else if (tipo.equals("EXENTA")){
                detalle = new JSONArray();
                for (int i = 0; i < productList.length; i++) {
                    JSONObject json_producto = new JSONObject();
                    json_producto.put("IndExe", "1");
                    json_producto.put("NmbItem", productList[i]);
                    json_producto.put("QtyItem", "1");
                    json_producto.put("PrcItem", productPricesList[i]);
                    detalle.put(json_producto);

                }
                return detalle;
            }
        } catch (JSONException ignored){

        }
        return null;
    }

    /**
     * Asks the server to email receipt numero_boleta to correo_cliente, with the same bearer
     * header and retry policy as the issuing request. Code "200" shows the sent status and sets
     * correoenviado; "420", a bad reply or a network error shows the failure text, and any other
     * code leaves estado as printBill set it.
     */
    public void enviar_boleta(){
        Map<String, String> params = new HashMap<>();
        params.put("correo", correo_cliente);
        params.put("folio", numero_boleta);
        params.put("rut_comercio", rut_comercio);
        params.put("nombre_usuario_comercio", nombre_usuario);

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest json_request = new JsonObjectRequest(Request.Method.POST, "https://api.boletas.example/dte/boleta/enviar_correo", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String codigo = response.getString("codigo");
                    switch (codigo) {
                        case "200":
                            estado.setText(R.string.estado_correo_enviado);
                            correoenviado = true;
                            break;
                        case "420":
                            estado.setText("Ocurrio un error al enviar la boleta");
                            break;
                    }
                } catch (Exception ignored) {
                    estado.setText("Ocurrio un error al enviar la boleta");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                estado.setText("Ocurrio un error al enviar la boleta");
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                } else if(error instanceof AuthFailureError){
                } else if(error instanceof ServerError){
                } else if (error instanceof NetworkError){
                } else if (error instanceof ParseError){
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + auth_token);
                return params;
            }
        };
        json_request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared VolleyQueue; printBill has already set the sending status, which
        // stays until a callback replaces it.
        VolleyQueue.getInstance(this).addToRequestQueue(json_request);
    }
}
