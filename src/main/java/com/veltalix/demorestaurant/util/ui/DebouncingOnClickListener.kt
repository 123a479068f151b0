package com.veltalix.demorestaurant.util.ui

/** A click listener that ignores the clicks coming right after one (see DebouncingClickListener). */
typealias DebouncingOnClickListener = DebouncingClickListener
