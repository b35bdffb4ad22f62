package common.assets

import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager
import kotlin.reflect.KProperty

/**
 * A handle to one asset of an AssetManager, named by its descriptor. A property delegated to it
 * reads as this handle, so it can be held while
 * the manager is still loading; get() gives the asset once it has loaded.
 */
class AssetProvider<T>(private val manager: AssetManager, val descriptor: AssetDescriptor<T>) {

    /**
     * True once the manager has finished loading the asset.
     */
    fun isLoaded(): Boolean = manager.isLoaded(descriptor)

    /**
     * The loaded asset; the manager throws while it is not loaded.
     */
    fun get(): T = manager.get(descriptor)

}

/**
 * Lets a property be delegated to the result of any expression, a `let` block included, and read as
 * that result: `val atlas by descriptor.let { AssetProvider(manager, it) }` reads as the provider.
 */
operator fun <R> R.getValue(thisRef: Any?, property: KProperty<*>): R = this
