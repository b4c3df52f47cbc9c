/*
 * Checks that APIService.getAdsCodes, built by Retrofit with the Gson converter, fetches the full
 * url it is given and maps the JSON status and the seven named codes into AdsCodesResponse and
 * AdsCodes.
 */
package com.raltero.perfectskintipsnatural.utils

import com.raltero.perfectskintipsnatural.models.AdsCodes
import com.raltero.perfectskintipsnatural.models.AdsCodesResponse
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIServiceTest {
    @Test
    fun getAdsCodesReadsStatusAndTheSevenCodes() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"status": "ok", "response": {"banner": "b1", "banner2": "b2",
            "interstitial": "i1", "interstitial2": "i2", "native": "n1", "native2": "n2", "pub": "p"}}"""))
        val service = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
            .build().create(APIService::class.java)
        // execute() runs the call synchronously on the test thread, so the body is read before the
        // server shuts down.
        val response = service.getAdsCodes(server.url("/ads/codes.json").toString()).execute().body()
        server.shutdown()
        assertEquals(AdsCodesResponse("ok", AdsCodes("b1", "b2", "i1", "i2", "n1", "n2", "p")), response)
    }
}
