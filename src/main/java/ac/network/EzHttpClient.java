/*
 * Builds signed JSON requests for a remote open API, posts them asynchronously and reports results
 * through ResponseHandler. Each public call puts its arguments in a params object.
 * composeFullParams wraps that object in an envelope, signParams adds an MD5 signature, and send
 * posts the text through one shared AsyncHttpClient. Replies are unwrapped into EzResponse and
 * routed by code: 200 goes to onSuccess, any other code goes to onFailure, and transport errors go
 * to onFailure with null.
 */
package ac.network;

import com.d3a.defs.Defs;
import com.sytezo.MyApp;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.videogo.openapi.EZOpenSDK;

import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Proxy helper to manipulate with EZ HTTP client-server interface.
 */
public class EzHttpClient {

    public static final String LOG_TAG = "Log_of_HttpClient";
    private static AsyncHttpClient asyncHttpClient;

    /**
     * Default endpoint, used by send unless the system property d3a.ezviz.url is set.
     */
    public static final String BASE_URL = "https://open.ys7.com/api/method";
    public static final String METHOD_openYSService = "user/server/openYSService";
    public static final String METHOD_getAccessToken = "token/getAccessToken";
    public static final String METHOD_getSmsCode = "msg/server/openYSService/smsCode";

    /**
     * Sent as system.key in every request.
     */
    public static final String EzvizAppKey = "YOUR_EZVIZ_APP_KEY";
    /**
     * Only hashed as the last item of the signature string, never sent as a field.
     */
    public static final String EZPushAppSecret = "YOUR_EZVIZ_APP_SECRET";


    public static final String key_id = "id";
    public static final String key_method = "method";
    public static final String key_phone = "phone";
    public static final String key_params = "params";
    public static final String key_smsCode = "smsCode";
    public static final String key_system = "system";
    public static final String key_key = "key";
    public static final String key_time = "time";
    public static final String key_sign = "sign";
    public static final String key_ver = "ver";
    public static final String key_data = "data";
    public static final String key_result = "result";

    private static AsyncHttpClient getInstance() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

    private static void send(String jsonData, final ResponseHandler respHandler) {
        BaseJsonHttpResponseHandler ezResponseHandler = new BaseJsonHttpResponseHandler<EzResponse>() {
            @Override
            protected EzResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
                JSONObject response = new JSONObject(responseString);
                JSONObject data1 = null;
                // The reply must carry an object under result, otherwise get or the cast throws
                // here.
                data1 = (JSONObject) response.get(key_result);
                if (null != data1) {
                    // The nested data object is flattened to JSON text because EzResponse holds
                    // data as a String and parses it again on demand.
                    if(data1.has(key_data))
                        data1.put(key_data,((JSONObject) data1.get(key_data)).toString());
                    // Example: result {code:"200", msg:"ok", data:{userId:"u1"}} yields code "200"
                    // and data holding the text {"userId":"u1"}.
                    return new Gson().fromJson(data1.toString(), EzResponse.class);
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, EzResponse response) {
                // Only code 200 succeeds; any other parsed code goes to onFailure with the
                // response, so callers can read getMsg.
                if (response.getCode() == 200) {
                    if (null != respHandler) respHandler.onSuccess(response);
                } else {
                    if (null != respHandler) respHandler.onFailure(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EzResponse response) {
                // HTTP or transport errors pass null, so onFailure implementations must accept a
                // null response.
                if (null != respHandler) respHandler.onFailure(null);
            }
        };

        // An exception while building the entity or posting is swallowed, and then neither
        // callback runs.
        try {
            StringEntity entity = new StringEntity(jsonData);
            entity.setContentType(new BasicHeader("Content-Type", "application_json"));
            getInstance().post(MyApp.context(), System.getProperty("d3a.ezviz.url", BASE_URL), entity, "application/json", ezResponseHandler);
        } catch (Exception ex) {

        }
    }

    /**
     * Joins params as comma-separated key:value pairs in iteration order, appends method, time and
     * the secret, and stores the MD5 of that string as system.sign. Example: params {phone:"p"},
     * method m and time 100 give "phone:p,method:m,time:100,secret:" followed by the secret.
     */
    private static JSONObject signParams(JSONObject input) {
        try {
            JSONObject params = input.getJSONObject(key_params);
            JSONObject system = input.getJSONObject(key_system);
            String t = "";
            for (Iterator<String> iter = params.keys(); iter.hasNext(); ) {
                if (t.length() > 0) t += ",";
                String aKey = iter.next();
                // Each param value must be a String; any other type throws, and the input comes
                // back without a sign.
                String val = (String) params.get(aKey);
                t += (aKey + ":" + val);
            }
            t += ("," + key_method + ":" + (String) input.get(key_method));
            t += ("," + key_time + ":" + (String) system.get(key_time));
            t += ("," + "secret:" + EZPushAppSecret);
            String sign = Defs.md5(t);
            system.put(key_sign, sign);
            input.put(key_system, system);
        } catch (Exception ex) {

        }
        return input;
    }

    /**
     * Builds the envelope of fixed id, method, params and a system block holding version, app key
     * and current time, then signs it.
     */
    private static JSONObject composeFullParams(String method, JSONObject params) {
        JSONObject full = new JSONObject();
        try {
            full.put(key_id, "123456");
            full.put(key_method, method);
            full.put(key_params, params);
            JSONObject system = new JSONObject();
            system.put(key_ver, "1.0");
            system.put(key_key, EzvizAppKey);
            // Seconds since the epoch as a string, since signParams casts the time to String.
            system.put(key_time, (System.currentTimeMillis()/1000) + "");
            full.put(key_system, system);
        } catch (Exception ex) {

        }

        return signParams(full);
    }

    /**
     * On success, installs the returned token in EZOpenSDK before forwarding; a reply without
     * accessToken installs an empty string.
     */
    public static void getAccessToken(String phone, final ResponseHandler handler) {
        try {
            JSONObject params = new JSONObject().put(key_phone, phone);
            String body = composeFullParams(METHOD_getAccessToken, params).toString();
            send(body, new ResponseHandler() {
                @Override
                public void onSuccess(EzResponse response) {
                    EZOpenSDK.getInstance().setAccessToken(response.getAccessToken());
                    if (null != handler) handler.onSuccess(response);
                }

                @Override
                public void onFailure(EzResponse response) {
                    if (null != handler) handler.onFailure(response);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Posts the phone under the SMS-code method; the reply goes unchanged to handler.
     */
    public static void getSmsCode(String phone, final ResponseHandler handler) {
        try {
            JSONObject params = new JSONObject().put(key_phone, phone);
            String body = composeFullParams(METHOD_getSmsCode, params).toString();
            send(body, handler);
        } catch (Exception ex) {

        }
    }

    public static void openYsService(String phone, String smsCode, final ResponseHandler handler) {
        try {
            JSONObject params = new JSONObject().put(key_phone, phone)
                    .put(key_smsCode,smsCode);
            String body = composeFullParams(METHOD_openYSService, params).toString();
            send(body, handler);
        } catch (Exception ex) {

        }
    }

    // results processor
    public interface ResponseHandler {
        void onSuccess(EzResponse response);

        /**
         * Receives a parsed non-200 response, or null after a transport error.
         */
        void onFailure(EzResponse response);
    }
}
