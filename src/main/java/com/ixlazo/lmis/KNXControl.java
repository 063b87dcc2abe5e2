/*
 * Runs a TCP client for a home-control gateway that logs on, answers the gateway's tag-data
 * messages and downloads an XML file. startCheck stores the address, port and credentials, then
 * starts a LinkThread that connects, sends a login frame built by KNXCOD and feeds every read to
 * parserMessage. parserMessage joins frames split across reads, sets the logged-on flag when a
 * login reply reports success, and writes acknowledgements for tag-data messages on the same
 * shared stream that sendMessage and the heartbeat thread use. A file thread opens a second
 * connection on the port one below the control port and writes received chunks to a temporary
 * file, which is moved over the final path once the announced size is reached. Frames carry a
 * big-endian two-byte total length at offsets 5-6 and a message type in bytes 11-12; the static
 * helpers convert between byte arrays, numbers and hex text.
 */
package com.ixlazo.lmis;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

public class KNXControl {
    /**
     * Lazily created shared instance, handed out by getInstance.
     */
    private static KNXControl instance = null;
    private KNXCOD knxcod = new KNXCOD();
    private double FileSize = 0.0D;
    /**
     * Set to true only by parserMessage when a login reply reports success; sendMessage and the
     * heartbeat thread write nothing until then.
     */
    private boolean isLogOn = false;
    private String Name = "";
    private String password = "";
    private int buffAllLenht = 0;
    /**
     * notAll, allBuff and buffAllLenht hold reassembly state that parserMessage carries from one
     * read to the next, so a frame's first fragment is kept until its next read arrives.
     */
    private boolean notAll = false;
    private String ip = "192.168.1.250";
    private int callPort = 60002;
    private int filePort = '\uea61';
    /**
     * Final location of the downloaded XML; the file thread writes to newXmlPath first and renames
     * that file to this path once the download completes.
     */
    private String xmlPath = Environment.getExternalStorageDirectory().toString() + "/indoorphone/homectrl/bbb.xml";
    private String newXmlPath = Environment.getExternalStorageDirectory().toString() + "/indoorphone/homectrl/newbbb.xml";
    private String ipConfigPath = Environment.getExternalStorageDirectory().toString() + "/indoorphone/homectrl/ipconfig.txt";
    /**
     * Socket and streams are created by LinkThread and shared with sendMessage, the heartbeat
     * thread and parserMessage; releaseSocket closes them and sets them to null.
     */
    private Socket cSocket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private LinkThread linkThread;
    private byte[] allBuff;
    private byte[] MD5Byte;
    /**
     * Heartbeat loop and link thread references are kept only so releaseSocket can interrupt them.
     */
    private KNXControl.sendHeartBeatMessageLoop mHeartBeatMessageLoop;
    private KNXControl.LinkThread mLinkThread;
    private Context mContext;
    private String ipAddr;
    private int port;

    public KNXControl() {
    }

    /**
     * Synchronized so two threads calling it at once cannot create two instances; the constructor
     * is public, so this is the shared instance only for callers that use this method.
     */
    public static synchronized KNXControl getInstance() {
        if (instance == null) {
            instance = new KNXControl();
        }

        return instance;
    }

    /**
     * Must run before sendGetFile, since the file thread connects using the ipAddr and port stored
     * here. Each call starts a new LinkThread; the previous one is not stopped here.
     */
    public void startCheck(String ipAddr, int port, String padr, String password, Context mContext) {
        this.ipAddr = ipAddr;
        this.port = port;
        this.Name = padr;
        this.password = password;
        this.mContext = mContext;
        this.mLinkThread = new KNXControl.LinkThread(ipAddr, port);
        this.mLinkThread.start();
    }

