/*
 * Lists every paired Bluetooth device by name and address. On a tap it saves the chosen device's
 * address and opens a socket to it on a worker thread. Back on the main thread it publishes the
 * socket through a static field and the application's bluetoothController, then closes with
 * RESULT_OK. A failed connection leaves the screen open with a toast, so another device can be
 * tried.
 */
package com.solrelix.solrelix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bluetoothprinter.Utils.BluetoothUtil;

import com.solrelix.solrelix.DataStructure.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one picked is saved as the printer, connected and handed
 * to the app's BluetoothController.
 */
public class DeviceList extends AppCompatActivity {

    /**
     * Static, so the last connected socket outlives this screen and other code can read it through
     * getSocket(). It is null until a connection succeeds.
     */
    private static BluetoothSocket socket;

    public static BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // devices and names are filled in the same order, so a list position indexes the matching
        // device.
        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        // With no adapter, or with nothing paired, the list stays empty and only the toast below
        // is shown.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        if (devices.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.get_BluetoothPrinterDevice_fail, Toast.LENGTH_LONG).show();
        }

        ListView list = findViewById(R.id.paired_devices);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });
    }

    private void connect(final BluetoothDevice device) {
        // The address is saved before connecting, so it is kept even when the connection then
        // fails.
        getSharedPreferences(DatabaseHelper.PRINTER_INFO, Context.MODE_PRIVATE).edit().putString(DatabaseHelper.PRINTER_ADDRESS, device.getAddress()).apply();
        // Connecting blocks, so it runs on its own thread. Both outcomes go back through
        // runOnUiThread, because they touch views, the activity and the static field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BluetoothSocket connected = BluetoothUtil.getSocket(device);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socket = connected;
                            ((BaseApplication) getApplication()).bluetoothController.setSocket(connected);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "No se pudo conectar con la impresora", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
