package com.tortavik.lens.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

/**
 * View binding for the ly_stitching layout, which fragment_capture_lens includes: the preview of
 * the long receipt being stitched.
 */
public final class LyStitchingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView stitchingPreview;

  @NonNull
  public final TextView stitchingCounter;

  private LyStitchingBinding(@NonNull FrameLayout rootView, @NonNull ImageView stitchingPreview,
      @NonNull TextView stitchingCounter) {
    this.rootView = rootView;
    this.stitchingPreview = stitchingPreview;
    this.stitchingCounter = stitchingCounter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the included layout's root (which carries the include's id). stitching_preview and
   * stitching_counter are searched among its descendants.
   */
  @NonNull
  public static LyStitchingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.stitching_preview;
      ImageView stitchingPreview = ViewBindings.findChildViewById(rootView, id);
      if (stitchingPreview == null) {
        break missingId;
      }

      id = R.id.stitching_counter;
      TextView stitchingCounter = ViewBindings.findChildViewById(rootView, id);
      if (stitchingCounter == null) {
        break missingId;
      }

      return new LyStitchingBinding((FrameLayout) rootView, stitchingPreview, stitchingCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
