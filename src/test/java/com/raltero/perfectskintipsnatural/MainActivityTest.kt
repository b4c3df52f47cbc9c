/*
 * Robolectric tests that start MainActivity and drive it as the page and user would: they report
 * urls through the bridge, click menu items and read the intent the activity starts or the toast
 * it shows. Bridge calls run off the main thread, and the main looper is then idled so posted UI
 * work finishes before the asserts. Image shares are served by a MockWebServer and checked against
 * the saved cache file and its content URI.
 */
package com.raltero.perfectskintipsnatural

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import com.raltero.perfectskintipsnatural.utils.AIWebInterface
import com.raltero.perfectskintipsnatural.utils.Utils
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each test gets a new instance, so each starts from a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The WebView is the content view's only child, since onCreate passes it to setContentView.
     */
    private val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    private val bridge = shadowOf(webView).getJavascriptInterface("Android") as AIWebInterface
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun click(id: Int): Intent? {
        shadowOf(activity).clickMenuItem(id)
        // Null when the click started no activity.
        return app.nextStartedActivity
    }

    private fun report(url: String) {
        // The bridge is called on its own thread, as page script would call it, then joined;
        // idling the main looper runs whatever that call posted to it.
        Thread { bridge.mosaicImagesAction(url) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startShowsSiteWithBridgeAndHidesShareImage() {
        assertEquals(WebViewAppConfig.URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(activity, Utils.context)
        assertFalse(Utils.menuShare.isVisible)
    }

    @Test
    fun reportedImageUrlShowsShareImageAndPageUrlHidesIt() {
        // Cutting the query leaves a path ending in .html, which no image pattern matches as a
        // whole, so the item stays hidden.
        report("https://studio.example/img/face.JPG.html?jpg")
        assertFalse(Utils.menuShare.isVisible)
        // Cut at the ?, this ends in .jpeg and matches.
        report("https://studio.example/img/face.jpeg?w=300")
        assertTrue(Utils.menuShare.isVisible)
        report("https://studio.example/tips?page=2")
        assertFalse(Utils.menuShare.isVisible)
    }

    private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT)
    private val gif = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT)

    private fun startShare(name: String, bytes: ByteArray): Intent? {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // The added query must be cut off for the name to end in .png or .gif.
        report(server.url("/$name").toString() + "?size=1")
        click(R.id.share_image)
        // Waits up to 200 × 25 ms, about 5 s, for the share to start an activity, idling the main
        // looper on each round.
        for (i in 1..200) if (app.peekNextStartedActivity() == null) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        server.shutdown()
        return app.nextStartedActivity
    }

    private fun shareImage(name: String, bytes: ByteArray, type: String): File {
        // The started intent wraps the send intent in EXTRA_INTENT.
        val send = startShare(name, bytes)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(type, send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertEquals("content://com.raltero.perfectskintipsnatural.fileprovider/cache/$name", uri.toString())
        return File(activity.cacheDir, name)
    }

    @Test
    fun shareImageSavesPngOrGifAndOffersItsContentUri() {
        // Only the first eight bytes of the PNG are compared, while the GIF must match byte for
        // byte.
        assertArrayEquals(png.copyOf(8), shareImage("image.png", png, "image/png").readBytes().copyOf(8))
        assertArrayEquals(gif, shareImage("image.gif", gif, "image/gif").readBytes())
    }

    @Test
    fun shareImageThatCannotBeWrittenStartsNothing() {
        // A directory at each image path makes writing the file fail, and then no intent may be
        // started.
        File(activity.cacheDir, "image.gif").mkdirs()
        File(activity.cacheDir, "image.png").mkdirs()
        assertNull(startShare("image.gif", gif))
        assertNull(startShare("image.png", png))
    }

    @Test
    fun shareAppSendsNameAndStoreLink() {
        val send = click(R.id.share_app)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.share_app_description) + "https://play.google.com/store/apps/details?id=com.raltero.perfectskintipsnatural",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateAndMoreAppsOpenTheirPagesOrToast() {
        assertEquals("https://play.google.com/store/apps/details?id=com.raltero.perfectskintipsnatural", click(R.id.rate_app)!!.dataString)
        assertEquals("https://studio.example/apps", click(R.id.more_apps)!!.dataString)
        // From here startActivity fails for intents no installed activity can handle, so rate and
        // more-apps fall back to their error toasts.
        app.checkActivities(true)
        click(R.id.rate_app)
        assertEquals(activity.getString(R.string.error_rate_app_title), ShadowToast.getTextOfLatestToast())
        click(R.id.more_apps)
        assertEquals(activity.getString(R.string.error_more_apps_title), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun termsOpensTosLink() {
        val view = click(R.id.terms)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Utils.getTosLink(), view.dataString)
    }
}
