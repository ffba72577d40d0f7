package ir.jalnomex.xinsta.storysaver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Instagram session of the story saver: its cookies and tokens, and the calls made with them.
 * Calls block, so they run off the main thread.
 */
public class InstaAction {
    private static final String API = "https://i.instagram.com/api/v1/";
    private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";

    private static String cookies;
    private static String csrf;
    private static String dsUserId;
    private static String sessionId;

    /** One story: its owner, id, picture and, for a video story, the video address. */
    public static class Story {
        public final String owner, id, image, video;

        Story(String owner, String id, String image, String video) {
            this.owner = owner;
            this.id = id;
            this.image = image;
            this.video = video;
        }

        public boolean isVideo() {
            return video != null;
        }
    }

    public static void setCookies(String value) {
        cookies = value;
    }

    /** The csrf token; when it is null, the csrftoken found in fromCookies (may be null too). */
    public static void setCsrf(String token, String fromCookies) {
        csrf = token != null ? token : cookie(fromCookies, "csrftoken");
    }

    public static void setDs_user_id(String value) {
        dsUserId = value;
    }

    public static void setSessionId(String value) {
        sessionId = value;
    }

    public static String getCookies() {
        return cookies;
    }

    public static String getCsrf() {
        return csrf;
    }

    public static String getDs_user_id() {
        return dsUserId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /** True when Instagram takes the session as signed in; false when it refuses it. */
    public static boolean sessionCheck() throws IOException, JSONException {
        HttpsURLConnection c = open(API + "accounts/current_user/");
        if (c.getResponseCode() != 200) {
            c.disconnect();
            return false;
        }
        JSONObject reply = new JSONObject(read(c));
        return "ok".equals(reply.optString("status")) && reply.has("user");
    }

    /**
     * Exchanges the code the sign-in gave for a session, and keeps that session here: the cookies
     * Instagram sets, its csrf token, user id and session id.
     */
    public static void exchangeCode(String code) throws IOException, JSONException {
        HttpsURLConnection c = (HttpsURLConnection) new URL(TOKEN_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            c.disconnect();
            throw new IOException("code refused: " + c.getResponseCode());
        }
        StringBuilder jar = new StringBuilder();
        for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
            for (String s : header.getValue()) {
                jar.append(jar.length() == 0 ? "" : "; ").append(s.split(";", 2)[0].trim());
            }
        }
        JSONObject reply = new JSONObject(read(c));
        cookies = jar.toString();
        csrf = reply.optString("csrftoken", cookie(cookies, "csrftoken"));
        dsUserId = reply.optString("ds_user_id", cookie(cookies, "ds_user_id"));
        sessionId = reply.optString("sessionid", cookie(cookies, "sessionid"));
    }

    /** The stories the session can see, account by account. */
    public static List<Story> stories() throws IOException, JSONException {
        HttpsURLConnection c = open(API + "feed/reels_tray/");
        if (c.getResponseCode() != 200) {
            c.disconnect();
            throw new IOException("stories refused: " + c.getResponseCode());
        }
        List<Story> stories = new ArrayList<>();
        JSONArray tray = new JSONObject(read(c)).getJSONArray("tray");
        for (int i = 0; i < tray.length(); i++) {
            String owner = tray.getJSONObject(i).getJSONObject("user").getString("username");
            JSONArray items = tray.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONArray videos = item.optJSONArray("video_versions");
                stories.add(new Story(owner, item.getString("id"),
                        item.getJSONObject("image_versions2").getJSONArray("candidates")
                                .getJSONObject(0).getString("url"),
                        videos == null ? null : videos.getJSONObject(0).getString("url")));
            }
        }
        return stories;
    }

    /** A GET with the session's cookies: those kept, plus each of the session's own not among them. */
    private static HttpsURLConnection open(String url) throws IOException {
        StringBuilder header = new StringBuilder(cookies == null ? "" : cookies);
        String[][] own = {{"sessionid", sessionId}, {"ds_user_id", dsUserId}, {"csrftoken", csrf}};
        for (String[] kv : own) {
            if (kv[1] != null && cookie(header.toString(), kv[0]) == null) {
                header.append(header.length() == 0 ? "" : "; ").append(kv[0]).append('=').append(kv[1]);
            }
        }
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", header.toString());
        if (csrf != null) c.setRequestProperty("X-CSRFToken", csrf);
        return c;
    }

    /** The value of the named cookie in a "a=1; b=2" list, or null. */
    private static String cookie(String list, String name) {
        if (list == null) return null;
        for (String part : list.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    private static String read(HttpsURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
