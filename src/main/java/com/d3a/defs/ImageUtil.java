/*
 * Fetches an image over HTTP GET and decodes it into a Bitmap; network errors propagate to the
 * caller as exceptions.
 */
package com.d3a.defs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /**
     * Only the connect timeout is set, at 5000 ms. BitmapFactory.decodeByteArray returns null for
     * undecodable bytes, and on Android a call on the main thread throws
     * NetworkOnMainThreadException.
     */
    public static Bitmap getImage(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);//超时时间设置为5秒钟
        InputStream in = conn.getInputStream();
        byte[] data = StreamTool.getBytes(in);//getbytes实现从输入流中读取数据
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bm;
    }
}
