/*
 * Serializable grouping of articles, home icons and hot car entries, each held as a
 * java.util.ArrayList.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable
import java.util.ArrayList

/**
 * Declaring ArrayList rather than List ties callers to that concrete mutable class.
 */
data class HomeArticleGroup(
    val articles: ArrayList<Article>,
    val home_icons: ArrayList<HomeIcon>,
    val hot_cars: ArrayList<HotCars>
) : Serializable
