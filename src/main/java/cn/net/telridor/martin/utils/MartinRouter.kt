/*
 * Turns URL strings into screen launches. Network URLs open in WebViewActivity after placeholder
 * tokens are replaced. URLs that start with the app's deep-link scheme go to getIntentByUrl, which
 * maps the URI host to a CustomUrl entry and builds the matching intent. Some hosts need a login
 * detour, one shows a share dialog instead, and unsupported hosts show a toast. Both paths add
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. redirect returns true only when it
 * actually started an activity.
 */
package cn.net.telridor.martin.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.router.BaseRouter
import cn.briletia.gumpert.common.router.RouterFlags
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.common.utils.ext.getScreenWidth
import cn.briletia.gumpert.common.utils.ext.toast
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.model.beans.WebShareContent
import cn.net.telridor.martin.ui.account.login.LoginActivity
import cn.net.telridor.martin.ui.account.message.MessageActivity
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.web.WebViewActivity
import java.util.EnumSet
import java.util.Locale

object MartinRouter : BaseRouter() {
    /**
     * Deep-link hosts that can be routed. The host string is matched against these entry names.
     */
    enum class CustomUrl {
        MainPage, Login,
        Web,
        Mine, Message, Share, Wallet;

        companion object {
            /**
             * Matching ignores case and strips underscores from the input. For example,
             * "main_page" and "MAINPAGE" both match MainPage. Any other host returns null.
             */
            fun getUrlByName(name: String): CustomUrl? {
                val pattern = name.toLowerCase(Locale.ROOT).replace("_", "")
                for (url in EnumSet.allOf(CustomUrl::class.java)) {
                    if (url.name.toLowerCase(Locale.ROOT) == pattern)
                        return url
                }
                return null
            }
        }
    }

    /**
     * Read once, when the object is first accessed, so BaseApplication.CONTEXT must be set before
     * that.
     */
    private val DEEPLINK_SCHEME = BaseApplication.CONTEXT.getString(R.string.deep_link_scheme)

    override fun redirect(context: Context, url: String): Boolean {
        return redirect(context, url, RouterFlags.FLAG_SHOW_IN_APP)
    }

