/*
 * Wraps the inflated dialog layout, giving typed access to its root LinearLayout and to the
 * button, message and title views inside it. Both inflate overloads lead to bind. bind looks up
 * each child by ID and either builds the holder or throws, naming the first ID not found.
 */
package com.tortavik.lens.helpers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.helpers.R;

public final class DialogCustomLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogBackground;

  @NonNull
  public final AppCompatButton dialogButton;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  private DialogCustomLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogBackground, @NonNull AppCompatButton dialogButton,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogBackground = dialogBackground;
    this.dialogButton = dialogButton;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is not attached to anything, and no parent layout params are
    // applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach off and added by hand, so bind receives the layout's own root rather
    // than the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the child view being looked up, for the error message if it is missing.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the constructor call and
    // falls through to the exception below.
    missingId: {
      // The root itself serves as the background view. A root that is not a LinearLayout fails
      // here with a ClassCastException.
      LinearLayout dialogBackground = (LinearLayout) rootView;
      id = R.id.dialog_button;
      AppCompatButton dialogButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new DialogCustomLayoutBinding((LinearLayout) rootView, dialogBackground, dialogButton,
          dialogMessage, dialogTitle);
    }
    // id still holds the lookup that failed. For example, if the message view is absent, the
    // button check has passed and id is R.id.dialog_message, so that resource name appears in the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
