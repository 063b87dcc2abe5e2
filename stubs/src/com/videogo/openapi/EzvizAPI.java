// Stand-in for the Ezviz open SDK (com.videogo.openapi): the SDK's network layer; it keeps no
// connections here, so a network change needs no refresh.
package com.videogo.openapi;

public class EzvizAPI {

    private static final EzvizAPI sInstance = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return sInstance;
    }

    public void refreshNetwork() {
    }
}
