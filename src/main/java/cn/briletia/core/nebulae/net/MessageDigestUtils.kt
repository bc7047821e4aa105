/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and formats the 16
 * result bytes as a 32-character lowercase hex string through toHex.
 */
package cn.briletia.core.nebulae.net

import java.security.MessageDigest

object MessageDigestUtils {
    fun md5(str:String):String{
        val msgDigest = MessageDigest.getInstance("MD5")
        val result = msgDigest.digest(str.toByteArray())
        println("result${result.size}")
        return toHex(result)
    }

    private fun toHex(byteArray: ByteArray): String {
        val result = StringBuilder()
        byteArray.forEach {
            // Masking with 0xFF below maps negative signed bytes into 0..255, e.g. byte -1 becomes
            // 255 and prints as "ff" rather than "ffffffff".
            val value = it.toInt()
            //将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
            val hexValue =  Integer.toHexString(value and 0xFF)
            //每个字节8为，转为16进制标志，2个16进制数
            if (hexValue.length == 1){
                // Example: byte 0x0A gives "a" from toHexString and is written as "0a", keeping
                // the output length at twice the byte count.
                result.append("0").append(hexValue)
            }else{
                result.append(hexValue)
            }
        }
        return result.toString()
    }
}
