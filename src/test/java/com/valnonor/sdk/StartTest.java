/*
 * Covers SDK start-up in the sample game: the privacy dialog on first run and reading the host's
 * settings once the agreement is accepted. It also covers login putting up the float button, the
 * panel opening and closing from that button, and what follows when the server cannot be reached
 * or the password is wrong. Judging by the first two tests, startGame's argument selects whether
 * the agreement already counts as accepted.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.sideview.HomeFloatWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

public class StartTest extends SdkTest {

    @Test
    public void privacyDialogShowsAndAcceptingTellsTheHostTheSdkIsReady() {
        // With the agreement not yet accepted, the privacy dialog shows and the device id stays
        // unread until the player accepts.
        startGame(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // the agreement's text is shown and the second button now declines
        assertTrue(text(dialog.getWindow().getDecorView(), "detailes").contains("《隐私协议》"));
        assertEquals("不同意", text(dialog.getWindow().getDecorView(), "jump"));
        assertNull(ValnonorSDKAppService.deviceInfo.imeil);

        // The close button accepts here: the dialog goes away, isprivacy is saved as false (the
        // read's default is true) and the device id is read.
        click(dialog.getWindow().getDecorView(), "close");
        assertFalse(dialog.isShowing());
        assertFalse(app.getSharedPreferences("user_setting", 0).getBoolean("isprivacy", true));
        assertEquals(DEVICE_ID, ValnonorSDKAppService.deviceInfo.imeil);
        // the host heard it: the example logs in
        waitFor(() -> FloatWindow.floatButton != null);
        assertEquals("示例游戏: player01 已登录", game.status.getText().toString());
    }

    @Test
    public void anAcceptedAgreementIsNotAskedAgainAndTheHostSettingsAreRead() {
        startGame(true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertEquals(DEVICE_ID, ValnonorSDKAppService.deviceInfo.imeil);
        assertEquals("1001", ValnonorSDKAppService.appId);
        assertEquals("800012345", ValnonorSDKAppService.serviceQq);
        assertTrue(ValnonorSDKAppService.showAddTrumpet1);
    }

    @Test
    public void loginPutsTheButtonUpWhichOpensThePanelAndComesBackWhenItCloses() {
        loggedIn();
        assertTrue(ValnonorSDKAppService.loggedIn);
        // The account in use is the sub-account player01_1, sent in the login reply's
        // trumpetusername.
        assertEquals("player01_1", ValnonorSDKAppService.userInfo.trumpetusername);
        assertTrue(FloatWindow.floatButton.isAttachedToWindow());

        openPanel();
        // The button is hidden while the panel is open. Closing the panel clears
        // HomeFloatWindow.instance, detaches its view and shows the button again.
        assertEquals(View.GONE, FloatWindow.floatButton.getVisibility());
        assertEquals("用户名: player01", text(HomeFloatWindow.floatView, "user_name"));

        click(HomeFloatWindow.floatView, "close");
        assertNull(HomeFloatWindow.instance);
        assertFalse(HomeFloatWindow.floatView.isAttachedToWindow());
        assertEquals(View.VISIBLE, FloatWindow.floatButton.getVisibility());
    }

    @Test
    public void theButtonComesBackWhenThePanelCannotLoad() throws Exception {
        loggedIn();
        // The port is kept so the server can restart on the same address the SDK already points
        // at.
        int port = URI.create(server.url()).getPort();
        server.stop();
        FloatWindow.floatButton.performClick();
        assertEquals(View.GONE, FloatWindow.floatButton.getVisibility());
        // The click hides the button at once; the failed load brings it back and leaves no panel
        // view.
        waitFor(() -> FloatWindow.floatButton.getVisibility() == View.VISIBLE);
        assertNull(HomeFloatWindow.floatView);

        server.start(port);
        tapFloatButton();
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndNoButton() {
        // login compares passwords exactly, so this makes it answer a 0 with 用户名或密码错误, which the
        // SDK shows as the toast.
        server.player("player01").password = "changed";
        startGame(true);
        assertEquals("用户名或密码错误", toast());
        assertNull(FloatWindow.floatButton);
        assertFalse(ValnonorSDKAppService.loggedIn);
        assertEquals("示例游戏: 登录失败", game.status.getText().toString());
    }
}
