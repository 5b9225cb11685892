/*
 * Loads chat settings and a business schedule from the public chat API on an IO dispatcher and
 * keeps each successful result in a mutable field. getChatSettings and the private schedule getter
 * return the stored value when there is one and fetch otherwise. isChatAvailable combines both
 * results into one availability answer. API exceptions are logged and returned as KusResult.Error
 * without being stored, so the next call tries again. clear empties both fields, so the next read
 * fetches again.
 */
package com.dranebex.core.repository

import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.KusSettingsVersion
import com.dranebex.core.network.api.KusPublicChatApi
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A null chatSettings or businessSchedule means nothing is stored yet, and callers may pre-fill
 * either field through the constructor.
 */
internal class KusChatSettingRepositoryImpl(
    val service: KusPublicChatApi,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private var chatSettings: KusResult<KusChatSetting>? = null,
    internal var businessSchedule: KusResult<KusSchedule>? = null
) : KusChatSettingRepository {

    override suspend fun isChatAvailable(): KusResult<KusChatAvailability> =
        withContext(ioDispatcher) {

            // Settings are read first and must succeed; a failed schedule result only turns into a
            // null argument through dataOrNull.
            val chatSettingResult = getChatSettings()
            val bSchedule = getOrFetchBusinessSchedule()

            // Example: settings Success with schedule Error leads to isChatAvailable(null), while
            // settings Error returns an Error whatever the schedule is.
            if (chatSettingResult is KusResult.Success) {
                KusResult.Success(chatSettingResult.data.isChatAvailable(bSchedule.dataOrNull))
            } else {
                KusResult.Error(
                    KusApplicationException("Error fetching chat settings for isChatAvailable")
                )
            }

        }

    override suspend fun fetchBusinessSchedule(scheduleId: String): KusResult<KusSchedule> =
        withContext(ioDispatcher) {

            try {
                KusLog.kusLogDebug("Fetching Business Schedule from server with id $scheduleId")
                val response: KusSchedule = service.getScheduleWithHoliday(scheduleId)
                val businessSchedule = KusResult.Success(response)
                // Only a Success is stored here, because the catch block returns an Error without
                // touching the field.
                this@KusChatSettingRepositoryImpl.businessSchedule = businessSchedule

                return@withContext businessSchedule

            } catch (e: Exception) {
                KusLog.kusLogError("Error while fetching Business Schedule from server", e)
                return@withContext KusResult.Error(e)
            }

        }

    override suspend fun fetchChatSettings(): KusResult<KusChatSetting> =
        withContext(ioDispatcher) {

            var settingsVersion: KusSettingsVersion? = null
            // A failed version lookup does not stop the fetch: the version stays null and null is
            // passed to the settings call.
            try {
                KusLog.kusLogDebug("Fetching current settings version")
                settingsVersion = service.getSettingsVersion()
            } catch (e: Exception) {
                KusLog.kusLogDebug(
                    "Error fetching settings version, using default chat settings ${e.message}"
                )
            }

            try {
                KusLog.kusLogDebug("Fetching Chat settings from server")
                // A brand id from DranebexCore options selects the brand-specific endpoint, and a
                // missing options object or brand id selects the general one.
                val response: KusChatSetting = when (val brandId = DranebexCore.dranebexOptions?.brandId) {
                    null -> {
                        service.getChatSettings(settingsVersion?.settingsVersion)
                    }

                    else -> {
                        service.getChatSettingsForBrandId(
                            brandId,
                            settingsVersion?.settingsVersion
                        )
                    }
                }
                val chatSetting = KusResult.Success(response)
                // The result is stored before Sentry setup, which lets later getChatSettings calls
                // skip the network.
                this@KusChatSettingRepositoryImpl.chatSettings = chatSetting

                // Sentry is set up only when the settings carry an android DSN, and this runs
                // again on every successful fetch.
                chatSetting.dataOrNull?.sentry?.android?.let {
                    KusRemoteLog.initSentry(
                        dsn = it,
                        DranebexCore.orgName
                    )
                }

                return@withContext chatSetting

            } catch (e: Exception) {
                KusLog.kusLogError("Error while fetching Chat Settings from server", e)
                return@withContext KusResult.Error(e)
            }

        }

    /**
     * Returns the stored result without a network call when there is one; since only successes are
     * stored, a null field leads to a new fetch.
     */
    override suspend fun getChatSettings(): KusResult<KusChatSetting> =
        this@KusChatSettingRepositoryImpl.chatSettings
            ?: this@KusChatSettingRepositoryImpl.fetchChatSettings()

    /**
     * Uses the configured businessScheduleId, or the literal "default" when the options or the id
     * are null.
     */
    private suspend fun getOrFetchBusinessSchedule(): KusResult<KusSchedule> =
        this@KusChatSettingRepositoryImpl.businessSchedule
            ?: this@KusChatSettingRepositoryImpl.fetchBusinessSchedule(
                DranebexCore.dranebexOptions?.businessScheduleId ?: "default"
            )

    /**
     * No request is cancelled here, so a fetch that is already running can store its result again
     * after clear.
     */
    override fun clear() {
        chatSettings = null
        businessSchedule = null
    }
}
