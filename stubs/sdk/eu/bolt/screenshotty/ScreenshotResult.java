// Replacement for the screenshotty library: delivers a screenshot, or its error, on the main
// thread unless the subscription is disposed first.
package eu.bolt.screenshotty;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ScreenshotResult {
    private final Screenshot screenshot;
    private final Throwable error;

    ScreenshotResult(Screenshot screenshot, Throwable error) {
        this.screenshot = screenshot;
        this.error = error;
    }

    public Subscription observe(Function1<Screenshot, Unit> onSuccess, Function1<Throwable, Unit> onError) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable delivery = () -> {
            if (error == null) {
                onSuccess.invoke(screenshot);
            } else {
                onError.invoke(error);
            }
        };
        handler.post(delivery);
        return () -> handler.removeCallbacks(delivery);
    }

    public interface Subscription {
        void dispose();
    }
}
