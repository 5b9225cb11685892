/*
 * Holds the SDK's process-wide setup and its single entry object. init stores the options, checks
 * the API key through DranebexCoreManager, records the organization id and name in companion
 * fields, creates the instance, and then starts further setup on a background coroutine without
 * waiting for it. Callers reach the object through instance, which throws until init has run. The
 * instance hands out providers from KusServiceLocator using the application context, and each
 * override or change method first records its choice in the shared options and then asks the chat
 * provider to apply it.
 */
package com.dranebex.core

import android.app.Application
import android.content.Context
import android.util.Log
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.exception.KusNotInitializedException
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusActiveAssistant
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.core.providers.KusPushRegistrationProvider
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.log.KusLog
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so init is the only place in this code that creates an instance.
 */
class DranebexCore private constructor(
    private val application: Application,
    private val apiKey: String,
) {
    companion object {
        /**
         * Volatile makes writes from init or the override methods visible to other threads; reads
         * take no lock.
         */
        @Volatile
        private var coreInstance: DranebexCore? = null

        @Volatile
        internal var dranebexOptions: DranebexCoreOptions? = null

        @Volatile
        internal var orgId: String? = null

        @Volatile
        internal var orgName: String? = null
            private set

        /**
         * With a SupervisorJob, a failure in one coroutine launched here does not cancel the scope
         * or its other coroutines.
         */
        private val job = SupervisorJob()
        private val scope = CoroutineScope(Dispatchers.Default + job)
        /**
         * Every callback variant below delivers its result through this dispatcher.
         */
        private var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

        internal fun baseUrl(): String = "https://${orgName}.api.${hostDomain()}"

        val instance: DranebexCore
            get() {
                return coreInstance
                    ?: throw KusNotInitializedException("Dranebex is not initialized")
            }

        /**
         * The host part comes from DranebexCoreManager.kbHostDomain(), not hostDomain(), and
         * ".help" is appended after it.
         */
        fun kbBaseUrl(): String = "https://${orgName}.${DranebexCoreManager.kbHostDomain()}.help"

        /**
         * The fallback applies when no options were given or they carry no host domain.
         */
        internal fun hostDomain(): String = dranebexOptions?.hostDomain ?: "kustomerapp.com"

        /**
         * Without options, logging defaults to VERBOSE, Android's most detailed level.
         */
        fun logLevel(): Int = dranebexOptions?.logLevel ?: Log.VERBOSE

        fun init(
            application: Application,
            apiKey: String,
            options: DranebexCoreOptions? = null
        ): KusResult<Boolean> {
            // Options are stored first, so hostDomain() and logLevel() already reflect them while
            // the key is verified.
            dranebexOptions = options
            KusLog.kusLogInfo("Initialising Dranebex SDK")
            // Verification runs synchronously on the calling thread; if it throws, init throws and
            // no instance is set.
            val orgInfo = DranebexCoreManager.verifyApiKeyAndGetOrgInfo(apiKey)
            orgId = orgInfo.orgId
            orgName = orgInfo.orgName
            // Calling init again replaces the instance and the organization fields.
            coreInstance = DranebexCore(application, apiKey)
            // init returns Success(true) before this setup finishes, and a failure inside setup
            // does not change that result.
            scope.launch {
                DranebexCoreManager.setup()
            }
            return KusResult.Success(true)
        }
    }

    val context: Context
        get() {
            return application.applicationContext
        }

    /**
     * When no options exist yet, defaults are built from the current fallback host domain and log
     * level, and the assistant is added to them.
     */
    internal fun updateCoreOptions(
        chatActiveAssistant: KusActiveAssistant
    ) {
        val newOptions = DranebexCoreOptions.Builder(
            hostDomain = hostDomain(),
            logLevel = logLevel()
        ).build()
        dranebexOptions = dranebexOptions?.copyWith(
            assistant = chatActiveAssistant,
        ) ?: newOptions.copyWith(
            assistant = chatActiveAssistant,
        )
    }

    fun kusChatProvider(): KusChatProvider {
        return KusServiceLocator.getChatProvider(context)
    }

    fun kusKbProvider(): KusKbProvider {
        return KusServiceLocator.getKBProvider(context)
    }

    fun kusPushRegistrationProvider(): KusPushRegistrationProvider {
        return KusServiceLocator.getPushRegistrationProvider(context)
    }

    internal fun kusTrackingTokenRepository(): KusTrackingTokenRepository {
        return KusServiceLocator.provideTrackingTokenRepository(context)
    }

    internal fun moshi(): Moshi = KusServiceLocator.moshi

    /**
     * If neither argument is given, an Error is returned; a missing or unverified token gives
     * Success(false).
     */
    fun isLoggedIn(email: String? = null, externalId: String? = null): KusResult<Boolean> {
        if (email == null && externalId == null) {
            return KusResult.Error(KusApplicationException("Provide at least one of email or externalId"))
        }
        val token = kusTrackingTokenRepository().getToken() ?: return KusResult.Success(false)
        val isVerified = token.verified
        if (!isVerified) {
            return KusResult.Success(false)
        }
        return if (token.verified == true) {
            // A verified token counts as logged in when either the external id or the email matches
            var ret = false
            if (externalId != null) {
                ret = token.externalId.equals(externalId, ignoreCase = true)
            }
            if (email != null) {
                ret = if (token.email.equals(email, ignoreCase = true)) true else ret
            }
            KusResult.Success(ret)
        } else {
            KusResult.Success(false)
        }
    }

    /**
     * Only the chat provider is told to log out here.
     */
    fun logOut() {
        kusChatProvider().logOut()
    }

    /**
     * The options keep the new assistant even if the provider call below returns an Error.
     */
    suspend fun overrideAssistant(assistantId: String): KusResult<KusAssistant> {
        val newOptions = DranebexCoreOptions.Builder(
            hostDomain = hostDomain(),
            logLevel = logLevel()
        ).build()
        // The lock stops concurrent override calls from overwriting each other's copyWith result.
        // The suspend call stays outside the lock, because Kotlin does not allow suspension inside
        // synchronized.
        synchronized(DranebexCore) {
            dranebexOptions =
                dranebexOptions?.copyWith(assistant = KusActiveAssistant.WithId(assistantId))
                    ?: newOptions.copyWith(assistant = KusActiveAssistant.WithId(assistantId))
        }
        return kusChatProvider().overrideAssistant(assistantId)
    }

    /**
     * Follows the same pattern as overrideAssistant: record the brand under the lock, then let the
     * chat provider apply it.
     */
    suspend fun overrideBrand(brandId: String): KusResult<KusChatSetting> {
        val newOptions = DranebexCoreOptions.Builder(
            hostDomain = hostDomain(),
            logLevel = logLevel()
        ).build()
        synchronized(DranebexCore) {
            dranebexOptions = dranebexOptions?.copyWith(brandId = brandId)
                ?: newOptions.copyWith(brandId = brandId)
        }
        return kusChatProvider().overrideBrand(brandId)
    }

    /**
     * The schedule id is recorded before the provider call and stays recorded whatever that call
     * returns.
     */
    suspend fun overrideBusinessSchedule(scheduleId: String): KusResult<KusSchedule> {
        val newOptions = DranebexCoreOptions.Builder(
            hostDomain = hostDomain(),
            logLevel = logLevel()
        ).build()
        synchronized(DranebexCore) {
            dranebexOptions = dranebexOptions?.copyWith(businessScheduleId = scheduleId)
                ?: newOptions.copyWith(businessScheduleId = scheduleId)
        }
        return kusChatProvider().overrideBusinessSchedule(scheduleId)
    }

    /**
     * Unlike overrideAssistant, this method takes any KusActiveAssistant as it is instead of
     * wrapping an id in WithId.
     */
    suspend fun changeActiveAssistant(assistant: KusActiveAssistant): KusResult<KusAssistant> {
        val newOptions = DranebexCoreOptions.Builder(
            hostDomain = hostDomain(),
            logLevel = logLevel()
        ).build()
        synchronized(DranebexCore) {
            dranebexOptions =
                dranebexOptions?.copyWith(assistant = assistant) ?: newOptions.copyWith(
                    assistant = assistant
                )
        }
        return kusChatProvider().changeActiveAssistant(assistant)
    }

    /**
     * The work runs on the companion's Default-dispatcher scope, not in a scope owned by the
     * caller, and onResponse is invoked on mainDispatcher.
     */
    fun overrideBrand(brandId: String, onResponse: (KusResult<KusChatSetting>) -> Unit) {
        scope.launch {
            val response = overrideBrand(brandId)
            withContext(mainDispatcher) {
                onResponse(response)
            }
        }
    }

    /**
     * Callback form of the suspend changeActiveAssistant; the result is handed over on
     * mainDispatcher.
     */
    fun changeActiveAssistant(
        activeAssistant: KusActiveAssistant,
        onResponse: (KusResult<KusAssistant>) -> Unit,
    ) {
        scope.launch {
            val response = changeActiveAssistant(activeAssistant)
            withContext(mainDispatcher) {
                onResponse(response)
            }
        }
    }

    /**
     * Callback form of the suspend overrideBusinessSchedule; the result is handed over on
     * mainDispatcher.
     */
    fun overrideBusinessSchedule(
        scheduleId: String,
        onResponse: (KusResult<KusSchedule>) -> Unit
    ) {
        scope.launch {
            val response = overrideBusinessSchedule(scheduleId)
            withContext(mainDispatcher) {
                onResponse(response)
            }
        }
    }

    /**
     * Callback form of the suspend overrideAssistant; the result is handed over on mainDispatcher.
     */
    fun overrideAssistant(assistantId: String, onResponse: (KusResult<KusAssistant>) -> Unit) {
        scope.launch {
            val response = overrideAssistant(assistantId)
            withContext(mainDispatcher) {
                onResponse(response)
            }
        }
    }
}
