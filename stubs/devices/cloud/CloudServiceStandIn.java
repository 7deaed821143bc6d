/*
 * Stand-in for the cloud service hub, which cannot be had: its document service ("/CSB_RS/...")
 * and its OAuth2 sign-in server ("/amserver/oauth2/..."), served over HTTPS on 127.0.0.1.
 *
 * - Sign-in: /authorize signs nobody in and checks no account; it redirects to the app's callback
 *   with a one-time code. /access_token swaps a code or a refresh token for new tokens after
 *   checking the client assertion (a JWT signed with the client key this stand-in puts into the
 *   key store stand-in); a used or unknown code or refresh token is an "invalid_grant".
 * - Documents: every /CSB_RS request needs a current access token. It keeps services, folders and
 *   documents, lists and searches them, stores uploads, hands out downloads through tasks, and
 *   converts an uploaded Office Open XML document into a PDF with as many blank pages as the
 *   document has (pages of a .docx, slides of a .pptx, sheets of a .xlsx). Other input fails
 *   the conversion.
 *
 * start() also points the app at it (system properties "printutil.cloud.host" and
 * "printutil.signin.host") and makes this process trust its certificate.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CloudServiceStandIn {
    static final String NS = "http://www.beltelio.co.jp/2012/05/swpf/ws/csb";
    static final String ROOT = "CSB_ROOT_CONTAINER";
    static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";

    /** PKCS#12 holding this server's key and self-signed certificate for IP 127.0.0.1 (password "standin"). */
    private static final String TLS_KEY_STORE =
            "MIIEAgIBAzCCA6wGCSqGSIb3DQEHAaCCA50EggOZMIIDlTCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3"
            + "DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBT0crIXNz/CSTZY8NSK/1Ps/dcyeQICJxACASAw"
            + "DAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEN5swL08ZUIvcZKahMG+bTEEUEm4PAyE/XD9OvwgrLhMI4t0WHvw32EC7wsU"
            + "evMGgFE168IZIvKz+VoSr1C05TMdEG4Fz/KyT1PalhDIiBL857Q39jGqYBM8ElqqQqfeYkDVMUIwHQYJKoZIhvcNAQkUMRAe"
            + "DgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTcyMzE2NDE3MTYwggJhBgkqhkiG9w0BBwagggJSMIIC"
            + "TgIBADCCAkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUxgN3sICzgnSw1V0Ltvh43NeyARAC"
            + "AicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBD3VMQPA1vRJOJlVE4XVK2IgIIB0OY/lnE3KUWGKVksZhatPEPP"
            + "GYrf9bGJ4MgDpfVFWihUw7/u16EIKBm0XehH9DYc/e9BugkExZQmdLb5hj200MlJD9DgyotGppPaO0bdQn3QoeLaBYPxl85M"
            + "lxy6G9ZVGU3aQKaYhMbRWzwiZZgr5nC8NHk8s4tftwdYCpFXy7XFZxRptpnR7ECzD35oOzs6mCzb+8daiajip6SXRnlRFexo"
            + "YIOHOVRn3guz45itopKjDAMV2gYe7La950Swxh4W8mJf8mrNZFCCpDg8h4bJaQioEYU5CTT+mhpM3UzeS5waZxK/uRfYGZMX"
            + "PgSyU/vzY+SP6PHDl318MgqR7jLR8KPL+6HxoXHdAonHAPjAjUmjDu0H2FTv867RwToHOtOCabNyc8c3iUWaZHAr+YawZXRZ"
            + "RuSVI8KhuJBC0+TqMTo8BNGRBmqp2poj+TVlNOhf1uhZcGNVPDJX1mv5FgHLZ72Po4BkVzBpmi6Tf7ucutORreZSRNEUVeol"
            + "69pLB5QgZo0k1TbwvJcQ4QKv9XhN5q7muO8wy9eXO1DI/vpsFXsgEKF9319ifvNKBrefhoEnTaE8+3TVAmYd/We86Mh/syIa"
            + "OmpK8W6PxRG3FUM+imR1ME0wMTANBglghkgBZQMEAgEFAAQge//y+RIKXUcWOMIc50MloiQJGYFhJE3DLcstyC8LPXQEFCys"
            + "HGKlP9SBJZjD8DzrrJzMr0aVAgInEA=="
            ;

    private static CloudServiceStandIn instance;

    /** One item of the document tree: a service root, a folder or a document. */
    static final class Item {
        final String service;
        final String id;
        final String name;
        final String parent;
        final String mediaType;
        final byte[] content;
        /** When it was added or uploaded, as the service writes it: 2020-01-02T03:04:05+09:00. */
        final String updated = OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));

        Item(String service, String id, String name, String parent, String mediaType, byte[] content) {
            this.service = service;
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.mediaType = mediaType;
            this.content = content;
        }

        boolean isContainer() {
            return content == null;
        }
    }

    /** A download or conversion task and the document it yields. */
    static final class Task {
        final String status;
        final byte[] document;

        Task(String status, byte[] document) {
            this.status = status;
            this.document = document;
        }
    }

    private final HttpsServer server;
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair clientKey;

    private final Map<String, String> serviceNames = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private final Set<String> authCodes = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, String> uploadSlots = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, byte[]> converted = new HashMap<>();
    private int tokenLifetimeSeconds = 3600;
    private boolean certificateRejected = false;

    private CloudServiceStandIn() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore tlsKeys = KeyStore.getInstance("PKCS12");
        tlsKeys.load(new ByteArrayInputStream(Base64.getDecoder().decode(TLS_KEY_STORE)), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tlsKeys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(tlsKeys);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        clientKey = generator.generateKeyPair();
    }

    /**
     * Starts the stand-in once per process, points the app at it and empties it. It also puts the
     * client key into the key store stand-in under the alias the app's signer looks for (its
     * hidden alias, which reads as an empty string since nothing decodes it).
     */
    public static synchronized CloudServiceStandIn start() {
        try {
            if (instance == null) {
                instance = new CloudServiceStandIn();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("printutil.cloud.host", instance.host);
        System.setProperty("printutil.signin.host", instance.host);
        instance.reset();
        instance.provisionClientKey();
        return instance;
    }

    public synchronized void provisionClientKey() {
        AndroidKeyStoreStandIn.install();
        AndroidKeyStoreStandIn.putKey("", clientKey.getPrivate());
    }

    private synchronized void reset() {
        serviceNames.clear();
        items.clear();
        authCodes.clear();
        refreshTokens.clear();
        accessTokens.clear();
        uploadSlots.clear();
        uploads.clear();
        tasks.clear();
        converted.clear();
        tokenLifetimeSeconds = 3600;
        certificateRejected = false;
    }

    // ---- what tests set up and read ----

    public synchronized void addService(String id, String name) {
        serviceNames.put(id, name);
    }

    public synchronized void addFolder(String service, String parent, String id, String name) {
        items.add(new Item(service, id, name, parent, null, null));
    }

    public synchronized void addDocument(String service, String parent, String id, String name, String mediaType, byte[] content) {
        items.add(new Item(service, id, name, parent, mediaType, content));
    }

    /** The document stored under this name in the container, or null. */
    public synchronized byte[] document(String service, String container, String name) {
        for (Item item : items) {
            if (!item.isContainer() && item.service.equals(service) && item.parent.equals(container) && item.name.equals(name)) {
                return item.content;
            }
        }
        return null;
    }

    /** Issues a token pair as a sign-in would, for tests that start signed in. */
    public synchronized String[] issueTokens() {
        return grantTokens();
    }

    public synchronized boolean isAccessTokenValid(String token) {
        Long expiry = accessTokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    public synchronized boolean isRefreshTokenValid(String token) {
        return refreshTokens.contains(token);
    }

    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** The token endpoint answers "server_error": the app's client certificate is no longer accepted. */
    public synchronized void rejectClientCertificate(boolean rejected) {
        certificateRejected = rejected;
    }

    public String baseUrl() {
        return "https://" + host;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                route(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", error("invalid_request", e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, List<String>> q, byte[] body) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        if (path.equals("/amserver/oauth2/authorize")) {
            authorize(ex, q);
        } else if (path.equals("/amserver/oauth2/access_token") && method.equals("POST")) {
            accessToken(ex, query(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/storage/upload/") && method.equals("PUT")) {
            String contentType = uploadSlots.get(path);
            if (contentType == null || !contentType.equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
                send(ex, 403, "application/json", error("access_denied", "no such upload slot"));
            } else {
                uploads.put(path, body);
                send(ex, 200, "text/plain", new byte[0]);
            }
        } else if (path.startsWith("/storage/converted/") && converted.containsKey(path)) {
            send(ex, 200, "application/pdf", converted.get(path));
        } else if (path.startsWith("/CSB_RS/")) {
            if (!isAccessTokenValid(bearer(ex))) {
                send(ex, 401, "application/json", error("invalid_token", "access token is invalid"));
                return;
            }
            documents(ex, method, path, q, body);
        } else if (path.startsWith("/icons/")) {
            send(ex, 200, "image/png", png(32, 32));
        } else {
            send(ex, 404, "application/json", error("not_found", path));
        }
    }

    private void authorize(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        String redirect = first(q, "redirect_uri");
        String location;
        if (!"code".equals(first(q, "response_type"))) {
            location = redirect + "?error=unsupported_response_type&error_description=" + enc("response_type must be code");
        } else {
            String code = newId();
            authCodes.add(code);
            // Only the code goes back to the callback: any state parameter in the request is
            // dropped, whereas an OAuth2 authorization server returns state alongside the code.
            location = redirect + "?code=" + code;
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private void accessToken(HttpExchange ex, Map<String, List<String>> form) throws IOException, JSONException {
        if (certificateRejected) {
            send(ex, 400, "application/json", error("server_error", "server_error"));
            return;
        }
        if (!"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(first(form, "client_assertion_type"))
                || !isClientAssertionValid(first(form, "client_assertion"))) {
            send(ex, 401, "application/json", error("invalid_client", "client assertion is invalid"));
            return;
        }
        String grant = first(form, "grant_type");
        boolean granted;
        if ("authorization_code".equals(grant)) {
            granted = authCodes.remove(first(form, "code"));
        } else if ("refresh_token".equals(grant)) {
            granted = refreshTokens.remove(first(form, "refresh_token"));
        } else {
            send(ex, 400, "application/json", error("unsupported_grant_type", String.valueOf(grant)));
            return;
        }
        if (!granted) {
            send(ex, 400, "application/json", error("invalid_grant", "grant is invalid"));
            return;
        }
        String[] tokens = grantTokens();
        JSONObject reply = new JSONObject();
        reply.put("access_token", tokens[0]);
        reply.put("refresh_token", tokens[1]);
        reply.put("token_type", "Bearer");
        reply.put("expires_in", tokenLifetimeSeconds);
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String[] grantTokens() {
        String access = newId();
        String refresh = newId();
        accessTokens.put(access, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L);
        refreshTokens.add(refresh);
        return new String[] {access, refresh};
    }

    /** An RS256 JWT signed with the client key, not yet expired. */
    private boolean isClientAssertionValid(String jwt) {
        if (jwt == null) {
            return false;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return false;
        }
        try {
            Base64.Decoder b64 = Base64.getUrlDecoder();
            JSONObject header = new JSONObject(new String(b64.decode(parts[0]), StandardCharsets.UTF_8));
            JSONObject claims = new JSONObject(new String(b64.decode(parts[1]), StandardCharsets.UTF_8));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            PublicKey key = clientKey.getPublic();
            verifier.initVerify(key);
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            return "RS256".equals(header.optString("alg"))
                    && claims.getLong("exp") * 1000L > System.currentTimeMillis()
                    && verifier.verify(b64.decode(parts[2]));
        } catch (Exception e) {
            return false;
        }
    }

    private void documents(HttpExchange ex, String method, String path, Map<String, List<String>> q, byte[] body)
            throws IOException, JSONException {
        if (path.equals("/CSB_RS/services")) {
            JSONArray services = new JSONArray();
            for (Map.Entry<String, String> service : serviceNames.entrySet()) {
                JSONArray attributes = new JSONArray()
                        .put(attribute(NS + "/service/attribute:SERVICE_ICON_MEDIUM", baseUrl() + "/icons/" + service.getKey() + ".png"))
                        .put(attribute(NS + "/service/attribute:USER_ASSOCIATED_STATUS", "ASSOCIATED"))
                        .put(new JSONObject().put("name", NS + "/service/attribute:LOCATION_PERMITTED").put("value", true));
                services.put(new JSONObject().put("id", service.getKey()).put("name", service.getValue()).put("attributes", attributes));
            }
            sendJson(ex, new JSONObject().put("services", services));
        } else if (path.equals("/CSB_RS/container") && method.equals("GET")) {
            String service = first(q, "service");
            String container = first(q, "id");
            JSONArray children = new JSONArray();
            for (Item item : items) {
                if (item.service.equals(service) && item.parent.equals(container) && accepted(item, q)) {
                    children.put(describe(item));
                }
            }
            sendJson(ex, new JSONObject().put("children", children));
        } else if (path.equals("/CSB_RS/container") && method.equals("POST")) {
            storeUpload(ex, first(q, "service"), first(q, "id"), body);
        } else if (path.equals("/CSB_RS/search")) {
            search(ex, q);
        } else if (path.equals("/CSB_RS/document")) {
            Item item = find(first(q, "service"), first(q, "id"));
            if (item == null || item.isContainer()) {
                send(ex, 404, "application/json", error("not_found", "no such document"));
            } else if ("thumbnail".equals(first(q, "part"))) {
                send(ex, 200, "image/png", png(Integer.parseInt(first(q, "width")), Integer.parseInt(first(q, "height"))));
            } else if (item.mediaType.equals(first(q, "media_type"))) {
                sendJson(ex, new JSONObject().put("taskId", newTask(new Task("DOCUMENT_READY", item.content))));
            } else {
                sendJson(ex, new JSONObject().put("taskId", newTask(new Task("DOCUMENT_PROCESSING_ERROR", null))));
            }
        } else if (path.equals("/CSB_RS/tasks")) {
            Task task = tasks.get(first(q, "id"));
            String part = first(q, "part");
            if (task == null) {
                sendJson(ex, new JSONObject().put("tasks", new JSONArray()));
            } else if ("document".equals(part)) {
                send(ex, 200, "application/octet-stream", task.document);
            } else if ("documentUrl".equals(part)) {
                String url = "/storage/converted/" + newId() + ".pdf";
                converted.put(url, task.document);
                sendJson(ex, new JSONObject().put("documentUrls",
                        new JSONArray().put(new JSONObject().put("documentUrl", baseUrl() + url))));
            } else {
                sendJson(ex, new JSONObject().put("tasks",
                        new JSONArray().put(new JSONObject().put("id", first(q, "id")).put("status", task.status))));
            }
        } else if (path.equals("/CSB_RS/urls") && method.equals("POST")) {
            String slot = "/storage/upload/" + newId();
            uploadSlots.put(slot, new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("contentType"));
            sendJson(ex, new JSONObject().put("documentUrl", baseUrl() + slot));
        } else if (path.equals("/CSB_RS/processors") && method.equals("POST")) {
            JSONObject request = new JSONObject(new String(multipart(body).get(0)[1], StandardCharsets.UTF_8).trim());
            String slot = request.getString("dataReference").substring(baseUrl().length());
            sendJson(ex, new JSONObject().put("taskId", newTask(convert(uploadSlots.get(slot), uploads.get(slot)))));
        } else {
            send(ex, 404, "application/json", error("not_found", path));
        }
    }

    /** Containers always; documents only of a media type the request accepts, if it names any. */
    private static boolean accepted(Item item, Map<String, List<String>> q) {
        List<String> types = q.get("accept_media_type");
        return item.isContainer() || types == null || types.contains(item.mediaType);
    }

    private void search(HttpExchange ex, Map<String, List<String>> q) throws IOException, JSONException {
        Matcher filter = Pattern.compile("defaults='(.*)'").matcher(first(q, "filter"));
        String keyword = filter.matches() ? filter.group(1).replace("&#39;", "'").replace("&#38;", "&") : "";
        JSONArray results = new JSONArray();
        Pattern scope = Pattern.compile("service='(.*)',id='(.*)'");
        for (String container : q.getOrDefault("container", new ArrayList<>())) {
            Matcher m = scope.matcher(container);
            if (!m.matches()) {
                continue;
            }
            for (Item item : items) {
                if (!item.isContainer() && item.service.equals(m.group(1)) && within(item, m.group(2))
                        && item.name.toLowerCase().contains(keyword.toLowerCase()) && accepted(item, q)) {
                    results.put(describe(item));
                }
            }
        }
        sendJson(ex, new JSONObject().put("results", results));
    }

    private boolean within(Item item, String container) {
        for (Item at = item; at != null; at = find(at.service, at.parent)) {
            if (at.parent.equals(container)) {
                return true;
            }
        }
        return false;
    }

    private Item find(String service, String id) {
        for (Item item : items) {
            if (item.service.equals(service) && item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject describe(Item item) throws JSONException {
        JSONArray attributes = new JSONArray()
                .put(attribute(NS + "/document/attribute:NAME", item.name))
                .put(attribute(NS + "/document/attribute:UPDATED", item.updated));
        if (!item.isContainer()) {
            attributes.put(attribute(NS + "/document/attribute:MEDIA_TYPE", item.mediaType))
                    .put(attribute(NS + "/document/attribute:SIZE", String.valueOf(item.content.length)))
                    .put(attribute(NS + "/document/attribute:FILE_TYPE_ICON_MEDIUM", baseUrl() + "/icons/document.png"));
        }
        return new JSONObject().put("id", item.id).put("service", item.service)
                .put("type", item.isContainer() ? "CONTAINER" : "DOCUMENT").put("attributes", attributes);
    }

    /** Stores a document posted as multipart: the JSON attributes part, then the content part. */
    private void storeUpload(HttpExchange ex, String service, String container, byte[] body) throws IOException, JSONException {
        List<byte[][]> parts = multipart(body);
        JSONArray attributes = new JSONObject(new String(parts.get(0)[1], StandardCharsets.UTF_8).trim()).getJSONArray("attributes");
        String name = null;
        String mediaType = null;
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            if (attribute.getString("name").equals("NAME")) {
                name = attribute.getString("value");
            } else if (attribute.getString("name").equals("MEDIA_TYPE")) {
                mediaType = attribute.getString("value");
            }
        }
        if (find(service, container) == null && !ROOT.equals(container)) {
            send(ex, 404, "application/json", error("not_found", "no such container"));
            return;
        }
        String id = newId();
        items.add(new Item(service, id, name, container, mediaType, parts.get(1)[1]));
        sendJson(ex, new JSONObject().put("id", id));
    }

    /** Converts an uploaded Office Open XML document into a PDF with one blank page per page. */
    private Task convert(String contentType, byte[] document) {
        int pages = document == null ? 0 : countPages(contentType, document);
        if (pages <= 0) {
            return new Task("DOCUMENT_PROCESSING_ERROR", null);
        }
        return new Task("DOCUMENT_READY", pdf(pages));
    }

    static int countPages(String contentType, byte[] document) {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(document))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return 0;
        }
        if (contentType.endsWith("presentationml.presentation")) {
            return count(entries, "ppt/slides/slide\\d+\\.xml");
        } else if (contentType.endsWith("spreadsheetml.sheet")) {
            return count(entries, "xl/worksheets/sheet\\d+\\.xml");
        } else if (contentType.endsWith("wordprocessingml.document") && entries.containsKey("word/document.xml")) {
            Matcher pages = Pattern.compile("<Pages>(\\d+)</Pages>").matcher(entries.getOrDefault("docProps/app.xml", ""));
            if (pages.find()) {
                return Integer.parseInt(pages.group(1));
            }
            Matcher breaks = Pattern.compile("<w:br [^>]*w:type=\"page\"").matcher(entries.get("word/document.xml"));
            int count = 1;
            while (breaks.find()) {
                count++;
            }
            return count;
        }
        return 0;
    }

    private static int count(Map<String, String> entries, String regex) {
        int count = 0;
        for (String name : entries.keySet()) {
            if (name.matches(regex)) {
                count++;
            }
        }
        return count;
    }

    /** A PDF of blank A4 pages. */
    static byte[] pdf(int pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Splits a multipart body on the app's boundary into {headers, body} pairs. */
    private static List<byte[][]> multipart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + BOUNDARY;
        List<byte[][]> parts = new ArrayList<>();
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            if (text.startsWith("--", headerStart)) {
                break;
            }
            int next = text.indexOf(delimiter, headerStart);
            int end = next < 0 ? text.length() : next;
            int split = text.indexOf("\r\n\r\n", headerStart);
            String content = text.substring(split + 4, end);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.add(new byte[][] {text.substring(headerStart, split).getBytes(StandardCharsets.ISO_8859_1),
                    content.getBytes(StandardCharsets.ISO_8859_1)});
            start = next;
        }
        return parts;
    }

    private String newTask(Task task) {
        String id = newId();
        tasks.put(id, task);
        return id;
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static JSONObject attribute(String name, String value) throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }

    private static byte[] error(String code, String description) {
        try {
            return new JSONObject().put("error", code).put("error_description", description).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
