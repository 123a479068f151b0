/*
 * Parses a tips-settings string into a list of (WorkerTipsType, amount) pairs. The string is split
 * on ';', and each entry is matched against the lower-cased MONEY and PERCENT type names. The
 * number before the matched name becomes the amount. Zero amounts and entries that match neither
 * type are dropped.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tenant

import androidx.core.util.Pair
import com.veltalix.demorestaurant.data.model.order.WorkerTipsType
import com.veltalix.demorestaurant.data.storage.EntityMapper
import java.util.Locale

class TipsValuesToTipsMapper : EntityMapper<String, ArrayList<Pair<WorkerTipsType, Float>>> {

    // Entries are separated by ';', each one is a number followed by the lower-case tips type name
    override fun responseToCached(item: String): ArrayList<Pair<WorkerTipsType, Float>> {

        // An empty input skips parsing and returns this empty list.
        val tipsList = arrayListOf<Pair<WorkerTipsType, Float>>()
        if (item.isNotEmpty()) {
            // Example: "5.5money;10percent" yields [(MONEY, 5.5), (PERCENT, 10.0)]. An empty piece
            // after a trailing ';' matches no type and is ignored.
            val split = "[;]".toRegex().split(item)

            for (tips in split) {
                when {

                    // MONEY is tested first, so an entry containing both names is read as MONEY.
                    // The prefix before the name must parse as a float; a bare "money" gives ""
                    // and toFloat throws.
                    tips.contains(WorkerTipsType.MONEY.name.toLowerCase(Locale.getDefault())) ->
                        tips.substring(0, tips.indexOf(WorkerTipsType.MONEY.name.toLowerCase(Locale.getDefault()))).let {
                            val tipsValue = it.toFloat()
                            // A zero amount means no tip of this type, so no pair is added.
                            if (tipsValue != 0f)
                                tipsList.add(Pair(WorkerTipsType.MONEY, tipsValue))
                        }


                    tips.contains(WorkerTipsType.PERCENT.name.toLowerCase(Locale.getDefault())) ->
                        tips.substring(0, tips.indexOf(WorkerTipsType.PERCENT.name.toLowerCase(Locale.getDefault()))).let {
                            val tipsValue = it.toFloat()
                            if (tipsValue != 0f)
                                tipsList.add(Pair(WorkerTipsType.PERCENT, tipsValue))
                        }

                }
            }
        }

        return tipsList
    }
}
