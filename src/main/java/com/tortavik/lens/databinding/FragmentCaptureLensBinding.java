/*
 * Gives the capture screen typed, final references to each view it needs from
 * R.layout.fragment_capture_lens, found once rather than by repeated id searches. inflate builds
 * the view tree and passes its root to bind. bind walks the ids in a fixed order and stops at the
 * first one with no matching view; otherwise it hands every view to the private constructor, which
 * only stores them. A missing view ends in a NullPointerException carrying that id's resource
 * name, so a layout edit that drops or renames a required view fails at bind time. getRoot then
 * returns the ConstraintLayout that bind received.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;
import com.tortavik.lens.helpers.BoxCanvasView;

/**
 * Implements ViewBinding, whose contract here is getRoot, so code that handles bindings in general
 * can reach the top view.
 */
public final class FragmentCaptureLensBinding implements ViewBinding {
  /**
   * Top of the layout and the value getRoot returns; it is the view bind was given, not a child
   * found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar autoCaptureProgressBar;

  @NonNull
  public final CardView backPreviewCounterPhotosContainer;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final ImageButton browseIcon;

  @NonNull
  public final ImageButton btnCapture;

  @NonNull
  public final CardView btnCircleBackPreview;

  @NonNull
  public final CardView btnCircleGallery;

  @NonNull
  public final ImageButton btnGallery;

  @NonNull
  public final ToggleButton btnZoom;

  @NonNull
  public final ConstraintLayout cameraControls;

  /**
   * The public name differs from its id: bind finds this view under R.id.camera_preview and the
   * constructor receives it as cameraPreview, so search for that id, not this name, when editing
   * the layout.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ImageView cameraPreviewBitmap;

  @NonNull
  public final ImageButton cancel;

  @NonNull
  public final ToggleButton chkFlashlight;

  @NonNull
  public final ToggleButton chkFlashlightSmall;

  @NonNull
  public final ImageView closeAnimation;

  @NonNull
  public final FrameLayout flCloseIcon;

  @NonNull
  public final FrameLayout flEmptyIcon;

  @NonNull
  public final FrameLayout flFlashlight;

  @NonNull
  public final FrameLayout flGallery;

  @NonNull
  public final FrameLayout flOptionsIcon;

  @NonNull
  public final LinearLayout flashlightSmall;

  @NonNull
  public final FrameLayout frameBackPreview;

  /**
   * Typed as the BoxCanvasView class from the helpers package, so the view under R.id.hud must be
   * that class, or bind fails with ClassCastException at that lookup instead of the missing-view
   * error.
   */
  @NonNull
  public final BoxCanvasView hud;

  @NonNull
  public final ImageView imageCircleBackPreview;

  @NonNull
  public final ImageView imageCircleGallery;

  @NonNull
  public final AppCompatImageView imagePoweredBeTortavik;

  @NonNull
  public final ImageButton infoView;

  @NonNull
  public final FrameLayout loadingStub;

  /**
   * A binding, not a view: bind finds the view under R.id.ly_stitching and wraps it with
   * LyStitchingBinding.bind, so views of that included layout are reached through this object.
   */
  @NonNull
  public final LyStitchingBinding lyStitching;

  @NonNull
  public final ConstraintLayout lytLinear;

  @NonNull
  public final LinearLayout lytLinearGreenBox;

  @NonNull
  public final ImageButton options;

  @NonNull
  public final LinearLayout poweredBeTortavik;

  @NonNull
  public final RecyclerView recycleViewDocumentTypePicker;

  @NonNull
  public final ConstraintLayout rotateCardView;

  @NonNull
  public final ImageView rotateIcon;

  @NonNull
  public final LinearLayout snackbar;

  @NonNull
  public final TextView snackbarText;

  @NonNull
  public final ImageButton switchCamera;

  @NonNull
  public final TextView textViewClose;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final ImageView tourAnimationImage;

  @NonNull
  public final LinearLayout tourAnimationLayout;

  @NonNull
  public final TextView tvBackPreviewCounterLabel;

  @NonNull
  public final LinearLayout zoom;

