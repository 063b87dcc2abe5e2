package ac.common;

import ac.entity.Customer;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytezo.MyApp;

/**
 * App settings and the session live in one file; the logged-in user's profile fields live in
 * the file named Constant.MY_PREFERENCE_NAME, where saveEmail/saveSex/saveBitthday write too.
 * A null Context falls back to the application context.
 */
public class PreferenceManager {
    private static final String FILE = "ac_preference";
    private static final String USER_ID = "current_user_id";
    private static final String AUTH = "user_auth";
    private static final String PASSWORD = "password";
    private static final String PHONE = "phone";
    private static final String SOUND = "enable_sound";
    private static final String FIRST_USE = "first_use";
    private static final String LANGUAGE = "language_type";
    private static final String NICK_NAME = "cust_name";
    private static final String SEX = "sex";
    private static final String BIRTHDAY = "birthday";
    private static final String EMAIL = "email";
    private static final String AVATAR = "avatar_url";

    private static SharedPreferences app(Context ctx) {
        return (ctx != null ? ctx : MyApp.context()).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences user(Context ctx) {
        return (ctx != null ? ctx : MyApp.context()).getSharedPreferences(Constant.MY_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** -1 when nobody is logged in. */
    public static Long getCurrentUserId(Context ctx) {
        return app(ctx).getLong(USER_ID, -1);
    }

    public static void setCurrentUser(Context ctx, Long custId) {
        app(ctx).edit().putLong(USER_ID, custId).apply();
    }

    public static Long getCustID(Context ctx) {
        return getCurrentUserId(ctx);
    }

    public static String getCustIDString(Context ctx) {
        return getCustID(ctx).toString();
    }

    /** The TCP relay token of the logged-in user; "" when nobody is logged in. */
    public static String getUserAuthNew(Context ctx) {
        return app(ctx).getString(AUTH, "");
    }

    /** Stores the login reply's user; Constant.MY_PREFERENCE_NAME must already name this user. */
    public static void saveUserInf(Customer customer, Context ctx) {
        user(ctx).edit().putString(NICK_NAME, customer.getCust_name()).putInt(SEX, customer.getSex())
                .putString(BIRTHDAY, customer.getBirthday()).putString(EMAIL, customer.getEmail())
                .putString(AVATAR, customer.getAvatar_url()).apply();
        app(ctx).edit().putString(PHONE, customer.getPhone()).putString(AUTH, customer.getToken()).apply();
    }

    /** Never null; read from the same keys the save methods write. */
    public static Customer getUserInf(Context ctx) {
        SharedPreferences u = user(ctx);
        return new Customer(getCustID(ctx), u.getString(NICK_NAME, null), u.getInt(SEX, 0),
                u.getString(BIRTHDAY, null), u.getString(EMAIL, null), getPhone(ctx), u.getString(AVATAR, null));
    }

    public static String getPhone(Context ctx) {
        return app(ctx).getString(PHONE, "");
    }

    public static void setPhone(Context ctx, String phone) {
        app(ctx).edit().putString(PHONE, phone).apply();
    }

    /** The account name is the phone number the user logs in with. */
    public static String getUsername(Context ctx) {
        return getPhone(ctx);
    }

    public static void saveUserName(Context ctx, String userName) {
        setPhone(ctx, userName);
    }

    public static String getPassword(Context ctx) {
        return app(ctx).getString(PASSWORD, "");
    }

    public static void setPassword(Context ctx, String password) {
        app(ctx).edit().putString(PASSWORD, password).apply();
    }

    public static String getUserAvatarNormal(Context ctx) {
        return user(ctx).getString(AVATAR, null);
    }

    public static void setUserAvatar(Context ctx, String url) {
        user(ctx).edit().putString(AVATAR, url).apply();
    }

    public static void saveNickName(Context ctx, String nickName) {
        user(ctx).edit().putString(NICK_NAME, nickName).apply();
    }

    public static void saveEmail(SharedPreferences sp, String email) {
        sp.edit().putString(EMAIL, email).apply();
    }

    public static void saveSex(SharedPreferences sp, int sex) {
        sp.edit().putInt(SEX, sex).apply();
    }

    public static void saveBitthday(SharedPreferences sp, String birthday) {
        sp.edit().putString(BIRTHDAY, birthday).apply();
    }

    public static boolean isFirstUse(Context ctx) {
        return app(ctx).getBoolean(FIRST_USE, true);
    }

    public static void used(Context ctx) {
        app(ctx).edit().putBoolean(FIRST_USE, false).apply();
    }

    public static boolean isEnableSound(Context ctx) {
        return app(ctx).getBoolean(SOUND, true);
    }

    public static void setIsEnableSound(Context ctx, boolean enable) {
        app(ctx).edit().putBoolean(SOUND, enable).apply();
    }

    /** 0 Chinese, 1 English. */
    public static int getLanguageType(Context ctx) {
        return app(ctx).getInt(LANGUAGE, 0);
    }

    public static void setLanguageType(Context ctx, int type) {
        app(ctx).edit().putInt(LANGUAGE, type).apply();
    }

    /** Logs the user out locally: user id back to -1, token and password gone, profile cleared. */
    public static void clearAllExpceptPhoneSoundAndFirstUseFlag(Context ctx) {
        user(ctx).edit().clear().apply();
        app(ctx).edit().remove(USER_ID).remove(AUTH).remove(PASSWORD).apply();
    }
}
