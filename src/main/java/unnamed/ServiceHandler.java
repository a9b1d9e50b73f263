/*
 * Performs one blocking HTTP exchange with the app-list server, sending this app's package name as
 * a single form field. The caller must not run it on the main thread. Any failure, whether an
 * encoding error, a connection error or a non-200 status, comes back as null, so null is the only
 * failure signal callers check.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Asks the app-list server for the apps to promote. */
public class ServiceHandler {

    /**
     * Sends packageName to url, in the body for method 2 (POST), in the query for method 1 (GET),
     * and returns the response body; null when the call fails.
     */
    public String makeServiceCall(String url, int method, String packageName) {
        try {
            String params = "package_name=" + URLEncoder.encode(packageName, "UTF-8");
            // Only method 2 keeps the bare URL and sends the parameters in the body. Every other
            // value, not just 1, appends them as a query string and uses the connection's default
            // GET.
            HttpURLConnection connection = (HttpURLConnection) new URL(method == 2 ? url : url + "?" + params).openConnection();
            if (method == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Closing the output stream finishes the request body before getResponseCode sends
                // the request and waits for the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
            }
            // Any status other than 200, redirects and errors included, gives null without reading
            // a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The response is copied in 4 KB chunks until read returns -1 at end of stream.
                // Bytes are decoded as UTF-8 only once everything has been read, so a multibyte
                // character split across chunks stays whole.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
