package com.evrenor.evrenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.customViews.SBImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images kept in the app's files directory under the last path segment of their URL.
 */
public class SBImageUtils {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS    = 30000;

    /**
     * Makes a server path absolute, e.g. "images/a.png" gives SERVER_URL + "/images/a.png".
     * Null or "" gives "", and an absolute URL is returned unchanged.
     */
    public static String getFullImageUrl(String path) {
        if (path == null || path.length() == 0) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        while (path.startsWith("/")) path = path.substring(1);
        return SBNetWork.SERVER_URL + "/" + path;
    }

    /**
     * The last path segment, as SBImageView names its files: "a/b/img.png" gives "img.png".
     * Applying it again gives the same name. Null gives "".
     */
    public static String getFileNameFromUrl(String url) {
        return url == null ? "" : SBImageView.getFileNameFromUrl(url);
    }

    /**
     * The local file name for url, without downloading it.
     */
    public static String getLocalImageName(Context context, String url) {
        return getFileNameFromUrl(url);
    }

    /**
     * Blocking call, so it must run off the main thread. Downloads url once into the files
     * directory and returns the file name relative to it. Any failure returns "" and leaves no
     * partial file.
     */
    public static String getLocalImage(Context context, String url) {
        String fileName = getFileNameFromUrl(url);
        if (fileName.length() == 0) return "";
        File file = new File(context.getFilesDir(), fileName);
        if (file.isFile() && file.length() > 0) return fileName;

        File partFile = null;
        HttpURLConnection connection = null;
        try {
            // A unique temporary file, so parallel downloads of one URL do not share it.
            partFile = File.createTempFile("img", ".part", context.getFilesDir());
            connection = (HttpURLConnection) new URL(getFullImageUrl(url)).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            if (partFile.renameTo(file)) return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
            if (partFile != null) partFile.delete();
        }
        return "";
    }

    /**
     * Decodes a file of the files directory. Returns null when it is missing or not an image.
     */
    public static Drawable getDrawableFromFile(Context context, String fileName) {
        if (fileName == null || fileName.length() == 0) return null;
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) return null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) return null;
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
