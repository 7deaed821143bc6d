/*
 * Four tests feed the WSD scan classes SOAP replies built as strings, and check what they read
 * from them and which file format they ask the scanner for. Each reply is the ENV opening tag,
 * which declares the namespace prefixes, followed by a header or body. The test runs with the
 * plain Android Application, and the moral package is instrumented so ShadowCImageProcessing can
 * replace that class in it.
 */
package moral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Parsing of the scanner's SOAP replies and the choice of the format asked of the scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "moral",
        shadows = { ShadowCImageProcessing.class })
public class WsdMessageParsingTest {
    // Opening tag shared by every reply; s, a, dp and x are the prefixes the bodies below use.
    private static final String ENV = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:dp=\"http://schemas.xmlsoap.org/ws/2006/02/devprof\""
            + " xmlns:x=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\">";

    @Test
    public void createScanJobReplyGivesJobOrInvalidArgsFault() {
        CWSDCreateScanJobResponse ok = new CWSDCreateScanJobResponse(ENV + "<s:Header><a:Action>"
                + "http://schemas.microsoft.com/windows/2006/08/wdp/scan/CreateScanJobResponse</a:Action></s:Header><s:Body>"
                + "<x:CreateScanJobResponse><x:JobId>17</x:JobId><x:JobToken>t17</x:JobToken></x:CreateScanJobResponse>"
                + "</s:Body></s:Envelope>");
        assertFalse(ok.faultAction());
        assertEquals(17, ok.jobId());
        assertEquals("t17", ok.jobToken());

        // The addressing fault action marks a fault; the InvalidArgs subcode is read from the
        // nested Value, and no job id is read, so it stays 0.
        CWSDCreateScanJobResponse fault = new CWSDCreateScanJobResponse(ENV + "<s:Header><a:Action>"
                + "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault</a:Action></s:Header><s:Body><s:Fault><s:Code>"
                + "<s:Value>s:Sender</s:Value><s:Subcode><s:Value>x:InvalidArgs</s:Value></s:Subcode></s:Code>"
                + "</s:Fault></s:Body></s:Envelope>");
        assertTrue(fault.faultAction());
        assertTrue(fault.invalidArgs());
        assertEquals(0, fault.jobId());
    }

    @Test
    public void metadataKeepsOnlyTheScannerServiceAddress() {
        // Two hosted services are given, printer and scanner; in the scanner's entry Types comes
        // before the address, so the parser must not depend on that order.
        CWSDMetaDataResponse meta = new CWSDMetaDataResponse("urn:uuid:1", ENV + "<s:Body><dp:ThisModel>"
                + "<dp:Manufacturer>M</dp:Manufacturer><dp:ModelName>Model 1</dp:ModelName></dp:ThisModel>"
                + "<dp:Relationship>"
                + "<dp:Hosted><a:EndpointReference><a:Address>http://10.0.0.9/print</a:Address></a:EndpointReference>"
                + "<dp:Types xmlns:p=\"http://schemas.microsoft.com/windows/2006/08/wdp/print\">p:PrinterServiceType</dp:Types></dp:Hosted>"
                + "<dp:Hosted><dp:Types xmlns:sc=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\">sc:ScannerServiceType</dp:Types>"
                + "<a:EndpointReference><a:Address>http://10.0.0.9/scan</a:Address></a:EndpointReference></dp:Hosted>"
                + "</dp:Relationship></s:Body></s:Envelope>");
        assertEquals("Model 1", meta.modelName());
        assertEquals(Arrays.asList("http://10.0.0.9/scan"), meta.scannerAddresses());
    }

    @Test
    public void scannerElementsTellResolutionsFromSizesByTheirParents() {
        // Width appears under both PlatenResolutions and PlatenMinimumSize; only the first counts
        // as a resolution, and the value bad is dropped, leaving 300.
        CWSDScannerElementsResponse e = new CWSDScannerElementsResponse(ENV + "<s:Body><x:ScannerConfiguration>"
                + "<x:Platen><x:PlatenResolutions><x:Widths><x:Width>300</x:Width><x:Width>bad</x:Width></x:Widths>"
                + "</x:PlatenResolutions><x:PlatenMinimumSize><x:Width>1000</x:Width><x:Height>1200</x:Height>"
                + "</x:PlatenMinimumSize></x:Platen></x:ScannerConfiguration></s:Body></s:Envelope>");
        assertTrue(e.platenTagExists());
        assertFalse(e.adfTagExists());
        assertEquals(Arrays.asList(300), e.platenResolutionsWidths());
        assertEquals(1000, e.platenMinimumSizeWidth());
        assertEquals(1200, e.platenMinimumSizeHeight());
    }

    @Test
    public void formatAskedOfTheScannerFollowsColourAndPriority() {
        // The scanner offers png, tiff-single-g4 and jfif; PDF in black and white takes the tiff,
        // in colour the jfif, and PDF/A in colour gets no format at all.
        CWSDScannerFormats formats = new CWSDScannerFormats(Arrays.asList("png", "tiff-single-g4", "jfif"));
        assertEquals("tiff-single-g4", formats.fileFormatForScanner("PDF", "BlackAndWhite"));
        assertEquals("jfif", formats.fileFormatForScanner("PDF", "FullColor"));
        assertEquals("JFIF", CWSDScannerFormats.fileFormatForFileStorer("jfif"));
        assertNull(formats.fileFormatForScanner("PDF/A", "FullColor"));
        assertEquals("jfif", formats.fileFormatForScanner("DocuWorks", "Grayscale"));
    }
}
