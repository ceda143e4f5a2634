/*
 * Checks start-up. With both permissions already granted, the SDK initialises and signs in.
 * Without them, the activity asks once and waits for the grant. A denial is not asked for again.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AppActivityTest extends AppTestBase {
    @Test
    public void startWithPermissionsInitsTheSdkAndSignsIn1500MsLater() throws Exception {
        launch(true);
        assertSame(activity, AppActivity.instance);
        // onInit must be absent at 1400 ms and present once at 1500 ms, which pins the delay; the
        // sign-in then needs the HTTP answer, so it is awaited.
        idleFor(1400);
        assertTrue(pushed("onInit|").isEmpty());
        idleFor(100);
        assertEquals(1, pushed("onInit|").size());
        awaitPushed("onLogin|");
    }

    @Test
    public void startWithoutPermissionsAsksForThemAndInitsOnceGranted() throws Exception {
        launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        idleFor(1500);
        assertTrue(pushed("onInit|").isEmpty());

        shadowOf(app()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // 0 in grantResults is PERMISSION_GRANTED; the shadow grant is set first, so a later
        // permission check agrees with the result.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0});
        idleFor(1500);
        awaitPushed("onLogin|");
    }

    @Test
    public void deniedPermissionsAreNotAskedForAgain() throws Exception {
        launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED; the last request being the very same object proves that no
        // second request was made.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1, 0});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
