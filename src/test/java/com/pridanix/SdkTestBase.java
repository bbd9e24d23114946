/*
 * Shared setup for the SDK tests. Before each test it starts a new AccountServer and points the
 * SDK at it through the pridanix.server property. It also clears the SDK singletons and static
 * flags, builds a plain host activity and installs a LoginNotifier that records into loggedIn,
 * failed and cancelled. Tests register accounts directly on the server, log in through
 * DefaultLogin, and step the main looper with waitFor until an answer arrives; afterwards the
 * property is cleared and the server stopped.
 */
package com.pridanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gamesdk.stub.AccountServer;
import com.pridanix.bean.UserInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.login.DefaultLogin;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A fresh stand-in server per test, the SDK pointed at it, the SDK's static state reset, and
 * helpers to wait for answers and to open the pages the SDK starts.
 */
public abstract class SdkTestBase {
    /**
     * Started fresh for each test; its url() is what the SDK and register() talk to.
     */
    protected AccountServer server;
    /** The host game's activity. */
    protected Activity game;
    /** What the SDK reported to the host's LoginNotifier. */
    protected UserInfo loggedIn;
    /**
     * Message from the last onFailed; null until a failure is reported.
     */
    protected String failed;
    protected boolean cancelled;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
        System.setProperty("pridanix.server", server.url());
        // Nulls the static instance field of each singleton by reflection, so no SDK object
        // carries state from one test into the next.
        for (String name : new String[]{"com.pridanix.sdk.User", "com.pridanix.sdk.Sdk", "com.pridanix.sdk.PridaNix", "com.pridanix.sdk.Online"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The static flags go back to their starting values: not stopped, exit dialog dismissed,
        // no privacy, identity or guest state, and no token.
        Sdk.isStop = false;
        Sdk.exitDialogDismissed = true;
        UserParam.setPrivacy(0);
        UserParam.setNeedIdentify(0);
        UserParam.setToken(null);
        UserParam.setIsGuest(0);
        UserParam.setHasRealIdentified(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The User singleton is given this test's host activity before the notifier is set.
        User.getInstance().setActivity(game);
        PridaNix.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                loggedIn = userInfo;
            }

            @Override
            public void onH5Success(String data) {
            }

            @Override
            public void onFailed(String message, String trace) {
                failed = message;
            }

            @Override
            public void onCancel() {
                cancelled = true;
            }
        });
    }

    @After
    public void stopServer() {
        System.clearProperty("pridanix.server");
        server.stop();
    }

    /**
     * Resolves a view id from its resource name, so tests can address views by name.
     */
    protected static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    /** Registers an account on the server directly, as another device would. */
    protected void register(String openId, String password) throws Exception {
        // Built and signed as the SDK does: the MD5 of the password and source DEFAULT, then a
        // sign over these three. Each value is URL-encoded into the query, and the reply body is
        // never read.
        HashMap<String, Object> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("password", DeviceUtil.getMD5(password));
        params.put("source", "DEFAULT");
        params.put("sign", DeviceUtil.getSign(params));
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
        }
        InputStream in = new URL(server.url() + "/register.php?" + query).openStream();
        in.close();
    }

    /** Logs the game in through the SDK's account login and waits for the answer. */
    protected void loginAs(String openId, String password) throws Exception {
        // The fields the login page sends, with the plain password under passwordsee and fromAuto
        // set to 1. loggedIn must be null beforehand, or the wait returns at once; this is why
        // tests clear it before a second login.
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "DEFAULT");
        params.put("open_id", openId);
        params.put("password", DeviceUtil.getMD5(password));
        params.put("passwordsee", password);
        params.put("fromAuto", 1);
        new DefaultLogin().callLogin(game, params);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn != null;
            }
        });
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of an idle and a 10 ms sleep give about 10 s. The idle runs the answers
        // posted to the main looper, and the real sleep gives request threads time to finish.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next activity that the app starts and opens it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Class<T> type) throws Exception {
        // The first activity found on the application's queue must be of the expected class, or
        // the test fails with its name; it is then built and set up with the SDK's own intent.
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = app.getNextStartedActivity();
                return next[0] != null;
            }
        });
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** How many float views the game's window holds. */
    protected int floatViews() {
        // Counts only direct children of the decor view, where the float view is added.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            count += decor.getChildAt(i) instanceof FloatView_util ? 1 : 0;
        }
        return count;
    }

    /** All the texts that a view tree shows, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Hidden views and their subtrees are skipped, and each non-empty TextView adds one line
        // in tree order; for example, a visible list with rows a and b gives "a\nb\n".
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
