/*
 * Shows one knowledge-base category: its title, its description, and its child categories followed
 * by its articles in a single list. Empty, no-network and offline views are switched on and off
 * from the view model's LiveData. The view model is built lazily on first access from the
 * categoryId nav argument, the core KB and chat providers and a network LiveData, so the arguments
 * must already be in place when onViewCreated first touches it. Tapping a child category opens
 * this same screen again for that id, and an article opens the article screen. All navigation goes
 * through navigate, which logs failures instead of throwing.
 */
package com.dranebex.ui.ui.kb.subcategory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.KusUiServiceLocator
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusAdapter
import com.dranebex.ui.databinding.KusFragmentKbCategoryBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.ui.kb.itemview.KbArticleItemListener
import com.dranebex.ui.ui.kb.itemview.KbCategoryItemListener
import com.dranebex.ui.ui.kb.itemview.KusKbArticleItemView
import com.dranebex.ui.ui.kb.itemview.KusKbCategoryItemView
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal class KusKbSubCategoryFragment : Fragment() {

    private var _binding: KusFragmentKbCategoryBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, so it may only be read while the
     * view exists.
     */
    private val binding get() = _binding!!

    private val args: KusKbSubCategoryFragmentArgs by navArgs()

    /**
     * viewModels keys the instance to this fragment, so the factory runs once and a configuration
     * change keeps the same view model and categoryId.
     */
    private val viewModel: KusKbSubCategoryViewModel by viewModels {
        KusKbSubCategoryViewModelFactory(
            args.categoryId,
            DranebexCore.instance.kusKbProvider(),
            DranebexCore.instance.kusChatProvider(),
            KusUiServiceLocator.provideNetworkLiveData(requireContext())
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = KusFragmentKbCategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because a fragment on the back stack outlives its view, and keeping the binding
        // would hold the old view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()
        binding.toolbar.setupWithNavController(navController, AppBarConfiguration(navController.graph))
        // Returning true marks every menu click as handled, including ids not matched here.
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.kb_search -> navigate(KusKbSubCategoryFragmentDirections.actionFromSubCategoryToSearch())
                R.id.close_chat -> requireActivity().finish()
            }
            true
        }

        // The adapter picks a row view per item type, so category and article rows can share one
        // list.
        val adapter = KusAdapter.createInstance(
            KusKbCategoryItemView(object : KbCategoryItemListener {
                override fun onClick(category: KusKbCategory) =
                    navigate(KusKbSubCategoryFragmentDirections.actionFromSubCategoryToSubCategory(category.id))
            }),
            KusKbArticleItemView(object : KbArticleItemListener {
                override fun onClick(article: KusKbArticle) =
                    navigate(KusKbSubCategoryFragmentDirections.actionFromSubCategoryToArticle(article.id))
            })
        )
        binding.rvKbCategory.adapter = adapter

        // Observing with viewLifecycleOwner stops these observers with the view, so returning from
        // the back stack doesn't register them twice.
        viewModel.subCategoriesUiData.observe(viewLifecycleOwner, Observer {
            binding.toolbar.title = it.title
            binding.categoryDescription.text = it.categoryDescription
            if (it.categoryDescription.isNullOrBlank()) binding.categoryDescription.remove() else binding.categoryDescription.show()
            // Categories come before articles; a null list on either side counts as empty, so both
            // null submits an empty list.
            adapter.submitList(it.subCategories.orEmpty() + it.articles.orEmpty())
        })
        viewModel.noResult.observe(viewLifecycleOwner, Observer {
            if (it) binding.emptyView.root.show() else binding.emptyView.root.remove()
        })
        viewModel.networkError.observe(viewLifecycleOwner, Observer {
            if (it) binding.noNetworkView.root.show() else binding.noNetworkView.root.remove()
        })
        viewModel.networkConnected.observe(viewLifecycleOwner, Observer {
            if (it) binding.offlineBanner.root.remove() else binding.offlineBanner.root.show()
        })
        // A true reconnect signal fetches the category again, so content that failed while offline
        // loads once the device is back online.
        viewModel.tryReconnect.observe(viewLifecycleOwner, KusEventObserver {
            if (it) viewModel.fetchCategoryById()
        })
        viewModel.dranebexBranding.observe(viewLifecycleOwner, Observer {
            if (it) binding.branding.show() else binding.branding.remove()
        })
    }

    private fun navigate(directions: NavDirections) {
        // NavController.navigate throws when the current destination has no such action, as after
        // a quick second tap that already left this screen; the tap is logged and dropped.
        try {
            findNavController().navigate(directions)
        } catch (e: Exception) {
            KusLog.kusLogInfo("Error while navigating from a sub category", e)
        }
    }
}
