/*
 * Stand-in for the live class server behind https://live-service.example/api/blade-app/videotape/
 * (it can't be had here), JDK only. It serves startSuccess, getSignCount, endSuccess and
 * pushAlarmMsg from a tab-separated data file of live classes (liveId, countStu, signed-in count,
 * lecturerName, courseDay yyyy-MM-dd, courseType, courseStartTime and courseEndTime HH:mm:ss),
 * and writes down what endSuccess and pushAlarmMsg were told.
 *
 * The app's URLs stay as they are: the port is an HTTP proxy that takes CONNECT
 * live-service.example:443 and then speaks HTTPS itself, with the certificate that
 * tools/live-service-cert.sh makes. Point the app's JVM at it with -Dhttps.proxyHost=localhost
 * -Dhttps.proxyPort=PORT and trust that certificate through -Djavax.net.ssl.trustStore.
 *
 * java -cp target/classes example.liveservice.LiveServiceStandIn PORT DATA_FILE KEYSTORE
 */
package example.liveservice;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveServiceStandIn {
    private static final String PREFIX = "/api/blade-app/videotape/";

    private final Map<String, String[]> classes = new HashMap<>();
    /** What endSuccess and pushAlarmMsg were told, as "endSuccess liveId=1&count=2". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public LiveServiceStandIn(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] row = line.split("\t");
                classes.put(row[0], row);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new LiveServiceStandIn(Paths.get(args[1])).start(Integer.parseInt(args[0]), args[2], "changeit");
        System.out.println("live class server stand-in on port " + args[0]);
        Thread.currentThread().join();
    }

    public void start(int port, String keystore, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        // Binds only to the loopback address, so the app's JVM must run on the same machine.
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(ssl, socket), "live-service");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "live-service-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(SSLContext ssl, Socket plain) {
        try (Socket socket = plain) {
            String connect = readHead(socket.getInputStream());
            // The host and port named after CONNECT are never read. A tunnel to any host is
            // answered by this server, where a real proxy would forward it to the host named.
            if (!connect.startsWith("CONNECT ")) {
                write(socket.getOutputStream(), "405 Method Not Allowed", "only CONNECT is proxied");
                return;
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, null, socket.getPort(), false)) {
                tls.setUseClientMode(false);
                // Only one request is read per tunnel. Its method and headers are not checked, and
                // any body is never read; the answer then closes the connection.
                String request = readHead(tls.getInputStream());
                String target = request.split(" ")[1];
                int question = target.indexOf('?');
                String path = question < 0 ? target : target.substring(0, question);
                String query = question < 0 ? "" : target.substring(question + 1);
                write(tls.getOutputStream(), "200 OK", answer(path, query));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("live-service: " + e);
        }
    }

    /** The JSON answer to one call. */
    String answer(String path, String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] live = classes.get(params.get("liveId"));
        String call = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        if (live == null) {
            return "{\"code\":400,\"success\":false,\"msg\":\"no such live class\"}";
        }
        switch (call) {
            case "startSuccess":
                long countDown = Duration.between(LocalDateTime.now(),
                        LocalDateTime.parse(live[4] + "T" + live[7])).getSeconds();
                return "{\"code\":200,\"success\":true,\"data\":{\"countDown\":" + countDown
                        + ",\"countStu\":" + live[1] + ",\"lecturerName\":\"" + live[3]
                        + "\",\"courseDay\":\"" + live[4] + "\",\"courseType\":\"" + live[5]
                        + "\",\"courseStartTime\":\"" + live[6] + "\",\"courseEndTime\":\"" + live[7] + "\"}}";
            case "getSignCount":
                return "{\"code\":200,\"success\":true,\"data\":" + live[2] + "}";
            case "endSuccess":
            case "pushAlarmMsg":
                calls.add(call + " " + query);
                return "{\"code\":200,\"success\":true,\"data\":{}}";
            default:
                return "{\"code\":404,\"success\":false,\"msg\":\"no such call\"}";
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String text = head.toString(StandardCharsets.UTF_8);
            if (text.endsWith("\r\n\r\n")) {
                return text;
            }
        }
        return head.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, String status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
