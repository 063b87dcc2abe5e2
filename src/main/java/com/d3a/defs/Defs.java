/*
 * Holds the constants, enums and small static helpers that the rest of the program reads: UDP
 * ports and send intervals, string keys, request, result and dialog codes, and text fields filled
 * from LS.defStr and LS.settingStr. Most helpers only compute a value. The exceptions write
 * SharedPreferences, print to standard output, show a toast or start an activity. The mappers
 * modeString/modeKey and fanString/fanKey use the same 0-based indices, so one mode or fan number
 * yields matching display text and key. Text fields are copied when the class loads and again on
 * each refreshLanguage() call, and helpers that return them give whichever copy was made last.
 */
package com.d3a.defs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.sytezo.MyApp;
import com.dd.plist.NSNumber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Every member is static, including the nested enums, so nothing here depends on an instance of
 * Defs.
 */
public class Defs {

    /**
     * Maps a mode index to display text: 0 cold, 1 dry, 2 heat, 3 wind. The result is read from
     * the static text fields at call time, so it follows the latest refreshLanguage() copy.
     */
    public static String modeString(int mode) {
        // Starting from the cold text makes every index outside 0..3 fall back to cold. For
        // example, modeString(5) and modeString(-1) both return AC_DISPLAY_MDOE_COLD.
        String s = AC_DISPLAY_MDOE_COLD;
        switch (mode) {
            case 0:
                // cold
                s = AC_DISPLAY_MDOE_COLD;
                break;
            case 1:
                // dry
                s = AC_DISPLAY_MDOE_DRY;
                break;
            case 2:
                // heat
                s = AC_DISPLAY_MDOE_HEAT;
                break;
            case 3:
                // wind
                s = AC_DISPLAY_MDOE_WIND;
                break;
            default:
                // ignore
                break;
        }
        return s;
    }

    /**
     * Maps a fan index to display text: 0 low, 1 middle, 2 high. It uses the same indices as
     * fanKey, so a stored speed can be shown and sent with one number.
     */
    public static String fanString(int fanSpeed) {
        // The low text is the fallback, so fanString(3) and fanString(-1) both return
        // AC_DISPLAY_FAN_LOW.
        String s = AC_DISPLAY_FAN_LOW;
        switch (fanSpeed) {
            case 0:
                // low speed
                s = AC_DISPLAY_FAN_LOW;
                break;
            case 1:
                // middle speed
                s = AC_DISPLAY_FAN_MID;
                break;
            case 2:
                // high speed
                s = AC_DISPLAY_FAN_HIGH;
                break;
            default:
                // ignore
                break;
        }
        return s;
    }

