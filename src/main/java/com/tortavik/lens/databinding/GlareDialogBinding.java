/*
 * Gives typed access to the views of the glare_dialog layout. Either inflate overload creates the
 * layout and passes its root to bind. bind looks up each required child by id in a fixed order and
 * throws, naming the first one absent. Only when all are found does it call the private
 * constructor, which just stores them.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

/**
 * View binding for the glare_dialog layout. The glare warning sheet.
 */
public final class GlareDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself to fill this field.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView documentDetectedText;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button tryAgainButton;

  private GlareDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView documentDetectedText, @NonNull Button okButton,
      @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.container = container;
    this.documentDetectedText = documentDetectedText;
    this.okButton = okButton;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GlareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; with attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.glare_dialog, parent, false);
    // Attaching happens only after inflation, so the parent gets the same root that bind then
    // checks.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlareDialogBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // A required view that is missing breaks out with id naming it.
    missingId: {
      // A root that is not a LinearLayout fails here with ClassCastException, before any child is
      // looked up.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.document_detected_text;
      TextView documentDetectedText = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedText == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.try_again_button;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      return new GlareDialogBinding((LinearLayout) rootView, container, documentDetectedText,
          okButton, tryAgainButton);
    }
    // Lookups run in field order, so with ok_button and try_again_button both absent the message
    // names ok_button only.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
