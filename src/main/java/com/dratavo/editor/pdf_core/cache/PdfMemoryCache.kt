package com.dratavo.editor.pdf_core.cache

import android.util.LruCache

/**
 * Keeps recently rendered pages; the size of each is given by sizeOf (bytes for bitmaps).
 */
class PdfMemoryCache<V : Any, K : Any>(maxSize: Int, private val sizeOf: (V) -> Int) {
    private val cache = object : LruCache<K, V>(maxSize) {
        override fun sizeOf(key: K, value: V): Int = this@PdfMemoryCache.sizeOf(value)
    }

    fun getItem(key: K): V? = cache.get(key)

    fun storeItem(key: K, value: V) {
        cache.put(key, value)
    }
}
