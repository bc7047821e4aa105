/*
 * Holds two process-wide flags that outside code sets, and reports ready only after both init and
 * re-get have been marked successful; each flag starts false.
 */
package cn.net.telridor.martin.thirdsparty.shanyan

object ShanYanRepo {
    /**
     * SDK 初始化是否成功
     */
    private var mIsInit: Boolean = false

    /**
     * SDK 重新预调起是否成功
     */
    private var mIsReGetSuccess: Boolean = false

    fun setInitSuccess(isSuccess: Boolean) {
        mIsInit = isSuccess
    }

    fun setReGetSuccess(isSuccess: Boolean) {
        mIsReGetSuccess = isSuccess
    }

    fun isReady(): Boolean {
        return mIsInit && mIsReGetSuccess
    }
}
