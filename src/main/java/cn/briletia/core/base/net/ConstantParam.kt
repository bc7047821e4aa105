package cn.briletia.core.base.net

/**
 * <des>请求参数常量</des>
 */
object ConstantParam {
    //请求的版本号
    const val API_VERSION = "1.3.9"

    //SDK版本号
    const val SDK_VERSION = "1.0.3"

    // 统一的key，获取BootMark信息
    const val BOOT_MARK = "boot_mark"
    /**
     * Like BOOT_MARK, this is a fixed key string. Changing its value makes lookups miss anything
     * already saved under the old key. So keep both values stable across SDK releases, and give
     * any new mark its own distinct key.
     */
    const val UPDATE_MARK = "update_mark"

    //统一的key，保存华为hms版本信息
    const val HW_HMS = "hw_hms"

    // 线上服务器地址
    val ONLINE_HOST: String = System.getProperty("nebulae.host", "http://127.0.0.1:8091/")

    // 测试服务器地址
    val TEST_HOST: String = System.getProperty("nebulae.host", "http://127.0.0.1:8091/")

    // 应用名称
    const val PARAM_APP_NAME = "app_name"
    // 应用包名
    const val PARAM_APP_PACKAGE = "app_package"
    // 应用版本 1.1.0
    const val PARAM_APP_VERSION = "app_version"
    // 平台 os版本 如 IOS10.1
    const val PARAM_OS_VERSION = "os_version"
    // 请求ID
    const val PARAM_REQ_ID = "req_id"
    // 当前经度
    const val PARAM_LONGITUDE = "longitude"
    // 当前纬度
    const val PARAM_LATITUDE = "latitude"
    // 渠道
    const val PARAM_APPSTORE = "appstore"
    // 渠道的版本
    const val PARAM_APPSTORE_VERSION = "appstore_version"
    // 手机设备型号 5S/P5等
    const val PARAM_MODEL = "model"
    // 手机品牌 Oppo/Vivo/Xiaomi等
    const val PARAM_BRAND = "brand"
    // useragent
    const val PARAM_USER_AGENT = "user_agent"
    // 系统类型
    const val PARAM_OS_TYPE = "os_type"
    // IP地址
    const val PARAM_IP = "ip"
    // Mac地址
    const val PARAM_MAC = "mac"
    // 设备ID
    const val PARAM_IMEI = "imei"
    // 用户ID
    const val PARAM_IMSI = "imsi"
    // android_id
    const val PARAM_ANDROID_ID = "android_id"
    // oaid
    const val PARAM_OAID = "oaid"
    // 当前连接类型
    const val PARAM_CONNECTION_TYPE = "connection_type"
    // 当前联网状态
    const val PARAM_NETWORK = "network"
    // 屏幕密度
    const val PARAM_DENSITY = "density"
    // 屏幕DPI
    const val PARAM_DPI = "dpi"
    // 设备屏幕宽度
    const val PARAM_DEVICE_WIDTH = "device_width"
    // 设备屏幕高度
    const val PARAM_DEVICE_HEIGHT = "device_height"
    // 版本
    const val PARAM_VERSION = "version"
    // SDK版本
    const val PARAM_SDK_VERSION = "sdk_version"
    // 城市ID
    const val PARAM_CITY_ID = "city_id"

}
