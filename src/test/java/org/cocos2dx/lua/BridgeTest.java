/*
 * Drives LuaJavaBridge and PlatformSDK the way Lua would. It checks each effect on the Android
 * side through Robolectric shadows: listener pushes, toasts, dialogs, device and network answers,
 * started intents, killed processes and private static state. Most calls run on the test thread,
 * which is the main thread, so their effects can be checked at once. Effects that the code posts
 * to the main looper are run first with idleFor or idleFor(0).
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadafen.zhenwan.an.R;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestBase {
    private static Intent battery(int level) {
        // The scale of 200 halves every level, so battery(150) is expected as onBattery|75 and
        // battery(40) as onBattery|20.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200);
    }

    private static void network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets what the shadow ConnectivityManager reports as the active network; null makes it
        // report none.
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private static void network(int type, int subtype) {
        // Builds a connected network of the given type and subtype; for mobile the subtype decides
        // the generation, and the tests pass NETWORK_TYPE_UNKNOWN for wifi.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void listenerGetsTheBatteryAndNetworkStateAndTheirChanges() throws Exception {
        launch(true);
        network(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        // Both sticky broadcasts go out before the listener is set. The two lines below therefore
        // show that setting the listener starts both monitors, each sending the current state as
        // soon as it registers.
        app().sendStickyBroadcast(battery(150));
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LuaJavaBridge.setPlatfromListener(7);
        idleFor(10);
        // Exactly these two entries, in this order, each carrying listener id 7; wifi is reported
        // as 5.
        assertEquals(Arrays.asList("lua listener 7: onBattery|75", "lua listener 7: onNetwork|5"), toLua());

        app().sendBroadcast(battery(40));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // Plain broadcasts this time: only receivers already registered see them, and each adds a
        // second entry, hence get(1).
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
        assertEquals("onBattery|20", pushed("onBattery|").get(1));
        assertEquals("onNetwork|3", pushed("onNetwork|").get(1));
    }

    @Test
    public void alertAndShowToastShowTheMessageShortOrLong() throws Exception {
        launch(true);
        // For alert, a time of 4 gives LENGTH_LONG and 3 gives LENGTH_SHORT. showToast already
        // gives LONG at 3 and SHORT at 2, so the two calls do not share one cutoff.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"hello\",\"time\":4}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"short\",\"time\":3}");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        LuaJavaBridge.showToast("toast", 3);
        assertEquals("toast", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        LuaJavaBridge.showToast("toast", 2);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * A SecurityException, so when checkExit throws it, it leaves System.exit and the click
     * handler and reaches the catch below with the exit status.
     */
    private static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    @Test
    public void exitDialogCancelKeepsTheGameAndConfirmEndsTheApp() throws Exception {
        launchSignedIn();
        LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The cancel button must only close the dialog; idleFor(0) runs whatever the click posted
        // before the activity is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Cleared so that getLatestAlertDialog returns the dialog raised by the back key rather
        // than the cancelled one.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // the SDK's exit answer calls System.exit, which would end the test JVM: trap it
        System.setSecurityManager(new SecurityManager() {
            // Empty, so only exit is refused; a manager that kept the default checks could deny
            // other permission checks made along the click path.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(0);
            // Reached only if the click ended without calling System.exit.
            throw new AssertionError("the app did not end");
        } catch (ExitTrapped exit) {
            assertEquals(0, exit.status);
        } finally {
            // Removed in finally so the trap never outlives this test.
            System.setSecurityManager(null);
        }
        // The trapped exit cut the handler short at System.exit, so finishing here means finish
        // was called before exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingIndicatorShowsThePlainThenTheCustomViewAndHides() throws Exception {
        launch(true);
        LuaJavaBridge.showActivityIndicator("title", "msg");
        Dialog plain = ShadowDialog.getLatestDialog();
        // Without setCustomDialog the indicator is a ProgressDialog. No idle is needed, because
        // runOnUiThread runs its task at once on the main thread.
        assertTrue(plain instanceof ProgressDialog);
        assertTrue(plain.isShowing());
        LuaJavaBridge.hideActivityIndicator();
        assertFalse(plain.isShowing());

        LuaJavaBridge.setCustomDialog();
        LuaJavaBridge.showActivityIndicator("title", "msg");
        Dialog custom = ShadowDialog.getLatestDialog();
        assertFalse(custom instanceof ProgressDialog);
        assertTrue(custom.isShowing());
        ImageView image = custom.findViewById(R.id.qk_img_loading);
        AnimationDrawable frames = (AnimationDrawable) image.getDrawable();
        // The custom layout's image holds an 8-frame animation that is already running once the
        // dialog shows.
        assertEquals(8, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        LuaJavaBridge.hideActivityIndicator();
        assertFalse(custom.isShowing());
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        launch(true);
        String id = LuaJavaBridge.getConfigString("system_code");
        // system_code is the stored UUID: 36 characters, and the same on the second call.
        assertEquals(36, id.length());
        assertEquals(id, LuaJavaBridge.getConfigString("system_code"));
        assertEquals("Android 15", LuaJavaBridge.getConfigString("system_name"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "|" + activity.getResources().getDisplayMetrics().heightPixels,
                LuaJavaBridge.getConfigString("device_size"));
        assertEquals("", LuaJavaBridge.getConfigString("platform_name"));
        assertEquals("1.0.0", LuaJavaBridge.getVersion());
        assertEquals(1, LuaJavaBridge.getVersionCode());

        // ExistSDCard and getSDCardPath follow the mounted state: the storage path when mounted,
        // an empty string when removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(LuaJavaBridge.ExistSDCard());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), LuaJavaBridge.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(LuaJavaBridge.ExistSDCard());
        assertEquals("", LuaJavaBridge.getSDCardPath());
    }

    @Test
    public void networkQueriesTellWifiTheMobileGenerationsAndNone() throws Exception {
        launch(true);
        network(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals(LuaJavaBridge.NETWORK_WIFI, LuaJavaBridge.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        assertEquals(LuaJavaBridge.NETWORK_2G, LuaJavaBridge.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(LuaJavaBridge.NETWORK_3G, LuaJavaBridge.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(LuaJavaBridge.NETWORK_4G, LuaJavaBridge.getNetworkType());
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // LTE mobile stays the active network through these two checks, so getNetState follows
        // WifiManager's enabled flag: 1 with wifi off, 2 with it on.
        wifi.setWifiEnabled(false);
        assertEquals(1, LuaJavaBridge.getNetState());
        wifi.setWifiEnabled(true);
        assertEquals(2, LuaJavaBridge.getNetState());
        // With no active network, both queries answer 0.
        network(null);
        assertEquals(0, LuaJavaBridge.getNetworkType());
        assertEquals(0, LuaJavaBridge.getNetState());
    }

    @Test
    public void openUrlInstallApkAndRestartStartTheirIntents() throws Exception {
        launch(true);
        LuaJavaBridge.openURL("https://example.com/news");
        // openURL starts an ACTION_VIEW intent that carries the URL unchanged.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        LuaJavaBridge.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        // A missing file starts nothing and leaves the process running. Only an existing file gets
        // the install intent, typed as an APK, followed by a kill.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        File apk = new File(activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        LuaJavaBridge.installApk(apk.getPath());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Clears the kill recorded by installApk, so the next check counts only restartApp's.
        ShadowProcess.clearKilledProcesses();
        LuaJavaBridge.restartApp();
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        // The relaunch names AppActivity as its component and has FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void overlayPermissionIsAskedOfTheSystem() throws Exception {
        launch(true);
        ShadowSettings.setCanDrawOverlays(false);
        // canDrawOverlayViews follows the system's overlay setting both ways.
        assertFalse(PlatformSDK.canDrawOverlayViews(activity));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PlatformSDK.canDrawOverlayViews(activity));

        PlatformSDK.requestOverlayDrawPermission(activity, 5);
        // The request is started for a result with the caller's request code, as
        // ACTION_MANAGE_OVERLAY_PERMISSION aimed at this app's package URI.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.quadafen.zhenwan.an", request.intent.getDataString());
    }

    @Test
    public void voiceRoomKeepsTheCurrentRoom() throws Exception {
        launch(true);
        // currentRoom is private and static, so it is read by reflection with a null target.
        Field room = LuaJavaBridge.class.getDeclaredField("currentRoom");
        room.setAccessible(true);
        LuaJavaBridge.loginRoom("guild-7");
        assertEquals("guild-7", room.get(null));
        // logoutRoom sets it back to null.
        LuaJavaBridge.logoutRoom();
        assertNull(room.get(null));
    }
}
