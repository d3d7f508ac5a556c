package com.solrelix.solrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * What the jobs' tests share: a signed-in cashier of the stand-in's shop, a paired printer whose
 * socket is read back, waiting for the stand-in's answers, and the contract check the test passes
 * itself.
 */
final class TestSupport {
    static final String SHOP_RUT = "76.543.210-3";
    static final String PRINTER_MAC = "00:11:22:33:AA:BB";
    /** The app's own request queue, while unreachable() has put another in its place. */
    private static RequestQueue onlineQueue;

    private TestSupport() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A clean stand-in and app state, and the cashier maria signed in as LoginActivity leaves her. */
    static void signedIn() throws Exception {
        StandInServer.reset();
        online();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        setStatic(BluetoothController.class, "bluetoothSocket", null);
        setStatic(DeviceList.class, "socket", null);
        app().getSharedPreferences("shop_info", Context.MODE_PRIVATE).edit()
                .putString("name", "Almacén Los Aromos").putString("rut", SHOP_RUT)
                .putString("employee", "María González").putString("rut_usuario", "15.678.901-1")
                .putString("usuario_id", "1").putString("address", "Av. Providencia 1234")
                .putString("city", "Santiago").putString("phone", "+56 2 2345 6789")
                .putString("auth", "token").commit();
    }

    /**
     * Until online() or the next signedIn(), the app's requests whose URL contains route fail as with no
     * connection; the others reach the stand-in as before.
     */
    static void unreachable(final String route) throws Exception {
        final Network network = new BasicNetwork(new HurlStack());
        RequestQueue failing = new RequestQueue(new NoCache(), request -> {
            if (request.getUrl().contains(route)) {
                throw new NoConnectionError();
            }
            return network.performRequest(request);
        });
        failing.start();
        RequestQueue had = useQueue(failing);
        if (onlineQueue == null) {
            onlineQueue = had;
        } else {
            had.stop();
        }
    }

    /** The app's own request queue back in place, after unreachable(). */
    static void online() throws Exception {
        if (onlineQueue != null) {
            useQueue(onlineQueue).stop();
            onlineQueue = null;
        }
    }

    /** Puts queue in the app's VolleyQueue, and returns the one it had. */
    private static RequestQueue useQueue(RequestQueue queue) throws Exception {
        VolleyQueue volley = VolleyQueue.getInstance(app());
        Field field = VolleyQueue.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue had = (RequestQueue) field.get(volley);
        field.set(volley, queue);
        return had;
    }

    /** Runs the main looper until the condition holds, as answers from the stand-in arrive. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper's clock run, for timers. */
    static void passTime(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * A screen that issues a document (receipt, factura, guía), started with the intent its caller
     * sends, once the stand-in answered and it printed or turned to e-mail.
     */
    static <T extends Activity> T issued(Class<T> screen, Intent intent) throws InterruptedException {
        final T issuing = Robolectric.buildActivity(screen, intent).setup().get();
        final TextView state = issuing.findViewById(R.id.mensaje_estado);
        waitUntil("the document", () -> !state.getText().toString().equals(issuing.getString(R.string.estado_esperando_respuesta)));
        return issuing;
    }

    /** Bluetooth on and one paired printer, which offers the serial port service. */
    static BluetoothDevice pairedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER_MAC);
        shadowOf(printer).setName("Printer 58mm");
        shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        // Printers announce the imaging major class (0x0600) with the printer bit.
        java.lang.reflect.Constructor<BluetoothClass> imaging = BluetoothClass.class.getDeclaredConstructor(int.class);
        imaging.setAccessible(true);
        shadowOf(printer).setBluetoothClass(imaging.newInstance(0x0680));
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** The saved printer connected by the app's BluetoothController, its output read back. */
    static ByteArrayOutputStream connectedPrinter() throws Exception {
        pairedPrinter();
        app().getSharedPreferences("printer_info", Context.MODE_PRIVATE).edit().putString("pinter_mac", PRINTER_MAC).commit();
        ((BaseApplication) app()).bluetoothController.connectBluetooth();
        waitUntil("the printer connection", () -> BluetoothController.getSocket() != null && BluetoothController.getSocket().isConnected());
        return readBack(BluetoothController.getSocket());
    }

    /** From now on, what the app writes to this socket. */
    static ByteArrayOutputStream readBack(BluetoothSocket socket) {
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
            }

            @Override
            public void flush() {
            }
        });
        return printed;
    }

    /** The printed bytes as text (ESC/POS commands included). */
    static String text(ByteArrayOutputStream printed) {
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * The text of the QR code in the first raster image printed (GS v 0: width in bytes and height
     * in dots, each two bytes low first, then the rows, a set bit prints), or null if none reads.
     */
    static String printedQr(ByteArrayOutputStream printed) {
        byte[] bytes = printed.toByteArray();
        String text = text(printed);
        int at = text.indexOf("\u001Dv0\u0000");
        if (at < 0) {
            return null;
        }
        int widthBytes = (bytes[at + 4] & 0xff) | (bytes[at + 5] & 0xff) << 8;
        int height = (bytes[at + 6] & 0xff) | (bytes[at + 7] & 0xff) << 8;
        int width = widthBytes * 8;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean set = (bytes[at + 8 + y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                pixels[y * width + x] = set ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * The stand-in refuses the contract check ("419": the shop is not enabled, a dialog says so);
     * once that answer is shown, the test closes the dialog and sets what a passed check sets.
     */
    static void passContractCheck(Fragment screen) throws Exception {
        awaitDialog(screen.getActivity()).dismiss();
        setField(screen, "comercio_habilitado", true);
        setField(screen, "usuario_habilitado", true);
    }

    /**
     * The dialog the activity shows, once it shows one. An answer to an earlier test's request can
     * still reach the main looper and show a dialog on that test's activity: that one is not it.
     */
    static Dialog awaitDialog(Activity host) throws InterruptedException {
        final Dialog[] shown = new Dialog[1];
        waitUntil("a dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context context = dialog.getContext();
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (dialog.isShowing() && context == host) {
                    shown[0] = dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    static <T extends DialogFragment> T dialog(AppCompatActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        return dialog;
    }

    /** The next screen of the app the activity started (permission requests skipped), or null. */
    static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent next = nextScreen(activity);
        assertNotNull(screen.getSimpleName() + " started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Dialog shown(DialogFragment fragment) {
        return fragment.getDialog();
    }

    /** One of an AlertDialog's own buttons (DialogInterface.BUTTON_POSITIVE, ...). */
    static void clickButton(Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
