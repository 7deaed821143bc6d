/*
 * Parses a CreateScanJob reply body with a pull parser, extracting the job id and token and
 * flagging SOAP faults. A tag handler registers the elements of interest and, for each parser
 * event, returns an id that is compared against the ids handed out by add. Text events are routed
 * by that id. Parsing runs once, in the constructor, and any exception is only logged. In that
 * case the fields keep their defaults: id 0, a null token and both flags false.
 */
package moral;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

class CWSDCreateScanJobResponse {
    private int mJobId = 0;
    private String mJobToken = null;
    private boolean mFaultAction = false;
    private boolean mInvalidArgs = false;

    boolean faultAction() {
        return mFaultAction;
    }

    boolean invalidArgs() {
        return mInvalidArgs;
    }

    int jobId() {
        return mJobId;
    }

    String jobToken() {
        return mJobToken;
    }

    CWSDCreateScanJobResponse(String str) {
        parse(str);
    }

    private void parse(String body) {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader(body));

            CWSDXmlPullParsingTagsHandler tagHandler = new CWSDXmlPullParsingTagsHandler();
            final int JobId = tagHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler(
                    "JobId", CWSDMessage$ENamespace.SCA.url()));
            final int JobToken = tagHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler(
                    "JobToken", CWSDMessage$ENamespace.SCA.url()));
            final int Action = tagHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler(
                    "Action", CWSDMessage$ENamespace.WSA.url()));
            // Registered with Code, Subcode and Value as chained child handlers. Text routed to
            // this id is expected to be a prefixed name such as p:Local.
            final int Fault = tagHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler(
                    "Fault", CWSDMessage$ENamespace.SOAP2.url())
                    .childHandler("Code", CWSDMessage$ENamespace.SOAP2.url())
                    .childHandler("Subcode", CWSDMessage$ENamespace.SOAP2.url())
                    .childHandler("Value", CWSDMessage$ENamespace.SOAP2.url()));

            int evt = xpp.getEventType();
            while (evt != XmlPullParser.END_DOCUMENT) {
                int tag_id = tagHandler.handleEvent(evt, xpp);

                switch (evt) {
                    case XmlPullParser.TEXT:
                        if (tag_id == JobId) {
                            try {
                                // A non-numeric id is logged and leaves mJobId at 0.
                                mJobId = Integer.parseInt(xpp.getText().trim());
                            } catch (NumberFormatException e) {
                                CLog.e(e.getMessage(), e);
                            }
                        } else if (tag_id == JobToken) {
                            mJobToken = xpp.getText().trim();
                        } else if (tag_id == Action) {
                            String action = xpp.getText().trim();
                            // After trim, the first pattern rarely matches. The second removes
                            // everything up to the last slash, keeping the final segment, so
                            // "x/y/fault" becomes "fault".
                            action = action.replaceAll("/?\\s+$", "");
                            action = action.replaceAll(".*/", "");
                            if ("fault".equals(action)) {
                                mFaultAction = true;
                            }
                        } else if (tag_id == Fault) {
                            String value = xpp.getText().trim();
                            // Splits a name like "p:InvalidArgs" and resolves prefix p through the
                            // parser's in-scope namespaces. Only the SCA namespace paired with
                            // InvalidArgs sets the flag.
                            String[] array = value.split(":");
                            if (array.length > 1) {
                                String ns = xpp.getNamespace(array[0]);
                                if (CWSDMessage$ENamespace.SCA.url().equals(ns) && "InvalidArgs".equals(array[1])) {
                                    mInvalidArgs = true;
                                }
                            }
                        }
                        break;
                }

                evt = xpp.next();
            }
        } catch (Exception e) {
            CLog.e(e.getMessage(), e);
        }
    }
}
