package app.notify;

import android.os.Handler;

import com.alravio.withu.application.WITHU;

import java.io.IOException;

import vd.d0_2;
import vd.f0_2;
import vd.f_2;
import vd.g_2;

public class SendCallback implements g_2 {

    public Handler mainHandler;

    public final PartnerNotifier partnerNotifier;
    public final String message;

    public SendCallback(PartnerNotifier notifier, String message) {
        this.partnerNotifier = notifier;
        this.message = message;
        // Bound to the app's main looper, so ResultRunnable runs on the main thread.
        this.mainHandler = new Handler(WITHU.getInstance().getMainLooper());
    }

    // Request failure; nothing is done.
    @Override
    public void a(f_2 call, IOException e) {
    }

    // Response received; the body is handled on the main thread.
    @Override
    public void b(f_2 call, d0_2 response) {
        boolean success = false;
        String body = null;
        try {
            success = response.j();
            f0_2 responseBody = response.n;
            // With no body nothing is posted, so neither a retry nor a delivery receipt follows.
            if (responseBody != null) {
                body = responseBody.r();
                mainHandler.post(new ResultRunnable(this, success, body));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
