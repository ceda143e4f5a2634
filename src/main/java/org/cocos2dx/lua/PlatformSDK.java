/*
 * Connects the Lua game layer to the QuickSDK channel SDK and to the game's own login server.
 * initSDK checks runtime permissions, registers SDK listeners, initialises the SDK and then starts
 * SDK login. SDK login and account-switch results flow into onLogin, which authenticates with the
 * server, saves the announcement and server list to files, and passes results to Lua as
 * pipe-separated strings through LuaJavaBridge.pushPlatformFunc. Role data submitted from Lua is
 * cached in static fields and reused for role reports and for orders, which getOrder signs,
 * creates on the server and hands to the SDK payment screen. All members are static, and most act
 * on AppActivity.instance, which must be set before any call.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quadafen.zhenwan.an.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK{

	private static String TAG = "GAME_TAG";
	private static boolean mShowExit = false;

	/**
	 * Role and zone data cached by submitExtendData and submitExtendDataExtend, then read by
	 * getOrder for the order payload and the payment GameRoleInfo; these stay null until the first
	 * submit.
	 */
	private static String mSeedId = null;
	private static String mSeedName = null;
	private static String mRoleName = null;
	private static String mRoleLevel = null;
	private static String mZoneId = null;
	private static String mZoneIndex = null;
	private static String mZoneName = null;
	private static int mRoleVipLevel = 1;
	private static long mRoleCreateTime = 0;
	private static long mRoleLvUpTime = 0;
	private static long mFight = 0;

	/**
	 * _account and _token are set at the start of onLogin from the SDK user; _uniqueKey is set
	 * from the server's player.loginKey and sent as loginKey by doReportLocal, so reports sent
	 * before a successful login carry empty strings.
	 */
	private static String _account = "";
	private static String _token = "";
	private static String _uniqueKey = "";


	/**
	 * Passed to Sdk.init in initSDK; ProductCode is also sent as the app field of every playerAuth
	 * request.
	 */
	public static String ProductCode =  "YOUR_PRODUCT_CODE";
	public static String ProductKey = "YOUR_PRODUCT_KEY";

	/**
	 * Starts the battery and network monitors on AppActivity.instance; the argument is not used.
	 */
	public static void init(Activity sActivity) {
		Log.d(TAG, "初始化成功");
		AppActivity.instance.monitorBatteryState();
		AppActivity.instance.monitorNetworkState();
		Log.d(TAG, "设置电池、网络状态成功");
	}

	/**
	 * Gathers app, device and build data and pushes it to Lua as one onInit message whose fields
	 * are positional, so the Lua side depends on this exact order.
	 */
	public static void initPlatformParams(final Activity sActivity) {
		String versionName = "";
		String versionCode = "";

		// If the package lookup fails, versionName and versionCode stay empty strings and the
		// onInit message is still sent.
		try {
			PackageManager manager = sActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					sActivity.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode + "";

		} catch (Exception e) {


		}

		final String appId = sActivity.getString(R.string.app_sku);
		final String platform = sActivity.getString(R.string.platform_name);
		final String platformid = sActivity.getString(R.string.platform_id);

		String deviceOs = Build.VERSION.RELEASE;
		String deviceVender = Build.MANUFACTURER;
		String deviceId = YileUtil.getUUID(AppActivity.instance);
		String deviceType = Build.MODEL;

		String centerUrl = sActivity.getString(R.string.userlogin_url);

		String isDebug = sActivity.getString(R.string.debug);
		String isFenBao = sActivity.getString(R.string.fenbao);

		String hasNotchScreen = APNUtil.hasNotchScreen(sActivity.getApplicationContext()) ? "1" : "0";
		// Example message shape:
		// onInit|platform|platformId|sku|osRelease|manufacturer|uuid|model|loginUrl|versionName|versionCode|debug|fenbao|1,
		// where the last field is 1 only when a notch screen is detected.
		LuaJavaBridge.pushPlatformFunc("onInit|" + platform + "|" + platformid + "|" + appId + "|" + deviceOs + "|" +
				deviceVender + "|" + deviceId + "|" + deviceType + "|" + centerUrl + "|" + versionName + "|" + versionCode + "|" + isDebug + "|" + isFenBao + "|" + hasNotchScreen);

	}

	/**
	 * Registers every SDK callback; initSDK calls this before Sdk.init so that no init or login
	 * result arrives without a listener.
	 */
	public static void initQkNotifiers(){
		/**
		 * 初始化SDK设置的监听
		 */
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailed(String message, String trace) {
			}
		});

		/**
		 * 登录结果监听
		 */
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				if (userInfo != null) {

					// Hands the SDK identity to onLogin, which verifies it with the game server; a
					// null userInfo is ignored.
					onLogin(userInfo.getUID(), userInfo.getToken(), userInfo.getChannelToken(), ProductCode);
				}
			}

			@Override
			public void onFailed(String message, String trace) {
			}

			@Override
			public void onCancel() {
			}
		});

		/**
		 * 注销结果监听
		 */
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "sdk注销成功");
				// After a logout, Lua is moved to the waiting scene and SDK login is started
				// again, so the player returns to a login prompt rather than a logged-out game.
				enterWaitingScene();
				loginSDK(AppActivity.instance);
				// Extend function 103 is called only when the channel reports it as supported.
				if (Extend.getInstance().isFunctionSupported(103)) {
					Extend.getInstance().callFunction(AppActivity.instance,
							103);
				}


			}

			@Override
			public void onFailed(String message, String trace) {
				Log.d(TAG, "sdk注销失败:" + message);
			}
		});


		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				if (userInfo != null) {

					// Unlike first login, switching accounts first moves Lua to the waiting scene,
					// then runs the same server authentication as a normal login.
					enterWaitingScene();

					onLogin(userInfo.getUID(), userInfo.getToken(), userInfo.getChannelToken(), ProductCode);
				}
			}

			@Override
			public void onFailed(String message, String trace) {
			}

			@Override
			public void onCancel() {
			}
		});

		/**
		 * 支付结果监听
		 */
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
			}

			@Override
			public void onFailed(String cpOrderID, String message, String trace) {

			}

			@Override
			public void onCancel(String cpOrderID) {

			}
		});

		/**
		 * 退出结果监听
		 */
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// The activity is finished and the process ended, so nothing runs after the SDK
				// confirms the exit.
				AppActivity.instance.finish();
				System.exit(0);
			}

			@Override
			public void onFailed(String message, String trace) {
				Toast.makeText(AppActivity.instance, "退出失败：" + message, Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Runs SDK setup only when both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are already
	 * granted; otherwise it requests them with request code 1, and onRequestPermissionsResult
	 * calls back into this method once they are granted.
	 */
	public static void initSDK(Activity sActivity) {

		try {
			if(ContextCompat.checkSelfPermission(sActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(sActivity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}else{			
				initQkNotifiers();
				// Order matters: listeners are set, then onCreate and init run, and login is only
				// scheduled after them.
				Sdk.getInstance().onCreate(AppActivity.instance);
				Sdk.getInstance().init(sActivity, ProductCode, ProductKey);
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one, such as the UI thread; login starts 1500 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loginSDK(AppActivity.instance);
					}
				}, 1500);

			}
		} catch (Exception e) {
			// Any exception while checking or initialising falls back to asking for the
			// permissions again.
			ActivityCompat.requestPermissions(sActivity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}


	}

	/**
	 * requestCode is not checked. granted starts true only for a non-empty result array and is
	 * then ANDed with each result: [GRANTED, GRANTED] retries initSDK, while [GRANTED, DENIED] or
	 * an empty array from a cancelled dialog does nothing.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
		if (granted) initSDK(AppActivity.instance);
	}

	@SuppressLint("InlinedApi")
	public static void requestOverlayDrawPermission(Activity act, int requestCode){
	    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" +
	    act.getPackageName()));
	    act.startActivityForResult(intent, requestCode);
	}
 
	@SuppressLint("NewApi")
	public static boolean canDrawOverlayViews(Context con){
	    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
	        return true;
	    }else{
	        try {
	            return Settings.canDrawOverlays(con);
	        } catch(NoSuchMethodError e) {
	            return canDrawOverlaysUsingReflection(con);
	        }

	    }
	}

	/**
	 * Reads the system alert window op through the hidden AppOpsManager.checkOp method; any
	 * reflection or security failure returns false, so the caller treats the permission as
	 * missing.
	 */
	public static boolean canDrawOverlaysUsingReflection(Context context) {

	    try {

	        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	        Class clazz = AppOpsManager.class;
	        Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
	        //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
	        int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
	        return AppOpsManager.MODE_ALLOWED == mode;

	    } catch (Exception e) {

	    }
	    return false;
	}


	/**
	 * The argument is only checked for null; login itself always uses AppActivity.instance, and
	 * the result arrives in the LoginNotifier.
	 */
	public static void loginSDK(final Activity sActivity) {
		if (sActivity != null)
			User.getInstance().login(AppActivity.instance);
	}

	public static void reloginSDK(final Activity sActivity) {
	}


	/**
	 * When the channel provides its own exit dialog, the SDK exit is called directly; otherwise a
	 * local confirm dialog runs it on the positive button. Both paths end in ExitNotifier, which
	 * finishes the activity on success.
	 */
	public static void onBackPressed() {

		if (QuickSDK.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(AppActivity.instance);
		} else {
			new AlertDialog.Builder(AppActivity.instance).setTitle("退出")
					.setMessage("是否退出游戏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							//游戏退出
							Sdk.getInstance().exit(AppActivity.instance);
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Tells Lua to show the waiting scene; used before a relogin or account switch.
	 */
	public static void enterWaitingScene(){
		LuaJavaBridge.pushPlatformFunc("onEnterWaiting|true");
	}

    /**
     * Authenticates an SDK identity with the game server at userlogin_url/playerAuth and, on
     * success, stores the announcement and server list and sends onAnnc and onLogin to Lua. onInit
     * is pushed first, so Lua always receives its platform data before the login result.
     */
    public static void onLogin(final String account, final String token, final String channelToken, final String app) {
		initPlatformParams(AppActivity.instance);
		_account = account;
		_token = token;

		final Activity sActivity = AppActivity.instance;
		try {
			String apiUrl = sActivity.getString(R.string.userlogin_url) + "/playerAuth";

			JSONObject params = new JSONObject();
			params.put("deviceOs", Build.VERSION.RELEASE);
			params.put("deviceVender", Build.MANUFACTURER);
			params.put("deviceId", YileUtil.getUUID(sActivity));
			params.put("deviceType", Build.MODEL);
			params.put("token", token);
			params.put("accountId", account);
			params.put("sdk", channelToken);
			params.put("app", app);
			params.put("sku", sActivity.getString(R.string.app_sku));
			// The locally stored serverVersion and anncVersion, default 0, are sent so the server
			// can compare them with its current versions.
			String serverVersion = YileUtil.getStringForKey(sActivity, "serverVersion", "0");
			params.put("serverVersion",  serverVersion);
			String anncVersion =  YileUtil.getStringForKey(sActivity, "anncVersion", "0");
			params.put("anncVersion",   anncVersion);
			params.put("dist", sActivity.getString(R.string.platform_id));
			params.put("versionCode", sActivity.getString(R.string.game_version_code));
			params.put("versionName", sActivity.getString(R.string.game_version_name));

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			// A 15-second timeout; a timeout or HTTP error goes to onFailure, which offers only an
			// exit.
			asyncHttpClient.setTimeout(15 * 1000);
			asyncHttpClient.addHeader("Content-Type", "application/json");
			asyncHttpClient.post(sActivity, apiUrl, new StringEntity(params.toString()),
					"application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								int responsecode = response.getInt("code");
								// Success is code 0 here, while the order endpoint uses 200.
								if (responsecode == 0) {

									JSONObject data = response.optJSONObject("data");
									// only the announcement part is logged; data also carries the login token
									Log.e(TAG, "=========annc=======>>" + data.optJSONObject("anncInfo"));
									String annc = "";
									// anncVersion falls back to the stored value; when anncInfo is
									// present it is replaced by the server version, saved, and the
									// text is written to annc.json. onAnnc is pushed in both
									// cases.
									String anncVersion = YileUtil.getStringForKey(sActivity, "anncVersion", "0");
									if (!data.isNull("anncInfo")) {
										JSONObject anncInfo =  data.optJSONObject("anncInfo");
										anncVersion = anncInfo.optString("version");
										annc = anncInfo.optString("annc");
										YileUtil.setStringForKey(sActivity, "anncVersion", anncVersion);
										// openFileOutput with MODE_PRIVATE overwrites the file in
										// app-private storage; getBytes uses the platform charset,
										// which is UTF-8 on Android.
										FileOutputStream fout = sActivity.openFileOutput("annc.json", Context.MODE_PRIVATE);
										try { fout.write(annc.getBytes()); } finally { fout.close(); }
									}

									LuaJavaBridge.pushPlatformFunc("onAnnc|" + anncVersion);

									if (!data.isNull("serverInfo")) {
										JSONObject serverInfo =  data.optJSONObject("serverInfo");
										String serverVersion = serverInfo.optString("version");
										JSONArray servers = serverInfo.optJSONArray("servers");
										// server list is written as a Lua table literal
										String serverStr = "{";
										JSONObject jo;
										// Each server object becomes a Lua table and the list
										// becomes a table of tables. For example,
										// [{"id":1,"name":"A"},{"id":2}] becomes
										// {{id="1",name="A"},{id="2"}}, with every value turned
										// into a Lua string.
										for (int i = 0; i < servers.length(); i++) {
											jo = servers.getJSONObject(i);
											serverStr += "{";
											Iterator<String> iterator = jo.keys();
											while (iterator.hasNext()) {
												String json_key = iterator.next();
												Object json_value = jo.get(json_key);
												serverStr += luaKey(json_key) + "=" + luaString(json_value.toString()) + ",";
											}

											// Removes the comma after the last field; a server
											// with no keys yields {} and is still kept in the
											// list.
											if (serverStr.endsWith(","))
												serverStr = serverStr.substring(0, serverStr.length() - 1);
											serverStr += "},";
										}
										// Removes the comma after the last server; an empty
										// servers array gives {}.
										if (serverStr.endsWith(","))
											serverStr = serverStr.substring(0, serverStr.length() - 1);
										serverStr += "}";
										FileOutputStream fout = sActivity.openFileOutput("serverList.json", Context.MODE_PRIVATE);
										try { fout.write(serverStr.getBytes()); } finally { fout.close(); }
									}


									JSONObject player = data.optJSONObject("player");
									String loginKey = player.optString("loginKey");
									String loginToken = player.optString("token");
									// The server loginKey is kept even when empty, but onLogin
									// reaches Lua only for a non-empty key, so an empty key leaves
									// Lua waiting.
									_uniqueKey = loginKey;
									if (loginKey.length() > 0)
										LuaJavaBridge.pushPlatformFunc("onLogin|" + loginKey + "|" + loginToken);

								}else {
									Toast.makeText(sActivity, response.getString("message"), Toast.LENGTH_LONG).show();
								}

							} catch(JSONException e){
								// A malformed response, such as a missing code field, shows a
								// dialog whose confirm button ends the process; cancelling only
								// clears mShowExit.
								AlertDialog.Builder dialog = new AlertDialog.Builder(sActivity);
								dialog.setTitle("提示");
								dialog.setMessage("登录验证失败");
								dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										System.exit(0);
									}
								});
								dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mShowExit = false;
									}
								});
								dialog.setCancelable(true);
								dialog.show();
								e.printStackTrace();
							} catch (FileNotFoundException e) {
								Log.e(TAG, "文件未找到");
								e.printStackTrace();
							} catch (IOException e) {
								Log.e(TAG, "文件写入出错");
								e.printStackTrace();
							} catch (NullPointerException e) {
								Log.e(TAG, "出现了空对象");
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
											  JSONObject errorResponse) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(sActivity);
							dialog.setTitle("提示");
							dialog.setMessage("登录验证出现异常，请联系管理员。");
							dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							});
							dialog.setCancelable(true);
							dialog.show();
							Log.d(TAG, "failure" + statusCode);
						}
					});
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
    }

	/**
	 * Keys that are valid Lua identifiers are written bare, others as a bracketed quoted string:
	 * name stays name, while server-id becomes ["server-id"].
	 */
	private static String luaKey(String key) {
		if (key.matches("[A-Za-z_][A-Za-z0-9_]*"))
			return key;
		return "[" + luaString(key) + "]";
	}

	/**
	 * Builds a double-quoted Lua string literal. Backslash and quote are escaped, and control
	 * characters and DEL become three-digit decimal escapes: a"b becomes "a\"b", a newline (10)
	 * becomes \010 and DEL (127) becomes \127.
	 */
	private static String luaString(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x7f) {
				sb.append('\\').append((char) ('0' + c / 100)).append((char) ('0' + c / 10 % 10)).append((char) ('0' + c % 10));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * A successful logout reaches LogoutNotifier.onSuccess, which starts login again.
	 */
	public static void logoutSDK(final Activity sActivity) {
		User.getInstance().logout(AppActivity.instance);
	}

	/**
	 * Both arguments are ignored; this behaves like the back button.
	 */
	public static void showExit(final Activity sActivity, boolean isingame) {
		onBackPressed();
	}

	/**
	 * Creates a server order for price * number units, then opens the SDK payment screen with the
	 * returned order id. It needs role data from an earlier submit, and any failure while building
	 * the request ends in the outer catch with an error toast.
	 */
	public static void getOrder(final Activity sActivity, final String name, final int price, final int number, String account, final String productid) {
		try {
			String smskey = "YOUR_ORDER_SECRET_KEY";
			String ticket = "";
			JSONObject params = new JSONObject();
			params.put("doit", "createOrder");
			params.put("sku", sActivity.getString(R.string.app_sku));
			params.put("distributorid", sActivity.getString(R.string.platform_id)); //渠道
			params.put("uniqueKey", account); //玩家登录Key
			params.put("seedname", mSeedName);
			params.put("roleName", URLEncoder.encode(mRoleName));
			params.put("serverid", mZoneId);
			params.put("deviceid", YileUtil.getUUID(sActivity));
			// Sent in hundredths: price 6 and number 2 give "1200". This is int arithmetic, so
			// price * number must stay below 21,474,836 to avoid wrapping.
			params.put("money", "" + number * price * 100);
			// goodname and roleName are URL-encoded before they are stored, so the signature below
			// covers the encoded forms.
			params.put("goodname", URLEncoder.encode(name));
			params.put("time", "" + System.currentTimeMillis() / 1000);

			// ticket = MD5(secret key + sorted key=value pairs joined by '&')
			String[] key = new String[]{"sku", "distributorid", "uniqueKey", "seedname", "roleName", "serverid", "deviceid", "money", "goodname", "time", "doit"};
			// Arrays.sort orders the names by char value, giving deviceid, distributorid, doit,
			// goodname, money, roleName, seedname, serverid, sku, time, uniqueKey. The server must
			// rebuild the same order to check the ticket.
			Arrays.sort(key);
			String keyString = "";

			// Joins pairs as k=v with '&' between them and none after the last, for example
			// deviceid=...&distributorid=...&...&uniqueKey=....
			for (int i = 0; i < key.length; i++) {

				if (i == key.length - 1)
					keyString += key[i] + "=" + params.get(key[i]);
				else
					keyString += key[i] + "=" + params.get(key[i]) + "&";

			}

			String apiUrl = sActivity.getString(R.string.userlogin_url);
			String url = apiUrl + "/order/createOrder";

			ticket = YileUtil.MD5(smskey + keyString);
			// ticket is added after the string is signed, so it is not part of its own signature.
			params.put("ticket", ticket);

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.addHeader("Content-Type", "application/json");
			asyncHttpClient.post(sActivity, url, new StringEntity(params.toString()),
					"application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							try {

								int ret_code = response.getInt("code");

								// Code 200 means the order was created, and message holds the
								// order id.
								if (ret_code == 200) {
									String orderId = response.getString("message");
									Log.e(TAG, "[   获取订单成功    ]");
									Log.e(TAG, "[   订单号:" + orderId + "    ]");
									Log.e(TAG, "[   吊起SDK充值界面    ]");

									final int fent = price * number * 100;
									final String goodsName = name;
									// The SDK receives the amount in whole units, price * number,
									// for example 12, while the server received 1200.
									final int amount = price * number;
									try{
										GameRoleInfo gameRoleInfo = new GameRoleInfo();
										gameRoleInfo.setServerID(mZoneIndex);
										gameRoleInfo.setServerName(mZoneName);
										gameRoleInfo.setGameRoleName(mRoleName);
										gameRoleInfo.setGameRoleID(mSeedId);
										gameRoleInfo.setGameUserLevel("" + mRoleLevel);
										gameRoleInfo.setVipLevel("" + mRoleVipLevel);
										gameRoleInfo.setGameBalance("0");
										gameRoleInfo.setGameUserLevel("" + mRoleLevel);
										gameRoleInfo.setPartyName("0");
										gameRoleInfo.setRoleCreateTime("" + mRoleCreateTime);
										gameRoleInfo.setPartyId("1100");
										gameRoleInfo.setGameRoleGender("男");
										gameRoleInfo.setGameRolePower("38");
										gameRoleInfo.setPartyRoleId("11");
										gameRoleInfo.setPartyRoleName("帮");
										gameRoleInfo.setProfessionId("38");
										gameRoleInfo.setProfession("法师");
										gameRoleInfo.setFriendlist("无");

										// The role is pushed to the SDK before payment so that the
										// payment screen has the current server and role.
										User.getInstance().setGameRoleInfo(AppActivity.instance, gameRoleInfo, false);
										OrderInfo orderInfo = new OrderInfo();

										// The SDK order id has its dashes removed, for example
										// ab-12 becomes ab12, while the extras field keeps the id
										// unchanged so the server can match it.
										orderInfo.setCpOrderID(orderId.replace("-", "")); //订单号要去掉横线
										orderInfo.setGoodsName(goodsName);

										orderInfo.setGoodsDesc(goodsName);
										orderInfo.setCount(number);
										orderInfo.setAmount(amount);
										orderInfo.setGoodsID(productid); //Cp 商品id
										orderInfo.setExtrasParams(orderId);//Cp 透传字段
										Payment.getInstance().pay(AppActivity.instance, orderInfo, gameRoleInfo);
									}catch (Exception e) {
										e.printStackTrace();
									}


								}else{
									String message = response.getString("message");
									Toast.makeText(sActivity, "创建订单失败:" + message, Toast.LENGTH_SHORT).show();
									Log.d(TAG, message);
								}
							} catch(JSONException e) {
								Toast.makeText(sActivity, "创建订单异常,请联系管理员  .", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
											  JSONObject errorResponse) {
							Toast.makeText(sActivity, "创建订单失败，请尝试重新发起充值。多次未成功 请联系管理员。", Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}
					});

		} catch (Exception e) {
			Toast.makeText(sActivity, "创建订单异常,请联系管理员  .", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Same as getOrder; all arguments are forwarded unchanged.
	 */
	public static void payForVcoin(final Activity sActivity, final String name, final int price, final int number, String account, final String productid) {
		getOrder(sActivity, name, price, number, account, productid);
	}

	/**
	 * Caches the full role state, including zone index and fight, then acts by subType: 5 and 3
	 * report to the server and push the role to the SDK, 6 only reports, and any other value only
	 * updates the cache.
	 */
	public static void submitExtendDataExtend(final Activity sActivity, final int subType, final String seedId,
											  final String seedName, final String roleName, final String roleLevel,
											  final String zoneId, final String zoneIndex, final String zoneName,
											  final long ctime, final long utime, final int viplv, final long fight) throws JSONException {

		// Prefixing with "" turns a null into the text "null", so these three fields are never
		// null after a submit; roleLevel, zoneId, zoneIndex and zoneName are stored as given.
		mSeedId = "" + seedId;
		mSeedName = "" + seedName;
		mRoleName = "" + roleName;
		mRoleLevel = roleLevel;
		mZoneId = zoneId;
		mZoneIndex = zoneIndex;
		mZoneName = zoneName;
		mRoleCreateTime = ctime;
		mRoleLvUpTime = utime;
		mRoleVipLevel = viplv;
		mFight = fight;

		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID(mZoneIndex);
		gameRoleInfo.setServerName(mZoneName);
		gameRoleInfo.setGameRoleName(mRoleName);
		gameRoleInfo.setGameRoleID(mSeedId);
		gameRoleInfo.setGameUserLevel("" + mRoleLevel);
		gameRoleInfo.setVipLevel("" + mRoleVipLevel);
		gameRoleInfo.setGameBalance("0");
		gameRoleInfo.setGameUserLevel("" + mRoleLevel);
		gameRoleInfo.setPartyName("0");
		gameRoleInfo.setRoleCreateTime("" + mRoleCreateTime);
		gameRoleInfo.setPartyId("1100");
		gameRoleInfo.setGameRoleGender("男");
		gameRoleInfo.setGameRolePower("38");
		gameRoleInfo.setPartyRoleId("11");
		gameRoleInfo.setPartyRoleName("帮");
		gameRoleInfo.setProfessionId("38");
		gameRoleInfo.setProfession("法师");
		gameRoleInfo.setFriendlist("无");


		switch (subType){
			case 5:
				doReportLocal(sActivity, subType, seedName, roleName, roleLevel, zoneId, zoneName,ctime, utime, viplv, mFight);
				User.getInstance().setGameRoleInfo(AppActivity.instance, gameRoleInfo, false);
				break;
			case 6:
				doReportLocal(sActivity, subType, seedName, roleName, roleLevel, zoneId, zoneName,ctime, utime, viplv, mFight);
			break;
			case 3:
				doReportLocal(sActivity, subType, seedName, roleName, roleLevel, zoneId, zoneName,ctime, utime, viplv, mFight);
                // Only subType 3 passes true as the last setGameRoleInfo argument.
                User.getInstance().setGameRoleInfo(AppActivity.instance, gameRoleInfo, true);
                break;
			default:
			break;

		}


	}

	/**
	 * Updates the role cache and always pushes the role to the SDK with the flag false, without a
	 * server report. mZoneIndex and mFight are not changed here, so ServerID keeps the value from
	 * the last submitExtendDataExtend, or null if none has run.
	 */
	public static void submitExtendData(final Activity sActivity, final String seedId, final String seedName, final String roleName, final String roleLevel, final String zoneId, final String zoneName, final long ctime, final long utime, final int viplv) {
		mSeedId = "" + seedId;
		mSeedName = "" + seedName;
		mRoleName = "" + roleName;
		mRoleLevel = roleLevel;
		mZoneId = zoneId;

		mZoneName = zoneName;
		mRoleCreateTime = ctime;
		mRoleLvUpTime = utime;
		mRoleVipLevel = viplv;

		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID(mZoneIndex);
		gameRoleInfo.setServerName(mZoneName);
		gameRoleInfo.setGameRoleName(mRoleName);
		gameRoleInfo.setGameRoleID(mSeedId);
		gameRoleInfo.setGameUserLevel("" + mRoleLevel);
		gameRoleInfo.setVipLevel("" + mRoleVipLevel);
		gameRoleInfo.setGameBalance("0");
		gameRoleInfo.setGameUserLevel("" + mRoleLevel);
		gameRoleInfo.setPartyName("0");
		gameRoleInfo.setRoleCreateTime("" + mRoleCreateTime);
		gameRoleInfo.setPartyId("1100");
		gameRoleInfo.setGameRoleGender("男");
		gameRoleInfo.setGameRolePower("38");
		gameRoleInfo.setPartyRoleId("11");
		gameRoleInfo.setPartyRoleName("帮");
		gameRoleInfo.setProfessionId("38");
		gameRoleInfo.setProfession("法师");
		gameRoleInfo.setFriendlist("无");
        User.getInstance().setGameRoleInfo(AppActivity.instance, gameRoleInfo, false);

	}

	public static void switchToolBar(final Activity sActivity, final boolean isShow ){
	}

	/**
	 * Posts a role event to userlogin_url/notifyRolelog, authenticated by the loginKey and token
	 * saved during login. The result is not checked, and a failure is only logged, so a lost
	 * report is not retried.
	 */
	private static void doReportLocal(final Activity sActivity, final int subType, final String roleId, final String roleName, final String roleLevel,
									  final String zoneId, final String zoneName,final long ctime, final long utime, final int viplv, final long fight) {
		try {

			JSONObject params = new JSONObject();
			params.put("loginKey", _uniqueKey);
			params.put("token", _token);
			params.put("subType", "" + subType);
			params.put("roleId", roleId);
			// roleName and zoneName are URL-encoded; the other values are sent as given, and ctime
			// and utime are sent as strings.
			params.put("roleName", URLEncoder.encode(roleName));
			params.put("roleLevel", roleLevel);
			params.put("zoneId", zoneId);
			params.put("zoneName", URLEncoder.encode(zoneName));
			params.put("ctime", "" + ctime);
			params.put("utime", "" + utime);
			params.put("dist", sActivity.getString(R.string.platform_id));
			params.put("sku", sActivity.getString(R.string.app_sku));
			params.put("vipLevel", viplv);
			params.put("fight", fight);

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.addHeader("Content-Type", "application/json");

			String apiUrl = sActivity.getString(R.string.userlogin_url) + "/notifyRolelog";
			asyncHttpClient.post(sActivity, apiUrl, new StringEntity(params.toString()),
					"application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
											  JSONObject errorResponse) {

							Log.e(TAG, "数据上报异常");
							super.onFailure(statusCode, headers, throwable, errorResponse);

						}
					});
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

    /**
     * Lifecycle forwarding: each method must be called from the matching callback of the host
     * activity so that the SDK sees the same lifecycle as the game.
     */
    public static void onStart() {
        Sdk.getInstance().onStart(AppActivity.instance);
    }
	
	public static void onRestart() {
		Sdk.getInstance().onRestart(AppActivity.instance);
	}
	
	public static void onResume() {
		Sdk.getInstance().onResume(AppActivity.instance);
	}
	
	public static void onPause(){
		Sdk.getInstance().onPause(AppActivity.instance);
	}
	
	public static void onStop() {
		Sdk.getInstance().onStop(AppActivity.instance);
		
	}
	
	public static void onDestroy(){
		Sdk.getInstance().onDestroy(AppActivity.instance);
	}

}
