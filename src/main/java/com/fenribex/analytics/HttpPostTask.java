/*
 * Sends one form-encoded POST off the main thread and records the outcome in a shared preference
 * counter. The params are the URL, the field name and the value. The counter is set to 0 on HTTP
 * 200 and incremented on any other response or on an IOException. CustomTracker reads that counter
 * to decide whether to send at all.
 */
package com.fenribex.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

class HttpPostTask extends AsyncTask<String, Void, Void> {

    private Context context;

    public HttpPostTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        boolean trackSuccess = false;
        HttpURLConnection connection = null;
        try {
            // Indexes 0 to 2 must be present, so execute has to be given the URL, field and value
            // in that order.
            String url = params[0];
            String field = params[1];
            String value = params[2];

            StringBuilder sb = new StringBuilder();
            sb.append(field);
            sb.append("=");
            sb.append(URLEncoder.encode(value, "UTF-8"));
            // The body is field=value, the value form-encoded. For example, field "ext" and value
            // "pdf" give "ext=pdf", and "a&b" gives "a%26b".
            byte[] postData = sb.toString().getBytes(Charset.forName("UTF-8"));
            // Content-Length must be the UTF-8 byte count, not the char count.
            int postDataLength = postData.length;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply counts as a failure like any other
            // non-200 code.
            connection.setInstanceFollowRedirects(false);
            // Both timeouts are 5 seconds; when one expires, an IOException is thrown and caught
            // below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            connection.setUseCaches(false);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(postData);
            outputStream.flush();
            outputStream.close();

            // getResponseCode waits for the reply, so the outcome is known before the counter is
            // updated.
            int responseCode = connection.getResponseCode();
            Logger.i("mg", "Sent POST request: " + responseCode);
            trackSuccess = responseCode == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Logger.e("mg", "Cannot send POST request", e);
            trackSuccess = false;
        } finally {
            // Also closes the output stream when a write fails.
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (trackSuccess) {
            PreferencesUtils.putInt(context, "custom.tracker.errors.count", 0);
        } else {
            // Reads and then writes the count; for example, a stored 2 becomes 3.
            int errorCount = PreferencesUtils.getInt(context, "custom.tracker.errors.count", 0);
            PreferencesUtils.putInt(context, "custom.tracker.errors.count", ++errorCount);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void response) {
    }

}
