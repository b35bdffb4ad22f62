/*
 * Keeps per-level statistics in an ElementPool keyed by level number. The pool is read from a
 * local file through Kryo when the store is created, and written back by save or pause. If
 * anything throws while loading, the store starts with an empty pool, so a missing or unreadable
 * file starts fresh. selectLevel picks the current level and creates its entry on demand. It must
 * run before data, stats or current are read. The totals and counts are computed from the pool on
 * each access.
 */
package com.melrifen.physics

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.IntMap
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output

class StatsStore @JvmOverloads constructor(private val fileName: String = "stats.data") {

    /**
     * One container for all level stats.
     */
    @JvmField val dataMap: ElementPool

    /**
     * Set only by selectLevel. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var currentData: LevelData

    /**
     * The stored format is an entry count, then, for each entry, the int key followed by its
     * LevelData as written by Kryo.
     */
    private class StatsSerializer : Serializer<ElementPool>() {
        override fun read(kryo: Kryo, input: Input, type: Class<out ElementPool>): ElementPool {
            val size :Int = input.readInt()
            // The capacity is a quarter larger than the entry count; for example, 8 entries give
            // 10.
            val resMap = ElementPool(size * 5 / 4)

            for (i in 0..size-1) {
                val key: Int = input.readInt()
                val data: LevelData = kryo.readObject(input, LevelData::class.java)
                // Pads a four-element history with a trailing zero to make five elements. This
                // ensures that index 4, which totalScore and countActive read, exists.
                if (data.history.size == 4) data.history = data.history.copyOf(5)
                resMap.put(key, data)
            }
            return resMap
        }

        override fun write(kryo: Kryo, output: Output, map: ElementPool) {
            output.writeInt(map.size)
            map.forEach {
                output.writeInt(it.key)
                kryo.writeObject(output, it.value)
            }
        }
    }

    init {
        val startTime = System.nanoTime()
        dataMap = try {
            val file = Gdx.files.local(fileName)
            val input = Input(file.read())
            // use closes the input whether reading succeeds or throws.
            input.use { kryo.readObject(it, ElementPool::class.java) }
        } catch (e: Exception) {
            // the message is built but not logged
            if (Gdx.app.logLevel > Application.LOG_NONE) e.message.toString()
            ElementPool()
        }
        val elapsedTime = System.nanoTime() - startTime
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            // the message is built but not logged
            "Stats loaded in " + "%.2f".format((elapsedTime / 1_000_000f)) + " ms"
        }
    }

    /**
     * @return LevelData for currently selected level
     */

    val data
        get() = currentData

    /**
     * Adds up index 4 of every level's history. The fold starts from 0L, so the sum is kept as a
     * Long.
     */
    val totalScore
        get() = dataMap.fold(0L) { acc, entry -> acc + entry.value.history[4] }

    val totalStars
        get() = dataMap.fold(0L) { acc, entry -> acc + entry.value.stars }

    /**
     * A level counts as active when its history[4] is above zero.
     */
    fun countActive() = dataMap.count { it.value.history[4] > 0 }

    val unlockedCount
        get() = countActive().let {
            // This maps the active count to unlocked levels: 0→1, 1→2, 2→5, 3→6.
            if (it < 2) it + 1 else it + 3
        }

    /**
     * The names these are also read under: the selected level's stats, the number of unlocked
     * levels and the number of completed ones.
     */
    val stats
        get() = currentData

    fun current() = currentData

    fun unlockedLevels() = unlockedCount

    fun completedCount() = countActive()

    /**
     * Saves the stats when the game pauses.
     */
    fun pause() = save()

    /**
     * Overwrites the file (append is false) with the whole pool, then returns this so calls can be
     * chained.
     */
    fun save() : StatsStore {
        val startTime = System.nanoTime()
        val file = Gdx.files.local(fileName)
        val output = Output(file.write(false))
        kryo.writeObject(output, dataMap)
        output.close()
        val elapsedTime = System.nanoTime() - startTime
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            // the message is built but not logged
            "Stats saved in " + "%.2f".format((elapsedTime / 1_000_000f)) + " ms"
        }
        return this
    }

    fun selectLevel(levelNumber: Int) : StatsStore {
        try {
            // If the lookup throws, a fresh LevelData is created and stored under this number, so
            // later calls return the same object.
            currentData = dataMap.get(levelNumber)
        } catch(e: Exception) {
            currentData = LevelData()
            dataMap.put(levelNumber, currentData)
        }
        return this
    }

    companion object {

        // Setting up Kryo
        private val kryo = Kryo().apply {
            // Kryo assigns registration IDs in the order of these calls. Reordering or inserting
            // registrations therefore changes how existing files are read.
            warnUnregisteredClasses = true
            register(Any::class.java)
            register(Array<Any>::class.java)
            register(IntArray::class.java)
            register(LevelData::class.java)
            // ElementPool is read and written with StatsSerializer instead of Kryo's default
            // serializer.
            register(ElementPool::class.java, StatsSerializer())
            register(IntMap::class.java)
        }

    }

}
