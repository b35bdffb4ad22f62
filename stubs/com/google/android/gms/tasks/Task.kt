// Stand-in for Google Play services' tasks API (Task, Tasks and the task listeners), which no
// registry here serves. Every task here is already complete when it is handed out, so a listener
// added to it is called at once.
package com.google.android.gms.tasks

import android.app.Activity

/**
 * A finished task: it holds either its result or the exception it failed with.
 */
class Task<out TResult> internal constructor(
        /** The result, or null when the task failed (or succeeded without one). */
        val result: TResult?,
        /** Why the task failed, or null when it succeeded. */
        val exception: Exception?
) {
    /**
     * Real tasks may also be pending or canceled; here only an exception makes a task
     * unsuccessful.
     */
    val isSuccessful: Boolean
        get() = exception == null

    /**
     * Gives the result, or throws the task's exception when it is of [exceptionType].
     */
    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult {
        val e = exception
        if (e != null) {
            if (exceptionType.isInstance(e)) throw exceptionType.cast(e)
            // Play services throws RuntimeExecutionException for a failure of another type; this
            // stub throws IllegalStateException.
            throw IllegalStateException(e)
        }
        @Suppress("UNCHECKED_CAST")
        return result as TResult
    }

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        if (isSuccessful) listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    /**
     * The activity is the one the listener is scoped to; the listener runs at once either way.
     */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }
}

/**
 * Makes finished tasks, for the other stand-ins and for tests.
 */
object Tasks {
    @JvmStatic
    fun <TResult> forResult(result: TResult?): Task<TResult> = Task(result, null)

    @JvmStatic
    fun <TResult> forException(e: Exception): Task<TResult> = Task(null, e)
}

interface OnSuccessListener<in TResult> {
    fun onSuccess(result: TResult?)
}

interface OnFailureListener {
    fun onFailure(e: Exception)
}

interface OnCompleteListener<in TResult> {
    fun onComplete(task: Task<TResult>)
}
