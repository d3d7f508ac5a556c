/*
 * Checks the main screen's printer button through its states: off, picking a printer in
 * DeviceList, reconnecting the saved printer, forgetting it, and reacting to a dropped link or to
 * Bluetooth being turned off. The printer's MAC is saved in the "printer_info" preferences under
 * "pinter_mac", which savedPrinter and savePrinter read and write directly. The connected socket
 * is read from BluetoothController, which DeviceList shares. Connecting runs on another thread, so
 * the tests wait for it and then run the main looper for the button to change.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static com.solrelix.solrelix.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's printer button: picking a paired printer in DeviceList, reconnecting the saved
 * one, forgetting it, and following the adapter and the link.
 */
@RunWith(StandInRunner.class)
public class PrinterTest {
    /**
     * Built by open() inside each test, after the test has set up the paired device or saved
     * printer.
     */
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every test starts from a signed-in app.
        TestSupport.signedIn();
    }

    /** The main screen, once the contract check's dialog is out of the way. */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main fragment's contract check is passed so that the printer button responds.
        TestSupport.passContractCheck(activity.getSupportFragmentManager().findFragmentByTag("MAIN"));
    }

    private String button() {
        // The printer button shows its state as text, compared against the printer_state string
        // resources.
        return textOf(activity.getWindow().getDecorView(), R.id.printer_state);
    }

    private String savedPrinter() {
        // Returns "no_address" when no printer is saved; forgetting the printer writes the same
        // value back.
        return TestSupport.app().getSharedPreferences("printer_info", Context.MODE_PRIVATE).getString("pinter_mac", "no_address");
    }

    private void savePrinter() {
        // commit() writes at once, so the saved MAC is in place before the activity is opened.
        TestSupport.app().getSharedPreferences("printer_info", Context.MODE_PRIVATE).edit().putString("pinter_mac", TestSupport.PRINTER_MAC).commit();
    }

    @Test
    public void pickingAPairedPrinterSavesConnectsAndTurnsTheButtonOn() throws Exception {
        TestSupport.pairedPrinter();
        open();
        // A paired printer that is neither saved nor connected leaves the button off.
        assertEquals(activity.getString(R.string.printer_state_OFF), button());

        click(activity, R.id.printer_state);
        Intent next = TestSupport.started(activity, DeviceList.class);
        DeviceList list = Robolectric.buildActivity(DeviceList.class, next).setup().get();
        ListView devices = list.findViewById(R.id.paired_devices);
        assertEquals(1, devices.getAdapter().getCount());
        // Each list entry is the device name and MAC, one per line.
        assertEquals("Printer 58mm\n" + TestSupport.PRINTER_MAC, devices.getAdapter().getItem(0));

        // Choosing the entry saves the MAC and connects on another thread; the list finishes once
        // connected.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        TestSupport.waitUntil("the printer connection", list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(TestSupport.PRINTER_MAC, savedPrinter());
        assertNotNull(BluetoothController.getSocket());
        // DeviceList and BluetoothController hold the very same socket.
        assertSame(DeviceList.getSocket(), BluetoothController.getSocket());

        // The list's result reaches the main screen only when it is delivered by hand; the button
        // turns on after the looper runs.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.printer_state_ON), button());
    }

    @Test
    public void savedPrinterReconnectsOrCanBeForgotten() throws Exception {
        BluetoothDevice printer = TestSupport.pairedPrinter();
        savePrinter();
        open();
        assertEquals(activity.getString(R.string.printer_state_OFF), button());

        // The link is held until the click is answered: connectBluetooth answers before its thread
        // connects, so the button also offers to forget it. The main looper is not run until the
        // link is up: the button is changed on its turn.
        BluetoothSocket link = printer.createRfcommSocketToServiceRecord(printer.getUuids()[0].getUuid());
        // Blocking connect keeps the link down while the click is answered, so the forget dialog
        // is offered before the connection completes.
        shadowOf(link).blockConnect();
        activity.findViewById(R.id.printer_state).performClick();
        shadowOf(link).unblockConnect();
        // Polls every 10 ms, for up to 20 seconds, until the controller's socket exists and is
        // connected.
        long deadline = System.currentTimeMillis() + 20000;
        while (BluetoothController.getSocket() == null || !BluetoothController.getSocket().isConnected()) {
            assertTrue("timed out waiting for the printer connection", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // A short pause lets the connecting thread post its button update.
        Thread.sleep(200);
        // The update is queued on the main looper, so the button still reads off until the looper
        // runs.
        assertEquals(activity.getString(R.string.printer_state_OFF), button());
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.printer_state_ON), button());
        // A saved printer is reconnected directly, and no DeviceList is started.
        assertNull("the saved printer is reconnected, not searched for", TestSupport.nextScreen(activity));

        Dialog forget = TestSupport.awaitDialog(activity);
        assertEquals("¿Desea olvidarla y realizar una nueva busqueda?",
                textOf(forget.getWindow().getDecorView(), android.R.id.message));
        TestSupport.clickButton(forget, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog clears the saved MAC and opens DeviceList for a new search.
        assertEquals("no_address", savedPrinter());
        TestSupport.started(activity, DeviceList.class);
    }

    @Test
    public void savedPrinterWithoutKnownServicesFailsToConnectWithoutACrash() throws Exception {
        // Without service UUIDs there is no UUID to build the socket from.
        shadowOf(TestSupport.pairedPrinter()).setUuids(null);
        savePrinter();
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the connecting thread is captured here instead of ending the test run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ((BaseApplication) TestSupport.app()).bluetoothController.connectBluetooth();
            long until = System.currentTimeMillis() + 1000;
            // Waits for a crash, or for one second with none.
            TestSupport.waitUntil("the connection attempt", () -> crash[0] != null || System.currentTimeMillis() > until);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(String.valueOf(crash[0]), crash[0]);
        // The failed attempt leaves no socket behind.
        assertNull(BluetoothController.getSocket());
    }

    @Test
    public void droppedLinkAndBluetoothOffTurnTheButtonOff() throws Exception {
        TestSupport.connectedPrinter();
        open();
        // connectedPrinter before open makes the button start on.
        assertEquals(activity.getString(R.string.printer_state_ON), button());

        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestSupport.PRINTER_MAC);
        // A dropped ACL link for the printer turns the button off and clears the socket.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.printer_state_OFF), button());
        assertNull(BluetoothController.getSocket());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The adapter is disabled and its state broadcast is sent, which gives the Bluetooth-off
        // text.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.printer_state_BT_OFF), button());
    }
}
