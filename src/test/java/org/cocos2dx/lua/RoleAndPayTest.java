/*
 * Checks how role reports and payment requests from Lua reach the login server and the SDK's User
 * and Payment singletons. Each test signs in first, because the requests carry the loginKey from
 * onLogin. Results that depend on an HTTP answer are awaited; the rest are checked right after the
 * call.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RoleAndPayTest extends AppTestBase {
    private static String role(int subType, String seedId) {
        // roleName holds a space and non-ASCII text so its encoding can be checked; seedId and
        // roleId differ so the test can tell which one reaches the SDK.
        return "{\"func\":\"submitExtendDataExtend\",\"subType\":" + subType + ",\"seedId\":\"" + seedId + "\",\"roleId\":\"r9\","
                + "\"roleName\":\"龙 王\",\"roleLevel\":\"12\",\"roleCreateTime\":1700000000,\"roleLevelUpTime\":1700000500,"
                + "\"zoneId\":\"101\",\"zoneIndex\":\"1\",\"zoneName\":\"一区\",\"viplevel\":3,\"fight\":9000}";
    }

    private static String pay(String account, int price, int number) {
        // account carries the loginKey; the expected amount is goodsprice times goodsnumber, e.g.
        // 6 × 2 = 12.
        return "{\"func\":\"pay\",\"account\":\"" + account + "\",\"goodsname\":\"60 钻石\",\"goodsprice\":" + price
                + ",\"goodsnumber\":" + number + ",\"productid\":\"p60\"}";
    }

    @Test
    public void roleReportsReachTheServerAndTheSdk() throws Exception {
        String loginKey = launchSignedIn();
        LuaJavaBridge.callPlatformFunc(role(3, "s1"));
        await(() -> server.roleLogs.size() == 1);
        JSONObject log = server.roleLogs.get(0);
        assertEquals(loginKey, log.getString("loginKey"));
        assertEquals("r9", log.getString("roleId"));
        // The server receives the name form-encoded as UTF-8, with the space turned into '+'.
        assertEquals("%E9%BE%99+%E7%8E%8B", log.getString("roleName"));
        assertEquals("1", log.getString("dist"));
        assertEquals("1001", log.getString("sku"));
        // The SDK's role id comes from seedId, not from roleId.
        assertEquals("s1", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isCreateRole());

        LuaJavaBridge.callPlatformFunc(role(5, "s2"));
        assertEquals("s2", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertFalse(User.getInstance().isCreateRole());
        GameRoleInfo handed = User.getInstance().getGameRoleInfo();
        LuaJavaBridge.callPlatformFunc(role(1, "s3"));
        LuaJavaBridge.callPlatformFunc(role(6, "s4"));
        // subTypes 1 and 6 leave the SDK's role object as it was.
        assertSame(handed, User.getInstance().getGameRoleInfo());
        await(() -> server.roleLogs.size() == 3);
        // Gives a late report time to land, so a fourth log, e.g. one for subType 1, would show up
        // in the list below.
        idleFor(200);
        List<String> subTypes = new ArrayList<>();
        for (JSONObject each : server.roleLogs) {
            subTypes.add(each.getString("subType"));
        }
        // Sorted because the reports travel as separate requests and may be logged in any order;
        // subType 1 never reaches the server.
        subTypes.sort(null);
        assertEquals("[3, 5, 6]", subTypes.toString());

        LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendData\",\"roleId\":\"r7\",\"roleName\":\"n\",\"roleLevel\":\"2\","
                + "\"roleCreateTime\":1,\"roleLevelUpTime\":2,\"zoneId\":\"101\",\"zoneName\":\"一区\"}");
        // The older submitExtendData, which has no seedId, sets the SDK's role id from roleId.
        assertEquals("r7", User.getInstance().getGameRoleInfo().getGameRoleID());
    }

    @Test
    public void payCreatesTheOrderAndHandsItToTheSdk() throws Exception {
        String loginKey = launchSignedIn();
        LuaJavaBridge.callPlatformFunc(role(5, "s1"));
        OrderInfo before = Payment.getInstance().getOrderInfo();
        LuaJavaBridge.callPlatformFunc(pay(loginKey, 6, 2));
        // The order is created through a server round trip, so the test waits for a new OrderInfo
        // object.
        await(() -> Payment.getInstance().getOrderInfo() != before);
        OrderInfo order = Payment.getInstance().getOrderInfo();
        assertTrue(order.getCpOrderID(), order.getCpOrderID().matches("[0-9a-f]{32}"));
        assertEquals(2, order.getCount());
        assertEquals(12, order.getAmount());
        assertEquals("p60", order.getGoodsID());
    }

    @Test
    public void payFailuresShowToasts() throws Exception {
        String loginKey = launchSignedIn();
        // before any role report
        setStatic(PlatformSDK.class, "mSeedName", null);
        setStatic(PlatformSDK.class, "mRoleName", null);
        // With both role fields null, the pay call fails at once: the toast is already there on
        // the next line, with no await.
        LuaJavaBridge.callPlatformFunc(pay(loginKey, 6, 1));
        assertEquals("创建订单异常,请联系管理员  .", ShadowToast.getTextOfLatestToast());

        LuaJavaBridge.callPlatformFunc(role(5, "s1"));
        OrderInfo before = Payment.getInstance().getOrderInfo();
        LuaJavaBridge.callPlatformFunc(pay(loginKey, 0, 1));
        // A price of 0 is refused by the server, and its reason follows the fixed prefix in the
        // toast.
        await(() -> ShadowToast.showedToast("创建订单失败:money must be above 0"));

        server.stop();
        LuaJavaBridge.callPlatformFunc(pay(loginKey, 6, 1));
        await(() -> ShadowToast.showedToast("创建订单失败，请尝试重新发起充值。多次未成功 请联系管理员。"));
        // Neither failure hands an order to the SDK, whose OrderInfo is still the one from before.
        assertSame(before, Payment.getInstance().getOrderInfo());
    }
}
