// Stand-in for the story page of the MIStoryView story viewer (served by no registry): shows one
// author's images one after another with the committed binding FragmentMiStoryDisplayBinding.
package com.mistory.mistoryview.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.example.mistoryview.databinding.FragmentMiStoryDisplayBinding

/**
 * Shows one author's images, looked up in the host activity's list by the position argument, five
 * seconds each while a ValueAnimator fills that image's progress segment. showImage, reached from
 * onResume, a tap or an uncancelled animation end, raises lastSeenIndex and hands stepping past
 * either end to the host, except that going back from the first author's first image restarts it.
 */
class MiStoryDisplayFragment : Fragment() {

    private var binding: FragmentMiStoryDisplayBinding? = null
    private var index = 0
    private var animator: ValueAnimator? = null

    private val position get() = requireArguments().getInt(ARG_POSITION)
    private val host get() = requireActivity() as MiStoryDisplayActivity
    private val story get() = host.stories[position]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        index = savedInstanceState?.getInt(ARG_INDEX) ?: 0
        return FragmentMiStoryDisplayBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.tvName.text = story.userName
        // The stories carry no time of their own.
        binding.tvTime.visibility = View.GONE
        binding.dpvProgress.setSegmentCount(story.storyUrls.size)
        // A tap on the left third goes back, elsewhere forward.
        binding.ivMiStoryImage.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.x < v.width / 3f) showImage(index - 1) else showImage(index + 1)
            }
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the current page of the pager is resumed, so only it runs its timer.
        showImage(index)
    }

    override fun onPause() {
        super.onPause()
        animator?.cancel()
        animator = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_INDEX, index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animator?.cancel()
        binding = null
    }

    private fun showImage(newIndex: Int) {
        val binding = binding ?: return
        val urls = story.storyUrls
        animator?.cancel()
        if (newIndex < 0) {
            if (position > 0) host.onUserStoriesStart(position) else showImage(0)
            return
        }
        if (newIndex >= urls.size) {
            host.onUserStoriesEnd(position)
            return
        }
        index = newIndex
        story.lastSeenIndex = maxOf(story.lastSeenIndex, index)
        Glide.with(this).load(urls[index]).into(binding.ivMiStoryImage)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = IMAGE_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener { binding.dpvProgress.setProgress(index, it.animatedValue as Float) }
            var cancelled = false
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) { cancelled = true }
                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) showImage(index + 1)
                }
            })
            start()
        }
    }

    companion object {
        private const val ARG_POSITION = "position"
        private const val ARG_INDEX = "index"
        private const val IMAGE_DURATION_MS = 5000L

        fun newInstance(position: Int) = MiStoryDisplayFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }
}
