package com.dranebex.core.utils.helpers

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SingleRunner {

   private val mutex = Mutex()

   /**
    * Executes a new suspend task after the previous task is finished.
    * @param block the new suspend function to execute.
    * @return result of the new task.
    */
   suspend fun <T> afterPrevious(block: suspend () -> T): T =
      mutex.withLock { block() }
}
