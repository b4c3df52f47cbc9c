package com.raltero.perfectskintipsnatural.utils

import android.content.Context
import android.webkit.JavascriptInterface

/**
 * Web interface
 * mosaicImagesAction(url) is action when change mosaic images
 */
class AIWebInterface
/** Instantiate the interface and set the context  */
constructor(private val mContext: Context) {
    /** Called from the web page with the url of the mosaic image action  */
    @JavascriptInterface
    fun mosaicImagesAction(url: String) {
        // Runs on a WebView binder thread, not the main thread, because JavaScript calls it; any
        // UI work inside must be posted to the main thread.
        Utils.checkUrl(url)
    }
}
