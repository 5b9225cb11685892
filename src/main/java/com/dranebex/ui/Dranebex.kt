/*
 * Public entry point of the chat UI. It keeps one instance, created by init once the core init
 * call has returned, and forwards most calls to the core's chat, knowledge-base and push
 * providers. Most operations come in pairs: a suspend form that returns a KusResult, and a
 * callback form that runs that call in the companion's coroutine scope and hands the result back
 * on the main dispatcher. The screens are opened by showSupport, which packs the request into
 * Intent extras for KusMainActivity. All instances share the state kept in the companion object:
 * options, the new-conversation counter and its callback map, the scope, the dispatcher and the
 * lifecycle helper.
 */
package com.dranebex.ui

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.google.firebase.messaging.FirebaseMessaging
import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusNotInitializedException
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusActiveAssistant
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.activities.KusMainActivity
import com.dranebex.ui.model.KusDescribeAttributes
import com.dranebex.ui.utils.helpers.KusApplicationLifecycleHelper
import com.dranebex.ui.utils.helpers.KusLocalization
import com.dranebex.ui.utils.helpers.createDranebexNotificationChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The constructor is private, so getInstance can only return the instance that init creates.
 */
class Dranebex private constructor() {

    companion object {

        /**
         * Written only inside init and read in getInstance, both under lock.
         */
        @Volatile
        private var dranebexInstance: Dranebex? = null

        /**
         * Holds the options passed to init. The assistant, brand and schedule override methods
         * write their new values into it, but only when it is non-null.
         */
        @Volatile
        internal var dranebexOptions: DranebexOptions? = null

        /**
         * Forms the placeholder conversation ids "new_0", "new_1" and so on. It only grows.
         */
        internal var openNewConversationCount = 0
        /**
         * Maps each placeholder id to the callback given to startNewConversation or
         * openNewConversation. No method in this class removes entries.
         */
        internal val openNewConversationMap = mutableMapOf<String, (KusResult<KusConversation>) -> Unit>()
        /**
         * With a SupervisorJob, one failing launched coroutine does not cancel the others in the
         * scope.
         */
        private val job = SupervisorJob()

        /**
         * This is a var so that overrideDispatcherForTests can swap it.
         */
        private var scope: CoroutineScope = CoroutineScope(Dispatchers.Default + job)

        /**
         * Callback variants switch to this dispatcher before they invoke onResponse.
         */
        private var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

        /**
         * Serialises init and getInstance, so getInstance never reads the instance while init is
         * setting it up.
         */
        private val lock = ReentrantLock()

        /**
         * Tracks activity lifecycle callbacks for the application. isBackground asks it whether
         * KusMainActivity is visible.
         */
        internal val applicationLifecycleHelper = KusApplicationLifecycleHelper()

        /**
         * Converts the UI options to core options and passes the result of the core init call
         * straight to onResponse. That call returns its result directly, so onResponse runs before
         * coreInit returns.
         */
        private fun coreInit(
            application: Application,
            apiKey: String,
            options: DranebexOptions? = null,
            onResponse: (KusResult<Boolean>) -> Unit
        ) {
            val coreOptions = options?.toDranebexCoreOptions()
            return onResponse(DranebexCore.init(application, apiKey, coreOptions))
        }

        /**
         * Throws KusNotInitializedException until init has assigned an instance.
         */
        fun getInstance(): Dranebex {
            return lock.withLock {
                dranebexInstance ?: throw KusNotInitializedException("Dranebex is not initialized")
            }
        }

        fun init(
            application: Application,
            apiKey: String,
            options: DranebexOptions? = null,
            onResponse: (KusResult<Boolean>) -> Unit
        ) {
            // The whole setup runs under the lock and on the calling thread, because coreInit
            // invokes its callback immediately.
            lock.withLock {
                // This block runs for whatever result the core returns. The instance and options
                // are therefore set before the caller's onResponse receives that result.
                coreInit(application, apiKey, options) {
                    dranebexInstance = Dranebex()
                    dranebexOptions = options
                    // The UI locale is changed only when the options carry one.
                    options?.userLocale?.let { KusLocalization.setLocaleFromOptions(it) }
                    application.createDranebexNotificationChannel()

                    application.run {
                        // Unregistering first means that calling init again does not register the
                        // same helper twice.
                        unregisterActivityLifecycleCallbacks(applicationLifecycleHelper)
                        registerActivityLifecycleCallbacks(applicationLifecycleHelper)
                    }

                    DranebexCore.instance.kusChatProvider().run {
                        // Clearing the listeners before adding the UI listener leaves exactly one
                        // UI listener after repeated inits. It also drops any listeners added
                        // earlier through addChatListener.
                        removeAllListeners()
                        addChatListener(KusUiServiceLocator.provideChatListener(application))
                    }

                    // The caller's callback runs while the lock is still held.
                    onResponse(it)
                }
            }
        }

        /**
         * Reports background whenever KusMainActivity is not visible, even if another activity of
         * the app is in front.
         */
        fun isBackground(): Boolean {
            return !applicationLifecycleHelper.isKusMainActivityVisible()
        }
    }

