// Stand-in for com.mistory.mistoryview.MiStoryView (MIStoryView story viewer, served by no
// registry): written from the app's callers. Draws a ring of one segment per story of its author
// (seen ones grey) and opens the display screen over the whole story list.
package com.mistory.mistoryview

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.mistory.mistoryview.data.entity.MiUserStoryModel
import com.mistory.mistoryview.ui.MiStoryDisplayActivity

class MiStoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var activity: AppCompatActivity? = null
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var stories: ArrayList<MiUserStoryModel> = ArrayList()
    private var position = 0

    private val strokeWidth = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@MiStoryView.strokeWidth
    }
    private val oval = RectF()

    fun setActivity(activity: AppCompatActivity?) {
        this.activity = activity
    }

    /** The display screen is opened through this launcher, which receives the list back. */
    fun setLauncher(launcher: ActivityResultLauncher<Intent>?) {
        this.launcher = launcher
    }

    /** The whole story list and the index of the author this view stands for. */
    fun setImageUrls(stories: ArrayList<MiUserStoryModel>, position: Int) {
        this.stories = stories
        this.position = position
        requestLayout()
        invalidate()
    }

    /** Opens the display screen at this view's author; does nothing without stories or activity. */
    fun navigationToStoryDisplay() {
        val activity = activity ?: return
        if (position !in stories.indices) return
        val intent = Intent(activity, MiStoryDisplayActivity::class.java)
            .putParcelableArrayListExtra(MiStoryDisplayActivity.EXTRA_STORIES, stories)
            .putExtra(MiStoryDisplayActivity.EXTRA_POSITION, position)
        launcher?.launch(intent) ?: activity.startActivity(intent)
    }

    /** Without a size from the layout it takes a ring's height, or none while it has no stories. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ring = if (stories.isEmpty()) 0 else (72 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(ring, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val story = stories.getOrNull(position) ?: return
        val count = story.storyUrls.size.coerceAtLeast(1)
        val half = strokeWidth / 2
        oval.set(half, half, width - half, height - half)
        // A small gap between segments when there are several.
        val gap = if (count > 1) 6f else 0f
        val sweep = 360f / count
        for (i in 0 until count) {
            paint.color = if (i <= story.lastSeenIndex) Color.LTGRAY else UNSEEN_COLOR
            canvas.drawArc(oval, -90f + i * sweep + gap / 2, sweep - gap, false, paint)
        }
    }

    private companion object {
        val UNSEEN_COLOR = Color.rgb(0xE6, 0x5C, 0x00)
    }
}
