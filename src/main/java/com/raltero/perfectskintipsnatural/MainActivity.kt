/*
 * Shows the configured site in a full-screen WebView with JavaScript on and an AIWebInterface
 * exposed to page script as "Android", and sends each options-menu pick to a Utils helper.
 * Utils.context and Utils.menuShare are shared state set here, in onCreate and
 * onCreateOptionsMenu, so Utils code can reach this activity and the share-image item.
 */
package com.raltero.perfectskintipsnatural

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import com.raltero.perfectskintipsnatural.utils.AIWebInterface
import com.raltero.perfectskintipsnatural.utils.Utils

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.context = this
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(AIWebInterface(this), "Android")
        setContentView(webView)
        webView.loadUrl(WebViewAppConfig.URL)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // Kept so later calls can show or hide the share-image item.
        Utils.menuShare = menu.findItem(R.id.share_image)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.share_image -> Utils.shareImage(this)
            R.id.share_app -> Utils.shareApplication(this)
            R.id.rate_app -> Utils.rateApplication(this)
            R.id.more_apps -> Utils.moreApplications(this)
            R.id.terms -> Utils.tosLink(this)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
