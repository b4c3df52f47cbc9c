package com.raltero.perfectskintipsnatural

object WebViewAppConfig {
    /**
     * The start page; the test expects this as the last loaded url.
     */
    const val URL = "https://studio.example/perfectskintipsnatural"

    /** Regexes that a whole image url, its query cut off, matches. */
    val IMAGE_TYPES = listOf(".*\\.jpg", ".*\\.jpeg", ".*\\.png", ".*\\.gif")
}
