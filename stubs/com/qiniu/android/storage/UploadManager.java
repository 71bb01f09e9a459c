/*
 * Stand-in for the Qiniu upload SDK's UploadManager (Qiniu's cloud storage is not reachable here).
 * It sends the file's bytes with the upload token to the address in the system property
 * "qiniu.upload" (the stand-in API server answers there) on a worker thread, and calls
 * complete() on the main thread with the server's JSON reply (null when there is none).
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class UploadManager {

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String error = null;
                JSONObject body = null;
                try {
                    String address = System.getProperty("qiniu.upload", "http://localhost:8080/upload");
                    HttpURLConnection connection = (HttpURLConnection) new URL(address + "?token="
                            + URLEncoder.encode(token, "UTF-8")).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                    body = new JSONObject(reply.toString("UTF-8"));
                } catch (Exception e) {
                    error = e.toString();
                }
                final ResponseInfo info = new ResponseInfo(status, error);
                final JSONObject result = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, result);
                    }
                });
            }
        }).start();
    }
}
