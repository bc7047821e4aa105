/*
 * Collects stateless string helpers for an Android app: blank and "null" checks, phone-number
 * matching, truncation, number formatting through BigDecimal and String.format, comma joining of
 * sets, and building Spannable text that shrinks currency signs, decimals or unit suffixes. No
 * state is shared, so the functions can be called in any order. Each scale function wraps its
 * input in a new SpannableString and shrinks a range found by indexOf with RelativeSizeSpan. When
 * the marker character is absent, the text comes back unstyled.
 */
package cn.briletia.gumpert.common.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan

import java.math.BigDecimal
import java.util.regex.Pattern

import kotlin.jvm.JvmOverloads

object StringUtils {
    /**
     * 判断字符串是否为空
     * @param str 字符串（可以为null）
     * @return 如果字符串为null或只包含空格(unicode编码小于等于0x0020)，则返回true，否则返回false
     */
    fun isEmpty(str: String?): Boolean {
        // Trimming drops every char at or below a space, so tabs, newlines and other control chars
        // count as blank; e.g. "\t\n " gives true.
        return str == null || str.trim { it <= ' ' }.isEmpty()
    }

    /**
     * 判断字符串是否字符串"null"
     * @param str 字符串（可以为null）
     * @return 如果字符串为"null"则返回true      否则false
     */
    fun isNullString(str: String?): Boolean {
        // Matches the literal word in any letter case, so "NULL" is true, while a real null gives
        // false.
        return "null".equals(str, ignoreCase = true)
    }

    /**
     * @return 字符串是否非空 ture:非空  false:为空
     */
    fun isNotEmpty(str: String?): Boolean {
        return str != null && str.trim { it <= ' ' }.isNotEmpty()
    }

    /**
     * 验证手机号格式是否正确
     *
     * @param mobiles 需要校验的字符串
     */
    fun isValidPhoneNumber(mobiles: String?): Boolean {

        if (mobiles == null) return false

        // The pattern is compiled on each call and needs a leading 1 plus exactly ten more digits;
        // e.g. "10000000000" matches, but ten digits or a "+" prefix do not.
        val p = Pattern.compile("^1\\d{10}$")
        val m = p.matcher(mobiles)
        return m.matches()
    }

    /**
     * @param ch 字符
     * @return 字符是否是半角字符
     */
    fun isHalfWidthChar(ch: Char): Boolean {
        // Accepts ASCII from space through 127 and the fullwidth-block halfwidth forms U+FF61 to
        // U+FF9F; control chars below space are rejected.
        return ch in ' '..127.toChar() || ch in '\uff61'..'\uff9f'
    }

    /**
     * @param str     字符串
     * @param newSize 新长度
     * @return 长度超过新长度时截断后的字符串，否则为原字符串
     */
    fun resize(str: String?, newSize: Int): String? {
        if (null != str) {
            if (str.length > newSize) {
                val sb = StringBuilder(str)
                // setLength keeps the first newSize chars; e.g. "abcdef" with 4 gives "abcd".
                sb.setLength(newSize)
                return sb.toString()
            } else {
                return str
            }
        }
        return str
    }

    /**
     * 输出纯数字（去掉数字前面的0和后面的.0等）
     */
    fun getPrettyNumber(number: String): String {
        var number = number
        try {
            // The round trip through Double and BigDecimal drops leading and trailing zeros, and
            // toPlainString avoids exponent form; e.g. "007.50" gives "7.5" and "100.0" gives
            // "100".
            number = BigDecimal.valueOf(number.toDouble()).stripTrailingZeros().toPlainString()
        } catch (e: Exception) {
            // Any parse failure, such as "abc", yields an empty result instead of throwing.
            number = ""
        }

        return number
    }

    /**
     * 数字格式化位浮点数，可指定精度，符号类型，总位数，空位填充类型
     */
    @JvmOverloads
    fun formatNumber(num: Double, precision: Int, signType: SignType = SignType.NONE, totalDigit: Int = -1, fillType: FillType = FillType.ALGIN_LEFT): String {
        // Builds a Formatter spec piece by piece; e.g. SIGN, precision 2, totalDigit 8 and
        // FILL_ZERO give "%+08.2f", so 3.14159 prints "+0003.14".
        val pattern = StringBuilder()
        pattern.append("%")
        if (signType == SignType.SIGN) {
            pattern.append("+")
        } else if (signType == SignType.NEGTIVE) {
            // The space flag puts a blank before non-negative values, while negatives keep their
            // minus.
            pattern.append(" ")
        }

        // A negative precision skips both width and precision, leaving "%f" with its default six
        // decimals.
        if (precision >= 0) {
            //总位数不大于小数位数时不处理
            if (totalDigit > precision) {
                //FILL_ZERO = 0;ALGIN_LEFT = 1;ALGIN_RIGHT = 2;
                if (fillType == FillType.FILL_ZERO) {
                    pattern.append("0")
                } else if (fillType == FillType.ALGIN_LEFT) {
                    pattern.append("-")
                }
                // The width counts the whole output, including the sign and the point; ALGIN_RIGHT
                // adds no flag, so Formatter pads with spaces on the left.
                pattern.append(totalDigit)
            }
            pattern.append(".")
            pattern.append(precision)
        }
        pattern.append("f")
        try {
            // Without an explicit locale, the default locale picks the decimal separator; if
            // formatting throws, num's plain toString is returned.
            return String.format(pattern.toString(), num)
        } catch (e: Exception) {
            return "" + num
        }

    }

