/*
 * Checks the login page, guest play, automatic login and the forced-logout dialog under
 * Robolectric. Each test starts the SDK as a host would, then follows the pages, dialogs and
 * toasts that appear. initAndLogin stores privacy consent before init so the privacy step ends by
 * calling login. loginPageStarted empties the application's started-activity queue, so each call
 * only sees starts since the previous one. Answers arrive asynchronously, so the tests wait on the
 * loggedIn and failed fields before asserting.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.AccountData;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PrivacyNotifier;
import com.pridanix.demo.MainActivity;
import com.pridanix.dialog.SaveDialog;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.User;
import com.pridanix.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Jobs 3, 4, 10 and 11: saved accounts on the login page, guest play, auto-login and the
 * server-forced logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SdkTestBase {
    /**
     * Set by the LogoutNotifier registered in the forced-offline test.
     */
    private boolean loggedOut;

    /** The host starts the SDK with privacy agreed before and logs in when the privacy step ends. */
    private void initAndLogin() {
        // commit writes before returning, so the agree flag is stored before init runs.
        game.getSharedPreferences("Privacy", Context.MODE_PRIVATE).edit().putInt("agree", 1).commit();
        PridaNix.getInstance().init(game, new PrivacyNotifier() {
            @Override
            public void onFinished(int code) {
                // Login runs from the privacy callback whatever code it receives, as a host would
                // after the privacy step.
                PridaNix.getInstance().login(game);
            }
        });
    }

    private static String text(Window window, String name) {
        return ((TextView) window.findViewById(id(name))).getText().toString();
    }

    private void waitLoggedIn() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn != null;
            }
        });
    }

    private void waitFailed() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed != null;
            }
        });
    }

    /** player01 then player02 log in and are saved. */
    private void saveTwoAccounts() throws Exception {
        // Logging in player01 and then player02 leaves player02 as the newest saved account, which
        // both the list and auto-login expect first.
        register("player01", "secret1");
        register("player02", "secret2");
        loginAs("player01", "secret1");
        // Cleared between logins so the second login is not mistaken for the first.
        loggedIn = null;
        loginAs("player02", "secret2");
    }

    /** Whether the SDK has started the login page since the last call. */
    private static boolean loginPageStarted() {
        boolean started = false;
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue. |=
        // keeps the result true once any LoginActivity start is seen, and an intent without a
        // component never matches.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started |= LoginActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void savedAccountsAreListedPickedAndDeleted() throws Exception {
        saveTwoAccounts();
        PridaNix.getInstance().login(game);
        LoginActivity page = openNext(LoginActivity.class);
        // The page prefills the newest account's name.
        assertEquals("player02", text(page.getWindow(), "login_account_edit"));
        page.findViewById(id("account_drop")).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(list).populateItems();
        // The drop list shows the newest account first: player02, then player01.
        assertEquals("player02\nplayer01\n", texts(list));
        // Picking position 1 fills both player01's name and its saved password.
        shadowOf(list).performItemClick(1);
        assertEquals("player01", text(page.getWindow(), "login_account_edit"));
        assertEquals("secret1", text(page.getWindow(), "login_pwd_edit"));

        page.findViewById(id("account_drop")).performClick();
        shadowOf(list).populateItems();
        // The clear button on row 1 asks for confirmation. After delete_sure, only player02
        // remains in the database and in the adapter, and the name field, which showed the deleted
        // player01, now shows player02.
        list.getChildAt(1).findViewById(id("btn_clear")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id("delete_sure")).performClick();
        ArrayList<AccountData> saved = DeviceUtil.getAccountList(game);
        assertEquals(1, saved.size());
        assertEquals("player02", saved.get(0).userName);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("player02", text(page.getWindow(), "login_account_edit"));

        // With no game activity recorded in User, a login click is expected to start MainActivity
        // from the page.
        User.getInstance().setActivity(null);
        page.findViewById(id("login_btn")).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestPlayReportsTheGuestShowsItsPasswordAndSavesIt() throws Exception {
        initAndLogin();
        LoginActivity page = openNext(LoginActivity.class);
        // The first guest attempt fails on a server code, and play_btn must be enabled again so
        // the player can retry.
        server.setCode("login", 1002, "游客登录失败");
        page.findViewById(id("play_btn")).performClick();
        waitFailed();
        assertTrue(page.findViewById(id("play_btn")).isEnabled());
        server.clearCodes();
        page.findViewById(id("play_btn")).performClick();
        waitLoggedIn();
        String name = loggedIn.getUserName();
        assertTrue(name.startsWith("guest"));
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertEquals(name, text(save.getWindow(), "tip_username"));
        String pwd = text(save.getWindow(), "tip_pwd");
        // The guest password shown is exactly six letters or digits.
        assertTrue(pwd.matches("[0-9A-Za-z]{6}"));
        // With external storage unmounted, saving the screenshot fails: the button keeps its save
        // label and a failure toast shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save.findViewById(id("save")).performClick();
        assertEquals("保存截图", text(save.getWindow(), "save"));
        assertEquals("截屏保存失败", ShadowToast.getTextOfLatestToast());
        // After setData on a fresh SaveDialog, the login page is finishing and the newest saved
        // account is the guest with the shown password.
        new SaveDialog(game).setData(name, pwd);
        assertTrue(page.isFinishing());
        AccountData saved = DeviceUtil.getAccountList(game).get(0);
        assertEquals(name, saved.userName);
        assertEquals(pwd, saved.password);
    }

    @Test
    public void autoLoginUsesTheNewestAccountAndOpensTheLoginPageWhenItFails() throws Exception {
        saveTwoAccounts();
        loggedIn = null;
        initAndLogin();
        waitLoggedIn();
        // Auto-login picks the newest saved account, player02, without opening the login page.
        assertEquals("player02", loggedIn.getUserName());
        assertFalse(loginPageStarted());

        // A refused auto-login puts the server message in failed and falls back to opening the
        // login page.
        server.setCode("login", 1002, "账号或密码错误");
        initAndLogin();
        waitFailed();
        assertEquals("账号或密码错误", failed);
        assertTrue(loginPageStarted());

        failed = null;
        // Binding port 0 and then closing the socket gives a local port nothing listens on.
        // Pointing pridanix.server at it makes HttpUtil's connection fail, which must also end on
        // the login page.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("pridanix.server", "http://127.0.0.1:" + closed.getLocalPort());
        initAndLogin();
        waitFailed();
        assertTrue(loginPageStarted());
    }

    @Test
    public void forcedOfflineShowsTheExitDialogAndItsConfirmLogsOut() throws Exception {
        register("player01", "secret1");
        loginAs("player01", "secret1");
        // The identify page is built directly and submitted with an adult id, and the test waits
        // until UserParam records the identification.
        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
        ((EditText) identify.findViewById(id("identify_name_edit"))).setText("张三");
        ((EditText) identify.findViewById(id("identify_id_edit"))).setText("11010119900307123X");
        identify.findViewById(id("identify_commit")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserParam.isHasRealIdentified();
            }
        });

        // The host restarts: its auto-login must wait for need_identify 5 from the init answer.
        server.setInit("need_identify", 5);
        // Every login answer now carries code 5200 with the forced-offline message.
        server.setCode("login", 5200, "您已被强制下线");
        PridaNix.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                loggedOut = true;
            }
        });
        initAndLogin();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The exit dialog is told apart from other dialogs by having an alone_sure view.
                return d != null && d.isShowing() && d.findViewById(id("alone_sure")) != null;
            }
        });
        Window exit = ShadowDialog.getLatestDialog().getWindow();
        assertEquals("您已被强制下线", text(exit, "exit_game"));
        // Only the single confirm button shows, and the two-button row rl_btn is gone.
        assertEquals(View.VISIBLE, exit.findViewById(id("alone_sure")).getVisibility());
        assertEquals(View.GONE, exit.findViewById(id("rl_btn")).getVisibility());
        // One float view is on the game before confirm, and none is left after logout.
        assertEquals(1, floatViews());
        // Confirm is expected to call the logout notifier, and the wait ends once loggedOut is
        // true.
        exit.findViewById(id("alone_sure")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedOut;
            }
        });
        assertEquals(0, floatViews());
    }
}
