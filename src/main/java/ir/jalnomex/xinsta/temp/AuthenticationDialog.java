/*
 * Shows an OAuth authorization page in a WebView inside a dialog and passes the code found in a
 * finished page's URL to the listener. The constructor builds the authorize URL from string
 * resources. onCreate loads that URL. It closes the dialog when navigation reaches the callback
 * URL, and it extracts the code from any page whose URL carries it percent-encoded.
 */
package ir.jalnomex.xinsta.temp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.jalnomex.xinsta.R;

import org.apache.commons.lang3.StringUtils;

public class AuthenticationDialog extends Dialog {
    private final String request_url;
    private final String redirect_url;

    private AuthenListener listener;

    public AuthenticationDialog(Context context, AuthenListener listener) {
        super(context);
        this.listener = listener;
        redirect_url = context.getResources().getString(R.string.callback_url);
        // The callback URL is appended as is, and shouldOverrideUrlLoading matches the same string
        // as a prefix.
        request_url = context.getResources().getString(R.string.base_url)
                + "oauth/authorize?client_id=" + context.getResources().getString(R.string.client_id)
                + "&redirect_uri=" + redirect_url
                + "&response_type=code&display=touch&scope=user_profile,user_media";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_dialog);
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(redirect_url)) {
                    AuthenticationDialog.this.dismiss();
                    // Returning true stops the WebView from loading the callback URL itself.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.contains("code%3D")) {
                    // Takes the text between the encoded "code=" and "&s="; with no "&s=" after it
                    // this yields null, and the listener is still called.
                    String accessToken = StringUtils.substringBetween(url, "code%3D", "&s=");
                    listener.onTokenReceived(accessToken);
                }
            }
        };
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(request_url);
        webView.setWebViewClient(webViewClient);
    }

}
