/*
 * Exercises the paged lists reached from the home panel (gifts, coupons, messages and rebates) and
 * the action on each row. Lists load one page at a time: scrolling to the bottom asks for the next
 * page, and a failed page must leave the list able to ask again. Requests are held and replayed
 * with runHeld to model replies that arrive after the player changed tab or mode. The tests check
 * that such late replies neither refill the list nor mark the wrong row.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnonor.sdk.util.UConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


public class ListsTest extends SdkTest {

    /**
     * Opens the panel and the entry's page, then waits until the first page has firstPage rows.
     */
    private ListView list(String entry, String listId, int firstPage) {
        openPanel();
        ListView list = view(open(entry), listId);
        waitFor(() -> list.getAdapter().getCount() == firstPage);
        return list;
    }

    /** At the bottom the next page is asked for and fails; the list rests until it may ask again. */
    private void aFailedNextPage(ListView list) throws Exception {
        // Holding requests keeps the next-page request queued, so the server address can be broken
        // before runHeld sends it.
        holdRequests(true);
        scrollToBottom(list);
        pointAtAClosedPort();
        runHeld();
        // The real server address is restored and requests go out at once again before the next
        // scroll.
        UConstants.API_BASE = server.url();
        holdRequests(false);
        // 2500 ms is more than the 2 s a list waits between pages, so the next scroll is allowed
        // to ask.
        pass(2500);
    }

    @Test
    public void giftsPageReceiveCopyAndRefuseOnBothTabs() throws Exception {
        ListView list = list("gift_text", "gift_list", 10);
        View first = row(list, 0);
        assertEquals("游戏礼包1", text(first, "item_gift_name"));
        assertEquals("100%", text(first, "item_gift_surplus"));
        assertEquals(View.GONE, view(first, "code").getVisibility());
        // the one-page tab answers after the player went back: it neither fills the list nor
        // ends this tab's paging
        holdRequests(true);
        // Switching to tab 2 and back queues two requests; both replies are delivered while tab 1
        // is shown, tab 2's first.
        click(top(), "rad2");
        click(top(), "rad1");
        runHeld();
        runHeld();
        assertEquals("游戏礼包1", text(row(list, 0), "item_gift_name"));
        aFailedNextPage(list);
        scrollToBottom(list);
        // The next page after the failure brings the list from 10 rows to 12.
        waitFor(() -> list.getAdapter().getCount() == 12);

        click(first, "item_gift_fuzhi");
        // Rows are rebuilt from the adapter, so the label changing to the copy text shows that the
        // gift's data was updated.
        waitFor(() -> "复制".equals(text(row(list, 0), "item_gift_fuzhi")));
        View received = row(list, 0);
        assertEquals("G01-0000", text(received, "code"));
        assertEquals(View.VISIBLE, view(received, "code").getVisibility());
        assertEquals(View.GONE, view(received, "pro_lin").getVisibility());
        // The server records the received code under gift id "1".
        assertEquals("G01-0000", server.player("player01").gifts.get("1"));
        click(received, "item_gift_fuzhi");
        assertEquals("复制成功，请尽快使用", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("G01-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the last gift has no codes left: the server's refusal is shown
        click(row(list, 11), "item_gift_fuzhi");
        assertEquals("礼包已领完", toast());
        assertEquals("领取", text(row(list, 11), "item_gift_fuzhi"));

        // a claim answered after the tab changed marks its own gift, not the row now in its place
        holdRequests(true);
        click(top(), "rad2");
        // The claim is made on tab 1's row 1 (gift id "2") after the tab-2 request was queued; the
        // tab reply is delivered first, then the claim's.
        click(row(list, 1), "item_gift_fuzhi");
        runHeld();
        runHeld();
        // Tab 2 shows its 3 rows, and its row 1 stays unclaimed although the server stored gift
        // "2".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("平台礼包1", text(row(list, 0), "item_gift_name"));
        assertEquals("领取", text(row(list, 1), "item_gift_fuzhi"));
        assertNotNull(server.player("player01").gifts.get("2"));
    }

    @Test
    public void couponsPageClaimOnceAndASecondClaimIsRefused() throws Exception {
        ListView list = list("coupon_text", "coupon_list", 10);
        View first = row(list, 0);
        assertEquals("5", text(first, "coupon_number"));
        assertEquals("充值满50元可用", text(first, "coupon_need"));
        aFailedNextPage(list);
        scrollToBottom(list);
        // The failed page is asked for again and the list grows from 10 to 13 rows.
        waitFor(() -> list.getAdapter().getCount() == 13);

        click(first, "sumbit");
        // a double tap sends one claim: the button rests a moment
        assertFalse(view(first, "sumbit").isEnabled());
        assertEquals("领取成功", toast());
        assertEquals("已领取", text(first, "sumbit"));
        assertEquals("已领取", text(row(list, 0), "sumbit"));
        assertTrue(server.player("player01").claimed.contains("1"));

        // claimed meanwhile elsewhere: the server refuses, the row stays
        server.player("player01").claimed.add("2");
        View second = row(list, 1);
        click(second, "sumbit");
        assertEquals("您已领取过该代金券", toast());
        assertEquals("领取", text(second, "sumbit"));
    }

    @Test
    public void messagesPageAndATapShowsTheText() throws Exception {
        ListView list = list("message_text", "message_list", 10);
        assertEquals("系统消息14", text(row(list, 0), "title"));
        aFailedNextPage(list);
        scrollToBottom(list);
        // Messages come newest first, so the 14th row holds message 1.
        waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals("系统消息1", text(row(list, 13), "title"));

        // Tapping a message shows its body in a dialog, which the positive button closes.
        list.performItemClick(row(list, 13), 13, 13);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("这是第1条消息的内容。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rebatesInBothModesAndARequestReloadsTheList() {
        ListView list = list("fanli_text", "rabate_list", 3);
        LinearLayout rebates = top();
        View charge = row(list, 0);
        assertEquals("示例游戏", text(charge, "game_name"));
        assertEquals("98", text(charge, "money"));
        // In charge mode a row has no status to show.
        assertEquals(View.GONE, view(charge, "status").getVisibility());

        // Tapping a charge opens a request form filled from the row and the player.
        list.performItemClick(charge, 0, 0);
        LinearLayout form = top();
        assertEquals("player01", text(form, "user_name"));
        assertEquals("2026-11-20", text(form, "charge_time"));
        assertEquals("98", text(form, "charge_money"));
        // Submit checks the server name first, then the role name, one toast per tap.
        click(form, "sumbit");
        assertEquals("请填写区服名", toast());
        type(form, "server_name", "一区");
        click(form, "sumbit");
        assertEquals("请填写角色名", toast());
        type(form, "role_name", "剑客");
        type(form, "exp", "首充");
        click(form, "sumbit");
        assertEquals("提交成功,请等待审核", toast());
        // A successful request pops the form, leaving the list on top.
        assertEquals(rebates, top());
        // The new request is the second entry in the server's request list for the account.
        assertEquals("一区", server.player("player01").requests.get(1).servername);
        waitFor(() -> list.getAdapter().getCount() == 3);

        click(rebates, "rad2");
        waitFor(() -> list.getAdapter().getCount() == 2);
        View refused = row(list, 0);
        assertEquals("驳回", text(refused, "status"));
        assertEquals("角色名与区服不符", text(refused, "exp"));
        View waiting = row(list, 1);
        assertEquals("待处理", text(waiting, "status"));
        assertEquals("98", text(waiting, "money"));
        // in this mode only a refused request may be sent again
        list.performItemClick(waiting, 1, 1);
        assertEquals(rebates, top());
        list.performItemClick(refused, 0, 0);
        // A refused request opens the form with its own amount, 648.
        assertEquals("648", text(top(), "charge_money"));

        // a reply for the mode left meanwhile is dropped; the last one fills the list alone
        holdRequests(true);
        click(rebates, "rad1");
        click(rebates, "rad2");
        runHeld();
        runHeld();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("驳回", text(row(list, 0), "status"));
    }

}
