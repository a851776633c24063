package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.tortavik.lens.R;

/**
 * View binding for the capture_activity layout: the fragment container with the progress overlay
 * above it. Every view is required.
 */
public final class CaptureActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /** Overlay shown while a photo is processed. */
  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  private CaptureActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout progress,
      @NonNull CircularProgressIndicator progressIndicator) {
    this.rootView = rootView;
    this.progress = progress;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptureActivityBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.capture_activity, null, false);
    return bind(root);
  }

  /**
   * Binds an already inflated view tree. Each id is searched among the descendants of rootView.
   */
  @NonNull
  public static CaptureActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress;
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      return new CaptureActivityBinding((FrameLayout) rootView, progress, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
