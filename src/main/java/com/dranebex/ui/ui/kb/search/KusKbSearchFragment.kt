/*
 * Runs the knowledge-base search screen. A query submitted in the search bar is passed to the view
 * model, and LiveData observers then show or hide the result list, the empty-result view, the
 * no-network view and the offline banner. Tapping an article navigates to it by id. The binding
 * exists only between onCreateView and onDestroyView, and every observer is tied to
 * viewLifecycleOwner so it ends with the view. When a reconnect event arrives, the query currently
 * in the search bar is searched again.
 */
package com.dranebex.ui.ui.kb.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentKbSearchBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.ui.customviews.KusTextItem
import com.dranebex.ui.ui.customviews.KusTextItemView
import com.dranebex.ui.ui.kb.itemview.KbArticleItemListener
import com.dranebex.ui.ui.kb.itemview.KusKbArticleItemView
import com.dranebex.ui.utils.extensions.forceShowKeyboard
import com.dranebex.ui.utils.extensions.hideKeyboard
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal class KusKbSearchFragment : Fragment() {

    private var _binding: KusFragmentKbSearchBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * The factory lambda runs on the first read of viewModel, which happens in onViewCreated, so
     * requireContext succeeds there.
     */
    private val viewModel: KusKbSearchViewModel by viewModels {
        val provider = DranebexCore.instance.kusKbProvider()
        val ctx = requireContext()
        val networkLiveData = KusUiServiceLocator.provideNetworkLiveData(ctx)
        KusKbSearchViewModelFactory(provider, networkLiveData)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = KusFragmentKbSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The keyboard is hidden through binding.root, so this has to happen before _binding is
        // cleared.
        binding.root.hideKeyboard()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        binding.root.hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAppbar()
        setupAdapter()
        setupObservers()
        // Searches run only on submit, and typing is ignored. Returning true from both callbacks
        // marks each event as handled.
        binding.searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener, androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                KusLog.kusLogDebug("Kb search $query")
                // A null or blank query does not search, and other text is trimmed: "  refund " is
                // searched as "refund".
                query?.takeIf(String::isNotBlank)?.let {
                    viewModel.search(it.trim())
                }
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                return true
            }
        })
        // If the search bar already has focus when the view is created, the keyboard is opened
        // straight away.
        if (binding.searchBar.hasFocus()) {
            binding.searchBar.forceShowKeyboard()
        }
    }

    private fun setupAdapter() {
        // One adapter renders two row types: article rows, and plain text rows used for the
        // results note.
        val adapter = KusAdapter.createInstance(
            KusKbArticleItemView(
                object : KbArticleItemListener {
                    override fun onClick(article: KusKbArticle) {
                        try {
                            val action =
                                KusKbSearchFragmentDirections.actionOpenArticle(article.id)
                            findNavController().navigate(action)
                        } catch (e: Exception) {
                            KusLog.kusLogInfo("Error while navigating to article from search", e)
                        }
                    }
                }
            ),
            KusTextItemView()
        )

        binding.rvSearchArticles.addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )
        binding.rvSearchArticles.adapter = adapter

        viewModel.articles.observe(viewLifecycleOwner, Observer {
            // A null or empty list removes the list view, while noResult controls the empty-state
            // view separately.
            if (it.isNullOrEmpty()) {
                binding.rvSearchArticles.remove()
            } else {
                binding.rvSearchArticles.show()
                // With 150 articles, the list shows the first 100 plus one text row, so 101 rows
                // in total. With exactly 100 articles, all 100 are shown and no note is added.
                if (it.size > 100) {
                    // More than 100 results: append a "100+ results" note after the list
                    val upTo100WithMoreResultsText = it.take(100) +
                            KusTextItem(resources.getString(R.string.kus_100_plus_results))
                    adapter.submitList(upTo100WithMoreResultsText)
                } else {
                    adapter.submitList(it)
                }
            }
        })
    }

    private fun setupAppbar() {
        val navController = findNavController()
        // This setup has no drawer, and the fallback up listener returns false, so up navigation
        // depends only on the nav controller.
        val appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        binding.toolbar.setupWithNavController(navController, appBarConfiguration)
        // The close_chat item finishes the host activity, and any menu click is reported as
        // handled.
        binding.toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.close_chat) {
                requireActivity().finish()
            }
            true
        }
    }

    private fun setupObservers() {
        viewModel.noResult.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.emptySearchView.root.show()
            } else {
                binding.emptySearchView.root.remove()
            }
        })

        viewModel.networkError.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.noNetworkView.root.show()
            } else {
                binding.noNetworkView.root.remove()
            }
        })

        viewModel.networkConnected.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.offlineBanner.root.remove()
            } else {
                binding.offlineBanner.root.show()
            }
        })
        viewModel.tryReconnect.observe(viewLifecycleOwner, KusEventObserver {
            if (it) {
                // Unlike a submit, this reuses the raw search bar text without trimming or
                // checking for blank text.
                viewModel.search(binding.searchBar.query.toString())
            }
        })
    }
}
