/*
 * OkHttp interceptor that passes the request on unchanged, then rebuilds the response with its
 * body wrapped, together with the request URL and a new ProgressDispatcher, in
 * WithUGlideModule.ProgressResponseBody. One shared instance is exposed as a static field.
 */
package app.glide2;

import com.alravio.withu.modules.glide.WithUGlideModule;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ProgressInterceptor implements Interceptor {
    public static final ProgressInterceptor instance = new ProgressInterceptor();

    /** Okhttp interceptor returns response wrapped in progress response body*/
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The request has to be sent first, since only the returned response has a body to wrap;
        // newBuilder keeps every other response field, and each response gets its own dispatcher.
        Response response = chain.proceed(request);
        WithUGlideModule.ProgressDispatcher dispatcher = new WithUGlideModule.ProgressDispatcher();
        Response.Builder responseBuilder = response.newBuilder();

        // Replace response body with progress body
        HttpUrl url = request.url();
        ResponseBody responseBody = response.body();
        responseBuilder.body(new WithUGlideModule.ProgressResponseBody(url, responseBody, dispatcher));
        return responseBuilder.build();
    }
}
