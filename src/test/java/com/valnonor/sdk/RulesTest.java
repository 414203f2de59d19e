/*
 * Checks rules that hold beneath every page: what ApiClient returns after a failed request to
 * callers that read it unchecked, how a rejected session is answered, and which window size and
 * layouts a landscape device gets. Each test starts from the fresh server and reset statics of
 * SdkTest. The last test swaps in a server built from an edited copy of the seed file.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.sideview.HomeFloatWindow;
import com.valnonor.sdk.sideview.KefuWindow;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.stub.PlatformServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RulesTest extends SdkTest {

    @Test
    public void aFailedRequestGivesWhatEachCallerChecksFor() throws Exception {
        // A port is bound, read and closed again, so connections to it are refused.
        pointAtAClosedPort();
        ApiClient api = ApiClient.getInstance(app);
        // read without a check by their callers: a failure code, a message and an empty sub-account reply
        for (ResultCode result : new ResultCode[]{api.sendSmsCode("{\"b\":\"13812345678\"}"),
                api.verifyRealName("{}"), api.getTrumpetList("{}"), api.addTrumpet("{\"x\":\"a\"}")}) {
            assertEquals(0, result.code);
            assertNotNull(result.msg);
            assertNotNull(result.data);
            assertNull(result.datas.getCode());
            assertTrue(result.mdatas.isEmpty());
        }
        // receiveCoupon gives an empty string on failure, while the three below give null, so
        // their callers have to check for null.
        assertEquals("", api.receiveCoupon("1"));
        assertNull(api.getMainfragmentResult());
        assertNull(api.changePassword("a", "b"));
        assertNull(api.createWxOrder(1, "wx", "1.0", "u", "1", "d", "an", "t", "x", "s", "1"));
    }

    @Test
    public void aBadSessionIsRefused() {
        // The server rejects this id: the panel data reports "0" and the password change asks for
        // a new login.
        ValnonorSDKAppService.sessionId = "not-a-session";
        assertEquals("0", ApiClient.getInstance(app).getMainfragmentResult().getA());
        assertEquals("请重新登录", ApiClient.getInstance(app).changePassword("abc123", "x").getB());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheWideSizeAndTheOtherBuildsLayouts() throws Exception {
        // a platform whose build is not the plain one ("1") takes the _c layouts
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        String plain = new String(Files.readAllBytes(PlatformServer.SEED), StandardCharsets.UTF_8);
        // Guards the replace below: if the seed no longer held this exact text, replace would
        // change nothing and the test would run on the unedited seed.
        assertTrue(plain.contains("\"pure_version\": \"0\""));
        Files.write(seed.toPath(), plain.replace("\"pure_version\": \"0\"", "\"pure_version\": \"1\"")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, so the SDK's base URL must be pointed at the
        // new server.
        server.stop();
        server = new PlatformServer(seed.toPath()).start(0);
        UConstants.API_BASE = server.url();

        openPanel();
        // The "land" qualifier from @Config makes the device landscape.
        assertTrue(ValnonorSDKAppService.isLandscape);
        float density = app.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and truncated to pixels: at density 1.5, 500 dp gives 750 px and
        // 280 dp gives 420 px.
        assertEquals((int) (500 * density), HomeFloatWindow.layoutParams.width);
        assertEquals((int) (280 * density), HomeFloatWindow.layoutParams.height);
        assertEquals("平台币: 120", text(HomeFloatWindow.floatView, "user_ptb"));
        // KefuWindow.show returns the page's root, so finding "fankui" proves the other build's
        // layout still has the feedback entry.
        assertNotNull(view(KefuWindow.show(game), "fankui"));
    }
}
