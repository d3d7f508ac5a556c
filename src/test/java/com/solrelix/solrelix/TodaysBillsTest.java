/*
 * Exercises MainActivity's list of today's receipts against StandInServer. Each test first issues
 * receipts through PrintingActivity, one screen per sale, so the server holds them in issue order.
 * openTodaysBills then opens the TODAYS_BILLS fragment and waits until its RecyclerView holds the
 * expected count. A tap on a row opens the METODOS_BOLETA dialog, which reprints, mails or voids
 * that receipt. The summary buttons print to the socket from TestSupport.connectedPrinter or post
 * to the server, whose mails() and summaries() the tests read back.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static com.solrelix.solrelix.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Today's receipts, from the drawer: the shop's list (or this cashier's), and for each receipt a
 * reprint, an e-mail and a void; the day's summary printed and sent.
 */
@RunWith(StandInRunner.class)
public class TodaysBillsTest {
    /**
     * MARIA equals the rut_usuario that TestSupport.signedIn stores, so the own-receipts filter
     * keeps her sales and drops PEDRO's.
     */
    private static final String MARIA = "15.678.901-1";
    private static final String PEDRO = "16.789.012-1";

    /**
     * Set by openTodaysBills, while screen is set to the fragment's view on each poll of
     * waitForRows that finds it.
     */
    private MainActivity activity;
    private View screen;

    @Before
    public void signIn() throws Exception {
        TestSupport.signedIn();
    }

    /**
     * A boleta afecta of one item issued by PrintingActivity, started with the extras the cash
     * (ChangeCalculatorDialog) or card (TransactionCodeDialog) payment sends.
     */
    private void issue(String cashier, String cashierName, int total, int metodoPago, String codigoTransaccion) throws Exception {
        // The extras mirror what the payment dialogs send: metodo_pago 1 is listed below as
        // Efectivo and 3 as Tarjeta.
        Intent intent = new Intent(TestSupport.app(), PrintingActivity.class)
                .putExtra("total", total).putExtra("metodo_pago", metodoPago)
                .putExtra("product_names", new String[]{"Pan"}).putExtra("product_prices", new int[]{total})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("nombre_comercio", "Almacén Los Aromos")
                .putExtra("rut_usuario_comercio", cashier).putExtra("nombre_usuario", cashierName)
                .putExtra("direccion", "Av. Providencia 1234").putExtra("ciudad", "Santiago")
                .putExtra("telefono", "+56 2 2345 6789").putExtra("auth_token", "token").putExtra("tipo_boleta", "AFECTA");
        // Only card sales carry the transaction code, and cash sales leave the extra out entirely.
        if (codigoTransaccion != null) {
            intent.putExtra("codigo_transaccion", codigoTransaccion);
        }
        // issued returns once the state text has left the waiting message, whether the result is
        // success or error.
        PrintingActivity printing = TestSupport.issued(PrintingActivity.class, intent);
        TextView state = printing.findViewById(R.id.mensaje_estado);
        // Fails on the error state, with the state text as the message, so a refused receipt stops
        // the test before the list is read.
        assertFalse(state.getText().toString(), state.getText().toString().equals(printing.getString(R.string.estado_error)));
    }

    /** María's cash sale of $1,500 (folio 1) and card sale of $2,000 (folio 2), Pedro's cash sale of $700 (folio 3). */
    private void issueTheDaysReceipts() throws Exception {
        // Issued in this order, so the list shows folios 1, 2 and 3 in that order.
        issue(MARIA, "María González", 1500, 1, null);
        issue(MARIA, "María González", 2000, 3, "TX-778");
        issue(PEDRO, "Pedro Soto", 700, 1, null);
    }

    /** The main screen, then today's receipts chosen in the drawer, once their list arrived. */
    private void openTodaysBills(int expectedRows) throws Exception {
        // performIdentifierAction on the next line runs the drawer item's handler as a tap would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_daily_bills, 0);
        waitForRows(expectedRows);
    }

