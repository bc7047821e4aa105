/*
 * Reads the primary clipboard text and sorts it into a share token, a link or plain search text.
 * getDecryptText gets the text through getTextFromClip, then tries the BRILETIA, TAOBAO and URL
 * extractors in that order. It returns the first non-null TokenDecryptResult and falls back to
 * SEARCH with the whole text. Each extractor compiles its regex again on every call.
 */
package cn.net.telridor.martin.utils

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context

import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.StringUtils
import cn.net.telridor.martin.R

import java.io.Serializable
import java.util.regex.Pattern

object ClipBoardUtil {
    //本应用分享口令正则
    const val PATTERN_BRILETIA = "(?<=X).*?(?=X)"
    //淘宝分享口令正则
    const val PATTERN_TAOBAO = "[^\\w\\x20-\\x7E][A-Za-z0-9]{8,12}[^\\w\\x21-\\x7e]"
    //链接正则
    const val PATTERN_URL = "[a-zA-z]+://[^\\s]*[a-zA-z0-9]"

    /**
     * Each symbol in turn replaces X in PATTERN_BRILETIA, so a token is the shortest text between
     * two copies of the same symbol; array order decides which symbol is tried first.
     */
    private val LIMBOS = arrayOf("฿", "₩", "₢", "€", "₤", "₪")

    @Volatile
    var NEED_BLOCK_DIALOG = false

    /**
     * 获取剪贴板中的字符串
     */
    private fun getTextFromClip(context: Context): String {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboardManager.hasPrimaryClip()) {
            return ""
        }
        val clipData = clipboardManager.primaryClip
        val clipDescription = clipboardManager.primaryClipDescription ?: return ""
        // Only a clip whose first MIME type is plain text or HTML is read, and only its first
        // item; anything else yields "".
        if (clipDescription.mimeTypeCount > 0 && (ClipDescription.MIMETYPE_TEXT_PLAIN == clipDescription.getMimeType(0) || ClipDescription.MIMETYPE_TEXT_HTML == clipDescription.getMimeType(0))) {
            val item = clipData!!.getItemAt(0)
            val text = item ?: return ""
            return if (text.text == null) "" else text.text.toString()
        }
        return ""
    }

    fun clearClipBoard(context: Context) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""))
    }

    /**
     * The app name must appear in rawText before any symbol is tried. For example "…€abc€…"
     * matches "abc" without the delimiters, because lookbehind and lookahead do not consume them.
     * The loop stops at the first symbol whose pattern finds a match, even an empty one, and an
     * empty match returns null.
     */
    private fun decryptBriletiaToken(rawText: String): TokenDecryptResult? {
        var matched = ""
        val appName = BaseApplication.CONTEXT.getString(R.string.app_name)
        if (rawText.contains(appName)) {
            for (limbo in LIMBOS) {
                if (rawText.contains(limbo)) {
                    val pattern = Pattern.compile(PATTERN_BRILETIA.replace("X", limbo))
                    val matcher = pattern.matcher(rawText)
                    if (matcher.find()) {
                        matched = matcher.group(0)
                        break
                    }
                }
            }
        }
        return if (matched.isNotEmpty()) {
            TokenDecryptResult(TokenType.BRILETIA, matched, rawText)
        } else null
    }

    /**
     * Matches 8 to 12 letters or digits framed by one character on each side, and group(0)
     * includes both framing characters. The left one can be neither a word character nor printable
     * ASCII. The right one may also be a space.
     */
    private fun decryptTaoBaoToken(rawText: String): TokenDecryptResult? {
        var matched = ""
        val pattern = Pattern.compile(PATTERN_TAOBAO)
        val matcher = pattern.matcher(rawText)
        if (matcher.find()) {
            matched = matcher.group(0)
        }
        return if (matched.isNotEmpty()) {
            TokenDecryptResult(TokenType.TAOBAO, matched, rawText)
        } else null
    }

    /**
     * The match is greedy, so it runs from the scheme and "://" to the last letter or digit before
     * whitespace.
     */
    private fun decryptURLToken(rawText: String): TokenDecryptResult? {
        var matched = ""
        val pattern = Pattern.compile(PATTERN_URL)
        val matcher = pattern.matcher(rawText)
        if (matcher.find()) {
            matched = matcher.group(0)
        }
        return if (matched.isNotEmpty()) {
            TokenDecryptResult(TokenType.URL, matched, rawText)
        } else null
    }

    /**
     * Returns null only for empty clipboard text; any other text gives a result, so SEARCH is the
     * catch-all.
     */
    fun getDecryptText(context: Context): TokenDecryptResult? {
        Dog.d("ClipBoardUtil", "getDecryptText :")
        val rawText = getTextFromClip(context)
        if (StringUtils.isEmpty(rawText)) {
            return null
        }
        Dog.d("ClipBoardUtil", "getDecryptText :$rawText")
        //本应用口令
        val briletiaToken = decryptBriletiaToken(rawText)
        if (briletiaToken != null) {
            return briletiaToken
        }
        //淘宝
        val taoBaoToken = decryptTaoBaoToken(rawText)
        if (taoBaoToken != null) {
            return taoBaoToken
        }
        //URL
        val urlTokenDecryptResult = decryptURLToken(rawText)
        return if (urlTokenDecryptResult != null) {
            urlTokenDecryptResult
        } else TokenDecryptResult(TokenType.SEARCH, rawText, rawText)
    }

    enum class TokenType {
        BRILETIA, TAOBAO, URL, SEARCH
    }

    /**
     * For SEARCH, matchedContent equals originContent.
     */
    data class TokenDecryptResult(
            var type: TokenType = TokenType.BRILETIA,
            var matchedContent: String = "",
            var originContent: String = ""
    ) : Serializable
}
