/*
 * Holds shared app helpers that are not tied to one another: text styling, photo picking behind a
 * permission request, input checks for phone numbers and passwords, bitmap shrinking and Base64
 * encoding, upload path building, the signing certificate fingerprint, and the location permission
 * prompts. The bitmap helpers chain: bitmapToBase64 calls decodeBitmapToThumbnail, which calls
 * getBitmap2Byte. formatPath relies on getEncodeFileName. The location prompts share the stored
 * LOCATION flag, which starts as true and becomes false once the user refuses. The activity
 * variant also uses isShowLocation so that only one of its dialogs is open at a time.
 */
package cn.net.telridor.martin.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.format.Time
import android.util.Base64
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import cn.briletia.gumpert.advertisment.net.MessageDigestUtils
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.utils.glide.GlideEngine

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.permissionx.guolindev.PermissionX

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

object AppUtils {

    /**
     * Shared preferences key for whether the location prompt may still be shown. It is read with a
     * default of true, so a user who has never answered is asked.
     */
    const val LOCATION = "location"


    /**
     * Sets the fake bold flag on each view's paint, so text gets a bold look without swapping the
     * typeface.
     */
    fun setBold(vararg arr: TextView) {
        arr.forEach {
            it.paint.isFakeBoldText = true
        }
    }

    fun setNoBold(vararg arr: TextView) {
        arr.forEach {
            it.paint.isFakeBoldText = false
        }
    }

