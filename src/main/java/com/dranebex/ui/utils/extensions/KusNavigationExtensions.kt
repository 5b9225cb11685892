/*
 * Bottom navigation with one NavHostFragment per graph. Each tab keeps its own back stack because
 * hosts are detached, not removed, when another tab shows. After recreation, hosts are found again
 * by tag so their stacks survive, and only missing hosts are created.
 */
package com.dranebex.ui.utils.extensions

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * One NavHostFragment, with its own back stack, per graph of navGraphIds (graph → its start
 * arguments); the item whose id is a graph's id shows that graph. The returned LiveData holds the
 * NavController of the graph shown.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: Map<Int, Bundle?>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {
    val selectedNavController = MutableLiveData<NavController>()
    val hosts = linkedMapOf<Int, NavHostFragment>()
    navGraphIds.entries.forEachIndexed { index, (graphResId, startArguments) ->
        val tag = "kus_bottom_navigation_$index"
        val host = fragmentManager.findFragmentByTag(tag) as NavHostFragment?
            ?: NavHostFragment.create(graphResId, startArguments).also {
                fragmentManager.beginTransaction().add(containerId, it, tag).commitNow()
            }
        // Keyed by the graph's id, which must equal the menu item id for select to find the host.
        hosts[host.navController.graph.id] = host
    }

    fun select(itemId: Int): Boolean {
        // An unknown item id returns false, which leaves the menu selection unchanged.
        val selected = hosts[itemId] ?: return false
        fragmentManager.beginTransaction().apply {
            // Exactly one host stays attached; making it the primary navigation fragment lets it
            // handle system back.
            hosts.values.forEach { if (it === selected) attach(it) else detach(it) }
            setPrimaryNavigationFragment(selected)
        }.commitNow()
        // Every selection, the first one included, hands the launch intent to the shown graph, so
        // a deep link lands in that graph.
        selected.navController.handleDeepLink(intent)
        selectedNavController.value = selected.navController
        return true
    }

    setOnNavigationItemSelectedListener { item -> select(item.itemId) }
    setOnNavigationItemReselectedListener { item ->
        hosts[item.itemId]?.navController?.let { it.popBackStack(it.graph.startDestination, false) }
    }
    // Shows the current item at once, so the LiveData already holds a controller when this
    // returns.
    select(selectedItemId)
    return selectedNavController
}
