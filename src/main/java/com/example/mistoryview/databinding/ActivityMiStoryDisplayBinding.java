/*
 * Wraps the root ConstraintLayout of the activity_mi_story_display layout with its exit button and
 * ViewPager2, so callers use typed fields instead of looking views up. Either inflate overload
 * builds the view tree and passes it to bind, which finds each child by id and throws at once if
 * one is absent.
 */
package com.example.mistoryview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.mistoryview.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityMiStoryDisplayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton ivExit;

  @NonNull
  public final ViewPager2 vpMiStoryViewPager;

  private ActivityMiStoryDisplayBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton ivExit, @NonNull ViewPager2 vpMiStoryViewPager) {
    this.rootView = rootView;
    this.ivExit = ivExit;
    this.vpMiStoryViewPager = vpMiStoryViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMiStoryDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMiStoryDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached, so the returned view is the layout root itself. If
    // attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_mi_story_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMiStoryDisplayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block to one shared error path. Because id
    // still holds the last id tried, the message names the first absent view; for example, ivExit
    // if both views are missing.
    missingId: {
      id = R.id.ivExit;
      FloatingActionButton ivExit = ViewBindings.findChildViewById(rootView, id);
      if (ivExit == null) {
        break missingId;
      }

      id = R.id.vpMiStoryViewPager;
      ViewPager2 vpMiStoryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (vpMiStoryViewPager == null) {
        break missingId;
      }

      // Reaching here means both lookups were non-null. The cast throws ClassCastException if the
      // view passed to bind is not a ConstraintLayout.
      return new ActivityMiStoryDisplayBinding((ConstraintLayout) rootView, ivExit,
          vpMiStoryViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
