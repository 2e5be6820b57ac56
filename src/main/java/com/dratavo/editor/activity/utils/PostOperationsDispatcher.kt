package com.dratavo.editor.activity.utils

/**
 * Holds what must wait until the editor is ready, and runs it then by priority (1 first);
 * once subscribed, runs what is added at once.
 */
class PostOperationsDispatcher {
    private val pending = mutableListOf<Pair<Int, Runnable>>()
    private var subscribed = false

    fun add(priority: Int, operation: Runnable) {
        if (subscribed) {
            operation.run()
        } else {
            pending.add(priority to operation)
        }
    }

    fun subscribe() {
        subscribed = true
        val operations = pending.sortedBy { it.first }
        pending.clear()
        operations.forEach { it.second.run() }
    }
}
