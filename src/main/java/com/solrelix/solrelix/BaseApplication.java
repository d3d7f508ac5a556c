package com.solrelix.solrelix;

import android.app.Application;

//Clase encargada de establecer un controlador único para el bluetooth
public class BaseApplication extends Application {

    public BluetoothController bluetoothController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per process here, so every screen reaching this field shares one controller
        // and its connection state.
        bluetoothController = new BluetoothController(this);
    }


}
