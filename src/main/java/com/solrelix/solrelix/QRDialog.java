/*
 * Shows a one-minute payment screen for an in-app charge and hands a paid sale on to the printing
 * screen. Opening the dialog creates a random 32-character charge code, loads the merchant's
 * stored QR image from the local database once read permission is granted, and posts a charge for
 * the total under that code. A "200" reply starts a 60-second countdown, and every tick polls the
 * server with the same code. The first poll that finds the payment stores the customer's name, RUT
 * and email, stops the countdown and opens PrintingActivity. Cancel, the change-calculator button
 * or any other close sets terminado, which late server replies check before acting.
 */
package com.solrelix.solrelix;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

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
import com.google.zxing.WriterException;
import com.solrelix.solrelix.DataStructure.PagoCashDBSQLite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QRDialog extends DialogFragment {
    SQLiteDatabase db;
    private ImageView qrImageView;
    private String[] product_names;
    private int[] product_prices;
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String rut_usuario_comercio;
    private String direccion;
    private String ciudad;
    private String telefono;
    /**
     * Whole amount. The title formats it with the locale's integer grouping, e.g. 12500 as
     * "12,500" in an English locale, and the server gets it as a plain decimal string such as
     * "12500".
     */
    private int totalPrice;
    /**
     * The customer fields stay null until a payment poll finds the payment; payWithApp then passes
     * them on.
     */
    private String rut_cliente;
    private String nombre_cliente;
    private String correo_cliente;
    private String auth_token;
    private String tipo_boleta;

    /**
     * Charge code from generarCodigoCobro, made once per dialog in generarQR. The charge request
     * and every poll send this same value, so the server can match the payment to the charge.
     */
    private String hash;

    private AppCompatActivity activity;

    /**
     * Bound in onCreateDialog and rewritten on every tick.
     */
    private TextView timer;
    /**
     * Request code sent with the storage-permission request. Because the request is made through
     * ActivityCompat with the activity, the answer goes to the activity, not to this fragment.
     */
    private static final int PETICION_LECTURA = 102;

    private Bitmap bitmap;
    private QRGEncoder qrgEncoder;

    /**
     * Becomes true only in solicitarpermiso, once read permission is granted; ObtenerQR queries
     * the database only after that.
     */
    boolean permiso=false;

    // Set once the dialog is closed or the payment found: replies still on their way then start
    // neither the countdown nor the printing screen.
    private boolean terminado=false;

    // Dialog creator
    public static QRDialog newInstance(int price, String[] product_names, int[] product_prices,
                                       String nombre_comercio, String rut_comercio, String nombre_usuario, String rut_usuario_comercio,
                                       String direccion, String ciudad, String telefono, String auth_token, String tipo_boleta) {
        // The argument keys written here are the ones onCreate reads back. Renaming a key on only
        // one side leaves that field at its default (0 or null).
        QRDialog frag = new QRDialog();
        Bundle args = new Bundle();
        args.putInt("totalPrice", price);
        args.putStringArray("product_names", product_names);
        args.putIntArray("product_prices", product_prices);
        args.putString("nombre_comercio", nombre_comercio);
        args.putString("rut_comercio", rut_comercio);
        args.putString("nombre_usuario", nombre_usuario);
        args.putString("rut_usuario_comercio", rut_usuario_comercio);
        args.putString("direccion", direccion);
        args.putString("ciudad", ciudad);
        args.putString("telefono", telefono);
        args.putString("auth_token", auth_token);
        args.putString("tipo_boleta", tipo_boleta);
        frag.setArguments(args);
        return frag;
    }
    // Countdown timer
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        // This is called every interval. (Every second here)
        public void onTick(long millisUntilFinished) {
            // Calculation of seconds
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

            // The computed value is the seconds left within the current minute. For 45300 ms,
            // toSeconds gives 45 and the whole-minute part is 0, so the text is "00:45". For 7200
            // ms it is 7, which needs the hand-written zero to read "00:07" because %d adds no
            // padding.
            if (seconds < 10) {
                timer.setText("Tiempo restante:\n"+ String.format("00:0%d" , seconds));
            } else {
                timer.setText("Tiempo restante:\n"+ String.format("00:%d" , seconds));
            }
            // One payment query goes out per tick, so about one a second while the countdown runs.
            // Replies can arrive after later queries have already been sent.
            consultar_pago();
        }

        // After the last tick no more payment queries are sent.
        public void onFinish() {
        }
    };
    // Set args
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity; it is used for the dialog builder, the layout
        // inflater and the Volley queue.
        activity = (AppCompatActivity) getActivity();
        Bundle args = getArguments();
        // Without arguments every field keeps its default, e.g. totalPrice 0 and null strings.
        if (args != null) {
            this.totalPrice = args.getInt("totalPrice");
            this.product_names = args.getStringArray("product_names");
            this.product_prices = args.getIntArray("product_prices");
            this.nombre_comercio = args.getString("nombre_comercio");
            this.rut_comercio = args.getString("rut_comercio");
            this.nombre_usuario = args.getString("nombre_usuario");
            this.rut_usuario_comercio = args.getString("rut_usuario_comercio");
            this.direccion = args.getString("direccion");
            this.ciudad = args.getString("ciudad");
            this.telefono = args.getString("telefono");
            this.auth_token = args.getString("auth_token");
            this.tipo_boleta = args.getString("tipo_boleta");
        }
        //Realizamos conexion a base de datos
        PagoCashDBSQLite pagoCashDBSQLite = new
                PagoCashDBSQLite(getContext(),"bdpagocash",null, 1);
        // This writable handle is only read from, in ObtenerQR, to load the stored QR image, and
        // closed in onDestroy.
        db = pagoCashDBSQLite.getWritableDatabase();

    }

    // Create dialog object
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.qr_dialog, null);

        TextView title = view.findViewById(R.id.qr_title);
        qrImageView = view.findViewById(R.id.qr_imageView);

        // qrImageView is bound just above because generarQR, through ObtenerQR, writes the stored
        // image into it while the view is being built.
        generarQR();
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        title.setText(getString(R.string.QR_dialog_title, formatter.format(totalPrice) ));
        timer = view.findViewById(R.id.timer);
        // Shown until the first tick replaces it.
        timer.setText("Tiempo restante:\n01:00");
        builder.setView(view)
                .setNegativeButton(R.string.cancelar_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leads to onDismiss, which stops the countdown and the
                        // polling.
                        getDialog().cancel();
                    }
                });

        Dialog dialog = builder.create();
        // A stray tap outside the dialog therefore does not close it and end the polling.
        dialog.setCanceledOnTouchOutside(false);
        Button save_transaction = view.findViewById(R.id.save_transaction);
        save_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change calculator gets the same sale data. It is shown before this dialog is
                // cancelled, while this fragment is still attached to its fragment manager.
                ChangeCalculatorDialog changeCalculatorDialog = ChangeCalculatorDialog.newInstance(totalPrice, product_names, product_prices, nombre_comercio,
                        rut_comercio, nombre_usuario, rut_usuario_comercio,  direccion,
                        ciudad, telefono, auth_token, tipo_boleta);
                changeCalculatorDialog.show(getFragmentManager(), "CHANGE");
                getDialog().cancel();
            }
        });

        return dialog;
    }

    // Cancel, the change calculator and the end of the screen all close the dialog for good, so
    // its countdown and polling end here.
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        terminado = true;
        // Cancelling a timer that never started, as after a failed charge, has no effect.
        countDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate; ObtenerQR must not run after this point.
        db.close();
    }

    /**
     * hash is set first because generarCobro sends it and every later poll reuses it.
     */
    private void generarQR(){
        //generar el codigo aleatorio para pasar al servidor
        hash = generarCodigoCobro();

        Map<String, String> request = new HashMap<>();
        request.put("tipo","comercio");
        request.put("rut",this.rut_comercio);
        request.put("nombre",this.nombre_comercio);
        request.put("monto",Integer.toString(this.totalPrice));
        request.put("hash",hash);

        JSONObject jsonObject = new JSONObject(request);
        String msg = jsonObject.toString();
        // The stored image is loaded before the charge is posted. The first time through, this
        // only asks for permission.
        ObtenerQR();
        generarCobro(totalPrice);
    }

    /**
     * Encodes msg as a 300-pixel text QR bitmap in qrImageView. An empty msg or an encoding
     * failure leaves the view unchanged.
     */
    public void generateQR(String msg){
        if (msg.length()>0){
            //inicializar el generador de QR
            qrgEncoder = new QRGEncoder(msg, null, QRGContents.Type.TEXT, 300);
            try {
                //obtener el bitmap
                bitmap = qrgEncoder.encodeAsBitmap();
                //pasar imagen a QR imagen view
                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {

            }
        }
    }

    /**
     * While permission is not yet confirmed, this goes through solicitarpermiso, which calls back
     * here with permiso true once permission is granted. Otherwise it reads every stored image and
     * sets each in turn, so with two rows the second one is shown, and with no rows the view is
     * unchanged.
     */
    public void ObtenerQR(){
        if(permiso ==false)
        {
            solicitarpermiso();
        }
        else {
            // Each row holds the image as a URI string in its first column.
            Cursor cursor = db.rawQuery("select image from menuqr",null);
            if (cursor.moveToFirst()){
                do {
                    Uri uri = Uri.parse(cursor.getString(0));
                    qrImageView.setImageURI(uri);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * On a granted permission, permiso is set to true before ObtenerQR is called again, so that
     * call takes the query branch instead of coming back here.
     */
    private void solicitarpermiso(){
        int permisoReadExternalStorage = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permisoReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            // Asked once; the dialog opens with the placeholder image and shows the stored QR the
            // next time once it is granted.
            ActivityCompat.requestPermissions((AppCompatActivity) getContext(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},PETICION_LECTURA);
            // The toast appears together with the system permission prompt.
            Toast.makeText(getContext(), "Este permiso le permite ver el QR configurado", Toast.LENGTH_LONG).show();

        }else{
            permiso=true;
            ObtenerQR();
        }
    }

    /**
     * Called from consultar_pago after the customer fields are set. It sends the sale data with
     * metodo_pago 2 and those customer fields.
     */
    public void payWithApp() {
        Intent print = new Intent(getContext(), PrintingActivity.class);
        print.putExtra("total", totalPrice);
        print.putExtra("metodo_pago",2); // metodo_pago=2 para pago con la app
        print.putExtra("product_names",product_names);
        print.putExtra("product_prices",product_prices);
        print.putExtra("rut_comercio", rut_comercio);
        print.putExtra("nombre_comercio",nombre_comercio);
        print.putExtra("rut_usuario_comercio", rut_usuario_comercio);
        print.putExtra("nombre_usuario",nombre_usuario);
        print.putExtra("direccion",direccion);
        print.putExtra("ciudad",ciudad);
        print.putExtra("telefono",telefono);
        print.putExtra("auth_token",auth_token);
        print.putExtra("rut_cliente",rut_cliente);
        print.putExtra("nombre_cliente",nombre_cliente);
        print.putExtra("correo_cliente",correo_cliente);
        print.putExtra("tipo_boleta",tipo_boleta);
        startActivity(print);
    }

    /**
     * Funciones del servidor para generar y consultar cobros.
     */

    public void generarCobro(final int monto) {
        // Cargando para realizar la conexion con el servidor
        Map<String, String> cobroPago = new HashMap<>();
        // Body: merchant RUT, amount as text, tipo "comercio" and the charge code.
        cobroPago.put("rut", this.rut_comercio);
        cobroPago.put("monto", Integer.toString(monto));
        cobroPago.put("tipo", "comercio");
        cobroPago.put("hash", this.hash);
        JSONObject jsonObject = new JSONObject(cobroPago);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/pago/generar/cobrar", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Codes other than "200" and "420" are ignored. A reply without codigo is taken as
                // a failed charge, like "420".
                try {
                    String status = response.getString("codigo");
                    switch (status) {
                        case "200": // El cobro se genero con exito
                            // Iniciar cuenta regresiva para la reserva de cobro, unless the dialog
                            // was closed meanwhile
                            if (!terminado) {
                                countDownTimer.start();
                            }
                            break;

                        case "420": // Error generando el cobro
                            getDialog().cancel();
                            Toast.makeText(getContext(), "Hubo un error generando el cobro.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    // The catch checks terminado, so a dialog that is already closed is neither
                    // cancelled again nor followed by a toast.
                    if (!terminado) {
                        getDialog().cancel();
                        Toast.makeText(getContext(), "Hubo un error generando el cobro.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request closes the dialog and says so, as a "420" reply does.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                }
                if (!terminado) {
                    getDialog().cancel();
                    Toast.makeText(getContext(), "Hubo un error generando el cobro.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // Both requests send the token from the arguments as a bearer token.
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared VolleyQueue built from the host activity. Volley delivers replies
        // on the main thread, so the listeners can touch the views and terminado directly.
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts the merchant RUT as rut_cobra together with the charge code; only a "200" reply leads
     * to any action.
     */
    public void consultar_pago() {
        Map<String, String> cobroPago = new HashMap<>();
        cobroPago.put("rut_cobra", this.rut_comercio);
        cobroPago.put("hash", this.hash);
        JSONObject jsonObject = new JSONObject(cobroPago);
        // Consulta al servidor si el cobro ya fue pagado
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/pago/revisar_hash", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without codigo, or a "200" missing response or its nombre, rut or
                    // correo, throws into the empty catch. Nothing changes, and the next tick asks
                    // again.
                    String codigo = response.getString("codigo");
                    switch (codigo) {
                        case "200": // Se encontro la transaccion
                            // Only the first reply that finds the payment goes on: queries already
                            // sent report it again, and after the dialog closed nothing starts.
                            if (terminado) {
                                break;
                            }
                            JSONObject body = response.getJSONObject("response");
                            nombre_cliente = body.getString("nombre");
                            rut_cliente = body.getString("rut");
                            correo_cliente = body.getString("correo");
                            // The countdown is stopped before the printing screen opens, so no
                            // further polls are sent.
                            countDownTimer.cancel(); // Paramos la cuenta regresiva cuando se encontro el pago
                            terminado = true;
                            payWithApp();
                            break;
                        // "419" and "420" leave the countdown running, so the next tick asks
                        // again.
                        case "419": // No se encontro el pago
                            break;
                        case "420":  // Error generando la boleta
                            break;
                    }
                } catch (Exception a) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failed polls are dropped; the next tick sends a new one.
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + auth_token);
                return headers;
            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Draws 16 bytes from SecureRandom and writes each as two lowercase hex digits, giving 32
     * characters. The b & 0xFF mask maps a negative byte into 0–255, so -1 gives "ff", and %02x
     * pads 10 to "0a".
     */
    private String generarCodigoCobro() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Returns the hex form of the MD5 of s, using the platform default charset. toHexString adds
     * no leading zero, so byte 0x0a appends just "a" and the result can be shorter than 32
     * characters. Returns "" if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (Byte b : messageDigest) {
                hexString.append(Integer.toHexString(0xFF & b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