    private fun core() = DranebexCore.instance

    private fun chatProvider() = core().kusChatProvider()

    fun addChatListener(listener: KusChatListener) {
        chatProvider().addChatListener(listener)
    }

    /**
     * The choice is stored in the options before the core call, so it stays there even if that
     * call fails.
     */
    suspend fun changeActiveAssistant(activeAssistant: KusActiveAssistant): KusResult<KusAssistant> {
        dranebexOptions?.chatActiveAssistant = activeAssistant
        return DranebexCore.instance.changeActiveAssistant(activeAssistant)
    }

    /**
     * The callback form: it runs the suspend overload in the scope and delivers the result on
     * mainDispatcher.
     */
    fun changeActiveAssistant(
        activeAssistant: KusActiveAssistant,
        onResponse: (KusResult<KusAssistant>) -> Unit
    ) {
        scope.launch {
            val result = changeActiveAssistant(activeAssistant)
            withContext(mainDispatcher) {
                onResponse.invoke(result)
            }
        }
    }

    suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean> =
        core().kusPushRegistrationProvider().deregisterDeviceForPushNotifications()

    fun describeConversation(
        conversationId: String,
        attributes: Map<String, Any>,
        onResponse: (KusResult<Boolean>) -> Unit
    ) {
        scope.launch {
            val onResponseResult = chatProvider().describeConversation(conversationId, attributes)
            withContext(mainDispatcher) {
                onResponse(onResponseResult)
            }
        }
    }

    suspend fun describeConversation(conversationId: String, attributes: Map<String, Any>): KusResult<Boolean> =
        chatProvider().describeConversation(conversationId, attributes)

    fun describeCustomer(
        attributes: KusCustomerDescribeAttributes,
        onResponse: (KusResult<Boolean>) -> Unit
    ) {
        scope.launch {
            val onResponseResult = chatProvider().describeCustomer(attributes)
            withContext(mainDispatcher) {
                onResponse(onResponseResult)
            }
        }
    }

    suspend fun describeCustomer(attributes: KusCustomerDescribeAttributes): KusResult<Boolean> =
        chatProvider().describeCustomer(attributes)

    fun isChatAvailable(onResponse: (KusResult<out KusChatAvailability>) -> Unit) {
        scope.launch {
            val onResponseResult = chatProvider().isChatAvailable()
            withContext(mainDispatcher) {
                onResponse(onResponseResult)
            }
        }
    }

    suspend fun isChatAvailable(): KusResult<out KusChatAvailability> =
        chatProvider().isChatAvailable()

    /**
     * This check is synchronous and needs no coroutine.
     */
    fun isLoggedIn(email: String? = null, externalId: String? = null): KusResult<Boolean> =
        DranebexCore.instance.isLoggedIn(email, externalId)

