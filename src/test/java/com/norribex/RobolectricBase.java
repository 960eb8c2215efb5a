/*
 * Test base for screen tests. It starts a single CloudServer shared by every test in the JVM,
 * creates accounts and scenes through the app's own client, and drives screens through
 * ActivityControllers that it records. Answers from the client arrive on other threads, so waitFor
 * pumps the main looper in small steps while real time passes. After each test, endScreens
 * destroys the recorded screens, clears the BLE singletons, resets the user and closes the
 * database, so that state cannot leak between tests.
 */
package com.norribex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bean.UserBean;
import com.norribex.bluetooth.BleDataHandleClass;
import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.BleService;
import com.norribex.bluetooth.MeterDataClass;
import com.norribex.database.CemDb;
import com.norribex.dt_96_english.LoadingActivity;
import com.norribex.dt_96_english.LoginActivity;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.dt_96_english.R;
import com.norribex.network.AppClient;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.GsonUtils;
import com.norribex.util.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import rx.Subscriber;
import stubs.server.CloudServer;

/**
 * Runs a test in Robolectric with the cloud stand-in listening where the app's server_url setting
 * points, and ends every screen and app-wide singleton the test used.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    /**
     * Static and never stopped here, so the server outlives each test and is reused by later tests
     * in the same JVM.
     */
    protected static CloudServer server;
    /**
     * Every screen built through start, which close, controllerOf and endScreens search.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    protected static synchronized CloudServer server() {
        if (server == null) {
            // The null check under synchronized means the fixed port is bound only once.
            server = CloudServer.start(18096);
        }
        return server;
    }

    /**
     * Combined with nanoTime, this counter keeps two names apart even when they are made in the
     * same nanosecond.
     */
    private static final AtomicInteger accounts = new AtomicInteger();

    /** A new e-mail account name for this run. */
    protected static String newEmail() {
        return "user" + System.nanoTime() + "_" + accounts.incrementAndGet() + "@example.com";
    }

    /** Registers an account on the cloud stand-in through the app's client; returns its answer. */
    protected static String register(String email, String nickname, String password) {
        // Ensures the server is up before the client sends anything.
        server();
        Map<String, String> map = new HashMap<>();
        map.put("login_name", email);
        map.put("nickname", nickname);
        // The password is sent as an MD5 hex string, and signUp stores the same hash.
        map.put("password", ToolUtil.md5Encode(password));
        map.put("gender", "1");
        return await((Subscriber<String> s) -> AppClient.getInstance().register(null, s, map));
    }

    /** Makes one AppClient call and waits for its answer; a failed call fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Consumer<Subscriber<T>> call) {
        // A one-element array so the anonymous subscriber can write to it, where null means no
        // answer yet, so a call that only completes or sends null fails after the 10 s limit.
        Object[] answer = new Object[1];
        call.accept(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The error is wrapped so that a single slot can hold either outcome, and it is
                // thrown on the test thread below.
                answer[0] = new AssertionError("call failed", e);
            }

            @Override
            public void onNext(T t) {
                answer[0] = t;
            }
        });
        // Pumping the main looper is needed here because answers delivered on the main thread only
        // arrive while it runs.
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return (T) answer[0];
    }

    /**
     * Registers a new account and saves it as the app's account, so the start signs in with it;
     * returns its user id.
     */
    protected static String signUp() {
        String email = newEmail();
        String answer = register(email, "Lin", "secret1");
        // The account, its login type and the hashed password must match what was registered, or
        // the sign-in at start fails.
        DTPrefs.getInstance().saveLoginType(ToolUtil.TYPE_MOBILE);
        DTPrefs.getInstance().saveAccount(email);
        DTPrefs.getInstance().savePassword(ToolUtil.md5Encode("secret1"));
        try {
            // A reply without user_id fails the test, with the whole reply as the message.
            return new JSONObject(answer).getString("user_id");
        } catch (JSONException e) {
            throw new AssertionError(answer, e);
        }
    }

    /**
     * Starts the app from its launcher screen to MainActivity on a phone with BLE, every
     * permission granted and the BLE service bound as the system would bind it.
     */
    protected MainActivity startMain() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so no permission check stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The launcher screen may start its next screen only after a delay or a request, hence the
        // wait.
        LoadingActivity loading = start(LoadingActivity.class, null);
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        // Robolectric binds no service by itself. No idling from onBind (which posts DEVICE_INIT)
        // until MainActivity's onCreate has registered its receiver.
        Intent intent = new Intent(app, BleService.class);
        BleService service = Robolectric.buildService(BleService.class, intent).create().get();
        // From here on, a bindService for this component gets the binder of the service built
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(intent));
        // follow fails the test unless the launcher started MainActivity.
        MainActivity main = follow(loading, MainActivity.class);
        // Runs the main-thread work posted for the first second after start.
        idleFor(1000);
        return main;
    }

    /** Stores a reading taken at time ("yyyy-MM-dd HH:mm"), as the measure screen stores one. */
    protected static NoteContentDetailBean saveReading(String time, int pm2p5, int flag) {
        NoteContentDetailBean b = new NoteContentDetailBean();
        // A time that does not parse is stored as 0.
        b.setTime_created(ToolUtil.getLongTime(time));
        b.setPm2p5(pm2p5);
        b.setFlag(flag);
        b.setCacheFlag(1);
        CemDb.getDb().saveTmp(b);
        return b;
    }

    /** Registers a new account and signs it in as LoginActivity does (user in memory, signed-in setting). */
    protected static UserBean signIn(String nickname) {
        try {
            // The reply holds the user as a JSON string under user, and its id separately under
            // user_id, which is copied onto the bean.
            JSONObject answer = new JSONObject(register(newEmail(), nickname, "secret1"));
            UserBean user = GsonUtils.gsonToBean(answer.getString("user"), UserBean.class);
            user.setUser_id(answer.getString("user_id"));
            // Both the in-memory user and the saved settings are set, as the sign-in screen sets
            // them.
            GlobleUserInfo.getInstance().setBean(user);
            DTPrefs.getInstance().saveUserId(user.getUser_id());
            DTPrefs.getInstance().saveIsLogin(true);
            return user;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Publishes a scene (a small JPEG and a reading with this PM2.5) through the app's client; returns its note id. */
    protected static String publishScene(String userId, int pm25) {
        try {
            // The same cache file is overwritten on every call.
            File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene.jpg");
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // time_created is in seconds, and pm10 and aqi are fixed values rather than derived
            // through AqiUtil.
            JSONObject reading = new JSONObject().put("time_created", System.currentTimeMillis() / 1000)
                    .put("pm2.5", pm25).put("pm10", pm25 + 10).put("temperature", 21.5).put("t_unit", 0)
                    .put("humidity", 40).put("aqi", 50).put("position", "Lab");
            // The reply must be JSON with a note_id, or the call throws.
            return new JSONObject(await((Subscriber<String> s) -> AppClient.getInstance().publishScene(null, s, userId, jpeg.getPath(),
                    reading.toString()))).getString("note_id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the screen through create, start and resume until visible, and recording the
        // controller lets teardown destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        // Runs the work the screen posted while starting.
        idle();
        return controller.get();
    }

    /** Starts the screen the given one opened last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each follow consumes one
        // started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        // The system hands the new screen a copy of the intent (extras parcelled), never the same objects.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read from it.
        parcel.recycle();
        return start(cls, copy);
    }

    /** Ends a screen (pause, stop, destroy), as leaving it would. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Compared by identity, and screens already destroyed are skipped so they are not
            // destroyed twice.
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected void returnResult(Activity from, Activity to) {
        // The started screen's own intent names the request being answered, and the result code
        // and data are read from the finished screen.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        close(from);
    }

    /** Scrolls the list to its footer, which asks for the next page when shown; returns the footer's text. */
    protected static String scrollToEnd(EasyRecyclerView list) {
        RecyclerView view = list.getRecyclerView();
        // The last adapter position is the footer, and the idle time lets layout run and any
        // request for the next page go out.
        view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        idleFor(100);
        RecyclerView.ViewHolder footer = view.findViewHolderForAdapterPosition(view.getAdapter().getItemCount() - 1);
        // A footer that is not laid out, or that is not a TextView, gives an empty string.
        return footer != null && footer.itemView instanceof TextView ? ((TextView) footer.itemView).getText().toString() : "";
    }

    /** Pull to refresh: the spinner's animation never ends under Robolectric, so its listener is called as its end would. */
    protected static void pull(EasyRecyclerView list) {
        try {
            // The listener is a private field read by name, so renaming it in SwipeRefreshLayout
            // breaks this.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getSwipeToRefresh())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Runs the refresh work the listener posted.
        idle();
    }

    /** Taps a view of the screen and lets the main thread run (ButterKnife takes one click a frame). */
    protected static void click(Activity activity, int id) {
        // performClick calls the listener directly, without any touch events.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the first view showing exactly this text in the dialog shown last (an ActionSheetDialog's items). */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings and ignores case, so the next line keeps only exact
        // matches.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        // Fails when the dialog has closed or nothing matched, and only the first match is
        // clicked.
        if (!dialog.isShowing() || found.isEmpty()) {
            fail("no \"" + text + "\" in the dialog shown");
        }
        found.get(0).performClick();
        idle();
    }

    /** The controller of a screen this test started, e.g. to deliver a new intent as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controllerOf(T screen) {
        for (ActivityController<?> controller : controllers) {
            // Matched by identity with the Activity instance the controller built.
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

    /** Clicks, then lets the frame pass (ButterKnife takes one click a frame). */
    protected static void click(View v) {
        v.performClick();
        idle();
    }

    protected static void idle() {
        // Runs only the main-thread tasks that are already due, and does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        // Moves the looper's clock forward and runs every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets requests, the main thread and its clock run until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is in wall-clock time, while each turn moves the looper clock 50 ms and sleeps
        // 10 ms so that network threads can deliver.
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
        // A final idle runs whatever the condition's last change posted.
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        // text.equals is safe to call even when no toast has been shown.
        waitFor(() -> text.equals(toast()));
    }

    @After
    public void endScreens() {
        for (ActivityController<?> controller : controllers) {
            // Destroys only the screens still alive, so screens already closed are not destroyed
            // twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        // Releases the BLE library only when it was initialised during the test.
        if (BleLibClass.getInstance().isInit()) {
            BleLibClass.getInstance().destroy();
        }
        // The BLE layer's singletons hold the last test's service, link state and bytes.
        ReflectionHelpers.setStaticField(BleLibClass.class, "myble", null);
        ReflectionHelpers.setStaticField(BleDataHandleClass.class, "mHandleClass", null);
        ReflectionHelpers.setStaticField(MeterDataClass.class, "mMeterData", null);
        // Clears the signed-in user held in memory.
        GlobleUserInfo.getInstance().reset();
        // Closes the database so the next test starts with it closed.
        CemDb.getDb().closeDb();
    }
}
