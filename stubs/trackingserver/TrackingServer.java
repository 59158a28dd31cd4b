package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the tracking server at DataSender's SERVER_URL: an HTTPS server on loopback, at the
 * same path, with a self-signed certificate for localhost (localhost.p12 beside this file, password
 * changeit). It keeps each event that it receives and answers each with
 * {"name": the event's name, "data": its custom data}.
 */
public class TrackingServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    /** The events received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    /**
     * Starts the server on a free port. Then, as on a device that has the certificate installed,
     * makes this JVM trust it, and sets spilsdk.serverUrl to point the SDK at the server.
     */
    public TrackingServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/trackingserver/localhost.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android_event", this::handle);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        System.setProperty("spilsdk.serverUrl", "https://localhost:" + server.getAddress().getPort() + "/android_event");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = HttpsURLConnection.HTTP_OK;
        String reply;
        try {
            JSONObject event = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(event);
            reply = new JSONObject().put("name", event.optString("name")).put("data", event.opt("customData")).toString();
        } catch (JSONException e) {
            status = HttpsURLConnection.HTTP_BAD_REQUEST;
            reply = "Not a JSON event: " + e.getMessage();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
