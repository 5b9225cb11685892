/*
 * Shows one conversation. onCreateView builds KusChatViewModel from the fragment arguments and the
 * service locator, and onViewCreated wires the list and input, then observes the view model's
 * LiveData. Rows, the satisfaction form and quick replies all arrive in one ChatUiData update, so
 * each emission redraws all three. User actions go back to the view model: sends, ratings, typing
 * edits, the scroll position, and a multi-level list choice returned through the back stack
 * entry's saved state.
 */
package com.dranebex.ui.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusMllSelection
import com.dranebex.core.models.chat.KusQuickReplyMessageTemplate
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentChatBinding
import com.dranebex.ui.model.KusDescribeAttributes
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.model.KusUIChatMessageError
import com.dranebex.ui.model.KusUIChatSatisfaction
import com.dranebex.ui.ui.chat.itemview.KusChatEventItemView
import com.dranebex.ui.ui.chat.itemview.KusOtherChatMessageItemView
import com.dranebex.ui.ui.chat.itemview.KusSelfChatMessageItemView
import com.dranebex.ui.ui.chat.itemview.MLLClickListener
import com.dranebex.ui.ui.chat.mll.KusMLLBottomSheetArgs
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/**
 * The chat of one conversation (arguments conversationId, conversationTitle, defaultMessage,
 * describeAttributes of kus_chat_dest).
 */
internal class KusChatFragment : Fragment() {

    /**
     * binding and viewModel are set in onCreateView, and adapter in setupMessageList. Reading any
     * of them earlier throws.
     */
    private lateinit var binding: KusFragmentChatBinding
    private lateinit var viewModel: KusChatViewModel
    private lateinit var adapter: KusAdapter

