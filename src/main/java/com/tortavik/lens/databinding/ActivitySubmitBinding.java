/*
 * Binds the submit screen's inflated view tree to typed fields. Both inflate overloads inflate the
 * layout and hand its root to bind. bind looks up each child by id among the root's descendants
 * and calls the private constructor only when all three are found. A missing child stops the
 * lookup at the first absent id, so no partial binding is ever returned.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.tortavik.lens.R;

/**
 * View binding for the activity_submit layout. SubmitActivity's screen: the content container, and
 * the progress overlay with its indicator.
 */
public final class ActivitySubmitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final LinearProgressIndicator tabLayout;

  @NonNull
  public final FrameLayout tortavikLensLytContent;

  private ActivitySubmitBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout progress,
      @NonNull LinearProgressIndicator tabLayout, @NonNull FrameLayout tortavikLensLytContent) {
    this.rootView = rootView;
    this.progress = progress;
    this.tabLayout = tabLayout;
    this.tortavikLensLytContent = tortavikLensLytContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubmitBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back unattached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; with attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.activity_submit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubmitBinding bind(@NonNull View rootView) {
    int id;
    // A required view that is missing breaks out with id naming it.
    missingId: {
      // Lookups run in field order, so when several views are missing the exception names the
      // first one, progress.
      id = R.id.progress;
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      LinearProgressIndicator tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tortavik_lens_lyt_content;
      FrameLayout tortavikLensLytContent = ViewBindings.findChildViewById(rootView, id);
      if (tortavikLensLytContent == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout; any other view type fails this cast rather than the
      // missing-id check.
      return new ActivitySubmitBinding((FrameLayout) rootView, progress, tabLayout,
          tortavikLensLytContent);
    }
    // id still holds the lookup that failed, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
