package cn.briletia.core.nebulae.model.bean

import java.io.Serializable
import java.util.ArrayList

class ConfigsGroup : ArrayList<AdConfig>(), Serializable {
    override val size: Int
        get() {
            return super.size
        }

    override fun contains(element: AdConfig): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: AdConfig): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: AdConfig): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: AdConfig): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): AdConfig {
        return super.removeAt(index)
    }
}
