package moral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import scanner.StandInWsdScanner;

/**
 * The WSD plug-in against the stand-in scanner: probe, metadata, scanner elements, scan job,
 * image retrieval, conversion and cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "moral", shadows = { ShadowCImageProcessing.class, ShadowCFileFormatChecker.class,
        ShadowCFileFormatConverter.class, ShadowCFileManager.class })
public class WsdScanServiceTest {
    // Recreated for every test; the tests read its recorded state (lastTicket, pagesSent,
    // canceledJobs) after a job ends.
    private StandInWsdScanner device;
    private IScanner scanner;
    // Set by onScannerFailed; also used as the assertNotNull message, so a failed connect shows
    // its reason.
    private String failure;
    // Paths reported through onFileStored, in the order they arrive.
    private final List<String> files = new ArrayList<>();
    // Null until the job reaches a terminal callback; then "completed", or "failed: "/"aborted: "
    // plus the code or reason, which is what the tests wait on.
    private String end;

    private final IScanStatusListener status = new IScanStatusListener() {
        public void onFileStored(int jobId, String fileName) { files.add(fileName); }
        public void onStarted(int jobId) { }
        public void onPaused(int jobId, String causeId) { }
        public void onResumed(int jobId) { }
        public void onCompleted(int jobId) { end = "completed"; }
        public void onFailed(int jobId, String errorCode) { end = "failed: " + errorCode; }
        public void onAborted(int jobId, String reason) { end = "aborted: " + reason; }
    };

    @Before
    public void setUp() throws Exception {
        device = new StandInWsdScanner().start(0);
        System.setProperty("moral.wsd.port", String.valueOf(device.port()));
        CFoundation.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Only a connected scanner is released; the failure and discovery tests may leave it null.
        if (scanner != null) {
            CScanService.releaseScanner(scanner);
        }
        device.stop();
        System.clearProperty("moral.wsd.port");
        CFoundation.shutdown();
    }

    // Polls up to 600 times with a 50 ms sleep, about 30 seconds, draining the main looper each
    // round because the callbacks are posted there. It does not fail on timeout; the caller's
    // assertions do. The final idle runs callbacks queued after the condition became true.
    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() throws InterruptedException {
        assertTrue(CScanService.getScanner(CWSDPlugin.SCAN_FUNCTION_ID, "127.0.0.1", 80, new IScannerListener() {
            public void onScanner(IScanner s) { scanner = s; }
            public void onScannerFailed(String message) { failure = message; }
        }, 5));
        idleUntil(() -> scanner != null || failure != null);
    }

    private IScanParameters parameters(String size, String resolution, String color, String format, String input,
                                       String plex, String name) {
        // Files go to the app's files dir under "scans", created if missing, so the stored-file
        // paths can be read back with java.io.
        IScanParameters p = scanner.createParameters();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scans");
        dir.mkdirs();
        p.setFileStoragePath(dir.getPath());
        p.setDocumentName(name);
        p.setScanSize(size);
        p.setScanDirection("SEF");
        p.setResolution(resolution);
        p.setColorMode(color);
        p.setFileFormat(format);
        p.setInputDevice(input);
        p.setPlex(plex);
        return p;
    }

    @Test
    public void capabilityComesFromTheScannerElements() throws Exception {
        connect();
        assertNotNull(failure, scanner);
        assertEquals("Stand-in WSD Scanner", scanner.serviceName());
        IScanCapability c = scanner.capability();
        assertTrue(c.colorModes().contains("FullColor") && c.colorModes().contains("Grayscale"));
        assertTrue(!c.colorModes().contains("BlackAndWhite"));
        assertTrue(c.resolutions().contains("300x300/dpi") && c.resolutions().contains("200x200/dpi"));
        assertTrue(c.scanSizes().contains("ISO-A4") && c.scanSizes().contains("NA-8.5x11"));
        assertTrue(!c.scanSizes().contains("Auto"));
        assertTrue(c.fileFormats().contains("JFIF") && c.fileFormats().contains("PDF"));
        assertTrue(!c.fileFormats().contains("DocuWorks"));
        assertTrue(c.plexes().contains("Duplex") && c.inputDevices().contains("ADF"));
    }

    @Test
    public void scannedPageFollowsTheTicket() throws Exception {
        connect();
        int seq = scanner.scan(parameters("ISO-A4", "200x200/dpi", "Grayscale", "JFIF", "Platen", "Simplex", "doc1"),
                status, 120);
        assertTrue(seq > 0);
        idleUntil(() -> end != null);
        assertEquals("completed", end);
        // Shows how the plug-in maps the request onto the ticket: Grayscale becomes Grayscale8 and
        // JFIF becomes jfif.
        assertEquals("Grayscale8", device.lastTicket.get("ColorProcessing"));
        assertEquals("jfif", device.lastTicket.get("Format"));
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith("doc1-1.jpg"));
        BufferedImage img = ImageIO.read(new File(files.get(0)));
        // A4 is 8.27 by 11.69 inches, so at 200 dpi the page is 8270*200/1000 = 1654 pixels wide
        // and 11690*200/1000 = 2338 high; one colour component confirms grayscale.
        assertEquals(8270 * 200 / 1000, img.getWidth());
        assertEquals(11690 * 200 / 1000, img.getHeight());
        assertEquals(1, img.getColorModel().getNumComponents());
    }

    @Test
    public void duplexFeederPagesBecomeOnePdf() throws Exception {
        connect();
        scanner.scan(parameters("NA-8.5x11", "300x300/dpi", "FullColor", "PDF", "ADF", "Duplex", "doc2"), status, 120);
        idleUntil(() -> end != null);
        assertEquals("completed", end);
        assertEquals("ADFDuplex", device.lastTicket.get("InputSource"));
        assertEquals(4, device.pagesSent);
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith("doc2.pdf"));
        // ISO-8859-1 maps each byte to one char, so the binary PDF survives as a string for the
        // marker checks; 8.5 inches at 300 dpi gives /Width 2550.
        String pdf = new String(java.nio.file.Files.readAllBytes(new File(files.get(0)).toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 4") && pdf.contains("/Width 2550"));
    }

    @Test
    public void cancelDuringRetrievalAbortsTheJob() throws Exception {
        connect();
        // With retrieval held, the job is still running when cancel is called.
        device.setHoldRetrieve(true);
        int seq = scanner.scan(parameters("ISO-A4", "200x200/dpi", "FullColor", "JFIF", "Platen", "Simplex", "doc3"),
                status, 120);
        // The ticket arriving shows the job was created on the device before the cancel.
        idleUntil(() -> device.lastTicket != null);
        Thread.sleep(300);
        assertTrue(scanner.cancel(seq));
        idleUntil(() -> end != null);
        assertTrue(end, end.startsWith("aborted"));
        // The cancel reached the device, and no file was stored for the unfinished job.
        assertEquals(1, device.canceledJobs);
        assertTrue(files.isEmpty());
    }

    @Test
    public void probeFindsTheScannerAndItsMetadata() throws Exception {
        System.setProperty("moral.wsd.multicast.address", "127.0.0.1");
        device.startDiscovery();
        List<CDiscoveredDeviceInformation> found = new ArrayList<>();
        CWSDeviceDiscovery discovery = new CWSDeviceDiscovery();
        try {
            assertTrue(discovery.start(found::add));
            idleUntil(() -> !found.isEmpty());
        } finally {
            discovery.stop();
            System.clearProperty("moral.wsd.multicast.address");
        }
        assertEquals(1, found.size());
        assertEquals("127.0.0.1", found.get(0).inet4Address());
        assertEquals("SD-100 Scan", found.get(0).modelName());
        assertEquals("Stand-in WSD Scanner", found.get(0).serviceName());
    }

    @Test
    public void unreachableScannerIsReported() throws Exception {
        // With the device stopped before connecting, the connection fails and onScannerFailed
        // carries the message checked below.
        device.stop();
        connect();
        assertEquals("Could not connect to the device.", failure);
    }
}
