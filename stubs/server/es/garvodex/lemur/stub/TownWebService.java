package es.garvodex.lemur.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the town's web service: www.garvodex.com (webservice/*.php, agenda/*.php), the older screens'
 * host www.municipal-app.example and the citizen mailbox www.buzon-municipal.example. The app keeps its fixed
 * addresses; the JVM settings http.proxyHost=127.0.0.1 / http.proxyPort=N send each request here as to a proxy,
 * with its absolute URL. Every answer is computed from the request and the files in stubs/data/<cod_municipio>/
 * (a town without a folder there gets empty lists). Runs on loopback only, in the JVM of the tests and the start.
 * An https address goes, by https.proxyHost=127.0.0.1 / https.proxyPort=M, to a tunnel on port M that answers the
 * CONNECT as a proxy does and joins the stream to the same service over TLS, with a key for
 * www.buzon-municipal.example that keytool makes at start and that this JVM's https connections trust.
 *
 * Mailbox posts (form-encoded body and/or query), stored in memory as received(kind); a required field that is
 * empty gives {"success":0,"message":...}, otherwise {"success":1,"message":...}. Required fields marked *:
 *   /buzon/buzon_webservice/update_perfil.php      "perfil":    android_id, nombre*, apellidos*, email*, telefono*
 *   /buzon/buzon_webservice/insertar_propuesta.php "propuesta": android_id, cod_municipio, nombre, apellidos, detalle*, email, telefono
 *   /buzon/buzon_webservice/insertar_aviso.php     "aviso":     android_id, cod_municipio, imagen, direccion*, categoria*, detalle*,
 *                                                               nombre, apellidos, email, telefono
 *   /buzon/buzon_webservice/insertar_feedback.php  "feedback":  android_id, cod_municipio, detalle*
 *   /buzon/buzon_webservice/subir_imagen.php       "imagen":    cod_municipio*, nombre_imagen*, imagen* (the picture, Base64)
 * An uploaded picture is served at /buzon/archivos/<cod_municipio>/<nombre_imagen>, as the files in stubs/data/archivos.
 * Each field may also come as <name>_pasado, param_nombre_<name> or param_<name> (the names the screens post);
 * a stored post holds every parameter received, "scheme" (http or https), plus the fields above under their plain names.
 */
public final class TownWebService {

    private static final String STORE = TownWebService.class.getName() + ".posts";
    private static final Path DATA = Paths.get("stubs", "data");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Type LIST = new TypeToken<List<Map<String, String>>>() {
    }.getType();
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    private static final String IDIOMA = "(_(gl|va|ca|eu|as))?";
    private static final Pattern ARCHIVO = Pattern.compile("/buzon/archivos/([^/]+)/([^/]+)");
    private static final Pattern POST = Pattern.compile("/buzon/buzon_webservice/(\\w+)\\.php");
    /** file name, kind, answer, fields (* = required). */
    private static final String[][] POSTS = {
            {"update_perfil", "perfil", "Perfil actualizado", "android_id", "*nombre", "*apellidos", "*email", "*telefono"},
            {"insertar_propuesta", "propuesta", "Propuesta recibida", "android_id", "cod_municipio", "nombre", "apellidos",
                    "*detalle", "email", "telefono"},
            {"insertar_aviso", "aviso", "Aviso recibido", "android_id", "cod_municipio", "imagen", "*direccion", "*categoria",
                    "*detalle", "nombre", "apellidos", "email", "telefono"},
            {"insertar_feedback", "feedback", "Opinión recibida", "android_id", "cod_municipio", "*detalle"},
            {"subir_imagen", "imagen", "Imagen recibida", "*cod_municipio", "*nombre_imagen", "*imagen"},
    };

    private TownWebService() {
    }

