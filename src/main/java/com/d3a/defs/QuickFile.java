/*
 * Static helpers for images and files held by the app. Content URIs are resolved through the app
 * context's ContentResolver, then measured, checked and copied into app-private storage, while
 * bitmaps are read from that storage or from assets. Reads of stored files check
 * MyApp.lrumanager() first, and each load or save also adds the bytes there, so a repeat read of
 * the same name skips the disk. The hex helpers turn strings of 0–9/A–F pairs into bytes, ints or
 * a re-encoded hex string. All of them are built on getIntFromHexCharacter, which returns -1 for
 * anything else.
 */
package com.d3a.defs;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytezo.MyApp;

import eu.andlabs.tutorial.animatedgifs.decoder.GifDecoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/************************************************/
//
//  快速工具類
//
/************************************************/
public class QuickFile
{
    // 將 content uri 位址轉換成檔案位址
    public static String getRealPathFromURI(Uri contentUri)
    {
        String result = "";

        ContentResolver cr = MyApp.context().getContentResolver();
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        // Only a null cursor falls back to the URI's own path, which may itself be null; a cursor
        // with no first row or no DATA column leaves the result "".
        if (cursor == null)
            result = contentUri.getPath();
        else {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the column is absent, and the idx check turns
                // that into an empty result instead of an exception.
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (idx >= 0)
                    result = cursor.getString(idx);
            }
            // The cursor is closed on both the row and no-row paths.
            cursor.close();
        }

