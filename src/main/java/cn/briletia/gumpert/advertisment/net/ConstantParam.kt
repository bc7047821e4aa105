/*
 * Holds the backend host addresses and the form field names that the request interceptor writes
 * into every ad request body, along with the API version string it sends.
 */
package cn.briletia.gumpert.advertisment.net

object ConstantParam {
    /**
     * Read once, when the object is first used; the system property satellink.host overrides the
     * built-in default. Both hosts read the same property and fall back to the same default, so
     * setting it moves both, and the client picks between them by its test-environment flag.
     */
    val ONLINE_HOST: String = System.getProperty("satellink.host", "http://127.0.0.1:8090/ads/")
    val TEST_HOST: String = System.getProperty("satellink.host", "http://127.0.0.1:8090/ads/")

    /**
     * Sent in the version field of every request, so the server receives this value and not the
     * app's own version name.
     */
    const val API_VERSION = "1.3.9"

    /** 请求id */
    const val PARAM_REQ_ID = "req_id"

    /** API版本号 */
    const val PARAM_VERSION = "version"

    /** userAgent */
    const val PARAM_USER_AGENT = "user_agent"

    /** Android ID */
    const val PARAM_ANDROID_ID = "android_id"

    /** 开放匿名设备标识符 */
    const val PARAM_OAID = "oaid"

    /** 设备IP */
    const val PARAM_IP = "ip"

    /** 城市ID */
    const val PARAM_CITY_ID = "city_id"

    /** 应用程序名称 */
    const val PARAM_APP_NAME = "app_name"

    /** 客户端应用程序版本号 */
    const val PARAM_APP_VERSION = "app_version"

    /** 应用程序包名 */
    const val PARAM_APP_PACKAGE = "app_package"

    /** MAC地址 */
    const val PARAM_MAC = "mac"

    /** 硬件型号 */
    const val PARAM_MODEL = "model"

    /** 品牌 */
    const val PARAM_BRAND = "brand"

    /** 国际移动用户识别码*/
    const val PARAM_IMSI = "imsi"

    /** IMEI */
    const val PARAM_IMEI = "imei"

    /** 操作系统类型 */
    const val PARAM_OS_TYPE = "os_type"

    /** 操作系统版本字符串 */
    const val PARAM_OS_VERSION = "os_version"

    /** 设备宽度 */
    const val PARAM_DEVICE_WIDTH = "device_width"

    /** 设备高度 */
    const val PARAM_DEVICE_HEIGHT = "device_height"

    /** 像素密度 */
    const val PARAM_DPI = "dpi"

    /** 显示密度因子 */
    const val PARAM_DENSITY = "density"

    /** 网络运营商信息 */
    const val PARAM_NETWORK = "network"

    /** 网络类型 */
    const val PARAM_CONNECTION_TYPE = "connection_type"

    /** Vivo应用商店版本号 */
    const val PARAM_APPSTORE_VERSION = "appstore_version"

    /** 经度 */
    const val PARAM_LONGITUDE = "longitude"

    /** 纬度 */
    const val PARAM_LATITUDE = "latitude"
}
