/*
 * Holds seven string codes that Gson reads from a JSON object, each field taking the key named in
 * its annotation; for example, "native2" fills nativeId2.
 */
package com.raltero.perfectskintipsnatural.models

import com.google.gson.annotations.SerializedName

data class AdsCodes(
    @SerializedName("banner")
    var bannerId: String,
    @SerializedName("banner2")
    var bannerId2: String,
    @SerializedName("interstitial")
    var interstitialId: String,
    @SerializedName("interstitial2")
    var interstitialId2: String,
    @SerializedName("native")
    var nativeId: String,
    @SerializedName("native2")
    var nativeId2: String,
    @SerializedName("pub")
    var pub: String,
)
