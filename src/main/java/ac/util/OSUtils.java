package ac.util;

/**
 * Tells whether the phone runs Huawei's EMUI (its push service is used there).
 */
public class OSUtils {
    public static boolean isEmui() {
        try {
            Object version = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.build.version.emui");
            return version != null && version.toString().length() != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
