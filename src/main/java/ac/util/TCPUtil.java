/*
 * Computes a two-byte check code by XOR-ing the buffer bytes from begin up to end, exclusive, into
 * alternating slots.
 */
package ac.util;

import java.nio.ByteBuffer;

public class TCPUtil {
    public static final int CHECK_BEGIN = 6;
    public static final int CHECK_END_OFFSET = 3;
    private static final int CHECK_GROUP_LENGTH = 2;

    public static byte[] getMsgCheckCode(ByteBuffer byteBuffer, int begin, int end){
        byte[] result = new byte[CHECK_GROUP_LENGTH];
        for (int i = 0; i< CHECK_GROUP_LENGTH; i++) result[i] = 0;
        // The slot comes from absolute index i, not i minus begin. Example: bytes at 6, 7 and 8
        // give result[0] = b6^b8 and result[1] = b7.
        for(int i=begin; i<end; i++) result[i % CHECK_GROUP_LENGTH] ^= byteBuffer.get(i);
        return result;
    }
}
