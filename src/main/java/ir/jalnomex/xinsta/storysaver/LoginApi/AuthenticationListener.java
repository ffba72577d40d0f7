/*
 * Callback for an access token; it redeclares the method it inherits from AuthenListener.
 */
package ir.jalnomex.xinsta.storysaver.LoginApi;

public interface AuthenticationListener extends ir.jalnomex.xinsta.temp.AuthenListener {
    void onTokenReceived(String accessToken);
}
