/*
 * Reuses objects last-in first-out: obtain pops the most recently freed one or calls newObject,
 * and free pushes it back. The callbacks run on every obtain and every free.
 */
package app.timeline

/** Told when an object leaves or comes back to an ObjectPool. */
interface PoolCallbacks<T> {
    fun onObtain(obj: T)

    fun onFree(obj: T)
}

/** Keeps freed objects for reuse; newObject() makes one when none is kept. */
abstract class ObjectPool<T>(initialCapacity: Int, private val callbacks: PoolCallbacks<T>?) {
    private val objects = ArrayList<T>(initialCapacity)

    protected abstract fun newObject(): T

    fun obtain(): T {
        val obj = if (objects.isEmpty()) newObject() else objects.removeAt(objects.size - 1)
        callbacks?.onObtain(obj)
        return obj
    }

    fun free(obj: T) {
        // A second free of a kept object is ignored, so it is never handed out twice; contains
        // makes free linear in the kept count.
        if (objects.contains(obj)) return
        callbacks?.onFree(obj)
        objects.add(obj)
    }
}