    /**
     * Opening a multi-level list item navigates to its bottom sheet with the item as argument. The
     * sheet's choice comes back through mllSelection in onViewCreated.
     */
    private val mllClickListener = object : MLLClickListener {
        override fun mllClicked(data: KusMLLChild) {
            findNavController().navigate(R.id.action_open_mll, KusMLLBottomSheetArgs(data).toBundle())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = requireArguments()
        // The factory is used only when this fragment has no KusChatViewModel yet. After a
        // configuration change, the existing view model keeps its conversation even though the
        // arguments are read again.
        val factory = KusChatViewModelFactory(
            args.getString("conversationId"),
            args.getString("conversationTitle"),
            args.getParcelable<KusInitialMessage>("defaultMessage"),
            args.getSerializable("describeAttributes") as KusDescribeAttributes?,
            KusUiServiceLocator.chatProvider(),
            KusUiServiceLocator.provideChatMessageRepository(),
            KusUiServiceLocator.provideKbRepository(),
            KusUiServiceLocator.provideNetworkLiveData(requireContext())
        )
        viewModel = ViewModelProvider(this, factory).get(KusChatViewModel::class.java)
        binding = KusFragmentChatBinding.inflate(inflater, container, false)
        // A missing or null title argument falls back to the default chat title.
        binding.title.text = args.getString("conversationTitle") ?: getString(R.string.kus_chat_title)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both run before the observers are added, because the chatUiData observer uses adapter,
        // which setupMessageList assigns.
        setupMessageList()
        setupInput()

        viewModel.chatUiData.observe(viewLifecycleOwner) { data ->
            val items = data.chatMessages + data.localMessages.orEmpty()
            // Measured before the new list is submitted. Once rows are added the list can scroll
            // down again, so a check made afterwards would never follow new rows.
            val atBottom = !binding.rvChat.canScrollVertically(1)
            adapter.submitList(items) {
                // Follows new rows only when the reader was already at the end. For example, 20
                // rows plus one new row scrolls to index 20, while a reader who scrolled up stays
                // put.
                if (atBottom && items.isNotEmpty()) binding.rvChat.scrollToPosition(items.size - 1)
            }
            // The form and the quick replies are rebuilt on every update, not only when they
            // change.
            showSatisfaction(data.satisfaction)
            showQuickReplies(data.quickReply)
        }

        // A new last message while the list is at its end counts as seen.
        viewModel.showScrollButton.observe(viewLifecycleOwner) { state ->
            when {
                !state.shouldShowButton -> binding.scrollToBottom.remove()
                // The button shows only while there is still something below the visible rows.
                binding.rvChat.canScrollVertically(1) -> binding.scrollToBottom.show()
                else -> viewModel.onScrolledToBottom()
            }
        }

        // Any status other than USER_TYPING_STARTED, or a null indicator, hides the text.
        viewModel.typingIndicator.observe(viewLifecycleOwner) { indicator ->
            if (indicator?.status == KusTypingStatus.USER_TYPING_STARTED) {
                val name = indicator.user?.displayName ?: getString(R.string.kus_chat_agent)
                binding.typingIndicator.text = getString(R.string.kus_chat_typing, name)
                binding.typingIndicator.show()
            } else {
                binding.typingIndicator.remove()
            }
        }

        viewModel.hasAgents.observe(viewLifecycleOwner) { hasAgents ->
            if (hasAgents) {
                // Reads the conversation's current value when hasAgents changes, and joins the
                // named users with ", ". Users named X, null and Y give "X, Y".
                binding.subtitle.text = viewModel.conversation.value?.dataOrNull?.users
                    ?.mapNotNull { it.displayName }?.joinToString()
                binding.subtitle.show()
            } else {
                binding.subtitle.remove()
            }
        }

        viewModel.dranebexBranding.observe(viewLifecycleOwner) { showBranding ->
            if (showBranding) binding.watermark.show() else binding.watermark.remove()
        }

        viewModel.networkConnected.observe(viewLifecycleOwner) { connected ->
            if (connected) binding.offlineBanner.remove() else binding.offlineBanner.show()
        }

        // KusEventObserver handles each event once, so a re-created view does not repeat a retry
        // for an old reconnect.
        viewModel.tryReconnect.observe(viewLifecycleOwner, KusEventObserver { reconnect ->
            if (reconnect) viewModel.retryFetchConversation()
        })

        // A null error is marked handled but never reaches this block, so it shows no toast. Only
        // AUTH_ERROR has its own message.
        viewModel.errorEvent.observe(viewLifecycleOwner, KusEventObserver { error ->
            val message = if (error == KusUIChatMessageError.AUTH_ERROR) {
                R.string.kus_chat_error_auth
            } else {
                R.string.kus_chat_error_other
            }
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        })

        // The multi-level list sheet hands its choice back here; it is sent as the customer's
        // answer and cleared so it is sent once.
        val savedStateHandle = findNavController().getBackStackEntry(R.id.kus_chat_dest).savedStateHandle
        // getBackStackEntry throws unless kus_chat_dest is on the back stack.
        savedStateHandle.getLiveData<KusMllSelection?>("mllSelection").observe(viewLifecycleOwner) { selection ->
            if (selection != null) {
                // Setting null triggers this observer again, and the null check above then ignores
                // it.
                savedStateHandle.set<KusMllSelection?>("mllSelection", null)
                // The display name becomes the visible text, and the action carries the choice's
                // full path.
                viewModel.sendMessage(
                    selection.displayName,
                    KusMessageAction(selection.displayName, selection.fullPath)
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, not only when the chat is left, so sending the app to the
        // background also marks the messages read.
        viewModel.markRead()
    }

    private fun setupMessageList() {
        // One item view for each KusUIChatMessage subtype: agent rows, the customer's rows and
        // events.
        adapter = KusAdapter.createInstance(
            KusOtherChatMessageItemView(mllClickListener),
            KusSelfChatMessageItemView(),
            KusChatEventItemView()
        )
        binding.rvChat.adapter = adapter
        binding.rvChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only once scrolling comes to rest.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                // At the top, the view model is asked to fetch messages. A list shorter than the
                // screen is at both ends, so both calls run.
                if (!recyclerView.canScrollVertically(-1)) viewModel.fetchChatMessages()
                if (!recyclerView.canScrollVertically(1)) viewModel.onScrolledToBottom()
            }
        })
        binding.scrollToBottom.setOnClickListener {
            binding.rvChat.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    private fun setupInput() {
        binding.send.setOnClickListener {
            viewModel.sendMessage(binding.messageInput.text.toString())
            // The field is cleared even when sendMessage drops the text because it built no rows.
            binding.messageInput.setText("")
        }
        // Every edit restarts the view model's stop-typing timer, so the stop is sent only after a
        // pause in typing.
        binding.messageInput.doAfterTextChanged { viewModel.stopTypingAfterDelay() }
        binding.satisfactionRatings.setOnCheckedChangeListener { _, _ ->
            binding.submitSatisfaction.isEnabled = true
        }
        binding.submitSatisfaction.setOnClickListener {
            val ratings = binding.satisfactionRatings
            // The rating is the tag showSatisfaction stored on each button. With nothing checked,
            // checkedRadioButtonId is -1, findViewById finds no view, and nothing is submitted.
            val rating = ratings.findViewById<View>(ratings.checkedRadioButtonId)?.tag as? Int
                ?: return@setOnClickListener
            // The comment text is sent even when the comment field is hidden or empty.
            viewModel.submitSatisfactionRating(rating, binding.satisfactionComment.text.toString())
        }
    }

    /**
     * The form asks for a rating from 1 to the form's options, and a comment when the form has a
     * text question; once answered it thanks the customer.
     */
    private fun showSatisfaction(satisfaction: KusUIChatSatisfaction?) {
        if (satisfaction == null) {
            binding.satisfaction.remove()
            return
        }
        binding.satisfaction.show()
        binding.satisfactionSender.text = satisfaction.user?.displayName
        val ratings = binding.satisfactionRatings
        // An answered form only thanks the customer, with the rating controls removed.
        if (satisfaction.rating != null) {
            binding.satisfactionPrompt.text = getString(R.string.kus_chat_satisfaction_thanks)
            ratings.remove()
            binding.satisfactionComment.remove()
            binding.submitSatisfaction.remove()
            return
        }
        // Null parts are skipped: an introduction alone shows one line, and both parts show two.
        binding.satisfactionPrompt.text = listOfNotNull(satisfaction.introduction, satisfaction.ratingPrompt)
            .joinToString("\n")
        // Buttons are rebuilt only when the count changes, so an unchanged form keeps the checked
        // choice across updates. Five options with five buttons keeps them; ten options replaces
        // them with buttons 1 to 10.
        if (ratings.childCount != satisfaction.options) {
            ratings.removeAllViews()
            for (rating in 1..satisfaction.options) {
                ratings.addView(RadioButton(requireContext()).apply {
                    // Each button needs its own id so checkedRadioButtonId can identify it.
                    id = View.generateViewId()
                    tag = rating
                    text = rating.toString()
                })
            }
        }
        ratings.show()
        binding.satisfactionComment.hint = satisfaction.commentPrompt
        if (satisfaction.commentPrompt == null) binding.satisfactionComment.remove() else binding.satisfactionComment.show()
        binding.submitSatisfaction.show()
    }

    private fun showQuickReplies(quickReply: KusQuickReplyMessageTemplate?) {
        // Old buttons are removed first, so only the last message's replies show, and a null
        // template leaves none.
        binding.quickReplies.removeAllViews()
        quickReply?.actions?.forEach { action ->
            binding.quickReplies.addView(Button(requireContext()).apply {
                text = action.displayText
                // Sends the action's display text as the visible message together with the action
                // itself.
                setOnClickListener { viewModel.sendMessage(action.displayText, action) }
            })
        }
    }
}
