/*
 * Drives the SDK's account pages end to end under Robolectric against the server object of the
 * test base. Each test opens pages by clicking the buttons a player would, fills the edit texts,
 * then checks the loggedIn and failed fields, toasts, dialogs, UserParam and the accounts saved in
 * the local database. Answers come back through HttpUtil's background thread, so the tests wait on
 * a waitFor condition before asserting. server.setCode gives a named request a chosen code and
 * message, and tests undo it with clearCodes.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gamesdk.stub.AccountServer;

import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.IdentifiedActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.ModifyActivity;
import com.pridanix.activity.RegistActivity;
import com.pridanix.activity.SetUsernameActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.AccountData;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.IdentifyTipDialog;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Jobs 5 to 9: register, guest upgrade, username binding, password change, real-name identification.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkTestBase {

    /** The host asks for login (privacy already agreed) and the login page opens. */
    private LoginActivity loginPage() throws Exception {
        // Privacy is marked as agreed before login, so the page expected next is LoginActivity.
        UserParam.setPrivacy(1);
        PridaNix.getInstance().login(game);
        return openNext(LoginActivity.class);
    }

    /** Plays as a guest from the login page's play button. */
    private void playAsGuest() throws Exception {
        loginPage().findViewById(id("play_btn")).performClick();
        // The guest login answer arrives through HttpUtil's thread and the main looper, so the
        // test waits until loggedIn is set instead of checking right after the click.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn != null;
            }
        });
    }

    /** Taps the float view on the game, then the user center's button, and opens the page. */
    private <T extends Activity> T fromCenter(String button, Class<T> type) throws Exception {
        FrameLayout decor = (FrameLayout) game.getWindow().getDecorView();
        // The float view is taken to be the decor's last child, so this relies on it being the
        // most recently added view after login.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        openNext(UserCenterActivity.class).findViewById(id(button)).performClick();
        return openNext(type);
    }

    private static void fill(Activity page, String... idsAndTexts) {
        // Arguments come in pairs: even positions are view id names and odd positions are the text
        // to type.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) page.findViewById(id(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
        }
    }

    private static void waitFinished(final Activity page) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A page that finishes itself on success reports isFinishing, which the tests use
                // as the sign that a submit completed.
                return page.isFinishing();
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast is compared, so an older toast with this text does not
                // count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private RegistActivity registPage() throws Exception {
        loginPage().findViewById(id("regist_text")).performClick();
        RegistActivity page = openNext(RegistActivity.class);
        // The agreement check box starts checked, so a register click without touching it is
        // accepted.
        assertTrue(((CheckBox) page.findViewById(id("ck_book"))).isChecked());
        // newbie01 and pass123 fit the DeviceUtil name and password patterns. The method returns
        // right after the click, without waiting for the answer.
        fill(page, "regist_account_edit", "newbie01", "regist_pwd_edit", "pass123");
        page.findViewById(id("regist_btn")).performClick();
        return page;
    }

    private ArrayList<AccountData> saved() {
        return DeviceUtil.getAccountList(game);
    }

    @Test
    public void registerReportsAndSavesTheUserAndRefusesTheSameNameAgain() throws Exception {
        RegistActivity page = registPage();
        waitFinished(page);
        // The first registration must log the new user in and save it as the newest account with
        // its password.
        assertEquals("newbie01", loggedIn.getUserName());
        assertEquals("newbie01", saved().get(0).userName);
        assertEquals("pass123", saved().get(0).password);

        // Cleared so the final assertion shows that the second registration logged nobody in.
        loggedIn = null;
        page = registPage();
        // The same name again must fail: failed gets the server's message, the same text shows as
        // a toast, and the page stays open.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed != null;
            }
        });
        assertEquals("账号已存在", failed);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(null, loggedIn);
        assertFalse(page.isFinishing());
    }

    /** A guest asked for the real name (need_identify 5) upgrades to a named account with this id number. */
    private void upgradeGuest(String account, String identity) throws Exception {
        // With need_identify 5 and a login answer of code 5002, guest play is expected to lead to
        // GuestRegistActivity.
        UserParam.setNeedIdentify(5);
        server.setCode("login", 5002, "请先实名");
        loggedIn = null;
        playAsGuest();
        // Codes are cleared before the upgrade request so that the registration itself gets a
        // normal answer.
        server.clearCodes();
        GuestRegistActivity page = openNext(GuestRegistActivity.class);
        // Password and confirmation match. The caller supplies the id number, which decides
        // whether the new account counts as adult or minor in the tests.
        fill(page, "regist_account_edit", account, "regist_pwd_edit", "pass123", "regist_sure_pwd_edit", "pass123",
                "regist_realname_edit", "张三", "regist_id_edit", identity);
        page.findViewById(id("regist_btn")).performClick();
        waitFinished(page);
    }

    @Test
    public void guestAskedForRealNameUpgradesToANamedAccount() throws Exception {
        // The eight digits after the first six are the birth date, built the same way as in the
        // minor test, so 19900101 makes this an adult.
        upgradeGuest("upgrade01", "11010119900101123X");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("upgrade01", UserParam.getUserName());
        // After upgrading, the account is no longer a guest and is the only saved account.
        assertEquals(0, UserParam.getIsGuest());
        assertEquals(1, saved().size());
        assertEquals("upgrade01", saved().get(0).userName);
    }

    @Test
    public void guestBindsAUsernameFromTheUserCenter() throws Exception {
        playAsGuest();
        // center_bind on the user center opens SetUsernameActivity for a guest.
        SetUsernameActivity page = fromCenter("center_bind", SetUsernameActivity.class);
        fill(page, "set_account_edit", "bound001", "set_pwd_edit", "pass123", "set_pwd_edit_sure", "pass123");
        page.findViewById(id("set_commit")).performClick();
        waitFinished(page);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("bound001", UserParam.getUserName());
        // Only the bound name is saved afterwards, with the password typed here.
        assertEquals(1, saved().size());
        assertEquals("bound001", saved().get(0).userName);
        assertEquals("pass123", saved().get(0).password);
    }

    @Test
    public void aMinorSeesTheTimeLeftAfterUpgradingAndTheServersTipAtLoginButAnAdultNeither() throws Exception {
        // A birth date ten years back (10 times 365 days, leap days ignored), formatted as
        // yyyyMMdd, makes the id holder a minor.
        String born = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 10L * 365 * 86400000));
        // 110101, then the eight-digit date, then four more characters make an 18-character id
        // number.
        upgradeGuest("minor001", "110101" + born + "1234");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ValidTimeDialog && dialog.isShowing());
        // The expected text divides YOUNGSTER_GAMETIME by 60, so the constant is taken to be in
        // seconds: 5400 would show 90.
        assertEquals("您今日剩余游戏时间为" + AccountServer.YOUNGSTER_GAMETIME / 60 + "分钟",
                ((TextView) dialog.findViewById(id("info_text"))).getText().toString());
        // A fresh dialog checks the placeholder rule on its own: %available in the info text is
        // replaced by the value passed to setTime, so 30 fills it here.
        ValidTimeDialog plain = new ValidTimeDialog(game);
        plain.setInfo("剩余%available分钟");
        plain.setTime("30");
        assertEquals("剩余30分钟", ((TextView) plain.findViewById(id("info_text"))).getText().toString());
        loggedIn = null;
        // Logging the minor in again must show the server's tip for minors in a NetworkTipDialog.
        loginAs("minor001", "pass123");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkTipDialog && dialog.isShowing());
        assertEquals(AccountServer.YOUNGSTER_TIP, ((TextView) dialog.findViewById(id("net_tip"))).getText().toString());

        // An adult must see neither dialog, either on upgrade or on login. Only the latest dialog
        // is examined each time.
        upgradeGuest("adult001", "11010119900101123X");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ValidTimeDialog);
        loggedIn = null;
        loginAs("adult001", "pass123");
        assertFalse(ShadowDialog.getLatestDialog() instanceof NetworkTipDialog);
    }

    @Test
    public void changePasswordSavesTheNewOneAndRefusesAWrongOldOne() throws Exception {
        // player02 is registered and logged in before the user center is used.
        register("player02", "secret1");
        loginAs("player02", "secret1");
        ModifyActivity page = fromCenter("center_modify", ModifyActivity.class);
        // The new password and its confirmation agree, so only the wrong old password can cause
        // the refusal.
        fill(page, "old_pwd_edit", "wrong11", "new_pwd_edit", "secret2", "sure_pwd_edit", "secret2");
        page.findViewById(id("modify_commit")).performClick();
        waitToast("原密码错误");
        assertFalse(page.isFinishing());

        // Only the old password field is refilled. The two new fields still hold secret2 from the
        // first attempt.
        fill(page, "old_pwd_edit", "secret1");
        page.findViewById(id("modify_commit")).performClick();
        waitFinished(page);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The saved entry now holds the new password, and logging in again with it must succeed.
        assertEquals("secret2", saved().get(0).password);
        loggedIn = null;
        loginAs("player02", "secret2");
        assertEquals("player02", loggedIn.getUserName());
    }

    @Test
    public void identifyAsksBeforeLeavingAndOnSuccessOpensTheIdentifiedPage() throws Exception {
        register("player03", "secret1");
        loginAs("player03", "secret1");
        IdentifyActivity page = fromCenter("center_identify", IdentifyActivity.class);
        // Closing the identify page first asks through IdentifyTipDialog. The page stays open
        // until the dialog's confirm is tapped.
        page.findViewById(id("whale_iv_close")).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof IdentifyTipDialog && tip.isShowing());
        assertFalse(page.isFinishing());
        tip.findViewById(id("identify_tip_sure")).performClick();
        assertTrue(page.isFinishing());

        page = fromCenter("center_identify", IdentifyActivity.class);
        // An adult id number, so a successful submit opens IdentifiedActivity and marks UserParam
        // as identified.
        fill(page, "identify_name_edit", "李四", "identify_id_edit", "110101199001011234");
        page.findViewById(id("identify_commit")).performClick();
        openNext(IdentifiedActivity.class);
        assertTrue(UserParam.isHasRealIdentified());
        assertTrue(page.isFinishing());
    }
}
