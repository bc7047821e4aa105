/*
 * Runs MainActivity's home screen under Robolectric against three local servers. ApiStubServer
 * serves app data, SatelLinkStubServer serves feed and card ads and counts their tracker hits, and
 * NebulaeStubServer serves the ad library's banner config and statistics. setUp starts each server
 * on the port of the host the app is configured with, then waits until the tab config and the ad
 * library are ready. Tests reach the category pages through HomeFragment's child fragments and
 * their adapters. Every wait goes through one waitFor that moves the main looper's clock but holds
 * it still while a banner is pending.
 */
package cn.net.telridor.martin.ui.home

import android.app.AlertDialog
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.gumpert.advertisment.model.bean.DataType
import cn.briletia.gumpert.common.utils.ext.sharedpreferences.putSpValue
import cn.briletia.gumpert.locaiton.LocationManager
import cn.briletia.stub.NebulaeStubServer
import cn.briletia.stub.SatelLinkStubServer
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.consts.Hosts
import cn.net.telridor.martin.consts.Urls
import cn.net.telridor.martin.manager.AppConfigManager
import cn.net.telridor.martin.model.beans.Article
import cn.net.telridor.martin.model.beans.HomePageInfo
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.ui.main.MainActivity
import cn.net.telridor.martin.ui.web.WebViewActivity
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.net.URI
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videoplayer.player.VideoView
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by startHome; bannerPending checks isInitialized so it can run before any screen exists.
     */
    private lateinit var main: ActivityController<MainActivity>
    /** What would end the app on a device: exceptions nothing caught on the main thread. */
    private val uncaught = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        // Each server listens on the port of the URL the app already points at, so no client
        // setting changes.
        ApiStubServer.start(URI(Hosts.host).port)
        SatelLinkStubServer.start(URI(cn.briletia.gumpert.advertisment.net.ConstantParam.TEST_HOST).port)
        NebulaeStubServer.start(URI(cn.briletia.core.base.net.ConstantParam.TEST_HOST).port)
        // as the splash does once the user agrees
        MartinAppInitializer.setPrivateAgreementSigned(app)
        LocationManager.refreshCurrentCity()
        AppConfigManager.refreshTabInfo()
        // Setup fails after ten seconds if the tab list stays empty or the ad library is not
        // initialised.
        waitFor("app config and ad ids") { AppConfigManager.tabInfoList.isNotEmpty() && NebulaeManager.isInitialized() }
        // Exceptions handed to this thread's handler are collected in uncaught, which the feed
        // test checks is empty.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught.add(e) }
    }

    @After
    fun tearDown() {
        // the picked city outlives the test in LocationManager: back to the default one
        app.putSpValue("prefs_current_city", "北京")
        // Refreshing after the write makes LocationManager read the default city back.
        LocationManager.refreshCurrentCity()
        SatelLinkStubServer.stop()
        NebulaeStubServer.stop()
        // Removing the handler stops it collecting during later tests.
        Thread.currentThread().uncaughtExceptionHandler = null
    }

    /**
     * The condition is checked once more after the loop, so the assertion reports the final state
     * rather than a timeout alone.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // while a banner is asked for and not there, the clock stands still: its config request has a one-second timer
            ShadowLooper.idleMainLooper(if (bannerPending()) 0 else 16, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    /**
     * True only while some category page's header shows its banner container with nothing in it
     * yet; false before startHome has set main.
     */
    private fun bannerPending() = ::main.isInitialized && main.get().supportFragmentManager.fragments
        .filterIsInstance<HomeFragment>().flatMap { it.childFragmentManager.fragments }.filterIsInstance<HomeItemFragment>()
        .mapNotNull { it.mAdapter.headerLayout?.findViewById<FrameLayout>(R.id.ad_container) }
        .any { it.visibility == View.VISIBLE && it.childCount == 0 }

    private fun startHome(): HomeFragment {
        // Idling once lets the fragment work from setup run so HomeFragment is attached; single
        // fails unless there is exactly one.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    private fun HomeFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Waits until more than position category pages exist, then takes them in the child fragment
     * manager's order.
     */
    private fun HomeFragment.feed(position: Int): HomeItemFragment {
        waitFor("category pages") { childFragmentManager.fragments.filterIsInstance<HomeItemFragment>().size > position }
        return childFragmentManager.fragments.filterIsInstance<HomeItemFragment>()[position]
    }

    private fun HomeItemFragment.refreshLayout() = requireView().findViewById<SmartRefreshLayout>(R.id.showcase_refresh_layout)

    /**
     * First waits for the layout to leave None, so an action that starts nothing fails instead of
     * passing at once, then waits for its return to None.
     */
    private fun HomeItemFragment.settle(action: SmartRefreshLayout.() -> Unit) {
        refreshLayout().action()
        waitFor("refreshing or loading") { refreshLayout().state != RefreshState.None }
        waitFor("finished") { refreshLayout().state == RefreshState.None }
    }

    /**
     * Summaries of the article items in adapter order, skipping ads.
     */
    private fun HomeItemFragment.articles() = mAdapter.data.filter { it.type == DataType.DATA }.map { (it.data as Article).summary }

    /**
     * Each ad paired with its index in the adapter data, where articles and ads are counted
     * together.
     */
    private fun HomeItemFragment.ads() = mAdapter.data.mapIndexedNotNull { i, it -> it.satelLinkAd?.let { ad -> i to ad.bid_id } }

    /**
     * Peeks before taking, so the wait does not consume the intent.
     */
    private fun nextStarted(): Intent {
        waitFor("an activity started") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun headerShowsTheCitysConfigAndACityPickReloadsIt() {
        val home = startHome()
        // The three tabs come from the tab config; the header texts are the ones set for the
        // default city.
        waitFor("category tabs") { home.requireView().findViewById<TabLayout>(R.id.home_tab_layout).tabCount == 3 }
        assertEquals("北京", home.text(R.id.tv_address))
        assertEquals("4和9", home.text(R.id.tv_traffic_control))
        assertEquals("搜索车型、资讯", home.text(R.id.tv_search))
        val tabs = home.requireView().findViewById<TabLayout>(R.id.home_tab_layout)
        val titles = (0 until 3).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title) }
        assertEquals(listOf("推荐", "新车", "用车"), titles.map { it.text.toString() })
        // The selected tab's title grows to 18sp and the others stay at 13sp. The sp helper
        // converts both to pixels with the app's display metrics, the unit textSize reports.
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        val sp = { size: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.resources.displayMetrics) }
        assertEquals(listOf(sp(13f), sp(18f), sp(13f)), titles.map { it.textSize })

        home.requireView().findViewById<TextView>(R.id.tv_address).performClick()
        ShadowLooper.idleMainLooper()
        // MainActivity's own popups (interstitial, event ad) may come later than the picker
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The wanted city's position is looked up by its label rather than assumed.
        val shanghai = (0 until picker.listView.adapter.count).first { picker.listView.adapter.getItem(it) == "上海" }
        picker.listView.performItemClick(null, shanghai, 0)
        // The traffic-control text changes only once the picked city's config has loaded.
        waitFor("header of the picked city") { home.text(R.id.tv_traffic_control) == "不限行" }
        assertEquals("上海", home.text(R.id.tv_address))

        home.requireView().findViewById<TextView>(R.id.tv_search).performClick()
        val search = nextStarted()
        assertEquals(WebViewActivity::class.java.name, search.component?.className)
        assertEquals(Urls.SEARCH_URL, search.getStringExtra("EXTRA_URL"))
    }

    @Test
    fun feedPagesUntilTheServerHasNoMoreWithAdsAtTheirFeedPositions() {
        val feed = startHome().feed(0)
        // Ten articles interleaved with five ads make fifteen items. Each ad's 1-based
        // feed_position becomes a 0-based index, so positions 2, 4, 6, 8 and 10 become 1, 3, 5, 7
        // and 9.
        waitFor("first page with its ads") { feed.articles().size == 10 && feed.ads().size == 5 }
        assertEquals((1..10).map { "推荐资讯第${it}篇" }, feed.articles())
        // each ad stands at its feed_position (2, 4, ...) within the page
        assertEquals(listOf(1 to "sl-pic-1", 3 to "sl-deeplink-1", 5 to "sl-h5-1", 7 to "sl-download-1", 9 to "sl-video-1"), feed.ads())

        // The second page has two articles and starts at index 15, after the first page's fifteen
        // items.
        feed.settle { autoLoadMore() }
        waitFor("second page") { feed.articles().size == 12 }
        // the last page is short: ads past its end are left out
        waitFor("second page's ads") { feed.ads().size == 7 }
        // On the second page, feed_positions 2 and 4 give 15 + 1 = 16 and 15 + 3 = 18; ads for
        // positions 6 and up would fall past its four items.
        assertEquals(listOf(16 to "sl-pic-1", 18 to "sl-deeplink-1"), feed.ads().drop(5))
        // No exception reached the handler while the ads were placed.
        assertEquals(listOf<Throwable>(), uncaught)

        val shown = feed.mAdapter.data.size
        feed.settle { autoLoadMore() }
        // The next load-more finds nothing more: the next page number is 4 and no items are added.
        assertEquals(4, feed.mAdapter.getNextPageNumber())
        assertEquals(shown, feed.mAdapter.data.size)

        // refreshed from the second page: the rows on screen lie past the end of the new first page
        feed.row(12)
        // The refresh must replace the data without failing while second-page rows are on screen.
        feed.settle { autoRefresh() }
        waitFor("first page again") { feed.articles().size == 10 }
    }

    @Test
    fun categoryPagesFollowTheCategoriesTheHomeInfoLists() {
        val home = startHome()
        waitFor("first page") { home.feed(0).articles().size == 10 }
        // mHomePageInfo is exposed as LiveData; the cast lets the test set a changed copy, as if
        // the server had sent it.
        @Suppress("UNCHECKED_CAST")
        val info = ViewModelProvider(home)[HomeFragmentViewModel::class.java].mHomePageInfo as MutableLiveData<HomePageInfo>
        // a list without the first category: the first page shows the next one's articles
        info.value = info.value!!.copy(we_article_news_classify = ArrayList(info.value!!.we_article_news_classify.drop(1)))
        // Looks for any resumed page rather than a fixed index, since the set of pages changes
        // with the list.
        waitFor("新车 on the first page") {
            home.childFragmentManager.fragments.filterIsInstance<HomeItemFragment>().any { it.isResumed && it.articles().firstOrNull() == "新车资讯第1篇" }
        }
        // no categories at all: no pages
        info.value = info.value!!.copy(we_article_news_classify = arrayListOf())
        ShadowLooper.idleMainLooper()
        // An empty category list leaves no tabs at all.
        assertEquals(0, home.requireView().findViewById<TabLayout>(R.id.home_tab_layout).tabCount)
    }

    /**
     * index is a data index; adding headerLayoutCount turns it into an adapter position, so with a
     * single header row(-1) returns the header itself.
     */
    private fun HomeItemFragment.row(index: Int): View {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_home_news)
        list.scrollToPosition(index + mAdapter.headerLayoutCount)
        waitFor("row $index laid out") { list.findViewHolderForAdapterPosition(index + mAdapter.headerLayoutCount) != null }
        return list.findViewHolderForAdapterPosition(index + mAdapter.headerLayoutCount)!!.itemView
    }

    /**
     * Scrolls first, because RecyclerView only has view holders for positions it has laid out.
     */
    private fun RecyclerView.item(index: Int): View {
        scrollToPosition(index)
        waitFor("item $index laid out") { findViewHolderForAdapterPosition(index) != null }
        return findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Takes the next started activity and expects WebViewActivity opened with url as EXTRA_URL.
     */
    private fun assertRoutedTo(url: String) {
        val intent = nextStarted()
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("EXTRA_URL"))
    }

    @Test
    fun rowsServicesHotCarsAndTheirAdsRouteTheirLinksAndReport() {
        val feed = startHome().feed(0)
        // The six card items are the hot cars together with their card ads.
        waitFor("first page, its ads and card ads") { feed.ads().size == 5 && feed.mCardAdapter.itemCount == 6 }
        val base = ApiStubServer.getBaseUrl()
        // article 1 has two images, article 3 one
        val first = feed.row(0)
        assertEquals("推荐资讯第1篇", first.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("推荐", first.findViewById<TextView>(R.id.tv_marker).text.toString())
        // The view count is shown after a leading space.
        assertEquals(" 浏览737", first.findViewById<TextView>(R.id.tv_number).text.toString())
        assertEquals((feed.mAdapter.data[0].data as Article).create_time, first.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.ll_3_pic, R.id.iv_image).map { first.findViewById<View>(it).visibility })
        // Row 4 is the third article: index 0 is article 1, 1 an ad, 2 article 2, 3 an ad, 4
        // article 3.
        val third = feed.row(4)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.ll_3_pic, R.id.iv_image).map { third.findViewById<View>(it).visibility })
        // An article click opens its link, the server base URL plus article/101.
        feed.row(0).performClick()
        assertRoutedTo(base + "article/101")

        // the picture ad at feed_position 2 is drawn by FeedAdViewFactory, reports its show once and its click
        val adView = feed.row(1).findViewById<FrameLayout>(R.id.ad_container).getChildAt(0)
        waitFor("show report") { SatelLinkStubServer.trackerHits("show", "sl-pic-1") > 0 }
        adView.performClick()
        assertRoutedTo("http://127.0.0.1:8090/landing/sl-pic-1")
        waitFor("click report") { SatelLinkStubServer.trackerHits("click", "sl-pic-1") == 1 }
        // The click leaves the show count at one, so it did not report a second show.
        assertEquals(1, SatelLinkStubServer.trackerHits("show", "sl-pic-1"))

        // header: six services (indicator shown past five) and the hot cars with card ads at their feed_position
        val header = feed.row(-1)
        val services = header.findViewById<RecyclerView>(R.id.rv_home_services)
        assertEquals(6, services.adapter!!.itemCount)
        // The indicator appears because there are six services, more than five.
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.rl_indicator).visibility)
        services.item(0).findViewById<View>(R.id.cons_home_service).performClick()
        assertRoutedTo(base + "service/0")
        // Card ads stand at indices 1 and 3 among the six cards; the other cards are cars.
        assertEquals(listOf(null, "sl-card-1", null, "sl-card-2", null, null), feed.mCardAdapter.data.map { it.satelLinkAd?.bid_id })
        val cars = header.findViewById<RecyclerView>(R.id.rv_ad)
        cars.item(0).performClick()
        assertRoutedTo(base + "car/0")
        // a deep link nothing here opens falls back to the ad's landing page
        cars.item(3).performClick()
        // Card 3 holds sl-card-2, whose deep link opens nothing here, so its landing page opens
        // instead; both a click and a dpfail hit must be reported.
        assertRoutedTo("http://127.0.0.1:8090/landing/sl-card-2")
        waitFor("deep link reports") {
            SatelLinkStubServer.trackerHits("click", "sl-card-2") == 1 && SatelLinkStubServer.trackerHits("dpfail", "sl-card-2") == 1
        }
        assertEquals(1, SatelLinkStubServer.trackerHits("show", "sl-card-2"))

        // the category's banner_ad_id shows the ad library's banner on refresh, and its statistics reach the ad server;
        // the start's banner raced its one-second config timer while setup moved the clock on; this refresh asks
        // again, and waitFor holds the clock until the banner is there
        val banner = header.findViewById<FrameLayout>(R.id.ad_container)
        // Clearing and hiding the container means the later wait only sees a banner added by this
        // refresh.
        banner.removeAllViews()
        banner.visibility = View.GONE
        waitFor("feed idle") { feed.refreshLayout().state == RefreshState.None }
        // autoRefresh must report that it started; settle then waits for it to finish.
        feed.settle { assertTrue(autoRefresh()) }
        waitFor("banner ad") { banner.visibility == View.VISIBLE && banner.childCount > 0 }
        waitFor("banner statistics") { NebulaeStubServer.statistics("ad_banner").isNotEmpty() }
    }

    @Test
    fun videoAdPlaysInTheFeedAndReportsItsStartAndEnd() {
        // what the device's decoder would say of the stand-in's video: two seconds long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8090/files/drive.mp4"), ShadowMediaPlayer.MediaInfo(2000, 0))
        val feed = startHome().feed(0)
        waitFor("first page with its ads") { feed.ads().size == 5 }
        // Row 9 is the video ad sl-video-1, the fifth ad on the first page.
        val player = feed.row(9).findViewById<VideoView>(R.id.player)
        waitFor("playing") { player.currentPlayState == VideoView.STATE_PLAYING }
        // the screen paused and back: the ad pauses with it and plays on
        main.pause()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        main.resume()
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
        // With the two-second length registered above, playback reaches its end and each tracker
        // is hit once.
        waitFor("start report") { SatelLinkStubServer.trackerHits("vstart", "sl-video-1") == 1 }
        waitFor("end report") { SatelLinkStubServer.trackerHits("vend", "sl-video-1") == 1 }
        assertEquals(VideoView.STATE_PLAYBACK_COMPLETED, player.currentPlayState)
    }

    @Test
    fun failedRequestsFinishRefreshAndLoadMoreKeepingWhatIsShown() {
        val feed = startHome().feed(0)
        waitFor("first page") { feed.articles().size == 10 && feed.refreshLayout().state == RefreshState.None }
        val shown = feed.articles()
        // With the app server down, both requests fail, yet settle still sees the layout finish
        // each time.
        ApiStubServer.stop()
        try {
            feed.settle { autoLoadMore() }
            assertEquals(shown, feed.articles())
            feed.settle { autoRefresh() }
            assertEquals(shown, feed.articles())
        } finally {
            // Restarting in finally leaves the server running for later tests even when an
            // assertion fails.
            ApiStubServer.start(URI(Hosts.host).port)
        }
    }
}
