/*
 * Builds an OkHttp request for the FCM send endpoint. The URL can be overridden through the
 * "withu.fcm.url" system property. A null body gives a GET, and any other body is sent as a UTF-8
 * JSON POST.
 */
package app.emoticon;

import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FcmSender {
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json; charset=utf-8");

    public Request buildRequest(String jsonBody){
        try {
            // An unparsable property value throws here, and the catch at the end turns it into a
            // null return.
            URL url = new URL(System.getProperty("withu.fcm.url", "https://fcm.googleapis.com/fcm/send"));
            Request.Builder builder = new Request.Builder();
            builder.url(HttpUrl.get(url.toString()));
            // Headers.of reads this list as alternating name and value entries, so it must keep an
            // even length.
            ArrayList<String> headerList = new ArrayList<>(20);
            headerList.add("Content-Type");
            headerList.add("application/json; UTF-8");
            headerList.add("Authorization");
            headerList.add("key=YOUR_FCM_SERVER_KEY");
            headerList.add("cache-control");
            headerList.add("no-cache");
            String[] headerArray = headerList.toArray(new String[headerList.size()]);
            builder.headers(Headers.of(headerArray));
            if (jsonBody == null) {
                builder.method("GET", null);
            }else {
                RequestBody body = null;
                MediaType contentType = JSON_MEDIA_TYPE;
                Charset charset = StandardCharsets.UTF_8;
                // JSON_MEDIA_TYPE already declares utf-8, so charset() returns UTF-8 and the
                // fallback below is not taken. The fallback only applies if the constant loses its
                // charset, and then it appends one.
                if (contentType != null) {
                    try {
                        Charset charsetParameter = contentType.charset();
                        if (charsetParameter != null) {
                            charset = charsetParameter;
                        } else {
                            charset = null;
                        }
                    } catch (IllegalArgumentException ignored) {
                        charset = null;
                    }
                    if (charset == null) {
                        charset = StandardCharsets.UTF_8;
                        contentType = MediaType.get(contentType + "; charset=utf-8");
                    }
                }
                byte[] bodyBytes = jsonBody.getBytes(charset);
                body = RequestBody.create(contentType, bodyBytes);
                builder.method("POST", body);
            }
            return builder.build();
        }catch (Exception e){
            // Callers get null instead of an exception and must check for it.
            return null;
        }
    }
}