        return result;
    }

    // 判斷來自 uri 的檔案是否為合法圖檔
    public static boolean checkUriImageFile(Uri uri)
    {
        // The two checks run in order, each only if the previous one passed, so the GIF decode,
        // which reads the whole stream again, is skipped for files already rejected by size.
        boolean stat = true;

        // check file length
        if (stat) {
            // getUriFileLength returns kilobytes (bytes / 1024), so this accepts sizes above 0 and
            // below 800000 of those units; 0 also means the URI could not be read.
            double fileLength = getUriFileLength(uri);
            if ((fileLength > 0) && (fileLength < 800000))
                stat = true;
            else
                stat = false;
        }

        // check if too many frames
        if (stat) {
            String path = getRealPathFromURI(uri);
            // Only paths ending in lowercase ".gif" get the frame check; ".GIF", other images, and
            // URIs whose path resolved to "" or null skip it and pass.
            if ((path != null) && path.endsWith(".gif")) {
                int frameCount = getUriGifFrameCount(uri);
                // A count of 0 also covers a decode failure, so a GIF passes only with 1 to 199
                // frames.
                if ((frameCount > 0) && (frameCount < 200))
                    stat = true;
                else
                    stat = false;
            }
        }

        // Either failure shows the same long toast, and callers receive only false.
        if (!stat)
            Defs.toastLong(LS.defStr[63]);

        return stat;
    }

    // 取得 gif 檔的 frame count
    public static int getUriGifFrameCount(Uri uri)
    {
        // Stays 0 for a null URI and for any exception while opening or decoding.
        int rtn = 0;

        try {
            if (uri != null) {
                ContentResolver cr = MyApp.context().getContentResolver();
                AssetFileDescriptor fd = cr.openAssetFileDescriptor(uri, "r");
                FileInputStream inputStream = fd.createInputStream();

                GifDecoder d = new GifDecoder();
                // The decoder consumes the whole stream before the frame count is read.
                d.read(inputStream);

                inputStream.close();

                rtn = d.getFrameCount();
            }
        }
        catch (Exception ex) {
            rtn = 0;
        }

        // Runs after both the success and the failure path.
        MyApp.displayBriefMemory();

        return rtn;
    }

    // 取得來自 uri 的檔案長度
    public static double getUriFileLength(Uri uri)
    {
        // Stays 0 for a null URI or any read failure, so 0 means both "empty" and "unreadable".
        double result = 0;

        try {
            if (uri != null) {
                ContentResolver cr = MyApp.context().getContentResolver();
                AssetFileDescriptor fd = cr.openAssetFileDescriptor(uri, "r");
                FileInputStream inputStream = fd.createInputStream();

                // The entire content is loaded into memory just to count its bytes.
                int fileLength = IOUtils.toByteArray(inputStream).length;
                // Dividing by 1024.0 keeps the fraction: 1536 bytes gives 1.5.
                result = fileLength / 1024.0;
                inputStream.close();
            }
        }
        catch (Exception ex) {
            // ignore, length stays 0
        }

        return result;
    }

    // 將來自 uri 的檔案存至 document
    public static void saveUriToFile(Uri uri, String strFileName)
    {
        // Nothing happens for a null URI or a null or empty name, and any failure is only printed,
        // so callers cannot tell whether the file was written.
        try {
            if (uri != null) {
                if (strFileName != null) {
                    if (strFileName.length() != 0) {
                        ContentResolver cr = MyApp.context().getContentResolver();
                        AssetFileDescriptor fd = cr.openAssetFileDescriptor(uri, "r");
                        FileInputStream inputStream = fd.createInputStream();
                        byte[] byteBuffer = IOUtils.toByteArray(inputStream);

                        // The bytes enter the cache before the disk write, so a cached copy exists
                        // even if the write below then fails.
                        MyApp.lrumanager().addFile(strFileName, byteBuffer);
                        // MODE_PRIVATE replaces any existing file of the same name in the app's
                        // files directory.
                        FileOutputStream fileOutputStream = MyApp.context().openFileOutput(strFileName, MyApp.context().MODE_PRIVATE);
                        fileOutputStream.write(byteBuffer, 0, byteBuffer.length);
                        fileOutputStream.close();

                        inputStream.close();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 檔案是否存在於 Assets
    public static boolean fileExistsInAssets(String filename)
    {
        // Existence is tested by opening the asset, and any exception, not only a missing file,
        // gives false.
        try {
            MyApp.context().getResources().getAssets().open(filename);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    // 檔案是否存在於 Document
    public static boolean fileExistsInDoc(String filename)
    {
        try {
            // Uses the same approach for the app's private files directory: openFileInput throws
            // when the name is absent, which maps to false.
            MyApp.context().openFileInput(filename);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    // 刪除 document 的某檔案
    public static void deleteFileInDoc(String filename)
    {
        // The boolean result of Context.deleteFile is dropped, so a missing file is silently
        // ignored.
        MyApp.context().deleteFile(filename);
    }

    // 取得 timeStamp 字串
    public static String getTimeStamp()
    {
        Date date = new Date();
        long timeInMillis = System.currentTimeMillis();
        date.setTime(timeInMillis);
        // The pattern yields 14 digits from year down to seconds, so two calls within the same
        // second return the same string, and names built from it collide.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        return sdf.format(date);
    }

    // 取得含 time stamp 的檔名
    public static String getFileNameWithTimeStamp()
    {
        // Appends the ".dc" extension to the stamp; see getTimeStamp for its one-second
        // resolution.
        return (getTimeStamp() + ".dc");
    }

    // 取得 ex: extName = "jpg" 之 time stamp 檔名
    public static String getImgNameWithTimeStamp(String extName)
    {
        // extName is passed without its dot: "jpg" gives a name ending in ".jpg".
        return (getTimeStamp() + "." + extName);
    }

    // 由 hex 字元取得整數值: 0~9, A~F
    public static int getIntFromHexCharacter(String ch)
    {
        // Returns 10–15 for a–f in either case and 0–9 for digits through Integer.parseInt. It
        // returns -1 for null, for any length other than 1, and for anything parseInt rejects.
        int rtn = -1;

        if (ch != null) {
            if (ch.length() == 1) {
                if (ch.equalsIgnoreCase("a"))
                    rtn = 10;
                else if (ch.equalsIgnoreCase("b"))
                    rtn = 11;
                else if (ch.equalsIgnoreCase("c"))
                    rtn = 12;
                else if (ch.equalsIgnoreCase("d"))
                    rtn = 13;
                else if (ch.equalsIgnoreCase("e"))
                    rtn = 14;
                else if (ch.equalsIgnoreCase("f"))
                    rtn = 15;
                else {
                    try {
                        rtn = Integer.parseInt(ch);
                    }
                    catch (Exception ex) {
                        // not a hex character, stays -1
                    }
                }
            }
        }

        return rtn;
    }

    // 每個 hex byte 取反後加 0x33, 重新編成 hex 字串
    public static String encodeStringWithNegatePlus0x33(String inStr)
    {
        // Each pair's byte x becomes (255 − x + 0x33) mod 256: "00" → "32", "41" → "F1", "FF" →
        // "33". Null, empty or odd-length input gives "", and a pair with a non-hex character is
        // dropped, so the output can be shorter than the input.
        String resultStr = "";

        if (inStr != null) {
            if (inStr.length() != 0) {
                if (inStr.length() % 2 == 0) { // 字數要偶數制!!
                    for (int i = 0; i < inStr.length(); i += 2) {
                        String headS = inStr.substring(i, i + 1);
                        String tailS = inStr.substring(i + 1, i + 2);
                        int headI = getIntFromHexCharacter(headS);
                        int tailI = getIntFromHexCharacter(tailS);
                        if ((tailI >= 0) && (headI >= 0)) {
                            int valueI = ((headI * 16) + tailI) & 0x0000FF;
                            // ~valueI masked to a byte equals 255 − valueI, and the outer mask
                            // keeps the sum after adding 0x33 within one byte.
                            valueI = 0x0000FF & (~valueI + 0x33);
                            resultStr = resultStr + String.format("%02X", valueI);
                        }
                    }
                }
            }
        }

        return resultStr;
    }

    // 將 hex 字串轉換成 byte 陣列: 0~9, A~F
    public static byte[] cvtHexStringToByte(String inStr) {
        // Null, empty or odd-length input returns null rather than an empty array.
        byte[] rtnBuf = null;
        int arraySize = 0;
        int headI;
        int tailI;
        int valueI;

        if (inStr != null) {
            if (inStr.length() != 0) {
                if (inStr.length() % 2 == 0) { // 字數要偶數制!!
                    arraySize = inStr.length() / 2;
                    rtnBuf = new byte[arraySize];
                    for (int i = 0; i < inStr.length(); i += 2) {
                        String headS = inStr.substring(i, i + 1);
                        String tailS = inStr.substring(i + 1, i + 2);
                        headI = getIntFromHexCharacter(headS);
                        tailI = getIntFromHexCharacter(tailS);
                        // A pair with a non-hex character leaves its slot at the array default 0,
                        // so "0G1F" gives {0x00, 0x1F} with no error.
                        if ((headI >= 0) && (tailI >= 0)) {
                            valueI = ((headI * 16) + tailI) & 0x0000FF;
                            // The cast keeps the low eight bits, so "FF" is stored as the signed
                            // byte -1.
                            rtnBuf[i / 2] = (byte) valueI;
                        }
                    }
                }
            }
        }

        return rtnBuf;
    }

    // 只給 4 碼 hex string 長度, 轉整數 (失敗回傳 0)
    public static int cvtHexStringToInt(String inStr) {
        // Any input that is not exactly four hex characters returns 0, which is also the value of
        // "0000"; cvtHexStringToInt2 differs only in returning -1 here.
        int rtnC = 0;
        int[] headI = new int[4];
        headI[0] = 0;
        headI[1] = 0;
        headI[2] = 0;
        headI[3] = 0;

        if (inStr != null) {
            if (inStr.length() == 4) {
                for (int i = 0; i < inStr.length(); i++) {
                    String headS = inStr.substring(i, i + 1);
                    headI[i] = getIntFromHexCharacter(headS);
                }
                // The four digits form a big-endian 16-bit value: "01F4" gives (0·16+1)·256 +
                // 15·16 + 4 = 500, and the result is always within 0–65535.
                if ((headI[0] >= 0) && (headI[1] >= 0) && (headI[2] >= 0) && (headI[3] >= 0))
                    rtnC = (headI[0] * 16 + headI[1]) * 256 + (headI[2] * 16) + headI[3];
            }
        }

        return rtnC;
    }

    // 只給 4 碼 hex string 長度, 轉整數 (失敗回傳 -1)
    public static int cvtHexStringToInt2(String inStr) {
        // Returning -1 on failure lets callers tell an invalid string apart from "0000", which
        // returns 0.
        int rtnC = -1;
        int[] headI = new int[4];
        headI[0] = 0;
        headI[1] = 0;
        headI[2] = 0;
        headI[3] = 0;

        if (inStr != null) {
            if (inStr.length() == 4) {
                for (int i = 0; i < inStr.length(); i++) {
                    String headS = inStr.substring(i, i + 1);
                    headI[i] = getIntFromHexCharacter(headS);
                }
                if ((headI[0] >= 0) && (headI[1] >= 0) && (headI[2] >= 0) && (headI[3] >= 0))
                    rtnC = (headI[0] * 16 + headI[1]) * 256 + (headI[2] * 16) + headI[3];
            }
        }

        return rtnC;
    }

    // 讀取主背景 bitmap
    public static Bitmap getBitmapForMainBg()
    {
        Bitmap bgImage = null;

        // The stored setting supplies the file name, and a null or empty name leaves the result
        // null.
        String _fn = MyApp.settingmanager().getBgString();
        if (_fn != null) {
            if (_fn.length() != 0) {
                try {
                    // The cache is checked first; on a miss the bytes are read and cached, so
                    // later calls decode without reading the disk.
                    byte[] byteBuffer = MyApp.lrumanager().getFile(_fn);
                    if (byteBuffer == null) {
                        InputStream inputStream;
                        // Only the name "mainbg.jpg" is read from the app's private files, and
                        // every other name is read from bundled assets.
                        if (_fn.equals("mainbg.jpg")) { // Use local images
                            FileInputStream fileInputStream = MyApp.context().openFileInput(_fn);
                            byteBuffer = IOUtils.toByteArray(fileInputStream);
                            MyApp.lrumanager().addFile(_fn, byteBuffer);
                            fileInputStream.close();
                        }
                        else { // Use built-in images
                            inputStream = MyApp.context().getResources().getAssets().open(_fn);
                            byteBuffer = IOUtils.toByteArray(inputStream);
                            MyApp.lrumanager().addFile(_fn, byteBuffer);
                            inputStream.close();
                        }
                    }
                    // BitmapFactory returns null for bytes it cannot decode, so a null result
                    // comes from that case as well as from any exception.
                    bgImage = BitmapFactory.decodeByteArray(byteBuffer,
                            0, byteBuffer.length);
                } catch (Exception ex) {
                    bgImage = null;
                }
            }
        }

        return bgImage;
    }

    // 讀取某檔案為 bitmap
    public static Bitmap getBitmapFromFile(String fn)
    {
        Bitmap bgImage = null;

        if (fn != null) {
            if (fn.length() != 0) {
                try {
                    // Uses the same cache-first read as getBitmapForMainBg but only from the app's
                    // private files, so a name that exists only in assets yields null.
                    byte[] byteBuffer = MyApp.lrumanager().getFile(fn);
                    if (byteBuffer == null) {
                        FileInputStream fileInputStream = MyApp.context().openFileInput(fn);
                        byteBuffer = IOUtils.toByteArray(fileInputStream);
                        MyApp.lrumanager().addFile(fn, byteBuffer);
                        fileInputStream.close();
                    }
                    bgImage = BitmapFactory.decodeByteArray(byteBuffer,
                            0, byteBuffer.length);
                } catch (Exception ex) {
                    bgImage = null;
                }
            }
        }

        return bgImage;
    }

    // 將顏色整數轉換成 "#EEFF00" 形式的 hex String
    public static String colorToHexString(int color)
    {
        // The mask leaves the int unchanged, and %06X only pads to at least six digits. An opaque
        // color such as 0xFFEEFF00 therefore gives "#FFEEFF00", and six digits appear only when
        // the top byte is 0, as in 0x00EEFF00 → "#EEFF00".
        String strColor = String.format("#%06X", (0xFFFFFFFF & color));
        return strColor;
    }

}
