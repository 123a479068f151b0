package com.veltalix.demorestaurant.util

/**
 * A Runnable whose body can post the Runnable itself again: it is both the body's receiver and its
 * parameter, so `postDelayed(this, …)` and `postDelayed(it, …)` repeat it.
 */
fun runnable(body: Runnable.(Runnable) -> Unit): Runnable = object : Runnable {
    // Passing the runnable twice lets the body use either `this` or `it`.
    override fun run() = body(this, this)
}
