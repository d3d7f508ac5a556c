/*
 * Drives the guide flow through the app's real screens under Robolectric. Every test signs in
 * first. Most then open the client form from the drawer, fill it, enter items, and inspect either
 * the intent that starts GuiaPrintingActivity or that printing screen itself. Server answers come
 * from StandInServer, and printed output is read back from the stream that
 * TestSupport.connectedPrinter returns. The last three tests start GuiaPrintingActivity directly
 * from a built intent, to reach the free-delivery and failure cases.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static com.solrelix.solrelix.TestSupport.textOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.solrelix.solrelix.Fragments.GuiaOneFragment;
import com.solrelix.solrelix.Fragments.GuiaThreeFragment;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The dispatch guide (guía de despacho): the invoice's client form plus the transfer type, the
 * items, and the guide issued by the stand-in, then printed or e-mailed. The RUT check digit and
 * lookup are the invoice's own code, tested in InvoiceTest.
 */
@RunWith(StandInRunner.class)
public class DispatchGuideTest {
    /**
     * Set by openGuide; every test that uses the form calls it first.
     */
    private MainActivity activity;
    private View client;

    @Before
    public void signIn() throws Exception {
        TestSupport.signedIn();
    }

    /** The main screen (its contract-check warning closed), then the guide's client form from the drawer. */
    private void openGuide() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and drawer
        // exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.awaitDialog(activity).dismiss();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.guia_despacho, 0);
        // Lets the fragment transaction started from the drawer commit before the fragment is
        // looked up by tag.
        ShadowLooper.idleMainLooper();
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("GUIADESPACHO");
        assertTrue(form instanceof GuiaOneFragment);
        assertEquals("Guía de despacho", activity.getTitle().toString());
        client = form.getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The transfer type's list, which the form adds above its buttons. */
    private Spinner transferType() {
        ViewGroup table = client.findViewById(R.id.tableLayout);
        // GuiaOneFragment inserts the spinner just before the table's last child, hence the second
        // child from the end.
        return (Spinner) table.getChildAt(table.getChildCount() - 2);
    }

    /** The items screen opened by the form's send button, its contract check passed. */
    private View items() throws Exception {
        // Only works when all six client fields are filled; otherwise there is no THREE fragment
        // and the assertion below fails.
        click(client, R.id.button_send);
        // Found by the tag GuiaOneFragment gives it when it replaces the form.
        Fragment three = activity.getSupportFragmentManager().findFragmentByTag("THREE");
        assertTrue(three instanceof GuiaThreeFragment);
        TestSupport.passContractCheck(three);
        return three.getView();
    }

    private static void enter(View items, String name, String quantity, String price) {
        type(items, R.id.nombre_producto, name);
        type(items, R.id.cantidad_producto, quantity);
        type(items, R.id.precio_producto, price);
        // Each call adds one item. An empty quantity counts as one, as the tests below show.
        click(items, R.id.button_enter);
    }

    /** The guide for Comercial Los Andes with these items, as the items screen starts its printing screen. */
    private GuiaPrintingActivity issue(int transferPosition, String... nameQuantityPrice) throws Exception {
        openGuide();
        // Typed as plain digits and shown later as 12.345.678-5. The lookup then fills the name,
        // which is what the wait below watches for.
        type(client, R.id.rut_cliente, "123456785");
        TestSupport.waitUntil("the client found by RUT", () -> !textOf(client, R.id.nombre_cliente).isEmpty());
        // Chosen after the lookup and before the form is sent.
        transferType().setSelection(transferPosition);
        View items = items();
        // The arguments are read in threes: name, quantity, price.
        for (int i = 0; i < nameQuantityPrice.length; i += 3) {
            enter(items, nameQuantityPrice[i], nameQuantityPrice[i + 1], nameQuantityPrice[i + 2]);
        }
        click(items, R.id.button_send);
        // The send button starts the printing screen, and the intent it used is then launched.
        return TestSupport.issued(GuiaPrintingActivity.class, TestSupport.started(activity, GuiaPrintingActivity.class));
    }


