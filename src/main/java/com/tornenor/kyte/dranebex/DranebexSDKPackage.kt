/*
 * React Native calls createNativeModules for each React context, so every context gets its own
 * DranebexSDKModule bound to it; the package adds no native views.
 */
package com.tornenor.kyte.dranebex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Hands the app's DranebexSDK module to React Native.
 */
class DranebexSDKPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DranebexSDKModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
