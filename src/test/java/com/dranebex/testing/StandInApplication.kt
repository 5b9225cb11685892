/*
 * Starts the StandIn for the API key's org before the app's own onCreate, and gives tests helpers
 * for JWTs and for waiting. onCreate reads org and orgName from the key's claims, so the StandIn
 * serves the org the app is built for. waitUntil and settle both idle the Robolectric main looper
 * in a loop. waitUntil stops once a condition holds, and settle stops after a fixed time.
 */
package com.dranebex.testing

import android.os.Looper
import android.util.Base64
import com.dranebex.ui.R
import com.tornenor.kyte.MainApplication
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/**
 * The app's own start, with the servers' stand-in started first for the org of the app's API key
 * (tests and the example run with `@Config(application = StandInApplication::class)`).
 */
class StandInApplication : MainApplication() {
    lateinit var standIn: StandIn

    override fun onCreate() {
        // Takes the second dot-separated part of the key and parses it as JSON; a key with no dot
        // throws here.
        val claims = JSONObject(String(Base64.decode(getString(R.string.dranebex_api_key).split(".")[1], Base64.URL_SAFE)))
        standIn = StandIn(claims.getString("org"), claims.getString("orgName")).start()
        super.onCreate()
    }
}

/** A JWT as a customer's login gives it: three parts, the middle one base64url JSON of the claims. */
fun jwt(claims: Map<String, Any?>): String {
    fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    return part("""{"alg":"none"}""") + "." + part(JSONObject(claims).toString()) + ".signature"
}

/** Runs the main looper until condition holds (background work posts to it), or fails after timeoutMillis. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is tested after each idle and before this deadline check, so a condition
        // that turns true at the deadline still passes.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** Runs the main looper for millis, for background work whose end can't be seen. */
fun settle(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
