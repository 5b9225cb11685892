package com.dranebex.core.utils.helpers

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope

class ControlledRunnerExampleImplementation<T> {

   private var activeTask: Deferred<T>? = null

   /**
    * While a task is active, later callers share its result instead of running their block. The
    * completion handler clears activeTask, so the next call after completion starts a new task.
    */
   suspend fun joinPreviousOrRun(block: suspend () -> T): T {

      val prev = activeTask
      if (prev != null) {
         return prev.await()
      } else {
         // No active task, so create one and
         // await its result and return it.
         return coroutineScope {

            val newTask = async { block() }

            newTask.invokeOnCompletion {
               // Remember to remove the reference in the active task
               activeTask = null
            }

            activeTask = newTask
            newTask.await()
         }
      }
   }

   /**
    * Cancelling the previous task makes any caller still waiting on it in joinPreviousOrRun get a
    * CancellationException instead of a result.
    */
   suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
      // Wait for the active task to be canceled if existing,
      // and then create a new task and await its result,
      // return the value and remember the task.
      activeTask?.cancelAndJoin()

      // Create a local coroutine scope to avoid cancelling parent
      // scopes before the new task has returned, since the async builder
      // propagates cancellation upwards if it fails.
      return coroutineScope {
         val newTask = async { block() }

         newTask.invokeOnCompletion {
            // Remember to remove the reference in the active task
            activeTask = null
         }

         activeTask = newTask
         newTask.await()
      }
   }
}
