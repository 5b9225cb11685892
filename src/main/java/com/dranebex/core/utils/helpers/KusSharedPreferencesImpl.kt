/*
 * Stores and reads a tracking token, its verified flag, and a current and a new device
 * registration token in one private SharedPreferences file. The file is opened lazily on first
 * use. Every public accessor goes through the private get and save helpers, and each write is a
 * single edit finished with apply. Setters given null leave the stored value untouched, so only
 * reset removes entries.
 */
package com.dranebex.core.utils.helpers

import android.content.Context
import android.content.SharedPreferences

internal class KusSharedPreferencesImpl(context: Context) : KusSharedPreferences {

   /**
    * Opened on first access rather than at construction, so creating this object does no file
    * work; MODE_PRIVATE limits the file to this app.
    */
   @Suppress("Deprecated")
   private val sharedPrefDelegate: SharedPreferences by lazy {
      context.getSharedPreferences(
         SHARED_PREF_MASTER,
         Context.MODE_PRIVATE
      )
   }

   private fun getSharedPref(): SharedPreferences? {
      return sharedPrefDelegate
   }

   override fun setTrackingToken(trackingToken: String?) {
      // A null token is skipped instead of erasing the saved one; call reset to clear it.
      trackingToken?.let {
         saveString(SHARED_PREF_TRACKING_TOKEN_KEY, trackingToken)
      }
   }

   override fun getTrackingToken(): String? {
      return getString(SHARED_PREF_TRACKING_TOKEN_KEY)
   }

   override fun setTokenVerified(verified: Boolean?) {
      verified?.let {
         saveBoolean(SHARED_PREF_TOKEN_VERIFIED_KEY, verified)
      }
   }

   override fun setCurrentDeviceToken(deviceRegistrationToken: String?) {
      deviceRegistrationToken?.let {
         saveString(SHARED_PREF_KEY_CURRENT_DEVICE_REGISTRATION_TOKEN, deviceRegistrationToken)
      }
   }

   override fun setNewDeviceToken(deviceRegistrationToken: String?) {
      deviceRegistrationToken?.let {
         saveString(SHARED_PREF_KEY_NEW_DEVICE_REGISTRATION_TOKEN, deviceRegistrationToken)
      }
   }

   override fun getCurrentDeviceToken(): String? {
      return getString(SHARED_PREF_KEY_CURRENT_DEVICE_REGISTRATION_TOKEN)
   }

   override fun getNewDeviceToken(): String? {
      return getString(SHARED_PREF_KEY_NEW_DEVICE_REGISTRATION_TOKEN)
   }

   override fun getTokenVerified(): Boolean? {
      // Returns false, not null, when the flag was never saved, because getBoolean falls back to
      // false.
      return getBoolean(SHARED_PREF_TOKEN_VERIFIED_KEY)
   }

   override fun reset() {
      // Removes all four keys in one edit, so later reads give null tokens and a false verified
      // flag.
      getSharedPref()?.edit()
         ?.remove(SHARED_PREF_TRACKING_TOKEN_KEY)
         ?.remove(SHARED_PREF_TOKEN_VERIFIED_KEY)
         ?.remove(SHARED_PREF_KEY_CURRENT_DEVICE_REGISTRATION_TOKEN)
         ?.remove(SHARED_PREF_KEY_NEW_DEVICE_REGISTRATION_TOKEN)
         ?.apply()
   }

   private fun getString(key: String): String? {
      return getSharedPref()?.getString(key, null)
   }

   private fun getInt(key: String): Int? {
      return getSharedPref()?.getInt(key, 0)
   }

   private fun getBoolean(key: String): Boolean? {
      return getSharedPref()?.getBoolean(key, false)
   }

   private fun saveString(key: String, value: String?) {
      // apply updates the in-memory values at once and writes to disk in the background, so a read
      // right after already sees the new value.
      getSharedPref()?.edit()
         ?.putString(key, value)
         ?.apply()
   }

   private fun saveInt(key: String, value: Int) {
      getSharedPref()?.edit()
         ?.putInt(key, value)
         ?.apply()
   }

   private fun saveBoolean(key: String, value: Boolean) {
      getSharedPref()?.edit()
         ?.putBoolean(key, value)
         ?.apply()
   }

   companion object {
      private const val SHARED_PREF_MASTER = "Dranebex_dranebex_app_preferences"
      private const val SHARED_PREF_TRACKING_TOKEN_KEY = "tracking_token_pref"
      private const val SHARED_PREF_TOKEN_VERIFIED_KEY = "tracking_token_verified"
      private const val SHARED_PREF_KEY_CURRENT_DEVICE_REGISTRATION_TOKEN = "dranebex_current_device_token"
      private const val SHARED_PREF_KEY_NEW_DEVICE_REGISTRATION_TOKEN = "dranebex_new_device_token"
   }
}
