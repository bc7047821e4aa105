/*
 * Function object that always returns the fragment it was built with.
 */
package cn.net.telridor.martin.ui.mine

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
