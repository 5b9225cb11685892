/*
 * Declares Retrofit calls under the /p/ prefix for chat settings, their latest version and
 * schedules.
 */
package com.dranebex.core.network.api

import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.KusSettingsVersion
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

// Public API
internal interface KusPublicChatApi {
    /**
     * Returns the latest settings version, which can be passed as version to the settings calls.
     */
    @GET("/p/v1/chat/settings/versions/latest")
    suspend fun getSettingsVersion(): KusSettingsVersion

    /**
     * A null version leaves the query out, and the server answers with its latest settings.
     */
    @GET("/p/v2/chat/settings")
    suspend fun getChatSettings(@Query("version") version: String?): KusChatSetting

    /**
     * The brand-scoped form of getChatSettings. A null version is left out the same way.
     */
    @GET("/p/v2/chat/brands/{brandId}/settings")
    suspend fun getChatSettingsForBrandId(
        @Path("brandId") brandId: String,
        @Query("version") version: String?
    ): KusChatSetting

    @GET("/p/v1/schedules/{scheduleId}?include=holidays")
    suspend fun getScheduleWithHoliday(@Path("scheduleId") scheduleId: String): KusSchedule
}
