/*
 * Shows one knowledge base article in a web view beneath its title. The fragment takes the article
 * id from its nav args and asks the view model to open it. The view model's article, error,
 * open-in-browser and close streams then drive the screen. The binding lives only between
 * onCreateView and onDestroyView, and every observer uses the view lifecycle, so all of them stop
 * along with it.
 */
package com.dranebex.ui.ui.kb.articles

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.dranebex.core.DranebexCore
import com.dranebex.ui.Dranebex
import com.dranebex.ui.R
import com.dranebex.ui.databinding.KusFragmentKbArticleBinding
import com.dranebex.ui.model.KusEventObserver
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

internal class KusKbArticleFragment : Fragment() {

    /**
     * Set to null in onDestroyView. Reading binding outside the view's lifetime throws.
     */
    private var _binding: KusFragmentKbArticleBinding? = null
    private val binding get() = _binding!!

    private val args: KusKbArticleFragmentArgs by navArgs()

    /**
     * The factory runs on first access. knowledgeBaseId is null when no options are set.
     */
    private val viewModel: KusArticleViewModel by viewModels {
        KusArticleViewModelFactory(
            DranebexCore.instance.kusKbProvider(),
            Dranebex.dranebexOptions?.knowledgeBaseId
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = KusFragmentKbArticleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()
        // With the whole graph passed in, only its start destination counts as top level, so the
        // up button appears on every other destination.
        binding.toolbar.setupWithNavController(navController, AppBarConfiguration(navController.graph))
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.open_in_browser -> viewModel.openInBrowser()
                R.id.close_chat -> requireActivity().finish()
            }
            // Every item is reported as handled, including ids not matched above.
            true
        }
        binding.articleWebView.settings.javaScriptEnabled = true

        viewModel.article.observe(viewLifecycleOwner, Observer { result ->
            result.dataOrNull?.let {
                binding.articleTitle.text = it.title
                binding.articleWebView.loadUrl(it.url)
            }
        })
        viewModel.loadingError.observe(viewLifecycleOwner, Observer {
            // The error view is shown or removed each time the flag changes, independent of the
            // article stream.
            if (it) binding.articleError.show() else binding.articleError.remove()
        })
        viewModel.openInBrowserEvent.observe(viewLifecycleOwner, KusEventObserver {
            // The URL opens in whichever app handles ACTION_VIEW.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        })
        viewModel.closeEvent.observe(viewLifecycleOwner, KusEventObserver {
            if (it) requireActivity().finish()
        })

        (args.articleId ?: args.openArticleWithId)?.let(viewModel::openArticleById)
    }
}
