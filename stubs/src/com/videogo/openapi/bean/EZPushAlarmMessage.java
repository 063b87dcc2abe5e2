// Stand-in for the Ezviz open SDK (com.videogo.openapi.bean): an alarm push message (type 1).
package com.videogo.openapi.bean;

public class EZPushAlarmMessage extends EZPushBaseMessage {

    public EZPushAlarmMessage() {
        super(1);
    }

    @Override
    public String toString() {
        return "EZPushAlarmMessage";
    }
}
