package ac.common;

/**
 * Name of the SharedPreferences file that holds the logged-in user's profile fields.
 */
public class Constant {
    public static String MY_PREFERENCE_NAME = "user_-1";

    public static void setMyPreferenceName(String userId) {
        MY_PREFERENCE_NAME = "user_" + userId;
    }
}
