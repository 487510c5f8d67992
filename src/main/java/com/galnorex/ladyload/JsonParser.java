/*
 * Builds a URL-encoded query from the name-value pairs. The query goes in the URL for any method
 * but POST, and in the request body for POST. The whole response is read and parsed as one JSON
 * object. Every failure, including timeouts, is logged and turned into null, so callers must check
 * the result.
 */
package com.galnorex.ladyload;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks a URL for a JSON object by GET (params in the query) or POST (params in the body).
 */
public class JsonParser {

    /**
     * Returns the parsed object, or null when the server can't be reached, answers with an error
     * or sends something that is not JSON.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                // Pairs are joined with & and each name and value is URL-encoded as UTF-8; for
                // example, q=a b becomes q=a+b.
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            // Any method other than exactly "POST", including null or lower case, is treated as a
            // GET.
            boolean post = "POST".equals(method);
            if (!post && query.length() > 0) {
                // Appends with & when the URL already has a query; for example, list.php?x=1 plus
                // a=2 gives list.php?x=1&a=2.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 15 s per read, so a silent server ends in the catch instead of
            // blocking the caller indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The body has to be written before getInputStream, which sends the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            // getInputStream throws for error status codes, and the catch turns that into null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                // The whole body is read first and then decoded as UTF-8, so a multibyte character
                // split across two buffers stays intact.
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            Log.e("JsonParser", "Request failed: " + url, e);
            return null;
        }
    }
}
