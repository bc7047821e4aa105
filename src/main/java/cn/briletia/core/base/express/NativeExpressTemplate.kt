package cn.briletia.core.base.express

import android.view.ViewGroup
import cn.briletia.core.cjs.express.NativeExpressViewCsj
import cn.briletia.core.config.AdProviderType
import cn.briletia.core.ks.express.NativeExpressViewKs
import cn.briletia.core.nebulae.express.NativeExpressViewNebulae
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd

/**
 * Picks the view that renders a native express ad of the given provider type.
 */
class NativeExpressTemplate {

    fun getNativeExpressView(adProviderType: String): BaseNativeExpressView {
        return when (adProviderType) {
            AdProviderType.Nebula.value -> NativeExpressViewNebulae()
            AdProviderType.CSJ.value -> NativeExpressViewCsj()
            AdProviderType.KS.value -> NativeExpressViewKs()
            // no native express view for this provider: nothing is shown
            else -> object : BaseNativeExpressView() {
                override fun showNativeExpress(adProviderType: String, adObject: NebulaeNativeAd, container: ViewGroup) {}
            }
        }
    }
}
