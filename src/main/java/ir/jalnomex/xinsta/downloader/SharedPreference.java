/*
 * Keeps one "xinsta" preferences file and one shared editor in static fields, set by init. setSite
 * commits synchronously, so getSite sees the new value right away. Before any save, getSite
 * returns "".
 */
package ir.jalnomex.xinsta.downloader;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    public static SharedPreferences instance;
    public static SharedPreferences.Editor editor;

    // Called once by App at start, before any screen reads the fields.
    public static void init(Context context) {
        instance = context.getSharedPreferences("xinsta", Context.MODE_PRIVATE);
        editor = instance.edit();
    }

    public static String getSite() {
        return instance.getString("site", "");
    }

    public static void setSite(String site) {
        editor.putString("site", site);
        editor.commit();
    }
}
