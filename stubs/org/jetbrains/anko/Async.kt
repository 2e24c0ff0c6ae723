// Stand-in for Anko's async helpers (org.jetbrains.anko:anko-commons, not served): doAsync runs a
// task on a background thread; inside it, uiThread runs code on the main thread while the
// receiver is still alive (it is held weakly).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService by lazy {
    Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())
}

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/** Returns false, running nothing, once the receiver has been collected. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(receiver)
    } else {
        mainHandler.post { f(receiver) }
    }
    return true
}

/** An exception the task throws goes to exceptionHandler, if given. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thrown: Throwable) {
            exceptionHandler?.invoke(thrown)
            // Rethrowing makes the returned Future fail with this throwable; Anko's doAsync
            // instead swallows it once the handler has run, and its default handler logs it.
            throw thrown
        }
    }
}
