/*
 * Pairs a title with its content; both are required and immutable.
 */
package cn.net.telridor.martin.model.beans

import java.io.Serializable

data class SearchTitle(val content: String, val title: String) : Serializable
