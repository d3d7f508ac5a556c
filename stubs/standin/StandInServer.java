/*
 * Stand-in for the app's back end. The app calls one back end under many https host names
 * (DatabaseHelper.SERVER_URL and the hosts written in each screen); none exists here, so this small
 * server answers the routes the app calls, on 127.0.0.1:443, computing every answer from the request
 * and what it keeps:
 *   - from stubs/standin/data.json: shops, their users (sign-in) and taxpayers (RUT lookup);
 *   - in memory: the documents issued (boletas 39/41, facturas 33, guías 52) with folios numbered per
 *     shop and document type, voids, e-mail requests (nothing is mailed), daily summaries sent, and
 *     QR payment charges.
 * The contract (licence) check always refuses. A charge is only marked paid by a plain Java call in the
 * test JVM (markPaid), never over HTTP. TLS uses target/standin/keystore.p12, made by keytool at build
 * time (pom.xml); the host names reach 127.0.0.1 through a JVM hosts file (-Djdk.net.hosts.file).
 *
 * Under Robolectric this package must be loaded by the normal JVM class loader (one server, one state
 * for every sandbox): see src/test/java/com/solrelix/solrelix/StandInRunner.java. For that reason the
 * static API below uses JDK types only (no org.json, no android.*).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** Paths relative to the project directory (the working directory of tests and of the start). */
    static final String DATA_FILE = "stubs/standin/data.json";
    static final String KEYSTORE = "target/standin/keystore.p12";
    static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    /** Document types: route name -> SII code, and the word the report keys use. */
    private static final Map<String, Integer> TYPES = Map.of(
            "boleta", 39, "boleta_exenta", 41, "factura", 33, "guia_despacho", 52);
    private static final Map<Integer, String> REPORT_WORD = Map.of(
            39, "boletas", 41, "boletas", 33, "facturas", 52, "guias");
    private static final Pattern LIST_ROUTE = Pattern.compile(
            "dte/(boleta|boleta_exenta|factura|guia_despacho)/(reporte|resumen_diario|consulta_diaria|imprimir_ultima)");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One issued document, as kept. Strings the request did not send are "". */
    private static final class Doc {
        String shopRut;          // normalized
        int dte;
        int folio;
        LocalDateTime createdAt;
        int monto;               // as sent (VAT included for boletas, net for facturas/guías)
        int total;
        String detalle, medioDePago, infoMedioPago, usuarioId, rutUsuario;
        String rutReceptor, razonSocialReceptor, giroReceptor, direccionReceptor, comunaReceptor, correoReceptor;
        String indiceTraslado;
        boolean anulada;
    }

    private static final class Charge {
        String rut, hash, tipo;
        int monto;
        boolean paid;
        String nombre, rutPagador, correo;
    }

    private static HttpsServer server;
    private static JSONObject data;
    private static final List<Doc> docs = new ArrayList<>();
    private static final Map<String, Charge> charges = new LinkedHashMap<>();
    private static final List<String> mails = new ArrayList<>();
    private static final List<String> summaries = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private StandInServer() {}

    // ---------------------------------------------------------------------------------------------
    // Static API for the test JVM (JDK types only)
    // ---------------------------------------------------------------------------------------------

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            // The JDK's own TLS. It breaks when Conscrypt is first among the JVM's providers, hence
            // conscryptMode=OFF in src/test/resources/robolectric.properties.
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", StandInServer::handle);
            // The dispatcher thread inherits "daemon" from the thread that starts it, so the server
            // never keeps a JVM alive on its own.
            Thread starter = new Thread(s::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start (run from the project "
                    + "directory after the build made " + KEYSTORE + ")", e);
        }
    }

    /** Forgets documents, charges, mails and summaries. */
    public static synchronized void reset() {
        docs.clear();
        charges.clear();
        mails.clear();
        summaries.clear();
    }

    /** Hash of the charge registered last (pago/generar/cobrar), or null when there is none. */
    public static synchronized String lastChargeHash() {
        String last = null;
        for (String hash : charges.keySet()) last = hash;
        return last;
    }

    /** The payer pays the charge: from now on pago/revisar_hash answers 200 with these data. */
    public static synchronized boolean markPaid(String hash, String nombre, String rut, String correo) {
        Charge c = charges.get(hash);
        if (c == null) return false;
        c.paid = true;
        c.nombre = nombre;
        c.rutPagador = rut;
        c.correo = correo;
        return true;
    }

    /** The e-mail requests received (dte/boleta/enviar_correo), each as its JSON text. */
    public static synchronized List<String> mails() {
        return Collections.unmodifiableList(new ArrayList<>(mails));
    }

    /** The daily summaries received (dte/boleta/resumen_diario), each as its JSON text. */
    public static synchronized List<String> summaries() {
        return Collections.unmodifiableList(new ArrayList<>(summaries));
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (StandInServer.class) {
                answer = "POST".equals(exchange.getRequestMethod()) ? route(path, request) : null;
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "No existe la ruta " + path);
            }
        } catch (JSONException e) {
            answer = error("El cuerpo no es JSON válido");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer for a POST to path, or null (404) for a path the app does not call. */
    private static JSONObject route(String path, JSONObject r) throws JSONException {
        switch (path) {
            case "login": return login(r);
            case "consultar/contrato/habilitado": return new JSONObject().put("codigo", "419");
            case "dte/boleta/emitir": return issue(r, 39);
            case "dte/boleta/emitir_boleta_exenta": return issue(r, 41);
            case "dte/boleta/emitir_factura": return issue(r, 33);
            case "dte/boleta/emitir_guia": return issue(r, 52);
            case "dte/boleta/anular": return voidBoleta(r);
            case "dte/boleta/enviar_correo": return mail(r);
            case "dte/boleta/resumen_diario": return summary(r);
            case "dte/consulta/rut": return taxpayer(r);
            case "pago/generar/cobrar": return charge(r);
            case "pago/revisar_hash": return checkCharge(r);
            default: break;
        }
        Matcher m = LIST_ROUTE.matcher(path);
        if (!m.matches()) return null;
        int dte = TYPES.get(m.group(1));
        String action = m.group(2);
        // the app asks no boleta afecta for imprimir_ultima (and its resumen_diario is summary())
        if (dte == 39 && action.equals("imprimir_ultima")) return null;
        JSONObject shop = shop(str(r, "rut_comercio"));
        if (shop == null) return error("Comercio desconocido");
        String shopRut = normRut(shop.getString("rut"));
        String usuarioId = str(r, "usuario_id");
        switch (action) {
            case "consulta_diaria": return dailyList(shopRut, dte, usuarioId);
            case "imprimir_ultima": return lastDocument(shopRut, dte, usuarioId);
            default: return report(shopRut, dte, usuarioId); // reporte, and resumen_diario of 41/33/52
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routes
    // ---------------------------------------------------------------------------------------------

    /** {usuario, password} -> the user and the shop, or 420. */
    private static JSONObject login(JSONObject r) throws JSONException {
        String usuario = str(r, "usuario"), password = str(r, "password");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (usuario.isEmpty() || password.isEmpty()
                    || !u.getString("usuario").equals(usuario) || !u.getString("password").equals(password)) continue;
            JSONObject shop = shop(u.getString("rut_comercio"));
            if (shop == null) break;
            byte[] token = new byte[16];
            random.nextBytes(token);
            return ok(new JSONObject()
                    .put("usuario_id", u.getString("usuario_id"))
                    .put("employee", u.getString("name"))
                    .put("rut_usuario", u.getString("rut"))
                    .put("name", shop.getString("name"))
                    .put("rut", shop.getString("rut"))
                    .put("address", shop.getString("address"))
                    .put("city", shop.getString("city"))
                    .put("phone", shop.getString("phone"))
                    .put("auth", hex(token)));
        }
        return error("Usuario o contraseña incorrectos");
    }

    /**
     * Issues a document of SII type dte. "monto" is the total with VAT for boletas (39, and 41 has no
     * VAT) and the net amount for facturas (33) and guías (52), whose screens print VAT as total - net:
     * there total = net + 19% VAT rounded half up to whole pesos.
     */
    private static JSONObject issue(JSONObject r, int dte) throws JSONException {
        JSONObject shop = shop(str(r, "rut_comercio"));
        if (shop == null) return error("Comercio desconocido");
        String shopRut = normRut(shop.getString("rut"));
        JSONObject user = user(shopRut, str(r, "rut_usuario_comercio"));
        if (user == null) return error("Usuario desconocido para este comercio");
        Integer monto = positiveInt(str(r, "monto"));
        if (monto == null) return error("Monto inválido");
        String detalle = str(r, "detalle");
        try {
            if (new JSONArray(detalle).length() == 0) return error("El detalle está vacío");
        } catch (JSONException e) {
            return error("El detalle está vacío o no es válido");
        }
        String medio = str(r, "medio_de_pago");
        if (!medio.matches("[123]")) return error("Medio de pago inválido");

        Doc d = new Doc();
        d.shopRut = shopRut;
        d.dte = dte;
        d.folio = 1 + (int) docs.stream().filter(x -> x.shopRut.equals(shopRut) && x.dte == dte).count();
        d.createdAt = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        d.monto = monto;
        d.total = (dte == 33 || dte == 52) ? (int) (monto + (monto * 19L + 50) / 100) : monto;
        d.detalle = detalle;
        d.medioDePago = medio;
        d.infoMedioPago = str(r, "info_medio_pago");
        d.usuarioId = user.getString("usuario_id");
        d.rutUsuario = user.getString("rut");
        d.rutReceptor = str(r, "rut_receptor");
        d.razonSocialReceptor = str(r, "razon_social_receptor");
        d.giroReceptor = str(r, "giro_receptor");
        d.direccionReceptor = str(r, "direccion_receptor");
        d.comunaReceptor = str(r, "comuna_receptor");
        d.correoReceptor = str(r, "correo_receptor");
        d.indiceTraslado = str(r, "indice_traslado");
        docs.add(d);
        return ok(new JSONObject()
                .put("folio", String.valueOf(d.folio))
                .put("dte", String.valueOf(dte))
                .put("fecha", d.createdAt.toLocalDate().format(DATE))
                .put("emisor_completo", shop.getString("rut"))
                .put("total", String.valueOf(d.total)));
    }

    /** {folio, rut_comercio}: voids that boleta (39) of the shop; 420 if there is none or it is void. */
    private static JSONObject voidBoleta(JSONObject r) throws JSONException {
        JSONObject shop = shop(str(r, "rut_comercio"));
        Integer folio = positiveInt(str(r, "folio"));
        if (shop != null && folio != null) {
            String shopRut = normRut(shop.getString("rut"));
            for (Doc d : docs) {
                if (d.shopRut.equals(shopRut) && d.dte == 39 && d.folio == folio && !d.anulada) {
                    d.anulada = true;
                    return ok();
                }
            }
        }
        return error("No hay una boleta vigente con ese folio");
    }

    /** {correo, folio, rut_comercio, nombre_usuario_comercio, qr?}: recorded, nothing is mailed. */
    private static JSONObject mail(JSONObject r) throws JSONException {
        if (str(r, "correo").isEmpty() || str(r, "folio").isEmpty()) return error("Faltan el correo o el folio");
        JSONObject kept = new JSONObject();
        for (String k : new String[] {"correo", "folio", "rut_comercio", "nombre_usuario_comercio", "qr"}) {
            if (!r.isNull(k)) kept.put(k, str(r, k));
        }
        mails.add(kept.toString());
        return ok();
    }

    /** TodaysBillsFragment sends the day's summary (fecha, solicitante, boletas, totals): recorded. */
    private static JSONObject summary(JSONObject r) throws JSONException {
        summaries.add(r.toString());
        return ok();
    }

    /** {rut_receptor} -> the taxpayer from the data file, or 420. */
    private static JSONObject taxpayer(JSONObject r) throws JSONException {
        String rut = normRut(str(r, "rut_receptor"));
        JSONArray all = data.getJSONArray("taxpayers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (!rut.isEmpty() && normRut(t.getString("rut")).equals(rut)) {
                return ok(new JSONObject().put("data", new JSONObject()
                        .put("razon_social_receptor", t.getString("razon_social"))
                        .put("direccion_receptor", t.getString("direccion"))
                        .put("giro_receptor", t.getString("giro"))
                        .put("correo_receptor", t.getString("correo"))
                        .put("comuna_receptor", t.getString("comuna"))));
            }
        }
        return error("RUT no encontrado");
    }

    /** {rut, monto, tipo, hash}: registers an unpaid charge. */
    private static JSONObject charge(JSONObject r) throws JSONException {
        Integer monto = positiveInt(str(r, "monto"));
        String hash = str(r, "hash");
        if (monto == null || hash.isEmpty() || charges.containsKey(hash)) return error("No se pudo generar el cobro");
        Charge c = new Charge();
        c.rut = normRut(str(r, "rut"));
        c.monto = monto;
        c.tipo = str(r, "tipo");
        c.hash = hash;
        charges.put(hash, c);
        return new JSONObject().put("codigo", "200");
    }

    /** {rut_cobra, hash}: 419 while unpaid, 200 with the payer once a test called markPaid. */
    private static JSONObject checkCharge(JSONObject r) throws JSONException {
        Charge c = charges.get(str(r, "hash"));
        if (c == null || !c.rut.equals(normRut(str(r, "rut_cobra")))) return error("Cobro desconocido");
        if (!c.paid) return new JSONObject().put("codigo", "419");
        return ok(new JSONObject().put("nombre", c.nombre).put("rut", c.rutPagador).put("correo", c.correo));
    }

    // ---------------------------------------------------------------------------------------------
    // Lists and reports, from the documents kept
    // ---------------------------------------------------------------------------------------------

    /** The shop's documents of type dte, of one user when usuarioId is not empty, by folio. */
    private static List<Doc> docsOf(String shopRut, int dte, String usuarioId) {
        List<Doc> list = new ArrayList<>();
        for (Doc d : docs) {
            if (d.shopRut.equals(shopRut) && d.dte == dte && (usuarioId.isEmpty() || d.usuarioId.equals(usuarioId))) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Counts and sums ("total") of the documents not voided, in these periods of the server's clock:
     * dia = today; dia_anterior = yesterday; semana = the last 7 days, today included;
     * mes = the current calendar month; mes_anterior = the calendar month before it.
     * The keys are the ones the screens read: cant_/monto_<boletas|facturas|guias>_<period>; no screen
     * reads monto_boletas_semana from dte/boleta/reporte, so that one answer leaves it out.
     */
    private static JSONObject report(String shopRut, int dte, String usuarioId) throws JSONException {
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today);
        Map<String, Predicate<LocalDate>> periods = new LinkedHashMap<>();
        periods.put("dia", day -> day.equals(today));
        periods.put("dia_anterior", day -> day.equals(today.minusDays(1)));
        periods.put("semana", day -> !day.isAfter(today) && day.isAfter(today.minusDays(7)));
        periods.put("mes", day -> YearMonth.from(day).equals(month));
        periods.put("mes_anterior", day -> YearMonth.from(day).equals(month.minusMonths(1)));
        String word = REPORT_WORD.get(dte);
        JSONObject out = new JSONObject();
        for (Map.Entry<String, Predicate<LocalDate>> p : periods.entrySet()) {
            int count = 0, sum = 0;
            for (Doc d : docsOf(shopRut, dte, usuarioId)) {
                if (!d.anulada && p.getValue().test(d.createdAt.toLocalDate())) {
                    count++;
                    sum += d.total;
                }
            }
            out.put("cant_" + word + "_" + p.getKey(), count);
            if (!(dte == 39 && p.getKey().equals("semana"))) out.put("monto_" + word + "_" + p.getKey(), sum);
        }
        return ok(out);
    }

    /** Today's documents, voided ones included (is_anulada 1), by folio. */
    private static JSONObject dailyList(String shopRut, int dte, String usuarioId) throws JSONException {
        LocalDate today = LocalDate.now();
        JSONArray list = new JSONArray();
        for (Doc d : docsOf(shopRut, dte, usuarioId)) {
            if (d.createdAt.toLocalDate().equals(today)) list.put(dte == 39 ? boletaRow(d) : receiverRow(d));
        }
        return ok(list);
    }

    /** The shop's (or user's) last document of that type, whatever its date; 420 when there is none. */
    private static JSONObject lastDocument(String shopRut, int dte, String usuarioId) throws JSONException {
        List<Doc> list = docsOf(shopRut, dte, usuarioId);
        if (list.isEmpty()) return error("No hay documentos");
        return ok(receiverRow(list.get(list.size() - 1)));
    }

    /** A boleta in the day's list, with the keys TodaysBillsFragment reads. */
    private static JSONObject boletaRow(Doc d) throws JSONException {
        return new JSONObject()
                .put("folio", String.valueOf(d.folio))
                .put("monto_total", d.total)
                .put("medio_de_pago", d.medioDePago)
                .put("created_at", d.createdAt.format(DATE_TIME))
                .put("detalle", d.detalle)
                .put("is_anulada", d.anulada ? 1 : 0)
                .put("info_medio_pago", d.infoMedioPago)
                .put("usuario_id", d.usuarioId);
    }

    /** A document with its receiver, with the keys the StadisticsBX/GX/FX screens read. */
    private static JSONObject receiverRow(Doc d) throws JSONException {
        return new JSONObject()
                .put("folio", String.valueOf(d.folio))
                .put("monto_total", d.total)
                .put("medio_de_pago", d.medioDePago)
                .put("is_anulada", d.anulada ? 1 : 0)
                .put("dte", String.valueOf(d.dte))
                .put("rut_receptor", d.rutReceptor)
                .put("razon_social_receptor", d.razonSocialReceptor)
                .put("giro_receptor", d.giroReceptor)
                .put("direccion_receptor", d.direccionReceptor)
                .put("comuna_receptor", d.comunaReceptor)
                .put("correo_receptor", d.correoReceptor);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("codigo", "200");
    }

    private static JSONObject ok(Object response) throws JSONException {
        return ok().put("response", response);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("codigo", "420").put("response", new JSONObject().put("error", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request's value as text, "" when it is missing or JSON null (the app's Android org.json
     * keeps a null Map value as JSON null rather than dropping it).
     */
    private static String str(JSONObject r, String key) {
        return r.isNull(key) ? "" : r.optString(key).trim();
    }

    private static Integer positiveInt(String s) {
        try {
            int n = Integer.parseInt(s);
            return n > 0 ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "12.345.678-5" and "123456785" are the same RUT. */
    private static String normRut(String rut) {
        return rut.replaceAll("[.\\-\\s]", "").toUpperCase();
    }

    private static JSONObject shop(String rut) throws JSONException {
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            if (!rut.isEmpty() && normRut(s.getString("rut")).equals(normRut(rut))) return s;
        }
        return null;
    }

    private static JSONObject user(String shopRut, String rut) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!rut.isEmpty() && normRut(u.getString("rut")).equals(normRut(rut))
                    && normRut(u.getString("rut_comercio")).equals(shopRut)) return u;
        }
        return null;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
