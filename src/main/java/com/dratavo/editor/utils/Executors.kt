/*
 * One executor posts each task to the main Looper's Handler. The other is a single background
 * thread, created on first use and shared by every caller, so its tasks run one at a time.
 */
package com.dratavo.editor.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private val singleThread: Executor by lazy { Executors.newSingleThreadExecutor() }

fun getMainThreadExecutor(): Executor = Executor { mainHandler.post(it) }

fun getSingleThreadExecutor(): Executor = singleThread
