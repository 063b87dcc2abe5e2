/*
 * Opens a link to the given address on the missed-call port from a fresh thread and writes the
 * start-monitor message; replies are read but ignored.
 */
package com.example.lixue.testrxjava.manager;

import com.example.lixue.testrxjava.data.Message;

public class MissedCallManager extends SocketManager {
    @Override
    protected void handleMessage(Message message) {

    }

    public void pull(final String ip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(ip, ConfigureManager.missedCallPort);
                write(Message.startMonitorMessage().formatToString());
            }
        }).start();
    }
}
