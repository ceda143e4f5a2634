/*
 * Checks the sign-in paths against the login server: the SDK login, the test login with a given
 * account, logout followed by a new sign-in, and an unreachable server. read fetches what the app
 * writes to its files directory, and the pushed helpers show what reaches Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {
    private String read(String name) throws Exception {
        // Read as UTF-8 so the non-ASCII announcement and server names compare as text.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void loginWritesTheAnnouncementAndServerListAndPushesTheSignInToLua() throws Exception {
        launch(true);
        LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
        String login = awaitPushed("onLogin|");
        String onInit = pushed("onInit|").get(0);
        assertTrue(onInit, onInit.startsWith("onInit|quicksdk|1|1001|"));
        // Only the two ends of the onInit line are pinned; its last part starts with the device
        // UUID from YileUtil.getUUID.
        assertTrue(onInit, onInit.endsWith("|" + YileUtil.getUUID(activity) + "|robolectric|http://127.0.0.1:18686|1.0.0|1|0|0|0"));
        assertEquals("onAnnc|3", pushed("onAnnc|").get(0));
        assertTrue(read("annc.json").startsWith("欢迎"));
        // The server list is written as Lua table text, with the inner quotes escaped.
        assertEquals("{{id=\"1\",name=\"一区 \\\"龙城\\\"\",state=\"1\"},{id=\"2\",name=\"二区\",state=\"0\"}}", read("serverList.json"));

        // the stored anncVersion is sent again: no new announcement, the same loginKey, a new token
        assertTrue(new File(activity.getFilesDir(), "annc.json").delete());
        LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
        String again = awaitPushed("onLogin|", 2);
        assertEquals("onAnnc|3", pushed("onAnnc|").get(1));
        assertFalse(new File(activity.getFilesDir(), "annc.json").exists());
        // Field 1, the loginKey, stays the same, while field 2, the token, differs between the two
        // sign-ins.
        assertEquals(login.split("\\|")[1], again.split("\\|")[1]);
        assertFalse(login.split("\\|")[2].equals(again.split("\\|")[2]));
    }

    @Test
    public void testLoginSignsInTheGivenAccountAndShowsARefusal() throws Exception {
        launch(true);
        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"tester\",\"token\":\"t1\",\"sdk\":\"local\",\"app\":\"game\"}");
        // The test login's loginKey is the MD5 of "player:" followed by the account.
        assertEquals(YileUtil.MD5("player:tester"), awaitPushed("onLogin|").split("\\|")[1]);

        LuaJavaBridge.callPlatformFunc("{\"func\":\"testlogin\",\"account\":\"\",\"token\":\"t1\",\"sdk\":\"local\",\"app\":\"game\"}");
        await(() -> ShadowToast.showedToast("账号验证失败: 账号或token为空"));
        // An empty account is refused with a toast and adds no second onLogin.
        assertEquals(1, pushed("onLogin|").size());
    }

    @Test
    public void logoutEntersTheWaitingSceneAndSignsInAgain() throws Exception {
        launchSignedIn();
        LuaJavaBridge.callPlatformFunc("{\"func\":\"logout\"}");
        // onEnterWaiting is pushed at once, without waiting; the second sign-in then arrives over
        // HTTP.
        assertEquals("onEnterWaiting|true", pushed("onEnterWaiting|").get(0));
        awaitPushed("onLogin|", 2);
    }

    @Test
    public void loginWithNoServerShowsTheErrorDialog() throws Exception {
        // Stopped before launch, so even the first sign-in request finds no server.
        server.stop();
        launch(true);
        LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录验证出现异常，请联系管理员。", shadowOf(dialog).getMessage().toString());
        // The failure shows the error dialog and never pushes onLogin.
        assertTrue(pushed("onLogin|").isEmpty());
    }
}
