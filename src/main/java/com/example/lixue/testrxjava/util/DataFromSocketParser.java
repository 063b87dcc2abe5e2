package com.example.lixue.testrxjava.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Cuts the door station's text stream into whole "#...$" frames.
 */
public class DataFromSocketParser {
    private final InputStream in;
    private final StringBuilder buffer = new StringBuilder();
    private final byte[] chunk = new byte[1024];

    public DataFromSocketParser(Socket socket) throws IOException {
        in = socket.getInputStream();
    }

    /**
     * The next whole frame with its '#' and '$', "" for bytes outside a frame, null at end of stream.
     * Frames that arrive in one read are returned one by one.
     */
    public String parse() throws IOException {
        int end;
        while ((end = buffer.indexOf("$")) < 0) {
            int n = in.read(chunk);
            if (n < 0) {
                return null;
            }
            // Each read is decoded with the platform charset on its own, so a multi-byte character
            // split across two reads can be garbled.
            buffer.append(new String(chunk, 0, n));
        }
        // Only the last '#' before '$' starts the frame, so "ab#x#y$" yields "#y$". Everything up
        // to '$' is then dropped.
        int start = buffer.lastIndexOf("#", end);
        String frame = start < 0 ? "" : buffer.substring(start, end + 1);
        buffer.delete(0, end + 1);
        return frame;
    }
}
