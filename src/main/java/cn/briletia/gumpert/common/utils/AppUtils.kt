/*
 * Stateless helpers for text styling, input checks, image encoding, upload path naming and the
 * app's signing-certificate fingerprint. The image methods chain together: bitmapToBase64 asks
 * decodeBitmapToThumbnail for a downsampled copy, and that method round-trips the bitmap through
 * getBitmap2Byte as PNG bytes. formatPath places a randomized name from getEncodeFileName under
 * folders built from the file's modification time.
 */
package cn.briletia.gumpert.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.format.Time
import android.util.Base64
import android.widget.TextView
import cn.briletia.core.nebulae.net.MessageDigestUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

object AppUtils {

    /**
     * 批量设置字体为粗体
     */
    fun setBold(vararg arr: TextView?) {
        // Safe calls skip null entries, so callers may pass views that can be absent.
        for (textView in arr) {
            val paint = textView?.paint
            paint?.isFakeBoldText = true
        }
    }

    /**
     * 批量设置字体为非粗体
     */
    fun setNoBold(vararg arr: TextView?) {
        for (textView in arr) {
            val paint = textView?.paint
            paint?.isFakeBoldText = false
        }
    }

    /**
     * 验证手机号码
     */
    fun isMobile(mobile: String): Boolean {
        val pattern = Pattern
                .compile("^(1[3456789])[0-9]{9}")
        val matcher = pattern.matcher(mobile)
        // matches() requires the whole input to fit the pattern, and the pattern itself spans 11
        // characters; e.g. "13812345678" passes while "12812345678" fails on the second digit.
        return if (mobile.length != 11 || !matcher.matches()) {
            false
        } else true
    }

    /**
     * 验证密码
     */
    fun isLetterDigit(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLetter = false//定义一个boolean值，用来表示是否包含字母
        val length = str.length
        for (i in 0 until length) {    //循环遍历字符串
            if (Character.isDigit(str[i]))     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            else if (Character.isLetter(str[i]))   //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
        }
        // The loop accepts any Unicode letter, but this pattern then limits the string to 6 to 18
        // ASCII letters or digits; "abc123" passes, "abcdef" fails for lacking a digit and "ab12"
        // fails on length.
        val regex = "^[a-zA-Z0-9]{6,18}$"
        return isDigit && isLetter && str.matches(regex.toRegex())
    }

    /**
     * bitmap转为base64
     */
    fun bitmapToBase64(src: Bitmap): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            // If the thumbnail step yields null, nothing is encoded and null is returned; an
            // IOException also leaves the result null.
            decodeBitmapToThumbnail(src, true)?.let {
                baos = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos!!.flush()
                baos!!.close()

                val bitmapBytes = baos!!.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos!!.flush()
                    baos!!.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Splits at the first dot, so "a.tar.gz" keeps "tar.gz" as its extension. The base name,
     * current time and a random UUID go to MessageDigestUtils.md5, so repeated calls for one file
     * give different names. A name with no dot gets no extension, and a null file gives null.
     */
    private fun getEncodeFileName(file: File?): String? {
        return if (file == null) {
            null
        } else {
            val name = file.name
            val index = name.indexOf(".")
            if (index < 0) {
                val bufSB = StringBuilder()
                bufSB.append(name).append(System.currentTimeMillis()).append(UUID.randomUUID())
                MessageDigestUtils.md5(bufSB.toString())
            } else {
                val ex = name.substring(index + 1)
                val fileName = name.substring(0, index)
                val bufSB = StringBuilder()
                val result = bufSB.append(fileName).append(System.currentTimeMillis()).append(UUID.randomUUID())
                MessageDigestUtils.md5(result.toString()) + "." + ex
            }
        }
    }

    fun formatPath(file: File): String {
        val fileTime = file.lastModified()
        val fileName = getEncodeFileName(file)!!
        // The time is read in the GMT+8 zone; Time.month is zero-based, so a file modified in
        // January lands under month 0.
        val t = Time("GMT+8")
        t.set(fileTime)
        val year = t.year
        val month = t.month
        val date = t.monthDay
        val hour = t.hour
        val minute = t.minute
        return "/image/$year/$month/$date/$hour/$minute/$fileName"
    }

    /**
     * 获取一个压缩后的图片
     */
    fun decodeBitmapToThumbnail(bitmap: Bitmap?, isThumbnail: Boolean): Bitmap? {
        var bitmap = bitmap
        if (isThumbnail) {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            // With isThumbnail true a null bitmap throws here; with false the input is returned
            // unchanged, null included.
            val width = bitmap!!.width.toFloat()
            val height = bitmap.height.toFloat()
            val max = Math.max(width, height).toInt()
            // Aims for a longest side near 100 pixels: 1920x1080 gives 19, which BitmapFactory
            // rounds down to 16, giving about 120x67. A longest side under 200 pixels gives 1,
            // which keeps full size.
            val ss = max / 100
            val ssh = if (ss > 0) ss else 1
            opts.inSampleSize = ssh
            opts.inJustDecodeBounds = false
            val data = this.getBitmap2Byte(bitmap)!!
            bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.size, opts)
        }

        return bitmap
    }

    fun getBitmap2Byte(bitmap: Bitmap?): ByteArray? {
        var result: ByteArray? = null
        if (bitmap != null) {
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so sampling starts from the exact pixels; the quality argument is
            // ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            result = baos.toByteArray()
            try {
                baos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /*
	 * 获取应用HashKey
	 */
    fun sHA1(context: Context): String? {
        try {
            val info = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_SIGNATURES)
            val cert = info.signatures[0].toByteArray()
            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(cert)
            val hexString = StringBuffer()
            for (aPublicKey in publicKey) {
                val appendString = Integer.toHexString(0xFF and aPublicKey.toInt())
                        .toUpperCase(Locale.US)
                // Only the first signature is hashed. Each byte becomes two uppercase hex digits
                // and a colon, e.g. 0x0A gives "0A:", and the last colon is cut off, so 20 digest
                // bytes give 59 characters.
                if (appendString.length == 1)
                    hexString.append("0")
                hexString.append(appendString)
                hexString.append(":")
            }
            val result = hexString.toString()
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return null
    }
}
