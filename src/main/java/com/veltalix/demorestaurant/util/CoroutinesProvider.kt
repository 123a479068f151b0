/*
 * Supplies the Main dispatcher for UI work and the IO dispatcher for background work, each
 * resolved lazily on first access.
 */
package com.veltalix.demorestaurant.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutinesProvider {
    val uiContext: CoroutineDispatcher by lazy {Dispatchers.Main}
    val bgContext: CoroutineDispatcher by lazy {Dispatchers.IO}
}