    /**
     * 打开相册
     * @param size Int 图片数量
     */
    @SuppressLint("CheckResult")
    fun openPhotoAlbum(context: Activity, size: Int) {
        // The cast throws if the activity is not a FragmentActivity. If either permission is
        // denied, nothing opens and the caller is not told.
        PermissionX.init(context as FragmentActivity).permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).request { allGranted, _, _ ->
            if (allGranted) {
                // The picked images come back through the activity's onActivityResult with request
                // code 188. They are compressed at quality 50 and shown in a grid of 4 columns.
                PictureSelector.create(context)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(size)
                    .isCompress(true)
                    .compressQuality(50)
                    .imageSpanCount(4)
                    .synOrAsy(false)
                    .forResult(188)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun openPhotoAlbum(context: Fragment, size: Int,listener: OnResultCallbackListener<LocalMedia>) {
        // Unlike the activity variant, this one shows a reason dialog for denied permissions, does
        // not compress, and returns the result through the listener instead of a request code.
        PermissionX.init(context).permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).onExplainRequestReason { scope, deniedList ->
            val message = "需要您同意以下权限才能正常使用"
            scope.showRequestReasonDialog(deniedList, message, "确定", "取消")
        }.request { allGranted, _, _ ->
            if (allGranted) {

                PictureSelector.create(context)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(size)
                    .forResult(listener)
            }
        }

    }


    /**
     * 判断是否为手机号
     * @param mobile String 手机号
     * @return Boolean
     */
    fun isMobile(mobile: String): Boolean {
        // The pattern is 1, then a digit from 3 to 9, then nine more digits, which is 11 digits in
        // all. For example, 13812345678 matches and 12812345678 does not.
        val regExp = "^(1[3456789])[0-9]{9}"
        val pattern: Pattern = Pattern.compile(regExp)
        val matcher: Matcher = pattern.matcher(mobile)
        // matches() checks the whole string, so the length test only rejects early what the
        // pattern would reject anyway.
        return mobile.length == 11 && matcher.matches()
    }

    fun isLetterDigit(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLetter = false//定义一个boolean值，用来表示是否包含字母
        for (i in str.indices) {   //循环遍历字符串
            if (Character.isDigit(str[i])) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(str[i])) { //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }
        // Character.isLetter also accepts non-ASCII letters, but this pattern then limits the
        // string to 6 to 18 ASCII letters and digits. For example, abc123 passes, abcdef fails for
        // lack of a digit, and ab12 fails for being too short.
        val regex = "^[a-zA-Z0-9]{6,18}\$"
        return if (isDigit && isLetter && str.matches(regex.toRegex())) {
            true
        } else {
            false
        }

    }

    /**
     * Returns null when the thumbnail step yields null. Otherwise it returns the shrunk image as a
     * quality-100 JPEG, encoded with Base64.DEFAULT, which inserts line breaks into long output.
     */
    fun bitmapToBase64(src: Bitmap): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        var bitmap = decodeBitmapToThumbnail(src, true)

        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes: ByteArray = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }


    /**
     * 对文件名作处理  原始名字+时间戳+UUID 然后用MD5生成最终的文件名
     * @param file File
     * @return String?
     */
    private fun getEncodeFileName(file: File?): String? {
        // A null file gives null, and formatPath never passes one, so its !! cannot fail.
        if (file == null) {
            return null
        }
        val name: String = file.getName()
        // The name is split at the first dot, so a.b.jpg keeps the suffix b.jpg. The time and a
        // random UUID make the MD5 input unique, so the same file named twice gets different
        // names.
        var dotIndex = name.indexOf(".")
        var finalName: String? = null
        if (dotIndex >= 0) {
            val suffix = name.substring(dotIndex + 1)
            val preName: String = name.substring(0, dotIndex)
            finalName = preName + System.currentTimeMillis() + UUID.randomUUID()
            finalName = MessageDigestUtils.md5(finalName) + "." + suffix
        } else {
            finalName = name + System.currentTimeMillis() + UUID.randomUUID()
            finalName = MessageDigestUtils.md5(finalName)
        }
        return finalName
    }

    fun formatPath(file: File): String {
        val fileTime = file.lastModified()
        val fileName = getEncodeFileName(file)!!
        // Fields are read in the GMT+8 zone. Time.month counts from 0, so a file changed on 5
        // March 2021 at 14:07 maps to /image/2021/2/5/14/7/<name>, with no zero padding.
        val t = Time("GMT+8")
        t.set(fileTime)
        val year: Int = t.year
        val month: Int = t.month
        val date: Int = t.monthDay
        val hour: Int = t.hour
        val minute: Int = t.minute
        return "/image/$year/$month/$date/$hour/$minute/$fileName"
    }

    /**
     * When isThumbnail is true, the bitmap goes through PNG and is decoded again with a sample
     * size of the long side divided by 100. A 1080x1920 image gives 19, while an 80x60 image gives
     * 0, which is raised to 1. A null bitmap stays null.
     */
    fun decodeBitmapToThumbnail(bitmap: Bitmap?, isThumbnail: Boolean): Bitmap? {
        var bitmap = bitmap
        if (isThumbnail) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            val realWidth: Float = (bitmap?.width ?: 0).toFloat()
            val realHeight: Float = (bitmap?.height ?: 0).toFloat()
            var sampleSize = 1
            val longSide: Float = if (realHeight > realWidth) realHeight else realWidth
            sampleSize = (longSide / 100).toInt()
            if (sampleSize <= 0) {
                sampleSize = 1
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            val bytes: ByteArray? = getBitmap2Byte(bitmap)
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            }
        }
        return bitmap
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so quality 100 has no effect here.
     */
    fun getBitmap2Byte(bitmap: Bitmap?): ByteArray? {
        var data: ByteArray? = null
        if (bitmap != null) {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            data = baos.toByteArray()
            try {
                baos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return data
    }

    /**
     * Formats the SHA-1 of the first signing certificate as uppercase hex pairs joined by colons.
     * It returns null if the package or the algorithm cannot be found.
     */
    fun sHA1(context: Context): String? {
        try {
            val info: PackageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_SIGNATURES
            )
            val cert: ByteArray = info.signatures[0].toByteArray()
            val md: MessageDigest = MessageDigest.getInstance("SHA1")
            val publicKey: ByteArray = md.digest(cert)
            val hexString = StringBuffer()
            for (i in publicKey.indices) {
                val appendString = Integer.toHexString(0xFF and publicKey[i].toInt())
                    .uppercase(Locale.US)
                // A byte such as 0x0A gives "A" from toHexString, so a leading 0 keeps every pair
                // two characters long.
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
                hexString.append(":")
            }
            val result: String = hexString.toString()
            // Drops the trailing colon left by the loop.
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }

    fun hasLocation(fragment: Fragment) {
        // Once the user has refused in the dialog, this returns at once and is never asked again.
        val isLocation = fragment.requireActivity().getSpValue(LOCATION, true)
        if (!isLocation) return
        // The dialog appears only when neither fine nor coarse location is granted. Holding either
        // one skips it.
        if (ActivityCompat.checkSelfPermission(
                fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                fragment.requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val alertDialog = AlertDialog.Builder(fragment.requireContext())
            alertDialog.setTitle("权限说明")
                .setMessage("为了便于为您提供更好的服务，我们将获取您的地理信息，您是否同意App获取定位权限？")
                .setPositiveButton("同意") { _, _ ->
                    PermissionX.init(fragment).permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                    ).request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // The city picker is shown only when both fine location and phone
                            // state are granted.
                            LocationManager.refreshLocation()
                            LocationManager.showCityPicker(fragment)
                        }
                    }
                }.setNegativeButton("拒绝") { _, _ ->
                    fragment.requireActivity().putSpValue(LOCATION, false)
                }
            alertDialog.show()
        }
    }

    /**
     * Stays true while the activity variant's dialog is open, so repeated calls do not stack
     * dialogs. Either button resets it.
     */
    var isShowLocation = false

    /**
     * The callback runs only from the dialog's dismiss listener, so an early return, or already
     * having permission, means it is never called. Pressing a button also dismisses the dialog, so
     * the callback runs after that button's handler.
     */
    fun hasLocation(activity: FragmentActivity, callback: () -> Unit) {
        val isLocation = activity.getSpValue(LOCATION, true)
        if (!isLocation) return
        if (isShowLocation) return
        if (ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            isShowLocation = true
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("权限说明")
                .setMessage("当前商品列表需要开启定位服务，我们将获取您的地理信息，您是否同意App获取定位权限？")
                .setPositiveButton("同意") { _, _ ->
                    PermissionX.init(activity).permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                    ).request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            LocationManager.refreshLocation()
                        }
                    }
                    isShowLocation = false
                }
                .setNegativeButton("拒绝") { _, _ ->
                    activity.putSpValue(LOCATION, false)
                    isShowLocation = false
                }
                .setOnDismissListener {
                    callback()
                }
            alertDialog.show()
        }
    }

    /**
     * 是否有定位权限
     * @param activity FragmentActivity
     * @return Boolean
     */
    fun isLocation(activity: FragmentActivity):Boolean{
        // True if either fine or coarse location is granted, unlike the prompts, which require
        // both to be missing.
        return ActivityCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     *
     * @param activity FragmentActivity
     * @param callback Function0<Unit>
     */
    fun initLocation(activity: FragmentActivity, callback: () -> Unit) {
        // Runs the callback at once and does no permission check.
        callback()
    }

    /**
     * 定位权限回调
     * @param allGranted Boolean
     * @param grantedList MutableList<String>
     * @param deniedList MutableList<String>
     */
    private fun initLocationCallback(
        context: FragmentActivity,
        callback: () -> Unit,
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {
        // Location is refreshed only when every permission was granted. The stored flag is cleared
        // in both cases, which stops later hasLocation calls from prompting.
        if (allGranted) {
            LocationManager.refreshLocation()
        }
        context.putSpValue(LOCATION, false)
        callback()
    }


}
