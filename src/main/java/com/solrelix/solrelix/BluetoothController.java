/*
 * Keeps one RFCOMM connection to a printer whose address is stored under "pinter_mac" in the
 * "printer_info" preferences. The adapter, device, socket and application live in static fields,
 * so all instances and the static getSocket share them. connectBluetooth refreshes the adapter and
 * opens the socket on a background thread. It reports success through BluetoothListener on the
 * main thread, and mReceiver reports adapter state changes and link drops through the same
 * listener.
 */
package com.solrelix.solrelix;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class BluetoothController {
    /**
     * Written by the connection thread, after connectBluetooth may already have returned.
     */
    private boolean connected;
    private SharedPreferences sp;
    private static BluetoothAdapter bluetoothAdapter = null;
    private static BluetoothDevice bluetoothDevice;
    /**
     * Set by the connection thread or setSocket, and set to null after a failed connect or any ACL
     * disconnect.
     */
    private static BluetoothSocket bluetoothSocket = null;
    private BluetoothListener bluetoothListener;
    /**
     * connectBluetooth reads this, so an Application-taking constructor must have run before any
     * instance calls it.
     */
    private static Application application;

    public interface BluetoothListener {
         void onBluetoothChange(boolean bluetoothEnable);
    }

    /**
     * Opens nothing; an instance built this way still uses the static adapter, device and socket.
     */
    public BluetoothController() {
    }

    /**
     * Tries to connect at once with the saved printer address.
     */
    public BluetoothController(Application application) {
        this.application = application;
        connectBluetooth();
    }

    /**
     * Returns false at once when the adapter is off or missing, or when no address is saved.
     * Otherwise the value is read right after the thread starts, so the connection result comes
     * through the listener rather than the return value.
     */
    public boolean connectBluetooth() {
        connected = false;
        sp = application.getSharedPreferences("printer_info", Context.MODE_PRIVATE);
        // "no_address" marks that no printer has been saved yet.
        String deviceAddress = sp.getString("pinter_mac", "no_address");

        checkBluetooth();
        boolean adapterEnabled = checkAdapter();
        if (!adapterEnabled || deviceAddress.equals("no_address")) {
            return false;
        } else {
            // getRemoteDevice throws IllegalArgumentException if the saved string is not a valid
            // MAC address.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (bluetoothDevice != null) {
                // connect() blocks, so it runs on its own thread; the listener updates views, so it
                // is called on the main thread.
                Thread hiloConn = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the first service UUID the device reports; when none is known
                            // (getUuids null or empty) the connection fails like any other.
                            ParcelUuid[] uuids = bluetoothDevice.getUuids();
                            if (uuids == null || uuids.length == 0) throw new IOException("Sin UUID de servicio");
                            UUID uuid = uuids[0].getUuid();
                            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                            bluetoothSocket.connect();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bluetoothListener != null) {
                                        bluetoothListener.onBluetoothChange(true);
                                    }
                                }
                            });
                            connected = true;
                        } catch (IOException eConnectException) {
                            // A failed connect closes any half-open socket and sets it to null, so
                            // checkBluetoothStatus returns false; the listener is not called.
                            try {
                                if (bluetoothSocket != null) bluetoothSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            bluetoothSocket = null;
                            connected = false;
                        }
                    }
                });
                hiloConn.start();
            }
        }
        return connected;
    }

    public static BluetoothSocket getSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothListener(BluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }

    /**
     * Assigns the shared static socket and notifies the listener on the caller's thread, not
     * through the main looper.
     */
    public void setSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
        if (bluetoothListener != null) bluetoothListener.onBluetoothChange(true);
    }

    /**
     * On a device without Bluetooth the adapter is null; isEnabled then throws a
     * NullPointerException, which is caught and logged.
     */
    private void checkBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (!bluetoothAdapter.isEnabled()) {
                System.out.println("Bt dsbld");
            }
            if (bluetoothAdapter == null) {
                System.out.println("Bt null");
            }
        } catch (Exception e) {
            Log.e("Bluetooth", "No instalado");
        }
    }

    /**
     * Returns false both when the adapter is off and when there is none.
     */
    public boolean checkAdapter() {
        try {
            return bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            Log.e("Bluetooth", "No instalado");
            return false;
        }
    }


    /**
     * Returns true only when the adapter is enabled, a socket exists and that socket reports
     * itself connected.
     */
    public boolean checkBluetoothStatus() {
        try {
            if (!bluetoothAdapter.isEnabled()) return false;

            return bluetoothSocket != null ? bluetoothSocket.isConnected() : false;
        } catch (Exception e) {
            Log.e("Bluetooth", "No instalado");
            return false;
        }
    }


    /**
     * Handles only the intents its registrant's filter lets through; it acts on adapter state
     * changes and ACL disconnects.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // When the extra is missing, ERROR matches no case, so nothing is reported.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Transitional states are reported as their end state: TURNING_OFF as false
                    // and TURNING_ON as true.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            if (bluetoothListener != null) bluetoothListener.onBluetoothChange(false);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            if (bluetoothListener != null) bluetoothListener.onBluetoothChange(false);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            if (bluetoothListener != null) bluetoothListener.onBluetoothChange(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            if (bluetoothListener != null) bluetoothListener.onBluetoothChange(true);
                            break;
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    // The intent's device is not checked, so a disconnect of any device clears the
                    // printer socket.
                    bluetoothSocket = null;
                    if (bluetoothListener != null) {
                        bluetoothListener.onBluetoothChange(false);
                    }
                }
            }
        }
    };

}
