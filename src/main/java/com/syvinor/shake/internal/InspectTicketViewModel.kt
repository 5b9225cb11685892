/*
 * Backs the screen where a user inspects a Shake report: on construction it builds a title,
 * subtitle and menu list into screenState and starts collecting the crash-report loading flag.
 * Each menu item carries a bound callback, and pressing it pushes data into one of the
 * ObservableValue fields for the view to observe. Activity history only sets a flag, crash details
 * are built synchronously, and metadata details are built in a coroutine because fetching the
 * current user suspends. The repositories and the formatter are nullable, and each null one is
 * skipped at its use site.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.helpers.ObservableValue
import kotlinx.coroutines.launch

internal class InspectTicketViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val userRepository: UserRepository?,
    private val ticketFormatter: TicketFormatter?,
    private val settingsRepository: SettingsRepository?
) : AndroidViewModel(application) {

    val screenState = MutableLiveData<TicketContent>()

    val activityHistoryOpened = ObservableValue<Boolean>()
    val crashDetails = ObservableValue<ArrayList<TicketDetail>>()
    val metadataDetails = ObservableValue<ArrayList<TicketDetail>>()
    val crashReportLoaded = ObservableValue<Boolean>()

    /**
     * The menu content is set synchronously here, so screenState already has a value before any
     * observer attaches.
     */
    init {
        loadTicketContent()
        observeCrashReport()
    }

    private fun observeCrashReport() {
        viewModelScope.launch {
            // With no settings repository nothing is collected and crashReportLoaded stays unset;
            // otherwise collection runs until viewModelScope is cancelled.
            settingsRepository?.observeCrashReportState()
                ?.collect { isCrashReportLoaded ->
                    // current state of crash report loading
                    this@InspectTicketViewModel.crashReportLoaded.value =
                        isCrashReportLoaded
                }
        }
    }

    private fun onActivityHistoryPressed() {
        activityHistoryOpened.value = true
    }

    private fun onCrashPressed() {
        crashDetails.value = buildCrashDetails()
    }

    private fun onMetadataPressed() {
        viewModelScope.launch {
            metadataDetails.value = buildMetadataDetails()
        }
    }

    private fun buildMenuItems(): List<TicketMenuItem> {
        val items = ArrayList<TicketMenuItem>()

        // Merges every event category into one list; null categories add nothing, and a null
        // activityHistory leaves it empty.
        var allEvents = ArrayList<ActivityHistoryEvent>()
        shakeReport.activityHistory?.let {
            allEvents.addAll(it.touchEvents ?: emptyList())
            allEvents.addAll(it.networkRequests ?: emptyList())
            allEvents.addAll(it.systemEvents ?: emptyList())
            allEvents.addAll(it.activityEvents ?: emptyList())
            allEvents.addAll(it.notificationEvents ?: emptyList())
            allEvents.addAll(it.logEvents ?: emptyList())
            allEvents.addAll(it.consoleLogEvents ?: emptyList())
        }

        if (allEvents.size > 1) {
            allEvents = ArrayList(allEvents.sortedWith(TimestampComparator()))
        }

        // The activity item appears only when there is at least one event, and its count is the
        // merged total; for example, 3 touch events plus 2 log events show "5".
        if (allEvents.size > 0) {
            items.add(
                TicketMenuItem(
                    icon = R.drawable.shake_sdk_ic_activity_history,
                    title = R.string.shake_sdk_inspect_ticket_activity_button,
                    count = allEvents.size.toString(),
                    action = this@InspectTicketViewModel::onActivityHistoryPressed
                )
            )
        }

        items.add(
            TicketMenuItem(
                icon = R.drawable.shake_sdk_ic_metadata,
                title = R.string.shake_sdk_inspect_ticket_metadata_button,
                action = this@InspectTicketViewModel::onMetadataPressed
            )
        )

        // A null isCrashReport counts as false, so the crash item is added only when the flag is
        // explicitly true.
        if (shakeReport.isCrashReport == true) {
            items.add(
                TicketMenuItem(
                    icon = R.drawable.shake_sdk_ic_crash_detected,
                    title = R.string.shake_sdk_inspect_ticket_crash_button,
                    action = this@InspectTicketViewModel::onCrashPressed
                )
            )
        }

        return items
    }

    private fun loadTicketContent() {
        val content = TicketContent()
        content.items.add(TicketTitleItem(R.string.shake_sdk_inspect_ticket_title))
        content.items.add(
            TicketSubtitleItem(
                R.string.shake_sdk_inspect_ticket_subtitle
            )
        )
        // Menu order is activity history (if any), metadata (always), then crash (if flagged).
        content.items.add(TicketListItem(items = buildMenuItems()))
        screenState.value = content
    }

    private fun buildCrashDetails(): ArrayList<TicketDetail> {
        // A missing stack trace still yields one detail, with an empty value.
        return arrayListOf(
            TicketDetail(
                title = R.string.shake_sdk_activity_history_detail_crash,
                value = shakeReport.stackTrace ?: ""
            )
        )
    }

    private suspend fun buildMetadataDetails(): ArrayList<TicketDetail> {
        // serializeNulls keeps null entries inside the metadata maps as JSON null instead of
        // dropping them.
        val gson = GsonBuilder().serializeNulls().create()

        val user = userRepository?.getCurrentUser()
        val metadata = ticketFormatter?.format(TicketFormatter.ReportFormatInput(shakeReport)) ?: ""
        var ticketMetadataValue = gson.toJson(shakeReport.metadata)
        var userMetadataValue = gson.toJson(user?.metadata)

        // A null user, null metadata or empty map all show "/".
        if (user?.metadata.isNullOrEmpty()) {
            userMetadataValue = "/"
        }
        // Only a non-null empty map becomes "/"; a null ticket metadata map stays as Gson's "null"
        // output.
        if (shakeReport.metadata?.isEmpty() == true) {
            ticketMetadataValue = "/"
        }

        val metadataDetailItems = arrayListOf(
            TicketDetail(
                title = R.string.shake_sdk_ticket_metadata_title,
                value = ticketMetadataValue
            ),
            TicketDetail(
                title = R.string.shake_sdk_user_metadata_title,
                value = userMetadataValue
            ),
            TicketDetail(
                title = R.string.shake_sdk_automatically_collected_data_title,
                value = metadata
            )
        )
        return metadataDetailItems
    }

    internal class TimestampComparator : Comparator<ActivityHistoryEvent> {
        override fun compare(a: ActivityHistoryEvent, b: ActivityHistoryEvent): Int {
            // Arguments are swapped so later timestamps sort first; compareValues ranks null below
            // any value, so events without a timestamp end up last.
            return compareValues(b.timestamp, a.timestamp)
        }
    }
}
