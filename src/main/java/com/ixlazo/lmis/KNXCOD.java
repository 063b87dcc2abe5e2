package com.ixlazo.lmis;

import java.util.Arrays;

/**
 * Builds the binary frames of the door system's login and data link, in the layout that
 * KNXControl.parserMessage reads:
 * [0..3] EA 61 EA 60 start, [4] 0, [5..6] whole frame length (big-endian), [7..10] 0,
 * [11] command class, [12] command, [13..14] body length (big-endian), [15..] body,
 * last four bytes EA 62 EA 63.
 * Commands: 1/0 heartbeat; 5/0 login (the reply is 5/1, body[0] 0 = logged on);
 * 6/3 get all tag data (the station sends 6/4, answered by 6/5); 6/6 tag update, answered by 6/7;
 * 3/4 get file (the station sends 3/5 hand package and 3/6 data packages, both answered by 3/7).
 */
public class KNXCOD {

    /**
     * Byte width of each of the login's user and password fields.
     */
    private static final int NAME_FIELD = 32;

    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int total = first.length;
        for (byte[] array : rest) {
            total += array.length;
        }
        // copyOf returns an array of the full length with first already at its start.
        byte[] result = Arrays.copyOf(first, total);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    private static byte[] frame(int cls, int cmd, byte[] body) {
        // The length counts head, body and tail, so an empty body gives 19 (00 13).
        int length = 15 + body.length + 4;
        byte[] head = new byte[15];
        head[0] = (byte) 0xEA;
        head[1] = 0x61;
        head[2] = (byte) 0xEA;
        head[3] = 0x60;
        // Only two bytes are written, so the length must stay within 65535. Bytes 4 and 7..10 stay
        // zero from array creation.
        head[5] = (byte) (length >> 8);
        head[6] = (byte) length;
        head[11] = (byte) cls;
        head[12] = (byte) cmd;
        head[13] = (byte) (body.length >> 8);
        head[14] = (byte) body.length;
        byte[] tail = {(byte) 0xEA, 0x62, (byte) 0xEA, 0x63};
        return concatAll(head, body, tail);
    }

    // user and password, each in a zero-padded 32-byte field
    public byte[] FcUserLog(String user, String password) {
        // copyOf pads with zeros or cuts to 32 bytes. "admin" gives 5 bytes and 27 zeros, the body
        // is 64 bytes and the frame is 83.
        return frame(5, 0, concatAll(Arrays.copyOf(user.getBytes(), NAME_FIELD),
                Arrays.copyOf(password.getBytes(), NAME_FIELD)));
    }

    public byte[] FcHeartBeat() {
        return frame(1, 0, new byte[0]);
    }

    public byte[] FcDataGetTagAllData() {
        return frame(6, 3, new byte[0]);
    }

    public byte[] FcDataReturnTagAllDataAck(byte[] value, byte[] time, byte[] status) {
        return frame(6, 5, concatAll(value, time, status));
    }

    public byte[] FcDataUpDataTagDataAck(byte[] dataid) {
        return frame(6, 7, dataid);
    }

    public byte[] FcGetFile() {
        return frame(3, 4, new byte[0]);
    }

    // type 0 answers the hand package, type 1 a data package; offset is the bytes received so far
    public byte[] FcFileUpDownLoadDataAck(int type, int offset) {
        // The offset is written big-endian in four bytes, so 1000 becomes 00 00 03 E8.
        byte[] body = {(byte) type, (byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset};
        return frame(3, 7, body);
    }
}
