package cn.briletia.core.utils

object StringUtils {
    /** null or only blanks */
    fun isEmpty(str: String?): Boolean = str == null || str.trim { it <= ' ' }.isEmpty()

    fun isNotEmpty(str: String?): Boolean = !isEmpty(str)
}
