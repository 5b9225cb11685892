/*
 * Hosts the chat and knowledge-base screens. On first create, on a new intent and on restore, it
 * asks the chat provider for chat availability and settings, then chooses a destination. Data
 * flows from setupNavigation to initializeChat to openNavigation. That last step either swaps in
 * one NavHostFragment with no bottom bar, or wires the bottom bar across the KB and CHAT graphs.
 * The controller LiveData from that wiring drives up-navigation and a listener that shows or hides
 * the bar, while a lifecycle observer added in onCreate reports presence.
 */
package com.dranebex.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusActivityMainBinding
import com.dranebex.ui.model.KusDestination
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.setupWithNavController
import com.dranebex.ui.utils.extensions.show
import com.dranebex.ui.utils.helpers.KusLocalization

import kotlinx.coroutines.launch

internal class KusMainActivity : AppCompatActivity() {
    private lateinit var binding: KusActivityMainBinding
    private lateinit var finalHost: NavHostFragment
    /**
     * Set only by setupBottomNavigationBar; on the single-host paths it stays null, so
     * up-navigation returns false.
     */
    private var currentNavController: LiveData<NavController>? = null
    private lateinit var chatProvider: KusChatProvider

    private fun hideBottomNav() =
        binding.kusBottomNavigationView.remove()

    private fun initializeChat(
        chatAvailability: KusChatAvailability?,
        chatSetting: KusChatSetting?
    ) {
        // A null availability (the lookup failed), KUS_DISABLED, or missing settings all lead to
        // the DISABLED destination.
        if (chatAvailability != null && chatAvailability != KusChatAvailability.KUS_DISABLED
            && chatSetting != null
        ) {
            val bundle = intent.extras
            val destination =
                chatSetting.widgetType.name
            // An intent with no "widget_type" extra yields DEFAULT, which falls back to the
            // configured widget type.
            val preferredView =
                bundle?.getString("widget_type")
                    ?: KusPreferredView.DEFAULT.name
            // A widget type passed in the intent overrides the configured one
            val finalDest =
                if (preferredView == KusPreferredView.DEFAULT.name) destination else preferredView
            val conversationId =
                bundle?.getString("openConversationWithId")
            val articleId =
                bundle?.getString("openArticleWithId")

            // Example routes: KNOWLEDGE_BASE_HOME with openConversationWithId "abc" goes to CHAT
            // with the bottom bar. KB_ONLY with no conversation id but an article id goes to
            // KB_ARTICLE without it. A non-blank conversation id always wins over the KB views. A
            // value matching no branch opens nothing.
            val isKnowledgeBase = finalDest == KusPreferredView.KNOWLEDGE_BASE_HOME.name
            if (isKnowledgeBase) {
                if (conversationId.isNullOrBlank()) {
                    openNavigation(KusDestination.KB, bundle, true)
                } else {
                    openNavigation(KusDestination.CHAT, bundle, true)
                }
            } else if (finalDest == KusPreferredView.CHAT_HISTORY.name) {
                openNavigation(KusDestination.CHAT, bundle, true)
            } else if (finalDest == KusPreferredView.CHAT_ONLY.name) {
                openNavigation(KusDestination.CHAT, bundle, false)
            } else if (finalDest == KusPreferredView.KB_ONLY.name) {
                if (conversationId.isNullOrBlank()) {
                    // The article id is consulted only when no conversation id is present.
                    if (articleId.isNullOrBlank().not()) {
                        openNavigation(KusDestination.KB_ARTICLE, bundle, false)
                    } else {
                        openNavigation(KusDestination.KB, bundle, false)
                    }
                } else {
                    openNavigation(KusDestination.CHAT, bundle, false)
                }
            }
        } else {
            openNavigation(KusDestination.DISABLED)
        }
    }

    // The bottom navigation is only visible on the top-level destinations
    private val navControllerDestListener =
        NavController.OnDestinationChangedListener { controller, destination, bundle ->
            val id = destination.id
            if (id == R.id.kus_conversation_dest || id == R.id.kus_kb_root_category_dest ||
                id == R.id.kus_kb_sub_category_dest || id == R.id.kus_kb_article_dest
            ) {
                showBottomNav()
            } else {
                hideBottomNav()
            }
        }

