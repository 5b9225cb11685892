/*
 * Both calls run in onCreate, so they finish before any activity, service or React module of the
 * app is created. The API key is read from a string resource of the UI library.
 */
package com.tornenor.kyte

import android.app.Application
import com.dranebex.ui.R
import com.google.firebase.FirebaseApp
import com.tornenor.kyte.dranebex.DranebexSDKModule

/**
 * The app's start: Firebase (push) from the app's settings, then support chat with the app's API
 * key, before anything uses them.
 */
open class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        DranebexSDKModule.init(this, getString(R.string.dranebex_api_key))
    }
}
