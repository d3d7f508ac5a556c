/*
 * Finds the Bluetooth printer and opens a link to it: the default adapter, then the first paired
 * device of the imaging class, then an RFCOMM socket to the Serial Port Profile service, which is
 * connected before it is returned.
 */
package bluetoothprinter.Utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothUtil {
    // Serial Port Profile, the service Bluetooth receipt printers offer.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The first paired device whose class is imaging, the class printers announce; null when none
     * is paired.
     */
    public static BluetoothDevice getIposPrinterDevice(BluetoothAdapter adapter) {
        // Only bonded devices are searched, in the order the adapter's set yields them, so a
        // printer that is not paired is never found.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass deviceClass = device.getBluetoothClass();
            if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                return device;
            }
        }
        return null;
    }

    public static BluetoothSocket getSocket(BluetoothDevice device) throws IOException {
        if (device == null) {
            throw new IOException("No hay impresora");
        }
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // connect() blocks until the link is up or throws, so callers have to run this off the
        // main thread.
        socket.connect();
        return socket;
    }
}
