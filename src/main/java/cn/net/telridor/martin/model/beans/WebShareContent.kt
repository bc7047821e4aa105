/*
 * Derives a share type from which content fields are filled.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class WebShareContent(
    var picurl: String = "",
    var picurls: List<String> = emptyList(),
    var imgurl: String = "",
    var link: String = "",
    var summary: String = "",
    var title: String = ""
) : Serializable {
    val shareType: ShareType
        get() = when {
            // WEB needs both link and imgurl non-blank and outranks pictures, so link plus picurl
            // alone gives PIC.
            !link.isBlank() && !imgurl.isBlank() -> ShareType.WEB
            picurl.isNotBlank() -> ShareType.PIC
            // Only the first entry of picurls is checked.
            picurls.isNotEmpty() && picurls[0].isNotBlank() -> ShareType.PIC
            else -> ShareType.EMPTY
        }

    enum class ShareType {
        WEB, PIC, EMPTY
    }
}
