package ir.jalnomex.xinsta;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import ir.jalnomex.xinsta.downloader.SharedPreference;
import ir.jalnomex.xinsta.downloader.example.utils.Constants;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreference.init(this);
        // The drawer switches come back as they were saved, off when never saved.
        Constants.isAutoDownload = SharedPreference.instance.getBoolean("isauto", false);
        Constants.isElan = SharedPreference.instance.getBoolean("iselan", false);
        // Reads the Firebase settings from the app's string resources.
        FirebaseApp.initializeApp(this);
    }
}
