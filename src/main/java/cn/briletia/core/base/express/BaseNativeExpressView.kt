package cn.briletia.core.base.express

import android.view.ViewGroup
import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd

/**
 * Puts one provider's native express ad into a container.
 */
abstract class BaseNativeExpressView {

    abstract fun showNativeExpress(adProviderType: String, adObject: NebulaeNativeAd, container: ViewGroup)
}
