/*
 * Returns the app's distribution channel name. It reads the name once from the Walle channel data,
 * then falls back to the UMENG_CHANNEL manifest meta-data, and finally to a fixed name. The result
 * is cached for every later call.
 */
package cn.net.telridor.martin.utils


import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.StringUtils

import com.meituan.android.walle.WalleChannelReader

object ChannelReader {
    private const val TAG = "ChannelReader"
    /**
     * Cache for the channel. Once set to a non-null value it is never read again from the package.
     */
    private var sChannel: String? = null

    private fun readChannel(): String? {
        val startTime = System.currentTimeMillis()
        val channel = WalleChannelReader.getChannel(BaseApplication.CONTEXT)
        val endTime = System.currentTimeMillis()
        // Logs how long the Walle read took, in milliseconds.
        Dog.i(TAG, "reading channel cost time:" + (endTime - startTime) + "ms")
        return channel
    }

    val channel: String
        get() {
            if (sChannel == null) {
                // The second null check inside the lock stops two threads from both reading the
                // package. The fallbacks only replace an empty or null result, so the getter
                // always returns a non-empty value.
                synchronized(ChannelReader::class.java) {
                    if (sChannel == null) {
                        sChannel = readChannel()
                    }
                    if (StringUtils.isEmpty(sChannel)) {
                        //从打包文件中读取渠道信息
                        sChannel = PackageUtils.getMetaData(
                            BaseApplication.CONTEXT, "UMENG_CHANNEL"
                        )
                    }
                    if (StringUtils.isEmpty(sChannel)) {
                        sChannel = "BlackLordTest"
                    }
                }
            }
            return sChannel!!
        }
}
