/*
 * Drives the platform-coin charge page through the SDK's panel and checks the orders the server
 * receives and where each payment goes. chargePage opens the page and waits for it to load its pay
 * ways before any test taps submit. The tests read requests from server.orders and the order
 * strings handed to PayTask.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.sideview.PtbChargeWindow;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

public class ChargeTest extends SdkTest {

    private LinearLayout chargePage() throws Exception {
        openPanel();
        LinearLayout page = open("charge_ptb");
        // PtbChargeWindow keeps the page in a private static instance with a private payWay field,
        // so both are read by reflection. instance.get(null) reads the static field.
        Field instance = PtbChargeWindow.class.getDeclaredField("instance");
        Field payWay = PtbChargeWindow.class.getDeclaredField("payWay");
        instance.setAccessible(true);
        payWay.setAccessible(true);
        // the order needs the pay ways, which the page asks for when it opens
        waitFor(() -> {
            try {
                return payWay.get(instance.get(null)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return page;
    }

    @Test
    public void aPresetWeChatOrderOpensThePayPageWithItsReferer() throws Exception {
        long before = System.currentTimeMillis();
        LinearLayout page = chargePage();
        GridLayout grid = view(page, "grid");
        // Six preset amounts; the third, 500 coins, is the one picked.
        assertEquals(6, grid.getChildCount());
        assertEquals("500", ((TextView) grid.getChildAt(2)).getText().toString());
        grid.getChildAt(2).performClick();
        click(page, "sumbit");
        waitFor(() -> !server.orders.isEmpty() && top() != page);

        Map<String, String> order = server.orders.get(0);
        assertEquals("wx", order.get("paytype"));
        // 500 coins are sent as amount 50.0, one tenth of the coins, and the body names the coins.
        assertEquals("50.0", order.get("amount"));
        assertEquals("平台币:500", order.get("body"));
        assertEquals(DEVICE_ID, order.get("imei"));
        // the order number: the time in milliseconds, then four digits
        String number = order.get("orderid");
        assertEquals(17, number.length());
        long time = Long.parseLong(number.substring(0, 13));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // The last four digits parse to at least 1000, so the suffix never starts with zero.
        assertTrue(Integer.parseInt(number.substring(13)) >= 1000);

        LinearLayout pay = top();
        assertEquals("微信支付", text(pay, "title"));
        WebView web = view(pay, "wv_content");
        // The web view loads the server's pay page for this order number, sent with a fixed
        // Referer header.
        assertEquals(server.url() + "/static/wxpay.html?orderid=" + number, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://sdk.vendor.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void aTypedAlipayOrderGoesToPayTask() throws Exception {
        LinearLayout page = chargePage();
        click(page, "lin_zfb");
        ImageView zfb = view(page, "select_zfb");
        // Tapping the zfb row swaps its marker to the selected drawable.
        assertEquals(MResource.getIdByName(app, "drawable", "recharge_selection"), shadowOf(zfb.getDrawable()).getCreatedFromResId());
        // a number past what the amount holds is cleared, back to the first preset
        type(page, "edit_ptb", "99999999999");
        assertEquals("", text(page, "edit_ptb"));
        type(page, "edit_ptb", "66");
        click(page, "sumbit");
        waitFor(() -> !PayTask.orders.isEmpty());
        Map<String, String> order = server.orders.get(0);
        assertEquals("zfb", order.get("paytype"));
        // 66 coins become 6.6, the same one-tenth rate as the preset order.
        assertEquals("6.6", order.get("amount"));
        assertEquals("out_trade_no=" + order.get("orderid") + "&total_amount=6.6&subject=平台币:66", PayTask.orders.get(0));
        // Once the order goes to PayTask, the charge page is no longer attached.
        assertTrue(!page.isAttachedToWindow());
    }

    @Test
    public void aFailedPayWayLookupIsShown() throws Exception {
        openPanel();
        pointAtAClosedPort();
        LinearLayout page = open("charge_ptb");
        // With the server unreachable, the pay-way lookup made on opening fails with a toast.
        assertEquals("获取支付渠道失败", toast());
        // without the pay ways no order is asked for: the player is told again
        holdRequests(true);
        click(page, "sumbit");
        assertEquals("获取支付渠道失败", toast());
        // held stays empty, so the submit made no request at all.
        assertTrue(held.isEmpty());
    }
}
