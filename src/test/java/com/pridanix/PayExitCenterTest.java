/*
 * Drives three end-to-end flows through the SDK's public calls against the server that SdkTestBase
 * starts for each test: paying on the recharge page, exiting while a heartbeat runs, and opening
 * the user center from the float view. Each test logs in through the base-class helpers. It then
 * steps the Robolectric main looper with waitFor or idle, so that the SDK's answers are handled
 * before the asserts run. The heartbeat interval in UserParam is static, so restoreParams puts it
 * back after every test.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridanix.activity.GiftActivity;
import com.pridanix.activity.RechargeActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.PrivacyNotifier;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Jobs 12 to 14: pay, exit with the heartbeat, and the user center from the float view.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExitCenterTest extends SdkTestBase {
    /**
     * Set only by the ExitNotifier in the exit test; JUnit builds a fresh instance per test, so it
     * starts false.
     */
    private boolean exited;

    /**
     * UserParam keeps the heartbeat across tests, and the exit test asks the server for an init
     * answer with a heartbeat of 1, so this puts it back to 60 after every test.
     */
    @After
    public void restoreParams() {
        UserParam.setHeartbeat(60);
    }

    /** Init with privacy agreed before, waiting for the init answer. */
    private void initAnswered() throws Exception {
        // Empties the pay ways first, so the wait below can only succeed once the init answer has
        // stored its two pay ways.
        UserParam.setPayWays(new ArrayList<PayWay>());
        // Writes the same flag the agree button stores, so init goes on to ask the server instead
        // of opening the privacy page.
        game.getSharedPreferences("Privacy", Context.MODE_PRIVATE).edit().putInt("agree", 1).commit();
        PridaNix.getInstance().init(game, new PrivacyNotifier() {
            @Override
            public void onFinished(int code) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserParam.getPayWays().size() == 2;
            }
        });
    }

    @Test
    public void payRefusedShowsTheLimitThenOrderOpensTheWalletAndResumeClosesThePage() throws Exception {
        initAnswered();
        register("player01", "secret1");
        loginAs("player01", "secret1");
        // The order amount of 600 shows on the page as ¥6.0, so the amount is in hundredths (600 /
        // 100 = 6.0).
        PridaNix.getInstance().pay(game, new GameRoleInfo("s1", "Server 1", "r1", "Hero", "10"),
                new OrderInfo("cp-1", "g1", "60 gems", 600, ""));
        // pay starts RechargeActivity on the application's queue, and Robolectric does not launch
        // it, so the page is built here from that intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class, start).setup();
        final RechargeActivity page = controller.get();
        // Collects every visible text of the pay-way list; both pay ways from the init answer must
        // be named.
        String shown = texts(page.findViewById(id("lv_pay")));
        assertTrue(shown, shown.contains("微信支付") && shown.contains("支付宝支付"));
        assertEquals("60 gems", ((TextView) page.findViewById(id("goods_name"))).getText().toString());
        assertEquals("¥6.0", ((TextView) page.findViewById(id("price"))).getText().toString());

        // Empties the page's started-activity queue, so the null check and the wallet wait below
        // only see what the pay button starts.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the init's permission request: not the pay's
        }
        // Makes the server refuse the next order with code 6001 and this message; the page must
        // show the message in the limit dialog and start nothing.
        server.setCode("order", 6001, "超出单笔限额");
        page.findViewById(id("recharge_btn")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals("超出单笔限额", ((TextView) limit.findViewById(id("pay_limit_text"))).getText().toString());
        // A refused order must not open any wallet.
        assertNull(shadowOf(page).getNextStartedActivity());
        // Closes the limit dialog before the retry.
        limit.findViewById(id("pay_limit_sure")).performClick();

        // With the codes cleared, the retry succeeds; before lets the test check that exactly one
        // more order reached the server.
        server.clearCodes();
        final int before = server.orders();
        page.findViewById(id("recharge_btn")).performClick();
        final Intent[] wallet = new Intent[1];
        // The wallet intent is started from the page itself, so it is read from the page's shadow,
        // not from the application's.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                wallet[0] = shadowOf(page).getNextStartedActivity();
                return wallet[0] != null;
            }
        });
        assertEquals(before + 1, server.orders());
        assertEquals(Intent.ACTION_VIEW, wallet[0].getAction());
        // The link must use the weixin pay scheme, with a pr parameter that starts with PN.
        assertTrue(wallet[0].getDataString().startsWith("weixin://wxpay/bizpayurl?pr=PN"));
        assertFalse(page.isFinishing());
        // The page stays open while the wallet is up; only coming back to it (pause, then resume)
        // finishes it.
        controller.pause().resume();
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitShowsOneDialogAndSureReportsExitAndStopsTheHeartbeat() throws Exception {
        // A heartbeat of 1 in the init answer makes a beat due within the one-second idle below.
        server.setInit("heartbeat", 1);
        initAnswered();
        register("player01", "secret1");
        loginAs("player01", "secret1");
        // Advances the main looper clock by a second so the scheduled beat runs; waitFor then lets
        // its request reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.heartbeats() >= 1;
            }
        });

        PridaNix.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                exited = true;
            }
        });
        // A second exit call while the dialog shows must not add a dialog: the latest dialog is
        // the same object, and the count of shown dialogs does not change.
        PridaNix.getInstance().exit(game);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        int shownDialogs = ShadowDialog.getShownDialogs().size();
        PridaNix.getInstance().exit(game);
        assertSame(exit, ShadowDialog.getLatestDialog());
        assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());

        // Confirming must call the ExitNotifier, set Sdk.isStop and dismiss the dialog.
        exit.findViewById(id("exit_sure")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exited);
        assertTrue(Sdk.isStop);
        assertFalse(exit.isShowing());
        // Records the beat count, then runs three seconds of looper time plus a real sleep for any
        // request in flight; no further beat may reach the server.
        int beats = server.heartbeats();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beats, server.heartbeats());
    }

    @Test
    public void oneFloatViewOpensTheUserCenterWhoseGiftPageReturnsToTheGame() throws Exception {
        // Two logins with the same account, with loggedIn cleared between them so the second wait
        // needs its own answer, must still leave only one float view.
        register("player01", "secret1");
        loginAs("player01", "secret1");
        loggedIn = null;
        loginAs("player01", "secret1");
        assertEquals(1, floatViews());
        // The float view is found by tag 10010 on the decor view, and a click on it starts
        // UserCenterActivity.
        game.getWindow().getDecorView().findViewWithTag(10010).performClick();
        UserCenterActivity center = openNext(UserCenterActivity.class);
        assertEquals("player01", ((TextView) center.findViewById(id("center_user_name"))).getText().toString());
        // The center_bind entry must be hidden for this logged-in account.
        assertEquals(View.GONE, center.findViewById(id("center_bind")).getVisibility());

        // Opening the gift page finishes the user center.
        center.findViewById(id("center_gift")).performClick();
        GiftActivity gift = openNext(GiftActivity.class);
        assertTrue(center.isFinishing());
        // The WebView is the first child of the gift page's content root, and it must refuse mixed
        // content.
        ViewGroup root = (ViewGroup) ((ViewGroup) gift.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) root.getChildAt(0)).getSettings().getMixedContentMode());
        // Gets the object registered under the name PridaNix and calls its returnGame by
        // reflection, as page script would; the gift page must finish once the main looper has
        // idled.
        Object bridge = shadowOf((WebView) root.getChildAt(0)).getJavascriptInterface("PridaNix");
        Method returnGame = bridge.getClass().getMethod("returnGame");
        returnGame.setAccessible(true);
        assertFalse(gift.isFinishing());
        returnGame.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gift.isFinishing());
    }
}
