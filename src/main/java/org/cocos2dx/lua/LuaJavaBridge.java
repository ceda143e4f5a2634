/*
 * Exposes static methods that Lua scripts call through the Cocos2d-x bridge to reach Android:
 * dispatching platform SDK commands, showing toasts, reading device, version and network details,
 * opening URLs and installing packages. Commands arrive as JSON strings in callPlatformFunc, are
 * parsed on the calling thread, then run on the UI thread, where the "func" field selects a
 * PlatformSDK call. Results travel back through pushPlatformFunc, which runs on the GL thread and
 * invokes the Lua function whose handler ID setPlatfromListener stored, so that method must run
 * before pushes can reach a handler. All methods share the activity captured once in mContext.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {
    /**
     * Codes returned by getNetworkType; 0 there means no connected network, and the values are not
     * in order of speed (Wi-Fi is 5, CMWAP is 6).
     */
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_CMNET = 4;
    public static final int NETWORK_CMWAP = 6;
    public static final int NETWORK_WIFI = 5;
    private static String TAG = "AZLC";
    /**
     * Read once when the class is initialised and never reassigned here, so if AppActivity had no
     * context at that moment, every method that checks for null stays a no-op for the life of the
     * process.
     */
    private static Cocos2dxActivity mContext = (Cocos2dxActivity) AppActivity.getContext();
    /**
     * Lua handler ID passed to callLuaFunctionWithString; 0 until setPlatfromListener stores one.
     */
    private static int platformListener = 0;
    /**
     * Name passed to the last loginRoom call, reset to null by logoutRoom.
     */
    private static String currentRoom = null;

    public static void callPlatformFunc(String dict) {
        Log.e(TAG, "调用Lua函数");
        if (mContext != null) {
            try {
                // Parsing happens on the caller's thread; malformed JSON or a missing "func" key
                // throws JSONException here, which is logged below and nothing is dispatched.
                final JSONObject jsonObject = new JSONObject(dict);
                final String func = jsonObject.getString("func");
                // Everything that touches the SDK or shows UI is deferred to the UI thread, so
                // this method returns before the command has run.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (func.equals("login")) {
                                PlatformSDK.loginSDK(LuaJavaBridge.mContext);
                            } else if (func.equals("testlogin")) {
                                // optString and optInt never throw: a missing key gives an empty
                                // string or 0, so the SDK is still called with those defaults.
                                String account = jsonObject.optString("account");
                                String token = jsonObject.optString("token");
                                String sdk = jsonObject.optString("sdk");
                                String app = jsonObject.optString("app");
                                PlatformSDK.onLogin(account, token, sdk, app);
                            } else if (func.equals("logout")) {
                                PlatformSDK.logoutSDK(LuaJavaBridge.mContext);
                            } else if (func.equals("pay")) {
                                String account = jsonObject.optString("account");
                                String goodsname = jsonObject.optString("goodsname");
                                int goodsprice = jsonObject.optInt("goodsprice");
                                int goodsnumber = jsonObject.optInt("goodsnumber");
                                String productid = jsonObject.optString("productid");
                                PlatformSDK.payForVcoin(LuaJavaBridge.mContext, goodsname, goodsprice, goodsnumber, account, productid);
                            } else if (func.equals("submitExtendDataExtend")) {
                                try {
                                    // Every field read with a get method is required; if any is
                                    // missing or has the wrong type, the inner catch logs it and
                                    // the SDK is not called, while viplevel and fight fall back to
                                    // 0.
                                    int subType = jsonObject.getInt("subType");
                                    String seedId = jsonObject.getString("seedId");
                                    String roleId = jsonObject.getString("roleId");
                                    String roleName = jsonObject.getString("roleName");
                                    String roleLevel = jsonObject.getString("roleLevel");
                                    long roleCreateTime = jsonObject.getLong("roleCreateTime");
                                    long roleLevelUpTime = jsonObject.getLong("roleLevelUpTime");
                                    String zoneId = jsonObject.getString("zoneId");
                                    String zoneIndex = jsonObject.getString("zoneIndex");
                                    String zoneName = jsonObject.getString("zoneName");
                                    int viplv = jsonObject.optInt("viplevel");
                                    long fight = jsonObject.optLong("fight");
                                    PlatformSDK.submitExtendDataExtend(LuaJavaBridge.mContext, subType, seedId, roleId, roleName, roleLevel, zoneId, zoneIndex, zoneName, roleCreateTime, roleLevelUpTime, viplv, fight);
                                } catch (Exception e) {
                                    Log.e(LuaJavaBridge.TAG, "【-----原始数据错误-----】");
                                    e.printStackTrace();
                                    Log.e(LuaJavaBridge.TAG, "【-----end-----】");
                                }
                            } else if (func.equals("submitExtendData")) {
                                try {
                                    // This variant fixes the VIP level at 1 and fills seedId from
                                    // the roleId field, so the JSON needs no seedId or viplevel
                                    // keys.
                                    int viplv = 1;
                                    String seedId = jsonObject.getString("roleId");
                                    String roleId = jsonObject.getString("roleId");
                                    String roleName = jsonObject.getString("roleName");
                                    String roleLevel = jsonObject.getString("roleLevel");
                                    long roleCreateTime = jsonObject.getLong("roleCreateTime");
                                    long roleLevelUpTime = jsonObject.getLong("roleLevelUpTime");
                                    String zoneId = jsonObject.getString("zoneId");
                                    String zoneName = jsonObject.getString("zoneName");
                                    PlatformSDK.submitExtendData(LuaJavaBridge.mContext, seedId, roleId, roleName, roleLevel, zoneId, zoneName, roleCreateTime, roleLevelUpTime, viplv);
                                } catch (Exception e) {
                                    Log.e(LuaJavaBridge.TAG, "【-----原始数据错误-----】");
                                    e.printStackTrace();
                                    Log.e(LuaJavaBridge.TAG, "【-----end-----】");
                                }
                            } else if (func.equals("showExit")) {
                                PlatformSDK.showExit(LuaJavaBridge.mContext, true);
                            } else if (func.equals("setPlayerLevel")) {
                            } else {
                                if (func.equals("relogin")) {
                                    PlatformSDK.reloginSDK(LuaJavaBridge.mContext);
                                } else if (func.equals("onEvent") || func.equals("startLevel")) {
                                } else {
                                    if (func.equals("alert")) {
                                        // msg and time are required; a missing key throws and
                                        // lands in the outer catch. A time above 3 gives a long
                                        // toast, so time 5 is long and time 3 is short.
                                        String msg = jsonObject.getString("msg");
                                        int len = jsonObject.getInt("time");
                                        boolean bLong = false;
                                        if (len > 3) {
                                            bLong = true;
                                        }
                                        Toast.makeText(LuaJavaBridge.mContext, msg, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                                    } else if (func.equals("failLevel") || func.equals("finishLevel")) {
                                    } else {
                                        if (func.equals("ktplay")) {
                                        } else if (func.equals("showToolBar")) {
                                            PlatformSDK.switchToolBar(LuaJavaBridge.mContext, true);
                                        } else if (func.equals("hideToolBar")) {
                                            PlatformSDK.switchToolBar(LuaJavaBridge.mContext, false);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Catches anything the branches above do not handle themselves, such
                            // as a missing key in the alert command, so one bad command cannot
                            // crash the UI thread.
                            Log.e(LuaJavaBridge.TAG, "出错了");
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "Json解析出错");
                e.printStackTrace();
            }
        }
    }

    public static void setCustomDialog() {
        YileUtil.setCustomDialog();
    }

    /**
     * The ID is stored before PlatformSDK.init so it is already in place for any push made
     * afterwards.
     */
    public static void setPlatfromListener(int listenerID) {
        platformListener = listenerID;
        PlatformSDK.init(AppActivity.instance);
    }

    public static void restartApp() {
        AppActivity.instance.restart();
    }

    public static void pushPlatformFunc(final String dict) {
        if (mContext != null) {
            // Lua state is called on the GL thread, where the Cocos2d-x engine runs its scripts.
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (LuaJavaBridge.platformListener != 0) {
                        Log.e(LuaJavaBridge.TAG, "往客户端推送消息");
                    }
                    // The call is made whatever the listener value; only the log line depends on a
                    // handler having been set.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaJavaBridge.platformListener, dict);
                }
            });
        }
    }

    public static void openURL(String url) {
        if (mContext != null) {
            Uri uri = Uri.parse(url);
            // The view intent lets the system choose an app for the URI; no check is made that one
            // exists.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void showToast(final String msg, final int delay) {
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Delays below 3 give a short toast, so a delay of exactly 3 is long here,
                    // while the alert command treats time 3 as short.
                    if (delay < 3) {
                        Toast.makeText(LuaJavaBridge.mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LuaJavaBridge.mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public static String getConfigString(String key) {
        if (mContext == null) {
            return "";
        }
        // Only three keys yield data: system_code and system_name from YileUtil, and device_size
        // as width and height in pixels joined by a bar, for example "1080|1920"; every other key,
        // known or not, returns an empty string.
        return key.equals("system_code") ? YileUtil.getUUID(mContext) : key.equals("system_name") ? YileUtil.getSystemName() : key.equals("platform_name") ? "" : key.equals("platform_tag") ? "" : key.equals("platform_id") ? "" : key.equals("app_sku") ? "" : key.equals("version_name") ? "" : key.equals("version_code") ? "" : key.equals("assets_code") ? "" : key.equals("device_size") ? (mContext.getResources().getDisplayMetrics().widthPixels + "|") + mContext.getResources().getDisplayMetrics().heightPixels : "";
    }

    // Returns 0 when offline, 2 when Wi-Fi is enabled, 1 otherwise.
    public static int getNetState() {
        boolean available = false;
        int rs = 0;
        // The context comes from Cocos2dxActivity rather than mContext, so this method does not
        // depend on the captured field.
        ConnectivityManager connectivityManager = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // getActiveNetworkInfo returns null when offline; the resulting exception is
                // caught and treated the same as an unavailable network.
                available = connectivityManager.getActiveNetworkInfo().isAvailable();
            } catch (Exception e) {
                available = false;
            }
            if (!available) {
                return 0;
            }
            rs = 1;
            WifiManager wifimanager = (WifiManager) Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // This tests whether the Wi-Fi radio is switched on, not whether the active network is
            // Wi-Fi, so a phone on mobile data with Wi-Fi enabled still yields 2.
            if (wifimanager != null && wifimanager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                rs = 2;
            }
        }
        return rs;
    }

    public static void showActivityIndicator(String title, String mess) {
        if (mContext != null) {
            YileUtil.showActivityIndicator(mContext, "");
        }
    }

    public static void hideActivityIndicator() {
        if (mContext != null) {
            YileUtil.hideActivityIndicator(mContext);
        }
    }

    public static void initRecord(Context context) {
    }

    public static String getVersion() {
        String versionName = "";
        if (mContext == null) {
            return "";
        }
        try {
            // Flag 0 asks only for the basic package fields; if the package is not found, the
            // version name stays empty and is returned.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Reads the integer versionCode of this app's own package; any failure is logged and 0 is
     * returned, the same value as when mContext is null.
     */
    public static int getVersionCode() {
        PackageInfo pi;
        int versionCode = 0;
        if (mContext == null) {
            return 0;
        }
        try {
            PackageManager manager = mContext.getPackageManager();
            pi = manager.getPackageInfo(mContext.getPackageName(), 0);
            System.out.print(pi.versionCode);
            versionCode = pi.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return versionCode;
        }
    }

    public static void installApk(String apkABSPath) {
        if (mContext != null) {
            File i_apkfile = new File(apkABSPath);
            if (i_apkfile.exists()) {
                try {
                    // Changes the file's permission bits before handing it to the installer; an
                    // IOException is only logged and the install still goes ahead.
                    String[] cmd = {"chmod", "604", apkABSPath};
                    Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent i_intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is set because the installer is started as a task of its own.
                i_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i_intent.setDataAndType(Uri.fromFile(i_apkfile), "application/vnd.android.package-archive");
                mContext.startActivity(i_intent);
                int pid = android.os.Process.myPid();
                // The process ends right after the installer is launched, so nothing after this
                // call runs and the game must be restarted by the user.
                android.os.Process.killProcess(pid);
            }
        }
    }

    /**
     * True only when external storage is mounted read-write.
     */
    public static boolean ExistSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardPath() {
        String sDpath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sDpath = Environment.getExternalStorageDirectory().getPath();
        }
        // Empty when external storage is not mounted, otherwise the root path of external storage.
        return sDpath;
    }

    public static void recordModeSetting(int channelMixType, int recordFormatType) {
    }

    public static void openMic() {
    }

    public static void closeMic() {
    }

    public static void playAudio(boolean bPlay) {
    }

    public static void loginRoom(String roomName) {
        // Only this method and logoutRoom write currentRoom.
        if (!roomName.equals(currentRoom)) {
            currentRoom = roomName;
        }
    }

    public static void logoutRoom() {
        currentRoom = null;
    }

    public static int getNetworkType() {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which leaves netType at 0.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                // A mobile network starts as CMNET when its extra info is "cmnet" and as CMWAP
                // otherwise; the subtype switch below replaces that value for every generation it
                // recognises.
                netType = extraInfo != null && extraInfo.toLowerCase().equals("cmnet") ? NETWORK_CMNET : NETWORK_CMWAP;
                String _strSubTypeName = networkInfo.getSubtypeName();
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        // For example, an EDGE subtype returns 1 here and an LTE subtype returns
                        // 3, whatever the extra info said.
                        netType = NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NETWORK_4G;
                        break;
                    default:
                        // Unlisted subtypes are matched by name; any other name keeps the CMNET or
                        // CMWAP value chosen above.
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = NETWORK_3G;
                            break;
                        }
                        break;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi returns 5; other connected types such as Ethernet fall through and return
                // 0.
                netType = NETWORK_WIFI;
            }
        }
        return netType;
    }
}
