/*
 * Exposes a support-chat client to React Native JavaScript under the module name DranebexSDK. Each
 * call is forwarded to the shared Dranebex.getInstance() singleton, so the companion init must run
 * first. Methods that take a Promise settle it from the client's asynchronous callback: they
 * resolve on KusResult.Success and reject with a fixed error code on KusResult.Error. The other
 * methods fire and forget.
 */
package com.tornenor.kyte.dranebex

import android.app.Application
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusEmail
import com.dranebex.core.models.chat.KusPhone
import com.dranebex.ui.Dranebex
import com.dranebex.ui.DranebexOptions
import java.util.Locale

class DranebexSDKModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "DranebexSDK"
    }

    /**
     * Wraps the one email and one phone into single-element lists. Resolves with the describe
     * result's data, or rejects with describe_failed and the exception's localized message.
     */
    @ReactMethod
    fun describeCurrentCustomer(email: String, phone: String, promise: Promise) {
        val kusEmails = listOf(KusEmail(email))
        val kusPhones = listOf(KusPhone(phone))

        val attributes = KusCustomerDescribeAttributes(kusEmails, kusPhones)

        Dranebex.getInstance().describeCustomer(attributes) { result ->
            if (result is KusResult.Success) {
                promise.resolve(result.data)
            } else if (result is KusResult.Error) {
                promise.reject("describe_failed", result.exception.localizedMessage, result.exception)
            }
        }
    }

    /**
     * Resolves with only the customerId field of the login result, not the whole data object.
     */
    @ReactMethod
    fun login(jwt: String, promise: Promise) {
        Dranebex.getInstance().logIn(jwt) { result ->
            if (result is KusResult.Success) {
                promise.resolve(result.data.customerId)
            } else if (result is KusResult.Error) {
                promise.reject("login_failed", result.exception.localizedMessage, result.exception)
            }
        }
    }

    @ReactMethod
    fun loginAndDescribe(jwt: String, user: ReadableMap, promise: Promise) {
        // Both keys are read with !!, so a null email or phone throws here before logIn is
        // started.
        val userEmail = user.getString("email")!!
        val emails = listOf(KusEmail(userEmail))
        val userPhone: String = user.getString("phone")!!
        val phones = listOf(KusPhone(userPhone))

        Dranebex.getInstance().logIn(jwt) { result ->
            if (result is KusResult.Success) {
                val attributes = KusCustomerDescribeAttributes(emails, phones)
                // Describe runs only inside the login success branch. If login fails, the promise
                // rejects with login_failed and describeCustomer is never called.
                Dranebex.getInstance().describeCustomer(attributes) { result ->
                    if (result is KusResult.Success) {
                        promise.resolve(result.data)
                    } else if (result is KusResult.Error) {
                        promise.reject("describe_failed", result.exception.localizedMessage, result.exception)
                    }
                }
            } else if (result is KusResult.Error) {
                promise.reject("login_failed", result.exception.localizedMessage, result.exception)
            }
        }
    }

    @ReactMethod
    fun logout() {
        Dranebex.getInstance().logOut()
    }

    /**
     * Opens the same CHAT_ONLY view as presentChatOnly.
     */
    @ReactMethod
    fun openActiveChat() {
        Dranebex.getInstance().open(KusPreferredView.CHAT_ONLY)
    }

    @ReactMethod
    fun openArticle(id: String) {
        // The outcome is only printed to standard output, and JavaScript receives no result.
        Dranebex.getInstance().openKbArticle(id) { result ->
            if (result is KusResult.Success) {
                print("OK")
            } else if (result is KusResult.Error) {
                print("Error")
            }
        }
    }

    @ReactMethod
    fun presentChatOnly() {
        Dranebex.getInstance().open(KusPreferredView.CHAT_ONLY)
    }

    @ReactMethod
    fun presentSupport() {
        // Calls open without a preferred view, unlike the CHAT_ONLY calls.
        Dranebex.getInstance().open()
    }

    @ReactMethod
    fun startNewConversation() {
        Dranebex.getInstance().startNewConversation()
    }

    companion object {
        /**
         * Takes the Application and the API key, and sets up Dranebex before any other method here
         * uses Dranebex.getInstance().
         */
        fun init(application: Application, apiKey: String) {
            // The user locale is fixed to en-US whatever the device locale is. The init callback's
            // result is ignored.
            val options = DranebexOptions.Builder().setUserLocale(Locale("en", "US")).build()
            Dranebex.init(application, apiKey, options) { _ ->
            }
        }
    }

}
