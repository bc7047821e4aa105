/*
 * Reads the HarmonyOS platform version from a system property through reflection on the
 * SystemProperties class.
 */
package cn.briletia.core.utils

/**
 * App market helpers.
 */
object MarketUtils {

    /**
     * HarmonyOS version, or "" on other systems.
     */
    fun getHarmonyVersion(): String {
        // A missing class or method, or a failed invocation, falls into the catch and gives an
        // empty string.
        return try {
            val properties = Class.forName("android.os.SystemProperties")
            val value = properties.getMethod("get", String::class.java).invoke(null, "hw_sc.build.platform.version")
            // A null or non-String result also becomes an empty string.
            value as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