    private fun openNavigation(
        destination: KusDestination,
        bundle: Bundle? = null,
        showBottomNavigation: Boolean = true
    ) {
        try {
            // DISABLED and ERROR always get a standalone host, whatever showBottomNavigation says.
            if (destination == KusDestination.DISABLED || destination == KusDestination.ERROR
                || showBottomNavigation.not()
            ) {
                hideBottomNav()
                // The new host replaces whatever fragment the container held and is made the
                // primary navigation fragment, so the fragment manager routes back presses to it.
                finalHost = NavHostFragment.create(destination.navigationId, bundle)

                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment_container, finalHost)
                    .setPrimaryNavigationFragment(finalHost)
                    .commit()
            } else {
                setupBottomNavigationBar(
                    destination = destination,
                    bundle = bundle
                )
            }
        } catch (exception: Exception) {
            KusLog.kusLogInfo(
                "Exception while navigating to ${destination.name}",
                exception
            )
        }
    }

    private fun setupBottomNavigationBar(
        destination: KusDestination,
        bundle: Bundle? = null
    ) {
        // The container's layout params are replaced with full width and wrap-content height
        // before the graphs are attached.
        binding.navHostFragmentContainer.layoutParams =
            CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        // Keys are graph ids; both graphs receive the same intent bundle as their arguments.
        val navGraphIds = mapOf<Int, Bundle?>(
            KusDestination.KB.navigationId to bundle,
            KusDestination.CHAT.navigationId to bundle
        )
        val controller = binding.kusBottomNavigationView.setupWithNavController(
            navGraphIds,
            supportFragmentManager,
            R.id.nav_host_fragment_container,
            intent
        )
        currentNavController = controller

        // Each controller the LiveData emits gets the shared listener removed and then re-added,
        // so it is never registered twice on one controller.
        controller.observe(this, Observer { navController ->
            navController.removeOnDestinationChangedListener(navControllerDestListener)
            navController.addOnDestinationChangedListener(navControllerDestListener)
        })

        // Selecting the item switches to the tab of the requested destination's graph.
        binding.kusBottomNavigationView.selectedItemId = destination.bottomViewId
        val messageBadge = binding.kusBottomNavigationView.run {
            getOrCreateBadge(KusDestination.CHAT.bottomViewId)
        }

        // The chat badge is visible only while the unread count is above zero, and it is updated
        // for as long as the activity observes.
        DranebexCore.instance.kusChatProvider().observeUnreadCount()
            .observe(this, Observer {
                messageBadge.isVisible = it > 0
            })
    }

    private fun setupNavigation() {
        // This runs in lifecycleScope, so it is cancelled with the activity. Availability is
        // fetched first and passed on as data or null even if that call failed, and the settings
        // result then decides the route.
        lifecycleScope.launch {
            chatProvider.isChatAvailable()
                .dataOrNull
                .let { chatAvailability ->
                    chatProvider.getChatSettings()
                        .apply {
                            when (this) {
                                is KusResult.Success -> initializeChat(
                                    chatAvailability,
                                    this.data
                                )
                                is KusResult.Error -> {
                                    // The local copy allows the smart cast to
                                    // KusMissingPropertyException below.
                                    val exception = exception
                                    if (exception is KusMissingPropertyException) {
                                        val bundle = Bundle()
                                        // The ERROR destination receives the missing property's
                                        // name under the key "MISSING_PROPERTY".
                                        bundle.putString("MISSING_PROPERTY", exception.propertyName)
                                        openNavigation(
                                            KusDestination.ERROR,
                                            bundle
                                        )
                                    } else {
                                        openNavigation(KusDestination.DISABLED)
                                    }
                                }
                                // A Loading result triggers no navigation.
                                KusResult.Loading -> {}
                            }
                        }
                }
        }
    }

    private fun showBottomNav() {
        binding.kusBottomNavigationView.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KusLocalization.updateConfig(this)
        binding =
            KusActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        chatProvider = DranebexCore.instance.kusChatProvider()
        // Only on first creation; after recreation, onRestoreInstanceState calls setupNavigation
        // instead, so the lookup still runs once per create.
        if (savedInstanceState == null) {
            setupNavigation()
        }

        // Presence therefore follows this activity's start and stop.
        lifecycle.addObserver(KusActivityDetector(chatProvider))

        // The window background is removed, so only the inflated layout is drawn.
        window.setBackgroundDrawable(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val bundle = intent?.extras
        if (bundle != null) {
            // New extras are merged into the stored intent because initializeChat reads `intent`.
            // Keys in the new bundle overwrite old values, while old keys absent from it remain.
            this.intent.putExtras(bundle)
        }

        // The provider is queried again on every new intent, even when it carries no extras.
        setupNavigation()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        setupNavigation()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns false when no bottom-bar controller exists or it has not yet emitted.
        return currentNavController?.value?.navigateUp() ?: false
    }
}