    private void waitForRows(int expected) throws Exception {
        TestSupport.waitUntil("the day's receipts", () -> {
            // The fragment and its view exist only after its transaction runs on the looper, so
            // either can be null on early polls.
            Fragment bills = activity.getSupportFragmentManager().findFragmentByTag("TODAYS_BILLS");
            if (bills == null || bills.getView() == null) {
                return false;
            }
            screen = bills.getView();
            RecyclerView list = screen.findViewById(R.id.billRecyclerView);
            // The count must match exactly: after a switch from 3 rows to 2, polling goes on while
            // the old count is still shown.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == expected;
        });
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = screen.findViewById(R.id.billRecyclerView);
        // RecyclerView creates no holders until laid out, so a 480×800 layout gives it room for
        // the rows. findViewHolderForAdapterPosition returns null for a row outside that area.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Each row as "folio amount type". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.billRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(i).itemView;
            // A cash sale of 1500 with folio 1 reads "1 1,500 Efectivo", with the price shown with
            // a thousands comma.
            rows.add(textOf(item, R.id.code) + " " + textOf(item, R.id.price) + " " + textOf(item, R.id.type));
        }
        return rows;
    }

    /** Taps a receipt of the list: its MetodosBoletasDialog. */
    private View openReceipt(int position) {
        // dialog() idles the looper before looking the dialog up by its tag, so the fragment
        // transaction has run.
        row(position).itemView.performClick();
        return TestSupport.shown(TestSupport.dialog(activity, "METODOS_BOLETA")).getWindow().getDecorView();
    }

    @Test
    public void listsTheShopsReceiptsOrOnlyThisCashiers() throws Exception {
        issueTheDaysReceipts();
        openTodaysBills(3);

        assertEquals(List.of("1 1,500 Efectivo", "2 2,000 Tarjeta", "3 700 Efectivo"), rows());
        assertTrue(screen.findViewById(R.id.imprimir_resumen).isEnabled());

        // The same button toggles between this cashier's receipts and the shop's: the first press
        // leaves two rows and the second brings back three.
        click(screen, R.id.imprimir_resumen_usuario);
        waitForRows(2);
        assertEquals(List.of("1 1,500 Efectivo", "2 2,000 Tarjeta"), rows());

        click(screen, R.id.imprimir_resumen_usuario);
        waitForRows(3);
        // After switching back, only the last row is checked: it is PEDRO's sale, absent from the
        // own list.
        assertEquals("3 700 Efectivo", rows().get(2));
    }

    @Test
    public void reprintsACardReceiptWithItsTransactionCode() throws Exception {
        issueTheDaysReceipts();
        // Connected before the list opens, so the reprint below writes to the socket whose bytes
        // are read back.
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openTodaysBills(3);

        // Row 1 is folio 2, the card sale with code TX-778.
        click(openReceipt(1), R.id.imprimir_button);

        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("Bol. Electronica : 2"));
        assertTrue(text, text.contains("Transaccion : TX-778"));
        assertTrue(text, text.contains("TOTAL:  2000"));
        assertTrue(text, text.contains("Pan      $2,000"));
        // The QR is decoded from the printed raster image. Only its start and end are checked,
        // since the date between them changes with the day.
        String qr = TestSupport.printedQr(printed);
        assertTrue(qr, qr != null && qr.startsWith("https://qr.receipts.example/qr?emisor=" + TestSupport.SHOP_RUT + "&dte=39&folio=2&fecha=")
                && qr.endsWith("&total=2000"));
    }

    @Test
    public void mailsAReceiptAndStaysOnTheList() throws Exception {
        issueTheDaysReceipts();
        openTodaysBills(3);

        click(openReceipt(0), R.id.enviar_button);
        // The send button of the receipt dialog opens a second dialog, tagged EMAIL_SEND, for the
        // customer's address.
        Dialog email = TestSupport.shown(TestSupport.dialog(activity, "EMAIL_SEND"));
        ((EditText) email.findViewById(R.id.correo_cliente)).setText("cliente@correo.example");
        click(email.getWindow().getDecorView(), R.id.enviar_correo);

        // mails() holds the bodies the server received, and the first must name folio 1 and the
        // typed address.
        TestSupport.waitUntil("the e-mail", () -> !StandInServer.mails().isEmpty());
        String mail = StandInServer.mails().get(0);
        assertTrue(mail, mail.contains("\"folio\":\"1\"") && mail.contains("cliente@correo.example"));
        // The dialog closes only after the answer, so this waits instead of asserting at once.
        TestSupport.waitUntil("the e-mail dialog to close", () -> !email.isShowing());
        assertFalse(activity.isFinishing());
        // The same view object as before shows that the fragment was neither replaced nor
        // recreated by the send.
        assertEquals(screen, activity.getSupportFragmentManager().findFragmentByTag("TODAYS_BILLS").getView());
    }

    @Test
    public void voidedReceiptIsShownVoidedAndLeftOutOfTheSummaries() throws Exception {
        issueTheDaysReceipts();
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openTodaysBills(3);

        // Voids row 0, folio 1, the 1500 cash sale.
        click(openReceipt(0), R.id.anular_button);
        // The row's price and folio turn red only once the server confirms the void.
        TestSupport.waitUntil("the void", () -> ((TextView) row(0).itemView.findViewById(R.id.price)).getCurrentTextColor() == Color.RED);
        assertEquals(Color.RED, ((TextView) row(0).itemView.findViewById(R.id.code)).getCurrentTextColor());
        assertEquals("Boleta anulada con éxito", ShadowToast.getTextOfLatestToast());

        // The second press is refused by the dialog; a voided receipt opens no dialog.
        View dialog = TestSupport.shown(TestSupport.dialog(activity, "METODOS_BOLETA")).getWindow().getDecorView();
        // The METODOS_BOLETA dialog stays open after the void, and a second press is refused
        // locally with a toast.
        click(dialog, R.id.anular_button);
        assertEquals("Ya se realizó.", ShadowToast.getTextOfLatestToast());
        TestSupport.dialog(activity, "METODOS_BOLETA").dismiss();
        row(0).itemView.performClick();
        // Lets posted or delayed work run, so the null lookup below is not a matter of timing.
        TestSupport.passTime(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("METODOS_BOLETA"));

        // Totals leave the voided sale out: cash 1500 + 700 minus the voided 1500 gives 700, card
        // gives 2000, and there are two valid receipts and one voided.
        click(screen, R.id.imprimir_resumen);
        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("Resumen boletas del dia:"));
        assertTrue(text, text.contains("Pago en Efectivo : 700"));
        assertTrue(text, text.contains("Pago con Tarjeta : 2000"));
        assertTrue(text, text.contains("Boletas vigentes : 2"));
        assertTrue(text, text.contains("Boletas anuladas : 1"));

        // The posted summary, read from summaries(), carries the same totals and the signed-in
        // employee as solicitante.
        click(screen, R.id.enviar_resumen);
        TestSupport.waitUntil("the summary", () -> !StandInServer.summaries().isEmpty());
        String summary = StandInServer.summaries().get(0);
        assertTrue(summary, summary.contains("\"total_efectivo\":\"700\""));
        assertTrue(summary, summary.contains("\"total_tarjeta\":\"2000\""));
        assertTrue(summary, summary.contains("\"cantidad_anuladas\":\"1\""));
        assertTrue(summary, summary.contains("\"solicitante\":\"María González\""));
        // The button stays disabled after a successful send, so the summary goes out only once.
        assertFalse("sent once", screen.findViewById(R.id.enviar_resumen).isEnabled());

        // Listed again from the stand-in, the receipt is still voided.
        click(screen, R.id.imprimir_resumen_usuario);
        // This list comes anew from the server, and folio 1 still comes back red while folio 2
        // does not.
        waitForRows(2);
        assertEquals(Color.RED, ((TextView) row(0).itemView.findViewById(R.id.type)).getCurrentTextColor());
        assertTrue(((TextView) row(1).itemView.findViewById(R.id.type)).getCurrentTextColor() != Color.RED);
    }

    /**
     * The void of a receipt whose dialog was opened before the list was listed anew (as when the
     * cashier switches to her own receipts while the void is on its way): the listed receipt is
     * marked voided and left out of the totals.
     */
    @Test
    public void voidAnsweredAfterTheListIsListedAgainMarksTheReceipt() throws Exception {
        issueTheDaysReceipts();
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openTodaysBills(3);

        // The dialog is opened on row 0 of the three-row list, and the list is then fetched again
        // with two rows before the void is pressed.
        View dialog = openReceipt(0);
        click(screen, R.id.imprimir_resumen_usuario);
        waitForRows(2);
        click(dialog, R.id.anular_button);
        // The toast marks the answer's arrival. The check after it shows that the void reached the
        // row of the new list.
        TestSupport.waitUntil("the void", () -> "Boleta anulada con éxito".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.RED, ((TextView) row(0).itemView.findViewById(R.id.code)).getCurrentTextColor());

        TestSupport.dialog(activity, "METODOS_BOLETA").dismiss();
        // This cashier's only cash sale was voided, so the printed cash total is 0.
        click(screen, R.id.imprimir_resumen);
        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("Pago en Efectivo : 0"));
        assertTrue(text, text.contains("Boletas anuladas : 1"));
    }

    /** A list longer than the screen, scrolled past a voided receipt: the valid receipts are not red. */
    @Test
    public void scrolledRowsOfValidReceiptsAreNotRed() throws Exception {
        issueTheDaysReceipts();
        // Two more sales make five rows, more than a one-row viewport holds.
        issue(PEDRO, "Pedro Soto", 900, 1, null);
        issue(PEDRO, "Pedro Soto", 400, 1, null);
        openTodaysBills(5);
        click(openReceipt(0), R.id.anular_button);
        TestSupport.waitUntil("the void", () -> ((TextView) row(0).itemView.findViewById(R.id.price)).getCurrentTextColor() == Color.RED);
        TestSupport.dialog(activity, "METODOS_BOLETA").dismiss();

        // A screen with room for one row, scrolled a row at a time.
        RecyclerView list = screen.findViewById(R.id.billRecyclerView);
        // A viewport exactly one row high makes each scrollBy bring in the next position, while
        // RecyclerView reuses the holders of rows that leave.
        int height = row(0).itemView.getHeight();
        list.measure(0, 0);
        list.layout(0, 0, 480, height);
        for (int position = 1; position < 5; position++) {
            list.scrollBy(0, height);
            TextView type = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.type);
            // A reused holder that kept the voided row's red would fail here.
            assertTrue("row " + position, type.getCurrentTextColor() != Color.RED);
        }
    }

    /** Sending the day's summary without connection: the cashier is told, and can send it again. */
    @Test
    public void summaryNotSentOfflineCanBeSentAgain() throws Exception {
        issueTheDaysReceipts();
        openTodaysBills(3);

        // From here, requests whose URL contains resumen_diario fail as with no connection, and
        // the others still reach the server.
        TestSupport.unreachable("resumen_diario");
        click(screen, R.id.enviar_resumen);
        // Waits until the send button is enabled again, which is the sign that the failed send has
        // been handled.
        TestSupport.waitUntil("the failure", () -> screen.findViewById(R.id.enviar_resumen).isEnabled());
        assertEquals("Hubo un error enviando el resumen, inténtelo más tarde.", ShadowToast.getTextOfLatestToast());

        // online() stops the failing queue and puts the app's own back, so the second press
        // reaches the server.
        TestSupport.online();
        click(screen, R.id.enviar_resumen);
        TestSupport.waitUntil("the summary", () -> !StandInServer.summaries().isEmpty());
    }

    /** Listing the receipts again, with no answer yet (here none comes): the rows listed before offer no receipt to tap. */
    @Test
    public void rowsListedBeforeARelistingAreNotOffered() throws Exception {
        issueTheDaysReceipts();
        openTodaysBills(3);
        View first = row(0).itemView;

        // The list's refetch fails as unreachable and no answer arrives, so the old rows stay in
        // place.
        TestSupport.unreachable("consulta_diaria");
        click(screen, R.id.imprimir_resumen_usuario);
        // The row view kept from before the refetch is tapped, and no METODOS_BOLETA dialog must
        // appear for it.
        first.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("METODOS_BOLETA"));
    }
}