    /**
     * A network URL with any flag other than FLAG_SHOW_IN_APP or FLAG_THIRD_PARTY_PAGE falls
     * through to false without starting anything.
     */
    override fun redirect(context: Context, url: String, flag: RouterFlags): Boolean {
        if (url.isEmpty()) return false
        if (URLUtil.isNetworkUrl(url)) {
            val newUrl = preProcessUrl(context, url)
            val showInApp = flag == RouterFlags.FLAG_SHOW_IN_APP || flag == RouterFlags.FLAG_THIRD_PARTY_PAGE
            if (showInApp) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.EXTRA_URL, newUrl)
                // A non-activity context has no task of its own, so the launch needs NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if(flag == RouterFlags.FLAG_THIRD_PARTY_PAGE){
                    intent.putExtra(WebViewActivity.EXTRA_NEED_ORIGIN_UA, true)
                }
                context.startActivity(intent)
                return true
            }
        } else if (isDeepLinkUrl(url)) {
            try {
                val uri = Uri.parse(url)
                val intent = getIntentByUrl(context, uri)
                // A null intent (unknown host, Share, or Wallet) skips the launch, and the method
                // returns false.
                intent?.run {
                    context.startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                Dog.d("RedirectUtil", e.message.toString())
                return false
            }
        }
        return false
    }

    private fun isDeepLinkUrl(url: String?): Boolean {
        // A plain prefix test on the raw string. A null URL gives false.
        return url?.startsWith(DEEPLINK_SCHEME) == true
    }

    private fun preProcessUrl(context: Context, url: String): String? {
        val screenWidth = context.getScreenWidth()//获取屏幕宽度
        // Replaces every occurrence of both tokens. For example, "...?w=_screen_width&p=_platform"
        // on a 1080-pixel-wide screen becomes "...?w=1080&p=android".
        return url.replace(VALUE_SCREEN_WIDTH, "" + screenWidth).replace(VALUE_PLATFORM, "android")
    }

    /**
     * Public entry point for deep-link URIs. It returns null for an unknown host (after a toast)
     * and for Share, which shows a dialog instead of returning an intent.
     */
    fun getIntentByUrl(context: Context, uri: Uri): Intent? {
        val customUrl = uri.host?.let { CustomUrl.getUrlByName(it) }
        var intent: Intent? = null
        // Only MainActivity destinations set this, so an existing instance is brought forward
        // instead of a new one being stacked.
        var addReorder = false
        if (customUrl == null) {
            context.toast("您当前版本不支持，请升级至最新版本")
            return null
        }
        when (customUrl) {
            CustomUrl.Message -> intent = getMessageIntent(context)
            CustomUrl.Mine -> {
                intent = getMinePageIntent(context)
                addReorder = true
            }
            CustomUrl.MainPage -> {
                intent = getBlackLordCardTabIntent(context, uri)
                addReorder = true
            }
            CustomUrl.Web -> {
                intent = getWebIntent(context, uri)
            }
            CustomUrl.Login -> {
                intent = getLogin(context)
            }
            CustomUrl.Share ->{
                showShareDialog(context,uri)
            }
            else -> {
                context.toast("您当前版本不支持，请升级至最新版本")
            }
        }
        // Flags are added after the branch, so each builder can return a bare intent.
        if (intent != null) {
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (addReorder) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }
        return intent
    }

    private fun showShareDialog(activity:Context,uri: Uri){
        // Missing query parameters become empty strings, not null.
        val type = uri.getQueryParameter("type") ?: ""
        val pTitle  = uri.getQueryParameter("title") ?: ""
        val pSummary  = uri.getQueryParameter("summary") ?: ""
        val pImgUrl  = uri.getQueryParameter("imgurl") ?: ""
        val pLink  = uri.getQueryParameter("link") ?: ""
        val shareContent = WebShareContent()
        // Type "2" shares only the image URL. Any other type shares title, summary, link and image
        // together.
        if(type =="2"){
            shareContent.picurl = pImgUrl
        }else{
            shareContent.apply {
                title = pTitle
                summary = pSummary
                link = pLink
                imgurl = pImgUrl
            }
        }

        // The dialog needs a FragmentManager, so other contexts show nothing.
        if(activity is FragmentActivity){
            val shareAction = ShareDataHelper.getUMShareAction(activity,shareContent)
            ShareDialogFactory.showShareDialog(shareAction,activity.supportFragmentManager)
        }
    }

    private fun getMessageIntent(activity: Context): Intent {
        return Intent(activity, MessageActivity::class.java)
    }

    private fun getMinePageIntent(activity: Context): Intent {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabType.MINE)
        return intent
    }

    private fun getMainPageIntent(activity: Activity, uri: Uri): Intent {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    //登录
    private fun getLogin(activity: Context): Intent {
        return Intent(activity, LoginActivity::class.java)
    }

    //主页首页tab
    private fun getBlackLordCardTabIntent(activity: Context, uri: Uri): Intent {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabType.HOME)
        val url = uri.getQueryParameter("page_url")
        val needReload = uri.getBooleanQueryParameter("reload", false)
        intent.putExtra(MainActivity.EXTRA_RELOAD_URL, url)
        intent.putExtra(MainActivity.EXTRA_NEED_RELOAD, needReload)
        return intent
    }

    /**
     * Returns a WebViewActivity intent. When need_login is "1" and the user is not logged in, it
     * returns a LoginActivity intent instead, which names WebViewActivity as the target to open
     * after login. A non-numeric need_login is ignored. The URL and title extras are added to
     * whichever intent was chosen, but only when url is non-empty.
     */
    private fun getWebIntent(activity: Context, uri: Uri): Intent? {
        var intent: Intent? = Intent(activity, WebViewActivity::class.java)
        try {
            val url = uri.getQueryParameter("url")
            val title = uri.getQueryParameter("title")
            val needLogin = uri.getQueryParameter("need_login")
            try {
                if (needLogin != null && needLogin.toInt() == 1) {
                    if (!AccountsManager.isLoggedIn()) {
                        intent = Intent(activity, LoginActivity::class.java)
                        intent.putExtra(LoginActivity.EXTRA_TARGET_CLASS, WebViewActivity::class.java)
                        intent.putExtra(LoginActivity.EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN, true)
                    }
                }
            } catch (e: NumberFormatException) {
            }

            if (!StringUtils.isEmpty(url)) {
                // Not null here, because both branches assign a non-null intent.
                intent!!.putExtra(WebViewActivity.EXTRA_URL, url)
                intent.putExtra(WebViewActivity.EXTRA_TITLE, title)
            }
        } catch (e: Exception) {
        }

        return intent
    }

    const val FLAG_SHOW_INAPP = 1
    const val FLAG_SHOW_IN_BROWSER = 2
    const val FLAG_SATELLINK_THIRD_PARTY_AD = 3
    /**
     * Tokens that preProcessUrl replaces inside network URLs.
     */
    private const val VALUE_SCREEN_WIDTH = "_screen_width"
    private const val VALUE_PLATFORM = "_platform"
    private const val UTF_8 = "UTF-8"
}
