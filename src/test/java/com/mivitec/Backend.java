package com.mivitec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.mivitec.beans.UserInfo;
import com.mivitec.utils.Utils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in server, started once on a free port of this machine, with the app pointed at it.
 */
public final class Backend {

    public static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = new StubServer(0).start();
            System.setProperty("mivitec.server", server.base);
        }
        return server;
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a loaded picture in place of the placeholder: Picasso hands its results over in batches 200 ms apart. */
    public static void waitForPicture(ImageView image, int placeholder) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != placeholder;
        });
    }

    /** Saves the account with this uid as the logged-in user, as LoginActivity does. */
    public static void login(String uid) {
        UserInfo user = com.alibaba.fastjson.JSON.parseObject(server.user(uid).toJSONString(), UserInfo.class);
        Utils.saveUserinfoToSP(RuntimeEnvironment.getApplication(), user);
    }

    /** Takes the network away: CLNetCheckUtil then finds none. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
