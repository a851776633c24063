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
 * View binding for the confirm_dialog layout. The sheet that asks whether several images are one
 * document. The message and buttons are nullable: a layout variant may leave them out, and the
 * dialog then skips their styling.
 */
public final class ConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayout;

  @Nullable
  public final TextView messageText;

  @Nullable
  public final Button noButton;

  @Nullable
  public final Button yesButton;

  private ConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dialogLayout,
      @Nullable TextView messageText, @Nullable Button noButton, @Nullable Button yesButton) {
    this.rootView = rootView;
    this.dialogLayout = dialogLayout;
    this.messageText = messageText;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; with attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmDialogBinding bind(@NonNull View rootView) {
    LinearLayout dialogLayout = (LinearLayout) rootView;

    TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message_text);

    Button noButton = ViewBindings.findChildViewById(rootView, R.id.no_button);

    Button yesButton = ViewBindings.findChildViewById(rootView, R.id.yes_button);

    return new ConfirmDialogBinding((LinearLayout) rootView, dialogLayout, messageText, noButton,
        yesButton);
  }
}
