/*
 * Turns plain data items and ads into SatelLinkDataWrapper entries that can share one list. Each
 * single-item builder sets the type and fills one payload field. The list builders map every input
 * through them in input order and return an empty new list for empty input.
 */
package cn.briletia.gumpert.advertisment.model.bean

import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd

class SatellinkDataAdapter<T> {
    fun generateData(data: T): SatelLinkDataWrapper<T> {
        return SatelLinkDataWrapper(DataType.DATA, data)
    }

    fun generateAdData(ad: SatelLinkAd): SatelLinkDataWrapper<T> {
        return SatelLinkDataWrapper(DataType.SATELLINK, null, ad)
    }

    /**
     * Native ads also get type SATELLINK, so readers tell them apart from SatelLinkAd entries by
     * which of satelLinkAd or nativeAd is non-null.
     */
    fun generateNaAdData(ad: NebulaeNativeAd): SatelLinkDataWrapper<T> {
        return SatelLinkDataWrapper(DataType.SATELLINK, null, null, ad)
    }

    fun generateAdDataList(dataList: List<SatelLinkAd>): ArrayList<SatelLinkDataWrapper<T>> {
        val list = arrayListOf<SatelLinkDataWrapper<T>>()
        dataList.forEach {
            list.add(generateAdData(it))
        }
        return list
    }

    fun generateNaAdDataList(dataList: List<NebulaeNativeAd>): ArrayList<SatelLinkDataWrapper<T>> {
        val list = arrayListOf<SatelLinkDataWrapper<T>>()
        dataList.forEach {
            list.add(generateNaAdData(it))
        }
        return list
    }

    fun generateDataList(dataList: List<T>): ArrayList<SatelLinkDataWrapper<T>> {
        val list = arrayListOf<SatelLinkDataWrapper<T>>()
        dataList.forEach {
            list.add(generateData(it))
        }
        return list
    }
}
