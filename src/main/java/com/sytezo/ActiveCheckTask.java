/*
 * A TimerTask whose every run calls MyApp.checkActive(), so a Timer can repeat that check on the
 * Timer's own schedule.
 */
package com.sytezo;

import java.util.TimerTask;

class ActiveCheckTask extends TimerTask {
    final MainActivity mainActivity;
    ActiveCheckTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        MyApp.checkActive();
    }
}
