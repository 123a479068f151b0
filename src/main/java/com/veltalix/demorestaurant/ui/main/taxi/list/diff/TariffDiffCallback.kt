/*
 * Tells DiffUtil how two tariff lists line up: a row in one list matches a row in the other when
 * both type and id are equal. Both lists default to empty, which yields an empty diff.
 */
package com.veltalix.demorestaurant.ui.main.taxi.list.diff

import androidx.recyclerview.widget.DiffUtil

import com.veltalix.demorestaurant.data.model.tariff.Tariff

class TariffDiffCallback(private val oldList: List<Tariff> = emptyList(), private val newList: List<Tariff> = emptyList()) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Type is compared as well as id, so a placeholder and a real tariff that share an id
        // count as different rows.
        return oldList[oldItemPosition].tariffType == newList[newItemPosition].tariffType &&
                oldList[oldItemPosition].tariffId == newList[newItemPosition].tariffId
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    // Contents are never reported as equal, so every item gets rebound.
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldList[oldItemPosition].predvPrice == newList[newItemPosition].predvPrice) {
            oldList[oldItemPosition].isSelected
            newList[newItemPosition].isSelected
        }
        return false
    }
}
