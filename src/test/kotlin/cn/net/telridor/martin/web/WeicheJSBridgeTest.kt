/*
 * Calls WeicheJSBridge methods directly, as a page's javascript would, on the bridge registered in
 * a fresh WebViewActivity. It checks return values, started intents, account state and the
 * javascript evaluated back. setUp restarts ApiStubServer, logs out, waits for city 1 and
 * refreshes location and city before opening the activity; tearDown destroys the activity, denies
 * fine location and refreshes location again. ShanghaiGeocoder replaces the platform geocoder in
 * one test, and CalendarProvider is registered under the calendar authority so reminder writes
 * land in memory. answerPermissionRequest answers each new permission request and remembers it in
 * answered, so the next call waits for a different one.
 */
package cn.net.telridor.martin.web

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.city.CityFactory
import cn.briletia.gumpert.locaiton.LocationManager
import cn.net.telridor.martin.MartinAppInitializer
import cn.net.telridor.martin.R
import cn.net.telridor.martin.manager.AccountsManager
import cn.net.telridor.martin.model.beans.LoginResponse
import cn.net.telridor.martin.model.repository.AccountRepository
import cn.net.telridor.martin.stub.ApiStubServer
import cn.net.telridor.martin.ui.web.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.concurrent.TimeUnit

/** J18 WeicheJSBridge, J20 calendar reminders and J21 location/navigation, called as a page in WebViewActivity calls them. */
@RunWith(RobolectricTestRunner::class)
class WeicheJSBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val base = "http://127.0.0.1:${ApiStubServer.DEFAULT_PORT}/"
    private lateinit var controller: ActivityController<WebViewActivity>
    private lateinit var activity: WebViewActivity
    private lateinit var webView: WebView
    private lateinit var bridge: WeicheJSBridge

    @Before
    fun setUp() {
        ApiStubServer.stop()
        ApiStubServer.start(ApiStubServer.DEFAULT_PORT)
        AccountsManager.onUserLoggedOut()
        // Waits up to 10 s for city 1. Location is refreshed before the current city, so the city
        // is worked out with the location state in place.
        idleUntil { CityFactory.getCityById(1) != null }
        LocationManager.refreshLocation()
        LocationManager.refreshCurrentCity()
        val intent = Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, "${base}page")
        controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        activity = controller.get()
        // The WebView sits as the first child of the first child of webview_container.
        webView = (activity.findViewById<ViewGroup>(R.id.webview_container).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        bridge = shadowOf(webView).getJavascriptInterface("WeicheJSBridge") as WeicheJSBridge
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        // leave no location fix behind for other tests
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationManager.refreshLocation()
        AccountsManager.onUserLoggedOut()
        ApiStubServer.stop()
    }

    /**
     * Polls condition for at most 10 s, idling the main looper and sleeping 20 ms per round. A
     * timeout returns silently, so callers assert afterwards.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun lastJs(): String? = shadowOf(webView).lastEvaluatedJavascript

    @Test
    fun answersVersionAppInfoSessionAndSettings() {
        assertEquals("2.1.0", bridge.getVersionName())
        AccountsManager.onUserLoggedIn(LoginResponse("old-token"))
        // noticeTokenExpired logs out asynchronously, hence the wait before the assertion.
        bridge.noticeTokenExpired()
        idleUntil { !AccountsManager.isLoggedIn() }
        assertFalse(AccountsManager.isLoggedIn())
        // ToastUtils shows one toast per 2 s; let that pass so the next test's toasts show
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        // ANDROID_ID is set, yet getAppInfo reports it empty until the privacy agreement is signed
        // and then reports a1b2c3; the city id is 1 from setUp.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val info = JSONObject(bridge.getAppInfo())
        assertEquals("", info.getString("X-Briletia-Android-Id"))
        assertEquals("1", info.getString("X-Briletia-City-Id"))
        assertEquals(app.packageName, info.getString("X-Briletia-App-Package"))
        MartinAppInitializer.setPrivateAgreementSigned(app)
        assertEquals("a1b2c3", JSONObject(bridge.getAppInfo()).getString("X-Briletia-Android-Id"))

        // Opens the app's details screen in system settings, addressed by a package: uri.
        bridge.toSystemSettings()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals(Uri.parse("package:${app.packageName}"), settings.data)
    }

    @Test
    fun updateUserInfoRefreshesTheUserFromTheServer() {
        MartinAppInitializer.setPrivateAgreementSigned(app)
        // Logs in against ApiStubServer with the SMS code it last issued; the cast throws if login
        // did not succeed.
        val login = runBlocking {
            AccountRepository.getSmsCaptcha(ApiStubServer.TEST_PHONE, 12, "", "")
            AccountRepository.requestLogin(1, ApiStubServer.TEST_PHONE, ApiStubServer.getLastSmsCode()) as APIResult.Success
        }
        AccountsManager.onUserLoggedIn(LoginResponse(login.data.token))
        // Right after onUserLoggedIn the current user's phone is "0". updateUserInfo replaces it
        // with the server's TEST_PHONE, fetched asynchronously.
        assertEquals("0", AccountsManager.getCurrentUser()!!.phone)
        bridge.updateUserInfo()
        idleUntil { AccountsManager.getCurrentUser()?.phone != "0" }
        assertEquals(ApiStubServer.TEST_PHONE, AccountsManager.getCurrentUser()!!.phone)
    }

    @Test
    fun locationWithoutPermissionAnswersTheCityCentreAndCodeMinusOne() {
        // getLocation answers at once with code 0 and the current city's latitude, 39.90 for 北京.
        // The completion callback then reports zeros and code -1.
        val location = JSONObject(bridge.getLocation())
        assertEquals(0, location.getInt("code"))
        assertEquals(39.90, location.getDouble("lat"), 0.001)
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:getLocationCompletion('{\"lng\":0,\"lat\":0,\"code\":-1}')", lastJs())
        val city = JSONObject(bridge.getCityInfo())
        assertEquals(1, city.getInt("city_id"))
        assertEquals("北京", city.getString("city_name"))
    }

    /** The platform geocoder, which has no service here: every fix lies in Shanghai. */
    @Implements(Geocoder::class)
    class ShanghaiGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns one address with locality 上海市.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { locality = "上海市" })
    }

    @Test
    @Config(shadows = [ShanghaiGeocoder::class])
    fun locationWithPermissionAnswersTheLastFixAndItsCity() {
        // Grants fine location and sets a last known gps fix at 31.23, 121.47.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location("gps").apply { latitude = 31.23; longitude = 121.47 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager).setLastKnownLocation("gps", fix)

        // called on the main thread here, so the page's request refreshes the fix before the answer
        assertEquals(1, JSONObject(bridge.getLocation()).getInt("code"))
        ShadowLooper.idleMainLooper()
        // The completion echoes the fix with code 1; getCityInfo turns locality 上海市 into city_name
        // 上海, with id 2.
        assertEquals("javascript:getLocationCompletion('{\"lng\":121.47,\"lat\":31.23,\"code\":1}')", lastJs())
        val city = JSONObject(bridge.getCityInfo())
        assertEquals("上海", city.getString("city_name"))
        assertEquals(2, city.getInt("city_id"))
    }

    @Test
    fun launchNavUsesAnInstalledMapAppElseTheMapWebPage() {
        val nav = """{"toLng":121.47,"toLat":31.23,"toName":"外滩"}"""
        // With no map app installed, navigation opens the map web page: to= takes latitude,
        // longitude and the name in brackets, here 31.23,121.47(外滩).
        bridge.launchNav(nav)
        ShadowLooper.idleMainLooper()
        val web = shadowOf(app).nextStartedActivity
        assertEquals("http://mo.amap.com/?to=31.23,121.47(外滩)&type=0&opt=1&dev=0", web.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
            .setLastKnownLocation("gps", Location("gps").apply { latitude = 39.9; longitude = 116.4 })
        // refreshLocation lets LocationManager pick up the fix, which becomes the route's start as
        // slat 39.9 and slon 116.4; dlat and dlon are the destination.
        LocationManager.refreshLocation()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        bridge.launchNav(nav)
        ShadowLooper.idleMainLooper()
        val amap = shadowOf(app).nextStartedActivity
        assertEquals("com.autonavi.minimap", amap.`package`)
        assertTrue(amap.dataString!!.startsWith("androidamap://route?sourceApplication=Martin&dlat=31.23&dlon=121.47&dname=外滩&slat=39.9&slon=116.4"))
    }

    private fun addReminder() {
        // Event id 7 with title, description and page url; the end is 3,600,000 ms, one hour,
        // after the start.
        bridge.addCalenderRemindEvent(7L, "开售提醒", "新车开售", "${base}sale", 1_800_000_000_000L, 1_800_003_600_000L)
        ShadowLooper.idleMainLooper()
    }

    /**
     * The last request answered, compared by identity so the same request object is not answered
     * twice.
     */
    private var answered: Any? = null

    private fun answerPermissionRequest(granted: Boolean) {
        // Waits for a request other than the one answered last and answers every permission in it
        // alike. When granting, it also grants them on the application so later permission checks
        // pass.
        idleUntil { shadowOf(activity).lastRequestedPermission.let { it != null && it !== answered } }
        val request = shadowOf(activity).lastRequestedPermission
        val result = IntArray(request.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result)
        answered = request
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun calendarReminderIsInsertedWithItsAlertWhenPermitted() {
        val provider = Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        addReminder()
        answerPermissionRequest(granted = true)
        // After the grant the reminder is written and the page gets callbackAddReminder(1). The
        // event references the single calendar created and has one 5-minute reminder.
        assertEquals("javascript:callbackAddReminder(1)", lastJs())
        val event = provider.events.single()
        assertEquals("开售提醒", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals(provider.calendars.single(), event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        assertEquals(5, provider.reminders.single().getAsInteger(CalendarContract.Reminders.MINUTES))

        // granted already: no question asked; a second reminder goes to the same calendar
        addReminder()
        assertEquals(1, provider.calendars.size)
        assertEquals(2, provider.events.size)
        // A null insert for the event makes the page get callbackAddReminder(0).
        provider.failEvents = true
        addReminder()
        assertEquals("javascript:callbackAddReminder(0)", lastJs())
    }

    @Test
    fun calendarReminderDeniedAnswersMinusOneAndDeniedForGoodMinusTwo() {
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        addReminder()
        // With the rationale flag set, a plain denial answers -1.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true)
        answerPermissionRequest(granted = false)
        assertEquals("javascript:callbackAddReminder(-1)", lastJs())

        // asked before: the rationale dialog comes first, and its button asks again
        addReminder()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The rationale dialog's positive button asks again; denied with the rationale flag
        // cleared, the page gets -2.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, false)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, false)
        dialog.findViewById<Button>(cn.briletia.gumpert.common.R.id.dl_button_positive).performClick()
        answerPermissionRequest(granted = false)
        assertEquals("javascript:callbackAddReminder(-2)", lastJs())
    }

    /** The system calendar provider's part the reminder uses: calendars, events and reminders kept in memory. */
    class CalendarProvider : ContentProvider() {
        /**
         * Calendar ids created so far; events and reminders keep the ContentValues inserted, in
         * order.
         */
        val calendars = mutableListOf<Long>()
        val events = mutableListOf<ContentValues>()
        val reminders = mutableListOf<ContentValues>()
        /**
         * When true, every event insert returns null.
         */
        var failEvents = false

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

        /**
         * Every query, whatever its uri or selection, returns one _ID row per created calendar.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(CalendarContract.Calendars._ID))
            calendars.forEach { cursor.addRow(arrayOf(it)) }
            return cursor
        }

        /**
         * Dispatches on the first path segment. Calendars get ids from 10 up, events get uris
         * numbered from 101, and anything else is a reminder. An event is refused with null when
         * failEvents is set or its CALENDAR_ID is not a created calendar.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = when (uri.pathSegments[0]) {
            "calendars" -> {
                calendars.add(calendars.size + 10L)
                Uri.withAppendedPath(CalendarContract.Calendars.CONTENT_URI, calendars.last().toString())
            }
            "events" -> if (failEvents || values!!.getAsLong(CalendarContract.Events.CALENDAR_ID) !in calendars) null else {
                events.add(values)
                Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, (events.size + 100).toString())
            }
            else -> {
                reminders.add(values!!)
                Uri.withAppendedPath(CalendarContract.Reminders.CONTENT_URI, reminders.size.toString())
            }
        }
    }
}
