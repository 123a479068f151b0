/*
 * bind receives any IHasId whatever T is, so implementers narrow the type themselves.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

import com.veltalix.demorestaurant.data.model.base.IHasId

interface IBindableHolder<T> {
    fun bind(data: IHasId)
}
