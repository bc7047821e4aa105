/*
 * Holds the login token and current UserInfo in volatile fields, loaded from SharedPreferences
 * when the object is first used. The onUserLoggedIn, onUserInfoChanged and onUserLoggedOut methods
 * update memory first, then preferences, then post a LiveEventBus event. Observers therefore read
 * the new state when notified. Being logged in means having a non-empty token, independent of the
 * user object. Refresh and unregister launch background tasks that call back into these methods on
 * the main thread.
 */
package cn.net.telridor.martin.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.JsonUtils
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.net.telridor.martin.event.UserInfoChangedEvent
import cn.net.telridor.martin.event.UserLoginEvent
import cn.net.telridor.martin.event.UserLogoutEvent
import cn.net.telridor.martin.model.beans.IUserStateRelayData
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.beans.UserInfo
import cn.net.telridor.martin.ui.account.login.LoginActivity
import com.google.gson.JsonSyntaxException
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 账户状态：token 与用户信息保存在 SharedPreferences 中，重启后仍然有效
 */
object AccountsManager {

    private const val PREF_USER_TOKEN = "PREF_USER_TOKEN"
    private const val PREF_USER_INFO = "PREF_USER_INFO"

    /**
     * An empty string means logged out; it is read once when the object initialises.
     */
    @Volatile
    private var mToken: String = BaseApplication.CONTEXT.getSpValue(PREF_USER_TOKEN, "")

    /**
     * Can stay null while a token exists, if the saved JSON fails to parse.
     */
    @Volatile
    private var mUser: UserInfo? = null

    init {
        val data: String = BaseApplication.CONTEXT.getSpValue(PREF_USER_INFO, "")
        // Logout stores an empty string, so there is nothing to parse. A JsonSyntaxException is
        // swallowed, leaving mUser null.
        if (data.isNotEmpty()) {
            try {
                mUser = JsonUtils.fromJson(data, UserInfo::class.java)
            } catch (e: JsonSyntaxException) {
            }
        }
    }

    fun isLoggedIn(): Boolean {
        return mToken.isNotEmpty()
    }

    fun getUserToken(): String {
        return mToken
    }

    fun getCurrentUser(): UserInfo? {
        return mUser
    }

    /**
     * 登录成功，保存 token 和用户信息
     */
    fun onUserLoggedIn(loginResponse: LoginResponse) {
        // A missing user_info is replaced by a default UserInfo, so getCurrentUser is non-null
        // after any login.
        val user = loginResponse.user_info ?: UserInfo()
        mToken = loginResponse.token
        BaseApplication.CONTEXT.putSpValue(PREF_USER_TOKEN, mToken)
        saveUser(user)
        LiveEventBus.get(UserLoginEvent::class.java).post(UserLoginEvent(user))
    }

    fun onUserInfoChanged(user: UserInfo) {
        saveUser(user)
        LiveEventBus.get(UserInfoChangedEvent::class.java).post(UserInfoChangedEvent(user))
    }

    fun onUserLoggedOut() {
        // Writes empty strings instead of removing keys, which the init block and isLoggedIn treat
        // as logged out.
        mToken = ""
        mUser = null
        BaseApplication.CONTEXT.putSpValue(PREF_USER_TOKEN, "")
        BaseApplication.CONTEXT.putSpValue(PREF_USER_INFO, "")
        LiveEventBus.get(UserLogoutEvent::class.java).post(UserLogoutEvent())
    }

    fun refreshUserInfo() {
        // Fire-and-forget on IO; RefreshUserInfoTask updates the user only when the request
        // succeeds.
        AppScope.launch(Dispatchers.IO, block = RefreshUserInfoTask())
    }

    /**
     * 注销账户，成功后退出登录
     */
    fun onUserUnregister(): Job {
        // Returns the Job so callers can wait for or cancel the unregister before logout happens.
        return AppScope.launch(Dispatchers.IO, block = UnregisterUserTask())
    }

    fun toLogin(context: Context) {
        val intent = Intent(context, LoginActivity::class.java)
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * 未登录时去登录
     */
    fun checkUserStateAndJump(context: Context) {
        if (!isLoggedIn()) {
            toLogin(context)
        }
    }

    /**
     * 需要登录且未登录时去登录，否则跳转到目标页
     */
    fun checkUserStateAndJump(context: Context, data: IUserStateRelayData) {
        // Routes to the target even when logged out, provided the data says no login is needed.
        if (data.needLogin() && !isLoggedIn()) {
            toLogin(context)
        } else {
            RouterManager.route(context, data.getTargetUrl())
        }
    }

    private fun saveUser(user: UserInfo) {
        mUser = user
        BaseApplication.CONTEXT.putSpValue(PREF_USER_INFO, JsonUtils.toJsonString(user))
    }
}
