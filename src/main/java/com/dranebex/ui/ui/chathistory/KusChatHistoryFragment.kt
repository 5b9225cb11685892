/*
 * Shows the user's past conversations in a swipe-to-refresh list and sends every way of starting
 * or reopening a chat through openChat, which navigates to the conversation screen. The view model
 * publishes state as LiveData, and onViewCreated binds each stream to view visibility, button
 * state or text. Reaching the bottom of the list, pulling to refresh, tapping retry and a
 * successful reconnect all ask the view model for conversations. onResume passes push-notification
 * extras from the activity intent to the view model, and its openConversationWithId event opens
 * that chat together with this fragment's navigation arguments. The binding lives only from
 * onCreateView to onDestroyView, and every observer is scoped to viewLifecycleOwner.
 */
package com.dranebex.ui.ui.chathistory

import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentChatHistoryBinding
import com.dranebex.ui.model.KusDescribeAttributes
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.model.KusUIConversation
import com.dranebex.ui.utils.extensions.hideKeyboard
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal class KusChatHistoryFragment : Fragment() {
    /**
     * Backing field for the view binding, set in onCreateView and cleared in onDestroyView so the
     * fragment holds no views after they are destroyed.
     */
    private var _binding: KusFragmentChatHistoryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Supplies the default message, description and title that are passed along only when
     * openConversationWithId fires.
     */
    private val safeArgs: KusChatHistoryFragmentArgs by navArgs()
    /**
     * Assigned in setupRecyclerView and unregistered from the adapter in onDestroyView, so both
     * places refer to the same observer object.
     */
    private lateinit var dataChangeObserver: RecyclerView.AdapterDataObserver

    /**
     * The factory lambda runs lazily on first use of viewModel, and requireContext at that point
     * needs the fragment to be attached.
     */
    private val viewModel by viewModels<KusChatHistoryViewModel> {
        val chatProvider = KusUiServiceLocator.chatProvider()
        val conversationRepository = KusUiServiceLocator.provideConversationRepository()
        val networkLiveData = KusUiServiceLocator.provideNetworkLiveData(requireContext())

        KusChatHistoryViewModelFactory(chatProvider, conversationRepository, networkLiveData)
    }

    /**
     * Opens the conversation screen, optionally with an initial message,
     * a description and a title for a new conversation.
     */
    private fun openChat(
        conversationId: String? = null,
        message: KusInitialMessage? = null,
        attributes: KusDescribeAttributes? = null,
        title: String? = null
    ) {
        // Any exception from building or performing the navigation is logged, not rethrown, so a
        // failed navigation leaves the user on this list.
        try {
            val action = KusChatHistoryFragmentDirections.actionOpenConversation(
                conversationId = conversationId,
                defaultMessage = message,
                describeAttributes = attributes,
                conversationTitle = title
            )

            // launchSingleTop stops a second copy of the conversation destination from being
            // pushed when it is already on top of the back stack, for example after a double tap.
            findNavController().navigate(action, navOptions {
                launchSingleTop = true
            })
        } catch (exception: Exception) {
            KusLog.kusLogInfo("Error while navigating to conversation", exception)
        }
    }

    private fun setupAppBar() {
        // The binding field is nullable, so this view exists only in some layout variants. Tapping
        // it finishes the whole hosting activity.
        binding.min?.setOnClickListener {
            requireActivity().finish()
        }

        binding.appbarLayout.background = null

        // Emissions without data are skipped, so the header keeps whatever it showed before.
        viewModel.chatSettings.observe(viewLifecycleOwner) { settings ->

            if (settings.dataOrNull == null) return@observe
            val data = settings.dataOrNull as KusChatSetting
            val currentOrientation = resources?.configuration?.orientation

            // The avatar and greeting are set only in portrait, while the title below is set in
            // any orientation.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.motionToolbar?.teamAvatar?.setAvatarView(
                    data.teamName, data.teamIconUrl
                )
                binding.motionToolbar?.greeting?.text = data.greeting
            }
            binding.title?.text = data.teamName
        }
    }

    /**
     * Wires the divider, the pagination scroll listener and the scroll-to-top data observer, then
     * returns the adapter so onViewCreated can submit lists to it.
     */
    private fun setupRecyclerView(): KusAdapter {
        val listener = object :
            KusConversationItemViewHolder.ConversationItemListener {
            override fun onClick(conversation: KusUIConversation) {
                openChat(conversation.id)
            }
        }

        val adapter = KusAdapter.createInstance(
            KusConversationItemView(
                itemListener = listener,
                lifecycleOwner = viewLifecycleOwner
            )
        )

        // Add divider to RecyclerView
        val dividerItemDecoration = DividerItemDecoration(
            context, DividerItemDecoration.VERTICAL
        )
        // Each call adds another decoration, so this should run once per view creation.
        binding.rvConversation.addItemDecoration(dividerItemDecoration)

        // Set adapter to RecyclerView
        binding.rvConversation.adapter = adapter
        // canScrollVertically(1) is false only when the bottom is reached. Pagination passes false
        // to fetchConversations, whereas refresh, retry and reconnect pass true.
        binding.rvConversation.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Ensures that pagination will be triggered only when recyclerview is scrolled fully to the bottom
                if (!recyclerView.canScrollVertically(1)
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                ) {
                    viewModel.fetchConversations(false)
                }
            }
        })

        // Every kind of adapter change notification scrolls back to position 0.
        dataChangeObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Scroll to the latest item at the top
                binding.rvConversation.scrollToPosition(0)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                // Scroll to the latest item at the top
                binding.rvConversation.scrollToPosition(0)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Scroll to the latest item at the top
                binding.rvConversation.scrollToPosition(0)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // Scroll to the latest item at the top
                binding.rvConversation.scrollToPosition(0)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // Scroll to the latest item at the top
                binding.rvConversation.scrollToPosition(0)
            }

            override fun onItemRangeChanged(
                positionStart: Int,
                itemCount: Int,
                payload: Any?
            ) {
                // Scroll to the latest item at the top
                binding.rvConversation.scrollToPosition(0)
            }
        }

        adapter.registerAdapterDataObserver(dataChangeObserver)

        return adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = KusFragmentChatHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering has to happen before the binding is cleared, because the adapter is only
        // reachable through it.
        _binding?.rvConversation?.adapter?.unregisterAdapterDataObserver(dataChangeObserver)
        _binding = null
    }

    /**
     * Runs each time the fragment returns to the foreground, so the view model receives the same
     * intent extras again on every resume.
     */
    override fun onResume() {
        super.onResume()

        // The onResume() method hide the keyboard when a user navigate
        // from a new screen to this screen.
        binding.root.hideKeyboard()

        val extras = requireActivity().intent.extras
        // Missing extras fall back to -1 and "-1", and the view model decides what those values
        // mean.
        val pushId = extras?.getInt("pushNotificationId") ?: -1
        val conversationId = extras?.getString("openConversationWithId") ?: "-1"
        viewModel.openChat(pushId, conversationId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The id comes from the view model. The new-conversation message, description and title
        // come from the safe args on every emission.
        viewModel.openConversationWithId.observe(viewLifecycleOwner, KusEventObserver { id ->
            KusLog.kusLogDebug("Opening conversation with id $id")
            openChat(
                id,
                message = safeArgs.openNewConversationWithDefaultMessage,
                attributes = safeArgs.openNewConversationWithDescription,
                title = safeArgs.openNewConversationWithTitle
            )
        })

        // Captures the non-null binding once for the listeners and observers below.
        val binding = this.binding

        setupAppBar()

        val adapter = setupRecyclerView()

        // An empty list only hides the recycler and submits nothing, so the adapter keeps its
        // previous items. The emptyChatHistory stream controls the empty view separately.
        viewModel.conversationList.observe(viewLifecycleOwner) { conversations ->
            // Handle empty view
            if (conversations.isEmpty()) {
                binding.rvConversation.remove()

            } else {
                binding.rvConversation.show()
                adapter.submitList(conversations)
            }
        }

        // first decides whether the empty view is shown, and second is the image model handed to
        // Glide.
        viewModel.emptyChatHistory.observe(viewLifecycleOwner) { state ->
            if (state.first) {
                val displayMetrics = requireContext().resources.displayMetrics
                // Converts the screen height to dp to pick an image size. For example, 1600 px at
                // density 2 gives 800 dp, so the image is 162 dp, and 1000 px at density 2 gives
                // 500 dp, so the image is 50 dp.
                val screenHeightInDp = displayMetrics.heightPixels / displayMetrics.density
                // Image size depends on the screen height
                val imageSizeInDp = if (screenHeightInDp >= 700) 162f
                else if (screenHeightInDp >= 550) 98f
                else 50f
                // Converts the chosen dp size back to pixels. At density 2, 162 dp gives 324 px,
                // used for both sides of a square override.
                val width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, imageSizeInDp, resources.displayMetrics
                ).toInt()
                // If the load fails, the bundled empty-history drawable is shown instead.
                Glide.with(requireContext())
                    .load(state.second)
                    .apply(RequestOptions().override(width, width))
                    .centerCrop()
                    .error(R.drawable.ic_kus_empty_chat_history)
                    .into(binding.emptyChatView.offlineImage)
                binding.emptyChatView.root.show()
            } else {
                binding.emptyChatView.root.remove()
            }
        }

        // The toolbar button and the empty-view button have separate hide flags.
        viewModel.hideNewConversationButton.observe(viewLifecycleOwner) { shouldHide ->
            if (shouldHide) {
                binding.btnNewConversation.remove()
            } else {
                binding.btnNewConversation.show()
            }
        }

        viewModel.hideNewConversationButtonInEmptyView.observe(viewLifecycleOwner) { shouldHide ->
            if (shouldHide) {
                binding.emptyChatView.btnCreateConversation.remove()
            } else {
                binding.emptyChatView.btnCreateConversation.show()
            }
        }

        viewModel.networkError.observe(viewLifecycleOwner) { showNetworkError ->
            if (showNetworkError) {
                binding.noNetworkView.root.show()
            } else binding.noNetworkView.root.remove()
        }

        // When offline, only the main button is disabled and dimmed, and the empty-view button
        // stays enabled.
        viewModel.networkConnected.observe(viewLifecycleOwner) { networkConnected ->
            if (networkConnected) {
                binding.conversationOfflineBanner.remove()
                binding.btnNewConversation.isEnabled = true
                binding.btnNewConversation.alpha = 1f
            } else {
                binding.conversationOfflineBanner.show()
                binding.btnNewConversation.isEnabled = false
                binding.btnNewConversation.alpha = 0.5f
            }
        }

        // A successful reconnect triggers the same fetch as a manual refresh.
        viewModel.tryReconnect.observe(viewLifecycleOwner, KusEventObserver { result ->
            if (result) {
                viewModel.fetchConversations(true)
            }
        })

        binding.emptyChatView.btnCreateConversation.setOnClickListener {
            openChat()
        }
        // Set listener for retry Conversation btn
        binding.noNetworkView.retryConversation.setOnClickListener {
            viewModel.fetchConversations(true)
        }

        // The refresh spinner mirrors the view model's value, so the view model is what ends a
        // refresh started by the gesture below.
        viewModel.swipeRefreshValue.observe(this.viewLifecycleOwner) {
            binding.conversationListSwipeRefresh.isRefreshing = it
        }

        binding.conversationListSwipeRefresh.setOnRefreshListener {
            KusLog.kusLogDebug("onRefresh called from KUS Conversation")
            this.viewModel.fetchConversations(true)
        }

        binding.btnNewConversation.setOnClickListener {
            openChat()
        }

        // Any availability other than KUS_ONLINE relabels both buttons with the leave-a-message
        // string.
        viewModel.chatAvailability.observe(viewLifecycleOwner) {
            if (it == KusChatAvailability.KUS_ONLINE) {
                binding.btnNewConversation.text = getString(R.string.kus_new_conversation)
                binding.emptyChatView.btnCreateConversation.text =
                    getString(R.string.kus_new_conversation)
            } else {
                binding.btnNewConversation.text = getString(R.string.kus_leave_a_message)
                binding.emptyChatView.btnCreateConversation.text =
                    getString(R.string.kus_leave_a_message)
            }
        }

        // Null or blank values are ignored, leaving any greeting already set from the chat
        // settings in setupAppBar. Whichever of the two writes arrives last wins.
        viewModel.greetingText.observe(viewLifecycleOwner) {
            if (it.isNullOrBlank().not()) {
                binding.motionToolbar?.greeting?.text = it
            }
        }

        // Null or blank values are ignored, and the waiting view exists only where the motion
        // toolbar is present.
        viewModel.waitingText.observe(viewLifecycleOwner) {
            if (it.isNullOrBlank().not()) {
                binding.motionToolbar?.waiting?.text = it
            }
        }

        // Shows or removes the watermark according to the view model's branding flag.
        viewModel.dranebexBranding.observe(this.viewLifecycleOwner) { showBranding ->
            if (showBranding) {
                binding.dranebexWatermark.show()
            } else {
                binding.dranebexWatermark.remove()
            }
        }
    }
}
