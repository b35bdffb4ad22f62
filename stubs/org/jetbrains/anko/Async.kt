// Stand-in for Anko's doAsync and uiThread, which no registry here serves: doAsync runs its block on
// one background thread, and uiThread posts its block to the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync block runs in: the object doAsync was called on. */
class AnkoAsyncContext<T>(val receiver: T)

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return BackgroundExecutor.submit { context.task() }
}

/** Posts [f] to the main thread; gives true once it is posted. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    // Always posts and gives true, unlike Anko, which runs the block at once on the main thread
    // and gives false once its weakly held receiver is gone.
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}

object BackgroundExecutor {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "doAsync").apply { isDaemon = true } }

    fun submit(task: () -> Unit): Future<Unit> = executor.submit(Callable { task() })

    /** Waits until every block submitted so far has run, so a test can then run the main looper. */
    fun await() {
        submit {}.get()
    }
}
