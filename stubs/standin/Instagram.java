// Stand-in for Instagram (www., i., api.instagram.com and the media host), served from
// data/instagram.json: post pages, media files, the sign-in that issues a code, the code-for-session
// exchange, the session check and the story list (the last two only for sessions issued here).
// Its JSON is read and written with org.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Instagram implements HttpHandler {
    private final JSONObject data;
    private final String mediaBase;
    /** Issued sign-in codes (one use each) and sessions, each to its username. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Instagram(Path file) throws IOException, JSONException {
        data = new JSONObject(StandIns.read(file));
        mediaBase = "https://" + data.opt("media_host") + "/media/";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String post = "POST".equals(ex.getRequestMethod())
                    ? new String(StandIns.body(ex), StandardCharsets.UTF_8) : null;
            if (path.startsWith("/p/")) {
                postPage(ex, path.substring(3).split("/")[0]);
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/oauth/authorize") || path.startsWith("/accounts/login")) {
                html(ex, 200, loginPage(StandIns.form(ex.getRequestURI().getRawQuery()).get("redirect_uri"), ""));
            } else if (path.equals("/oauth/login") && post != null) {
                signIn(ex, StandIns.form(post));
            } else if (path.equals("/accounts/signed_in/")) {
                String back = StandIns.form(ex.getRequestURI().getRawQuery()).get("redirect_uri");
                html(ex, 200, "<html><head><title>Instagram</title>"
                        + (back == null ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(back) + "\">")
                        + "</head><body>Signed in</body></html>");
            } else if (path.equals("/oauth/access_token") && post != null) {
                exchange(ex, StandIns.form(post).get("code"));
            } else if (path.equals("/api/v1/accounts/current_user/")) {
                JSONObject a = signedIn(ex);
                if (a != null) json(ex, 200, map("status", "ok", "user", user(a)));
            } else if (path.equals("/api/v1/feed/reels_tray/")) {
                if (signedIn(ex) != null) json(ex, 200, map("status", "ok", "tray", tray()));
            } else {
                StandIns.send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            StandIns.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void postPage(HttpExchange ex, String code) throws IOException {
        for (JSONObject p : list("posts")) {
            if (!code.equals(p.opt("code"))) continue;
            if (p.optBoolean("private")) {
                html(ex, 200, loginPage(null, ""));
                return;
            }
            boolean video = p.has("video");
            html(ex, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>@" + esc(p.opt("owner"))
                    + " on Instagram</title>\n<meta property=\"og:image\" content=\"" + mediaBase + esc(p.opt("image")) + "\">\n"
                    + (video ? "<meta property=\"og:video:secure_url\" content=\"" + mediaBase + esc(p.opt("video")) + "\">\n" : "")
                    + "<meta property=\"og:description\" content=\"" + esc(p.opt("likes")) + " Likes - @" + esc(p.opt("owner"))
                    + " • Instagram " + (video ? "video" : "photo") + ": " + esc(p.opt("caption")) + "\">\n</head><body></body></html>");
            return;
        }
        StandIns.send(ex, 404, "text/html", "<html><head><title>Page Not Found • Instagram</title></head></html>");
    }

    /** Generated media: a small JPEG whose colour follows the name, or the head of an MP4 file. */
    private void media(HttpExchange ex, String name) throws IOException {
        if (!mediaNames().contains(name)) {
            StandIns.send(ex, 404, "text/plain", "not found");
        } else if (name.endsWith(".mp4")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            byte[] tag = name.getBytes(StandardCharsets.UTF_8);
            out.write(new byte[]{0, 0, 0, (byte) (8 + tag.length), 'f', 'r', 'e', 'e'});
            out.write(tag);
            StandIns.send(ex, 200, "video/mp4", out.toByteArray());
        } else {
            // The real host serves the actual photo. Here every image is a generated 32 by 32 JPEG
            // of a single colour.
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() | 0x404040).getRGB();
            for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            StandIns.send(ex, 200, "image/jpeg", out.toByteArray());
        }
    }

    private List<String> mediaNames() {
        List<String> names = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(list("posts"));
        for (JSONObject a : list("accounts")) all.addAll(list(a, "stories"));
        for (JSONObject m : all) {
            names.add(String.valueOf(m.opt("image")));
            names.add(String.valueOf(m.opt("video")));
        }
        return names;
    }

    private String loginPage(String redirect, String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Login • Instagram</title></head><body>"
                + "<p>" + esc(message) + "</p><form method=\"post\" action=\"https://api.instagram.com/oauth/login\">"
                + (redirect == null ? "" : "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(redirect) + "\">")
                + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Log in</button></form></body></html>";
    }

    /** Right credentials: a new code, and a redirect to a page whose address holds "code%3D<code>&s=". */
    private void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
        JSONObject a = account("username", form.get("username"));
        if (a == null || !String.valueOf(a.opt("password")).equals(form.get("password"))) {
            html(ex, 200, loginPage(form.get("redirect_uri"), "Sorry, your password was incorrect."));
            return;
        }
        String code = token();
        codes.put(code, a.optString("username"));
        String back = form.get("redirect_uri");
        ex.getResponseHeaders().set("Location", "https://www.instagram.com/accounts/signed_in/?"
                + (back == null ? "" : "redirect_uri=" + enc(back) + "&")
                + "next=" + enc("/oauth/authorize?code=" + code) + "&s=1");
        StandIns.send(ex, 302, null, new byte[0]);
    }

    /** A code issued here (used once) becomes a session, given as cookies and in the JSON body. */
    private void exchange(HttpExchange ex, String code) throws IOException {
        String username = code == null ? null : codes.remove(code);
        if (username == null) {
            json(ex, 400, map("error_type", "OAuthException", "error_message", "Invalid code"));
            return;
        }
        String session = token(), csrf = token();
        sessions.put(session, username);
        String id = String.valueOf(account("username", username).opt("id"));
        for (String c : new String[]{"sessionid=" + session, "csrftoken=" + csrf, "ds_user_id=" + id}) {
            ex.getResponseHeaders().add("Set-Cookie", c + "; Domain=.instagram.com; Path=/; Secure");
        }
        json(ex, 200, map("sessionid", session, "csrftoken", csrf, "ds_user_id", id, "username", username));
    }

    /** The account of the request's session cookie, or null after answering 403. */
    private JSONObject signedIn(HttpExchange ex) throws IOException {
        String cookies = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of()));
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sessionid") && sessions.containsKey(kv[1])) {
                return account("username", sessions.get(kv[1]));
            }
        }
        json(ex, 403, map("message", "login_required", "status", "fail"));
        return null;
    }

    private List<Object> tray() {
        List<Object> tray = new ArrayList<>();
        for (JSONObject a : list("accounts")) {
            List<Object> items = new ArrayList<>();
            for (JSONObject s : list(a, "stories")) {
                boolean video = s.has("video");
                Map<String, Object> item = map("id", s.opt("id"), "media_type", video ? 2 : 1,
                        "image_versions2", map("candidates", List.of(map("url", mediaBase + s.opt("image")))));
                if (video) item.put("video_versions", List.of(map("url", mediaBase + s.opt("video"))));
                items.add(item);
            }
            if (!items.isEmpty()) tray.add(map("id", a.opt("id"), "user", user(a), "items", items));
        }
        return tray;
    }

    private static Map<String, Object> user(JSONObject a) {
        return map("pk", a.opt("id"), "username", a.opt("username"));
    }

    private JSONObject account(String key, String value) {
        for (JSONObject a : list("accounts")) if (String.valueOf(a.opt(key)).equals(value)) return a;
        return null;
    }

    private List<JSONObject> list(String key) {
        return list(data, key);
    }

    private static List<JSONObject> list(JSONObject m, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = m.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String token() {
        return new java.math.BigInteger(96, random).toString(16);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void html(HttpExchange ex, int status, String page) throws IOException {
        StandIns.send(ex, status, "text/html; charset=utf-8", page);
    }

    private static void json(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        StandIns.send(ex, status, "application/json; charset=utf-8", new JSONObject(body).toString());
    }
}
