/*
 * Stand-in for the dealer's SOAP service: the bullion and terminal web services the app calls
 * (SOAP 1.1, namespace http://tempuri.org/, .NET style) and the web-socket endpoint that receives
 * the app's trade notices. It runs on this machine with the JDK's HTTP server and Java-WebSocket,
 * and answers from its own state (see Dealer), seeded at each start from one data file.
 *
 * Settings (system properties):
 *   melvenex.port          HTTP port for main(), default 8095
 *   melvenex.socket.port   web-socket port for main(), default 8096
 *   melvenex.data          the data file, default stubs/service/data.properties (relative to the
 *                          working directory, i.e. the project root)
 *   melvenex.version       overrides the version that GetVersion answers
 */
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves SOAP 1.1 calls over HTTP and collects text messages from a web socket, both on 127.0.0.1.
 * start() loads Dealer state, starts the Notices server and waits up to ten seconds for onStart,
 * or for a server error that onError reports with a null connection, before binding HTTP; if that
 * bind fails, it closes the socket. handle() accepts only POSTs to paths ending in
 * BullionService.asmx or TerminalService.asmx and runs Dealer.call under the dealer's lock, which
 * log() and inquiries() also take for their copies. Results are wrapped in a SOAP envelope;
 * Dealer.Fault gives a Client fault and other runtime exceptions a Server fault, both with status
 * 500.
 */
public class ServiceStandIn {

    static final String NS = "http://tempuri.org/";

    private final Dealer dealer;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Notices socket;

    private ServiceStandIn(Dealer dealer, HttpServer http, ExecutorService pool, Notices socket) {
        this.dealer = dealer;
        this.http = http;
        this.pool = pool;
        this.socket = socket;
    }

    /** Starts a fresh instance (state read anew from the data file). Port 0 picks a free port. */
    public static ServiceStandIn start(int httpPort, int wsPort) throws IOException {
        Dealer dealer = Dealer.load();
        Notices socket = new Notices(wsPort);
        socket.start();
        try {
            if (!socket.started.await(10, TimeUnit.SECONDS) || socket.failure != null)
                throw new IOException("web socket port " + wsPort + " not usable", socket.failure);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            stopSocket(socket);
            throw e;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-stand-in");
            t.setDaemon(true);
            return t;
        });
        ServiceStandIn service = new ServiceStandIn(dealer, http, pool, socket);
        http.createContext("/", service::handle);
        http.setExecutor(pool);
        http.start();
        return service;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        stopSocket(socket);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return socket.getPort();
    }

    /** The trade notices received on the web socket, in arrival order. */
    public List<String> notices() {
        synchronized (socket.got) {
            return new ArrayList<>(socket.got);
        }
    }

    /** The service's log (device registrations, login and logout records), in arrival order. */
    public List<String> log() {
        synchronized (dealer) {
            return new ArrayList<>(dealer.log);
        }
    }

    /** The registration inquiries received, in arrival order. */
    public List<Map<String, String>> inquiries() {
        synchronized (dealer) {
            return new ArrayList<>(dealer.inquiries);
        }
    }

    public static void main(String[] args) throws Exception {
        ServiceStandIn s = start(Integer.getInteger("melvenex.port", 8095),
                Integer.getInteger("melvenex.socket.port", 8096));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Service stand-in: http://127.0.0.1:" + s.httpPort()
                + "/{BullionService,TerminalService}.asmx, ws://127.0.0.1:" + s.wsPort());
        new CountDownLatch(1).await();
    }

    // ---- HTTP / SOAP -----------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean bullion = path.endsWith("/BullionService.asmx");
            if (!bullion && !path.endsWith("/TerminalService.asmx")) {
                send(ex, 404, "text/plain", "Not found: " + path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST a SOAP 1.1 request");
                return;
            }
            String method = "?";
            try {
                Element call = soapCall(ex.getRequestBody());
                method = call.getLocalName();
                Map<String, String> params = new LinkedHashMap<>();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        params.put(n.getLocalName(), n.getTextContent().trim());
                Object result;
                synchronized (dealer) {
                    result = dealer.call(bullion, method, params);
                }
                if (!method.equals("GetGroupLiveRates") && !method.equals("GetLiveRateDetail"))
                    System.out.println("[soap] " + method + " " + params.keySet() + " -> " + shorten(result));
                String content = result instanceof Dealer.Xml ? result.toString() : esc(result.toString());
                send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NS + "\"><"
                        + method + "Result>" + content + "</" + method + "Result></" + method + "Response>"));
            } catch (Dealer.Fault | RuntimeException e) {
                String message = e instanceof Dealer.Fault ? e.getMessage()
                        : "Server was unable to process request. ---> " + e;
                System.out.println("[soap] " + method + " fault: " + message);
                send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:"
                        + (e instanceof Dealer.Fault ? "Client" : "Server") + "</faultcode><faultstring>"
                        + esc(message) + "</faultstring><detail /></soap:Fault>"));
            }
        } finally {
            ex.close();
        }
    }

    /** The element inside soap:Body, i.e. {@code <Method xmlns="http://tempuri.org/">...}. */
    private static Element soapCall(InputStream body) throws Dealer.Fault {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element envelope = f.newDocumentBuilder().parse(body).getDocumentElement();
            Element b = firstChild(envelope, "Body");
            Element call = b == null ? null : firstChild(b, null);
            if (call == null)
                throw new Dealer.Fault("No method in the SOAP body");
            return call;
        } catch (Dealer.Fault e) {
            throw e;
        } catch (Exception e) {
            throw new Dealer.Fault("Bad SOAP request: " + e.getMessage());
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String shorten(Object result) {
        String s = result.toString();
        return s.length() > 160 ? s.substring(0, 160) + "..." : s;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- web socket ------------------------------------------------------------------------

    private static void stopSocket(Notices socket) {
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Receives the trade notices the app sends after an order and prints each one. */
    private static final class Notices extends WebSocketServer {
        final List<String> got = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Notices(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            got.add(message);
            System.out.println("[notice] " + message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            if (conn == null) {
                failure = e;
                started.countDown();
            }
            System.out.println("[notice] error: " + e);
        }
    }
}
