// Stand-in for Anko commons' async helpers (org.jetbrains.anko, served by no registry): doAsync runs a
// task on a background pool; uiThread and runOnUiThread run code on the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun onMainThread(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post(f)
}

fun Context.runOnUiThread(f: Context.() -> Unit) = onMainThread { f() }

/** Runs [f] on the main thread with the receiver, unless the receiver has been collected: then returns false. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    onMainThread { f(receiver) }
    return true
}

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("Anko", "doAsync task failed", t)
            exceptionHandler?.invoke(t) ?: throw t
        }
    }
}

/** The pool behind doAsync; tests call [awaitIdle] to wait until every submitted task has ended. */
object BackgroundExecutor {
    private val running = AtomicInteger()
    private val executor = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { r ->
        Thread(r, "anko-async").apply { isDaemon = true }
    }

    fun <T> submit(task: () -> T): Future<T> {
        running.incrementAndGet()
        return executor.submit<T> { try { task() } finally { running.decrementAndGet() } }
    }

    fun awaitIdle(timeoutMs: Long): Boolean {
        val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        while (running.get() > 0) {
            if (System.nanoTime() > end) return false
            Thread.sleep(5)
        }
        return true
    }
}
