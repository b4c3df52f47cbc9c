/*
 * Retrofit GET request whose whole address the caller passes at call time, with the body parsed
 * into an AdsCodesResponse.
 */
package com.raltero.perfectskintipsnatural.utils

import com.raltero.perfectskintipsnatural.models.AdsCodesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface APIService {
    @GET
    fun getAdsCodes(
        @Url url: String
    ): Call<AdsCodesResponse>
}
