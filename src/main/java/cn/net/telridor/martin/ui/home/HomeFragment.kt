/*
 * Builds the home screen: a search bar, a city label, a traffic-restriction notice and a swipeable
 * pager of article categories whose tabs take their titles from the adapter's group data. initView
 * must run before bindData, because it creates the lateinit adapter that bindData hands the
 * showcase view model to. The screen view model loads home data when created and again on each
 * city change, and bindData's observer pushes each result into the pager, tabs and header texts.
 */
package cn.net.telridor.martin.ui.home

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.gumpert.common.router.RouterManager
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.gumpert.locaiton.event.SelectedCityChangedEvent
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.Urls
import cn.net.telridor.martin.ui.BaseAppFragment
import cn.net.telridor.martin.ui.home.adapter.HomeItemPagerAdapter
import cn.net.telridor.martin.utils.AppUtils
import cn.net.telridor.martin.widget.ViewPager2Utils
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus

class HomeFragment : BaseAppFragment() {

    /**
     * Both view models are scoped to this fragment; the showcase one is only passed to the pager
     * adapter, not read here.
     */
    private val mViewModel by viewModels<HomeFragmentViewModel>()
    private val mShowcaseViewModel by viewModels<HomeItemViewModel>()

    private lateinit var mShowcaseAdapter: HomeItemPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        initShowCaseViews()
        mViewModel.requestHomePageInfo()
    }

    override fun needImmersionBar() = false

    override fun setListener() {
        super.setListener()
        // The click is ignored while the fragment has no activity, so requireContext below does
        // not throw.
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            //打开搜索页面
            if (activity != null) {
                LogUtils.e(Urls.SEARCH_URL)
                RouterManager.route(requireContext(), Urls.SEARCH_URL)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_address).setOnClickListener {
            LocationManager.showCityPicker(requireActivity())
        }
        // A city chosen in the picker opened above arrives here; it reloads the home data and
        // shows the chosen city's name right away.
        LiveEventBus.get(SelectedCityChangedEvent::class.java).observe(this) {
            mViewModel.requestHomePageInfo()
            requireView().findViewById<TextView>(R.id.tv_address)?.text = it.city.city
        }
    }

    private fun initShowCaseViews() {
        requireView().findViewById<ViewPager2>(R.id.home_view_pager)?.let {
            //去除viewpager2滑动到边缘时的效果
            ViewPager2Utils.hideOverScrollEdge(it)
        }
        mShowcaseAdapter = HomeItemPagerAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.home_view_pager)?.let {
            it.adapter = mShowcaseAdapter
        }
        // Each tab gets the custom layout and takes its title from the adapter's group at the same
        // position, so tab titles follow the data last passed to updateData.
        TabLayoutMediator(
            requireView().findViewById(R.id.home_tab_layout),
            requireView().findViewById(R.id.home_view_pager)
        ) { tab, position ->
            tab.setCustomView(R.layout.item_view_home_showcase_tab)
            tab.customView?.apply {
                findViewById<TextView>(R.id.tv_tab_title).text =
                    mShowcaseAdapter.getGroupInfo(position).theme

            }
        }.attach()
        requireView().findViewById<TabLayout>(R.id.home_tab_layout).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}
                // Unselected tabs shrink to 13sp, lose bold and hide the subtitle image; the !!
                // assumes every tab carries the custom layout set by the mediator.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<ImageView>(R.id.iv_tab_subtitle)?.gone()
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.textSize = 13f
                    AppUtils.setNoBold(
                        tab.customView?.findViewById<TextView>(R.id.tv_tab_title)!!
                    )
                }

                // The selected tab grows to 18sp, turns bold and shows its subtitle image, the
                // reverse of onTabUnselected.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<ImageView>(R.id.iv_tab_subtitle)?.visible()
                    tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.textSize = 18f
                    AppUtils.setBold(
                        tab.customView?.findViewById<TextView>(R.id.tv_tab_title)!!
                    )
                }
            })

    }

    override fun bindData() {
        // Falls back to a fixed default city name when no current city is known.
        requireView().findViewById<TextView>(R.id.tv_address)?.text =
            LocationManager.getCurrentCity()?.city ?: "北京"
        mShowcaseAdapter.setViewModel(mShowcaseViewModel)
        //首页数据更新后刷新页面
        mViewModel.mHomePageInfo.observe(this) { homeInfo ->
            requireView().findViewById<ViewPager2>(R.id.home_view_pager)?.let {
                // ViewPager2 rejects a limit of 0, so an empty category list still gives 1; with 4
                // categories the limit is 4, which keeps every page alive.
                it.offscreenPageLimit = homeInfo.we_article_news_classify.size.coerceAtLeast(1)
            }
            mShowcaseAdapter.updateData(homeInfo.we_article_news_classify)
            homeInfo.limit_number.let {
                // With no plate numbers the header shows fixed today/no-restriction text;
                // otherwise only the numbers line changes and the title keeps its current text.
                if (it.display_num.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_traffic_title)?.text = "今日"
                    requireView().findViewById<TextView>(R.id.tv_traffic_control)?.text = "不限行"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_traffic_control)?.text =
                        it.display_num
                }
            }
            // Only the first search title becomes the search bar text; an empty list leaves the
            // current text.
            if (homeInfo.search_title.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_search)?.text =
                    homeInfo.search_title.get(0).content
            }
        }
    }

    override fun getPageName(): String {
        return "首页"
    }
}
