package com.norribex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norribex.bluetooth.BleLibClass;
import com.norribex.database.CemDb;
import com.norribex.dt_96_english.LoginActivity;
import com.norribex.dt_96_english.R;
import com.norribex.network.AppClient;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.ToolUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import rx.Subscriber;
import stubs.server.CloudServer;

/**
 * Runs a test in Robolectric with the cloud stand-in listening where the app's server_url setting
 * points, and ends every screen and app-wide singleton the test used.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    protected static CloudServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    protected static synchronized CloudServer server() {
        if (server == null) {
            server = CloudServer.start(18096);
        }
        return server;
    }

    private static final AtomicInteger accounts = new AtomicInteger();

    /** A new e-mail account name for this run. */
    protected static String newEmail() {
        return "user" + System.nanoTime() + "_" + accounts.incrementAndGet() + "@example.com";
    }

    /** Registers an account on the cloud stand-in through the app's client; returns its answer. */
    protected static String register(String email, String nickname, String password) {
        server();
        Map<String, String> map = new HashMap<>();
        map.put("login_name", email);
        map.put("nickname", nickname);
        map.put("password", ToolUtil.md5Encode(password));
        map.put("gender", "1");
        String[] answer = new String[1];
        AppClient.getInstance().register(null, new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = "error: " + e.getMessage();
            }

            @Override
            public void onNext(String s) {
                answer[0] = s;
            }
        }, map);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Makes one request through the app's client (no screen); returns its answer, failing on an error. */
    protected static String call(Consumer<Subscriber<String>> request) {
        server();
        String[] answer = new String[1];
        request.accept(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = "error: " + e.getMessage();
            }

            @Override
            public void onNext(String s) {
                answer[0] = s;
            }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0].startsWith("error: ")) {
            fail(answer[0]);
        }
        return answer[0];
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the screen the given one opened last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return start(cls, next);
    }

    /** The controller of a screen this test started, e.g. to deliver a new intent as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controllerOf(T screen) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == screen) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError("not started here: " + screen);
    }

    /** Signs in through LoginActivity; returns it, finished, with MainActivity as its next screen. */
    protected LoginActivity signInAs(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_account)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets requests, the main thread and its clock run until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            idleFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    @After
    public void endScreens() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        if (BleLibClass.getInstance().isInit()) {
            BleLibClass.getInstance().destroy();
        }
        GlobleUserInfo.getInstance().reset();
        CemDb.getDb().closeDb();
    }
}
