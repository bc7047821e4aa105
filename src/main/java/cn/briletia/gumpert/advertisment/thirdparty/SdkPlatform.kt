/*
 * Lists third-party SDK platforms with integer codes, of which GDT is the only entry.
 */
package cn.briletia.gumpert.advertisment.thirdparty

enum class SdkPlatform(val value: Int) {
    GDT(2);

    companion object {
        /**
         * Returns GDT only for code 2; any other code yields null.
         */
        fun getPlatformByCode(code: Int): SdkPlatform? =
                if (code == GDT.value) GDT
                else null

    }
}
