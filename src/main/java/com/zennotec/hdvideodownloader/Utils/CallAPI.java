package com.zennotec.hdvideodownloader.Utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the apps server; call them off the main thread.
 */
public class CallAPI {

    public interface ResultCallBack {
        void onCancelled();

        void onFailure(int statusCode, String Response);

        void onSuccess(int statusCode, String Response);
    }

    /**
     * GETs baseUrl plus path, where an empty baseUrl means Glob.api_link. A 2xx reply goes to
     * onSuccess with its body; any other reply, or no reply (status 0), goes to onFailure.
     */
    public static void callGet(String baseUrl, String path, boolean useCaches, ResultCallBack callBack) {
        // Stays 0 when the connection fails before any reply, and onFailure then reports 0.
        int statusCode = 0;
        try {
            URL url = new URL((TextUtils.isEmpty(baseUrl) ? Glob.api_link : baseUrl) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(useCaches);
            statusCode = connection.getResponseCode();
            // getInputStream throws on 4xx and 5xx replies, so the error stream is read instead.
            // It may be null, and read() turns that into an empty body.
            InputStream body = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = read(body);
            connection.disconnect();
            if (statusCode / 100 == 2) {
                callBack.onSuccess(statusCode, response);
            } else {
                callBack.onFailure(statusCode, response);
            }
        } catch (IOException e) {
            // A malformed URL also lands here, since MalformedURLException is an IOException.
            callBack.onFailure(statusCode, e.toString());
        }
    }

    /**
     * Reads to the end, closes the stream and decodes as UTF-8, whatever charset the reply
     * declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
