/*
 * Loads home-page article groups for each column id, and ad groups for banner or feed positions.
 * Each column id maps to one lazily created MutableLiveData in a map keyed by the MD5 of the id
 * string. Because of this, getPageLiveData and getGoodsByPage share the same holder whichever is
 * called first.
 */
package cn.net.telridor.martin.ui.home

import android.util.ArrayMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.briletia.gumpert.advertisment.model.bean.SatelLinkAdGroup
import cn.briletia.gumpert.advertisment.model.repository.SatelLinkRepository
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.advertisment.net.MessageDigestUtils
import cn.net.telridor.martin.model.beans.HomeArticleGroup
import cn.net.telridor.martin.model.repository.HomeRepository

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.launch

class HomeItemViewModel : BaseViewModel() {

    // 专栏的文章数组集
    private val mDataArray = ArrayMap<String, MutableLiveData<HomeArticleGroup>>()


    fun getGoodsByPage(id: Int, page: Int) {
        launch("getGoodsByPage") {
            val result = HomeRepository.requestHomePageArticles(id, page)
            // Any non-Success result posts only failed(page), so the column's LiveData keeps its
            // last value.
            if (result is APIResult.Success) {
                getTargetData(id).postValue(result.data)
                _refreshState.postValue(RefreshState.success(page))
            } else {
                _refreshState.postValue(RefreshState.failed(page))
            }
        }
    }

    /**
     * 获取上面文章的LiceData
     */
    fun getPageLiveData(id: Int): LiveData<HomeArticleGroup> {
        return getTargetData(id)
    }

    /**
     * 获取target专栏的数据
     */
    internal fun getTargetData(id: Int): MutableLiveData<HomeArticleGroup> {
        // The lookup and the insert use the same key, so id 7 always resolves through the hash of
        // "7". The return inside run exits getTargetData with the new holder.
        return mDataArray[MessageDigestUtils.md5(id.toString())] ?: run {
            val targetData = MutableLiveData<HomeArticleGroup>()
            mDataArray[MessageDigestUtils.md5(id.toString())] = targetData
            return targetData
        }
    }

    /**
     * Failed results are dropped silently and onLoaded is never called.
     */
    fun loadBannerData(position: String, onLoaded: (SatelLinkAdGroup) -> Unit) {
        launch("loadMineBannerData") {
            val satelLinkAdResult = SatelLinkRepository.getSatelLinkAd(position)
            if (satelLinkAdResult is APIResult.Success) {
                onLoaded(satelLinkAdResult.data)
            }
        }
    }

    fun loadFeedAd(position: String, page: Int, onLoaded: (SatelLinkAdGroup) -> Unit) {
        // Unlike loadBannerData, this calls viewModelScope.launch directly, sends the page as a
        // string, and logs every result before the success check.
        viewModelScope.launch {
            val satelLinkAdResult = SatelLinkRepository.getSatelLinkAd(position, page.toString())
            LogUtils.e(satelLinkAdResult)
            if (satelLinkAdResult is APIResult.Success) {
                onLoaded(satelLinkAdResult.data)
            }
        }
    }

}
