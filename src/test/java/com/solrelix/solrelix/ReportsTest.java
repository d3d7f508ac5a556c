/*
 * Tests the reports screen end to end. Each test first issues real documents through the issuing
 * activities, so StandInServer holds today's boletas, facturas and guías. It then opens the
 * reports fragment from the navigation drawer and reads the spinners' adapters and the bytes the
 * connected printer received. The fields activity and screen are shared: openReports sets
 * activity, and waitForFigures swaps screen for the newest reports view once no spinner lists the
 * loading placeholder. So documents must be issued before openReports, and print and openSubScreen
 * act on the view last waited for.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Reports from the drawer: the figures the stand-in counts from the documents issued today, per
 * shop and per cashier, on the main reports screen and its three sub-screens, and printed.
 */
@RunWith(StandInRunner.class)
public class ReportsTest {
    /**
     * RUTs of the two cashiers. The per-cashier spinners are read for MARIA's session, and PEDRO's
     * only document is the $700 boleta, so it shows up in the shop totals but not in the
     * cashier's.
     */
    private static final String MARIA = "15.678.901-1";
    private static final String PEDRO = "16.789.012-1";
    /**
     * Day/month/year as the printed reports write it after "Fecha: ", computed once when the class
     * loads.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    /**
     * The text a spinner lists while its figures are still being fetched; waitForFigures treats
     * any spinner still listing it as not ready.
     */
    private static final String PLACEHOLDER = "Consultado Información, espere...";
    /**
     * The eight summary spinners in order. A spinner that is still waiting is reported by its
     * 1-based position here, so 3 means spinner3.
     */
    private static final int[] SPINNERS = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4,
            R.id.spinner5, R.id.spinner6, R.id.spinner7, R.id.spinner8};

    /**
     * Set by openReports and used by drawer and waitForFigures to reach the fragment manager.
     */
    private MainActivity activity;
    /**
     * The reports view last seen with all its figures. waitForFigures also uses it to tell a newly
     * opened view from the old one.
     */
    private View screen;

    @Before
    public void signIn() throws Exception {
        // Each test starts from a signed-in session, so the main screen opens straight away
        // instead of asking for a login.
        TestSupport.signedIn();
    }

    /** The extras every issuing screen sends: the shop and the cashier. */
    private static Intent document(Class<? extends Activity> screen, String cashier, int total, String product) {
        // The shop RUT and the cashier RUT are what the reports later group the figures by; the
        // other extras only have to be present for the issuing screen to run.
        return new Intent(TestSupport.app(), screen)
                .putExtra("total", total).putExtra("metodo_pago", 1)
                .putExtra("product_names", new String[]{product}).putExtra("product_prices", new int[]{total})
                .putExtra("rut_comercio", TestSupport.SHOP_RUT).putExtra("nombre_comercio", "Almacén Los Aromos")
                .putExtra("rut_usuario_comercio", cashier).putExtra("nombre_usuario", "María González")
                .putExtra("direccion", "Av. Providencia 1234").putExtra("ciudad", "Santiago")
                .putExtra("telefono", "+56 2 2345 6789").putExtra("auth_token", "token");
    }

    /** A client's document (factura or guía) as FacturaAfectaTwoFragment and GuiaThreeFragment send it. */
    private static Intent clientDocument(Class<? extends Activity> screen, int net, String product) {
        // The net amount goes in as total, unit price and the single line's price, with a quantity
        // of 1. The issued totals then carry 19% VAT on top.
        return document(screen, MARIA, net, product)
                .putExtra("product_unit_prices", new int[]{net}).putExtra("product_unit_cant", new int[]{1})
                .putExtra("rut_cliente", "12.345.678-5").putExtra("nombre_cliente", "Comercial Los Andes Ltda.")
                .putExtra("giro_cliente", "Venta al por mayor de alimentos").putExtra("direccion_cliente", "Huérfanos 1050, oficina 301")
                .putExtra("comuna_cliente", "Santiago").putExtra("email_cliente", "facturas@losandes.example");
    }

    /** The issuing screen started with that intent, once the stand-in answered. */
    private static void issue(Class<? extends Activity> screen, Intent intent) throws Exception {
        // The status text doubles as the failure message, so a refused document shows the server's
        // reason instead of a bare assertion.
        TextView state = TestSupport.issued(screen, intent).findViewById(R.id.mensaje_estado);
        assertFalse(state.getText().toString(), state.getText().toString().startsWith("Error"));
    }

    /**
     * Today: María's boleta afecta of $2,500 (cash) and Pedro's of $700, María's boleta exenta of
     * $1,200, her factura and her guía for Comercial Los Andes of $10,000 and $5,000 net (with VAT
     * $11,900 and $5,950).
     */
    private void issueTodaysDocuments() throws Exception {
        // Two boletas afectas, 2500 by MARIA and 700 by PEDRO. The shop gets 2 of them worth 3,200
        // in spinner1, while the cashier's spinner5 shows 1 worth 2,500.
        issue(PrintingActivity.class, document(PrintingActivity.class, MARIA, 2500, "Pan").putExtra("tipo_boleta", "AFECTA"));
        issue(PrintingActivity.class, document(PrintingActivity.class, PEDRO, 700, "Leche").putExtra("tipo_boleta", "AFECTA"));
        // The only boleta exenta: 1,200, shown both per shop (spinner2) and per cashier
        // (spinner6).
        issue(PrintingActivity.class, document(PrintingActivity.class, MARIA, 1200, "Libro").putExtra("tipo_boleta", "EXENTA"));
        // A net 10,000 with 19% VAT is 10,000 × 1.19 = 11,900, the factura figure on spinner4 and
        // spinner8.
        issue(FacturaPrintingActivity.class, clientDocument(FacturaPrintingActivity.class, 10000, "Harina 25 kg"));
        // The guía's net 5,000 becomes 5,000 × 1.19 = 5,950 on spinner3 and spinner7.
        issue(GuiaPrintingActivity.class, guia());
    }

    /** María's guía of $5,000 net (internal transfer) for Comercial Los Andes, as GuiaThreeFragment sends it. */
    private static Intent guia() {
        // Transfer type, destination, vehicle plate and driver are the extras only a guía sends,
        // added on top of the client document.
        return clientDocument(GuiaPrintingActivity.class, 5000, "Azúcar 10 kg")
                .putExtra("tipo_traslado", "5").putExtra("direccion_traslado", "Av. Matta 820").putExtra("comuna_traslado", "Santiago")
                .putExtra("patente_traslado", "ABCD12").putExtra("rut_chofer", "16.789.012-1").putExtra("nombre_chofer", "Pedro Soto");
    }

    /** The reports screen from the drawer, once all eight spinners have their figures. */
    private void openReports() throws Exception {
        // setup() takes the activity through create, start and resume, so its drawer and fragment
        // manager are ready.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the reports is what starts the requests for their figures.
        drawer(R.id.nav_stadistics);
        waitForFigures();
    }

    /** A screen from the drawer, shown at once, before any answer waiting on the main looper. */
    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Running the pending transaction puts the fragment's view in place right now. Tests can
        // then leave again before any answer is handled.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** A sub-screen, opened by its button on the reports screen, once its spinners have their figures. */
    private void openSubScreen(int button) throws Exception {
        // The sub-screen replaces the fragment tagged STADISTICS, so the same wait finds it once
        // its view differs from the current one.
        click(screen, button);
        waitForFigures();
    }

    private void waitForFigures() throws Exception {
        // One-element array and list because the lambda below can only capture effectively final
        // variables. The list outlives the lambda so the failure message can name the spinners
        // still loading.
        final View[] shown = new View[1];
        final List<Integer> waiting = new ArrayList<>();
        try {
            TestSupport.waitUntil("the reports' figures", () -> {
                // Both the reports screen and its sub-screens are found under this tag; a null
                // fragment or view just means keep waiting.
                Fragment reports = activity.getSupportFragmentManager().findFragmentByTag("STADISTICS");
                shown[0] = reports == null ? null : reports.getView();
                // A view identical to the one already checked means the new screen has not
                // replaced it yet. Accepting it would pass at once on the old screen's figures.
                if (shown[0] == null || shown[0] == screen) {
                    return false;
                }
                // Cleared on each poll so that, on timeout, it holds only the spinners still
                // loading at the last check.
                waiting.clear();
                for (int i = 0; i < SPINNERS.length; i++) {
                    if (items(shown[0], SPINNERS[i]).contains(PLACEHOLDER)) {
                        waiting.add(i + 1);
                    }
                }
                return waiting.isEmpty();
            });
        } catch (AssertionError e) {
            // The timeout from waitUntil is rethrown with the positions of the spinners that never
            // lost the placeholder, for example [3, 8].
            throw new AssertionError("spinners still waiting for their figures: " + waiting, e);
        }
        // Only a fully loaded view becomes the shared screen for the following clicks and
        // assertions.
        screen = shown[0];
    }

    private static List<String> items(View screen, int spinner) {
        // A spinner without an adapter yet yields an empty list, which the wait treats as not
        // waiting.
        SpinnerAdapter adapter = ((Spinner) screen.findViewById(spinner)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // String.valueOf turns each adapter item into the text compared against, whatever its
            // item type is.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /**
     * Each given figure must appear among the items. Extra items are allowed, and a failure prints
     * the whole list.
     */
    private static void assertShows(View screen, int spinner, String... figures) {
        List<String> items = items(screen, spinner);
        for (String figure : figures) {
            assertTrue(items.toString(), items.contains(figure));
        }
    }

    /** Prints the report of one print button; what the printer got. */
    private String print(ByteArrayOutputStream printed, int button) {
        // Clearing the captured bytes first means the returned text holds this one report only,
        // not earlier prints.
        printed.reset();
        click(screen, button);
        // The bytes written to the printer, decoded to text by TestSupport.
        return TestSupport.text(printed);
    }

    @Test
    public void reportsScreenShowsAndPrintsTheShopsAndTheCashiersFigures() throws Exception {
        issueTodaysDocuments();
        // Connected after the documents are issued and before the reports open, so the captured
        // bytes come from the report buttons.
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openReports();

        // Shop-wide boletas afectas: 2 boletas, 2,500 + 700 = 3,200.
        assertShows(screen, R.id.spinner1, "Cantidad de boletas del día: 2", "Ingreso por boletas del día: 3,200");
        assertShows(screen, R.id.spinner2, "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 1,200");
        assertShows(screen, R.id.spinner3, "Cantidad de Guias del día: 1", "Ingreso por guias del día: 5,950");
        // Only the factura's income is checked here, its VAT-included 11,900.
        assertShows(screen, R.id.spinner4, "Ingreso por facturas del día: 11,900");
        // The same afecta figures for the cashier alone: 1 boleta of 2,500, the 700 by PEDRO being
        // left out.
        assertShows(screen, R.id.spinner5, "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 2,500");
        assertShows(screen, R.id.spinner6, "Ingreso por boletas del día: 1,200");
        assertShows(screen, R.id.spinner7, "Ingreso por guias del día: 5,950");
        assertShows(screen, R.id.spinner8, "Ingreso por facturas del día: 11,900");
        // The five print buttons are only checked once every figure has arrived.
        for (int button : new int[]{R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9}) {
            assertTrue(screen.findViewById(button).isEnabled());
        }

        // The general report prints the afecta figures with a thousands separator, for example
        // "3,200", and the factura total without one, "11900".
        String general = print(printed, R.id.button5);
        assertTrue(general, general.contains("Resumen General:"));
        assertTrue(general, general.contains("Fecha: " + TODAY));
        assertTrue(general, general.contains("Boletas del dia: 2"));
        assertTrue(general, general.contains("Ventas del dia: 3,200"));
        // No documents exist for the day before, so the previous day's count is 0.
        assertTrue(general, general.contains("Boletas del dia Anterior: 0"));
        assertTrue(general, general.contains("Guias del dia: 1"));
        // The week's count equals the day's because the only guía was issued today.
        assertTrue(general, general.contains("Guias de la Semana: 1"));
        assertTrue(general, general.contains("Ventas del dia: 11900"));

        String mine = print(printed, R.id.button6);
        // The per-cashier report's title line followed by 1.
        assertTrue(mine, mine.contains("Resumen por usuario:1"));
        assertTrue(mine, mine.contains("Boletas del dia: 1"));
        // The cashier's afecta sales, 2500, again printed without separator.
        assertTrue(mine, mine.contains("Ventas del dia: 2500"));
        assertTrue(mine, mine.contains("Boletas del dia Anterior: 0"));
        assertTrue(mine, mine.contains("Guias del dia: 1"));
        assertTrue(mine, mine.contains("Guias de la Semana: 1"));
    }

    /**
     * A sub-screen after one document of its kind was issued: its daily summary per shop
     * (spinner2) and per cashier (spinner6), and the day's and the week's count and sales on both
     * printed reports.
     */
    private void subScreenShowsAndPrintsTheDaysFigures(int button, String count, String amount,
            String title, String printedCount, String printedSales) throws Exception {
        // Connected before the reports open, so the bytes captured are only the reports' prints.
        ByteArrayOutputStream printed = TestSupport.connectedPrinter();
        openReports();
        openSubScreen(button);

        // With a single document of the kind, issued by MARIA, the shop's and the cashier's
        // figures are the same count and amount.
        assertShows(screen, R.id.spinner1, count, amount);
        assertShows(screen, R.id.spinner2, count, amount);
        assertShows(screen, R.id.spinner6, count, amount);
        // Folio 1 because the document is the first of its kind issued in the test.
        assertShows(screen, R.id.spinner3, "Folio: 1");
        assertShows(screen, R.id.spinner8, "Folio: 1");

        String general = print(printed, R.id.button5);
        assertTrue(general, general.contains(title));
        assertTrue(general, general.contains("Fecha: " + TODAY));
        assertTrue(general, general.contains(printedCount));
        assertTrue(general, general.contains(printedSales));
        // The week's count and sales equal the day's since the only document was issued today. The
        // label swaps "del dia" for "de la Semana", for example "Guias de la Semana: 1".
        assertTrue(general, general.contains(printedCount.replace("del dia", "de la Semana")));
        assertTrue(general, general.contains(printedSales.replace("del dia", "de la Semana")));
        String mine = print(printed, R.id.button6);
        // The per-cashier report repeats the day's and week's count and the day's sales under its
        // own title.
        assertTrue(mine, mine.contains("Resumen por usuario:1"));
        assertTrue(mine, mine.contains(printedCount));
        assertTrue(mine, mine.contains(printedSales));
        assertTrue(mine, mine.contains(printedCount.replace("del dia", "de la Semana")));
    }

    @Test
    public void exemptReceiptsScreenShowsAndPrintsTheDaysFigures() throws Exception {
        // One boleta exenta of 1,200 by MARIA, shown on the exempt-receipts sub-screen behind
        // button7.
        issue(PrintingActivity.class, document(PrintingActivity.class, MARIA, 1200, "Libro").putExtra("tipo_boleta", "EXENTA"));
        subScreenShowsAndPrintsTheDaysFigures(R.id.button7, "Cantidad de boletas del día: 1", "Ingreso por boletas del día: 1,200",
                "Resumen general boletas exentas:", "Boletas del dia: 1", "Ventas del dia: 1,200");
    }

    @Test
    public void guidesScreenShowsAndPrintsTheDaysFigures() throws Exception {
        // One guía of 5,000 net, which is 5,950 with VAT, shown on the guías sub-screen behind
        // button8.
        issue(GuiaPrintingActivity.class, guia());
        subScreenShowsAndPrintsTheDaysFigures(R.id.button8, "Cantidad de Guias del día: 1", "Ingreso por Guias del día: 5,950",
                "Resumen general Guias exentas:", "Guias del dia: 1", "Ventas del dia: 5,950");
    }

    @Test
    public void invoicesScreenShowsAndPrintsTheDaysFigures() throws Exception {
        // One factura of 10,000 net, which is 11,900 with VAT, shown on the invoices sub-screen
        // behind button9.
        issue(FacturaPrintingActivity.class, clientDocument(FacturaPrintingActivity.class, 10000, "Harina 25 kg"));
        subScreenShowsAndPrintsTheDaysFigures(R.id.button9, "Cantidad de Facturas del día: 1", "Ingreso por Facturas del día: 11,900",
                "Resumen general Facturas exentas:", "Facturas del dia: 1", "Ventas del dia: 11,900");
    }

    /** Leaves for the support screen before any answer is handled, then opens the reports again. */
    private void leaveAndComeBack() throws Exception {
        // Both switches run their transactions at once, so the figures requested by the screen
        // just left are still unanswered when it goes away.
        drawer(R.id.nav_suppport);
        drawer(R.id.nav_stadistics);
        waitForFigures();
    }

    /** The cashier leaves each report screen at once: its answers arrive after it is gone. */
    @Test
    public void leavingAReportScreenBeforeItsFiguresArriveKeepsTheAppRunning() throws Exception {
        // After the first load, the reports screen is opened once more and left at once, before
        // its new figures arrive.
        openReports();
        drawer(R.id.nav_stadistics);
        leaveAndComeBack();
        for (int button : new int[]{R.id.button7, R.id.button8, R.id.button9}) {
            // The click plus executePendingTransactions shows the sub-screen immediately.
            // leaveAndComeBack then drops it while its requests are still pending.
            screen.findViewById(button).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            leaveAndComeBack();
        }
    }

    /** The guías screen, its reports out of reach: the cashier is told instead of waiting. */
    @Test
    public void guidesScreenThatCannotReachItsReportsSaysSo() throws Exception {
        openReports();
        // Made unreachable only after the main reports loaded, so only the guías sub-screen's
        // requests fail.
        TestSupport.unreachable("guia_despacho");
        click(screen, R.id.button8);
        // The failure is reported as a toast, so the test waits for that text rather than for
        // figures.
        TestSupport.waitUntil("the failure", () -> "No ha sido posible realizar su solicitud.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
