/*
 * Drives the invoice flow through the screens, in a fixed order of helper calls. openInvoice opens
 * the client form from the drawer and keeps its root view in client, which type, field and lookUp
 * read. items() moves on to the items screen, and each enter() call adds one row there. The items
 * screen's send button starts FacturaPrintingActivity, whose Intent extras carry the net total and
 * the item arrays. TestSupport.issued runs that activity, so a test can read its status text, the
 * bytes sent to the printer and the mails StandInServer records. The last three tests build that
 * Intent themselves and skip the form.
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
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solrelix.solrelix.Fragments.FacturaAfectaOneFragment;
import com.solrelix.solrelix.Fragments.FacturaAfectaTwoFragment;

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
 * The invoice (factura afecta): the client form with its RUT check and lookup by RUT, the items,
 * and the factura issued by the stand-in, then printed or e-mailed. Scanning a RUT card (button_qr)
 * needs the camera and Google's vision detector, whose stand-in delivers nothing: not tested here.
 */
@RunWith(StandInRunner.class)
public class InvoiceTest {
    /**
     * Set by openInvoice; every helper below except type and enter needs it set first.
     */
    private MainActivity activity;
    /**
     * Root view of the client form fragment; field() and lookUp() read and write through it.
     */
    private View client;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every flow starts from a signed-in app.
        TestSupport.signedIn();
    }

    /** The main screen (its contract-check warning closed), then the invoice's client form from the drawer. */
    private void openInvoice() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist before they are looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen shows a dialog first; it is closed before the drawer is used.
        TestSupport.awaitDialog(activity).dismiss();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.factura_afecta, 0);
        // Running the main looper lets the fragment transaction started by the menu action commit,
        // so findFragmentByTag below can find it.
        ShadowLooper.idleMainLooper();
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("FACTURAAFECTA");
        assertTrue(form instanceof FacturaAfectaOneFragment);
        assertEquals("Factura Afecta", activity.getTitle().toString());
        client = form.getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private String field(int id) {
        return textOf(client, id);
    }

    /** Types the RUT and waits for the stand-in's answer to fill in the client. */
    private void lookUp(String rut) throws Exception {
        type(client, R.id.rut_cliente, rut);
        // The lookup answers asynchronously; a non-empty client name is taken as the sign that the
        // answer has filled the form.
        TestSupport.waitUntil("the client found by RUT", () -> !field(R.id.nombre_cliente).isEmpty());
    }

    /** The items screen opened by the form's send button, its contract check passed. */
    private View items() throws Exception {
        // Works only once the form is complete, which lookUp provides; an incomplete form adds no
        // "TWO" fragment, as the refusal test shows.
        click(client, R.id.button_send);
        Fragment two = activity.getSupportFragmentManager().findFragmentByTag("TWO");
        assertTrue(two instanceof FacturaAfectaTwoFragment);
        // The items fragment runs its own contract check, which has to be passed before its views
        // respond.
        TestSupport.passContractCheck(two);
        return two.getView();
    }

    /**
     * Adds one row per call. quantity may be left empty, and priceField picks the field:
     * precio_producto takes a net price, while precio_producto2 takes a price that includes VAT.
     */
    private static void enter(View items, String name, String quantity, int priceField, String price) {
        type(items, R.id.nombre_producto, name);
        type(items, R.id.cantidad_producto, quantity);
        type(items, priceField, price);
        click(items, R.id.button_enter);
    }


    @Test
    public void invoiceForAClientFoundByRutIsIssuedAndPrinted() throws Exception {
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openInvoice();
        lookUp("123456785");
        // The nine digits typed are shown regrouped with dots, and the last one follows a dash.
        assertEquals("12.345.678-5", field(R.id.rut_cliente));
        assertEquals("RUT Correcto!", ShadowToast.getTextOfLatestToast());
        assertEquals("Comercial Los Andes Ltda.", field(R.id.nombre_cliente));
        assertEquals("Venta al por mayor de alimentos", field(R.id.giro_cliente));
        assertEquals("Huérfanos 1050, oficina 301", field(R.id.direccion_cliente));
        assertEquals("Santiago", field(R.id.comuna_cliente));
        assertEquals("facturas@losandes.example", field(R.id.email_cliente));

        View items = items();
        // 3 x $1,000 net gives a row of $3,000.
        enter(items, "Harina", "3", R.id.precio_producto, "1000");
        // A price with VAT is entered without it: 2 x $1,190 gross is 2 x $1,000 net.
        enter(items, "Aceite", "2", R.id.precio_producto2, "1190");
        // A row entered by mistake, then deleted: the total follows.
        enter(items, "Error", "", R.id.precio_producto, "999");
        // The RecyclerView is measured and laid out by hand so that it binds view holders; without
        // a layout, findViewHolderForAdapterPosition returns null.
        RecyclerView rows = items.findViewById(R.id.RecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 400);
        // Position 2 is the third row, "Error"; its icon removes the row.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());
        click(items, R.id.button_send);

        Intent intent = TestSupport.started(activity, FacturaPrintingActivity.class);
        // 3 x 1,000 + 2 x 1,000 = 5,000. The deleted $999 row counts for nothing, and Aceite
        // counts at its net $1,000.
        assertEquals("net total", 5000, intent.getIntExtra("total", 0));
        FacturaPrintingActivity printing = TestSupport.issued(FacturaPrintingActivity.class, intent);
        View screen = printing.getWindow().getDecorView();
        // The gross total is shown: 5,000 net plus 19% VAT (950) is 5,950.
        assertEquals("$5,950", textOf(screen, R.id.price));
        assertEquals(printing.getString(R.string.estado_impresion_finalizada), textOf(screen, R.id.mensaje_estado));
        String text = TestSupport.text(printed);
        // N: 1 is the folio of the first factura issued in this test.
        assertTrue(text, text.contains("FACTURA ELECTRONICA\nN: 1\n"));
        assertTrue(text, text.contains("RUT: 12.345.678-5\nRazon social: Comercial Los Andes Ltda.\n"));
        assertTrue(text, text.contains("Item: Harina \nCant. Precio Un.  Total Neto\n3     $1,000     $3,000\n"));
        assertTrue(text, text.contains("Item: Aceite \nCant. Precio Un.  Total Neto\n2     $1,000     $2,000\n"));
        assertTrue(text, text.contains("NETO $:         5,000\nIVA(19%) $:       950\nTOTAL $:        5,950\n"));
        // The expected QR text combines the shop's RUT, folio 1, today's date and the gross total
        // of 5950.
        assertEquals("the factura's own QR code", "https://qr.facturas.example/qr?emisor=" + TestSupport.SHOP_RUT + "&dte=33&folio=1&fecha="
                + LocalDate.now() + "&total=5950", TestSupport.printedQr(printed));

        // Reprint: the same folio again, nothing issued anew.
        click(printing, R.id.button3);
        // Splitting on the header gives one more piece than it has occurrences, so 3 pieces mean
        // the factura was printed twice.
        assertEquals(2, TestSupport.text(printed).split("FACTURA ELECTRONICA\nN: 1\n").length - 1);
    }

    @Test
    public void clientFormRefusesAWrongCheckDigitAnUnknownRutAndAnIncompleteForm() throws Exception {
        openInvoice();
        // A wrong check digit is refused at once with a toast, and the field is cleared.
        type(client, R.id.rut_cliente, "123456789");
        assertEquals("RUT No corresponde!", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(R.id.rut_cliente));

        // 11.111.111-1 has the right check digit, but the stand-in knows no such taxpayer.
        type(client, R.id.rut_cliente, "111111111");
        // An accepted RUT is reformatted and sent for lookup.
        assertEquals("11.111.111-1", field(R.id.rut_cliente));
        TestSupport.waitUntil("the lookup's answer", () -> "RUT NO ENCONTRADO".equals(ShadowToast.getTextOfLatestToast()));
        // No client data is filled in when the RUT is not found.
        assertEquals("", field(R.id.nombre_cliente));

        click(client, R.id.button_send);
        // The send button does nothing while the client fields are empty.
        assertNull("an incomplete form goes nowhere", activity.getSupportFragmentManager().findFragmentByTag("TWO"));
    }

    @Test
    public void checkDigitKMayBeTypedInLowerCase() throws Exception {
        openInvoice();
        // A lowercase k as the check digit is accepted and shown in upper case.
        type(client, R.id.rut_cliente, "12345670k");
        assertEquals("RUT Correcto!", ShadowToast.getTextOfLatestToast());
        assertEquals("12.345.670-K", field(R.id.rut_cliente));
        // The formatted RUT is still looked up, and the server does not know it.
        TestSupport.waitUntil("the lookup's answer", () -> "RUT NO ENCONTRADO".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void itemsMayBeMultipliedAndDiscountedAndAPriceThatCannotBeReadIsRefused() throws Exception {
        openInvoice();
        lookUp("123456785");
        View items = items();
        // 3 x $500, and 2 x $1,000 less a $300 discount, which is a line of its own.
        enter(items, "Harina", "", R.id.precio_producto, "3x500");
        // "2x1000-300" gives 2 x 1,000 = 2,000, plus a separate discount row of -300 at quantity
        // 1.
        enter(items, "Aceite", "", R.id.precio_producto, "2x1000-300");
        // Refused and left to be corrected: a zero price, and a price with a doubled sign.
        enter(items, "Regalo", "", R.id.precio_producto, "0");
        enter(items, "Sal", "", R.id.precio_producto, "800++200");
        assertEquals("Precio no válido", ShadowToast.getTextOfLatestToast());
        // The refused price stays in the field so it can be corrected.
        assertEquals("800++200", textOf(items, R.id.precio_producto));
        click(items, R.id.button_send);

        Intent intent = TestSupport.started(activity, FacturaPrintingActivity.class);
        // 1,500 + 2,000 - 300 = 3,200.
        assertEquals("net total", 3200, intent.getIntExtra("total", 0));
        // Item names carry a trailing space; the discount row's name is a single space.
        assertArrayEquals(new String[]{"Harina ", "Aceite ", " "}, intent.getStringArrayExtra("product_names"));
        assertArrayEquals(new int[]{500, 1000, -300}, intent.getIntArrayExtra("product_unit_prices"));
        assertArrayEquals(new int[]{3, 2, 1}, intent.getIntArrayExtra("product_unit_cant"));
        assertArrayEquals(new int[]{1500, 2000, -300}, intent.getIntArrayExtra("product_prices"));
    }

    @Test
    public void withoutPrinterTheInvoiceIsMailedToTheAddressGiven() throws Exception {
        openInvoice();
        // A second known client, whose lookup also fills in the form.
        lookUp("771234569");
        View items = items();
        enter(items, "Martillo", "", R.id.precio_producto, "8000");
        click(items, R.id.button_send);

        FacturaPrintingActivity printing = TestSupport.issued(FacturaPrintingActivity.class, TestSupport.started(activity, FacturaPrintingActivity.class));
        // With no printer connected, the status reads as sending, and the factura goes out by
        // e-mail.
        assertEquals(printing.getString(R.string.estado_enviando), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        // The e-mail dialog is found by its fragment tag and waited for until it shows.
        Dialog email = TestSupport.shown(TestSupport.dialog(printing, "EMAIL_SEND"));
        ((EditText) email.findViewById(R.id.correo_cliente)).setText("contacto@elroble.example");
        click(email.getWindow().getDecorView(), R.id.enviar_correo);
        // Sending is asynchronous; the test waits until StandInServer has recorded a mail.
        TestSupport.waitUntil("the e-mail", () -> !StandInServer.mails().isEmpty());
        String mail = StandInServer.mails().get(0);
        // The mail body carries the folio as a JSON string together with the address typed into
        // the dialog.
        assertTrue(mail, mail.contains("\"folio\":\"1\"") && mail.contains("contacto@elroble.example"));
        // Once the mail is sent, the printing screen finishes and starts the main screen again.
        TestSupport.waitUntil("the return to the main screen", () -> printing.isFinishing());
        TestSupport.started(printing, MainActivity.class);
    }

    /** A factura for Comercial Los Andes: Harina (3 x $1,000) and the item given. */
    private static Intent invoice(String name, int price, int unitPrice, int quantity) {
        // The total is Harina's 3,000 plus the given item's price, so a free item gives 3,000 and
        // an Aceite of 2,000 gives 5,000. The client RUT is the one the lookup test finds.
        return new Intent(TestSupport.app(), FacturaPrintingActivity.class)
                .putExtra("total", 3000 + price).putExtra("metodo_pago", 1)
                .putExtra("product_names", new String[]{"Harina ", name}).putExtra("product_prices", new int[]{3000, price})
                .putExtra("product_unit_prices", new int[]{1000, unitPrice}).putExtra("product_unit_cant", new int[]{3, quantity})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1")
                .putExtra("rut_cliente", "12.345.678-5");
    }

    @Test
    public void invoiceWithAFreeItemIsPrinted() throws Exception {
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        // A second item with quantity 2 at price 0 leaves the total at 3,000.
        FacturaPrintingActivity printing = TestSupport.issued(FacturaPrintingActivity.class, invoice("Muestra ", 0, 0, 2));

        assertEquals(printing.getString(R.string.estado_impresion_finalizada), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        String text = TestSupport.text(printed);
        // A zero-priced row still prints, with $0 as both its unit price and its total.
        assertTrue(text, text.contains("Item: Muestra \nCant. Precio Un.  Total Neto\n2     $0     $0\n"));
    }

    @Test
    public void invoiceRequestThatFailsSaysSo() throws Exception {
        // The issuing endpoint cannot be reached, so no folio comes back.
        TestSupport.unreachable("dte/boleta/emitir_factura");
        FacturaPrintingActivity printing = TestSupport.issued(FacturaPrintingActivity.class, invoice("Aceite ", 2000, 1000, 2));

        assertEquals(printing.getString(R.string.estado_error), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        // The reprint button stays disabled because no factura was issued.
        assertFalse("nothing to reprint", printing.findViewById(R.id.button3).isEnabled());
    }

    @Test
    public void refusedInvoiceSaysSo() throws Exception {
        // A total of 0 from a single zero-priced item is sent for issuing and refused.
        Intent intent = new Intent(TestSupport.app(), FacturaPrintingActivity.class)
                .putExtra("total", 0).putExtra("metodo_pago", 1)
                .putExtra("product_names", new String[]{"Harina "}).putExtra("product_prices", new int[]{0})
                .putExtra("product_unit_prices", new int[]{0}).putExtra("product_unit_cant", new int[]{1})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1")
                .putExtra("rut_cliente", "12.345.678-5");
        FacturaPrintingActivity printing = TestSupport.issued(FacturaPrintingActivity.class, intent);

        assertEquals(printing.getString(R.string.estado_error), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        // The refusal's message is shown as a toast.
        assertEquals("Monto inválido", ShadowToast.getTextOfLatestToast());
        assertFalse("nothing to reprint", printing.findViewById(R.id.button3).isEnabled());
    }
}
