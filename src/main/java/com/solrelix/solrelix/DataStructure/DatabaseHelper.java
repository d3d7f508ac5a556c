/*
 * Holds the server base address and the string keys for stored values such as the user, login,
 * printer and shop details. Each key is just the literal text shown, so every place using the same
 * constant reads and writes the same entry.
 */
package com.solrelix.solrelix.DataStructure;

public class DatabaseHelper {
    public static final String SERVER_URL = "https://server.example/";
    // Stored data keys
    public static final String USUARIO_ID = "usuario_id";
    public static final String LOGIN = "login";
    public static final String AUTH = "auth";
    public static final String PRINTER_ADDRESS = "pinter_mac";
    public static String LOGGED = "logged";
    public static final String EMPLOYEE = "employee";
    public static final String NAME = "name";
    public static final String RUT_USUARIO = "rut_usuario";
    public static final String RUT = "rut";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String PHONE = "phone";
    public static final String SHOP_INFO = "shop_info";
    public static final String PRINTER_INFO = "printer_info";
}
