/*
 * Exercises the settings page reached from the floating panel: its status rows, the sub-account
 * list, password change, phone binding and changing, real-name verification and charge records.
 * Each test opens pages by view name with helpers inherited from SdkTest, drives them by typing
 * and clicking, and checks the toast shown and which page is on top. It also checks player01's
 * record in the PlatformServer that answers the SDK's calls. Some tests set that record before the
 * page opens, so the page loads the changed data.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnonor.stub.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SettingsTest extends SdkTest {

    /**
     * Opens the panel first, then the settings page inside it; the tests open their sub-pages from
     * the view this returns.
     */
    private LinearLayout settings() {
        openPanel();
        return open("page_setting");
    }

    @Test
    public void theSettingsPageShowsPhoneRealNameAndDevice() {
        LinearLayout settings = settings();
        // These expect the seeded player01 to have an empty phone and id card, which the server's
        // home reply reports as mobile and id_card 0.
        assertEquals("未绑定", text(settings, "bind_status"));
        assertEquals("绑定手机", text(settings, "bind_text"));
        assertEquals("未实名", text(settings, "bind_real"));
        assertEquals(DEVICE_ID, text(settings, "imei_text"));
    }

    @Test
    public void subAccountsAreListedAddedAndRenamed() {
        LinearLayout page = open(settings(), "trumpet_re");
        ListView list = view(page, "trumpet_list");
        // The list fills asynchronously, so the rows are read only after both sub-accounts have
        // arrived. Row 0, the main account, is the only row marking trumpet_now.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("主号", text(row(list, 0), "trumpet_name"));
        assertEquals(View.VISIBLE, view(row(list, 0), "trumpet_now").getVisibility());
        assertEquals(View.GONE, view(row(list, 1), "trumpet_now").getVisibility());
        assertEquals(View.VISIBLE, view(page, "add_trumpet1").getVisibility());

        // add: a blank name is refused by the dialog, a name is sent
        click(page, "add_trumpet1");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Spaces only: the dialog refuses this itself, because the server's addTrumpet would
        // answer 昵称不能为空 and not this toast.
        type(dialog, "et_nick", "  ");
        click(dialog, "btn_in");
        assertEquals("请输入昵称", toast());
        type(dialog, "et_nick", "小号三");
        click(dialog, "btn_in");
        assertEquals("添加成功", toast());
        assertEquals(3, list.getAdapter().getCount());
        // addTrumpet appends the new sub-account, named player01_3 from the list size plus one, so
        // on the server it sits at index 2.
        assertEquals("小号三", server.player("player01").trumpets.get(2).nickname);
        // the server refuses a nickname it has
        click(page, "add_trumpet1");
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // addTrumpet compares nicknames exactly, so the same name again gets 该昵称已存在, shown as the
        // toast.
        type(again, "et_nick", "小号三");
        click(again, "btn_in");
        assertEquals("该昵称已存在", toast());

        // rename the second one
        click(row(list, 1), "change_nickname");
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename.getWindow().getDecorView(), "et_nick", "打金号");
        // Requests are held so the moment between the rename's reply and the list reload can be
        // checked. The first runHeld lets the rename through; the second lets the reload through.
        holdRequests(true);
        click(rename.getWindow().getDecorView(), "btn_in");
        runHeld();
        assertEquals("修改成功", toast());
        assertFalse(rename.isShowing());
        // the list is told at once that its rows went for the reload, or its next layout throws
        assertEquals(0, list.getCount());
        runHeld();
        // renameTrumpet changes the nickname in place, so the reload keeps three rows with the new
        // name at index 1.
        waitFor(() -> list.getAdapter().getCount() == 3 && "打金号".equals(text(row(list, 1), "trumpet_name")));
        assertEquals("打金号", server.player("player01").trumpets.get(1).nickname);
    }

    @Test
    public void changingThePasswordChecksTheFieldsAndTheOldPassword() {
        LinearLayout page = open(settings(), "password_re");
        // Each check in this chain runs with the fields typed so far. Every later step fixes one
        // field, so the next check is the one that fails.
        click(page, "sumbit");
        assertEquals("请输入旧密码", toast());
        type(page, "old_password", "wrong");
        type(page, "new_password", "n3w");
        type(page, "new_password2", "n3w-typo");
        click(page, "sumbit");
        assertEquals("两次新密码输入不一致", toast());
        type(page, "new_password2", "n3w");
        click(page, "sumbit");
        // This request reaches changePassword, which compares the old password before anything
        // else; on failure the page stays on top.
        assertEquals("原密码错误", toast());
        assertEquals(page, top());

        // abc123 is taken as player01's seeded password; on success the page closes and the server
        // keeps n3w.
        type(page, "old_password", "abc123");
        click(page, "sumbit");
        assertEquals("修改成功", toast());
        assertFalse(page.isAttachedToWindow());
        assertEquals("n3w", server.player("player01").password);
    }

    @Test
    public void bindingAPhoneWithItsSmsCodeShowsTheMaskedNumber() {
        LinearLayout settings = settings();
        LinearLayout page = open(settings, "phone_re");
        assertEquals("当前用户名: player01", text(page, "username"));
        click(page, "btn_get_identifycode");
        assertEquals("请输入手机号", toast());
        type(page, "phone_et", "13812345678");
        click(page, "btn_get_identifycode");
        assertEquals("获取验证码成功,请查看手机!", toast());
        // the button counts the seconds down, then comes back
        Button codeButton = view(page, "btn_get_identifycode");
        assertFalse(codeButton.isEnabled());
        assertEquals("60秒", codeButton.getText().toString());
        // Moving the main looper's clock past 60 seconds runs the countdown to its end, which
        // re-enables the button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());
        // sendSms makes a random six-digit code, so whichever of the two fixed codes differs from
        // the sent one is typed, to be sure of a wrong code.
        type(page, "yzm_et", "000000".equals(server.lastCode("13812345678")) ? "111111" : "000000");
        click(page, "sumbit");
        assertEquals("验证码错误", toast());

        // The right code is read from the server's record for this phone; bindPhone removes it
        // once it is used.
        type(page, "yzm_et", server.lastCode("13812345678"));
        click(page, "sumbit");
        assertEquals("绑定成功", toast());
        assertFalse(page.isAttachedToWindow());
        // mask keeps the first three digits and those from the eighth on, so 13812345678 shows as
        // 138****5678.
        assertEquals("138****5678", text(settings, "bind_status"));
        assertEquals("修改手机", text(settings, "bind_text"));
        assertEquals("13812345678", server.player("player01").phone);
    }

    @Test
    public void changingThePhoneVerifiesTheOldOneThenBindsTheNewOne() {
        // This is set before the page opens, so home reports the phone as bound and phone_re
        // starts the verify-then-change flow.
        server.player("player01").phone = "13900001111";
        LinearLayout settings = settings();
        assertEquals("139****1111", text(settings, "bind_status"));
        LinearLayout verify = open(settings, "phone_re");
        click(verify, "btn_get_identifycode");
        assertEquals("获取验证码成功,请查看手机!", toast());
        type(verify, "yzm_et", server.lastCode("13900001111"));
        // verifyPhone checks the code against the current phone but keeps it stored, because
        // changePhone later checks it again as oldcode.
        click(verify, "sumbit");
        assertEquals("验证成功", toast());
        // A new page is pushed for the new number; the verify page is not reused.
        LinearLayout confirm = top();
        assertTrue(confirm != verify);

        type(confirm, "phone_et", "13722223333");
        click(confirm, "btn_get_identifycode");
        assertEquals("获取验证码成功,请查看手机!", toast());
        type(confirm, "yzm_et", server.lastCode("13722223333"));
        click(confirm, "sumbit");
        // changePhone removes both codes and stores the new phone, and both change pages close,
        // leaving settings on top.
        assertEquals("修改成功", toast());
        assertEquals(settings, top());
        assertEquals("137****3333", text(settings, "bind_status"));
        assertEquals("13722223333", server.player("player01").phone);
    }

    @Test
    public void realNameVerificationStoresTheLimitsOrShowsTheServerMessage() {
        LinearLayout settings = settings();
        LinearLayout page = open(settings, "real_re");
        type(page, "name_et", "张三");
        // The birth-date digits are 19901301, month 13. The non-lenient yyyyMMdd parse in realName
        // rejects them, which gives 身份证号码格式错误.
        type(page, "number_et", "11010119901301123X");
        click(page, "sumbit");
        assertEquals("身份证号码格式错误", toast());
        assertEquals(page, top());

        // Born 19900101, the player is at least 18, so realName returns nrz 1, frz 0 and lmit -1,
        // which the SDK stores in ValnonorSDKAppService.
        type(page, "number_et", "110101199001011234");
        click(page, "sumbit");
        assertEquals("认证成功", toast());
        assertFalse(page.isAttachedToWindow());
        assertEquals(1, ValnonorSDKAppService.nrz);
        assertEquals(0, ValnonorSDKAppService.frz);
        assertEquals(-1.0, ValnonorSDKAppService.limit, 0);
        assertEquals("110101199001011234", server.player("player01").idcard);
        // the settings page under it, and one opened again from the panel, show the account verified
        assertEquals("已实名", text(settings, "bind_real"));
        assertFalse(view(settings, "real_re").isClickable());
        click(settings, "back");
        assertEquals("已实名", text(open("page_setting"), "bind_real"));
    }

    @Test
    public void chargeRecordsPageAtTheBottomUntilTheLast() throws Exception {
        PlatformServer.Player player = server.player("player01");
        // Amounts under key b are set on the first three charges to check formatting: 12.349, a
        // whole 10 and 19.99.
        player.charges.get(0).put("b", 12.349);
        player.charges.get(1).put("b", 10);
        player.charges.get(2).put("b", 19.99);
        LinearLayout page = open(settings(), "charge_re");
        ListView list = view(page, "charge_list");
        // The first page holds ten rows, so this test takes the seed's page size as 10. With 13
        // charges, page() gives total_page (13 + 9) / 10 = 2, and the next load adds the last
        // three rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(player.charges.get(0).get("d"), text(row(list, 0), "time"));
        assertEquals("微信", text(row(list, 0), "type"));
        // amounts are cut, not rounded, to two decimals
        assertEquals("12.34", text(row(list, 0), "money"));
        assertEquals("10.0", text(row(list, 1), "money"));
        assertEquals("19.99", text(row(list, 2), "money"));
        scrollToBottom(list);
        waitFor(() -> list.getAdapter().getCount() == 13);
        pass(2500);
        // Past the last page, a second scroll brings the no-more-data toast instead of a third
        // load, and the count stays at 13.
        scrollToBottom(list);
        assertEquals("沒有更多数据", toast());
        assertEquals(13, list.getAdapter().getCount());
    }
}
