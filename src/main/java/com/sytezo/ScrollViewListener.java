/*
 * Callback contract for scroll offset changes of an ObservableScrollView and a y value reported
 * when the finger is off.
 */
package com.sytezo;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
    void onChangedWhenFingerOff(int y);
}
