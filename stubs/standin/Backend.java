// Stand-in for the app's backend https://backend.example/xinsta_api/: get_update.php answers the
// newest release of data/releases.json (read with org.json) when it is newer than the posted
// version_name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend implements HttpHandler {
    private final Path releases;

    Backend(Path releases) {
        this.releases = releases;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())
                    || !ex.getRequestURI().getPath().equals("/xinsta_api/get_update.php")) {
                StandIns.send(ex, 404, "text/plain", "not found");
                return;
            }
            String posted = multipartField(ex.getRequestHeaders().getFirst("Content-Type"),
                    StandIns.body(ex), "version_name");
            if (posted == null) {
                StandIns.send(ex, 400, "text/plain", "version_name missing");
                return;
            }
            JSONObject newest = null;
            JSONArray all = new JSONArray(StandIns.read(releases));
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (newest == null || compare(r.optString("version"), newest.optString("version")) > 0) newest = r;
            }
            JSONArray answer = new JSONArray();
            if (newest != null && compare(newest.optString("version"), posted) > 0) answer.put(newest);
            StandIns.send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (RuntimeException | JSONException e) {
            StandIns.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        if (i >= parts.length) return 0;
        Matcher m = Pattern.compile("^\\d+").matcher(parts[i]);
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    /** The value of one field of a multipart/form-data body, or null. */
    static String multipartField(String contentType, byte[] body, String name) {
        if (contentType == null) return null;
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return null;
        // ISO-8859-1 keeps one char per byte, so part values can be decoded as UTF-8 afterwards.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            Matcher nm = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"").matcher(headers);
            if (nm.find() && nm.group(1).equals(name)) {
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
