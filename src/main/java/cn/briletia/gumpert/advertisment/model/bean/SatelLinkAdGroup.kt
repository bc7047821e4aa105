package cn.briletia.gumpert.advertisment.model.bean

class SatelLinkAdGroup : ArrayList<SatelLinkAd>() {
    override fun contains(element: SatelLinkAd) = super.contains(element)

    override val size: Int get() = super.size

    override fun indexOf(element: SatelLinkAd) = super.indexOf(element)

    override fun lastIndexOf(element: SatelLinkAd) = super.lastIndexOf(element)

    override fun remove(element: SatelLinkAd) = super.remove(element)

    override fun removeAt(index: Int) = super.removeAt(index)
}
