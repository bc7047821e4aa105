/*
 * Names integer error codes as compile-time constants, covering token expiry, account state, SMS
 * and image captcha failures, phone binding and search failure.
 */
package cn.net.telridor.martin.consts

object ECode {
    const val ECODE_TOKEN_EXPIRED = 1004
    const val ECODE_USER_ACCOUNT_STATE_ERROR = 1744
    const val ECODE_SMS_CAPTCHA_EXPIRED = 1911
    const val ECODE_SMS_CAPTCHA_SEND_FAILED = 1912
    const val ECODE_NEED_IMAGE_CAPTCHA = 1913
    const val ECODE_IMAGE_CAPTCHA_ERROR = 1914
    const val ECODE_SMS_CAPTCHA_ERROR = 1915
    const val ECODE_NEED_BIND_PHONE = 1917
    const val ECODE_PHONE_ALREADY_BOUND = 1918
    const val ECODE_SEARCH_FAILED = 1923

}