    @Test
    public void guideWithItsTransferTypeIsIssuedAndPrinted() throws Exception {
        // Connected before issuing, so the printing screen finds a printer and prints instead of
        // offering e-mail.
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        // Position 4 is sent as transfer code 5; Arena's empty quantity becomes 1.
        GuiaPrintingActivity printing = issue(4, "Cemento", "4", "5000", "Arena", "", "1500");

        View screen = printing.getWindow().getDecorView();
        // Net 20,000 + 1,500 = 21,500; adding 19% IVA of 4,085 gives 25,585.
        assertEquals("$25,585", textOf(screen, R.id.price));
        assertEquals(printing.getString(R.string.estado_impresion_finalizada), textOf(screen, R.id.mensaje_estado));
        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("GUIA DE DESPACHO ELECTRONICA\nNro: 1\n"));
        assertTrue(text, text.contains("RUT: 12.345.678-5\n"));
        assertTrue(text, text.contains("Razon Social : Comercial Los Andes Ltda.\n"));
        assertTrue(text, text.contains("Tipo oper: Traslados internos\n"));
        assertTrue(text, text.contains("Item: Cemento \nCant. Precio Un.  Total Neto\n4     $5,000     $20,000\n"));
        assertTrue(text, text.contains("Item: Arena \nCant. Precio Un.  Total Neto\n1     $1,500     $1,500\n"));
        assertTrue(text, text.contains("NETO $:         21,500\nIVA(19%) $:       4,085\nTOTAL $:        25,585\n"));
        // The QR carries the same 25,585 without separators, and the same folio 1 as the printed
        // Nro.
        assertEquals("the guía's own QR code", "https://qr.billing.example/qr?emisor=" + TestSupport.SHOP_RUT + "&dte=52&folio=1&fecha="
                + LocalDate.now() + "&total=25585", TestSupport.printedQr(printed));
    }

    @Test
    public void clientTypedByHandMustBeCompleteAndTheTransferTypeDefaultsToSale() throws Exception {
        openGuide();
        type(client, R.id.rut_cliente, "111111111");
        // 111111111 is unknown to the server, so this client has to be typed by hand.
        TestSupport.waitUntil("the lookup's answer", () -> "RUT NO ENCONTRADO".equals(ShadowToast.getTextOfLatestToast()));
        type(client, R.id.nombre_cliente, "Juan Pérez");
        type(client, R.id.direccion_cliente, "Los Leones 55");
        type(client, R.id.comuna_cliente, "Providencia");
        click(client, R.id.button_send);
        assertNull("no e-mail: the form goes nowhere", activity.getSupportFragmentManager().findFragmentByTag("THREE"));

        type(client, R.id.email_cliente, "juan@correo.example");
        View items = items();
        enter(items, "Leña", "", "3000");
        click(items, R.id.button_send);
        Intent intent = TestSupport.started(activity, GuiaPrintingActivity.class);
        // The spinner was never touched, so position 0 gives code "1".
        assertEquals("1", intent.getStringExtra("tipo_traslado"));
        // The RUT typed as digits reaches the printing screen already formatted.
        assertEquals("11.111.111-1", intent.getStringExtra("rut_cliente"));
        assertEquals("Juan Pérez", intent.getStringExtra("nombre_cliente"));
    }

    @Test
    public void itemsMayBeMultipliedAndDiscountedAndAPriceThatCannotBeReadIsRefused() throws Exception {
        openGuide();
        type(client, R.id.rut_cliente, "123456785");
        TestSupport.waitUntil("the client found by RUT", () -> !textOf(client, R.id.nombre_cliente).isEmpty());
        View items = items();
        // 4 x $5,000, and 2 x $1,500 less a $500 discount, which is a line of its own.
        enter(items, "Cemento", "", "4x5000");
        enter(items, "Arena", "", "2x1500-500");
        // Refused and left to be corrected: a zero price, and a price that starts with a minus.
        enter(items, "Grava", "", "0");
        enter(items, "Ripio", "", "-800");
        assertEquals("Precio no válido", ShadowToast.getTextOfLatestToast());
        assertEquals("-800", textOf(items, R.id.precio_producto));
        click(items, R.id.button_send);

        Intent intent = TestSupport.started(activity, GuiaPrintingActivity.class);
        // 20,000 + 3,000 - 500 = 22,500; the refused items add nothing.
        assertEquals("net total", 22500, intent.getIntExtra("total", 0));
        // The discount becomes an item of its own, with a single-space name, unit price -500 and
        // quantity 1.
        assertArrayEquals(new String[]{"Cemento ", "Arena ", " "}, intent.getStringArrayExtra("product_names"));
        assertArrayEquals(new int[]{5000, 1500, -500}, intent.getIntArrayExtra("product_unit_prices"));
        assertArrayEquals(new int[]{4, 2, 1}, intent.getIntArrayExtra("product_unit_cant"));
        assertArrayEquals(new int[]{20000, 3000, -500}, intent.getIntArrayExtra("product_prices"));
    }

    @Test
    public void withoutPrinterTheGuideIsMailedToTheAddressGiven() throws Exception {
        // No printer is connected here, so the printing screen stays in the sending state and
        // offers the e-mail dialog.
        GuiaPrintingActivity printing = issue(0, "Cemento", "2", "5000");

        assertEquals(printing.getString(R.string.estado_enviando), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        Dialog email = TestSupport.shown(TestSupport.dialog(printing, "EMAIL_SEND"));
        ((EditText) email.findViewById(R.id.correo_cliente)).setText("facturas@losandes.example");
        click(email.getWindow().getDecorView(), R.id.enviar_correo);
        TestSupport.waitUntil("the e-mail", () -> !StandInServer.mails().isEmpty());
        String mail = StandInServer.mails().get(0);
        // The mail received by the server carries the guide's folio and the address that was
        // typed.
        assertTrue(mail, mail.contains("\"folio\":\"1\"") && mail.contains("facturas@losandes.example"));
        // The printing screen passes volver_al_inicio, so a sent mail finishes it and starts
        // MainActivity.
        TestSupport.waitUntil("the return to the main screen", () -> printing.isFinishing());
        TestSupport.started(printing, MainActivity.class);
    }

    /** A guía for Comercial Los Andes: Cemento (2 x $5,000) and the item given. */
    private static Intent guide(String transferType, String name, int price, int unitPrice, int quantity) {
        // total is 10,000 for Cemento plus the given item's price; metodo_pago and the RUTs are
        // fixed.
        return new Intent(TestSupport.app(), GuiaPrintingActivity.class)
                .putExtra("total", 10000 + price).putExtra("metodo_pago", 1).putExtra("tipo_traslado", transferType)
                .putExtra("product_names", new String[]{"Cemento ", name}).putExtra("product_prices", new int[]{10000, price})
                .putExtra("product_unit_prices", new int[]{5000, unitPrice}).putExtra("product_unit_cant", new int[]{2, quantity})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1")
                .putExtra("rut_cliente", "12.345.678-5");
    }

    @Test
    public void freeDeliveryWithAZeroPricedItemIsPrinted() throws Exception {
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        // A zero-priced item under transfer code "4" still has to print, at $0.
        GuiaPrintingActivity printing = TestSupport.issued(GuiaPrintingActivity.class, guide("4", "Flete ", 0, 0, 1));

        // A $0 line still ends in the finished-printing status.
        assertEquals(printing.getString(R.string.estado_impresion_finalizada), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("Tipo oper: Entrega gratuita\n"));
        assertTrue(text, text.contains("Item: Flete \nCant. Precio Un.  Total Neto\n1     $0     $0\n"));
    }

    @Test
    public void guideRequestThatFailsSaysSo() throws Exception {
        // Makes the guide endpoint fail, so no folio is issued.
        TestSupport.unreachable("dte/boleta/emitir_guia");
        GuiaPrintingActivity printing = TestSupport.issued(GuiaPrintingActivity.class, guide("1", "Arena ", 1500, 1500, 1));

        // The failure shows the guide's error status instead of printing.
        assertEquals(printing.getString(R.string.estado_error_guia_despacho), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        assertFalse("nothing to reprint", printing.findViewById(R.id.button3).isEnabled());
    }

    @Test
    public void refusedGuideSaysSo() throws Exception {
        // A zero total with one zero-priced item, which is refused with the message checked below.
        Intent intent = new Intent(TestSupport.app(), GuiaPrintingActivity.class)
                .putExtra("total", 0).putExtra("metodo_pago", 1).putExtra("tipo_traslado", "1")
                .putExtra("product_names", new String[]{"Cemento "}).putExtra("product_prices", new int[]{0})
                .putExtra("product_unit_prices", new int[]{0}).putExtra("product_unit_cant", new int[]{1})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1")
                .putExtra("rut_cliente", "12.345.678-5");
        GuiaPrintingActivity printing = TestSupport.issued(GuiaPrintingActivity.class, intent);

        assertEquals(printing.getString(R.string.estado_error_guia_despacho), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        assertEquals("Monto inválido", ShadowToast.getTextOfLatestToast());
        assertFalse("nothing to reprint", printing.findViewById(R.id.button3).isEnabled());
    }
}
