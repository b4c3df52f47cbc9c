/*
 * Wraps a status string and the AdsCodes object read from the "response" key.
 */
package com.raltero.perfectskintipsnatural.models

import com.google.gson.annotations.SerializedName

data class AdsCodesResponse(
    @SerializedName("status")
    var status: String,
    @SerializedName("response")
    var codes: AdsCodes
)
