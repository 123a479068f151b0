/*
 * Lets the adapter hand a listener of type T to each holder before binding.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

interface IBindClickListener <T>{
    fun bindClickListener(listener: T)
}
