/*
 * Checks the privacy step that init runs and the account login page, using the server that
 * SdkTestBase prepares. init() gives the SDK a PrivacyNotifier that stores its code in
 * privacyCode. The privacy tests open the page the SDK starts and press its buttons. The login
 * test stores the agree flag first, so init skips the page and reports through the notifier, and
 * the login answers come back in loggedIn and failed through the base class's LoginNotifier.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.PrivacyAgreementActivity;
import com.pridanix.bean.AccountData;
import com.pridanix.callback.PrivacyNotifier;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.FloatView_util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Jobs 1 and 2: init with privacy consent, and account login from the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndLoginTest extends SdkTestBase {
    /**
     * -1 means the notifier has not been called yet; agreeing reports 1.
     */
    private int privacyCode = -1;

    private void init() {
        PridaNix.getInstance().init(game, new PrivacyNotifier() {
            @Override
            public void onFinished(int code) {
                privacyCode = code;
            }
        });
    }

    @Test
    public void agreeStoresTheFlagAndEndsThePrivacyStep() throws Exception {
        // Nothing is reported before the click; agree must report 1, store agree=1 in the Privacy
        // preferences and finish the page.
        init();
        PrivacyAgreementActivity page = openNext(PrivacyAgreementActivity.class);
        assertEquals(-1, privacyCode);
        page.findViewById(id("agree_agree")).performClick();
        assertEquals(1, privacyCode);
        assertEquals(1, game.getSharedPreferences("Privacy", Context.MODE_PRIVATE).getInt("agree", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void rejectAsksAgainThenBackKeepsThePageAndLeaveFinishesIt() throws Exception {
        init();
        PrivacyAgreementActivity page = openNext(PrivacyAgreementActivity.class);
        // Reject opens a confirm dialog, and that dialog's agree button goes back to the page
        // without closing it.
        page.findViewById(id("agree_reject")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id("agree_agree")).performClick();
        assertFalse(page.isFinishing());
        // Rejecting twice closes both the page and the game, and the notifier is never called, so
        // privacyCode stays -1.
        page.findViewById(id("agree_reject")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("agree_reject")).performClick();
        assertTrue(page.isFinishing());
        assertTrue(game.isFinishing());
        assertEquals(-1, privacyCode);
    }

    @Test
    public void accountLoginReportsTheUserSavesItAndShowsTheFloatView() throws Exception {
        register("player01", "secret1");
        // With the flag stored before init, no privacy page opens; the code arrives later, so it
        // is still -1 right after init and has to be waited for.
        game.getSharedPreferences("Privacy", Context.MODE_PRIVATE).edit().putInt("agree", 1).commit();
        init();
        assertEquals(-1, privacyCode);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return privacyCode == 1;
            }
        });
        PridaNix.getInstance().login(game);
        final LoginActivity page = openNext(LoginActivity.class);
        ((EditText) page.findViewById(id("login_account_edit"))).setText("player01");
        ((EditText) page.findViewById(id("login_pwd_edit"))).setText("wrong1");
        // The agreement box starts ticked on the page the SDK opens, so the login can go ahead
        // without touching it.
        assertTrue(((CheckBox) page.findViewById(id("ck_book"))).isChecked());
        page.findViewById(id("login_btn")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed != null;
            }
        });
        // A wrong password comes back through onFailed with the server's message.
        assertEquals("账号或密码错误", failed);

        ((EditText) page.findViewById(id("login_pwd_edit"))).setText("secret1");
        // Spaces the two presses of login_btn by more than a second, as RulesTest also does
        // between presses of that button.
        Thread.sleep(1100);
        page.findViewById(id("login_btn")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn != null;
            }
        });
        // The right password must report the user, finish the page, save the account with its
        // plain password first in the device list, and leave a float view as the top child of the
        // game's decor view.
        assertEquals("player01", loggedIn.getUserName());
        assertTrue(page.isFinishing());
        ArrayList<AccountData> saved = DeviceUtil.getAccountList(game);
        assertEquals("player01", saved.get(0).userName);
        assertEquals("secret1", saved.get(0).password);
        FrameLayout decor = (FrameLayout) game.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof FloatView_util);
    }
}
