package cn.net.telridor.martin.ui.mine

import androidx.fragment.app.Fragment

class MineFragmentSpecialInlinedViewModelsDefaultClosure(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
