/*
 * Builds a new list from the current value (empty when null) plus the additions and posts it, so
 * any thread may call it.
 */
package cn.briletia.gumpert.common.utils.ext

import androidx.lifecycle.MutableLiveData

/**
 * 在当前列表后追加数据并通知观察者
 */
fun <T> MutableLiveData<ArrayList<T>>.append(list: List<T>) {
    val newList = ArrayList<T>(value ?: emptyList())
    newList.addAll(list)
    postValue(newList)
}
