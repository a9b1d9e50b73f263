// Host stand-in for the app-list server (a cross-promotion ad service): an HTTP server on
// 127.0.0.1 that answers the list of apps it is given, in the shape the app parses, and serves
// their icons. It keeps a log of the list requests it gets.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListServer {
    /** Each list request: its method and body. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final List<byte[]> icons = new ArrayList<>();
    private String reply = "{\"data1\":{\"app_list_icon\":[]}}";

    public AppListServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address of the list. */
    public String url() {
        return base() + "/list";
    }

    /** Answers the list with app i named names[i], of package packages[i], with PNG icons[i]. */
    public void setApps(String[] names, String[] packages, byte[][] icons) throws JSONException {
        JSONArray apps = new JSONArray();
        this.icons.clear();
        for (int i = 0; i < names.length; i++) {
            this.icons.add(icons[i]);
            apps.put(new JSONObject().put("app_name", names[i]).put("package_name", packages[i])
                    .put("photo_ad_icon_url", base() + "/icon/" + i));
        }
        reply = new JSONObject().put("data1", new JSONObject().put("app_list_icon", apps)).toString();
    }

    /** Answers the list with this body as it is. */
    public void setReply(String reply) {
        this.reply = reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/list")) {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    request.write(buffer, 0, n);
                }
            }
            log.add(exchange.getRequestMethod() + " " + request.toString("UTF-8"));
            body = reply.getBytes("UTF-8");
        } else if (path.startsWith("/icon/")) {
            body = icons.get(Integer.parseInt(path.substring(6)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
