/*
 * Holds typed references to the fragment_mi_story_display layout's root ConstraintLayout, its
 * MiStoryHorizontalProgressView, its image view and its two text views. inflate builds the tree
 * and hands it to bind. bind looks up the four children in a fixed order and either returns a
 * binding holding all of them or throws naming the first id not found.
 */
package com.example.mistoryview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mistoryview.R;
import com.mistory.mistoryview.ui.MiStoryHorizontalProgressView;

public final class FragmentMiStoryDisplayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MiStoryHorizontalProgressView dpvProgress;

  @NonNull
  public final AppCompatImageView ivMiStoryImage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTime;

  private FragmentMiStoryDisplayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MiStoryHorizontalProgressView dpvProgress,
      @NonNull AppCompatImageView ivMiStoryImage, @NonNull TextView tvName,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.dpvProgress = dpvProgress;
    this.ivMiStoryImage = ivMiStoryImage;
    this.tvName = tvName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMiStoryDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMiStoryDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. The view is added to it below only when
    // attachToParent is true, and in that case a null parent throws.
    View root = inflater.inflate(R.layout.fragment_mi_story_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMiStoryDisplayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order dpvProgress, ivMiStoryImage, tvName, tvTime. Each failure breaks
    // out with id still set to the view just tried, so if tvName and tvTime are both absent, the
    // error names tvName.
    missingId: {
      id = R.id.dpvProgress;
      MiStoryHorizontalProgressView dpvProgress = ViewBindings.findChildViewById(rootView, id);
      if (dpvProgress == null) {
        break missingId;
      }

      id = R.id.ivMiStoryImage;
      AppCompatImageView ivMiStoryImage = ViewBindings.findChildViewById(rootView, id);
      if (ivMiStoryImage == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // All four lookups succeeded, which satisfies the @NonNull fields. The root cast throws
      // ClassCastException if bind was given a view that is not a ConstraintLayout.
      return new FragmentMiStoryDisplayBinding((ConstraintLayout) rootView, dpvProgress,
          ivMiStoryImage, tvName, tvTime);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the exception
    // message is readable instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
