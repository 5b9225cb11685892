/*
 * Shows a bottom-sheet dialog for walking a tree of KusMLLChild nodes one level at a time, and
 * hands the chosen leaf back to the screen that opened it. The navigation argument seeds a
 * KusMLLChatViewModel through its factory. The view then observes the model's title, back-button
 * flag, child list and submit event. A row tap goes to addChild and the back button goes to
 * removeChild. A submit event and the close button both end in closeBottomSheet, which leaves this
 * destination.
 */
package com.dranebex.ui.ui.chat.mll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusMllSelection
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusBottomsheetMllBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.ui.chat.itemview.KusMLLItemView
import com.dranebex.ui.ui.chat.itemview.MLLClickListener
import com.dranebex.ui.utils.extensions.hide
import com.dranebex.ui.utils.extensions.hideKeyboard
import com.dranebex.ui.utils.extensions.show

internal class KusMLLBottomSheet : BottomSheetDialogFragment() {

    private lateinit var adapter: KusAdapter
    private lateinit var viewModel: KusMLLChatViewModel
    private lateinit var viewModelFactory: KusMLLChatViewModelFactory
    /**
     * Read lazily from the fragment arguments, so it is first touched in onCreateView when the
     * factory is built.
     */
    private val safeArgs by navArgs<KusMLLBottomSheetArgs>()
    private lateinit var binding: KusBottomsheetMllBinding

    /**
     * A row tap either goes down one level or, for a node without children, makes the model emit a
     * selection.
     */
    private val mllClickListener = object : MLLClickListener {
        override fun mllClicked(data: KusMLLChild) {
            viewModel.addChild(data)
        }
    }

    override fun getTheme(): Int {
        return R.style.KusAppTheme_BottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ViewModelProvider keeps one model per fragment owner, so this argument only seeds the
        // first instance; later views of the same fragment reuse that model and its navigation
        // stack.
        viewModelFactory = KusMLLChatViewModelFactory(safeArgs.mllChild)
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(KusMLLChatViewModel::class.java)

        binding = KusBottomsheetMllBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before the children observer below fires, because that observer
        // calls submitList on it.
        setupAdapter()

        binding.back.setOnClickListener {
            viewModel.removeChild()
        }

        binding.close.setOnClickListener {
            closeBottomSheet(binding.root, null)
        }

        viewModel.title.observe(viewLifecycleOwner) { title ->
            binding.title.text = title
        }

        viewModel.showBackButton.observe(viewLifecycleOwner) { shouldDisplay ->
            if (shouldDisplay) {
                binding.back.show()
            } else {
                binding.back.hide()
            }
        }

        viewModel.children.observe(viewLifecycleOwner) { children ->
            if (!children.isNullOrEmpty()) {
                adapter.submitList(children)
            }
        }

        // The selection delivered here is passed on as the result for the previous screen.
        viewModel.mllSubmitEvent.observe(viewLifecycleOwner, KusEventObserver { selection ->
            closeBottomSheet(binding.root, selection)
        })
    }

    private fun setupAdapter() {
        adapter = KusAdapter.createInstance(KusMLLItemView(mllClickListener))
        binding.rvMll.adapter = adapter
        binding.rvMll.addItemDecoration(
            DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        )
    }

    /**
     * A non-null selection is stored under "mllSelection" in the previous back-stack entry's
     * SavedStateHandle before navigating up, so that screen can read it. A null selection, as from
     * the close button, leaves no result.
     */
    private fun closeBottomSheet(view: View, selection: KusMllSelection?) {
        view.hideKeyboard()

        findNavController().apply {
            selection?.let {
                previousBackStackEntry?.savedStateHandle?.set("mllSelection", it)
            }
            navigateUp()
        }
    }
}
