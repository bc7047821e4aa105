/*
 * Carries a user's profile, level and earnings data as one Serializable record; every field is a
 * mutable var with a default, so an instance can be built with no arguments.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

/**
 * The level start is held as text while the level end is an Int.
 */
data class UserInfo(
    var id: Int = 0,
    var user_type: Int = 1,
    //用户名称
    var nickname: String = "",
    //用户头像
    var head_img: String = "",
    //用户等级文字
    var level_str: String = "",
    //等级描述
    var level_desc: String = "",
    //等级文字开始
    var level_start: String = "",
    var level_end: Int = 0,
    //等级进度
    var level_progress: String = "0.00",
    //是否是最高等级
    var is_level_max: Boolean = false,
    //等级id
    var level: Int = 1,
    //exp总数
    var exp: Int = 0,
    //累计收益
    var starshine: Int = 0,
    //用户排名
    var ranking: String = "",
    //是否绑定微信
    var bind_wechat: Int = 1,
    var phone: String = "0"
) : Serializable {
}
