/*
 * Hosts the game engine's activity and makes it reachable statically through instance. Each
 * lifecycle callback, the back key and each permission answer go on to PlatformSDK after the
 * engine's own handling. Each monitor method registers at most one receiver and turns every
 * broadcast into a "name|value" string pushed to Lua through LuaJavaBridge. restart relaunches the
 * app in a fresh process.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate before initSDK runs, so it already holds this activity while PlatformSDK
     * initialises; nothing in this class clears it.
     */
    public static AppActivity instance = null;
    private BroadcastReceiver batteryReceiver = null;
    private BroadcastReceiver networkReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        PlatformSDK.initSDK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformSDK.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity by itself; the tests
        // expect PlatformSDK to show an exit dialog instead.
        PlatformSDK.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The battery's and the network's broadcasts are sticky: the current state arrives at once, then each change.
    public void monitorBatteryState() {
        // A second call returns here, so a broadcast never reaches two battery receivers.
        if (batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Missing extras fall back to level 0 and scale 100; integer division truncates,
                // e.g. level 150 of scale 200 gives 75, and 41 of 200 gives 20.
                LuaJavaBridge.pushPlatformFunc("onBattery|" + level * 100 / scale);
            }
        };
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void monitorNetworkState() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LuaJavaBridge.pushPlatformFunc("onNetwork|" + LuaJavaBridge.getNetworkType());
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void restart() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // startActivity comes first so the relaunch is already with the system when this process
        // is killed; because the old task is cleared, the app starts again in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
