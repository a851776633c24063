package com.tortavik.lens.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

  private LyStitchingBinding(@NonNull FrameLayout rootView, @NonNull ImageView stitchingPreview) {
    this.rootView = rootView;
    this.stitchingPreview = stitchingPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the included layout's root (which carries the include's id). stitching_preview is
   * searched among its descendants.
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

      return new LyStitchingBinding((FrameLayout) rootView, stitchingPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
