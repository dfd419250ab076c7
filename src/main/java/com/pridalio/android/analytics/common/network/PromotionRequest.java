/*
 * Posts the text of mData.toString() as a UTF-8 JSON body to mUrl and reads the whole reply back
 * as UTF-8 text. Each send opens and disconnects its own connection, and any status outside 2xx
 * becomes an IOException. send is package-private and is called on the worker thread that
 * RequestLoggingAnalyticsDataOperation starts.
 */
package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.model.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One promotion poll: the request data, POSTed as JSON to the promotion server's url.
 */
public class PromotionRequest {
    /**
     * Applied separately to connecting and to each read, so it does not bound the whole exchange.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final RequestData mData;
    private final String mUrl;

    public PromotionRequest(RequestData data, String url) {
        mData = data;
        mUrl = url;
    }

    /**
     * Sends the request and returns the reply body. A status other than 2xx throws.
     */
    String send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(mData.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            int status = connection.getResponseCode();
            // Integer division keeps the status class: 204 gives 2 and passes, while 304 gives 3
            // and 199 gives 1, and both throw.
            if (status / 100 != 2) {
                throw new IOException("promotion server answered " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the buffer is never empty, so a 0 result
            // cannot occur.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every throw, including the status check.
            connection.disconnect();
        }
    }
}
