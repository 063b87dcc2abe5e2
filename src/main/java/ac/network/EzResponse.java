/*
 * Holds the code, message and data text of a reply parsed by EzHttpClient; data becomes a
 * JSONObject lazily for the token and user id getters.
 */
package ac.network;

import org.json.JSONObject;

public class EzResponse {

    String code;
    String msg;
    String data;

    JSONObject dataObj = null;

    /**
     * A null or non-numeric code yields 0.
     */
    public int getCode() {
        int result = 0;
        try {
            result = Integer.parseInt(code);
        } catch (Exception ex) {

        }
        return result;
    }

    public String getMsg() {
        return msg;
    }

    private void initData() {
        if (null != dataObj) return;
        try {
            dataObj = new JSONObject(data);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns "" if data is absent, unparsable, lacks the key or holds a non-string.
     */
    public String getAccessToken() {
        initData();
        try {
            if (null != dataObj) return (String) dataObj.get("accessToken");
        } catch (Exception ex) {

        }
        return "";
    }

    public String getUserId() {
        initData();
        try {
            if (null != dataObj) return (String) dataObj.get("userId");
        } catch (Exception ex) {

        }
        return "";
    }

}