    fun logIn(jwtToken: String, onResponse: (KusResult<KusIdentifiedCustomer>) -> Unit) {
        scope.launch {
            val onResponseResult = chatProvider().logIn(jwtToken)
            withContext(mainDispatcher) {
                onResponse(onResponseResult)
            }
        }
    }

    suspend fun logIn(jwtToken: String): KusResult<KusIdentifiedCustomer> =
        chatProvider().logIn(jwtToken)

    /**
     * Logs out in the core, then empties the UI message, conversation and knowledge-base
     * repositories.
     */
    fun logOut() {
        core().logOut()
        KusUiServiceLocator.provideChatMessageRepository().clear()
        KusUiServiceLocator.provideConversationRepository().clear()
        KusUiServiceLocator.provideKbRepository().clear()
    }

    fun observeActiveConversationIds(): LiveData<Set<String>> =
        chatProvider().observeActiveConversationIds()

    fun observeUnreadCount(): LiveData<Int> =
        chatProvider().observeUnreadCount()

    fun open(preferredView: KusPreferredView = KusPreferredView.DEFAULT) {
        showSupport(preferredView = preferredView)
    }

    /**
     * The screen opens only when the lookup succeeds. If the conversation was merged, the merge
     * target opens instead; for example, a conversation "a" merged into "b" opens "b". The
     * callback receives the original lookup result in every case, success or failure.
     */
    fun openConversationWithId(conversationId: String, onResponse: (KusResult<KusConversation>) -> Unit) {
        scope.launch {
            val getConversationResponse = chatProvider().getConversation(conversationId)
            if (getConversationResponse is KusResult.Success) {
                val mergedTo = getConversationResponse.dataOrNull?.mergedTo
                if (mergedTo != null) {
                    showSupport(conversationId = mergedTo)
                } else {
                    showSupport(conversationId = conversationId)
                }
            }
            withContext(mainDispatcher) {
                onResponse(getConversationResponse)
            }
        }
    }

    /**
     * The activity is launched right away. The article is then fetched separately with the device
     * default locale, and only that fetch result reaches the callback.
     */
    fun openKbArticle(
        id: String,
        onResponse: (KusResult<KusKbArticle>) -> Unit
    ) {
        showSupport(
            preferredView = KusPreferredView.KB_ONLY,
            articleId = id
        )
        scope.launch {
            val result = core().kusKbProvider().getArticleById(id, Locale.getDefault(), null)
            withContext(mainDispatcher) {
                onResponse(result)
            }
        }
    }

    /**
     * Example: when the counter is 0, the activity receives "new_0", the callback is stored under
     * "new_0", and the counter then becomes 1. The key must be built before the increment,
     * otherwise the activity and the map would disagree.
     */
    fun startNewConversation(
        initialMessage: KusInitialMessage? = null,
        attributes: KusDescribeAttributes? = null,
        title: String? = null,
        onResponse: (KusResult<KusConversation>) -> Unit = {}
    ) {
        showSupport(
            conversationId = "new_$openNewConversationCount",
            initialMessage = initialMessage,
            attributes = attributes,
            title = title
        )
        openNewConversationMap[
            "new_$openNewConversationCount"
        ] = onResponse
        openNewConversationCount++
    }

    /**
     * Works like startNewConversation, but wraps the text as an AGENT-direction initial message
     * and passes no attributes or title.
     */
    fun openNewConversation(
        initialMessageText: String? = null,
        onResponse: (KusResult<KusConversation>) -> Unit = {}
    ) {
        showSupport(
            conversationId = "new_$openNewConversationCount",
            initialMessage = initialMessageText?.let {
                KusInitialMessage(it, KusChatMessageDirection.AGENT)
            }
        )
        openNewConversationMap[
            "new_$openNewConversationCount"
        ] = onResponse
        openNewConversationCount++
    }

