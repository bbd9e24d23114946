/*
 * Checks the rules the flows depend on, each on its own: the form pages refuse bad input with a
 * toast before sending anything, and DeviceUtil's signing, hashing and format rules hold. It also
 * covers the single saved-account row, the first-login-of-the-day flag and HttpUtil's error path.
 * The form tests press a button and compare the latest toast, then nothingAnswered waits and idles
 * to show that no request went out. call() goes straight to HttpUtil, waits for either callback
 * and records the thread it ran on, so the error test can check that answers arrive on the main
 * thread.
 */
package com.pridanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.ModifyActivity;
import com.pridanix.activity.RegistActivity;
import com.pridanix.activity.SetUsernameActivity;
import com.pridanix.constant.ApiUrls;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.JsonCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The rules the jobs rest on: form checks, the request signature, the saved-account row, the
 * first-login-of-the-day flag, the HTTP error path and the account/password formats.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends SdkTestBase {
    /**
     * The thread the last JsonCallback method ran on, recorded by call().
     */
    private Thread callbackThread;

    private static void type(Activity page, String field, String text) {
        ((EditText) page.findViewById(id(field))).setText(text);
    }

    /**
     * Compares the latest toast text, which stays the same when no new toast appears, so each
     * expected message here differs from the one before it.
     */
    private static void tap(Activity page, String button, String toast) {
        page.findViewById(id(button)).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Any request the forms had sent would have been answered by now with a toast or a notifier call. */
    private void nothingAnswered() throws Exception {
        // Counts toasts, then waits a second and idles the main looper; a request sent by any form
        // would have come back by then as a toast or a LoginNotifier call.
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(loggedIn);
        assertNull(failed);
    }

    /** Sends through HttpUtil; gives the JSONObject answer or the error text. */
    private Object call(String url, HashMap<String, Object> params) throws Exception {
        // Either callback fills the one-element array that waitFor polls, so the call returns on
        // success and on error alike.
        final Object[] got = new Object[1];
        HttpUtil.sendGetRequest(url, params, new JsonCallback(game) {
            @Override
            public void callbackSuccess(JSONObject answer) {
                callbackThread = Thread.currentThread();
                got[0] = answer;
            }

            @Override
            public void callbackError(String message) {
                callbackThread = Thread.currentThread();
                got[0] = message;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        return got[0];
    }

    @Test
    public void loginAndRegistFormsRefuseBadInputWithoutARequest() throws Exception {
        register("player01", "secret1");
        // The login checks run in order: account, then password, then the agreement.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "login_btn", "请输入账号");
        type(login, "login_account_edit", "player01");
        // Presses of login_btn are spaced by 1.1 s; the regist_btn presses below are not.
        Thread.sleep(1100);
        tap(login, "login_btn", "请输入密码");
        type(login, "login_pwd_edit", "secret1");
        Thread.sleep(1100);
        tap(login, "login_btn", "请先阅读并同意《用户协议》和《隐私政策》");

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // ab-cdef fails the account format because of its hyphen, and secret_1 fails the password
        // format because of its underscore; with both fields valid, the agreement toast comes
        // last.
        type(regist, "regist_account_edit", "ab-cdef");
        type(regist, "regist_pwd_edit", "secret1");
        tap(regist, "regist_btn", "账号格式不对");
        type(regist, "regist_account_edit", "player02");
        type(regist, "regist_pwd_edit", "secret_1");
        tap(regist, "regist_btn", "密码格式不对");
        type(regist, "regist_pwd_edit", "secret1");
        tap(regist, "regist_btn", "请先阅读并同意《用户协议》和《隐私政策》");
        nothingAnswered();
    }

    @Test
    public void accountPagesRefuseBadInputWithoutARequest() throws Exception {
        // Each page reaches its check with the other fields valid: a confirm password that
        // differs, a new password equal to the old one, and an ID number with no real name.
        SetUsernameActivity bind = Robolectric.buildActivity(SetUsernameActivity.class).setup().get();
        type(bind, "set_account_edit", "player03");
        type(bind, "set_pwd_edit", "secret1");
        type(bind, "set_pwd_edit_sure", "secret2");
        tap(bind, "set_commit", "两次输入密码不一致");

        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        type(modify, "old_pwd_edit", "secret1");
        type(modify, "new_pwd_edit", "secret1");
        type(modify, "sure_pwd_edit", "secret1");
        tap(modify, "modify_commit", "新旧密码不能一致");

        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
        type(identify, "identify_id_edit", "11010119900101123X");
        tap(identify, "identify_commit", "真实姓名不能为空");
        nothingAnswered();
    }

    @Test
    public void signIsMd5OfSortedParamsAndTheServerChecksIt() throws Exception {
        HashMap<String, Object> small = new HashMap<>();
        // The keys are put in out of order, so the digest matches only if getSign sorts them; the
        // name with a space and non-ASCII text shows that values are signed as given.
        small.put("time", 1700000000000L);
        small.put("open_id", "player01");
        small.put("os", "android");
        small.put("name", "张 三");
        // md5 of "name=张 三&open_id=player01&os=android&time=1700000000000"
        assertEquals("08e4ffb0b3355f7d4e93a6a043dbb787", DeviceUtil.getSign(small));

        register("player01", "secret1");
        // A login built by hand from getBaseParams plus the account fields and signed last. The
        // server answers 0 for it and 1000 once time changes after signing, so the server checks
        // the sign against the other parameters.
        HashMap<String, Object> params = DeviceUtil.getBaseParams(game);
        params.put("source", "DEFAULT");
        params.put("open_id", "player01");
        params.put("password", DeviceUtil.getMD5("secret1"));
        params.put("sign", DeviceUtil.getSign(params));
        assertEquals(0, ((JSONObject) call(ApiUrls.loginUrl, params)).getInt("code"));
        params.put("time", 1L); // changed after signing
        assertEquals(1000, ((JSONObject) call(ApiUrls.loginUrl, params)).getInt("code"));
    }

    @Test
    public void loggingInAgainUpdatesTheOneSavedRow() throws Exception {
        // Changes the password on the server with a signed request, then logs in with the new one;
        // the one saved row must now hold the new token, a later time and the new plain password.
        register("player01", "secret1");
        loginAs("player01", "secret1");
        String[] first = savedRow();
        // The password is changed on another device.
        HashMap<String, Object> change = DeviceUtil.getBaseParams(game);
        change.put("token", loggedIn.getToken());
        change.put("password", DeviceUtil.getMD5("secret1"));
        change.put("new_password", DeviceUtil.getMD5("secret2"));
        change.put("re_password", DeviceUtil.getMD5("secret2"));
        change.put("sign", DeviceUtil.getSign(change));
        assertEquals(0, ((JSONObject) call(ApiUrls.changePasswordUrl, change)).getInt("code"));

        loggedIn = null;
        loginAs("player01", "secret2");
        String[] second = savedRow();
        assertEquals(loggedIn.getToken(), second[0]);
        assertFalse(second[0].equals(first[0]));
        assertTrue(Long.parseLong(second[1]) > Long.parseLong(first[1]));
        assertEquals("secret2", second[2]);
    }

    /** token, time and password of the only saved account, player01. */
    private String[] savedRow() {
        // Reads account_table directly; there must be exactly one row.
        SQLiteDatabase db = new AccountDbHelper(game).getReadableDatabase();
        Cursor cursor = db.rawQuery("select id,token,time,password from account_table", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The row id is the open id followed by the source, here player01 and DEFAULT.
        assertEquals("player01DEFAULT", cursor.getString(0));
        String[] row = {cursor.getString(1), cursor.getString(2), cursor.getString(3)};
        cursor.close();
        db.close();
        return row;
    }

    @Test
    public void firstLoginOfTheDayHoldsUntilALoginIsSavedToday() throws Exception {
        // True with no login saved, false after a saved login today, and true again once
        // LastLoginTime holds an old date, so the stored date is compared with today.
        assertTrue(DeviceUtil.isTodayFirstLogin(game));
        register("player01", "secret1");
        loginAs("player01", "secret1");
        assertFalse(DeviceUtil.isTodayFirstLogin(game));
        game.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE).edit()
                .putString("LoginTime", "2000-01-01").commit();
        assertTrue(DeviceUtil.isTodayFirstLogin(game));
    }

    @Test
    public void unreachableOrFailingServerGivesTheErrorOnTheMainThread() throws Exception {
        // First, a request to a missing.php path must come back as the error text HTTP 404, on the
        // main looper's thread.
        HashMap<String, Object> params = DeviceUtil.getBaseParams(game);
        params.put("sign", DeviceUtil.getSign(params));
        Object answer = call("https://account.gamesdk.example/missing.php", params);
        assertEquals("HTTP 404", answer);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);

        // Port 0 gets a free port, and closing the socket leaves nothing listening there; with
        // pridanix.server pointed at it, the login comes back as an error string, again on the
        // main thread.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("pridanix.server", "http://127.0.0.1:" + socket.getLocalPort());
        callbackThread = null;
        answer = call(ApiUrls.loginUrl, params);
        assertTrue(answer instanceof String);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void accountAndPasswordFormats() {
        // Accounts take 6 to 20 characters of letters, digits or underscore, and a hyphen is
        // refused; passwords take 6 to 20 letters or digits, and an underscore is refused. The 20-
        // and 21-character cases mark the upper bound.
        assertFalse(DeviceUtil.isUserNameCorrect("abcde"));
        assertTrue(DeviceUtil.isUserNameCorrect("abc_12"));
        assertTrue(DeviceUtil.isUserNameCorrect("a1234567890123456789"));
        assertFalse(DeviceUtil.isUserNameCorrect("a12345678901234567890"));
        assertFalse(DeviceUtil.isUserNameCorrect("abc-12"));
        assertFalse(DeviceUtil.isPwdCorrect("abc12"));
        assertTrue(DeviceUtil.isPwdCorrect("ABC123"));
        assertTrue(DeviceUtil.isPwdCorrect("a1234567890123456789"));
        assertFalse(DeviceUtil.isPwdCorrect("a12345678901234567890"));
        assertFalse(DeviceUtil.isPwdCorrect("abc_12"));
    }
}
