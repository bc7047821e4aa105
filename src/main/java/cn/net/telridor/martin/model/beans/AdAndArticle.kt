/*
 * Empty open serializable supertype that Article extends, giving it a shared parent type.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

open class AdAndArticle : Serializable