  /**
   * Private, so instances come only from bind, directly or through inflate, and this runs only
   * after every lookup returned non-null. Many parameters share a type, such as the ImageButtons,
   * FrameLayouts and LinearLayouts. An argument swapped in the call at the end of bind would still
   * compile but attach views to the wrong fields, so keep both lists in the same order.
   */
  private FragmentCaptureLensBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar autoCaptureProgressBar,
      @NonNull CardView backPreviewCounterPhotosContainer, @NonNull LinearLayout bottom,
      @NonNull ImageButton browseIcon, @NonNull ImageButton btnCapture,
      @NonNull CardView btnCircleBackPreview, @NonNull CardView btnCircleGallery,
      @NonNull ImageButton btnGallery, @NonNull ToggleButton btnZoom,
      @NonNull ConstraintLayout cameraControls, @NonNull PreviewView cameraPreview,
      @NonNull ImageView cameraPreviewBitmap, @NonNull ImageButton cancel,
      @NonNull ToggleButton chkFlashlight, @NonNull ToggleButton chkFlashlightSmall,
      @NonNull ImageView closeAnimation, @NonNull FrameLayout flCloseIcon,
      @NonNull FrameLayout flEmptyIcon, @NonNull FrameLayout flFlashlight,
      @NonNull FrameLayout flGallery, @NonNull FrameLayout flOptionsIcon,
      @NonNull LinearLayout flashlightSmall, @NonNull FrameLayout frameBackPreview,
      @NonNull BoxCanvasView hud, @NonNull ImageView imageCircleBackPreview,
      @NonNull ImageView imageCircleGallery, @NonNull AppCompatImageView imagePoweredBeTortavik,
      @NonNull ImageButton infoView, @NonNull FrameLayout loadingStub,
      @NonNull LyStitchingBinding lyStitching, @NonNull ConstraintLayout lytLinear,
      @NonNull LinearLayout lytLinearGreenBox, @NonNull ImageButton options,
      @NonNull LinearLayout poweredBeTortavik,
      @NonNull RecyclerView recycleViewDocumentTypePicker,
      @NonNull ConstraintLayout rotateCardView, @NonNull ImageView rotateIcon,
      @NonNull LinearLayout snackbar, @NonNull TextView snackbarText,
      @NonNull ImageButton switchCamera, @NonNull TextView textViewClose, @NonNull LinearLayout top,
      @NonNull ImageView tourAnimationImage, @NonNull LinearLayout tourAnimationLayout,
      @NonNull TextView tvBackPreviewCounterLabel, @NonNull LinearLayout zoom) {
    this.rootView = rootView;
    this.autoCaptureProgressBar = autoCaptureProgressBar;
    this.backPreviewCounterPhotosContainer = backPreviewCounterPhotosContainer;
    this.bottom = bottom;
    this.browseIcon = browseIcon;
    this.btnCapture = btnCapture;
    this.btnCircleBackPreview = btnCircleBackPreview;
    this.btnCircleGallery = btnCircleGallery;
    this.btnGallery = btnGallery;
    this.btnZoom = btnZoom;
    this.cameraControls = cameraControls;
    // The one assignment whose field name differs from its parameter: cameraPreview is stored as
    // previewView.
    this.previewView = cameraPreview;
    this.cameraPreviewBitmap = cameraPreviewBitmap;
    this.cancel = cancel;
    this.chkFlashlight = chkFlashlight;
    this.chkFlashlightSmall = chkFlashlightSmall;
    this.closeAnimation = closeAnimation;
    this.flCloseIcon = flCloseIcon;
    this.flEmptyIcon = flEmptyIcon;
    this.flFlashlight = flFlashlight;
    this.flGallery = flGallery;
    this.flOptionsIcon = flOptionsIcon;
    this.flashlightSmall = flashlightSmall;
    this.frameBackPreview = frameBackPreview;
    this.hud = hud;
    this.imageCircleBackPreview = imageCircleBackPreview;
    this.imageCircleGallery = imageCircleGallery;
    this.imagePoweredBeTortavik = imagePoweredBeTortavik;
    this.infoView = infoView;
    this.loadingStub = loadingStub;
    this.lyStitching = lyStitching;
    this.lytLinear = lytLinear;
    this.lytLinearGreenBox = lytLinearGreenBox;
    this.options = options;
    this.poweredBeTortavik = poweredBeTortavik;
    this.recycleViewDocumentTypePicker = recycleViewDocumentTypePicker;
    this.rotateCardView = rotateCardView;
    this.rotateIcon = rotateIcon;
    this.snackbar = snackbar;
    this.snackbarText = snackbarText;
    this.switchCamera = switchCamera;
    this.textViewClose = textViewClose;
    this.top = top;
    this.tourAnimationImage = tourAnimationImage;
    this.tourAnimationLayout = tourAnimationLayout;
    this.tvBackPreviewCounterLabel = tvBackPreviewCounterLabel;
    this.zoom = zoom;
  }

  /**
   * Returns the same ConstraintLayout passed to bind, typed narrower than View so callers get
   * layout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. parent may be null only when attachToParent is
   * false, because attaching calls parent.addView.
   */
  @NonNull
  public static FragmentCaptureLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root, while parent
    // still supplies its layout params. Passing true would return the parent instead, which bind
    // could not cast to this layout's root.
    View root = inflater.inflate(R.layout.fragment_capture_lens, parent, false);
    if (attachToParent) {
      // Attaching happens after inflation, so the root handed to bind below is the layout root
      // whether or not it was added here.
      parent.addView(root);
    }
    // A missing required view makes this throw even when the root has already been added to parent
    // above.
    return bind(root);
  }

  /**
   * Looks up each required child of rootView and either returns a binding holding all of them or
   * throws, so nothing is partly bound. It also works on a view inflated elsewhere, as long as
   * that view contains every id below and is a ConstraintLayout.
   */
  @NonNull
  public static FragmentCaptureLensBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and reassigned before each lookup. After a break it
    // therefore still holds the id that was not found, which the code after the block turns into
    // the error message.
    int id;
    // Labeled block used as an early exit: each failed lookup breaks out to the error path. The
    // block ends only through the return, so the code after it runs only on failure.
    missingId: {
      id = R.id.auto_capture_progress_bar;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when none has the id. The result is cast to the declared type at this assignment.
      ProgressBar autoCaptureProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (autoCaptureProgressBar == null) {
        break missingId;
      }

      // Lookups follow the constructor's parameter order. The first missing id in this order is
      // the one reported, even if later ids are also absent.
      id = R.id.back_preview_counter_photos_container;
      CardView backPreviewCounterPhotosContainer = ViewBindings.findChildViewById(rootView, id);
      if (backPreviewCounterPhotosContainer == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.browse_icon;
      ImageButton browseIcon = ViewBindings.findChildViewById(rootView, id);
      if (browseIcon == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      ImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_circle_back_preview;
      CardView btnCircleBackPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnCircleBackPreview == null) {
        break missingId;
      }

      id = R.id.btn_circle_gallery;
      CardView btnCircleGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnCircleGallery == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btn_zoom;
      ToggleButton btnZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnZoom == null) {
        break missingId;
      }

      id = R.id.camera_controls;
      ConstraintLayout cameraControls = ViewBindings.findChildViewById(rootView, id);
      if (cameraControls == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.camera_preview_bitmap;
      ImageView cameraPreviewBitmap = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewBitmap == null) {
        break missingId;
      }

      id = R.id.cancel;
      ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.chk_flashlight;
      ToggleButton chkFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (chkFlashlight == null) {
        break missingId;
      }

      id = R.id.chk_flashlight_small;
      ToggleButton chkFlashlightSmall = ViewBindings.findChildViewById(rootView, id);
      if (chkFlashlightSmall == null) {
        break missingId;
      }

      id = R.id.close_animation;
      ImageView closeAnimation = ViewBindings.findChildViewById(rootView, id);
      if (closeAnimation == null) {
        break missingId;
      }

      id = R.id.fl_close_icon;
      FrameLayout flCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (flCloseIcon == null) {
        break missingId;
      }

      id = R.id.fl_empty_icon;
      FrameLayout flEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (flEmptyIcon == null) {
        break missingId;
      }

      id = R.id.fl_flashlight;
      FrameLayout flFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (flFlashlight == null) {
        break missingId;
      }

      id = R.id.fl_gallery;
      FrameLayout flGallery = ViewBindings.findChildViewById(rootView, id);
      if (flGallery == null) {
        break missingId;
      }

      id = R.id.fl_options_icon;
      FrameLayout flOptionsIcon = ViewBindings.findChildViewById(rootView, id);
      if (flOptionsIcon == null) {
        break missingId;
      }

      id = R.id.flashlight_small;
      LinearLayout flashlightSmall = ViewBindings.findChildViewById(rootView, id);
      if (flashlightSmall == null) {
        break missingId;
      }

      id = R.id.frame_back_preview;
      FrameLayout frameBackPreview = ViewBindings.findChildViewById(rootView, id);
      if (frameBackPreview == null) {
        break missingId;
      }

      id = R.id.hud;
      BoxCanvasView hud = ViewBindings.findChildViewById(rootView, id);
      if (hud == null) {
        break missingId;
      }

      id = R.id.image_circle_back_preview;
      ImageView imageCircleBackPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageCircleBackPreview == null) {
        break missingId;
      }

      id = R.id.image_circle_gallery;
      ImageView imageCircleGallery = ViewBindings.findChildViewById(rootView, id);
      if (imageCircleGallery == null) {
        break missingId;
      }

      id = R.id.image_powered_be_tortavik;
      AppCompatImageView imagePoweredBeTortavik = ViewBindings.findChildViewById(rootView, id);
      if (imagePoweredBeTortavik == null) {
        break missingId;
      }

      id = R.id.info_view;
      ImageButton infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.loading_stub;
      FrameLayout loadingStub = ViewBindings.findChildViewById(rootView, id);
      if (loadingStub == null) {
        break missingId;
      }

      id = R.id.ly_stitching;
      // Kept as a plain View because it is only handed to LyStitchingBinding.bind in the next
      // step; the field stores the resulting binding, not this view.
      View lyStitching = ViewBindings.findChildViewById(rootView, id);
      if (lyStitching == null) {
        break missingId;
      }
      // Runs in lookup order, so any exception from this call leaves bind before the later ids are
      // checked.
      LyStitchingBinding binding_lyStitching = LyStitchingBinding.bind(lyStitching);

      id = R.id.lyt_linear;
      ConstraintLayout lytLinear = ViewBindings.findChildViewById(rootView, id);
      if (lytLinear == null) {
        break missingId;
      }

      id = R.id.lyt_linear_green_box;
      LinearLayout lytLinearGreenBox = ViewBindings.findChildViewById(rootView, id);
      if (lytLinearGreenBox == null) {
        break missingId;
      }

      id = R.id.options;
      ImageButton options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.powered_be_tortavik;
      LinearLayout poweredBeTortavik = ViewBindings.findChildViewById(rootView, id);
      if (poweredBeTortavik == null) {
        break missingId;
      }

      id = R.id.recycle_view_document_type_picker;
      RecyclerView recycleViewDocumentTypePicker = ViewBindings.findChildViewById(rootView, id);
      if (recycleViewDocumentTypePicker == null) {
        break missingId;
      }

      id = R.id.rotate_card_view;
      ConstraintLayout rotateCardView = ViewBindings.findChildViewById(rootView, id);
      if (rotateCardView == null) {
        break missingId;
      }

      id = R.id.rotate_icon;
      ImageView rotateIcon = ViewBindings.findChildViewById(rootView, id);
      if (rotateIcon == null) {
        break missingId;
      }

      id = R.id.snackbar;
      LinearLayout snackbar = ViewBindings.findChildViewById(rootView, id);
      if (snackbar == null) {
        break missingId;
      }

      id = R.id.snackbar_text;
      TextView snackbarText = ViewBindings.findChildViewById(rootView, id);
      if (snackbarText == null) {
        break missingId;
      }

      id = R.id.switch_camera;
      ImageButton switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }

      // This id is camelCase, unlike the others, so the layout must keep exactly the spelling
      // textViewClose.
      id = R.id.textViewClose;
      TextView textViewClose = ViewBindings.findChildViewById(rootView, id);
      if (textViewClose == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.tour_animation_image;
      ImageView tourAnimationImage = ViewBindings.findChildViewById(rootView, id);
      if (tourAnimationImage == null) {
        break missingId;
      }

      id = R.id.tour_animation_layout;
      LinearLayout tourAnimationLayout = ViewBindings.findChildViewById(rootView, id);
      if (tourAnimationLayout == null) {
        break missingId;
      }

      id = R.id.tv_back_preview_counter_label;
      TextView tvBackPreviewCounterLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBackPreviewCounterLabel == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means every id above matched a view.
      id = R.id.zoom;
      LinearLayout zoom = ViewBindings.findChildViewById(rootView, id);
      if (zoom == null) {
        break missingId;
      }

      // Runs only after all lookups succeed. A root of another type therefore raises
      // ClassCastException here rather than the missing-view error.
      return new FragmentCaptureLensBinding((ConstraintLayout) rootView, autoCaptureProgressBar,
          backPreviewCounterPhotosContainer, bottom, browseIcon, btnCapture, btnCircleBackPreview,
          btnCircleGallery, btnGallery, btnZoom, cameraControls, cameraPreview, cameraPreviewBitmap,
          cancel, chkFlashlight, chkFlashlightSmall, closeAnimation, flCloseIcon, flEmptyIcon,
          flFlashlight, flGallery, flOptionsIcon, flashlightSmall, frameBackPreview, hud,
          imageCircleBackPreview, imageCircleGallery, imagePoweredBeTortavik, infoView, loadingStub,
          binding_lyStitching, lytLinear, lytLinearGreenBox, options, poweredBeTortavik,
          recycleViewDocumentTypePicker, rotateCardView, rotateIcon, snackbar, snackbarText,
          switchCamera, textViewClose, top, tourAnimationImage, tourAnimationLayout,
          tvBackPreviewCounterLabel, zoom);
    }
    // Reached only through a break. getResourceName turns the failed id into its full name, such
    // as com.tortavik.lens:id/zoom when the zoom view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces as a runtime failure of inflate or bind, with a message naming the
    // id to add back to the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