    /**
     * Binds 127.0.0.1 on the port of http.proxyPort (18089 if unset), once per JVM: the server and the stored posts
     * are kept in the system properties, so a second class loader (another Robolectric sandbox) reuses them.
     */
    public static synchronized void start() {
        if (store() != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18089)), 0);
            server.createContext("/", TownWebService::handle);
            // started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            startTls(Integer.getInteger("https.proxyPort", 18088));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put(STORE, new ConcurrentHashMap<String, List<Map<String, String>>>());
    }

    private static void startTls(int proxyPort) throws IOException, InterruptedException {
        Path store = Files.createTempDirectory("stub-tls").resolve("stub.p12");
        char[] password = "stub-tls".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "2", "-storetype", "PKCS12",
                "-dname", "CN=www.buzon-municipal.example", "-ext", "SAN=dns:www.buzon-municipal.example",
                "-keystore", store.toString(), "-storepass", new String(password))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        try (InputStream in = Files.newInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", TownWebService::handle);
            ServerSocket proxy = new ServerSocket(proxyPort, 50, server.getAddress().getAddress());
            // both sockets are bound already; started from a daemon thread, the server's dispatcher is a daemon too
            daemon(() -> {
                server.start();
                tunnel(proxy, server.getAddress().getPort());
            });
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Reads each CONNECT request up to its blank line, answers 200 and pipes both ways to the TLS server on port. */
    private static void tunnel(ServerSocket proxy, int port) {
        while (true) {
            try {
                Socket client = proxy.accept();
                InputStream request = client.getInputStream();
                for (int last = 0, b; last != 0x0D0A0D0A && (b = request.read()) >= 0; ) {
                    last = last << 8 | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket(proxy.getInetAddress(), port);
                InputStream answer = server.getInputStream();
                daemon(() -> pipe(request, server));
                daemon(() -> pipe(answer, client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try (Socket closing = to) {
            from.transferTo(closing.getOutputStream());
        } catch (IOException e) {
            // the other side has closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** The posts of one kind ("perfil", "propuesta", "aviso", "feedback") received since the last clear(). */
    public static List<Map<String, String>> received(String kind) {
        Map<String, List<Map<String, String>>> store = store();
        return store == null ? new ArrayList<>() : new ArrayList<>(store.getOrDefault(kind, Collections.emptyList()));
    }

    public static void clear() {
        if (store() != null) {
            store().clear();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, String>>> store() {
        return (Map<String, List<Map<String, String>>>) System.getProperties().get(STORE);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> q = params(uri.getRawQuery());
            String town = q.getOrDefault("cod_municipio", "");
            Matcher archivo = ARCHIVO.matcher(path);
            Matcher post = POST.matcher(path);
            Object answer = null;
            if (path.matches("/webservice/bandos_secciones" + IDIOMA + "\\.php")) {
                answer = items(page(filter(list(town, "bandos.json"), q, "seccion"), q));
            } else if (path.equals("/webservice/bandos_comercios.php")) {
                answer = items(page(filter(shopNotices(town, q.get("comercio")), q, "comercio"), q));
            } else if (path.matches("/agenda/agenda(2|_(gl|va|ca|eu|as))\\.php")) {
                boolean legacy = "www.municipal-app.example".equals(uri.getHost());
                List<Map<String, String>> events = events(town, legacy);
                answer = legacy ? Collections.singletonMap("posts", events) : items(events);
            } else if (path.matches("/webservice/siguiente_evento" + IDIOMA + "\\.php")) {
                answer = items(Collections.singletonList(nextEvent(town)));
            } else if (path.equals("/webservice/informacion.php")) {
                answer = informacion(q.getOrDefault("municipio", town));
            } else if (path.equals("/webservice/modulos.php")) {
                Path file = DATA.resolve(town).resolve("modulos.json");
                answer = items(Files.exists(file) ? Collections.singletonList(GSON.fromJson(read(file), Map.class))
                        : new ArrayList<>());
            } else if (path.equals("/webservice/secciones.php")) {
                TreeSet<String> secciones = new TreeSet<>();
                list(town, "bandos.json").forEach(b -> secciones.add(b.get("seccion")));
                answer = items(new ArrayList<>(secciones));
            } else if (path.equals("/webservice/comercios.php")) {
                answer = items(list(town, "comercios.json"));
            } else if (path.equals("/webservice/telefonos.php")) {
                answer = items(list(town, "telefonos.json"));
            } else if (post.matches()) {
                q.putAll(params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                q.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
                answer = mailbox(post.group(1), q);
            } else if (archivo.matches()) {
                Path picture = DATA.resolve("archivos").resolve(archivo.group(1)).resolve(archivo.group(2));
                if (Files.isRegularFile(picture)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(picture));
                    return;
                }
                for (Map<String, String> upload : received("imagen")) {
                    if (archivo.group(1).equals(upload.get("cod_municipio")) && archivo.group(2).equals(upload.get("nombre_imagen"))) {
                        send(exchange, 200, URLConnection.guessContentTypeFromName(archivo.group(2)),
                                Base64.getDecoder().decode(upload.get("imagen")));
                        return;
                    }
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Notices matching seccion ('_' for ' '), busqueda (in titulo or bando) and not excluded (by the given key), newest first. */
    private static List<Map<String, String>> filter(List<Map<String, String>> notices, Map<String, String> q, String excludedKey) {
        String seccion = q.getOrDefault("seccion", "").replace('_', ' ');
        String busqueda = q.getOrDefault("busqueda", "").toLowerCase();
        List<String> excluidas = Arrays.asList(q.getOrDefault("secciones_excluidas", "").replace("'", "").split(","));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> b : notices) {
            if ((seccion.isEmpty() || seccion.equalsIgnoreCase(b.get("seccion")))
                    && (b.get("titulo") + "\n" + b.get("bando")).toLowerCase().contains(busqueda)
                    && !excluidas.contains(b.get(excludedKey))) {
                found.add(b);
            }
        }
        found.sort(Comparator.comparing((Map<String, String> b) -> b.get("fecha")).reversed());
        return found;
    }

    /** Page pag (1-based, 10 a page) of the matches, each with contador = the number matched. */
    private static List<Map<String, String>> page(List<Map<String, String>> found, Map<String, String> q) {
        int pag = Math.max(1, Integer.parseInt(q.getOrDefault("pag", "1").isEmpty() ? "1" : q.get("pag")));
        List<Map<String, String>> page = new ArrayList<>();
        for (int i = (pag - 1) * 10; i < Math.min(found.size(), pag * 10); i++) {
            Map<String, String> b = found.get(i);
            Map<String, String> item = new LinkedHashMap<>();
            for (String key : new String[]{"bando", "titulo", "seccion", "fecha", "id"}) {
                item.put(key, b.get(key));
            }
            item.put("contador", String.valueOf(found.size()));
            page.add(item);
        }
        return page;
    }

    /** The shops' notices (of one shop when comercio is given), each with the shop's name as its seccion. */
    private static List<Map<String, String>> shopNotices(String town, String comercio) {
        Map<String, String> names = new LinkedHashMap<>();
        list(town, "comercios.json").forEach(c -> names.put(c.get("codigo_comercio"), c.get("nombre_comercio")));
        List<Map<String, String>> notices = new ArrayList<>();
        for (Map<String, String> b : list(town, "bandos_comercios.json")) {
            if (comercio == null || comercio.isEmpty() || comercio.equals(b.get("comercio"))) {
                b.put("seccion", names.get(b.get("comercio")));
                notices.add(b);
            }
        }
        return notices;
    }

    /** Events still to come, soonest first; the older screens' form also carries contador (the number listed). */
    private static List<Map<String, String>> events(String town, boolean legacy) {
        List<Map<String, String>> coming = upcoming(town);
        List<Map<String, String>> events = new ArrayList<>();
        for (Map<String, String> e : coming) {
            LocalDateTime when = LocalDateTime.parse(e.get("fecha"), FECHA);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("mititulo", e.get("mititulo"));
            item.put("descripcion", e.get("descripcion"));
            if (legacy) {
                item.put("contador", String.valueOf(coming.size()));
            }
            item.put("dia", String.valueOf(when.getDayOfMonth()));
            item.put("hora", when.format(DateTimeFormatter.ofPattern("HH:mm")));
            item.put("mes", MESES[when.getMonthValue() - 1]);
            item.put("seccion", e.get("seccion"));
            events.add(item);
        }
        return events;
    }

    private static List<Map<String, String>> upcoming(String town) {
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, String>> coming = new ArrayList<>();
        for (Map<String, String> e : list(town, "eventos.json")) {
            if (LocalDateTime.parse(e.get("fecha"), FECHA).isAfter(now)) {
                coming.add(e);
            }
        }
        coming.sort(Comparator.comparing(e -> e.get("fecha")));
        return coming;
    }

    /** The soonest event and the time left ("FALTAN N MINUTOS PARA EL EVENTO" under an hour); both empty when none is left. */
    private static Map<String, String> nextEvent(String town) {
        Map<String, String> next = new LinkedHashMap<>();
        List<Map<String, String>> coming = upcoming(town);
        next.put("evento", coming.isEmpty() ? "" : coming.get(0).get("mititulo"));
        next.put("falta", "");
        if (!coming.isEmpty()) {
            long minutos = Duration.between(LocalDateTime.now(), LocalDateTime.parse(coming.get(0).get("fecha"), FECHA)).toMinutes();
            next.put("falta", minutos < 60 ? "FALTAN " + minutos + " MINUTOS PARA EL EVENTO"
                    : minutos < 24 * 60 ? "FALTAN " + minutos / 60 + " HORAS PARA EL EVENTO"
                    : "FALTAN " + minutos / (24 * 60) + " DÍAS PARA EL EVENTO");
        }
        return next;
    }

    /** Both shapes: "posts" for the older screen, "items" for the data layer. */
    private static Map<String, Object> informacion(String town) {
        Path file = DATA.resolve(town).resolve("informacion.txt");
        String text = Files.exists(file) ? read(file).trim() : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("posts", text == null ? new ArrayList<>() : Collections.singletonList(Collections.singletonMap("informacion", text)));
        answer.put("items", text == null ? new ArrayList<>() : Collections.singletonList(Collections.singletonMap("text", text)));
        return answer;
    }

    /** Stores a mailbox post of a known kind, or refuses it when a required field is empty; null for an unknown page. */
    private static Map<String, Object> mailbox(String page, Map<String, String> q) {
        for (String[] def : POSTS) {
            if (!def[0].equals(page)) {
                continue;
            }
            Map<String, String> stored = new LinkedHashMap<>(q);
            Map<String, Object> answer = new LinkedHashMap<>();
            for (String field : Arrays.copyOfRange(def, 3, def.length)) {
                String name = field.replace("*", "");
                String value = "";
                for (String alias : new String[]{name, name + "_pasado", "param_nombre_" + name, "param_" + name}) {
                    value = value.isEmpty() ? q.getOrDefault(alias, "") : value;
                }
                if (field.startsWith("*") && value.trim().isEmpty()) {
                    answer.put("success", 0);
                    answer.put("message", "Falta el campo " + name);
                    return answer;
                }
                stored.put(name, value);
            }
            store().computeIfAbsent(def[1], k -> new CopyOnWriteArrayList<>()).add(stored);
            answer.put("success", 1);
            answer.put("message", def[2]);
            return answer;
        }
        return null;
    }

    private static List<Map<String, String>> list(String town, String name) {
        Path file = DATA.resolve(town).resolve(name);
        return Files.exists(file) ? GSON.fromJson(read(file), LIST) : new ArrayList<>();
    }

    private static Map<String, Object> items(List<?> items) {
        return Collections.singletonMap("items", items);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a=1&b=2 (URL-encoded, UTF-8) into a map; the first value of a name wins. */
    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
