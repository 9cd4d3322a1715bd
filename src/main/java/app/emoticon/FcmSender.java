package app.emoticon;

import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import vd.a0_2;
import vd.c0_2;
import vd.s_2;
import vd.t_2;
import vd.v_2;

public class FcmSender {
    public static final v_2 JSON_MEDIA_TYPE =
            v_2.b("application/json; charset=utf-8");

    /**
     * Returns null on any failure instead of throwing. A null body gives a GET with no body;
     * otherwise it builds a POST with the body encoded as JSON.
     */
    public a0_2 buildRequest(String jsonBody){
        try {
            URL url = new URL("https://fcm.googleapis.com/fcm/send");
            a0_2.a_2 builder = new a0_2.a_2();
            builder.g(t_2.j(url.toString()));
            ArrayList<String> headerList = new ArrayList<>(20);
            s_2.a("Content-Type");
            s_2.b("application/json; UTF-8", "Content-Type");
            // The list alternates name and value, so each name must be added directly before its
            // value.
            headerList.add("Content-Type");
            headerList.add("application/json; UTF-8");
            s_2.a("Authorization");
            s_2.b("key=YOUR_FCM_SERVER_KEY", "Authorization");
            headerList.add("Authorization");
            headerList.add("key=YOUR_FCM_SERVER_KEY");
            s_2.a("cache-control");
            s_2.b("no-cache", "cache-control");
            headerList.add("cache-control");
            headerList.add("no-cache");
            String[] headerArray = headerList.toArray(new String[headerList.size()]);
            s_2.a_2 headersBuilder = new s_2.a_2();
            Collections.addAll(headersBuilder.a, headerArray);
            builder.c = headersBuilder;
            if (jsonBody == null) {
                builder.d("GET", null);
            }else {
                c0_2 body = null;
                v_2 contentType = JSON_MEDIA_TYPE;
                Charset charset = StandardCharsets.UTF_8;
                if (contentType != null) {
                    try {
                        String charsetParameter = contentType.c;
                        if (charsetParameter != null) {
                            charset = Charset.forName(charsetParameter);
                        } else {
                            charset = null;
                        }
                    } catch (IllegalArgumentException ignored) {
                        charset = null;
                    }
                    // When the media type names no usable charset, UTF-8 is used and appended to
                    // the type string, so the body bytes and the header agree.
                    if (charset == null) {
                        charset = StandardCharsets.UTF_8;
                        contentType = v_2.b(contentType + "; charset=utf-8");
                    }
                }
                byte[] bodyBytes = jsonBody.getBytes(charset);
                body = c0_2.n(contentType, bodyBytes);
                builder.d("POST", body);
            }
            return builder.a();
        }catch (Exception e){
            return null;
        }
    }
}
