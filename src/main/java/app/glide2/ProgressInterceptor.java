package app.glide2;

import com.alravio.withu.modules.glide.WithUGlideModule;

import java.io.IOException;

import vd.a0_2;
import vd.d0_2;
import vd.f0_2;
import vd.t_2;
import vd.u_2;

import zd.f_2;

public final class ProgressInterceptor implements u_2 {
    /**
     * One shared instance. It keeps no per-request state.
     */
    public static final ProgressInterceptor instance = new ProgressInterceptor();

    /** Okhttp interceptor returns response wrapped in progress response body*/
    @Override
    public final d0_2 a(u_2.a_2 chain) throws IOException {
        f_2 realChain = (f_2) chain;
        a0_2 request = realChain.e;
        d0_2 response = realChain.a(request);
        // The request proceeds first, and only its response body is wrapped. Each response gets a
        // fresh dispatcher, and the wrapper receives the request URL.
        WithUGlideModule.ProgressDispatcher dispatcher = new WithUGlideModule.ProgressDispatcher();
        d0_2.a_2 responseBuilder = new d0_2.a_2(response);

        // Replace response body with progress body
        t_2 url = request.a;
        f0_2 responseBody = response.n;
        responseBuilder.g = (f0_2) (new WithUGlideModule.ProgressResponseBody(url, responseBody, dispatcher));
        return responseBuilder.a();
    }
}