    public boolean getLogStatus() {
        return this.isLogOn;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Writes only after logon; before that, or with no connection, the data is dropped without any
     * error reaching the caller.
     */
    public void sendMessage(byte[] data) {
        if (this.outputStream != null && this.isLogOn) {
            try {
                this.outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs the download on its own thread, so the caller returns at once and learns nothing about
     * success or failure.
     */
    public void sendGetFile() {
        (new KNXControl.sendGetFileMessageThread()).start();
    }

    /**
     * Deletes depth-first, removing children before their directory because a non-empty directory
     * cannot be deleted; a path that is neither a file nor a directory, for example one that does
     * not exist, is left alone.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for(int i = 0; i < files.length; ++i) {
                    delete(files[i]);
                }

                file.delete();
            } else {
                file.delete();
            }
        }

    }

    /**
     * Called by LinkThread with the read buffer and the number of bytes read. Bytes 5-6 give the
     * frame's declared total length; comparing it with length decides whether this read starts a
     * split frame, completes one, or is a whole frame.
     */
    private void parserMessage(byte[] buff, Socket socket, int length, String recvMessage) {
        byte[] len = new byte[]{buff[5], buff[6]};
        int i;
        // Declared length exceeds what arrived and no frame is pending: keep this fragment and
        // wait. For example, a frame declaring 1500 bytes arrives as 1024 bytes, the size of
        // LinkThread's buffer, and is stored here.
        if (bytesToInt(len, 0) > length && !this.notAll) {
            Log.d("KNX CONTROL", "Message not all");
            this.notAll = true;
            this.allBuff = new byte[length];

            for(i = 0; i < length; ++i) {
                this.allBuff[i] = buff[i];
            }

            this.buffAllLenht = length;
        } else if (bytesToInt(len, 0) == length || this.notAll) {
            if (this.notAll) {
                // Appends only this read's bytes; copying up to length matters because the
                // caller's buffer is 1024 bytes and reused on every read.
                this.allBuff = KNXCOD.concatAll(this.allBuff, new byte[][]{Arrays.copyOf(buff, length)});
                this.buffAllLenht += length;
                byte[] len2 = new byte[]{this.allBuff[5], this.allBuff[6]};
                // The length comes from the first fragment's header, so the joined frame is
                // accepted only if exactly one further read completes it: 1024 + 476 = 1500
                // succeeds, while any other total is logged and the stored fragment is discarded.
                if (bytesToInt(len2, 0) != this.buffAllLenht) {
                    Log.d("KNX CONTROL", "Message Error " + this.buffAllLenht + " " + bytesToHexString(len2, 2));
                    this.notAll = false;
                    return;
                } else {
                    this.notAll = false;
                    // bytes are signed, so comparing them with 234 never matches and this check always passes
                    if (this.allBuff[0] != 234 || this.allBuff[1] != 97 || this.allBuff[2] != 234 || this.allBuff[3] != 96 || this.allBuff[this.buffAllLenht - 3] != 234 || this.allBuff[this.buffAllLenht - 2] != 98 || this.allBuff[this.buffAllLenht - 1] != 234 || this.allBuff[this.buffAllLenht] != 99) {
                        // Type 6/6 carries a data id in bytes 21-22, which is echoed back in the
                        // acknowledgement.
                        if (this.allBuff[11] == 6 && this.allBuff[12] == 6) {
                            byte[] dataid = new byte[]{this.allBuff[21], this.allBuff[22]};

                            try {
                                this.outputStream.write(this.knxcod.FcDataUpDataTagDataAck(dataid));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (this.allBuff[11] == 6 && this.allBuff[12] == 4) {
                            // Type 6/4 carries a 4-byte value at 21, a 4-byte time at 25 and a
                            // status byte at 29, all returned unchanged in the acknowledgement.
                            Log.d("KNX CONTROL", "Is Get All Value");
                            byte[] value = new byte[4];
                            byte[] time = new byte[4];
                            byte[] status = new byte[]{0};

                            for(i = 0; i < 4; ++i) {
                                value[i] = this.allBuff[21 + i];
                                time[i] = this.allBuff[25 + i];
                            }

                            status[0] = this.allBuff[29];

                            try {
                                this.outputStream.write(this.knxcod.FcDataReturnTagAllDataAck(value, time, status));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return;
                }
            }

            // Dispatch for a frame that arrived in one read, keyed on bytes 11-12.
            if (buff[0] != 234 || buff[1] != 97 || buff[2] != 234 || buff[3] != 96 || buff[length - 3] != 234 || buff[length - 2] != 98 || buff[length - 1] != 234 || buff[length] != 99) {
                // Type 5/1 is the reply to the login frame sent by LinkThread; byte 15 holds the
                // result.
                if (buff[11] == 5 && buff[12] == 1) {
                    // On success, request all tag data first, writing straight to the stream since
                    // sendMessage would still drop data while isLogOn is false, then mark the
                    // session logged on and send message 0 to the LMISNativeReg handler.
                    if (buff[15] == 0) {
                        try {
                            this.outputStream.write(this.knxcod.FcDataGetTagAllData());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        this.isLogOn = true;
                        LMISNativeReg.hler.sendEmptyMessage(0);
                        Log.d("KNX CONTROL", "LOG ON");
                    } else if (buff[15] == 1) {
                        Log.d("KNX CONTROL", "LOG ERROR");
                    }
                } else if (buff[11] != 3 || buff[12] != 5) {
                    // Type 3/5 is skipped on this connection; the same type is handled by the file
                    // thread on its own connection.
                    if (buff[11] == 6 && buff[12] == 4) {
                        Log.d("KNX CONTROL", "Is Get All Value");
                        byte[] value = new byte[4];
                        byte[] time = new byte[4];
                        byte[] status = new byte[]{0};

                        for(i = 0; i < 4; ++i) {
                            value[i] = buff[21 + i];
                            time[i] = buff[25 + i];
                        }

                        status[0] = buff[29];

                        try {
                            this.outputStream.write(this.knxcod.FcDataReturnTagAllDataAck(value, time, status));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (buff[11] == 6 && buff[12] == 6) {
                        // Same acknowledgement as the reassembled 6/6 case, using bytes 21-22 of
                        // this read.
                        byte[] dataid = new byte[]{buff[21], buff[22]};

                        try {
                            this.outputStream.write(this.knxcod.FcDataUpDataTagDataAck(dataid));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Declared length is shorter than the read and no fragment is pending, so the read is
            // logged and dropped.
            Log.d("KNX CONTROL", "Message Error");
        }

    }

    /**
     * Interrupts the worker threads, then closes the socket and streams. A blocked socket read
     * does not react to interrupt; closing the socket ends it, and setting inputStream to null
     * lets LinkThread's loop stop on its null check.
     */
    public void releaseSocket() {
        try {
            if (this.mHeartBeatMessageLoop != null) {
                this.mHeartBeatMessageLoop.interrupt();
                this.mHeartBeatMessageLoop = null;
            }

            if (this.mLinkThread != null) {
                this.mLinkThread.interrupt();
                this.mLinkThread = null;
            }

            if (this.cSocket != null) {
                this.cSocket.close();
                this.cSocket = null;
            }

            if (this.outputStream != null) {
                this.outputStream.flush();
                this.outputStream.close();
                this.outputStream = null;
            }

            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens in append mode, so each call adds to the end and creates the file if it is missing.
     * Text is encoded with the platform default charset; failures are printed, not thrown.
     */
    public static void appendToFile(String path, String content) {
        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Mode "rw" creates the file if absent; seeking beyond the current end and writing extends the
     * file. writeBytes keeps only the low byte of each character.
     */
    public static void writeBytesAt(String path, String content, int seek) {
        try {
            RandomAccessFile f = new RandomAccessFile(path, "rw");
            f.length();
            f.seek(seek);
            f.writeBytes(content);
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Produces the float's IEEE bits in little-endian order: the first loop writes them
     * big-endian, the second reverses them. Example: 1.0f has bits 0x3F800000, giving 3F 80 00 00
     * and then 00 00 80 3F.
     */
    public static byte[] float2byte(float f) {
        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[4];

        for(int i = 0; i < 4; ++i) {
            b[i] = (byte)(fbit >> 24 - i * 8);
        }

        int len = b.length;
        byte[] dest = new byte[len];
        System.arraycopy(b, 0, dest, 0, len);

        for(int i = 0; i < len / 2; ++i) {
            byte temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }

        return dest;
    }

    /**
     * Reads four bytes as big-endian IEEE bits, most significant at index, so it is not the
     * reverse of float2byte's little-endian layout.
     */
    public static float byte2float(byte[] b, int index) {
        int l = b[index + 3];
        // Each mask clears the sign-extension bits a negative byte leaves above the bytes already
        // combined; for example, 0x80 shifted by 8 becomes 0xFFFF8000 before the 65535 mask keeps
        // 0x8000.
        l &= 255;
        l |= b[index + 2] << 8;
        l &= 65535L;
        l |= b[index + 1] << 16;
        l &= 16777215L;
        l |= b[index + 0] << 24;
        l &= 4294967295L;
        return Float.intBitsToFloat(l);
    }

    /**
     * Converts the first size bytes to lowercase hex, padding each to two digits, so {0x0A, 0xFF}
     * with size 2 gives "0aff". Returns null for a null or empty array; size must not exceed
     * src.length.
     */
    public static String bytesToHexString(byte[] src, int size) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src != null && src.length > 0) {
            for(int i = 0; i < size; ++i) {
                String hv = Integer.toHexString(src[i] & 255);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }

                stringBuilder.append(hv);
            }

            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Reads eight bytes at startPosition as big-endian IEEE bits; masking with 255L stops negative
     * bytes from sign-extending into the higher bytes.
     */
    static double ArryToDouble(byte[] in, int startPosition) {
        long accum = 0L;
        accum |= (in[startPosition + 0] & 255L) << 56;
        accum |= (in[startPosition + 1] & 255L) << 48;
        accum |= (in[startPosition + 2] & 255L) << 40;
        accum |= (in[startPosition + 3] & 255L) << 32;
        accum |= (in[startPosition + 4] & 255L) << 24;
        accum |= (in[startPosition + 5] & 255L) << 16;
        accum |= (in[startPosition + 6] & 255L) << 8;
        accum |= (in[startPosition + 7] & 255L) << 0;
        return Double.longBitsToDouble(accum);
    }

    /**
     * Big-endian inverse of ArryToDouble; raw bits keep any NaN payload unchanged.
     */
    static byte[] DoubleToArray(double m) {
        long byLong = Double.doubleToRawLongBits(m);
        return new byte[]{(byte)(byLong >> 56 & 255L), (byte)(byLong >> 48 & 255L), (byte)(byLong >> 40 & 255L), (byte)(byLong >> 32 & 255L), (byte)(byLong >> 24 & 255L), (byte)(byLong >> 16 & 255L), (byte)(byLong >> 8 & 255L), (byte)(byLong >> 0 & 255L)};
    }

    /**
     * Unsigned big-endian 16-bit value from two bytes, as used for frame lengths: {0x01, 0x2C}
     * gives 300.
     */
    public static int bytesToInt(byte[] bytes, int index) {
        return (bytes[index] & 255) << 8 | bytes[index + 1] & 255;
    }

    /**
     * Unsigned-byte big-endian 32-bit value; a leading byte of 0x80 or more gives a negative int.
     */
    public static int bytes4ToInt(byte[] bytes, int index) {
        return (bytes[index] & 255) << 24 | (bytes[index + 1] & 255) << 16 | (bytes[index + 2] & 255) << 8 | bytes[index + 3] & 255;
    }

    /**
     * Sends a heartbeat frame about every 50 seconds, but only while connected and logged on;
     * write errors are ignored so the loop keeps going.
     */
    class sendHeartBeatMessageThread extends Thread {
        sendHeartBeatMessageThread() {
        }

        @Override
        public void run() {
            super.run();

            while(true) {
                if (KNXControl.this.outputStream != null && KNXControl.this.isLogOn) {
                    try {
                        KNXControl.this.outputStream.write(KNXControl.this.knxcod.FcHeartBeat());
                        Log.i("SEND", "heart");
                    } catch (IOException e) {
                    }
                }

                try {
                    Thread.sleep(50000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a heartbeat thread from its own thread and then ends.
     */
    class sendHeartBeatMessageLoop extends Thread {
        sendHeartBeatMessageLoop() {
        }

        @Override
        public void run() {
            super.run();
            (KNXControl.this.new sendHeartBeatMessageThread()).start();
        }
    }

    /**
     * Downloads the XML over a second socket on port - 1 using the values startCheck stored.
     * Frames split across reads are joined by comparing the first fragment's declared length with
     * the running total.
     */
    class sendGetFileMessageThread extends Thread {
        sendGetFileMessageThread() {
        }

        @Override
        public void run() {
            super.run();
            Socket mSocket2 = new Socket();
            byte[] headBuff = new byte[1024];
            byte[] fileBuff = new byte[0];
            byte[] len = new byte[2];

            try {
                mSocket2.setSoTimeout(60000);
                // A 60-second read timeout ends the transfer with an IOException if the gateway
                // stops sending.
                mSocket2.connect(new InetSocketAddress(KNXControl.this.ipAddr, KNXControl.this.port - 1));
                OutputStream getFileOutputStream = mSocket2.getOutputStream();
                InputStream getFileInputStream = mSocket2.getInputStream();
                // Clears any partial file left by an earlier attempt, since chunks are appended to
                // it.
                KNXControl.delete(new File(KNXControl.this.newXmlPath));
                getFileOutputStream.write(KNXControl.this.knxcod.FcGetFile());

                while(true) {
                    int buffLenth = 0;

                    while(true) {
                        int l = getFileInputStream.read(headBuff);
                        if (l < 0) {
                            mSocket2.close();
                            return;
                        }

                        byte[] recv = new byte[2];
                        // A read of 7 bytes or fewer leaves recv as zeros, so its declared length
                        // reads as 0.
                        if (l > 7) {
                            recv[0] = headBuff[5];
                            recv[1] = headBuff[6];
                        }

                        if (KNXControl.bytesToInt(recv, 0) != l) {
                            Log.d("KNX CONTROL", "GetFile Message Error");
                            // Keeps the first fragment's declared length; later fragments are
                            // added until buffLenth reaches it.
                            if (buffLenth == 0) {
                                len = recv;
                            }

                            buffLenth += l;
                            fileBuff = KNXCOD.concatAll(fileBuff, new byte[][]{Arrays.copyOf(headBuff, l)});
                            if (KNXControl.bytesToInt(len, 0) != buffLenth) {
                                continue;
                            }
                        } else {
                            // A whole frame uses headBuff directly, so it is processed before the
                            // next read overwrites it.
                            fileBuff = headBuff;
                            buffLenth = l;
                        }

                        // bytes are signed, so comparing them with 234 never matches and the read loop always ends here
                        if (fileBuff[0] != 234 || fileBuff[1] != 97 || fileBuff[2] != 234 || fileBuff[3] != 96 || fileBuff[buffLenth - 3] != 234 || fileBuff[buffLenth - 2] != 98 || fileBuff[buffLenth - 1] != 234 || fileBuff[buffLenth] != 99) {
                            break;
                        }
                    }

                    // Type 3/5 is the header frame: the total size is a big-endian double at
                    // offset 228 and a 16-byte digest at 236; the reply acknowledges it with (0,
                    // 0).
                    if (fileBuff[11] == 3 && fileBuff[12] == 5) {
                        Log.d("KNX CONTROL", "Is Hand Package" + buffLenth);
                        byte[] recv = new byte[8];

                        for(int i = 0; i < 8; ++i) {
                            recv[i] = fileBuff[228 + i];
                        }

                        KNXControl.this.FileSize = KNXControl.ArryToDouble(recv, 0);
                        Log.d("KNX CONTROL", "all size" + KNXControl.bytesToInt(KNXControl.DoubleToArray(KNXControl.this.FileSize), 0));
                        byte[] MD5 = new byte[16];

                        for(int i2 = 0; i2 < 16; ++i2) {
                            MD5[i2] = fileBuff[236 + i2];
                        }

                        KNXControl.this.MD5Byte = MD5;

                        try {
                            getFileOutputStream.write(KNXControl.this.knxcod.FcFileUpDownLoadDataAck(0, 0));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (fileBuff[11] == 3 && fileBuff[12] == 6) {
                        // Type 3/6 is a data frame: the chunk's start offset is a double at 27,
                        // its length is two bytes at 35-36 and the payload starts at 37.
                        Log.d("KNX CONTROL", "Is data Package" + buffLenth);
                        byte[] recv = new byte[8];

                        for(int i = 0; i < 8; ++i) {
                            recv[i] = fileBuff[27 + i];
                        }

                        double recvStart = KNXControl.ArryToDouble(recv, 0);
                        recv = new byte[2];

                        for(int i = 0; i < 2; ++i) {
                            recv[i] = fileBuff[35 + i];
                        }

                        int dataLen = KNXControl.bytesToInt(recv, 0);
                        // Drops a chunk whose declared length runs past the buffer, preventing an
                        // out-of-range read in the String constructor below.
                        if (37 + dataLen > fileBuff.length) {
                            Log.d("KNX CONTROL", "GetFile Message Error");
                            fileBuff = new byte[0];
                            len = new byte[2];
                            continue;
                        }

                        // End offset of this chunk; for example, a start of 0 with 900 bytes gives
                        // 900, and for a 2000-byte file the next chunk (900, 1100) reaches 2000
                        // and finishes.
                        int isend = (int)recvStart + dataLen;
                        String recv1 = new String(fileBuff, 37, dataLen);
                        // Writes the payload as text decoded with the platform charset, so the
                        // saved bytes match the received bytes only where that decoding
                        // round-trips.
                        KNXControl.appendToFile(KNXControl.this.newXmlPath, recv1);
                        Log.d("KNX CONTROL", "File recv " + isend + "  " + recv1);
                        // Completion is detected only when a chunk ends exactly at the announced
                        // size; the connection is then closed and the temporary file replaces the
                        // old XML.
                        if (isend == (int)KNXControl.this.FileSize) {
                            Log.d("KNX CONTROL", "File recv down");
                            getFileOutputStream.flush();
                            getFileInputStream.close();
                            mSocket2.close();
                            KNXControl.delete(new File(KNXControl.this.xmlPath));
                            File mybbbFile = new File(KNXControl.this.newXmlPath);
                            mybbbFile.renameTo(new File(KNXControl.this.xmlPath));
                            return;
                        }

                        try {
                            Log.d("KNX CONTROL", "File recv " + isend);
                            // Acknowledges with the new end offset, after which the gateway can
                            // send the chunk that starts there.
                            getFileOutputStream.write(KNXControl.this.knxcod.FcFileUpDownLoadDataAck(1, isend));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Resets reassembly state so the next frame starts from empty.
                    fileBuff = new byte[0];
                    len = new byte[2];
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts a file-download thread from its own thread and then ends.
     */
    class sendGetFileMessageLoop extends Thread {
        sendGetFileMessageLoop() {
        }

        @Override
        public void run() {
            super.run();
            (KNXControl.this.new sendGetFileMessageThread()).start();
        }
    }

    /**
     * Owns the control connection: it connects, sends the login frame and then passes each read to
     * parserMessage until the stream ends, is set to null, or an IOException occurs, which is
     * swallowed.
     */
    class LinkThread extends Thread {
        private String ipaddr;
        private int port;

        public LinkThread(String ipaddr, int port) {
            this.ipaddr = ipaddr;
            this.port = port;
        }

        @Override
        public void run() {
            super.run();

            try {
                KNXControl.this.cSocket = new Socket();
                // With a 60-second timeout, a silent gateway makes read throw, which ends this
                // thread without logging anything.
                KNXControl.this.cSocket.setSoTimeout(60000);
                KNXControl.this.cSocket.connect(new InetSocketAddress(this.ipaddr, this.port));
                KNXControl.this.outputStream = KNXControl.this.cSocket.getOutputStream();
                KNXControl.this.inputStream = KNXControl.this.cSocket.getInputStream();
                // Login uses the name and password stored by startCheck; the reply is handled in
                // parserMessage as type 5/1.
                KNXControl.this.outputStream.write(KNXControl.this.knxcod.FcUserLog(KNXControl.this.Name, KNXControl.this.password));

                // Fixed 1024-byte buffer, reused on every read, so longer frames arrive in pieces
                // and parserMessage must join them.
                byte[] re = new byte[1024];
                while(true) {
                    if (KNXControl.this.inputStream == null) {
                        return;
                    }

                    int l = KNXControl.this.inputStream.read(re);
                    if (l < 0) {
                        return;
                    }

                    Log.i("RECV", KNXControl.bytesToHexString(re, l));
                    // Passes the byte count so parserMessage ignores stale bytes left in the
                    // buffer from earlier reads.
                    KNXControl.this.parserMessage(re, KNXControl.this.cSocket, l, new String(re, 0, l));
                }
            } catch (IOException e) {
            }

        }
    }
}
