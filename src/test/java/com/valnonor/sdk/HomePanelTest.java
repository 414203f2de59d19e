/*
 * Drives the SDK's home panel through the SdkTest harness. Each test logs in against the local
 * platform server, opens the panel from the float button, and taps views found by their resource
 * names. Assertions read back the views, the server's records and the SDK's static fields, so
 * every test relies on SdkTest resetting that static state first. Pages pushed from the panel go
 * on HomeFloatWindow.instance.viewStack, and top() returns its last entry. Pages opened outside
 * the panel are checked through the intents Robolectric records as started.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.sideview.HomeFloatWindow;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HomePanelTest extends SdkTest {

    @Test
    public void showsThePlayerFromTheServerAndTheRefreshButtonReloads() {
        // openPanel returns only once user_name holds more than five characters, so the counts
        // below already come from the seed account's server record.
        LinearLayout home = openPanel();
        assertEquals("代金券: 30", text(home, "user_djq"));
        assertEquals("平台币: 120", text(home, "user_ptb"));
        ImageView avatar = view(home, "user_icon");
        // The avatar is fetched off the main thread, so the test polls the main looper until the
        // drawable is replaced by a loaded bitmap.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // The server record is changed between two loads, so 150 can only appear if the refresh
        // sends a new request.
        server.player("player01").money = "150";
        click(home, "ptb_refer");
        waitFor(() -> text(home, "user_ptb").equals("平台币: 150"));
        // the refresh rewrites the same window rather than adding another
        assertEquals(home, HomeFloatWindow.floatView);
    }

    @Test
    public void redDotsShowUntilTheirEntryIsOpenedAndTheMessageDotFollowsTheNewestId() {
        LinearLayout home = openPanel();
        // On a fresh install all six dots show; the dot's id is passed as the assertion message so
        // a failure names the dot.
        for (String dot : new String[]{"red_setting", "red_activity", "red_gift", "red_coupon", "red_kefu", "red_message"}) {
            assertEquals(dot, View.VISIBLE, view(home, dot).getVisibility());
        }
        open("gift_text");
        assertEquals(View.GONE, view(home, "red_gift").getVisibility());
        // The default is true here, so reading false proves the SDK wrote the key rather than
        // leaving it unset.
        assertFalse(app.getSharedPreferences("user_setting", 0).getBoolean("red_gift", true));
        open("message_text");
        assertEquals(View.GONE, view(home, "red_message").getVisibility());
        // The message dot stores the newest message id instead of a flag; the seed's newest
        // message is 14.
        assertEquals(14, app.getSharedPreferences("user_setting", 0).getInt("red_message1", 0));

        // reopened: the opened entries stay without dots, until a newer message comes
        click(home, "close");
        FloatWindow.floatButton.performClick();
        // The reopened panel is awaited through instance.result, the data the panel loaded,
        // instead of the name text.
        waitFor(() -> HomeFloatWindow.instance != null && HomeFloatWindow.instance.result != null);
        LinearLayout again = HomeFloatWindow.floatView;
        assertEquals(View.GONE, view(again, "red_gift").getVisibility());
        assertEquals(View.GONE, view(again, "red_message").getVisibility());
        assertEquals(View.VISIBLE, view(again, "red_coupon").getVisibility());
        // Storing 13, one below the newest id 14, makes the next refresh see an unread message, so
        // the dot comes back.
        app.getSharedPreferences("user_setting", 0).edit().putInt("red_message1", 13).commit();
        click(again, "ptb_refer");
        waitFor(() -> view(again, "red_message").getVisibility() == View.VISIBLE);
    }

    @Test
    public void theQuickLoginSwitchFlipsItsIconAndIsKept() {
        LinearLayout home = openPanel();
        ImageView toggle = view(home, "quick_open_close");
        // getCreatedFromResId tells which drawable resource the icon was made from; with no saved
        // preference it starts as the closed icon.
        assertEquals(MResource.getIdByName(app, "drawable", "valnonor_safe_close"), shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        // One tap sets both the static flag and the "isquicklogin" preference, so the choice
        // survives a restart.
        assertTrue(ValnonorSDKAppService.quickLogin);
        assertTrue(app.getSharedPreferences("user_setting", 0).getBoolean("isquicklogin", false));
        assertEquals(MResource.getIdByName(app, "drawable", "valnonor_safe_open"), shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        // A default of true means false here can only come from a written value.
        assertFalse(app.getSharedPreferences("user_setting", 0).getBoolean("isquicklogin", true));
        assertEquals(MResource.getIdByName(app, "drawable", "valnonor_safe_close"), shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hidingTheFloatButtonAfterConfirmingTakesButtonAndPanelAway() {
        LinearLayout home = openPanel();
        View button = FloatWindow.floatButton;
        click(home, "gone_float");
        // The tap only raises a confirmation dialog, picked up as the latest one Robolectric
        // recorded.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // nothing happens until it is confirmed
        assertTrue(home.isAttachedToWindow());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The windows are removed through the main looper, so it is drained before the views are
        // checked.
        idle();
        assertFalse(home.isAttachedToWindow());
        assertFalse(button.isAttachedToWindow());
        assertNull(FloatWindow.floatButton);
        assertNull(HomeFloatWindow.instance);
        assertFalse(ValnonorSDKAppService.floatEnabled);
    }

    @Test
    public void switchingAccountTellsTheHostOnceAndTakesEverythingAway() {
        LinearLayout home = openPanel();
        View button = FloatWindow.floatButton;
        List<String> heard = new ArrayList<>();
        // Recording each username lets the test count calls: a list holding exactly one name
        // proves the host was told once.
        FloatWindow.logoutListener = (LogoutcallBack callBack) -> heard.add(callBack.username);
        // A page is pushed first so the test also proves that pushed pages, not just the root
        // panel, are removed.
        LinearLayout settings = open("page_setting");
        click(home, "switch_text");
        assertEquals(List.of("player01"), heard);
        // The listener is cleared after its one call, so a second logout cannot reach the host
        // again.
        assertNull(FloatWindow.logoutListener);
        assertFalse(ValnonorSDKAppService.loggedIn);
        assertFalse(home.isAttachedToWindow());
        assertFalse(settings.isAttachedToWindow());
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void aNewsItemOpensItsWebPage() {
        openPanel();
        LinearLayout news = open("activity_text");
        ListView list = view(news, "activity_list");
        // row() builds the row through the adapter's getView with no recycled view, so data can be
        // read without laying out the list.
        assertEquals("新服开启公告", text(row(list, 1), "title"));
        list.performItemClick(row(list, 1), 1, 1);
        LinearLayout page = top();
        assertEquals("新服开启公告", text(page, "title"));
        WebView web = view(page, "wv_content");
        // The second row (index 1) carries news id 2, whose URL the page loads.
        assertEquals("http://sdk2.gameportal.example/news/2", shadowOf(web).getLastLoadedUrl());
        click(page, "back");
        // back pops only the web page, leaving the news list on top.
        assertEquals(news, top());
    }

    @Test
    public void theTaskCentreAndTheMonthlyCardOpenTheirPages() {
        LinearLayout home = openPanel();
        // the monthly card has a URL: the browser opens it
        click(home, "month_text");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://sdk2.gameportal.example/appview/card/index", browser.getDataString());

        // the task centre has none: after confirming, the in-app page of id 2
        click(home, "task_text");
        // nextStarted returns null when no activity was started, which proves the task entry waits
        // for the dialog.
        assertNull(nextStarted());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent page = nextStarted();
        assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2", page.getStringExtra("id"));
        // Building the activity from the recorded intent runs its setup, where the page URL is
        // built from the "id" extra: "2" gives page/index?id=2.
        FloatWebActivity activity = org.robolectric.Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
        assertEquals("http://sdk2.gameportal.example/appview/page/index?id=2",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void theWebPageHandsOtherLinksToTheSystemAndClosesOnTheOrderResult() {
        openPanel();
        LinearLayout news = open("activity_text");
        ListView list = view(news, "activity_list");
        list.performItemClick(row(list, 0), 0, 0);
        WebView web = view(top(), "wv_content");
        // An http(s) link returns false, so the WebView loads it itself and no page is popped: the
        // stack keeps its 2 entries.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/next"));
        assertEquals(2, HomeFloatWindow.instance.viewStack.size());

        // A link of another scheme returns true: the SDK hands it to the system as an intent and
        // pops the web page, so the list is on top again.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        Intent intent = nextStarted();
        assertEquals("weixin://wap/pay?prepay=1", intent.getDataString());
        assertEquals(news, top());

        list.performItemClick(row(list, 0), 0, 0);
        WebView result = view(top(), "wv_content");
        result.loadUrl("http://pay.example/queryordertz.asp?id=9");
        // Finishing on this order-result URL pops the web page but leaves the panel itself open.
        shadowOf(result).getWebViewClient().onPageFinished(result, "http://pay.example/queryordertz.asp?id=9");
        assertEquals(news, top());
        assertNotNull(HomeFloatWindow.instance);

        // a page that asks for a file hears back at once that none was picked
        list.performItemClick(row(list, 0), 0, 0);
        WebView upload = view(top(), "wv_content");
        List<Uri[]> picked = new ArrayList<>();
        // The SDK accepts the file request and answers the callback at once with null, which the
        // list records as a single null entry.
        assertTrue(shadowOf(upload).getWebChromeClient().onShowFileChooser(upload, picked::add, null));
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
    }
}
