/*
 * Turns a Request into one HttpURLConnection exchange off the main thread. send does the blocking
 * connect, write and read, and throws a ResponseThrowable for any non-2xx status. execute turns
 * I/O failures into fixed codes and posts the outcome back to the main thread. read drains a
 * stream into UTF-8 text.
 */
package com.garvevio.opensdk.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garvevio.opensdk.ApiParams;
import com.garvevio.opensdk.ThreadPools;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.Code;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.HttpUtils;
import com.garvevio.opensdk.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one Request on a worker thread with the device headers (DeviceInfo.toBundle(), signed with
 * X-Sign and X-Time) and hands the answer body, or the error as ResponseThrowable JSON, to the
 * callback on the main looper.
 */
public class HttpTask {
    /**
     * The 15 seconds apply to connecting and again to each read, so a slow answer can take longer
     * in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Request request;

    public HttpTask(Request request) {
        this.request = request;
    }

    public void execute(GarveVioCallback callback) {
        ThreadPools.getCachedExecutor().execute(() -> {
            String body = null;
            ResponseThrowable error = null;
            try {
                body = send();
            } catch (ResponseThrowable e) {
                // Non-2xx answers land here with the HTTP status as the code.
                error = e;
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and MalformedURLException are both IOExceptions, so their
                // clauses must come before the IOException clause to keep their own codes.
                error = new ResponseThrowable(Code.TIMEOUT_ERROR, ApiParams.TIMEOUT_MSG);
            } catch (MalformedURLException e) {
                error = new ResponseThrowable(Code.ERR_URL, ApiParams.URL_FORMAT_MSG + ": " + request.getUrl());
            } catch (IOException e) {
                error = new ResponseThrowable(Code.NETWORD_ERROR, ApiParams.NETWORK_ERROR_MSG);
            }
            if (error != null) Logger.error("request " + request.getUrl() + " failed: " + error);
            final String result = body;
            final ResponseThrowable failure = error;
            // Posting to the main looper makes the callback run on the UI thread, although send
            // ran on a pool thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    // The callback gets JSON text, e.g. {"code":404,"message":"Not found"}.
                    callback.onError(failure.toString());
                }
            });
        });
    }

    private String send() throws IOException, ResponseThrowable {
        boolean post = request.getMethod() == HttpConstants.HttpMethod.POST;
        // GET carries the params in the query string; POST keeps the URL as given and sends them
        // as the form body.
        String url = post ? request.getUrl() : HttpUtils.buildUrl(request.getUrl(), request.getParams());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.getMethod().name());
            // Each non-null device value becomes a header through toString; null values are
            // skipped.
            Bundle headers = AppConfig.getDeviceInfo().toBundle();
            for (String key : headers.keySet()) {
                Object value = headers.get(key);
                if (value != null) conn.setRequestProperty(key, value.toString());
            }
            if (post) {
                byte[] form = HttpUtils.encodeParams(request.getParams()).getBytes(StandardCharsets.UTF_8);
                // Output must be enabled before getOutputStream, and the body must be written
                // before getResponseCode sends the request.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form);
                }
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // Error statuses deliver their body on the error stream, which may be null.
            String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                // The message comes from a JSON body's message field, else from the raw body, else
                // from the status reason phrase. An empty 503 body fails JSON parsing, so the
                // reason phrase stays.
                String message = body.isEmpty() ? conn.getResponseMessage() : body;
                try {
                    message = new JSONObject(body).optString("message", message);
                } catch (Exception ignored) {
                    // not a JSON body: the body text is the message
                }
                throw new ResponseThrowable(status, message);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) buf.write(chunk, 0, n);
            // Decoding once at the end keeps a UTF-8 character intact even when it is split across
            // 4096-byte chunks.
            return buf.toString("UTF-8");
        }
    }
}
