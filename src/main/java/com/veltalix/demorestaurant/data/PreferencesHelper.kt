/*
 * Wraps a private SharedPreferences file with text and flag accessors, and all writes go through
 * one shared editor instance. setPref stores flags as the strings "1" and "0", and isPrefEnabled
 * reads them back, counting a missing key as disabled.
 */
package com.veltalix.demorestaurant.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

open class PreferencesHelper(context: Context): CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
    private val prefsEditor: SharedPreferences.Editor = prefs.edit()

    open fun saveText( preference: String?, newText: String? ) {
        // commit writes synchronously, and because the editor is shared it also applies any
        // removal that removeKey left pending.
        prefsEditor.putString( preference, newText ).commit()
    }

    open fun getText( preference: String? ): String {
        // A missing key yields the empty string.
        return "${prefs.getString( preference, "" )}"
    }

    open fun getText( preference: String?, defaultValue: String ): String {
        return "${ prefs.getString( preference, defaultValue ) }"
    }

    /**
     * This only stages the removal on the shared editor. It takes effect when the caller commits,
     * or on the next save from this helper.
     */
    open fun removeKey( preference: String ): SharedPreferences.Editor = prefsEditor.remove( preference )

    open fun setPref( key: String, state: Boolean ) {
        prefsEditor.putString( key, if (state) "1" else "0" ).commit()
    }

    open fun isPrefEnabled( key: String ): Boolean {
        return ("${ prefs.getString(key, PREF_STATE_DISABLED) }" == PREF_STATE_ENABLED)
    }

    open fun getBoolean( key: String ): Boolean {
        return prefs.getBoolean( key, false )
    }

    companion object {
        const val PREF_FILE_NAME = "preferences"

        const val PREF_STATE_DISABLED = "0"
        const val PREF_STATE_ENABLED  = "1"
    }

}
