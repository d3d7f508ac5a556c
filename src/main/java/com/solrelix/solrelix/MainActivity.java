/*
 * Hosts a navigation drawer whose menu swaps one screen at a time into a single container.
 * onCreate reads the shop, user and printer values from the "shop_info" and "printer_info"
 * preferences into fields. It then passes those cached values to the factory of each screen it
 * opens. Back closes the drawer, then returns to the screen tagged "MAIN", and only leaves from
 * there. The Bluetooth controller's receiver is registered in onCreate and unregistered in
 * onDestroy. Logout blanks the session preferences and starts LoginActivity.
 */
package com.solrelix.solrelix;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.solrelix.solrelix.DataStructure.DatabaseHelper;
import com.solrelix.solrelix.Fragments.FacturaAfectaOneFragment;
import com.solrelix.solrelix.Fragments.GuiaOneFragment;
import com.solrelix.solrelix.Fragments.MainFragment;
import com.solrelix.solrelix.Fragments.MenuQRFragment;
import com.solrelix.solrelix.Fragments.StadisticsBXFragment;
import com.solrelix.solrelix.Fragments.StadisticsFXFragment;
import com.solrelix.solrelix.Fragments.StadisticsFragment;
import com.solrelix.solrelix.Fragments.StadisticsGXFragment;
import com.solrelix.solrelix.Fragments.SupportFragment;
import com.solrelix.solrelix.Fragments.TodaysBillsFragment;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SupportFragment.OnFragmentInteractionListener,
        MainFragment.OnFragmentInteractionListener,
        StadisticsFragment.OnFragmentInteractionListener,
        StadisticsFXFragment.OnFragmentInteractionListener,
        StadisticsBXFragment.OnFragmentInteractionListener,
        StadisticsGXFragment.OnFragmentInteractionListener,
        TodaysBillsFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate; openFragment commits through it and onBackPressed looks up the "MAIN"
     * fragment by tag in it.
     */
    FragmentManager manager;
    private boolean comercio_habilitado;
    private NavigationView navigationView;
    /**
     * This and the session fields below are filled by getUserInfo only, so they keep the values
     * read at creation until the activity is rebuilt.
     */
    private String nombre_comercio;
    private String rut_comercio;
    private String nombre_usuario;
    private String usuario_id;
    private String direccion;
    private String ciudad;
    private String telefono;
    private String rut_usuario_comercio;
    private String auth_token;
    /**
     * Read from key "pinter_mac" in "printer_info"; it is "no_address" when nothing is stored.
     */
    private String printer_address;
    private String tipo_boleta;
    /**
     * Shared handle, reassigned by each method that touches preferences to whichever file it reads
     * or writes.
     */
    SharedPreferences sp;

    /**
     * Taken from the application object rather than created here, so the receiver belongs to that
     * shared controller.
     */
    private BluetoothController bluetoothController;

    /**
     * Request code sent with the camera permission request so its result can be matched.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request runs only when the camera is not yet granted; the screens below are built
        // without waiting for the answer.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The framework returns true here when the user has denied the permission before
            // without blocking further prompts, so the explanation toast appears only then.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(getApplicationContext(), "Esta aplicación necesita acceder a la cámara para funcionar", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }


        manager = getSupportFragmentManager();
        comercio_habilitado = false;

        // Both loads must run before the header labels and the first MainFragment below, which
        // read these fields.
        getUserInfo();
        getPrinterInfo();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        View headerView = navigationView.getHeaderView(0);
        TextView userTxt = headerView.findViewById(R.id.nav_header_title);
        TextView shopTxt = headerView.findViewById(R.id.nav_header_subtitle);

        userTxt.setText(nombre_usuario);
        shopTxt.setText(nombre_comercio);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);


        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Item 0 is checked so the drawer matches the "MAIN" screen opened next.
        navigationView.getMenu().getItem(0).setChecked(true);
        openFragment(
                MainFragment.newInstance(nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, printer_address, tipo_boleta), "MAIN");

        /*
            Bluetooth disconnect
         */
        bluetoothController = ((BaseApplication) getApplication()).bluetoothController;

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Listens for adapter on/off changes and dropped device links; this registration must stay
        // paired with the unregisterReceiver call in onDestroy.
        registerReceiver(bluetoothController.mReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // openFragment adds nothing to the back stack, so default back handling on any other
            // screen would leave the activity. Instead a fresh MainFragment is shown and item 0 is
            // rechecked; only a visible "MAIN" reaches super.onBackPressed.
            Fragment fragmento = manager.findFragmentByTag("MAIN");
            if (fragmento != null && fragmento.isVisible()) {
                super.onBackPressed();
            } else {
                navigationView.getMenu().getItem(0).setChecked(true);
                openFragment(MainFragment.newInstance(nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, printer_address, tipo_boleta), "MAIN");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Each branch builds a new fragment from the cached fields and gives it a fixed tag. An id
        // matching no branch opens nothing, but the drawer still closes and true is returned,
        // which shows the item as selected.
        if (id == R.id.nav_suppport) {
            openFragment(SupportFragment.newInstance(rut_comercio, auth_token, nombre_usuario, direccion), "SUPPORT");
        } else if (id == R.id.nav_stadistics) {
            openFragment(StadisticsFragment.newInstance(rut_comercio, auth_token, usuario_id, nombre_comercio, nombre_usuario, direccion, ciudad, telefono), "STADISTICS");
        } else if (id == R.id.nav_main) {
            openFragment(MainFragment.newInstance(nombre_comercio, rut_comercio, nombre_usuario, rut_usuario_comercio, direccion, ciudad, telefono, auth_token, printer_address, tipo_boleta), "MAIN");
        } else if (id == R.id.nav_daily_bills) {
            openFragment(TodaysBillsFragment.newInstance(rut_comercio, usuario_id, nombre_comercio, nombre_usuario, auth_token, direccion, ciudad, telefono), "TODAYS_BILLS");
        } else if (id == R.id.navqr) {
            openFragment(MenuQRFragment.newInstance(rut_comercio, usuario_id), "MENUQR");
        } else if (id == R.id.factura_afecta) {
            openFragment(FacturaAfectaOneFragment.newInstance(rut_comercio,usuario_id,rut_usuario_comercio,nombre_comercio,nombre_usuario,direccion,ciudad,telefono,auth_token),"FACTURAAFECTA");
        } else if (id == R.id.guia_despacho) {
            openFragment(GuiaOneFragment.newInstance(rut_comercio,usuario_id,rut_usuario_comercio,nombre_comercio,nombre_usuario,direccion,ciudad,telefono,auth_token),"GUIADESPACHO");
        }else if (id == R.id.nav_logout) {
            logout();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Replaces whatever occupies fragment_container without adding to the back stack. commit runs
     * asynchronously, so the new fragment is not in place when this returns.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
    }

    /**
     * The boolean is written under the key that DatabaseHelper.LOGGED holds at that moment, before
     * the field itself is set to "false". The check further down then reads that new value.
     */
    private void logout() {
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        sp.edit().putBoolean(DatabaseHelper.LOGGED, false).apply();
        DatabaseHelper.LOGGED = "false";
        // These keys are overwritten with empty strings rather than removed, so reads give ""
        // instead of their defaults.
        sp.edit().putString("name", "").apply();
        sp.edit().putString("employee", "").apply();
        sp.edit().putString("rut_usuario", "").apply();
        sp.edit().putString("rut", "").apply();
        sp.edit().putString("usuario_id", "").apply();
        sp.edit().putString("address", "").apply();
        sp.edit().putString("city", "").apply();
        sp.edit().putString("phone", "").apply();
        sp.edit().putString("auth", "").apply();

        // Clearing "shop_info" makes the next getUserInfo fall back to every default, such as "-"
        // for the shop name.
        sp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
        Log.e("sp", String.valueOf(sp));
        // finish does not stop this method, so the login screen is still started below.
        finish();


        if (DatabaseHelper.LOGGED.equals("false")) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
            Log.e("destruida", DatabaseHelper.LOGGED);
        }
    }

    /**
     * Empty body, so fragment callbacks sent through this method are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    protected void Destroy() {
        // Cerrar esta app.
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    /**
     * Writes the same "no_address" value that getPrinterInfo uses as its default, so a forgotten
     * printer reads like one never saved. The printer_address field is not changed and keeps its
     * old value until onCreate runs again.
     */
    public void olvidarImpresora() {
        sp = getSharedPreferences("printer_info", Context.MODE_PRIVATE);
        sp.edit().putString("pinter_mac", "no_address").apply();
    }


    /**
     * The defaults differ by key: "-" for name, rut and usuario_id, and "no_…" markers for the
     * rest, including "no_token" for auth.
     */
    private void getUserInfo() {

        sp = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
        nombre_comercio = sp.getString("name", "-");
        rut_usuario_comercio = sp.getString("rut_usuario", "no_user");
        rut_comercio = sp.getString("rut", "-");
        usuario_id = sp.getString("usuario_id", "-");
        direccion = sp.getString("address", "no_address");
        ciudad = sp.getString("city", "no_city");
        telefono = sp.getString("phone", "no_phone");
        nombre_usuario = sp.getString("employee", "no_user");
        auth_token = sp.getString("auth", "no_token");
    }

    private void getPrinterInfo() {
        sp = getSharedPreferences("printer_info", Context.MODE_PRIVATE);
        printer_address = sp.getString("pinter_mac", "no_address");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate.
        unregisterReceiver(bluetoothController.mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
