package ac.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.math.BigInteger;

/**
 * A gateway as kept in a home's device list. HomeSettingManager copies every declared field to
 * and from the plist by reflection, so Device and Info keep no static fields, numbers are Long
 * and text is String.
 */
public class Device extends ACRoot {
    private Info info = new Info();
    private String authcodeencode;
    private String position;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * The plain auth code (16 hex digits, the gateway's 8 bytes) is the device's mac; its chat id
     * is the same 8 bytes read as one number.
     */
    public void setAuthCode(String authCode) {
        info.mac = authCode;
        info.chat_id = new BigInteger(authCode, 16).longValue();
    }

    public String getAuthCode() {
        return info.mac;
    }

    public void setAuthCodeEncode(String authCodeEncode) {
        this.authcodeencode = authCodeEncode;
    }

    /**
     * The position is the phone's own note, kept beside info (HomeSettingManager
     * .setCurrentDevicePosition), as each refresh replaces info with the cloud's record.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /** The device's JSON with the share token added as "t"; Device.fromJsonString reads it back. */
    public String toQRCodeString(String chatToken) {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        json.addProperty("t", chatToken);
        return json.toString();
    }

    public static Device fromJsonString(String json) {
        return new Gson().fromJson(json, Device.class);
    }

    /**
     * The cloud's record of a device (getChatGroupList returns a list of these).
     */
    public static class Info extends ACRoot {
        private Long chat_id;
        private String name;
        private String ip;
        private String mac;
        private String introduce;
        private Long creator_cust_id;

        public Long getChat_id() {
            return chat_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setCreator_cust_id(Long creator_cust_id) {
            this.creator_cust_id = creator_cust_id;
        }
    }
}
