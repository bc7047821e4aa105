/*
 * Contract for app startup steps split by process, plus a shared-preferences flag recording the
 * privacy agreement that gates initAfterAgreementSigned.
 */
package cn.briletia.gumpert.common.base

import android.content.Context

import cn.briletia.gumpert.common.utils.ext.sharedpreferences.getSpValue
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue

/**
 * <p>
 *     BaseApplication 的初始化类
 * </p>
 */
abstract class BaseAppInitializer {

    companion object {
        const val PREF_PRIVATE_REMIND_SHOWED = "PREF_PRIVATE_REMIND_SHOWED"
    }


    abstract fun onCreate(application: BaseApplication)

    abstract fun initAfterAgreementSigned()

    fun isPrivateAgreementSigned(context: Context): Boolean {
        // The value defaults to false, so a fresh install counts as not signed.
        return context.getSpValue(PREF_PRIVATE_REMIND_SHOWED, false)
    }

    fun setPrivateAgreementSigned(context: Context) {
        // 同意后进行初始化
        context.putSpValue(PREF_PRIVATE_REMIND_SHOWED, true)
        // The flag is stored first; initAfterAgreementSigned runs again on every call to this
        // method.
        initAfterAgreementSigned()
    }

    abstract fun initOnMainProcess(application: BaseApplication)
    abstract fun initOnOtherProcess(application: BaseApplication)

}
