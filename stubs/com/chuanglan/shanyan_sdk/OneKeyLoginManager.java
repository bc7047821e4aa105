/* Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.OneKeyLoginManager (vendor AAR, not served here).
 * There is no carrier behind it. init and getPhoneInfo answer 1022 (ready); openLoginAuth shows no auth page: it reports the
 * page as opened (1000) and then a sign-in (1000) for the fixed test number TEST_PHONE, with a token made on the spot,
 * as {"token":"..."}; the app's server exchanges that token for the number. setFailNext(true) makes the next call fail. */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {
    public static final String TEST_PHONE = "13800000000";
    private static final int OK_PREPARE = 1022;
    private static final int OK_LOGIN = 1000;
    private static final int FAILED = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static volatile boolean sFailNext;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Makes the next init, getPhoneInfo or openLoginAuth call report failure. */
    public static void setFailNext(boolean failNext) {
        sFailNext = failNext;
    }

    private static boolean takeFailure() {
        boolean fail = sFailNext;
        sFailNext = false;
        return fail;
    }

    public void init(Context context, final String appId, final InitListener listener) {
        final boolean fail = takeFailure();
        initialized = !fail;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(fail ? FAILED : OK_PREPARE, fail ? "init failed" : "init ok, app id " + appId);
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final boolean fail = takeFailure() || !initialized;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(fail ? FAILED : OK_PREPARE, fail ? "prefetch failed" : "prefetch ok");
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    public void openLoginAuth(boolean finishOnLogin, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final boolean fail = takeFailure() || !initialized;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    openListener.getOpenLoginAuthStatus(FAILED, "auth page not opened");
                    loginListener.getOneKeyLoginStatus(FAILED, "sign-in failed");
                    return;
                }
                openListener.getOpenLoginAuthStatus(OK_LOGIN, "auth page opened");
                String result;
                try {
                    result = new JSONObject().put("token", UUID.randomUUID().toString().replace("-", "")).toString();
                } catch (JSONException e) {
                    loginListener.getOneKeyLoginStatus(FAILED, e.toString());
                    return;
                }
                Log.i("OneKeyLoginManager", "signed in as " + TEST_PHONE);
                loginListener.getOneKeyLoginStatus(OK_LOGIN, result);
            }
        });
    }

    public void finishAuthActivity() {
    }
}
