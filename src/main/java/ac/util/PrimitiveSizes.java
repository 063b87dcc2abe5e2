/*
 * Returns fixed byte counts for each primitive type, and a string's byte length in the platform
 * default charset, all as short.
 */
package ac.util;

import java.nio.charset.Charset;

public class PrimitiveSizes {

    public static short sizeof(byte n) {
        return 1;
    }

    public static short sizeof(char n) {
        return 1;
    }
    public static short sizeof(short n) {
        return 2;
    }

    public static short sizeof(int n) {
        return 4;
    }

    public static short sizeof(long n) {
        return 8;
    }

    public static short sizeof(String s) {
        // Lengths above 32767 wrap when cast to short.
        return (short) s.getBytes(Charset.defaultCharset()).length;
    }

}
