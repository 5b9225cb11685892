package com.tornenor.kyte

import android.app.Application
import com.dranebex.ui.R
import com.tornenor.kyte.dranebex.DranebexSDKModule

/**
 * The app's start: support chat is set up with the app's API key before anything uses it.
 */
open class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        DranebexSDKModule.init(this, getString(R.string.dranebex_api_key))
    }
}
