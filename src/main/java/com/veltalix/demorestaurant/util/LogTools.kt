package com.veltalix.demorestaurant.util

import timber.log.Timber

class LogTools {
    /**
     * Plant this tree in release builds so Timber calls stay in code but produce nothing.
     */
    class ProductionTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Production builds discard all log output
        }
    }
}
