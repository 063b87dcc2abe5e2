// Stand-in for the Ezviz open SDK (com.videogo.openapi.bean): the access token the SDK holds
// ("" when there is none).
package com.videogo.openapi.bean;

public class EZAccessToken {

    private String mAccessToken = "";
    private long mExpire;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken == null ? "" : accessToken;
    }

    /** Expiry time; the stand-in's tokens do not expire (0). */
    public long getExpire() {
        return mExpire;
    }
}
