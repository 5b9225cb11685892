package com.dranebex.testing

import com.dranebex.core.DranebexCore
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A test of the app as it starts (its Application, against the stand-in), once its customer's
 * realtime is subscribed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
abstract class AppTest {
    protected val app = RuntimeEnvironment.getApplication() as StandInApplication
    protected val standIn get() = app.standIn
    protected val provider get() = DranebexCore.instance.kusChatProvider()

    @Before
    fun appStarted() = waitUntil { standIn.subscriptions.isNotEmpty() }

    @After
    fun stop() {
        runCatching { DranebexCore.instance.logOut() }
        standIn.shutdown()
    }
}
