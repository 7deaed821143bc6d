/*
 * Stand-in for a network printer, which cannot be had here. It answers on 127.0.0.1 only:
 * SNMP v1/v2c GET and GETNEXT requests (snmp4j) from a small MIB built from its own settings file
 * (src/test/resources/printer/stand-in-printer.properties: model, status, toner levels,
 * capabilities), and it announces itself as a _printer._tcp Bonjour service over mDNS (jmdns).
 * Its job receiver (LpdReceiver, in this folder) starts first, on a free port, which the port table
 * and the announcement then give; it stops with the printer.
 */
package printer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class StandInPrinter {
    /** Settings file on the test class path. */
    public static final String SETTINGS_RESOURCE = "/printer/stand-in-printer.properties";
    public static final String MDNS_TYPE = "_printer._tcp.local.";

    /** A job receiver of the same printer, started and stopped with it. */
    public interface Receiver {
        void start() throws IOException;

        void stop();
    }

    private final Properties settings;
    /**
     * Filled once from the settings; apart from the job port row that start() adds, the status,
     * error bits, page count and toner levels stay as configured for the whole run, whereas a real
     * printer's values change as it prints.
     */
    private final NavigableMap<OID, Variable> mib = new TreeMap<>();
    private final List<Receiver> receivers = new ArrayList<>();
    private final List<String> snmpRequests = new ArrayList<>();
    private Snmp snmp;
    private int snmpPort;
    private JmDNS jmdns;

    public StandInPrinter(Properties settings) {
        this.settings = settings;
        buildMib();
        receivers.add(new LpdReceiver());
    }

    /** The job receiver of the given kind, e.g. getReceiver(LpdReceiver.class). */
    public <T extends Receiver> T getReceiver(Class<T> type) {
        for (Receiver r : receivers) {
            if (type.isInstance(r)) {
                return type.cast(r);
            }
        }
        return null;
    }

    /** The settings file that comes with the stand-in. */
    public static Properties loadSettings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = StandInPrinter.class.getResourceAsStream(SETTINGS_RESOURCE)) {
            if (in == null) {
                throw new IOException("missing " + SETTINGS_RESOURCE);
            }
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    public int getSnmpPort() {
        return snmpPort;
    }

    /** OIDs of the SNMP requests received so far, one entry per variable binding. */
    public synchronized List<String> getSnmpRequests() {
        return new ArrayList<>(snmpRequests);
    }

    /** Starts the receivers, then the SNMP agent on a free port of 127.0.0.1 and mDNS. */
    public synchronized StandInPrinter start() throws IOException {
        for (Receiver r : receivers) {
            r.start();
        }
        put("1.3.6.1.4.1.2699.1.2.1.3.1.1.6.1.1", new Integer32(getReceiver(LpdReceiver.class).port()));
        DefaultUdpTransportMapping transport =
                new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName("127.0.0.1"), 0));
        snmp = new Snmp(transport);
        snmp.addCommandResponder(new Responder());
        snmp.listen();
        snmpPort = transport.getListenAddress().getPort();
        announce();
        return this;
    }

    public synchronized void stop() {
        for (Receiver r : receivers) {
            r.stop();
        }
        if (jmdns != null) {
            try {
                jmdns.unregisterAllServices();
                jmdns.close();
            } catch (IOException ignored) {
            }
            jmdns = null;
        }
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException ignored) {
            }
            snmp = null;
        }
    }

    private void announce() throws IOException {
        jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "standin-printer");
        Map<String, String> txt = new HashMap<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("mdns.") && !key.equals("mdns.name")) {
                txt.put(key.substring(5), settings.getProperty(key));
            }
        }
        jmdns.registerService(ServiceInfo.create(MDNS_TYPE, settings.getProperty("mdns.name", "StandIn"),
                getReceiver(LpdReceiver.class).port(), 0, 0, txt));
    }

    // The printer MIB rows the app reads (RFC 1213 system, RFC 2790 host resources, RFC 3805
    // printer MIB, PWG port monitor MIB), filled from the settings.
    private void buildMib() {
        put("1.3.6.1.2.1.1.1.0", new OctetString(settings.getProperty("description", "")));
        put("1.3.6.1.2.1.1.2.0", new OID(settings.getProperty("object.id", "1.3.6.1.4.1.99999")));
        put("1.3.6.1.2.1.25.3.2.1.2.1", new OID("1.3.6.1.2.1.25.3.1.5"));
        put("1.3.6.1.2.1.25.3.2.1.5.1", new Integer32(intSetting("device.status", 2)));
        put("1.3.6.1.2.1.25.3.5.1.1.1", new Integer32(intSetting("printer.status", 3)));
        put("1.3.6.1.2.1.25.3.5.1.2.1", OctetString.fromHexString(settings.getProperty("printer.errors", "00:00")));
        put("1.3.6.1.2.1.43.10.2.1.4.1.1", new Counter32(intSetting("page.count", 0)));
        put("1.3.6.1.2.1.43.10.2.1.6.1.1", new Integer32(intSetting("colorants", 1)));
        String[] toners = settings.getProperty("toners", "").split(",");
        for (int i = 0; i < toners.length; i++) {
            String color = toners[i].trim();
            if (color.isEmpty()) {
                continue;
            }
            String[] level = settings.getProperty("toner." + color, "0/100").split("/");
            int index = i + 1;
            put("1.3.6.1.2.1.43.11.1.1.5.1." + index, new Integer32(3));
            put("1.3.6.1.2.1.43.11.1.1.8.1." + index, new Integer32(Integer.parseInt(level[1].trim())));
            put("1.3.6.1.2.1.43.11.1.1.9.1." + index, new Integer32(Integer.parseInt(level[0].trim())));
            put("1.3.6.1.2.1.43.12.1.1.4.1." + index, new OctetString(color));
        }
        String[] media = settings.getProperty("media.max", "0x0").split("x");
        put("1.3.6.1.2.1.43.13.4.1.3.1.1", new Integer32(4));
        put("1.3.6.1.2.1.43.13.4.1.5.1.1", new Integer32(Integer.parseInt(media[0].trim())));
        put("1.3.6.1.2.1.43.13.4.1.6.1.1", new Integer32(Integer.parseInt(media[1].trim())));
        put("1.3.6.1.2.1.43.13.4.1.9.1.1", new Integer32(intSetting("duplex", 5)));
        String[] languages = settings.getProperty("languages", "").split(",");
        for (int i = 0; i < languages.length; i++) {
            if (!languages[i].trim().isEmpty()) {
                put("1.3.6.1.2.1.43.15.1.1.2.1." + (i + 1), new Integer32(Integer.parseInt(languages[i].trim())));
            }
        }
        String[] finishers = settings.getProperty("finishers", "").split(",");
        for (int i = 0; i < finishers.length; i++) {
            if (!finishers[i].trim().isEmpty()) {
                put("1.3.6.1.2.1.43.30.1.1.2.1." + (i + 1), new Integer32(Integer.parseInt(finishers[i].trim())));
            }
        }
        put("1.3.6.1.4.1.2699.1.2.1.3.1.1.5.1.1", new Integer32(8));
    }

    private void put(String oid, Variable value) {
        mib.put(new OID(oid), value);
    }

    private int intSetting(String key, int defaultValue) {
        return Integer.parseInt(settings.getProperty(key, Integer.toString(defaultValue)).trim());
    }

    private class Responder implements CommandResponder {
        @Override
        public void processPdu(CommandResponderEvent event) {
            PDU request = event.getPDU();
            // Only GET and GETNEXT are served here: GETBULK, SET and every other request type get
            // no reply at all, so a manager times out instead of getting the bulk result or error
            // response a standard SNMP agent sends.
            if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
                return;
            }
            String community = new String(event.getSecurityName(), StandardCharsets.US_ASCII);
            if (!community.equals(settings.getProperty("snmp.community", "public"))) {
                return;
            }
            boolean v1 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1;
            PDU response = new PDU();
            response.setType(PDU.RESPONSE);
            response.setRequestID(request.getRequestID());
            for (int i = 0; i < request.size(); i++) {
                OID oid = request.get(i).getOid();
                synchronized (StandInPrinter.this) {
                    snmpRequests.add(oid.toDottedString());
                }
                Map.Entry<OID, Variable> found;
                if (request.getType() == PDU.GET) {
                    Variable v = mib.get(oid);
                    found = v == null ? null : new java.util.AbstractMap.SimpleEntry<>(oid, v);
                } else {
                    found = mib.higherEntry(oid);
                }
                if (found != null) {
                    response.add(new VariableBinding(found.getKey(), found.getValue()));
                } else if (v1) {
                    // SNMPv1 has no exception values: the whole request fails with noSuchName.
                    response.clear();
                    response.setRequestID(request.getRequestID());
                    response.addAll(request.getVariableBindings());
                    response.setErrorStatus(PDU.noSuchName);
                    response.setErrorIndex(i + 1);
                    break;
                } else {
                    // Every GET for a missing variable gets noSuchObject, even when the object
                    // exists and only the instance is absent, where an RFC 3416 agent answers
                    // noSuchInstance; a GETNEXT past the last row gets endOfMibView.
                    response.add(new VariableBinding(oid,
                            request.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView));
                }
            }
            try {
                event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                        event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(),
                        response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            } catch (MessageException e) {
                e.printStackTrace();
            }
            event.setProcessed(true);
        }
    }
}
