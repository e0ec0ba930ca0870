// Stand-in for the sign-in service: accounts and the signed-in account live in the stand-in cloud.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import org.json.JSONObject;

import standin.StandInCloud;

public class LoginBusiness {
    public static boolean isLogin() {
        return StandInCloud.get().currentAccount() != null;
    }

    public static UserInfo getUserInfo() {
        JSONObject account = StandInCloud.get().currentAccount();
        if (account == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = account.optString("identityId");
        info.userNick = account.optString("nickName");
        info.userPhone = account.optString("phone");
        info.userEmail = account.optString("email");
        return info;
    }

    /** Signs in with a login name (phone or email) and password; the callback comes on a background thread. */
    public static void login(final String loginName, final String password, final ILoginCallback callback) {
        StandInCloud.deliver(() -> {
            String error = StandInCloud.get().signIn(loginName, password);
            if (error == null) {
                callback.onLoginSuccess();
            } else {
                callback.onLoginFailed(401, error);
            }
        });
    }

    /** The answer comes on the caller's Looper when it has one (the screens show a Toast in it), else on a background thread. */
    public static void logout(final ILogoutCallback callback) {
        final Handler caller = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        StandInCloud.deliver(() -> {
            StandInCloud.get().signOut();
            if (caller != null) {
                caller.post(callback::onLogoutSuccess);
            } else {
                callback.onLogoutSuccess();
            }
        });
    }
}
