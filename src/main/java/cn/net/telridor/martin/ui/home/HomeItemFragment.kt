/*
 * Shows one news category as a paged article list under a pull-to-refresh layout, topped by a
 * shared header with a horizontal service-icon strip and its scroll indicator, a hot-car card
 * strip and an optional banner ad. initData must supply the view model and category before
 * initView and bindData run, because loading and observing read both. Refresh clears the list and
 * requests a page, and load-more requests the adapter's next page. Each page arriving through the
 * category's LiveData becomes list items through mAdAndDataAdapter and then triggers feed-ad and
 * hot-car-ad requests. Refresh-state events end the matching refresh or load-more animation.
 */
package cn.net.telridor.martin.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.core.helper.AdBannerHelper
import cn.briletia.core.listener.BannerListener
import cn.briletia.gumpert.advertisment.model.bean.SatellinkDataAdapter
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.utils.ext.gone
import cn.briletia.gumpert.common.utils.ext.visible
import cn.net.telridor.martin.R
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.model.beans.WeArticleNewsClassify
import cn.net.telridor.martin.ui.BaseAppFragment
import cn.net.telridor.martin.ui.home.adapter.HomeCardAdapter
import cn.net.telridor.martin.ui.home.adapter.HomeItemAdapter
import cn.net.telridor.martin.ui.home.adapter.HomeServiceAdapter
import cn.net.telridor.martin.widget.RecyclerViewAtViewPager2
import com.blankj.utilcode.util.LogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HomeItemFragment : BaseAppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_item
    }

    override fun getPageName(): String {
        return "首页新闻"
    }

    override fun needImmersionBar(): Boolean {
        return false
    }

    /**
     * Converts both the article list and the hot-car list into AdAndArticle entries before they
     * reach an adapter.
     */
    val mAdAndDataAdapter = SatellinkDataAdapter<AdAndArticle>()
    /**
     * Assigned in initView, so the lifecycle callbacks that touch it throw if they run before
     * initView.
     */
    lateinit var mAdapter: HomeItemAdapter
    lateinit var mCardAdapter: HomeCardAdapter
    private lateinit var mHomeServiceAdapter: HomeServiceAdapter
    private lateinit var mViewModel: HomeItemViewModel
    private lateinit var mGroupInfo: WeArticleNewsClassify

    /**
     * Inflated once without a parent and reused as the list header; its child views are looked up
     * again on each use.
     */
    private val mHeaderView: View by lazy {
        View.inflate(mContext, R.layout.item_home_header, null)
    }

    override fun onResume() {
        super.onResume()
        // The header from initView counts as an item, so a count of one is read as no articles
        // yet, and an automatic refresh starts the first load.
        if (mAdapter.itemCount == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout).autoRefresh()
        }
        mAdapter.onResume()
    }

    /**
     * Show and hide transactions do not call onPause or onResume, so the adapter is paused and
     * resumed here as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            mAdapter.onPause()
        } else {
            mAdapter.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        mAdapter.onPause()
    }

    /**
     * Must run before initView and bindData, since both lateinit fields are read there.
     */
    fun initData(viewModel: HomeItemViewModel, groupInfo: WeArticleNewsClassify) {
        this.mViewModel = viewModel
        this.mGroupInfo = groupInfo
    }

    override fun initView() {
        mAdapter = HomeItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_home_news).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_home_news).adapter = mAdapter

        mCardAdapter = HomeCardAdapter()
        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_ad).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_ad).adapter = mCardAdapter

        mHomeServiceAdapter = HomeServiceAdapter()
        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_home_services).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_home_services)
            .adapter = mHomeServiceAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout).apply {
            setOnLoadMoreListener {
                loadData()
            }
            setOnRefreshListener {
                // bindData replaces rather than appends only while getNextPageNumber() is 1, so
                // the list is cleared before the new request.
                mAdapter.clear()
                loadData()
                // The banner reloads only on refresh, not on load-more, and only when the category
                // has a banner ad id.
                if (!mGroupInfo.banner_ad_id.isNullOrEmpty()) {
                    showAd()
                }
            }
        }
        mAdapter.setHeaderView(mHeaderView)

        // Moves the indicator line in proportion to the horizontal scroll of the service list
        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_home_services)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val rawRange =
                        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_home_services)
                            .computeHorizontalScrollRange()
                    // Keeps the scroll range from going negative.
                    val range = if (rawRange > 0) {
                        rawRange
                    } else {
                        0
                    }
                    val offset =
                        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_home_services)
                            .computeHorizontalScrollOffset()
                    val extent =
                        mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_home_services)
                            .computeHorizontalScrollExtent()
                    // Example: range 1000, extent 400 and offset 300 give 300 / 600 = 0.5. When
                    // everything fits, range equals extent and 0.0 / 0 is NaN, which the check
                    // below skips.
                    val proportion = (offset * 1.0 / (range - extent)).toFloat()
                    // The line can slide across the indicator width minus its own width. With
                    // widths 100 and 40 and proportion 0.5, translationX is 30.
                    val transMaxRange =
                        mHeaderView.findViewById<RelativeLayout>(R.id.rl_indicator).width -
                                mHeaderView.findViewById<View>(R.id.main_line).width
                    if (!proportion.isNaN()) {
                        mHeaderView.findViewById<View>(R.id.main_line).translationX =
                            transMaxRange * proportion
                    }
                }
            })
    }

    private fun loadData() {
        mViewModel.getGoodsByPage(mGroupInfo.id, mAdapter.getNextPageNumber())
    }

    override fun bindData() {
        // Fires for each page the view model delivers for this category id, on both refresh and
        // load-more.
        mViewModel.getPageLiveData(this.mGroupInfo.id).observe(this) {
            val allData = mAdAndDataAdapter.generateDataList(it.articles)
            // Page one replaces the list contents, and later pages are appended.
            if (mAdapter.getNextPageNumber() == 1) {
                mAdapter.setNewInstance(allData)
            } else {
                mAdapter.addData(allData)
            }
            // Both this check and the one above run after the adapter is updated. Any value other
            // than 1 is taken as one past the page just shown, so a next page of 4 gives page 3
            // for the feed-ad request.
            val page: Int = if (mAdapter.getNextPageNumber() == 1) {
                1
            } else {
                mAdapter.getNextPageNumber() - 1
            }
            LogUtils.e(mGroupInfo.list_ad_id)
            // Feed ads are requested only when the category has a list ad id. The inserter
            // receives this fragment and the page just received.
            if (!mGroupInfo.list_ad_id.isNullOrEmpty()) {
                mViewModel.loadFeedAd(
                    mGroupInfo.list_ad_id,
                    page,
                    ArticleFeedAdInserter(this@HomeItemFragment, it)
                )
            }

            // An empty icon list keeps whatever icons were shown before.
            if (it.home_icons.isNotEmpty()) {
                mHomeServiceAdapter.setNewInstance(it.home_icons)
            }
            if (mHomeServiceAdapter.itemCount > 0) {
                mHeaderView.findViewById<LinearLayout>(R.id.rl_home_service).visible()
                // With five or fewer icons the indicator is hidden; with more it tracks the scroll
                // listener set up in initView.
                if (mHomeServiceAdapter.itemCount <= 5) {
                    mHeaderView.findViewById<RelativeLayout>(R.id.rl_indicator).gone()
                } else {
                    mHeaderView.findViewById<RelativeLayout>(R.id.rl_indicator).visible()
                }
            }

            val hotCarData = mAdAndDataAdapter.generateDataList(it.hot_cars)
            // An empty hot-car list keeps the previous cards, and the strip is only ever made
            // visible here, never hidden.
            if (it.hot_cars.isNotEmpty()) {
                mCardAdapter.setNewInstance(hotCarData)
            }
            if (mCardAdapter.itemCount > 0) {
                mHeaderView.findViewById<RecyclerViewAtViewPager2>(R.id.rv_ad).visible()
            }

            // Requested again on every page delivery whenever the category has a cars ad id.
            if (!mGroupInfo.cars_ad_id.isNullOrEmpty()) {
                mViewModel.loadBannerData(
                    mGroupInfo.cars_ad_id,
                    HotCarAdInserter(this@HomeItemFragment)
                )
            }

        }

        // false marks the refresh or load-more as failed. Other states leave the layout unchanged.
        mViewModel.refreshState.observe(this) {
            when (it) {
                BaseViewModel.RefreshState.REFRESH_SUCCESS -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout)
                        .finishRefresh()
                }
                BaseViewModel.RefreshState.REFRESH_FAILED -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout)
                        .finishRefresh(false)
                }
                BaseViewModel.RefreshState.LOAD_MORE_SUCCESS -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout)
                        .finishLoadMore()
                }
                BaseViewModel.RefreshState.LOAD_MORE_FAILED -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout)
                        .finishLoadMore(false)
                }
                else -> {}
            }
        }
    }

    /**
     * A new helper is created for each call. The container is shown before loading, cleared and
     * hidden when the ad closes, and hidden when every provider fails.
     */
    private fun showAd() {
        mHeaderView.findViewById<FrameLayout>(R.id.ad_container).visible()
        val adHelper = AdBannerHelper()
        adHelper.show(
            requireActivity(),
            mHeaderView.findViewById<FrameLayout>(R.id.ad_container),
            mGroupInfo.banner_ad_id,
            object : BannerListener {
                override fun onAdClose(providerType: String) {
                    super.onAdClose(providerType)
                    mHeaderView.findViewById<FrameLayout>(R.id.ad_container).removeAllViews()
                    mHeaderView.findViewById<FrameLayout>(R.id.ad_container).gone()
                }

                override fun onAdFailedAll(failedMsg: String?) {
                    super.onAdFailedAll(failedMsg)
                    mHeaderView.findViewById<FrameLayout>(R.id.ad_container).gone()
                }
            }
        )
    }

}
