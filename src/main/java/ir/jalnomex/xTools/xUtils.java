package ir.jalnomex.xTools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class xUtils {
    private Context context;

    public xUtils(Context context) {
        this.context = context;
    }

    // True only when there is an active network and it is connected.
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
