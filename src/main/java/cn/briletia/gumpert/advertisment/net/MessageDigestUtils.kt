/*
 * Turns a string into its MD5 digest written as lowercase hex, used to build the request
 * signature.
 */
package cn.briletia.gumpert.advertisment.net

import java.security.MessageDigest

/**
 *  MessageDigest加密工具
 */
object MessageDigestUtils {

    fun md5(str:String): String {
        val hash = MessageDigest.getInstance("MD5").digest(str.toByteArray())
        println("result" + hash.size)
        return toHex(hash)
    }

    /**
     * 把字节转化为16进制小写字符串
     */
    private fun toHex(byteArray: ByteArray): String {
        val sb = StringBuilder()
        for (b in byteArray) {
            // Masking maps signed bytes into the range 0 to 255, so byte -1 prints as ff; a
            // single-digit result such as 10 gets a leading zero and becomes 0a, so every byte
            // yields two characters.
            val i = 0xff and b.toInt()
            val hexStr = Integer.toHexString(i)
            if (hexStr.length == 1) {
                sb.append("0").append(hexStr)
            } else {
                sb.append(hexStr)
            }
        }
        return sb.toString()
    }
}
