/*
 * Declares suspend calls that return KusResult values for a business schedule, chat availability
 * and chat settings, plus a non-suspending clear that resets any state an implementation keeps.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule

interface KusChatSettingRepository {

    suspend fun fetchBusinessSchedule(scheduleId: String): KusResult<KusSchedule>

    suspend fun isChatAvailable(): KusResult<KusChatAvailability>
    suspend fun fetchChatSettings(): KusResult<KusChatSetting>
    suspend fun getChatSettings(): KusResult<KusChatSetting>
    fun clear()
}
