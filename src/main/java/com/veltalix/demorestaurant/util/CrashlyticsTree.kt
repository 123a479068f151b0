package com.veltalix.demorestaurant.util

import timber.log.Timber

/**
 * A Timber tree whose log override does nothing, so messages routed here are not recorded. The
 * companion holds key names for priority, tag and message.
 */
class CrashlyticsTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

    }

    companion object {
        private const val CRASHLYTICS_KEY_PRIORITY = "priority"
        private const val CRASHLYTICS_KEY_TAG = "tag"
        private const val CRASHLYTICS_KEY_MESSAGE = "message"
    }

}
