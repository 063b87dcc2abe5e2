/*
 * Wire messages of the form #mode|deviceType|deviceName|[version|]action$, read with parse and
 * built through static factories. parse strips the first and last characters, splits on '|', and
 * fills version with "2.20" when only four fields are present. formatToString writes the same
 * shape and leaves out the version field when it is null. The factories use a constructor that
 * takes deviceName from ConfigureManager and keeps the default deviceType 2.
 */
package com.example.lixue.testrxjava.data;

import com.example.lixue.testrxjava.manager.ConfigureManager;

import java.util.Locale;

public class Message {
    private Message(int mode, int deviceType, String deviceName,String version, String action) {
        this.mode = mode;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.version = version;
        this.action = action;
    }

    public int mode;

    /**
     * Only parse's constructor overrides these defaults; factory-built messages keep type 2.
     */
    public int deviceType = 2;
    public String deviceName = "0101020101";
    public String version = null;
    public String action;


    public static final String ONLINE         = "ONLINE";
    public static final String OPEN_DOOR      = "OPENDOOR";
    public static final String CALL_SUCCEED   = "CALLSUCCEED";
    public static final String CALL_START     = "CALLSTART";
    public static final String CALL_OVER      = "CALLOVER";
    public static final String CALL_HEART     = "CALLHEART";
    public static final String CALL_REQUEST   = "0CALLREQUEST";

    public static final String MONITOR_START = "MONITORSTART";
    public static final String MONITOR_SUCCEED = "0MONITORSUCCEED";
    public static final String MONITOR_HEART = "MONNITORHEART";

    public static final int MODE_HEART = 1000;
    public static final int MODE_CALL = 1100;
    public static final int MODE_MONITOR_HEART = 2000;
    public static final int MODE_MONITOR = 2100;

    /**
     * Leaves deviceType at its default, so every factory message carries type 2.
     */
    private Message(int mode, String action, String version) {
        this.mode = mode;
        this.action = action;
        this.version = version;
        this.deviceName = ConfigureManager.getDeviceName();
    }


    private Message(int mode, String action) {
        this(mode, action, null);
    }

    /**
     * #mode|deviceType|deviceName|[version|]action$
     */
    public static Message parse(String message){
        // Example: "#1100|2|0101020101|OPENDOOR$" becomes "1100|2|0101020101|OPENDOOR", which
        // gives four fields and version "2.20"; a non-numeric mode or type throws
        // NumberFormatException.
        message = message.substring(1,message.length()-1);
        String[] contents = message.split("\\|");
        if(contents.length==4){
            return new Message(
                    Integer.valueOf(contents[0]),
                    Integer.valueOf(contents[1]),
                    contents[2],
                    "2.20",
                    contents[3]
            );
        }
        // With five or more fields, index 3 is the version and index 4 the action, and any later
        // fields are ignored; fewer than four throws ArrayIndexOutOfBoundsException.
        return new Message(
            Integer.valueOf(contents[0]),
            Integer.valueOf(contents[1]),
            contents[2],
            contents[3],
            contents[4]
        );

    }


    public String formatToString(){
        // Example: callStartMessage() has a null version, so it formats as
        // "#1100|2|<deviceName>|CALLSTART$".
        if(version==null){
            return String.format(Locale.getDefault(),"#%d|%d|%s|%s$",
                    mode,deviceType,deviceName,action);
        }
        return String.format(Locale.getDefault(),"#%d|%d|%s|%s|%s$",
                mode,deviceType,deviceName,version,action);
    }

    /** 开门消息 */
    public static Message openDoorMessage(){
        return new Message(MODE_CALL,OPEN_DOOR);
    }


    public static Message callSuccessMessage(){
        return new Message(MODE_CALL,CALL_SUCCEED);
    }

    /**
     * 通话状态下的心跳数据
     */
    public static Message callHeartMessage(){
        return new Message(MODE_HEART,CALL_HEART);
    }

    public static Message callOverMessage(){
        return new Message(MODE_CALL, CALL_OVER);
    }

    public static Message callStartMessage(){
        return new Message(MODE_CALL,CALL_START);
    }

    public static Message monitorHeartMessage(){
        return new Message(MODE_MONITOR_HEART, MONITOR_HEART);
    }

    public static Message startMonitorMessage(){
        return new Message(MODE_MONITOR,MONITOR_START);
    }

    public static Message openDoorFromMonitorMessage(){
        return new Message(MODE_MONITOR,OPEN_DOOR);
    }

    /**
     * The version string holds two values joined by '|', so the formatted online message has six
     * '|'-separated fields.
     */
    public static Message onlineMessage(){
        return new Message(MODE_HEART,
                ONLINE,
                "HZ001.201608131215" + "|" + "123456"
        );
    }

}
