/*
 * Sends the app's version name to a remote update endpoint as a multipart POST and reports the
 * result asynchronously through the listener interfaces declared below. checkUpdate returns at
 * once, and the callback later passes either the first object of the server's JSON array to
 * sucListener or an error message to erListener.
 */
package ir.jalnomex.xinsta.api;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {

   /**
    * Public and mutable, so callers can redirect later requests. Endpoint names are appended
    * directly, so the value must end with a slash.
    */
   public String baseUrl = "https://backend.example/xinsta_api/";

    public void checkUpdate(String version, final successJsonListener sucListener , final errorListener erListener){
        AsyncHttpPost post = new AsyncHttpPost(baseUrl + "get_update.php");
        // Timeout is in milliseconds. On expiry, ex is non-null and the connection-error branch
        // runs.
        post.setTimeout(5000);

        MultipartFormDataBody multipartFormDataBody = new MultipartFormDataBody();
        multipartFormDataBody.addStringPart("version_name", version);
        post.setBody(multipartFormDataBody);

        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse source, String result) {
                if(ex != null){
                    erListener.onErrorListener("خطا در برقراری اتصال");
                    return;
                }

                if(result != null){
                    try {
                        // An empty array or a body that is not a JSON array makes this line or the
                        // next throw JSONException, which is reported through erListener instead
                        // of propagating.
                        JSONArray array = new JSONArray(result);
                        JSONObject jsonObject = array.getJSONObject(0);
                        sucListener.OnSuccessListener(jsonObject);
                    }catch (JSONException e){
                        erListener.onErrorListener("خطایی رخ داده است لطفا دوباره تلاش کنید");
                    }
                }
                else if(result == null){
                    erListener.onErrorListener("خطا در اتصال به سرور لطفا دوباره تلاش نمایید");
                }
                else if(result.equals("no")){
                    erListener.onErrorListener("");
                }
                else {
                    erListener.onErrorListener("");
                }
            }
        });
    }





    public interface successStringListener{
        void onSuccessListener(String result);
    }
    public interface successListener{
        void onSuccessListener();
    }
    public interface successJsonListener{
        void OnSuccessListener(JSONObject result);
    }
    public interface successJsonArrayListener{
        void OnSuccessListener(JSONArray result);
    }
    public interface errorListener{
        void onErrorListener(String message);
    }
}
