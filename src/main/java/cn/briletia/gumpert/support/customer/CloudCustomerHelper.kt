/*
 * Starts the cloud customer-service chat SDK for an Activity: it sets the ALIYUN_REQUEST request
 * base, then calls initSdkChat.
 */
package cn.briletia.gumpert.support.customer

import android.app.Activity
import com.m7.imkfsdk.KfStartHelper
import com.moor.imkf.requesturl.RequestUrl

/**
 * 云客服
 */
object CloudCustomerHelper {

    fun initSdk(activity: Activity){
        val kfStartHelper = KfStartHelper(activity)
        RequestUrl.setRequestBasic(RequestUrl.ALIYUN_REQUEST)
        kfStartHelper.initSdkChat("YOUR_KF_ACCESS_ID","test","1")
    }
}
