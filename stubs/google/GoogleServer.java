// Stand-in for Google's sign-in and Google Bookmarks, answering the calls that GoogleBookmarkManager
// makes: an HTTPS server on 127.0.0.1:443 (its key is the one in the key store that
// javax.net.ssl.trustStore names), keeping each account's bookmarks in memory. Its cookies are
// Secure, as the session's are. The accounts are those of stubs/google/accounts.properties;
// sign-in is a plain password check.
package google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GoogleServer implements HttpHandler {

    private static GoogleServer sServer;

    private final Properties mAccounts = new Properties();
    /** Signed-in sessions: SID cookie to email. */
    private final Map<String, String> mSessions = new HashMap<String, String>();
    /** The upload form's sig of each session. */
    private final Map<String, String> mSigs = new HashMap<String, String>();
    /** Each account's bookmarks by url: title, labels joined by '\n', time stamp in microseconds. */
    private final Map<String, Map<String, String[]>> mBookmarks = new HashMap<String, Map<String, String[]>>();

    /** Starts the server once in this JVM. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            GoogleServer server = new GoogleServer();
            InputStream accounts = new FileInputStream("stubs/google/accounts.properties");
            server.mAccounts.load(accounts);
            accounts.close();
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream store = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
            keys.load(store, password);
            store.close();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server);
            https.start();
            sServer = server;
        } catch (Exception e) {
            throw new IllegalStateException("The Google stand-in cannot start", e);
        }
    }

    private static Map<String, String> parse(String text, String separator) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1).trim(), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void setCookie(HttpExchange exchange, String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Domain=.google.com; Path=/; Secure");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&");
        Map<String, String> cookies = parse(exchange.getRequestHeaders().getFirst("Cookie"), ";");
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "&");
        String sid = cookies.get("SID");
        int status = 200;
        StringBuilder body = new StringBuilder("OK");
        synchronized (this) {
            String user = mSessions.get(sid);
            if (path.equals("/accounts/ServiceLogin")) {
                setCookie(exchange, "GALX", newToken());
            } else if (path.equals("/ServiceLoginAuth")) {
                String email = form.get("Email");
                String password = email == null ? null : mAccounts.getProperty(email);
                if (form.get("GALX") != null && form.get("GALX").equals(cookies.get("GALX"))
                        && password != null && password.equals(form.get("Passwd"))) {
                    sid = newToken();
                    // Sessions made here last until the JVM stops; none expires or is signed out,
                    // unlike Google's.
                    mSessions.put(sid, email);
                    mSigs.put(sid, newToken());
                    // Only SID is set on sign-in, where Google sets several session cookies.
                    setCookie(exchange, "SID", sid);
                }
            } else if (user == null) {
                // A request without a signed-in session gets a bare 401 here, where Google sends
                // the browser on to its sign-in page.
                status = 401;
            } else if (path.equals("/bookmarks/") && "xml".equals(query.get("output"))) {
                body.setLength(0);
                body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml_api_reply version=\"1\"><bookmarks>");
                for (Map.Entry<String, String[]> mark : bookmarksOf(user).entrySet()) {
                    body.append("<bookmark><title>").append(escape(mark.getValue()[0])).append("</title><url>")
                            .append(escape(mark.getKey())).append("</url><timestamp>").append(mark.getValue()[2])
                            .append("</timestamp><labels>");
                    for (String label : mark.getValue()[1].split("\n")) {
                        if (label.length() > 0) {
                            body.append("<label>").append(escape(label)).append("</label>");
                        }
                    }
                    body.append("</labels></bookmark>");
                }
                body.append("</bookmarks></xml_api_reply>");
            } else if (path.equals("/bookmarks/mark") && "upload".equals(query.get("op"))) {
                body.setLength(0);
                // The upload page holds only the script line that carries the sig; Google's page
                // is a full HTML form around it.
                body.append("<script>var urlModLabel = \"/bookmarks/mark?op=modlabel&sig=")
                        .append(mSigs.get(sid)).append("\";</script>");
            } else if (path.equals("/bookmarks/mark") && "upload_selection".equals(query.get("op"))
                    && mSigs.get(sid).equals(form.get("sig"))) {
                String delimiter = form.containsKey("delimiter") ? form.get("delimiter") : ",";
                for (String key : form.keySet()) {
                    if (key.startsWith("bm_")) {
                        String n = key.substring(3);
                        String labels = String.join("\n", form.getOrDefault("lbl_" + n, "").split(Pattern.quote(delimiter)));
                        bookmarksOf(user).put(form.get("url_" + n), new String[] {form.getOrDefault("ttl_" + n, ""), labels,
                                String.valueOf(System.currentTimeMillis() * 1000)});
                    }
                }
            } else {
                status = 404;
            }
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Map<String, String[]> bookmarksOf(String user) {
        if (!mBookmarks.containsKey(user)) {
            mBookmarks.put(user, new LinkedHashMap<String, String[]>());
        }
        return mBookmarks.get(user);
    }
}
