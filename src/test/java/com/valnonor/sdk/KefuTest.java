/*
 * Covers the customer-service page opened from the home panel, and the forgotten-password window
 * shown before login, which keeps its own page list in ForgetPasswordWindow.instance.pages.
 * Contact details come from the seed data. Taps are checked through toasts, the clipboard, started
 * intents and the URL each page's WebView last loaded. The password reset is traced through its
 * checks in order (phone, then code, then password) and ends with the password changed on the
 * server.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valnonor.sdk.sideview.ForgetPasswordWindow;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class KefuTest extends SdkTest {

    private String clipboard() {
        // Reads the first item of the primary clip; this throws if nothing has been copied yet.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    private String loadedUrl(LinearLayout page) {
        WebView web = view(page, "wv_content");
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void customerServiceShowsContactsAndOpensItsPages() throws Exception {
        openPanel();
        LinearLayout kefu = open("kefu_text");
        assertEquals("客服QQ:800012345", text(kefu, "qq_text"));
        assertEquals("投诉电话:400-800-1234", text(kefu, "tel_text"));

        click(kefu, "qq_text");
        // With no chat app installed, the contact tap only shows a toast.
        assertEquals("未安装手机qq", toast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once a package with that name is in the shadow package manager, the same tap starts a
        // chat intent whose uin is the listed number.
        shadowOf(app.getPackageManager()).installPackage(qq);
        click(kefu, "qq_text");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", nextStarted().getDataString());

        click(kefu, "wx_text");
        assertEquals("已复制", toast());
        assertEquals("game_kefu", clipboard());

        click(kefu, "tel_text");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer, so the number is checked as the intent's tel:
        // data.
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());

        click(kefu, "jump_promble");
        assertEquals("常见问题", text(top(), "title"));
        // When a player is logged in, the FAQ URL carries the username.
        assertEquals("http://sdk2.gameportal.example/appview/server/index?username=player01", loadedUrl(top()));
        click(top(), "back");

        click(kefu, "fankui");
        String url = loadedUrl(top());
        // The SDK's clock can't be known here, so logintime, a 10-digit seconds value, is read
        // back from the URL and used to rebuild the sign.
        String time = Uri.parse(url).getQueryParameter("logintime");
        assertEquals(10, time.length());
        // The sign is the MD5 of the UTF-8 query string with appkey and logintime; %032x over a
        // positive BigInteger prints it as 32 lowercase hex digits, leading zeros kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                ("username=player01&appkey=YOUR_APP_KEY&logintime=" + time).getBytes(StandardCharsets.UTF_8));
        assertEquals("http://sdk2.gameportal.example/appview/feedback/index?gameid=2001&username=player01&logintime="
                + time + "&sign=" + String.format("%032x", new BigInteger(1, md5)) + "&device=android", url);
        click(top(), "back");

        click(kefu, "role_copy");
        assertEquals("复制成功", toast());
        // Only the start and end of the copied role text are checked; the lines between are left
        // free.
        assertTrue(clipboard().startsWith("游戏id:2001\n区服id:1\n区服名:一区\n角色id:1001\n角色名:剑客\n"));
        assertTrue(clipboard().endsWith("账号:player01\n小号:player01_1"));
        // With no role data reported by the game, copying refuses with a toast instead.
        ValnonorSDKAppService.roleData = null;
        click(kefu, "role_copy");
        assertEquals("获取信息失败,请从游戏中获取", toast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeBeforeLogin() {
        // the game has started the SDK, which read the host's settings; no one is logged in yet
        startGame(false);
        Activity host = game;
        ForgetPasswordWindow.show5(host);
        idle();
        LinearLayout root = ForgetPasswordWindow.rootView;
        assertTrue(root.isAttachedToWindow());
        // Submitting stops at the first missing field, so each toast names the next field to fill.
        click(root, "sumbit");
        assertEquals("请输入手机号", toast());
        type(root, "et_phone", "13600000000");
        click(root, "btn_get_identifycode");
        // A phone bound to no account is refused by the server when a code is asked for.
        assertEquals("该手机号未绑定账号", toast());
        type(root, "et_phone", "13912345678");
        click(root, "sumbit");
        assertEquals("请输入验证码", toast());
        click(root, "btn_get_identifycode");
        assertEquals("获取验证码成功,请查看手机!", toast());
        // lastCode returns the code the server generated for that number, so the test can type
        // what an SMS would carry.
        type(root, "yzm", server.lastCode("13912345678"));
        click(root, "sumbit");
        assertEquals("请输入密码", toast());

        // customer service opens on the page's own stack, and its back returns here
        click(root, "kefu");
        // Before login, pages open on the window's own list rather than on the home panel's stack,
        // and the FAQ URL carries cpsId instead of a username.
        LinearLayout kefu = ForgetPasswordWindow.instance.pages.get(0);
        click(kefu, "jump_promble");
        assertEquals("http://sdk2.gameportal.example/appview/server/index?cpsId=cps01",
                loadedUrl(ForgetPasswordWindow.instance.pages.get(1)));
        click(ForgetPasswordWindow.instance.pages.get(1), "back");
        click(kefu, "fankui");
        assertEquals("问题反馈", text(ForgetPasswordWindow.instance.pages.get(1), "title"));
        assertTrue(loadedUrl(ForgetPasswordWindow.instance.pages.get(1))
                .startsWith("http://sdk2.gameportal.example/appview/feedback/index?gameid=2001&"));
        click(ForgetPasswordWindow.instance.pages.get(1), "back");
        click(kefu, "back");
        // back on the service page empties the window's page list and takes the page off the
        // screen.
        assertTrue(ForgetPasswordWindow.instance.pages.isEmpty());
        assertFalse(kefu.isAttachedToWindow());

        type(root, "new_password", "reset99");
        click(root, "sumbit");
        assertEquals("密码已重置,请重新登录", toast());
        assertFalse(root.isAttachedToWindow());
        // The server's record for the phone's account, player02, now holds the new password.
        assertEquals("reset99", server.player("player02").password);

        // the reply comes after the player left with back: the page stays closed
        ForgetPasswordWindow.show5(host);
        LinearLayout again = ForgetPasswordWindow.rootView;
        type(again, "et_phone", "13912345678");
        click(again, "btn_get_identifycode");
        assertEquals("获取验证码成功,请查看手机!", toast());
        type(again, "yzm", server.lastCode("13912345678"));
        type(again, "new_password", "reset100");
        // The reset request is queued, so back closes the window before the reply arrives; runHeld
        // then delivers it, the toast still shows, and the window stays closed.
        holdRequests(true);
        click(again, "sumbit");
        click(again, "back");
        runHeld();
        assertEquals("密码已重置,请重新登录", toast());
        assertFalse(again.isAttachedToWindow());
    }
}
