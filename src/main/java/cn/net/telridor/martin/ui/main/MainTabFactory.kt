/*
 * Builds the custom views for a TabLayout that is linked to a ViewPager2, one per TabInfo entry.
 * Each tab view is returned right away, while a coroutine on the IO dispatcher loads its normal
 * and selected icons with Glide. Views are only updated on the main dispatcher: either a
 * state-based icon or, if loading fails, a default drawable chosen by tab type.
 */
package cn.net.telridor.martin.ui.main

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.gumpert.common.base.BaseApplication
import cn.briletia.gumpert.common.coroutines.AppScope
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.MainPageTabType
import cn.net.telridor.martin.model.beans.TabInfo
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 构造 App 底部 Tab
 */
@SuppressLint("CheckResult")
object MainTabFactory {

    /**
     * Key state under which the selected icon is shown.
     */
    private const val STATE_SELECTED = android.R.attr.state_selected

    fun initTabs(tabInfoList: List<TabInfo>, viewPager: ViewPager2, tabLayout: TabLayout) {
        // The mediator calls this lambda once per adapter position, so tabInfoList needs an entry
        // for every page or the index lookup throws.
        TabLayoutMediator(tabLayout, viewPager, true, false) { tab, pos ->
            tab.customView =
                getCustomTabView(tabLayout, tabInfoList[pos])
        }.attach()
    }

    private fun getCustomTabView(tabLayout: TabLayout, tabInfo: TabInfo): View {
        // Inflated without a parent; TabLayout attaches the view when it is set as the tab's
        // customView.
        val customView =
            LayoutInflater.from(tabLayout.context).inflate(R.layout.item_view_tab, null, false)
        val imageView = customView.findViewById<ImageView>(R.id.iv_icon)
        // The type is resolved before launching so the failure path can choose a default icon.
        val type = MainPageTabType.getByValue(tabInfo.type)
        AppScope.launch(Dispatchers.IO) {
            try {
                // submit().get() blocks until the image is ready, which is why this runs on IO. A
                // failure in either icon falls through to the default icon.
                val normalBitmap = Glide.with(BaseApplication.CONTEXT)
                    .asBitmap()
                    .load(tabInfo.icon_url)
                    .centerCrop()
                    .submit(90, 90)
                    .get()
                val selectedBitmap = Glide.with(BaseApplication.CONTEXT)
                    .asBitmap()
                    .load(tabInfo.onfocus_icon_url)
                    .centerCrop()
                    .submit(90, 90)
                    .get()
                withContext(Dispatchers.Main) {
                    setStateImageView(imageView, normalBitmap, selectedBitmap)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    imageView.setImageResource(getDefaultImageResource(type))
                }
            }
            // Runs after both the success and failure branches, so the title is always set.
            withContext(Dispatchers.Main) {
                customView.findViewById<TextView>(R.id.tv_title).text = tabInfo.title
            }
        }
        return customView
    }

    fun setStateImageView(imageView: ImageView, normalBitmap: Bitmap, selectedBitmap: Bitmap) {
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(
            intArrayOf(STATE_SELECTED), BitmapDrawable(imageView.resources, selectedBitmap)
        )
        // The empty state set matches every state. Because StateListDrawable uses the first match,
        // this entry must come after the selected one.
        stateListDrawable.addState(
            intArrayOf(), BitmapDrawable(imageView.resources, normalBitmap)
        )
        imageView.setImageDrawable(stateListDrawable)
    }

    fun getDefaultImageResource(tabType: MainPageTabType): Int {
        // Exhaustive over the three tab types, so each type has a fallback icon.
        return when (tabType) {
            MainPageTabType.MINE -> {
                R.drawable.btn_tab_mine
            }
            MainPageTabType.HOME -> {
                R.drawable.btn_tab_main
            }
            MainPageTabType.WEB -> {
                R.drawable.btn_tab_mall
            }
        }
    }
}
