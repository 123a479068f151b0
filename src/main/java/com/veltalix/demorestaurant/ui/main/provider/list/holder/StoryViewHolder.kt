/*
 * Binds one story tile: title, preview image, and a MiStoryView that receives the host activity,
 * result launcher and story list from a StoryViewListener. Taps go through a
 * DebouncingClickListener and open the story display. The listener must be stored through
 * bindClickListener before bind runs, or those values arrive as null.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.StoryItem
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.mistory.mistoryview.data.entity.MiUserStoryModel

import java.util.ArrayList

class StoryViewHolder(itemView: View) : BaseViewHolder<StoryItem>(itemView) {

    /**
     * Supplies the host objects the story view needs; all three may be null.
     */
    interface StoryViewListener : OnItemClickListener {
        val activity: AppCompatActivity?
        val launcher: ActivityResultLauncher<Intent>?
        val story: ArrayList<MiUserStoryModel>?
    }

    private var listener: StoryViewListener? = null

    override fun bind(data: IHasId) {
        val item = data as StoryItem

        itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        itemView.findViewById<ImageView>(R.id.iv_story).let { bindImage(it, item.previewUrl, null) }

        itemView.findViewById<com.mistory.mistoryview.MiStoryView>(R.id.msvStory).setActivity(listener?.activity)
        itemView.findViewById<com.mistory.mistoryview.MiStoryView>(R.id.msvStory).setLauncher(listener?.launcher)

        // A missing story list becomes an empty list; the holder's absolute adapter position is
        // passed along with it.
        itemView.findViewById<com.mistory.mistoryview.MiStoryView>(R.id.msvStory)
            .setImageUrls(listener?.story ?: ArrayList(), absoluteAdapterPosition)

        itemView.setOnClickListener(object: DebouncingClickListener(1000){
            override fun doClick(v: View) {
                itemView.findViewById<com.mistory.mistoryview.MiStoryView>(R.id.msvStory).navigationToStoryDisplay()
            }
        })
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        // Throws for null or for any listener that does not implement StoryViewListener.
        this.listener = listener as StoryViewListener
    }
}