    /**
     * The override is recorded in the options as a WithId assistant before the core call.
     */
    suspend fun overrideAssistant(assistantId: String): KusResult<KusAssistant> {
        dranebexOptions?.chatActiveAssistant = KusActiveAssistant.WithId(assistantId)
        return DranebexCore.instance.overrideAssistant(assistantId)
    }

    fun overrideAssistant(assistantId: String, onResponse: (KusResult<KusAssistant>) -> Unit) {
        scope.launch {
            val result = overrideAssistant(assistantId)
            withContext(mainDispatcher) {
                onResponse.invoke(result)
            }
        }
    }

    /**
     * The brand id is stored in the options before the core call.
     */
    suspend fun overrideBrand(brandId: String): KusResult<KusChatSetting> {
        dranebexOptions?.brandId = brandId
        return DranebexCore.instance.overrideBrand(brandId)
    }

    fun overrideBrand(brandId: String, onResponse: (KusResult<KusChatSetting>) -> Unit) {
        scope.launch {
            val result = overrideBrand(brandId)
            withContext(mainDispatcher) {
                onResponse.invoke(result)
            }
        }
    }

    /**
     * The schedule id is stored in the options before the core call.
     */
    suspend fun overrideBusinessSchedule(scheduleId: String): KusResult<KusSchedule> {
        dranebexOptions?.businessScheduleId = scheduleId
        return DranebexCore.instance.overrideBusinessSchedule(scheduleId)
    }

    fun overrideBusinessSchedule(scheduleId: String, onResponse: (KusResult<KusSchedule>) -> Unit) {
        scope.launch {
            val result = overrideBusinessSchedule(scheduleId)
            withContext(mainDispatcher) {
                onResponse.invoke(result)
            }
        }
    }

    /**
     * Fetches the Firebase messaging token asynchronously. If the fetch fails, the error is logged
     * and nothing is registered. Otherwise the token is registered in the scope, and the
     * registration result is not reported to anyone.
     */
    fun registerDevice() {
        KusLog.kusLogDebug("Registering device with Dranebex FCM")
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                KusLog.kusLogError("getInstanceId failed ${task.exception}")
                return@addOnCompleteListener
            }
            scope.launch {
                registerDeviceToken(task.result)
            }
        }
    }

    suspend fun registerDeviceToken(token: String) =
        core().kusPushRegistrationProvider().registerDeviceToken(token)

    /**
     * Replaces the shared dispatcher and scope held in the companion, so every later callback
     * method on any instance uses them.
     */
    internal fun overrideDispatcherForTests(
        mockDispatcher: CoroutineDispatcher,
        mockScope: CoroutineScope
    ) {
        mainDispatcher = mockDispatcher
        scope = mockScope
    }

    fun removeChatListener(listener: KusChatListener) {
        chatProvider().removeChatListener(listener)
    }

    /**
     * Blank conversation ids, article ids and titles are left out of the extras. widget_type is
     * always set, and the initial message and attributes are put even when they are null.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the core's context is not an Activity.
     */
    private fun showSupport(
        preferredView: KusPreferredView = KusPreferredView.DEFAULT,
        conversationId: String? = null,
        initialMessage: KusInitialMessage? = null,
        articleId: String? = null,
        attributes: KusDescribeAttributes? = null,
        title: String? = null
    ) {
        val bundle = Bundle().apply {
            putString("widget_type", preferredView.name)
            if (!conversationId.isNullOrBlank()) {
                putString("openConversationWithId", conversationId)
            }
            if (!articleId.isNullOrBlank()) {
                putString("openArticleWithId", articleId)
            }
            putParcelable("openNewConversationWithDefaultMessage", initialMessage)
            if (!title.isNullOrBlank()) {
                putString("openNewConversationWithTitle", title)
            }
            putSerializable("openNewConversationWithDescription", attributes)
        }

        val context = DranebexCore.instance.context
        val intent = Intent(context, KusMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
