/*
 * Sends JSON requests to one fixed HTTPS endpoint and reports the parsed reply through a callback.
 * getAccessToken builds the parameters and reqWith wraps them with a method name and version. The
 * request then goes, inside a one-element array, to sendRequest. sendRequest posts through one
 * shared AsyncHttpClient, parses the body into CommonResponse with Gson, and forwards success or
 * failure to the caller's handler.
 */
package ac.eznetwork;

import android.util.Log;

import com.sytezo.MyApp;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzHttpClient {

    /**
     * Created on first use by getAsyncHttpClient, then reused for every request.
     */
    private static AsyncHttpClient asyncHttpClient;
    public static final String BASE_URL = "https://open.ys7.com";

    public static AsyncHttpClient getAsyncHttpClient() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

    /**
     * Builds one request object with keys name, paras and ver, for example token.post at version
     * 2.0.
     */
    private static JSONObject reqWith(String name, String ver, JSONObject paras) throws JSONException, UnsupportedEncodingException {
        JSONObject requestParams = new JSONObject()
                .put("name", name)
                .put("paras", paras)
                .put("ver", ver);
        return requestParams;
    }

    public static void getAccessToken(String end_user_ID, final JsonResponseHandler handler) throws UnsupportedEncodingException, JSONException {

        JSONObject paras = new JSONObject()
                .put("key1", "1")
                .put("key2", new JSONObject().put("key3", end_user_ID));

        JSONObject req = reqWith("token.post", "2.0", paras);

        // sendRequest accepts only an array, so the single request is wrapped in one.
        JSONArray reqArray = new JSONArray().put(req);

        sendRequest(reqArray, handler);
    }

    private static void sendRequest(JSONArray reqArray, final JsonResponseHandler handler) throws JSONException, UnsupportedEncodingException {

        // When offline, no request is made and the handler gets a bare Throwable with no message.
        if (!MyApp.getInstance().isNetWorkConnected()) {
            handler.onFailure(new Throwable());
            return;
        }

        BaseJsonHttpResponseHandler<CommonResponse> responseHandler = new BaseJsonHttpResponseHandler<CommonResponse>() {
            @Override
            protected CommonResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Newlines are stripped so the whole body logs on one line.
                Log.v("zln", "response rawJsonData:" + rawJsonData.replace("\n", ""));
                CommonResponse response = null;
                try {
                    response = new Gson().fromJson(rawJsonData, CommonResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The parse error is printed and then rethrown to the library instead of being
                    // swallowed.
                    throw e;
                }

                return response;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommonResponse response) {
                if (handler != null) {
                    try {
                        // Checked exceptions thrown by the caller's onSuccess are only printed;
                        // they never reach onFailure.
                        handler.onSuccess(response);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, String rawJsonData, CommonResponse errorResponse) {
                // Every failure, with or without a parsed error body, is passed to the handler.
                if (handler != null) {
                    handler.onFailure(throwable);
                }
            }
        };

        // Posts the array as a UTF-8 application/json body; the library calls responseHandler
        // asynchronously.
        getAsyncHttpClient().post(MyApp.context(), BASE_URL, new StringEntity(reqArray.toString(), "UTF-8"), "application/json", responseHandler);
    }

    /**
     * Callback pair for sendRequest; the checked exceptions onSuccess may throw are caught and
     * printed by sendRequest.
     */
    public interface JsonResponseHandler {
        public void onSuccess(CommonResponse response) throws UnsupportedEncodingException, JSONException;

        public void onFailure(Throwable e);
    }

}
