/*
 * Gives typed access to the views of the no_document_dialog layout. Both inflate overloads end in
 * bind, which takes the root as the container. It then looks up message_text, ok_button and
 * try_again_button in that order. The first one absent stops the lookup and is named in a
 * NullPointerException, so no binding exists with a missing view.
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
 * View binding for the no_document_dialog layout. The no-document-detected warning sheet.
 */
public final class NoDocumentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind fills this with the root view itself cast to LinearLayout, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button tryAgainButton;

  private NoDocumentDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView messageText, @NonNull Button okButton, @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.container = container;
    this.messageText = messageText;
    this.okButton = okButton;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoDocumentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent still shapes the root's layout params even when attachToParent is false.
   */
  @NonNull
  public static NoDocumentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; with attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.no_document_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoDocumentDialogBinding bind(@NonNull View rootView) {
    int id;
    // A required view that is missing breaks out with id naming it.
    missingId: {
      // Casting first means a root of another type fails with ClassCastException, not the
      // missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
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

      return new NoDocumentDialogBinding((LinearLayout) rootView, container, messageText, okButton,
          tryAgainButton);
    }
    // Reached only through a break, when id still holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the prefix and the resource name, e.g. one ending in id/ok_button when
    // that button is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
