package ir.jalnomex.xinsta.storysaver.LoginApi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import ir.jalnomex.xTools.xToast;
import ir.jalnomex.xinsta.R;
import ir.jalnomex.xinsta.storysaver.AllStoryActivity;
import ir.jalnomex.xinsta.storysaver.InstaAction;
import ir.jalnomex.xinsta.temp.AuthenticationDialog;

/**
 * The story saver's login screen: Instagram's sign-in in a dialog. The code it ends with becomes a
 * session, saved in "instaSave" under the keys Startup's session check reads, and the story list
 * opens.
 */
public class MainActivity extends AppCompatActivity implements AuthenticationListener {
    private AuthenticationDialog dialog;
    private boolean exchanging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(v -> showDialog());
        showDialog();
    }

    private void showDialog() {
        dialog = new AuthenticationDialog(this, this);
        dialog.show();
    }

    /** Called on the main thread by the dialog; a page shown again may repeat a code, so one runs at a time. */
    @Override
    public void onTokenReceived(final String accessToken) {
        if (accessToken == null || exchanging) {
            return;
        }
        exchanging = true;
        dialog.dismiss();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                InstaAction.exchangeCode(accessToken);
                main.post(this::signedIn);
            } catch (Exception e) {
                main.post(() -> {
                    exchanging = false;
                    xToast.error(this, getString(R.string.login_failed)).show();
                });
            }
        }).start();
    }

    private void signedIn() {
        SharedPreferences.Editor editor = getSharedPreferences("instaSave", MODE_PRIVATE).edit();
        editor.putString("cook", InstaAction.getCookies());
        editor.putString("csrf", InstaAction.getCsrf());
        editor.putString("userId", InstaAction.getDs_user_id());
        editor.putString("sessionId", InstaAction.getSessionId());
        editor.commit();
        startActivity(new Intent(this, AllStoryActivity.class));
        finish();
    }
}
