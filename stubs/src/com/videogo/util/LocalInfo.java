// Stand-in for the Ezviz open SDK (com.videogo.util): the sound-on flag, shared by all screens
// while the app runs.
package com.videogo.util;

public class LocalInfo {

    private static final LocalInfo sInstance = new LocalInfo();

    private boolean mSoundOpen = true;

    public static LocalInfo getInstance() {
        return sInstance;
    }

    /** The stand-in draws no video, so nothing reads the screen facts. */
    public void setScreenWidthHeight(int width, int height) {
    }

    public void setNavigationBarHeight(int height) {
    }

    public boolean isSoundOpen() {
        return mSoundOpen;
    }

    public void setSoundOpen(boolean soundOpen) {
        mSoundOpen = soundOpen;
    }
}
