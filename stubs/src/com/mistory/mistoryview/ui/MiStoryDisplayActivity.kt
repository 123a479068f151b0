// Stand-in for the display screen of the MIStoryView story viewer (served by no registry): pages
// through the authors' stories with the committed binding ActivityMiStoryDisplayBinding and gives
// the list back (with what was seen) under "MiListOfStory".
package com.mistory.mistoryview.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.mistoryview.databinding.ActivityMiStoryDisplayBinding
import com.mistory.mistoryview.data.entity.MiUserStoryModel

class MiStoryDisplayActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMiStoryDisplayBinding
    internal lateinit var stories: ArrayList<MiUserStoryModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = savedInstanceState ?: intent.extras
        stories = source?.getParcelableArrayList<MiUserStoryModel>(EXTRA_STORIES) ?: ArrayList()
        if (stories.isEmpty()) {
            finish()
            return
        }
        binding = ActivityMiStoryDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.vpMiStoryViewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = stories.size
            override fun createFragment(position: Int): Fragment = MiStoryDisplayFragment.newInstance(position)
        }
        if (savedInstanceState == null) {
            binding.vpMiStoryViewPager.setCurrentItem(intent.getIntExtra(EXTRA_POSITION, 0), false)
        }
        binding.ivExit.setOnClickListener { finish() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(EXTRA_STORIES, stories)
    }

    /** Called by a page when its author's last image has run out: next author, or close. */
    internal fun onUserStoriesEnd(position: Int) {
        if (position + 1 < stories.size) binding.vpMiStoryViewPager.currentItem = position + 1
        else finish()
    }

    /** Called by a page when it goes back past its author's first image. */
    internal fun onUserStoriesStart(position: Int) {
        if (position > 0) binding.vpMiStoryViewPager.currentItem = position - 1
    }

    override fun finish() {
        if (::stories.isInitialized && stories.isNotEmpty()) {
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_STORIES, stories))
        }
        super.finish()
    }

    companion object {
        const val EXTRA_STORIES = "MiListOfStory"
        const val EXTRA_POSITION = "MiStoryPosition"
    }
}
