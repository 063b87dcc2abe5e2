// Stand-in for the animated-GIF tutorial's GifDecoder (eu.andlabs.tutorial.animatedgifs): walks
// the blocks of a GIF stream and counts its frames (image descriptors); a stream that is not a
// GIF counts 0 frames.
package eu.andlabs.tutorial.animatedgifs.decoder;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoder {

    private static final int IMAGE = 0x2C;
    private static final int EXTENSION = 0x21;
    private static final int TRAILER = 0x3B;

    private int mFrameCount;

    /**
     * Only counts frames and returns nothing, unlike the tutorial's decoder, which keeps a bitmap
     * for each frame and returns a status code.
     */
    public void read(InputStream stream) throws IOException {
        mFrameCount = 0;
        InputStream in = new BufferedInputStream(stream);
        byte[] header = new byte[6];
        for (int i = 0; i < header.length; i++) {
            header[i] = (byte) next(in);
        }
        if (!new String(header, "US-ASCII").startsWith("GIF")) {
            return;
        }
        skip(in, 4);                       // logical screen width and height
        int packed = next(in);
        skip(in, 2);                       // background colour index, aspect ratio
        skipColorTable(in, packed);
        while (true) {
            int block = in.read();
            if (block == IMAGE) {
                skip(in, 8);               // left, top, width, height
                skipColorTable(in, next(in));
                skip(in, 1);               // LZW minimum code size
                skipSubBlocks(in);
                mFrameCount++;
            } else if (block == EXTENSION) {
                skip(in, 1);               // label
                skipSubBlocks(in);
            } else {
                return;                    // trailer, end of stream or a broken block
            }
        }
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    /** A colour table follows when the top bit is set; its size is 3 * 2^(low 3 bits + 1). */
    private static void skipColorTable(InputStream in, int packed) throws IOException {
        if ((packed & 0x80) != 0) {
            skip(in, 3 * (1 << ((packed & 0x07) + 1)));
        }
    }

    private static void skipSubBlocks(InputStream in) throws IOException {
        for (int size = next(in); size > 0; size = next(in)) {
            skip(in, size);
        }
    }

    private static void skip(InputStream in, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            next(in);
        }
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("truncated GIF");
        }
        return b;
    }
}