    /**
     * Opens the user's mail app with a message that carries the encoded auth code, but only when
     * the auth manager holds both values in the expected shape. No mail is sent here; the user
     * finishes it in the mail app.
     */
    public static void sendAuthEmail(Context c) {
        String auth = MyApp.authmanager().getEncodedAuthcode();
        String mac = MyApp.authmanager().getEncodedMacAddress();
        // Rejects a null or empty auth code, and any MAC that is not exactly MAC_LENGTH (12)
        // characters long. A 10-character MAC takes the else branch and shows AUTH_MAC_INVALID.
        // The MAC is only checked here; only the auth code goes into the body.
        if (auth != null && mac != null && auth.length() != 0 && mac.length() == MAC_LENGTH) {
            try {
                // The body is the ACTIVATION_TITLE_0 label, ": ", the auth code and two newlines,
                // so the code sits on its own line before any text the user adds.
                String title = Settings.ACTIVATION_TITLE_2 + " AcmeHome";
                String content = Settings.ACTIVATION_TITLE_0 + ": " + auth + "\n\n";

                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:info@company.example")); // 发邮件
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);            // 标题
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);             // 内容
                // When no app can handle the intent, startActivity throws
                // ActivityNotFoundException. The catch below turns any such exception into the
                // EMAIL_NO_CLIENTS toast instead of a crash.
                c.startActivity(sendIntent);
            } catch (Exception e) {
                // catch non-exist mail client
                toast(Defs.EMAIL_NO_CLIENTS);
            }
        } else {
            // The failure toast goes through toast(), so it is shown unless its text starts with
            // one of the two filtered prefixes.
            toast(Defs.AUTH_MAC_INVALID);
        }
    }

    /**
     * Does the same validation as sendAuthEmail but opens a blank message with a fixed subject. A
     * valid auth code and MAC are still required even though neither is put into the mail.
     */
    public static void sendEmail(Context c) {
        String auth = MyApp.authmanager().getEncodedAuthcode();
        String mac = MyApp.authmanager().getEncodedMacAddress();
        if (auth != null && mac != null && auth.length() != 0 && mac.length() == MAC_LENGTH) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:info@company.example")); // 发邮件
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "AcmeHome");
                // An empty EXTRA_TEXT leaves the body empty for the user to fill in.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                c.startActivity(sendIntent);
            } catch (Exception e) {
                // catch non-exist mail client
                toast(Defs.EMAIL_NO_CLIENTS);
            }
        } else {
            toast(Defs.AUTH_MAC_INVALID);
        }
    }

    /**
     * Debug output goes to System.out with the TAG_TEST prefix rather than android.util.Log. For
     * example, vlog("x") prints "test: x".
     */
    public static void vlog(String msg) {
        System.out.println(TAG_TEST + ": " + msg);
    }

    /**
     * Shows a short toast on the application context. Toast.makeText needs a thread with a Looper,
     * so call it from the UI thread. A null s throws at startsWith.
     */
    public static void toast(String s) {
        // Messages that begin with either of the two fixed prefixes are dropped without showing
        // anything. Only the start of the string is compared, so text that merely contains them is
        // still shown.
        if (!s.startsWith("认证码错误") && !s.startsWith("终端未登录"))
            Toast.makeText(MyApp.context(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike toast(), there is no prefix filter here, so every message is shown, for the long
     * duration.
     */
    public static void toastLong(String s) {
        Toast.makeText(MyApp.context(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes one string into the private SharedPreferences file "xsettingx". That file is shared
     * with getFromSP and clearSP, so keys from every caller live in one namespace.
     */
    public static void saveToSP(String key, String strinfo) {
        SharedPreferences sp =
                MyApp.context().getSharedPreferences("xsettingx", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString(key, strinfo);
        // commit() writes to disk synchronously before returning. Its boolean result is not
        // checked, so a failed write is silent.
        spEdit.commit();
    }

    /**
     * Returns "" both for a missing key and for a key cleared by clearSP, so callers cannot tell
     * these cases apart.
     */
    public static String getFromSP(String key) {
        SharedPreferences sp =
                MyApp.context().getSharedPreferences("xsettingx", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Clears by storing an empty string rather than removing the key, so the key stays in the file
     * with value "".
     */
    public static void clearSP(String key) {
        saveToSP(key, "");
    }

    /**
     * Returns the MD5 digest of s as 32 lowercase hex characters, two per byte of the 16-byte
     * digest.
     */
    public static final String md5(final String s) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.getBytes() with no argument uses the platform default charset, so non-ASCII
            // input hashes the bytes of that encoding.
            digest.update(s.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (final byte aByte : bytes) {
                // Masking with 0xFF turns a negative byte into 0..255 before formatting. For
                // example, byte -1 becomes 255 and gives "ff", not "ffffffff".
                String shex = Integer.toHexString(aByte & 0xFF);
                // Pads single-digit values so each byte takes two characters. For example, 0x0A
                // gives "a", which becomes "0a".
                while (shex.length() < 2) {
                    shex = "0" + shex;
                }
                sb.append(shex);
            }

            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable; the stack trace is printed and an
        // empty string is returned.
        return "";
    }

    /**
     * Only the exact string "1" yields true. null, "", "0", "true" and " 1" all yield false.
     */
    public static final boolean getBoolFromString(String s) {
        boolean b = false;
        if (s != null && s.length() != 0) {
            if (s.equals("1")) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Parses an int from either a String or a dd-plist NSNumber and returns defaultInt for
     * anything it cannot read. o must not be null, because getClass() is called on it first.
     */
    public static final int getIntFromString(Object o, int defaultInt) {
        int iRet = defaultInt;
        // Uses exact class equality, so only objects whose runtime class is exactly String or
        // NSNumber are parsed; any other class returns the default.
        if (o.getClass().equals(String.class)) {
            String s = (String) o;
            if (s != null && s.length() != 0) {
                try {
                    // A NumberFormatException is swallowed and iRet keeps the default. For
                    // example, getIntFromString("42", 0) gives 42 and getIntFromString("4.2", 7)
                    // gives 7.
                    iRet = Integer.parseInt(s);
                } catch (NumberFormatException nfe) {
                }
            }
        } else if (o.getClass().equals(NSNumber.class)) {
            NSNumber nsNumber = (NSNumber) o;
            // Only integer-typed NSNumbers are read; real or boolean NSNumbers keep defaultInt.
            if (nsNumber.type() == NSNumber.INTEGER) {
                iRet = nsNumber.intValue();
            }
        }

        return iRet;
    }

    /**
     * Picks one of two fixed colors by flag. The "on" value is the same one selectedColor uses for
     * true.
     */
    public static int onoffColor(boolean onoff) {
        int iRet = Color.parseColor("#a0a0a0");
        if (onoff) {
            iRet = Color.parseColor("#e3b325");
        }
        return iRet;
    }

    /**
     * Same "on" color as onoffColor, but a different "off" color.
     */
    public static int selectedColor(boolean onoff) {
        int iRet = Color.parseColor("#4b4b4b");
        if (onoff) {
            iRet = Color.parseColor("#e3b325");
        }
        return iRet;
    }

    /**
     * Shares the "off" color with selectedColor and uses a different "on" color.
     */
    public static int selectedColorNew(boolean onoff) {
        int iRet = Color.parseColor("#4b4b4b");
        if (onoff) {
            iRet = Color.parseColor("#f6f6f6");
        }
        return iRet;
    }

    /**
     * Color.parseColor reads 8-digit strings as #AARRGGBB, so both results have the same RGB.
     * false gives alpha 0x00 (fully transparent) and true gives alpha 0x7f (127 of 255).
     */
    public static int grayTransparentColor(boolean onoff) {
        int iRet = Color.parseColor("#00202020");
        if (onoff) {
            iRet = Color.parseColor("#7f202020");
        }
        return iRet;
    }

    /**
     * Picks one of two fixed text colors; the true value matches the "off" color of selectedColor.
     */
    public static int settingDetailTextOnoffColor(boolean onoff) {
        int iRet = Color.parseColor("#9b9b9b");
        if (onoff) {
            iRet = Color.parseColor("#4b4b4b");
        }
        return iRet;
    }

    /**
     * true returns the same value as the end stop of yellowShader, and false the same value as the
     * end stop of blueShader.
     */
    public static int coolHeatColor(boolean cool) {
        int iRet = Color.parseColor("#01c1ff");
        if (cool) {
            iRet = Color.parseColor("#ffa029");
        }
        return iRet;
    }

    /**
     * Returns a fresh parse of the same fixed string on every call; no cached value is kept.
     */
    public static int redColor() {
        return Color.parseColor("#ff0000");
    }

    /**
     * on selects yellowShader, otherwise whiteShader, for the same scaled height.
     */
    public static LinearGradient getOnoffShader(boolean on, float fHeight) {
        if (on) {
            return yellowShader(fHeight);
        } else {
            return whiteShader(fHeight);
        }
    }

    /**
     * The checks run in order on, then editing, then plain color. When on and editing are both
     * true, yellowShader wins. color is parsed only in the last case, so a bad color string throws
     * only when both flags are false.
     */
    public static LinearGradient getOnoffEditingShader(boolean on, boolean editing, String color,
                                                       float fHeight) {
        if (on) {
            return yellowShader(fHeight);
        } else if (editing) {
            return grayShader(fHeight);
        } else {
            return pureShader(color, fHeight);
        }
    }

    /**
     * Same order as getOnoffEditingShader, except that the "on" case splits further: isCool true
     * gives yellowShader and false gives blueShader.
     */
    public static LinearGradient getOnoffEditingModeShader(boolean on, boolean editing,
                                                           boolean isCool, String color,
                                                           float fHeight) {
        if (on) {
            if (isCool) {
                return yellowShader(fHeight);
            } else {
                return blueShader(fHeight);
            }
        } else if (editing) {
            return grayShader(fHeight);
        } else {
            return pureShader(color, fHeight);
        }
    }

    /**
     * Builds a vertical gradient from y=0 to fHeight times Relayout.getScale(). For example,
     * fHeight 40 with a scale of 1.5 ends at y=60. CLAMP repeats the end colors beyond both ends.
     */
    public static LinearGradient yellowShader(float fHeight) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(),
                Color.parseColor("#ff6d14"), Color.parseColor("#ffa029"), Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * Same geometry as yellowShader with a different pair of stops; its end stop equals
     * coolHeatColor(false).
     */
    public static LinearGradient blueShader(float fHeight) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(),
                Color.parseColor("#019fea"), Color.parseColor("#01c1ff"), Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * Both stops are the same color, so this gradient paints a flat fill. A shader is still
     * returned so callers can swap it with the two-color ones.
     */
    public static LinearGradient whiteShader(float fHeight) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(),
                Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * Flat fill in any ARGB int, using the same scaled vertical geometry as the other shaders.
     */
    public static LinearGradient colorShader(float fHeight, int color) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(), color,
                color, Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * Flat fill using the same value as the "off" color of selectedColor.
     */
    public static LinearGradient grayShader(float fHeight) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(),
                Color.parseColor("#4b4b4b"), Color.parseColor("#4b4b4b"), Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * s must be a string that Color.parseColor accepts, such as "#rrggbb" or "#aarrggbb";
     * otherwise parseColor throws IllegalArgumentException. The string is parsed twice, once for
     * each stop.
     */
    public static LinearGradient pureShader(String s, float fHeight) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(),
                Color.parseColor(s), Color.parseColor(s), Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * Flat fill whose value is the same string stored in sceneEditActionBarColor.
     */
    public static LinearGradient redShader(float fHeight) {
        LinearGradient ret = new LinearGradient(0, 0, 0, fHeight * Relayout.getScale(),
                Color.parseColor("#ff004e"), Color.parseColor("#ff004e"), Shader.TileMode.CLAMP);
        return ret;
    }

    /**
     * Reads index 23 of LS.settingStr for true and index 24 for false each time it is called, so
     * it reflects the current contents of that array.
     */
    public static String onoffString(boolean onoff) {
        return onoff ? LS.settingStr[23] : LS.settingStr[24];
    }

    /**
     * Both entries are "#00000000", which parses to 0 with alpha 0, so the background is fully
     * transparent. A new array is built on every call, so callers may change it.
     */
    public static int[] getProgressBarBackgroundColors() {
        int[] iRet = new int[2];
        iRet[0] = Color.parseColor("#00000000");
        iRet[1] = Color.parseColor("#00000000");
        return iRet;
    }

    /**
     * Returns two colors in a new array on each call, so the caller owns the copy.
     */
    public static int[] getProgressBarColors() {
        int[] iRet = new int[2];
        iRet[0] = Color.parseColor("#ff801c");
        iRet[1] = Color.parseColor("#252529");
        return iRet;
    }

    /**
     * Unboxes value, so a null argument throws NullPointerException. Math.round(float) rounds half
     * up: 2.5 gives 3, -2.5 gives -2 and 2.4 gives 2.
     */
    public static Integer floatToInteger(Float value) {
        return Math.round(value);
    }

    /**
     * Treats any magnitude under 1e-5 as false. For example, 0.000001f gives false while 0.5f and
     * -0.5f give true. value must not be null.
     */
    public static boolean floatToBool(Float value) {
        double EPS = 1e-5;
        boolean iRet = Math.abs(value) < EPS;
        return !iRet;
    }

    /**
     * API level 26 is Android 8.0, so this is true on Android 8.0 and later.
     */
    public static boolean sdkAbove8() {
        return (android.os.Build.VERSION.SDK_INT >= 26);
    }

    /**
     * Logs the first length bytes as two-digit uppercase hex, each followed by a space. length
     * must not exceed data.length, or data[i] throws ArrayIndexOutOfBoundsException.
     */
    public static void logByteDataToHex(final byte[] data, String intro, int length) {
        String logStr = "";
        // For example, bytes {0x01, (byte)0xAB} with intro "ack" and length 2 produce "Received :
        // ack - 2 - 01 AB ".
        for (int i = 0; i < length; i++) {
            logStr = logStr + String.format("%02X ", data[i]);
        }
        logStr = "Received : " + intro + " - " + length + " - " + logStr;

        vlog(logStr);
    }


    /**
     * Prefix printed by vlog ahead of every message.
     */
    public static final String TAG_TEST = "test";
    public static final boolean debug_default_usr_pwd = false;
    public static final boolean debug_disable_loading_plist = false;

    /**
     * Local UDP port numbers; they must differ from each other and from UDP_SERVER_PORT for both
     * to bind on the same host.
     */
    public static final int UDP_SELF_PORT = 8795;
    public static final int UDP_DELAY_PORT = 8796;

    public static final int UDP_SERVER_PORT = 9001;
    /**
     * MAC_LENGTH is the exact length that sendAuthEmail and sendEmail require of the encoded MAC
     * before they open a mail app.
     */
    public static final int AUTHCODE_LENGTH = 16;
    public static final int MAC_LENGTH = 12;

    /**
     * Float interval values; the slider and blind values are equal, and the AC temperature value
     * is twice them.
     */
    public static final float SLIDER_SEND_INTERVAL = 0.5f;
    public static final float AC_TEMP_SNED_INTERVAL = 1.0f;
    public static final float BLIND_SEND_INTERVAL = 0.5f;

    /**
     * Integer resend, retry and interval counts read by code that sends packets and checks login.
     */
    public static final int UDP_RESEND_TIMES = 3;
    public static final int UDP_RESEND_INTERVAL = 2;
    public static final int LOGIN_RETRY_TIMES = 1;
    public static final int CHECK_LOGIN_SEND_INTERVAL = 60;
    public static final int HEARTBEAT_SEND_INTERVAL = 5;
    /**
     * Written as products so the values read as 5 × 1000 = 5000 and 60 × 1000 = 60000.
     */
    public static final int HTTP_SERVER_CONNECT_TIMEOUT = 5 * 1000;
    public static final int HTTP_SERVER_READ_TIMEOUT = 60 * 1000;
    public static final String HTTP_SERVER_ROOT = "http://server.example/clientService/";
    public static final String HTTP_SERVER_VERSION = "1.0";
    public static final String HTTP_SERVER_EXPORT_PROJECT = "exportProject.do";
    public static final String HTTP_SERVER_EXPORT_AUTH = "exportAuth.do";
    public static final String HTTP_SERVER_EXPORT_PROJECT_LIST = "queryProjectList.do";
    /**
     * POST_CODE_PROJECT_FILE_DONE here, POST_CODE_NET_ERROR and POST_CODE_LOGIN_ERROR further down
     * all hold 2, so a comparison against 2 matches any of them.
     */
    public static final int POST_CODE_LOGIN_DONE = 0;
    public static final int POST_CODE_AUTH_DONE = 1;
    public static final int POST_CODE_PROJECT_FILE_DONE = 2;
    public static final int POST_CODE_START = 3;

    /**
     * Element names matched when a SAX parser walks the server response.
     */
    public static final String SAX_RESPONSE = "response";
    public static final String SAX_RET = "ret";
    public static final String SAX_PROJECTS = "projects";
    public static final String SAX_PROJECT = "project";
    public static final String SAX_ID = "id";
    public static final String SAX_NAME = "name";
    public static final String SAX_SESSION = "session";

    /**
     * Message ids 999 and 998, placed above the small 0..3 codes nearby so they do not collide
     * with them.
     */
    public static final int THREAD_MSG_ID_SEND_PACKET = 999;
    public static final int THREAD_MSG_ID_ERROR_RESPOND = 998;
    public static final int POST_CODE_NET_ERROR = 2;
    public static final int POST_CODE_LOGIN_ERROR = 2;

    /**
     * Paired minimum and maximum values; the inside range is symmetric at -99..99.
     */
    public static final int TEMP_AC_MIN = 16;
    public static final int TEMP_AC_MAX = 30;
    public static final int TEMP_HEAT_MIN = 6;
    public static final int TEMP_HEAT_MAX = 35;
    public static final int TEMP_INSIDE_MIN = -99;
    public static final int TEMP_INSIDE_MAX = 99;
    public static final int INVALID_ADDRESS_INT = -1;
    /**
     * Not final, so any code can reassign these two ints and change them for every reader.
     */
    public static int INVALID_COLOR = -2;
    public static int WHITE_COLOR = -1;
    /**
     * Eight hex digits make this an #AARRGGBB string with alpha ff, so it is opaque and can be
     * passed to pureShader or Color.parseColor.
     */
    public static final String DEFAULT_DARK_COLOR_STRING = "#ff303035";
    public static final int COLOR_PICKER_COLOR_BLUE = -14306333;
    public static final int COLOR_PICKER_COLOR_DARK = -592138;
    public static final int COLOR_PICKER_COLOR_YELLOW = -1854683;
    public static final String PROFILE_DEFAULT_NEW_IP = "192.168.1.150";
    public static final String PROFILE_DEFAULT_NEW_FILE = "";
    /**
     * Every request code in this group is distinct (41–45, 50–59 and 100–119), so a switch over
     * them has one case per code. Add new codes outside these values.
     */
    public static final int REQUEST_CODE_INVALID = 41;
    public static final int REQUEST_CODE_SCENE_RECONFIRM = 42;
    public static final int REQUEST_CODE_INPUT_PROFILE = 44;
    public static final int REQUEST_CODE_USR_PWD = 43;
    public static final int REQUEST_CODE_PHOTO_GALLERY_FOR_MAIN_BG = 45;
    public static final int REQUEST_CODE_PHOTO_GALLERY_FOR_MAIN_BG_CROP = 57;
    public static final int REQUEST_CODE_SELECT_ICON_FOR_SCENE = 50;
    public static final int REQUEST_CODE_SELECT_ICON_FOR_FLOOR = 51;
    public static final int REQUEST_CODE_SELECT_ICON_FOR_ROOM = 52;
    public static final int REQUEST_CODE_PHOTO_GALLERY_FOR_FLOOR = 53;
    public static final int REQUEST_CODE_PHOTO_GALLERY_FOR_ROOM = 54;
    public static final int REQUEST_CODE_PHOTO_GALLERY_FOR_FLOOR_CROP = 58;
    public static final int REQUEST_CODE_PHOTO_GALLERY_FOR_ROOM_CROP = 59;
    public static final int REQUEST_CODE_FLOOR_PWD_ASK = 55;
    public static final int REQUEST_CODE_RESTORE_FACTORY_CONFIRM = 56;
    public static final int REQUEST_CODE_SCENEEDIT_DONE = 107;
    public static final int REQUEST_CODE_FULLSCREEN_EXIT = 109;
    public static final int REQUEST_CODE_INPUT_RGB_DONE = 108;
    public static final int REQUEST_CODE_EDIT_ICON_DBUTTON = 110;
    public static final int REQUEST_CODE_EDIT_ICON_MBUTTON = 111;
    public static final int REQUEST_CODE_FLOOR_PWD_WRONG = 115;
    public static final int REQUEST_CODE_DIALOG_DONE_FOR_IMPORT_PROJECT = 112;
    public static final int REQUEST_CODE_SELECT_ICON_FOR_CONTROL = 100;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_ACTIONBAR = 101;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_FLOOR_BG = 102;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_ROOM_BG = 103;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_BG = 104;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_ICON = 113;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_ICON = 114;
    public static final int REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_NAME = 116;
    public static final int REQUEST_CODE_DIALOG_DONE_RENAME = 105;
    public static final int REQUEST_CODE_DIALOG_DONE_ICON = 106;
    public static final int REQUEST_CODE_EDIT_BUTTON_FOR_D_M_BUTTON = 117;
    public static final int REQUEST_CODE_EDIT_CAMERA_URL = 118;
    public static final int REQUEST_CODE_119 = 119;

    /**
     * App-defined result codes, separate from Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED
     * (0). All values in this and the next group are distinct.
     */
    public static final int RESULT_CODE_FLOOR_PW_IS_RIGHT = 62;
    public static final int RESULT_CODE_OK = 60;
    public static final int RESULT_CODE_ERR = 61;
    public static final int RESULT_CODE_1 = 63;
    public static final int RESULT_CODE_2 = 64;
    public static final int RESULT_CODE_3 = 65;
    public static final int RESULT_CODE_4 = 66;
    public static final int RESULT_CODE_5 = 67;
    public static final int RESULT_CODE_FLOOR_PW_IS_WRONG = 200;

    public static final int RESULT_CODE_201 = 201;
    public static final int RESULT_CODE_202 = 202;
    public static final int RESULT_CODE_203 = 203;
    public static final int RESULT_CODE_204 = 204;
    public static final int RESULT_CODE_205 = 205;
    public static final int RESULT_CODE_206 = 206;
    public static final int RESULT_CODE_207 = 207;
    public static final int RESULT_CODE_208 = 208;
    public static final int RESULT_CODE_209 = 209;

    /**
     * String keys for entries in project data. Some share a value: URL_USR_XML_KEYWORDS and
     * URL_USR, URL_PWD_XML_KEYWORDS and URL_PWD, and ID_XML_KEYWORDS and CONTROL_ID_XML_KEYWORDS.
     * Either name of a pair finds the same entry.
     */
    public static final String SCENE_CAMERA_XML_KEYWORDS = "scenecamera";
    public static final String SHORTCUTS_XML_KEYWORDS = "shortcuts";
    public static final String BUTTON_SHORTCUTS_XML_KEYWORDS = "buttonshortcuts";
    public static final String MOTIONJPG_XML_KEYWORDS = "isMotionJPG";
    public static final String HK_VERIFY_CODE_XML_KEYWORDS = "hkverifycode";
    public static final String CUSTOM_CONTROL_XML_KEYWORDS = "customControls";
    public static final String MEDIA_CONTROL_XML_KEYWORDS = "mediaControls";
    public static final String MULTI_BUTTON_TYPE_XML_KEYWORDS = "MultiButtonControl";
    public static final String BUTTON_COUNT_XML_KEYWORDS = "buttonCount";
    public static final String WEBCAM_TYPE_XML_KEYWORDS = "WebcamViewer";
    public static final String SQUEEZE_TYPE_XML_KEYWORDS = "SqueezeBoxRemote";
    public static final String URL_XML_KEYWORDS = "url";
    public static final String PORT_XML_KEYWORDS = "port";
    public static final String URL_USR_XML_KEYWORDS = "urlusr";
    public static final String URL_PWD_XML_KEYWORDS = "urlpwd";
    public static final String URL_USR = "urlusr";
    public static final String URL_PWD = "urlpwd";
    public static final String AIRCONDITIONER_TYPE_XML_KEYWORDS = "airConditioner";
    public static final String SIMPLE_AC_XML_KEYWORDS = "simpleAirConditioner";
    public static final String COLORPICKER_TYPE_XML_KEYWORDS = "ColorPicker";
    public static final String BUTTONS_XML_KEYWORDS = "buttons";
    public static final String CONTROLS_XML_KEYWORDS = "controls";
    public static final String CONTROLELEMENTS_XML_KEYWORDS = "controlAndDisplayElements";
    public static final String PAGES_XML_KEYWORDS = "pages";
    public static final String SECTIONS_XML_KEYWORDS = "sections";
    public static final String TYPE_XML_KEYWORDS = "type";
    public static final String SEND_INTERVAL_XML_KEYWORDS = "sendInterval";
    public static final String INTERVAL_XML_KEYWORDS = "refreshInterval";
    public static final String ID_XML_KEYWORDS = "ID";
    public static final String CONTROLTYPE_XML_KEYWORDS = "controlType";
    public static final String TEXT_XML_KEYWORDS = "text";
    public static final String SIMPLE_FLOORHEAT_XML_KEYWORDS = "simpleFloorHeat";
    public static final String ICON_COLOR_XML_KEYWORDS = "iconcolor";
    public static final String NAME_COLOR_XML_KEYWORDS = "namecolor";
    public static final String ICON_XML_KEYWORDS = "icon";
    public static final String LABEL_XML_KEYWORDS = "label";
    public static final String COMMENT_XML_KEYWORDS = "comment";
    public static final String PIN_XML_KEYWORDS = "pin";
    public static final String PW_XML_KEYWORDS = "pw";
    public static final String CONTROL_ID_XML_KEYWORDS = "ID";
    public static final String COLOR_XML_KEYWORDS = "color";
    public static final String EVENTS_XML_KEYWORDS = "events";

    public static final String ROWSPAN_XML_KEYWORDS = "rowspan";
    public static final String VALUEDISPLAY_XML_KEYWORDS = "valuedisplay";
    public static final String VALUELIST_XML_KEYWORDS = "valueList";
    public static final String VALUEDESCRIPTION_XML_KEYWORDS = "valueDescription";
    public static final String DISPLAYTEXT_XML_KEYWORDS = "displayTextForResultingValue";
    public static final String UNITSTRING_XML_KEYWORDS = "unitString";
    public static final String PRIVATEFIELD_XML_KEYWORDS = "privatefield";
    public static final String SCENE_ELEMENT_XML_KEYWORDS = "sceneelements";
    public static final String DISPLAYARRAY_XML_KEYWORDS = "displayarray";
    public static final String FONTSIZE_XML_KEYWORDS = "fontsize";
    public static final String MAX_VALUE_KEYWORDS = "maxValue";
    public static final String MIN_VALUE_KEYWORDS = "minValue";
    public static final String IMAGE_XML_KEYWORDS = "category";

    /**
     * RESULT_SLIDER_KEYWORDS and RESULT_VALUE_KEYWORDS hold the same string, so they can be used
     * interchangeably.
     */
    public static final String RESULT_RED_KEYWORDS = "resultingRedValueString";
    public static final String RESULT_GREEN_KEYWORDS = "resultingGreenValueString";
    public static final String RESULT_BLUE_KEYWORDS = "resultingBlueValueString";
    public static final String RESULT_SWITCH_KEYWORDS = "resultingOnOffValueString";
    public static final String RESULT_SLIDER_KEYWORDS = "resultingFloatValueString";
    public static final String RESULT_VALUE_KEYWORDS = "resultingFloatValueString";

    /**
     * AC string keys. The mode and speed keywords below are the values that modeKey and fanKey
     * return.
     */
    public static final String AC_SET_TEMP_KEYWORD = "setpoint";
    public static final String AC_INSIDE_TEMP_RESULT = "resultingAirActurePointValueString";
    public static final String AC_INSIDE_HUMIDITY_RESULT = "resultingAirHumidityValueString";
    public static final String AC_FAN_RESULT = "resultingAirFanSpeedValueString";
    public static final String AC_MODE_RESULT = "resultingAirModeValueString";
    public static final String AC_ONOFF_RESULT = "resultingAirOnoffValueString";
    public static final String AC_TEMP_RESULT = "resultingAirSetpointValueString";
    public static final String AC_WARNING_CODE_RESULT = "resultingAirErrorCodeValueString";
    public static final String AC_MODE_KEYWORD = "acmode";
    public static final String AC_FAN_KEYWORD = "acfan";
    public static final String AC_COLDMODE_KEYWORD = "coldmode";
    public static final String AC_DRYMODE_KEYWORD = "drymode";
    public static final String AC_HOTMODE_KEYWORD = "hotmode";
    public static final String AC_AUTOMODE_KEYWORD = "windmode";
    public static final String AC_AUTOSPEED_KEYWORD = "autospeed";
    public static final String AC_LOWSPEED_KEYWORD = "lowspeed";
    public static final String AC_MEDIUMSPEED_KEYWORD = "mediumspeed";
    public static final String AC_HIGHSPEED_KEYWORD = "highspeed";
    public static final String AC_ONOFF_KEYWORD = "onoff";
    public static final String AC_WINDMODE_KEYWORD = "automode";


    /**
     * Lowercase keys for connection entries and for switch, slider, button and RGB channels.
     */
    public static final String CONNECTIONS_XML_KEYWORDS = "connections";
    public static final String CONNECTION_XML_KEYWORDS = "connection";
    public static final String SWITCH_KEY = "switch";
    public static final String SLIDER_KEY = "slider";
    public static final String BUTTON_KEY = "button";
    public static final String RED_KEY = "red";
    public static final String GREEN_KEY = "green";
    public static final String BLUE_KEY = "blue";

    /**
     * Keys for blind and snapper buttons, with separate short and long press keys per side, plus
     * title and color keys per side.
     */
    public static final String SNAPPER_LEFT_KEY = "negativeDisplacement";
    public static final String SNAPPER_RIGHT_KEY = "positiveDisplacement";
    public static final String BUTTON_LONG_KEY = "buttonLong";
    public static final String BLIND_LEFT_SHORT_KEY = "buttonLeftShort";
    public static final String BLIND_LEFT_LONG_KEY = "buttonLeftLong";
    public static final String BLIND_RIGHT_SHORT_KEY = "buttonRightShort";
    public static final String BLIND_RIGHT_LONG_KEY = "buttonRightLong";
    public static final String BLIND_LEFT_TITLE = "upTitle";
    public static final String BLIND_RIGHT_TITLE = "downTitle";
    public static final String BLIND_LEFT_COLOR = "leftcolor";
    public static final String BLIND_RIGHT_COLOR = "rightcolor";

    /**
     * Timer-related keys; timerdict and crontab sit alongside the per-timer fields.
     */
    public static final String BUTTON_SHORT_KEY = "buttonShort";
    public static final String time_XML_KEYWORDS = "time";
    public static final String weekflags_XML_KEYWORDS = "weekflags";
    public static final String enable_XML_KEYWORDS = "enable";
    public static final String action_XML_KEYWORDS = "action";
    public static final String VALUE_XML_KEYWORDS = "value";
    public static final String repeat_XML_KEYWORDS = "repeat";
    public static final String TimerDict_XML_KEYWORDS = "timerdict";
    public static final String crontab_XML_KEYWORDS = "crontab";
    public static final String ADDRESS_XML_KEYWORDS = "address";
    public static final String ALARM_XML_KEYWORDS = "alarm";

    public static final String SCENE_XML_KEYWORDS = "scene";
    public static final String VERSATILE_TYPE_XML_KEYWORDS = "VersatileControl";
    public static final String SQUEEZE_CONTROL_XML_KEYWORDS = "squeezeBoxRemote";
    public static final String LABEL_TYPE_XML_KEYWORDS = "Label";
    public static final String VALUEDISPLAY_TYPE_XML_KEYWORDS = "ValueDisplay";
    public static final String TEXT_TYPE_XML_KEYWORDS = "Text";
    public static final String BLINDS_TYPE_XML_KEYWORDS = "BlindsControl";

    /**
     * Keys used by auth data, and the key for a background entry.
     */
    public static final String AUTH_KEYWORD_AUTHCODE = "authcode";
    public static final String AUTH_KEYWORD_LICENSE = "license";
    public static final String BG_XML_KEYWORDS = "bg";

    /**
     * Data-type strings; each has a counterpart with the same suffix in the ValueType enum (BIT1,
     * BIT4, BYTE1, BYTE2).
     */
    public static final String SUPPPORT_DATA_TYPE_BIT_1 = "1bit";
    public static final String SUPPPORT_DATA_TYPE_BIT_4 = "4bit";
    public static final String SUPPPORT_DATA_TYPE_BYTE_1 = "8bit-uint";
    public static final String SUPPPORT_DATA_TYPE_BYTE_2 = "16bit-float";

    public static final String FLOORHEAT_XML_KEYWORDS = "floorHeat";

    /**
     * String tokens for messages and observer notifications. OBSERVER_MSG_WARNING_PREFIX is a
     * prefix, not a complete token.
     */
    public static final String MESSAGE_LOGIN_SUC = "messageloginsuc";
    public static final String MESSAGE_HEARTBEAT_RESPONSE = "messageheartresponse";
    public static final String MESSAGE_GET_AUTHCODE_SUC = "messagegetauthcodesuc";
    public static final String MESSAGE_WEATHER_UPDATE_UI = "messageweatherupdateui";
    public static final String OBSERVER_MSG_AUTHCODE_SUC = "msgsucgetauthcode";
    public static final String OBSERVER_MSG_LOGIN_SUC = "msgsucgetlogin";
    public static final String OBSERVER_MSG_HEARTBEAT_SUC = "msgsucgetheartbeat";
    public static final String OBSERVER_MSG_LOGIN_STATE_SET = "msgsetloginstate";
    public static final String OBSERVER_MSG_AUTHCODE_SET = "msgsetauthstate";
    public static final String OBSERVER_MSG_WARNING_PREFIX = "msgwarning";

    /**
     * Each file name ends with FILE_NAME_EXTENSION.
     */
    public static final String FILE_NAME_AUTH = "auth.dc";
    public static final String FILE_NAME_EXTENSION = ".dc";
    public static final String FILE_NAME_PROFILE = "profile.dc";
    public static final String FILE_NAME_SETTING = "setting.dc";
    public static final String FILE_NAME_MAC_ADDRESS = "macaddress.dc";

    /**
     * Pass-lock flag values: 0 means enabled and 1 means disabled.
     */
    public static final int ENABLE_PASSLOCK = 0;
    public static final int DISABLE_PASSLOCK = 1;
    public static final int FILE_DECODE_ENCODE_KEY = 51;

    /**
     * Intent extra keys; each string is distinct, so extras written under one key are not
     * overwritten by another.
     */
    public static final String EXTRA_MSG_CAMERA_BOOLEAN = "extramsgcameraboolean";
    public static final String EXTRA_MSG_TIMER_BOOLEAN = "extramsgtimerboolean";
    public static final String EXTRA_MSG_SCENE_ID = "extramsgsceneid";
    public static final String EXTRA_MSG_PROFILE_ID = "extramsgprofileid";
    public static final String EXTRA_MSG_INTERFACE_TYPE = "extramsginterfacetype";
    public static final String EXTRA_MSG_BOOLEAN = "extramsgboolean";
    public static final String EXTRA_MSG_DIAGLOG_TYPE = "extramsgdialogtype";
    public static final String EXTRA_MSG_FLOOR_ID = "extramsgfloorid";
    public static final String EXTRA_MSG_ROOM_ID = "extramsgroomid";
    public static final String EXTRA_MSG_CONTROL_ID = "extramsgcontrolid";
    public static final String EXTRA_MSG_BUTTON_ID = "extramsgbuttonid";
    public static final String EXTRA_MSG_CAMERA_BUTTON_ID = "extramsgcamerabuttonid";
    public static final String EXTRA_MSG_INT_0 = "extramsgint0";
    public static final String EXTRA_MSG_INT_1 = "extramsgint1";
    public static final String EXTRA_MSG_INT_2 = "extramsgint2";
    public static final String EXTRA_MSG_INT_3 = "extramsgint3";
    public static final String EXTRA_MSG_INT_4 = "extramsgint4";
    public static final String EXTRA_MSG_INT_5 = "extramsgint5";

    public static final String DATA_DISPLAY = " | 0210";

    /**
     * Callback kinds 0..9; the first three cover a slider's value change, start and end.
     */
    public static final int INTERFACE_CALL_TYPE_SLIDER_VALUE_CHANGED = 0;
    public static final int INTERFACE_CALL_TYPE_SLIDER_START = 1;
    public static final int INTERFACE_CALL_TYPE_SLIDER_END = 2;
    public static final int INTERFACE_CALL_TYPE_3 = 3;
    public static final int INTERFACE_CALL_TYPE_4 = 4;
    public static final int INTERFACE_CALL_TYPE_5 = 5;
    public static final int INTERFACE_CALL_TYPE_6 = 6;
    public static final int INTERFACE_CALL_TYPE_7 = 7;
    public static final int INTERFACE_CALL_TYPE_8 = 8;
    public static final int INTERFACE_CALL_TYPE_9 = 9;

    /**
     * Keys for per-scene state.
     */
    public static final String SCENE_STATE_KEY_SELECTED = "selected";
    public static final String SCENE_STATE_KEY_AC_MODE = "accurrentmode";
    public static final String SCENE_STATE_KEY_AC_FAN_SPEED = "accurrentfanspeed";
    public static final String SCENE_STATE_KEY_BLINDS_LEFT_OR_RIGHT = "blindsLeftOrRight";

    /**
     * Fixed markers used in floor and room names and in icon labels.
     */
    public static final String FLOOR_ROOM_NAME_EMPTY = "empty";
    public static final String FLOOR_ROOM_NAME_SEPERATOR = "_enter_";

    public static final String ICON_LABEL_PRE_MARK = "_label_";

    /**
     * Mutable static settings; any code can reassign them for every reader.
     */
    public static int max_camera_int = 1;
    public static int warning_bling_time = 600;


    /**
     * Like every Java enum, ordinals follow declaration order, so inserting a constant shifts the
     * ordinal of every later one.
     */
    public enum RowType {
        TITLE,
        TEXT,
        IMAGE,
    }

    public enum AniType {
        Scale95,
        Scale105,
        Scale120,
    }

    /**
     * Unknown is the last constant, as it is in ReceivePacketType and ValueType.
     */
    public enum ControlType {
        Label,
        Value,
        Button,
        Switch,
        Slider,
        DButton,
        MButton,
        Scene,
        StandAC,
        StandHeat,
        SimpleAC,
        SimpleHeat,
        ColorPicker,
        VideoSip,
        CameraRtsp,
        CameraHk,
        CameraDh,
        Unknown,
    }

    public enum ReceivePacketType {
        Int,
        FloatAndByte,
        AuthCode,
        Error,
        Unknown,
    }

    public enum ValueType {
        BIT1,
        BIT4,
        BYTE1,
        BYTE2,
        Unknown,
    }

    /**
     * Three-valued login state; code that checks it should handle ING as well as YES and NO.
     */
    public enum LoginState {
        YES,
        NO,
        ING,
    }

    /**
     * Dialog type codes run 0..29 with no gaps and no repeats.
     */
    public static final int DIAGLOG_TYPE_SCENE_RECONFIRM = 0;
    public static final int DIAGLOG_TYPE_USR_PWD = 1;
    public static final int DIAGLOG_TYPE_EXPORT_PROJECT_RESULT = 2;
    public static final int DIAGLOG_TYPE_PROFILE_INPUT = 3;
    public static final int DIAGLOG_TYPE_USR_PWD_AUTH = 4;
    public static final int DIAGLOG_TYPE_SHOW_AUTH_RESULT = 5;
    public static final int DIAGLOG_TYPE_SCENE_EDIT_NAME = 6;
    public static final int DIAGLOG_TYPE_LIST_SCENE = 7;

    public static final int DIAGLOG_TYPE_LIST_FLOOR = 8;
    public static final int DIAGLOG_TYPE_LIST_ROOM = 9;
    public static final int DIAGLOG_TYPE_LIST_MAIN_BG = 10;
    public static final int DIAGLOG_TYPE_ENTER_FLOOR_WITH_PW = 11;
    public static final int DIAGLOG_TYPE_FACTORY_CONFIRM = 12;
    public static final int DIAGLOG_TYPE_LIST_COLOR = 13;
    public static final int DIAGLOG_TYPE_LIST_LANGUAGE = 14;
    public static final int DIAGLOG_TYPE_NETWORK_STATE = 15;
    public static final int DIAGLOG_TYPE_ROOM_HELP = 16;

    // control longClick
    public static final int DIAGLOG_TYPE_CONTROL_LONGCLICK = 17;

    public static final int DIAGLOG_TYPE_LIST_SCENE_0 = 18;
    public static final int DIAGLOG_TYPE_LIST_SCENE_1 = 19;


    public static final int DIAGLOG_TYPE_APP_PWD = 20;
    public static final int DIAGLOG_TYPE_APP_INPUT_PWD = 21;

    public static final int DIAGLOG_TYPE_INPUT_RGB = 22;
    public static final int DIAGLOG_TYPE_LIST_FOR_PROFILE_SELECT = 23;
    public static final int DIAGLOG_TYPE_EDIT_URL_USR_PWD = 24;
    public static final int DIAGLOG_TYPE_EDIT_ICON_DBUTTON = 25;
    public static final int DIAGLOG_TYPE_EDIT_ICON_MBUTTON = 26;
    public static final int DIAGLOG_TYPE_27 = 27;
    public static final int DIAGLOG_TYPE_28 = 28;
    public static final int DIAGLOG_TYPE_29 = 29;

    /**
     * Default file names for the main background, one for a still image and one for a GIF.
     */
    public static final String default_main_bg_filename = "mainbg.jpg";
    public static final String default_main_bg_gif_filename = "mainbg.gif";

    /**
     * Default main background size in pixels, 720 by 506.
     */
    public static final int default_main_bg_width = 720;
    public static final int default_main_bg_height = 506;

    public static final String VALUE_PRECISION_KEYWORDS = "precision";

    /**
     * Text fields copied from LS.defStr when Defs is first loaded. They are not final because
     * refreshLanguage() reassigns each of them from the same index. Indices 4 to 6 are not read
     * here.
     */
    public static String CANCEL = LS.defStr[0];
    public static String OK = LS.defStr[1];
    public static String CLOSE = LS.defStr[2];
    public static String USR_PWD_WONG = LS.defStr[3];

    /**
     * Parallel arrays: entry i of the name array goes with entry i of the file array, so both must
     * keep the same length.
     */
    public static final String[] SETTING_BG_NAME_ARRAY = {"AcmeHome",};
    public static final String[] SETTING_BG_FILE_ARRAY = {"bg0.jpg",};

    public static String SCENE_PAGE_TITLE = LS.defStr[7];
    public static String SETTING_PAGE_TITLE = LS.defStr[8];
    public static String ICON_PAGE_TITLE = LS.defStr[9];
    public static String GETTING_AUTHCODE = LS.defStr[10];
    public static String EMAIL_NO_CLIENTS = LS.defStr[11];
    public static String AUTH_MAC_INVALID = LS.defStr[12];
    public static String NETWORK_INVALID = LS.defStr[13];
    public static String PW_SET = LS.defStr[14];
    public static String PW_CLOSE = LS.defStr[15];
    public static String PW_INVALID = LS.defStr[16];

    public static String FLOOR_EMPTY = LS.defStr[17];
    public static String PROFILE_NAME_ADDRESS_INVALID = LS.defStr[18];
    public static String PROFILE_NAME_ADDRESS = LS.defStr[19];
    public static String PROFILE_INVAID = LS.defStr[20];
    public static String PROFILE_CANNOT_DELETE = LS.defStr[21];
    public static String PROFILE_DEFAULT_NEW_NAME = LS.defStr[22];
    public static String SETTING_LOGIN_TO_CONFIGURE_SYSTEM = LS.defStr[23];

    public static String SCENE_NAME_EDIT = LS.defStr[24];
    public static String FLOOR_NAME_EDIT = LS.defStr[25];
    public static String ROOM_NAME_EDIT = LS.defStr[26];
    public static String SETTING_LOGIN_TO_AUTH_SYSTEM = LS.defStr[27];
    public static String SCENE_DEFAULT_NEW_NAME = LS.defStr[28];
    public static String SCENE_WILL_GO_TITLE = LS.defStr[29];
    public static String SCENE_WILL_GO_MESSAGE = LS.defStr[30];

    public static String SETTING_WILL_RESTORE_FACTORY_TITLE = LS.defStr[31];
    public static String SETTING_WILL_RESTORE_FACTORY_MSG = LS.defStr[32];
    public static String EXPORT_PROJECT_SUC_TITLE = LS.defStr[33];
    public static String EXPORT_PROJECT_SUC_MSG = LS.defStr[34];
    public static String EXPORT_PROJECT_FAIL_TITLE = LS.defStr[35];
    public static String EXPORT_PROJECT_FAIL_MSG = LS.defStr[36];
    public static String EXPORT_AUTH_SUC_TITLE = LS.defStr[37];
    /**
     * The only message field here set to a literal "" rather than read from LS.defStr;
     * refreshLanguage() resets it to "" as well.
     */
    public static String EXPORT_AUTH_SUC_MSG = "";
    public static String EXPORT_AUTH_FAIL_TITLE = LS.defStr[38];
    public static String EXPORT_AUTH_FAIL_MSG = LS.defStr[39];
    public static String ERR_1001 = LS.defStr[40];
    public static String ERR_1002 = LS.defStr[41];
    public static String ERR_1003 = LS.defStr[42];
    public static String ERR_1004 = LS.defStr[43];
    public static String ERR_1005 = LS.defStr[44];
    public static String ERR_1006 = LS.defStr[45];
    public static String ERR_1007 = LS.defStr[46];
    public static String ERR_1008 = LS.defStr[47];
    public static String ERR_1009 = LS.defStr[48];
    public static String ERR_1099 = LS.defStr[49];
    public static String ERR_UNKONW = LS.defStr[50];
    public static String ROOM_HELP_INFO = LS.defStr[51];
    public static String ROOM_HELP_DETAIL = LS.defStr[52];
    public static String CONTROL_NAME_EDIT = LS.defStr[53];
    public static String COLOR_PICKER_TITLE = LS.defStr[54];
    public static String PW_INPUT = LS.defStr[55];
    public static String RTSP_INVALID_ADDRESS = LS.defStr[56];

    /**
     * Mode texts come from LS.settingStr at indices 25 to 28, in the order cold, heat, dry, wind.
     * This differs from modeString's index order of cold, dry, heat, wind.
     */
    public static String AC_DISPLAY_MDOE_COLD = LS.settingStr[25];
    public static String AC_DISPLAY_MDOE_HEAT = LS.settingStr[26];
    public static String AC_DISPLAY_MDOE_DRY = LS.settingStr[27];
    public static String AC_DISPLAY_MDOE_WIND = LS.settingStr[28];

    /**
     * Fan texts are read at descending indices: low 31, middle 30, high 29.
     */
    public static String AC_DISPLAY_FAN_LOW = LS.settingStr[31];
    public static String AC_DISPLAY_FAN_MID = LS.settingStr[30];
    public static String AC_DISPLAY_FAN_HIGH = LS.settingStr[29];

    /**
     * Not final, so other code can change it. It holds the same string that redShader parses.
     */
    public static String sceneEditActionBarColor = "#ff004e";

    /**
     * Re-reads each text field that was filled from LS.defStr or LS.settingStr, using the same
     * indices as the initialisers. The fields only see new array contents after this runs, because
     * they keep the references copied at the last assignment.
     */
    public static void refreshLanguage() {
        CANCEL = LS.defStr[0];
        OK = LS.defStr[1];
        CLOSE = LS.defStr[2];
        USR_PWD_WONG = LS.defStr[3];

        SCENE_PAGE_TITLE = LS.defStr[7];
        SETTING_PAGE_TITLE = LS.defStr[8];
        ICON_PAGE_TITLE = LS.defStr[9];
        GETTING_AUTHCODE = LS.defStr[10];
        EMAIL_NO_CLIENTS = LS.defStr[11];
        AUTH_MAC_INVALID = LS.defStr[12];
        NETWORK_INVALID = LS.defStr[13];
        PW_SET = LS.defStr[14];
        PW_CLOSE = LS.defStr[15];
        PW_INVALID = LS.defStr[16];

        FLOOR_EMPTY = LS.defStr[17];
        PROFILE_NAME_ADDRESS_INVALID = LS.defStr[18];
        PROFILE_NAME_ADDRESS = LS.defStr[19];
        PROFILE_INVAID = LS.defStr[20];
        PROFILE_CANNOT_DELETE = LS.defStr[21];
        PROFILE_DEFAULT_NEW_NAME = LS.defStr[22];
        SETTING_LOGIN_TO_CONFIGURE_SYSTEM = LS.defStr[23];

        SCENE_NAME_EDIT = LS.defStr[24];
        FLOOR_NAME_EDIT = LS.defStr[25];
        ROOM_NAME_EDIT = LS.defStr[26];
        SETTING_LOGIN_TO_AUTH_SYSTEM = LS.defStr[27];
        SCENE_DEFAULT_NEW_NAME = LS.defStr[28];
        SCENE_WILL_GO_TITLE = LS.defStr[29];
        SCENE_WILL_GO_MESSAGE = LS.defStr[30];

        SETTING_WILL_RESTORE_FACTORY_TITLE = LS.defStr[31];
        SETTING_WILL_RESTORE_FACTORY_MSG = LS.defStr[32];
        EXPORT_PROJECT_SUC_TITLE = LS.defStr[33];
        EXPORT_PROJECT_SUC_MSG = LS.defStr[34];
        EXPORT_PROJECT_FAIL_TITLE = LS.defStr[35];
        EXPORT_PROJECT_FAIL_MSG = LS.defStr[36];
        EXPORT_AUTH_SUC_TITLE = LS.defStr[37];
        // Kept as a literal "" so this field stays empty after a refresh, just as at load time.
        EXPORT_AUTH_SUC_MSG = "";
        EXPORT_AUTH_FAIL_TITLE = LS.defStr[38];
        EXPORT_AUTH_FAIL_MSG = LS.defStr[39];
        ERR_1001 = LS.defStr[40];
        ERR_1002 = LS.defStr[41];
        ERR_1003 = LS.defStr[42];
        ERR_1004 = LS.defStr[43];
        ERR_1005 = LS.defStr[44];
        ERR_1006 = LS.defStr[45];
        ERR_1007 = LS.defStr[46];
        ERR_1008 = LS.defStr[47];
        ERR_1009 = LS.defStr[48];
        ERR_1099 = LS.defStr[49];
        ERR_UNKONW = LS.defStr[50];
        ROOM_HELP_INFO = LS.defStr[51];
        ROOM_HELP_DETAIL = LS.defStr[52];
        CONTROL_NAME_EDIT = LS.defStr[53];
        COLOR_PICKER_TITLE = LS.defStr[54];
        PW_INPUT = LS.defStr[55];
        RTSP_INVALID_ADDRESS = LS.defStr[56];

        AC_DISPLAY_MDOE_COLD = LS.settingStr[25];
        AC_DISPLAY_MDOE_HEAT = LS.settingStr[26];
        AC_DISPLAY_MDOE_DRY = LS.settingStr[27];
        AC_DISPLAY_MDOE_WIND = LS.settingStr[28];

        AC_DISPLAY_FAN_LOW = LS.settingStr[31];
        AC_DISPLAY_FAN_MID = LS.settingStr[30];
        AC_DISPLAY_FAN_HIGH = LS.settingStr[29];

    }

    /**
     * Maps a server error code to its message by exact string match. null, "", " 1001" and "1010"
     * all return ERR_UNKONW. Only 1001 to 1009 and 1099 have their own messages.
     */
    public static final String errorCodeString(String errorCode) {
        String s = ERR_UNKONW;
        if (errorCode != null && errorCode.length() != 0) {
            if (errorCode.equals("1001")) {
                s = ERR_1001;
            } else if (errorCode.equals("1002")) {
                s = ERR_1002;
            } else if (errorCode.equals("1003")) {
                s = ERR_1003;
            } else if (errorCode.equals("1004")) {
                s = ERR_1004;
            } else if (errorCode.equals("1005")) {
                s = ERR_1005;
            } else if (errorCode.equals("1006")) {
                s = ERR_1006;
            } else if (errorCode.equals("1007")) {
                s = ERR_1007;
            } else if (errorCode.equals("1008")) {
                s = ERR_1008;
            } else if (errorCode.equals("1009")) {
                s = ERR_1009;
            } else if (errorCode.equals("1099")) {
                s = ERR_1099;
            }
        }
        return s;
    }

    /**
     * Index-to-key counterpart of fanString with the same indices: 0 gives lowspeed, 1 gives
     * mediumspeed and 2 gives highspeed. Any other value, such as 3, falls back to the low-speed
     * key.
     */
    public static String fanKey(int fanSpeed) {
        String key = AC_LOWSPEED_KEYWORD;
        switch (fanSpeed) {
            case 0:
                // low speed
                key = AC_LOWSPEED_KEYWORD;
                break;
            case 1:
                // middle speed
                key = AC_MEDIUMSPEED_KEYWORD;
                break;
            case 2:
                // high speed
                key = AC_HIGHSPEED_KEYWORD;
                break;
            default:
                // ignore
                break;
        }
        return key;
    }

    /**
     * Index-to-key counterpart of modeString with the same indices 0 to 3. Any other value, such
     * as 4 or -1, falls back to the cold-mode key.
     */
    public static String modeKey(int mode) {
        String key = AC_COLDMODE_KEYWORD;
        switch (mode) {
            case 0:
                // cold
                key = AC_COLDMODE_KEYWORD;
                break;
            case 1:
                // dry
                key = AC_DRYMODE_KEYWORD;
                break;
            case 2:
                // heat
                key = AC_HOTMODE_KEYWORD;
                break;
            case 3:
                // wind; AC_AUTOMODE_KEYWORD holds "windmode"
                key = AC_AUTOMODE_KEYWORD;
                break;
            default:
                // ignore
                break;
        }
        return key;
    }
}
