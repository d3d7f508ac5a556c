/*
 * Tests the main screen's calculator, the payment dialogs and the PrintingActivity that issues,
 * prints, reprints or e-mails the receipt against StandInServer. Tests that pay call
 * openAndPassContractCheck, because until the contract check passes, payment stays blocked. Each
 * payment path ends in an intent for PrintingActivity; TestSupport.issued starts it with that
 * intent and waits for the server's answer. The test then checks the printer's bytes, the status
 * text, or the mails StandInServer recorded. The fields activity and screen are set by open and
 * then used by press, display and dialog.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static com.solrelix.solrelix.TestSupport.textOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Ringing up a sale on the main screen's calculator, paying it, and the receipt issued by the
 * stand-in and printed or e-mailed.
 */
@RunWith(StandInRunner.class)
public class SaleTest {
    private MainActivity activity;
    /**
     * The activity's decor view, where the numeric and total displays are looked up.
     */
    private View screen;

    @Before
    public void openMainScreen() throws Exception {
        // Each test starts signed in, so the main screen opens on the calculator.
        TestSupport.signedIn();
    }

    private void openAndPassContractCheck() throws Exception {
        open();
        // The contract check runs on the fragment tagged MAIN; only after it passes do the pay
        // buttons open the payment flow.
        TestSupport.passContractCheck(activity.getSupportFragmentManager().findFragmentByTag("MAIN"));
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    /**
     * Clicks the keys in the given order, as a cashier would tap them.
     */
    private void press(int... ids) {
        for (int id : ids) {
            click(activity, id);
        }
    }

    /**
     * The numeric display where the keys being typed appear, before enter turns them into a row.
     */
    private String display() {
        return textOf(screen, R.id.numeric_screen);
    }

    /** Two items (one named, one by quantity) and a discount: $2,200. */
    private void ringUpTwoItemsAndADiscount() {
        // The keys 1, 5 and 00 make 1500, and with "Pan" in the name field, enter adds a named row
        // of 1,500. Then 2 × 500 = 1,000 and a 300 discount give 1,500 + 1,000 − 300 = 2,200.
        press(R.id.button_1, R.id.button_5, R.id.button_00);
        ((EditText) activity.findViewById(R.id.button_edit)).setText("Pan");
        press(R.id.button_enter);
        press(R.id.button_2, R.id.button_mult, R.id.button_5, R.id.button_00, R.id.button_enter);
        press(R.id.button_sub, R.id.button_3, R.id.button_00, R.id.button_enter);
    }

    private Dialog dialog(String tag) {
        // The dialog fragment with that tag, once it is showing.
        return TestSupport.shown(TestSupport.dialog(activity, tag));
    }


    @Test
    public void ringsUpItemsQuantityAndDiscount() throws Exception {
        open();
        ringUpTwoItemsAndADiscount();

        // The total and the pay button both show the sum, 2,200.
        assertEquals("$2,200", textOf(screen, R.id.total_screen));
        assertEquals("Pagar total $2,200", textOf(screen, R.id.button_send));
        RecyclerView rows = activity.findViewById(R.id.RecyclerView);
        // One row each for the named item, the quantity line and the discount.
        assertEquals(3, rows.getAdapter().getItemCount());

        // Deleting the discount row adds its amount back.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 400);
        // Position 2 is the discount row; removing it gives 2,200 + 300 = 2,500.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon).performClick();
        assertEquals("$2,500", textOf(screen, R.id.total_screen));
    }

    @Test
    public void calculatorKeysFollowTheirRules() throws Exception {
        open();
        // On an empty display none of 0, 00 or × is accepted, so it stays empty.
        press(R.id.button_0, R.id.button_00, R.id.button_mult);
        assertEquals("a number cannot start with 0, nor x the screen", "", display());

        // After 2×, the second × and a leading 0 are both refused.
        press(R.id.button_2, R.id.button_mult, R.id.button_mult, R.id.button_0);
        assertEquals("no second x, no 0 after an operator", "2x", display());

        // C removes the 3 just typed, leaving room for the 4.
        press(R.id.button_3, R.id.button_c, R.id.button_4);
        assertEquals("delete takes the last key back", "2x4", display());

        // The factor 4123456 already has 7 digits, so the 7 is refused and the display gets an
        // error.
        press(R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7);
        assertEquals("a factor keeps at most 7 digits", "2x4123456", display());
        assertNotNull(((TextView) activity.findViewById(R.id.numeric_screen)).getError());

        // The receipt-type key toggles between EXENTA and AFECTA on each tap.
        click(activity, R.id.boleta_excenta);
        assertEquals("EXENTA", textOf(screen, R.id.boleta_excenta));
        click(activity, R.id.boleta_excenta);
        assertEquals("AFECTA", textOf(screen, R.id.boleta_excenta));
    }

    @Test
    public void noAmountGrowsPastTheReceiptMaximum() throws Exception {
        open();
        // After 5−, only nine 3s are taken; the tenth is refused.
        press(R.id.button_5, R.id.button_sub, R.id.button_3, R.id.button_3, R.id.button_3, R.id.button_3, R.id.button_3,
                R.id.button_3, R.id.button_3, R.id.button_3, R.id.button_3, R.id.button_3);
        assertEquals("a discount keeps at most 9 digits", "5-333333333", display());
        press(R.id.button_enter);

        press(R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_mult,
                R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7);
        assertEquals("a product keeps at most 9 digits", "123456x123", display());
        press(R.id.button_enter);

        // Eight 9s plus 000 would make 11 digits, so 000 is refused and the error set.
        press(R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9,
                R.id.button_9, R.id.button_000);
        assertEquals("nor does 000 take an amount past 9 digits", "99999999", display());
        assertNotNull(((TextView) activity.findViewById(R.id.numeric_screen)).getError());
    }

    @Test
    public void enterOnALoneMinusIsIgnored() throws Exception {
        open();
        // A minus with no number after it cannot become a row.
        press(R.id.button_sub, R.id.button_enter);
        assertEquals("-", display());
        // No row was added to the list.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void paymentStaysBlockedWhileTheContractCheckRefuses() throws Exception {
        open();
        // Without passContractCheck, the contract check's refusal dialog shows as soon as the
        // screen opens.
        assertEquals(activity.getString(R.string.comercio_inhabilitado_title),
                ((TextView) TestSupport.awaitDialog(activity).findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ringUpTwoItemsAndADiscount();

        // Neither the pay button nor direct pay opens the PAY dialog or starts a screen.
        press(R.id.button_send, R.id.clear_all);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PAY"));
        assertNull(TestSupport.nextScreen(activity));
    }

    @Test
    public void cashSaleIsIssuedAndPrintedWithItsChange() throws Exception {
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openAndPassContractCheck();
        ringUpTwoItemsAndADiscount();
        press(R.id.button_send);
        // Cash opens the CHANGE dialog for the amount received.
        click(dialog("PAY").getWindow().getDecorView(), R.id.cash_pay_button);

        Dialog change = dialog("CHANGE");
        ((EditText) change.findViewById(R.id.cash_total)).setText("5000");
        click(change.getWindow().getDecorView(), R.id.calculate);
        // Received 5,000 minus the 2,200 total gives 2,800 in change.
        assertEquals("2,800", textOf(change.getWindow().getDecorView(), R.id.change_value));
        // Confirming the change dialog is what starts the receipt's issue.
        TestSupport.clickButton(change, DialogInterface.BUTTON_POSITIVE);

        Intent intent = TestSupport.started(activity, PrintingActivity.class);
        // The row amounts in their order; the discount travels as 300.
        assertArrayEquals(new int[]{1500, 1000, 300}, intent.getIntArrayExtra("product_prices"));
        PrintingActivity printing = TestSupport.issued(PrintingActivity.class, intent);

        // The status text ends at the printing-finished message.
        assertEquals(printing.getString(R.string.estado_impresion_finalizada), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("BOLETA ELECTRONICA : 1"));
        assertTrue(text, text.contains("Pan              $1,500"));
        // The VAT contained in 2,200 at 19%: 2,200 / 1.19 ≈ 1,849 net, so 2,200 − 1,849 = 351.
        assertTrue(text, text.contains("IVA(19%): $351"));
        assertTrue(text, text.contains("TOTAL:  $2,200"));
        // The printed QR code carries the shop RUT, folio 1, today's ISO date and the total 2200.
        assertEquals("the receipt's own QR code", "https://qr.boletas.example/qr?emisor=" + TestSupport.SHOP_RUT + "&dte=39&folio=1&fecha="
                + LocalDate.now() + "&total=2200", TestSupport.printedQr(printed));

        // Reprint: the same folio again.
        click(printing, R.id.button3);
        // Splitting on the heading gives one more piece than there are occurrences, so 2 means the
        // reprint printed folio 1 a second time.
        assertEquals(2, TestSupport.text(printed).split("BOLETA ELECTRONICA : 1").length - 1);
    }

    @Test
    public void cardSaleOfAnExemptReceiptPrintsTheTransactionCode() throws Exception {
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openAndPassContractCheck();
        // Switched to EXENTA before ringing up, so the receipt is issued as exempt.
        click(activity, R.id.boleta_excenta);
        ringUpTwoItemsAndADiscount();
        press(R.id.button_send);
        click(dialog("PAY").getWindow().getDecorView(), R.id.card_pay_button);

        Dialog card = dialog("CARD");
        ((EditText) card.findViewById(R.id.transaction_code)).setText("TX-778");
        // Saving the transaction code starts the receipt's issue with card payment.
        click(card.getWindow().getDecorView(), R.id.save_transaction);

        Intent intent = TestSupport.started(activity, PrintingActivity.class);
        // Card payment is sent as method 3; cash tests use 1 and the QR app 2.
        assertEquals(3, intent.getIntExtra("metodo_pago", 0));
        TestSupport.issued(PrintingActivity.class, intent);
        String text = TestSupport.text(printed);
        assertTrue(text, text.contains("Boleta Exenta : 1"));
        assertTrue(text, text.contains("Transaccion : TX-778"));
        // An exempt receipt prints its total as exempt, with no VAT line.
        assertTrue(text, text.contains("Total Exento    $2,200"));
        assertFalse(text, text.contains("IVA"));
    }

    @Test
    public void qrAppSaleIsIssuedOncePaidAndMailedToThePayer() throws Exception {
        openAndPassContractCheck();
        ringUpTwoItemsAndADiscount();
        press(R.id.button_send);
        click(dialog("PAY").getWindow().getDecorView(), R.id.app_pay_button);

        Dialog qr = dialog("APP_PAY");
        // The QR dialog's title shows the amount to charge, 2,200.
        assertEquals(activity.getString(R.string.QR_dialog_title, "2,200"), textOf(qr.getWindow().getDecorView(), R.id.qr_title));
        // The dialog creates a charge on StandInServer first; its hash is needed to mark it paid.
        TestSupport.waitUntil("the charge", () -> StandInServer.lastChargeHash() != null);
        // Two seconds of the dialog's queries while still unpaid must start nothing.
        TestSupport.passTime(2);
        assertNull("unpaid: nothing issued yet", TestSupport.nextScreen(activity));

        StandInServer.markPaid(StandInServer.lastChargeHash(), "Juan Pérez", "12.345.678-5", "juan@correo.example");
        Intent[] issued = new Intent[1];
        TestSupport.waitUntil("the payment", () -> {
            // Each check moves the clock on one second, so the dialog asks again whether the
            // charge was paid.
            TestSupport.passTime(1);
            issued[0] = TestSupport.nextScreen(activity);
            return issued[0] != null;
        });
        // Paid through the QR app, the receipt goes out as method 2 for the full 2,200.
        assertEquals(2, issued[0].getIntExtra("metodo_pago", 0));
        assertEquals(2200, issued[0].getIntExtra("total", 0));

        // No printer: the receipt goes straight to the payer's e-mail.
        PrintingActivity printing = TestSupport.issued(PrintingActivity.class, issued[0]);
        TestSupport.waitUntil("the e-mail", () -> textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado)
                .equals(printing.getString(R.string.estado_correo_enviado)));
        // The first mail StandInServer recorded went to the address given when the charge was
        // marked paid.
        assertTrue(StandInServer.mails().get(0), StandInServer.mails().get(0).contains("juan@correo.example"));
    }

    /** Rings up $1,000 and opens the QR app payment dialog, once its countdown runs. */
    private Dialog qrPaymentCountingDown() throws Exception {
        openAndPassContractCheck();
        // The keys 1 and 000 make 1,000; enter adds the row and send opens PAY.
        press(R.id.button_1, R.id.button_000, R.id.button_enter, R.id.button_send);
        click(dialog("PAY").getWindow().getDecorView(), R.id.app_pay_button);
        Dialog qr = dialog("APP_PAY");
        TextView timer = qr.findViewById(R.id.timer);
        // Time moves on a second at a time until the timer leaves its starting 01:00, proving the
        // countdown runs.
        TestSupport.waitUntil("the countdown", () -> {
            TestSupport.passTime(1);
            return !timer.getText().toString().endsWith("01:00");
        });
        return qr;
    }

    @Test
    public void cancelledQrPaymentStopsItsCountdown() throws Exception {
        Dialog qr = qrPaymentCountingDown();
        TextView timer = qr.findViewById(R.id.timer);
        // Cancelling the dialog must stop the countdown and the payment queries.
        TestSupport.clickButton(qr, DialogInterface.BUTTON_NEGATIVE);
        // The timer text at the moment of cancelling, which must not change afterwards.
        String left = timer.getText().toString();

        StandInServer.markPaid(StandInServer.lastChargeHash(), "Juan Pérez", "12.345.678-5", "juan@correo.example");
        // Three more seconds, now with the charge paid: a running query would have started a
        // receipt.
        TestSupport.passTime(3);
        assertEquals("no more queries", left, timer.getText().toString());
        assertNull(TestSupport.nextScreen(activity));
    }

    @Test
    public void qrPaymentFoundBySeveralQueriesIsIssuedOnce() throws Exception {
        qrPaymentCountingDown();
        StandInServer.markPaid(StandInServer.lastChargeHash(), "Juan Pérez", "12.345.678-5", "juan@correo.example");
        TestSupport.passTime(3); // three queries on their way at once, each answered "paid"

        // The first "paid" answer starts PrintingActivity.
        TestSupport.waitUntil("the payment", () -> TestSupport.nextScreen(activity) != null);
        // A wall-clock second lets the remaining answers be handled before the check that no
        // second receipt was started.
        long until = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil("the other answers", () -> System.currentTimeMillis() > until);
        assertNull("one receipt", TestSupport.nextScreen(activity));
    }

    @Test
    public void directPayWithoutPrinterAsksForTheClientsEmail() throws Exception {
        openAndPassContractCheck();
        ringUpTwoItemsAndADiscount();
        // Direct pay skips the payment dialogs and issues the receipt right away.
        press(R.id.clear_all);
        // The button stays disabled while the receipt is issued, so a second tap cannot issue
        // another.
        assertFalse("no second tap while the receipt is issued", activity.findViewById(R.id.clear_all).isEnabled());

        PrintingActivity printing = TestSupport.issued(PrintingActivity.class, TestSupport.started(activity, PrintingActivity.class));
        assertEquals("REIMPRESIÓN", textOf(printing.getWindow().getDecorView(), R.id.button3));
        // With no printer connected, PrintingActivity asks for the client's e-mail in the
        // EMAIL_SEND dialog.
        Dialog email = TestSupport.shown(TestSupport.dialog(printing, "EMAIL_SEND"));
        // Sending with an empty address records no mail.
        click(email.getWindow().getDecorView(), R.id.enviar_correo);
        assertTrue("an empty address sends nothing", StandInServer.mails().isEmpty());

        ((EditText) email.findViewById(R.id.correo_cliente)).setText("cliente@correo.example");
        click(email.getWindow().getDecorView(), R.id.enviar_correo);
        TestSupport.waitUntil("the e-mail", () -> !StandInServer.mails().isEmpty());
        // The mail's JSON body carries the issued folio, 1.
        assertTrue(StandInServer.mails().get(0).contains("\"folio\":\"1\""));
        // After the mail goes out, PrintingActivity finishes and starts MainActivity again.
        TestSupport.waitUntil("the return to the main screen", () -> printing.isFinishing());
        TestSupport.started(printing, MainActivity.class);
    }

    @Test
    public void receiptRequestThatFailsSaysSo() throws Exception {
        // The issuing endpoint is unreachable for both receipt types.
        TestSupport.unreachable("dte/boleta/emitir");
        for (String type : new String[]{"AFECTA", "EXENTA"}) {
            Intent intent = new Intent(TestSupport.app(), PrintingActivity.class)
                    .putExtra("total", 1500).putExtra("metodo_pago", 1).putExtra("tipo_boleta", type)
                    .putExtra("product_names", new String[]{"Pan"}).putExtra("product_prices", new int[]{1500})
                    .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1");
            PrintingActivity printing = TestSupport.issued(PrintingActivity.class, intent);

            // The type is the assertion message, so a failure names which receipt type missed the
            // error status.
            assertEquals(type, printing.getString(R.string.estado_error), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        }
    }

    @Test
    public void receiptMailThatFailsSaysSo() throws Exception {
        // Only the mailing endpoint fails; the receipt itself is still issued.
        TestSupport.unreachable("dte/boleta/enviar_correo");
        // Method 2 with a client e-mail makes PrintingActivity mail the receipt on its own.
        Intent intent = new Intent(TestSupport.app(), PrintingActivity.class)
                .putExtra("total", 1500).putExtra("metodo_pago", 2).putExtra("tipo_boleta", "AFECTA")
                .putExtra("product_names", new String[]{"Pan"}).putExtra("product_prices", new int[]{1500})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1")
                .putExtra("rut_cliente", "12.345.678-5").putExtra("correo_cliente", "juan@correo.example");
        PrintingActivity printing = TestSupport.issued(PrintingActivity.class, intent);

        TestSupport.waitUntil("the failed e-mail", () -> textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado)
                .equals("Ocurrio un error al enviar la boleta"));
        // The failed send leaves no recorded mail.
        assertTrue(StandInServer.mails().isEmpty());
    }

    @Test
    public void refusedReceiptSaysSo() throws Exception {
        // A total of 0 makes the issue request get refused.
        Intent intent = new Intent(TestSupport.app(), PrintingActivity.class)
                .putExtra("total", 0).putExtra("metodo_pago", 1).putExtra("tipo_boleta", "AFECTA")
                .putExtra("product_names", new String[]{"Pan"}).putExtra("product_prices", new int[]{0})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("rut_usuario_comercio", "15.678.901-1");
        PrintingActivity printing = TestSupport.issued(PrintingActivity.class, intent);

        assertEquals(printing.getString(R.string.estado_error), textOf(printing.getWindow().getDecorView(), R.id.mensaje_estado));
        // With nothing issued there is nothing to reprint, so the reprint button stays disabled.
        assertFalse(printing.findViewById(R.id.button3).isEnabled());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
