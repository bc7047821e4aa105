/*
 * Keyword search result whose fields all have defaults, with goods_info null unless set.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class KeyWordSearchResult(var button_txt:String="立即前往",
                               var link:String="",
                               var supplier_id:Int=0,
                               var goods_info:Article?=null):Serializable {
}
