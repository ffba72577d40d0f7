/*
 * Receives the string that AuthenticationDialog extracts from the authorization page's URL.
 */
package ir.jalnomex.xinsta.temp;

public interface AuthenListener {
    void onTokenReceived(String accessToken);

}