    enum class SignType {
        NONE, //不添加符号
        SIGN,     //加号
        NEGTIVE   //负数符号
    }

    enum class FillType {
        FILL_ZERO,
        ALGIN_LEFT,
        ALGIN_RIGHT;
    }

    /**
     * 将set内容转化为字符串
     */
    fun setToStringWithComma(dataSet: Set<*>?): String? {
        if (dataSet == null) {
            return null
        }

        val sb = StringBuilder()
        // Elements follow the set's iteration order, and null elements append as "null".
        for (data in dataSet) {
            sb.append(data)
            sb.append(",")
        }

        // Only the trailing comma is removed; an empty set leaves nothing to remove.
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    /**
     * 对人民币金额加小数位显示
     */
    fun scaleAmount(amountStr: String): Spannable {
        var sizeSpan: SpannableString
        // The halfwidth sign is tried first, then the fullwidth one. The span runs from index 0
        // through the sign, so "-¥5" shrinks "-¥" to 70%.
        var indexOfSign = amountStr.indexOf("¥", 0, false)
        //范围设置
        if (indexOfSign < 0) {
            indexOfSign = amountStr.indexOf("￥", 0, false)
        }

        if (indexOfSign >= 0) {
            sizeSpan = SpannableString(amountStr)
            sizeSpan.setSpan(RelativeSizeSpan(0.7f), 0, indexOfSign + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            sizeSpan = SpannableString(amountStr)
        }
        return sizeSpan
    }

    /**
     * Works like the one-argument form, but the caller picks the size factor applied from the
     * start through the sign.
     */
    fun scaleAmount(amountStr: String, scale: Float): Spannable {
        val sizeSpan: SpannableString
        var indexOfSign = amountStr.indexOf("¥", 0, false)
        //范围设置
        if (indexOfSign < 0) {
            indexOfSign = amountStr.indexOf("￥", 0, false)
        }
        if (indexOfSign >= 0) {
            sizeSpan = SpannableString(amountStr)
            sizeSpan.setSpan(RelativeSizeSpan(scale), 0, indexOfSign + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            sizeSpan = SpannableString(amountStr)
        }
        return sizeSpan
    }

    /**
     * 对人民币金额加小数位显示
     */
    fun scaleAmountDecimal(amountStr: String): Spannable {
        var sizeSpan: Spannable
        var amountStr = amountStr
        var indexOfSign = amountStr.indexOf("¥", 0, false)
        //范围设置
        if (indexOfSign < 0) {
            indexOfSign = amountStr.indexOf("￥", 0, false)
        }
        if (indexOfSign >= 0) {
            sizeSpan = SpannableString(amountStr)
            sizeSpan.setSpan(RelativeSizeSpan(0.7f), 0, indexOfSign + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            sizeSpan = SpannableString(amountStr)
        }

        // The text is unchanged by spans, so this only locates the first point; e.g. "¥12.50" ends
        // with "¥" and ".50" at 70% and "12" at full size.
        amountStr = sizeSpan.toString()

        val indexOfPoint = amountStr.indexOf(".", 0, false)
        if (indexOfPoint >= 0) {
            // Copying the Spanned keeps the sign span, so both shrinks apply together.
            val tmpSpan = SpannableString(sizeSpan)
            tmpSpan.setSpan(RelativeSizeSpan(0.7f), indexOfPoint, sizeSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sizeSpan = tmpSpan
        } else {
            sizeSpan = SpannableString(sizeSpan)
        }
        return sizeSpan
    }

    fun scaleMoney(amountStr: String): Spannable {
        val sizeSpan: SpannableString
        //范围设置
        var indexOf1 = amountStr.indexOf("元", 0, false)
        if (indexOf1 < 0) {
            indexOf1 = amountStr.indexOf("元", 0, false)
        }
        if (indexOf1 >= 0) {
            sizeSpan = SpannableString(amountStr)
            // Shrinks from the first 元 to the end to half size; e.g. in "100元/月" the part "元/月" is
            // scaled.
            sizeSpan.setSpan(RelativeSizeSpan(0.5f), indexOf1, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            sizeSpan = SpannableString(amountStr)
        }
        return sizeSpan
    }

    fun scaleMoney2(amountStr: String): Spannable {
        var sizeSpan: SpannableString
        //范围设置
        var indexOf1 = amountStr.indexOf("元", 0, false)
        if (indexOf1 < 0) {
            indexOf1 = amountStr.indexOf("元", 0, false)
        }
        if (indexOf1 >= 0) {
            sizeSpan = SpannableString(amountStr)
            // Uses the same 元-to-end range as scaleMoney, but at 70%.
            sizeSpan.setSpan(RelativeSizeSpan(0.7f), indexOf1, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            sizeSpan = SpannableString(amountStr)
        }
        val s = sizeSpan.toString()
        var tmpSpan: Spannable
        indexOf1 = s.indexOf("+", 0, false);
        if (indexOf1 >= 0) {
            tmpSpan = SpannableString(sizeSpan)
            // The copy keeps the 元 span and also shrinks everything before the first "+", not the
            // plus itself; e.g. "送+20元" keeps "+20" at full size.
            tmpSpan.setSpan(RelativeSizeSpan(0.7f), 0, indexOf1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            tmpSpan = SpannableString(sizeSpan)
        }
        return tmpSpan
    }
}
