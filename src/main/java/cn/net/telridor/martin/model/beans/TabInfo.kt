/*
 * Describes one tab with a type code, label, two icons and a target.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

/**
 * Both icon fields default to preset images; the other fields default to zero or empty.
 */
data class TabInfo(
    var type: Int = 0,//1.全部 2.阅读赚推荐 3.荣誉任务
    var title: String = "", //推荐
    var icon_url: String =
        "https://media.example/core/preview?fileId=530114&x=2560&y=1440&a=true", // 阅读赚默认图片
    var onfocus_icon_url: String =
        "https://media.example/core/preview?fileId=530117&x=2560&y=1440&a=true", // 阅读赚焦点图片
    var target: String = ""
) : Serializable
