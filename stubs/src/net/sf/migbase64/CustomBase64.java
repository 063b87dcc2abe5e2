// Stand-in for MiGBase64 (net.sf.migbase64): Base64 of the app's .dc files, handed on to
// java.util.Base64 (MIME: 76-character lines when asked for, line separators skipped on decoding).
package net.sf.migbase64;

import java.util.Base64;

public class CustomBase64 {

    public static byte[] encodeToByte(byte[] data, boolean lineSeparator) {
        return (lineSeparator ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
    }

    public static byte[] decodeFast(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
