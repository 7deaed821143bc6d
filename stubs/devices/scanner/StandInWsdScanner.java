/*
 * Stand-in for a network scanner that speaks WSD (WS-Discovery and WS-Scan over SOAP/HTTP).
 * It answers on 127.0.0.1 only: the WS-Discovery probe (UDP port 3702 and the HTTP probe endpoint),
 * the metadata (WS-Transfer Get) and GetScannerElements requests from its own settings file
 * (src/test/resources/scanner/stand-in-scanner.properties), CreateScanJob, RetrieveImage and
 * CancelJob. The pages it returns are JPEG images drawn from the job's settings: size, colour mode
 * and resolution. It keeps the last scan ticket it received so a run can be checked.
 */
package scanner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInWsdScanner {
    static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    static final String WSD = "http://schemas.xmlsoap.org/ws/2005/04/discovery";
    static final String WSDP = "http://schemas.xmlsoap.org/ws/2006/02/devprof";
    static final String MEX = "http://schemas.xmlsoap.org/ws/2004/09/mex";
    static final String SCA = "http://schemas.microsoft.com/windows/2006/08/wdp/scan";
    public static final String PROBE_PATH = "/StableWSDiscoveryEndpoint/schemas-xmlsoap-org_ws_2005_04_discovery";
    public static final int DISCOVERY_PORT = 3702;

    /** One scan job. */
    public static class Job {
        public final int id;
        public final String token;
        final List<byte[]> pages = new ArrayList<>();
        int nextPage;
        volatile boolean canceled;

        Job(int id) {
            this.id = id;
            this.token = "token-" + id;
        }
    }

    private final Properties settings = new Properties();
    private final String uuid = "urn:uuid:" + UUID.randomUUID();
    private HttpServer http;
    private DatagramSocket udp;
    private final Map<Integer, Job> jobs = new HashMap<>();
    private int nextJobId = 1;
    private volatile boolean holdRetrieve;
    private final Object holdLock = new Object();

    /** Last CreateScanJob ticket (element name to value) and counters, for checks. */
    public volatile Map<String, String> lastTicket;
    public volatile int canceledJobs;
    public volatile int pagesSent;

    public StandInWsdScanner() throws IOException {
        try (InputStream in = StandInWsdScanner.class.getResourceAsStream("/scanner/stand-in-scanner.properties")) {
            settings.load(in);
        }
    }

    /** Start the HTTP endpoint on 127.0.0.1 (port 0 picks a free port). */
    public StandInWsdScanner start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    /** Also answer WS-Discovery probes sent over UDP to 127.0.0.1:3702. */
    public StandInWsdScanner startDiscovery() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65536];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    Document req = parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    if (req != null && action(req).endsWith("/Probe")) {
                        byte[] out = probeMatches(messageId(req)).getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // socket closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        setHoldRetrieve(false);
        if (http != null) {
            http.stop(0);
        }
        if (udp != null) {
            udp.close();
        }
    }

    /** While held, RetrieveImage waits (until released or the job is canceled). */
    public void setHoldRetrieve(boolean hold) {
        synchronized (holdLock) {
            holdRetrieve = hold;
            holdLock.notifyAll();
        }
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Document req = parse(body);
        if (req == null) {
            reply(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String action = action(req);
        String relates = messageId(req);
        if (action.endsWith("/discovery/Probe")) {
            if (!PROBE_PATH.equals(ex.getRequestURI().getPath())) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                replySoap(ex, 200, probeMatches(relates));
            }
        } else if (action.endsWith("/transfer/Get")) {
            replySoap(ex, 200, metadata(relates));
        } else if (action.endsWith("/scan/GetScannerElements")) {
            replySoap(ex, 200, scannerElements(relates));
        } else if (action.endsWith("/scan/CreateScanJob")) {
            createScanJob(ex, req, relates);
        } else if (action.endsWith("/scan/RetrieveImage")) {
            retrieveImage(ex, req, relates);
        } else if (action.endsWith("/scan/CancelJob")) {
            Job job = job(text(req, SCA, "JobId"));
            if (job == null) {
                replySoap(ex, 400, fault(relates, "ClientErrorJobIdNotFound"));
            } else {
                job.canceled = true;
                canceledJobs++;
                synchronized (holdLock) {
                    holdLock.notifyAll();
                }
                replySoap(ex, 200, envelope(SCA + "/CancelJobResponse", relates, "<sca:CancelJobResponse/>"));
            }
        } else {
            // WS-Scan operations not handled above, such as ValidateScanTicket, GetJobElements,
            // GetActiveJobs or GetJobHistory, all end in this fault.
            replySoap(ex, 400, fault(relates, "ActionNotSupported"));
        }
    }

    private synchronized Job job(String id) {
        try {
            return jobs.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void createScanJob(HttpExchange ex, Document req, String relates) throws IOException {
        Map<String, String> ticket = new HashMap<>();
        // ImagesToTransfer, ContentType and DocumentSizeAutoDetect are only recorded for
        // lastTicket; none of them changes the pages, so a ticket asking for fewer images than the
        // feeder holds still gets every sheet.
        for (String name : new String[] { "JobName", "Format", "ImagesToTransfer", "InputSource", "ContentType",
                "DocumentSizeAutoDetect", "ColorProcessing" }) {
            String v = text(req, SCA, name);
            if (v != null) {
                ticket.put(name, v);
            }
        }
        ticket.put("MediaWidth", childText(req, "InputMediaSize", "Width"));
        ticket.put("MediaHeight", childText(req, "InputMediaSize", "Height"));
        // Only the Width of the ticket's Resolution is read; a different Height is ignored and the
        // pages use the Width's dpi on both axes.
        ticket.put("Resolution", childText(req, "Resolution", "Width"));
        lastTicket = ticket;

        String format = ticket.getOrDefault("Format", "jfif");
        String color = ticket.getOrDefault("ColorProcessing", "RGB24");
        int dpi = parseInt(ticket.get("Resolution"), 200);
        String source = ticket.getOrDefault("InputSource", "Platen");
        int width = parseInt(ticket.get("MediaWidth"), 8500);
        int height = parseInt(ticket.get("MediaHeight"), 11000);
        // InputSource is not checked, so feeder and duplex scans are accepted even when
        // adfSupportsDuplex says otherwise, and whatever Format passes this check, the pages are
        // always JPEG data from page().
        if (!list("formats").contains(format) || !list("colors").contains(color)
                || !list("resolutions").contains(String.valueOf(dpi)) || !fits(width, height)) {
            replySoap(ex, 400, fault(relates, "InvalidArgs"));
            return;
        }
        Job job;
        synchronized (this) {
            job = new Job(nextJobId++);
            jobs.put(job.id, job);
        }
        // The feeder always yields adfSheets sheets (1 when unset or unreadable), so it never runs
        // empty; ADFDuplex doubles the count, e.g. 2 sheets give 4 pages.
        int sheets = source.startsWith("ADF") ? parseInt(settings.getProperty("adfSheets"), 1) : 1;
        int sides = "ADFDuplex".equals(source) ? 2 : 1;
        for (int i = 0; i < sheets * sides; i++) {
            job.pages.add(page(width, height, dpi, color, i));
        }
        replySoap(ex, 200, envelope(SCA + "/CreateScanJobResponse", relates,
                "<sca:CreateScanJobResponse><sca:JobId>" + job.id + "</sca:JobId><sca:JobToken>" + job.token
                        + "</sca:JobToken><sca:ImageInformation><sca:MediaFrontImageInfo><sca:PixelsPerLine>"
                        + (width * dpi / 1000) + "</sca:PixelsPerLine><sca:NumberOfLines>" + (height * dpi / 1000)
                        + "</sca:NumberOfLines></sca:MediaFrontImageInfo></sca:ImageInformation>"
                        + "</sca:CreateScanJobResponse>"));
    }

    private void retrieveImage(HttpExchange ex, Document req, String relates) throws IOException {
        Job job = job(text(req, SCA, "JobId"));
        if (job == null || !job.token.equals(text(req, SCA, "JobToken"))) {
            replySoap(ex, 400, fault(relates, "ClientErrorJobIdNotFound"));
            return;
        }
        synchronized (holdLock) {
            while (holdRetrieve && !job.canceled) {
                try {
                    holdLock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        byte[] image;
        synchronized (this) {
            if (job.canceled) {
                image = null;
            } else if (job.nextPage >= job.pages.size()) {
                replySoap(ex, 400, fault(relates, "ClientErrorNoImagesAvailable"));
                return;
            } else {
                image = job.pages.get(job.nextPage++);
                pagesSent++;
            }
        }
        if (image == null) {
            replySoap(ex, 400, fault(relates, "ClientErrorJobIdNotFound"));
            return;
        }
        String boundary = "MIMEBoundary" + UUID.randomUUID();
        String soap = envelope(SCA + "/RetrieveImageResponse", relates,
                "<sca:RetrieveImageResponse><sca:ScanData><xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\""
                        + " href=\"cid:image@stand-in\"/></sca:ScanData></sca:RetrieveImageResponse>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + boundary + "\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\n"
                + "Content-ID: <soap@stand-in>\r\n\r\n" + soap + "\r\n--" + boundary
                + "\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n"
                + "Content-ID: <image@stand-in>\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(image);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        reply(ex, 200, "multipart/related; type=\"application/xop+xml\"; boundary=\"" + boundary
                + "\"; start=\"<soap@stand-in>\"; start-info=\"application/soap+xml\"", out.toByteArray());
    }

    /** A page drawn from the job's settings: pixel size from size and resolution, colour mode. */
    public static byte[] page(int milliInchWidth, int milliInchHeight, int dpi, String color, int index) throws IOException {
        int w = Math.max(1, milliInchWidth * dpi / 1000);
        int h = Math.max(1, milliInchHeight * dpi / 1000);
        boolean gray = "Grayscale8".equals(color);
        BufferedImage img = new BufferedImage(w, h, gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        // A band across the top, one per page position, so pages can be told apart.
        Color[] bands = { new Color(200, 30, 30), new Color(30, 120, 200), new Color(30, 160, 60), new Color(220, 160, 20) };
        g.setColor(bands[index % bands.length]);
        g.fillRect(0, 0, w, h / 8);
        g.setColor(Color.BLACK);
        g.fillRect(w / 10, h / 4, w * 8 / 10, Math.max(1, h / 100));
        g.dispose();
        // The page's JFIF header gives the job's resolution in dots per inch, as a scanner's pages do.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
        IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree("javax_imageio_jpeg_image_1.0");
        IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
        jfif.setAttribute("resUnits", "1");
        jfif.setAttribute("Xdensity", String.valueOf(dpi));
        jfif.setAttribute("Ydensity", String.valueOf(dpi));
        meta.setFromTree("javax_imageio_jpeg_image_1.0", tree);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(new IIOImage(img, null, meta));
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private boolean fits(int w, int h) {
        int[] min = size("minimumSize");
        int[] max = size("maximumSize");
        return w >= min[0] && h >= min[1] && w <= max[0] && h <= max[1];
    }

    // ---------------------------------------------------------------- messages

    private String probeMatches(String relates) {
        return envelope(WSD + "/ProbeMatches", relates,
                "<wsd:ProbeMatches><wsd:ProbeMatch><wsa:EndpointReference><wsa:Address>" + uuid
                        + "</wsa:Address></wsa:EndpointReference><wsd:Types>wsdp:Device sca:ScanDeviceType</wsd:Types>"
                        + "<wsd:XAddrs>" + base() + "/device</wsd:XAddrs><wsd:MetadataVersion>1</wsd:MetadataVersion>"
                        + "</wsd:ProbeMatch></wsd:ProbeMatches>");
    }

    private String metadata(String relates) {
        return envelope("http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse", relates,
                "<mex:Metadata>"
                        + "<mex:MetadataSection Dialect=\"" + WSDP + "/ThisModel\"><wsdp:ThisModel><wsdp:Manufacturer>"
                        + xml(settings.getProperty("manufacturer")) + "</wsdp:Manufacturer><wsdp:ModelName>"
                        + xml(settings.getProperty("modelName")) + "</wsdp:ModelName></wsdp:ThisModel></mex:MetadataSection>"
                        + "<mex:MetadataSection Dialect=\"" + WSDP + "/ThisDevice\"><wsdp:ThisDevice><wsdp:FriendlyName>"
                        + xml(settings.getProperty("friendlyName")) + "</wsdp:FriendlyName></wsdp:ThisDevice></mex:MetadataSection>"
                        + "<mex:MetadataSection Dialect=\"" + WSDP + "/Relationship\"><wsdp:Relationship Type=\"" + WSDP
                        + "/host\"><wsdp:Host><wsa:EndpointReference><wsa:Address>" + uuid
                        + "</wsa:Address></wsa:EndpointReference><wsdp:Types>wsdp:Device</wsdp:Types></wsdp:Host>"
                        + "<wsdp:Hosted><wsa:EndpointReference><wsa:Address>" + base() + "/scan</wsa:Address>"
                        + "</wsa:EndpointReference><wsdp:Types>sca:ScannerServiceType</wsdp:Types>"
                        + "<wsdp:ServiceId>urn:uuid:scanner-service</wsdp:ServiceId></wsdp:Hosted>"
                        + "</wsdp:Relationship></mex:MetadataSection></mex:Metadata>");
    }

    /**
     * The request's list of wanted elements is not read: the answer always carries only
     * ScannerConfiguration, never ScannerDescription, ScannerStatus or DefaultScanTicket,
     * whichever the client asked for.
     */
    private String scannerElements(String relates) {
        StringBuilder colors = new StringBuilder();
        for (String c : list("colors")) {
            colors.append("<sca:ColorEntry>").append(c).append("</sca:ColorEntry>");
        }
        StringBuilder widths = new StringBuilder();
        StringBuilder heights = new StringBuilder();
        for (String r : list("resolutions")) {
            widths.append("<sca:Width>").append(r).append("</sca:Width>");
            heights.append("<sca:Height>").append(r).append("</sca:Height>");
        }
        String resolutions = "<sca:Widths>" + widths + "</sca:Widths><sca:Heights>" + heights + "</sca:Heights>";
        int[] min = size("minimumSize");
        int[] max = size("maximumSize");
        String minSize = "<sca:Width>" + min[0] + "</sca:Width><sca:Height>" + min[1] + "</sca:Height>";
        String maxSize = "<sca:Width>" + max[0] + "</sca:Width><sca:Height>" + max[1] + "</sca:Height>";
        StringBuilder formats = new StringBuilder();
        for (String f : list("formats")) {
            formats.append("<sca:FormatValue>").append(f).append("</sca:FormatValue>");
        }
        StringBuilder contentTypes = new StringBuilder();
        for (String c : list("contentTypes")) {
            contentTypes.append("<sca:ContentTypeValue>").append(c).append("</sca:ContentTypeValue>");
        }
        // The feeder's front and back reuse the platen's sizes, resolutions and colours, so the
        // feeder reports no limits of its own.
        String adfSide = "<sca:ADFMinimumSize>" + minSize + "</sca:ADFMinimumSize><sca:ADFMaximumSize>" + maxSize
                + "</sca:ADFMaximumSize><sca:ADFResolutions>" + resolutions + "</sca:ADFResolutions><sca:ADFColor>"
                + colors + "</sca:ADFColor>";
        return envelope(SCA + "/GetScannerElementsResponse", relates,
                "<sca:GetScannerElementsResponse><sca:ScannerElements><sca:ElementData Name=\"sca:ScannerConfiguration\" Valid=\"true\">"
                        + "<sca:ScannerConfiguration><sca:DeviceSettings><sca:FormatsSupported>" + formats
                        + "</sca:FormatsSupported><sca:ContentTypesSupported>" + contentTypes
                        + "</sca:ContentTypesSupported><sca:DocumentSizeAutoDetectSupported>"
                        + settings.getProperty("documentSizeAutoDetect") + "</sca:DocumentSizeAutoDetectSupported>"
                        + "</sca:DeviceSettings><sca:Platen><sca:PlatenColor>" + colors + "</sca:PlatenColor>"
                        + "<sca:PlatenMinimumSize>" + minSize + "</sca:PlatenMinimumSize><sca:PlatenMaximumSize>" + maxSize
                        + "</sca:PlatenMaximumSize><sca:PlatenResolutions>" + resolutions + "</sca:PlatenResolutions>"
                        + "</sca:Platen><sca:ADF><sca:ADFSupportsDuplex>" + settings.getProperty("adfSupportsDuplex")
                        + "</sca:ADFSupportsDuplex><sca:ADFFront>" + adfSide + "</sca:ADFFront><sca:ADFBack>" + adfSide
                        + "</sca:ADFBack></sca:ADF></sca:ScannerConfiguration></sca:ElementData></sca:ScannerElements>"
                        + "</sca:GetScannerElementsResponse>");
    }

    private String fault(String relates, String subcode) {
        return envelope(WSA + "/fault", relates,
                "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value><soap:Subcode><soap:Value>sca:" + subcode
                        + "</soap:Value></soap:Subcode></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + subcode
                        + "</soap:Text></soap:Reason></soap:Fault>");
    }

    private String envelope(String action, String relates, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap:Envelope xmlns:soap=\"" + SOAP + "\" xmlns:wsa=\"" + WSA
                + "\" xmlns:wsd=\"" + WSD + "\" xmlns:wsdp=\"" + WSDP + "\" xmlns:mex=\"" + MEX + "\" xmlns:sca=\"" + SCA
                + "\"><soap:Header><wsa:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</wsa:To>"
                + "<wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + UUID.randomUUID()
                + "</wsa:MessageID>" + (relates == null ? "" : "<wsa:RelatesTo>" + relates + "</wsa:RelatesTo>")
                + "</soap:Header><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    // ---------------------------------------------------------------- helpers

    private List<String> list(String key) {
        List<String> l = new ArrayList<>();
        for (String s : settings.getProperty(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    private int[] size(String key) {
        String[] s = settings.getProperty(key).split("x");
        return new int[] { Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()) };
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Document d, String ns, String name) {
        NodeList l = d.getElementsByTagNameNS(ns, name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    private static String childText(Document d, String parent, String child) {
        NodeList l = d.getElementsByTagNameNS(SCA, parent);
        if (l.getLength() == 0) {
            return null;
        }
        NodeList c = ((Element) l.item(0)).getElementsByTagNameNS(SCA, child);
        return c.getLength() == 0 ? null : c.item(0).getTextContent().trim();
    }

    private static String action(Document d) {
        String a = text(d, WSA, "Action");
        return a == null ? "" : a;
    }

    private static String messageId(Document d) {
        return text(d, WSA, "MessageID");
    }

    private static void replySoap(HttpExchange ex, int status, String soap) throws IOException {
        reply(ex, status, "application/soap+xml; charset=utf-8", soap.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
