/*
 * Stand-in for a printer that scans on a scan command and sends the pages by FTP (the app's
 * Printing/ScanRequester + PseudoFtpServer path). On 127.0.0.1 it takes the scan command (one JSON
 * line on TCP port 50000), answers {"Result":"true"} when it can scan with those settings, then
 * logs in to the app's FTP receiver (the command's "Port", "User" and "Pass", at the address the
 * command came from) and stores the pages: JPEG files, or one PDF, drawn from the command's size,
 * resolution and colour. It keeps the last command it received so a run can be checked.
 */
package scanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StandInFtpScanner {
    public static final int COMMAND_PORT = 50000;
    /** Number of sheets lying in the feeder for each feeder scan. */
    private static final int FEEDER_SHEETS = 2;

    private ServerSocket server;
    /** Last scan command received. */
    public volatile JSONObject lastCommand;

    public StandInFtpScanner start() throws IOException {
        // The fixed port can be held for a moment by another program's outgoing connection.
        for (int i = 0; ; i++) {
            try {
                server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), COMMAND_PORT));
                break;
            } catch (IOException e) {
                server.close();
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (Exception e) {
                    // closed, or a broken command connection
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        JSONObject command = new JSONObject(in.readLine());
        lastCommand = command;
        String format = command.optString("Format");
        boolean ok = format.equals("jpg") || format.equals("pdf");
        OutputStream out = s.getOutputStream();
        out.write((new JSONObject().put("Result", ok ? "true" : "false")
                .put("Reason", ok ? "" : "The file format is not supported.").toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        if (ok) {
            InetAddress phone = s.getInetAddress();
            Thread upload = new Thread(() -> {
                try {
                    upload(phone, command);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            upload.setDaemon(true);
            upload.start();
        }
    }

    private void upload(InetAddress phone, JSONObject command) throws Exception {
        int milliInchWidth = command.optString("Size").equals("letter") ? 8500 : 8270;
        int milliInchHeight = command.optString("Size").equals("letter") ? 11000 : 11690;
        int dpi = Integer.parseInt(command.optString("Resolution", "200"));
        String color = command.optString("Color").equals("gray") ? "Grayscale8" : "RGB24";
        String source = command.optString("Source");
        int count = source.equals("flatbed") ? 1 : FEEDER_SHEETS * (source.equals("feeder2sides") ? 2 : 1);
        List<byte[]> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pages.add(StandInWsdScanner.page(milliInchWidth, milliInchHeight, dpi, color, i));
        }
        Socket control = null;
        // The receiver starts listening once it has answered; give it a moment.
        for (int i = 0; i < 50 && control == null; i++) {
            try {
                control = new Socket(phone, command.getInt("Port"));
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        if (control == null) {
            throw new IOException("FTP receiver not reachable");
        }
        try (Socket c = control) {
            BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
            PrintWriter w = new PrintWriter(c.getOutputStream(), true);
            reply(r);
            send(w, r, "USER " + command.getString("User"));
            send(w, r, "PASS " + command.getString("Pass"));
            send(w, r, "TYPE I");
            if (command.optString("Format").equals("pdf")) {
                java.io.File tmp = java.io.File.createTempFile("stand-in-scan", ".pdf");
                JpegPdfWriter.writePdf(pages, tmp);
                store(w, r, "scan.pdf", java.nio.file.Files.readAllBytes(tmp.toPath()));
                tmp.delete();
            } else {
                for (int i = 0; i < pages.size(); i++) {
                    store(w, r, "scan-" + (i + 1) + ".jpg", pages.get(i));
                }
            }
            send(w, r, "QUIT");
        }
    }

    private void store(PrintWriter w, BufferedReader r, String name, byte[] bytes) throws IOException {
        String pasv = send(w, r, "PASV");
        Matcher m = Pattern.compile("\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)\\)").matcher(pasv);
        if (!m.find()) {
            throw new IOException("no passive address: " + pasv);
        }
        String host = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
        int port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
        try (Socket data = new Socket(host, port)) {
            send(w, r, "STOR " + name);
            data.getOutputStream().write(bytes);
        }
        reply(r);
    }

    private String send(PrintWriter w, BufferedReader r, String line) throws IOException {
        w.print(line + "\r\n");
        w.flush();
        return reply(r);
    }

    private String reply(BufferedReader r) throws IOException {
        String line = r.readLine();
        if (line == null || line.startsWith("4") || line.startsWith("5")) {
            throw new IOException("FTP error: " + line);
        }
        return line;
    }
}
