/*
 * Gives typed access to the views of the transparency-report item layout: either inflate method
 * builds the layout and passes its root to bind, which finds the description text view, details
 * edit text and radio button by ID and keeps them with the LinearLayout root that getRoot returns.
 */
package com.smartadserver.android.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smartadserver.android.library.R;

public final class AlertDialogTransparencyReportItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final EditText detailsEditText;

  @NonNull
  public final RadioButton radioButton;

  private AlertDialogTransparencyReportItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull EditText detailsEditText,
      @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.detailsEditText = detailsEditText;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogTransparencyReportItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root comes back detached and the caller must
    // add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogTransparencyReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the call returns the layout's own root
    // rather than the parent; a non-null parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.alert_dialog_transparency_report_item, parent, false);
    // Attaching is done by hand with addView, so parent must be non-null whenever attachToParent
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogTransparencyReportItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before searching, so a break out of this block leaves id holding the
    // first missing view's ID for the message below.
    missingId: {
      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.detailsEditText;
      EditText detailsEditText = ViewBindings.findChildViewById(rootView, id);
      if (detailsEditText == null) {
        break missingId;
      }

      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new AlertDialogTransparencyReportItemBinding((LinearLayout) rootView,
          descriptionTextView, detailsEditText, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
