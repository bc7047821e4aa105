/*
 * Shows a full-screen, four-page swipeable guide and leads from its last page into the main
 * screen. System bars are hidden, then an inner adapter is attached to the pager; it inflates one
 * page layout per item, and its holder picks the image by position. Only the fourth page wires a
 * tap area, which saves the version code under the guide key and opens MainActivity.
 */
package cn.net.telridor.martin.ui.guide

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.briletia.gumpert.common.utils.PackageUtils
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.net.telridor.martin.R
import cn.net.telridor.martin.ui.BaseAppActivity
import cn.net.telridor.martin.ui.main.MainActivity

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

class GuideActivity : BaseAppActivity() {

    companion object {
        /**
         * Preference key under which the app's version code is saved when the last guide page is
         * tapped.
         */
        const val PREF_LAST_SHOW_GUIDE_VERSION = "PREF_LAST_SHOW_GUIDE_VERSION"
    }

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun getPageName(): String = "新功能介绍页"

    override fun initImmersionBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun initView() {
        findViewById<ViewPager2>(R.id.view_pager).adapter = GuideAdapter()
    }

    override fun bindData() {
    }

    inner class GuideAdapter : RecyclerView.Adapter<GuideViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
            val view: View =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_guide_page, parent, false)
            return GuideViewHolder(view)
        }

        /**
         * Fixed page count matching the four positions in initView; any position beyond 3 would
         * get no image set.
         */
        override fun getItemCount(): Int = 4

        override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
            holder.initView(position)
        }

    }

    inner class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: ImageView by lazy {
            itemView.findViewById(R.id.iv_page_image)
        }
        private val clickSpan: View by lazy { itemView.findViewById(R.id.view_click_span) }

        fun initView(position: Int) {
            when (position) {
                0 -> imageView.setImageResource(R.drawable.bkg_guide_1)
                1 -> imageView.setImageResource(R.drawable.bkg_guide_2)
                2 -> imageView.setImageResource(R.drawable.bkg_guide_3)
                3 -> imageView.setImageResource(R.drawable.bkg_guide_4)
            }
            if (position == 3) {
                clickSpan.visibility = View.VISIBLE
                clickSpan.setOnClickListener {
                    // The version code is written before navigating away, so it is stored even
                    // though this screen then finishes.
                    putSpValue(PREF_LAST_SHOW_GUIDE_VERSION, PackageUtils.getVersionCode(this@GuideActivity))
                    startMainActivity()
                }
            }
        }
    }

    private fun startMainActivity() {
        val intentHome = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops
        // activities above it, instead of stacking a new instance.
        intentHome.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        startActivity(intentHome)
        overridePendingTransition(R.anim.alpha_to_opaque, R.anim.alpha_to_transparent)
        // Finishing takes the guide off the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

}
