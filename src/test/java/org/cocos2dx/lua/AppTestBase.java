/*
 * Base of the Robolectric tests. Each test gets a LoginServer on the port of userlogin_url,
 * stopped afterwards. launch builds AppActivity and points LuaJavaBridge at it. The query helpers
 * read what reached Lua back out of the Cocos2dxLuaJavaBridge log tag. idleFor moves main-looper
 * time exactly, while await polls in real time for results that come from other threads.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.quadafen.zhenwan.an.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import loginserver.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Runs the app as the phone does: AppActivity started, the login server stand-in at userlogin_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected LoginServer server;
    protected AppActivity activity;

    @Before
    public void startServer() throws Exception {
        // The port is taken from the app's own userlogin_url, so the app's requests reach this
        // server.
        server = new LoginServer(Uri.parse(app().getString(R.string.userlogin_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected AppActivity launch(boolean permissionsGranted) throws Exception {
        if (permissionsGranted) {
            // Granted before the activity is built, so the permission check made during start-up
            // already sees them.
            shadowOf(app()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through create, start and resume before it is returned.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // each test is a new process: LuaJavaBridge takes the engine's activity when it is first loaded
        setStatic(LuaJavaBridge.class, "mContext", activity);
        return activity;
    }

    /** Starts the app and waits for the sign-in that follows 1.5 s later; answers the loginKey. */
    protected String launchSignedIn() throws Exception {
        launch(true);
        idleFor(1500);
        // split takes a regex, hence the escaped pipe; field 1 of "onLogin|key|token" is the
        // loginKey.
        return awaitPushed("onLogin|").split("\\|")[1];
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because the field is static, and setAccessible allows private
        // fields to be written.
        field.set(null, value);
    }

    static void idleFor(long millis) {
        // Runs the main-looper tasks that fall due while its clock moves on by millis, so delayed
        // posts can be hit to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What reached Lua, as the engine stand-in logs it: "lua listener N: value". */
    static List<String> toLua() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The strings pushed to the Lua listener. */
    static List<String> pushed() {
        List<String> values = new ArrayList<>();
        for (String line : toLua()) {
            // Keeps what follows the first ": ", e.g. "lua listener 7: onBattery|75" gives
            // "onBattery|75".
            values.add(line.substring(line.indexOf(": ") + 2));
        }
        return values;
    }

    static List<String> pushed(String prefix) {
        List<String> values = new ArrayList<>();
        for (String value : pushed()) {
            if (value.startsWith(prefix)) {
                values.add(value);
            }
        }
        return values;
    }

    /** Waits for the n-th push that starts with prefix (HTTP answers reach the main looper in two hops). */
    static String awaitPushed(String prefix, int n) {
        await(() -> pushed(prefix).size() >= n);
        // n counts from 1 among pushes with this prefix, in log order.
        return pushed(prefix).get(n - 1);
    }

    static String awaitPushed(String prefix) {
        return awaitPushed(prefix, 1);
    }

    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s of real time, idling the main looper every 20 ms so answers posted
        // from other threads get run. The final assert rechecks, so a condition met right at the
        // deadline still passes.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
