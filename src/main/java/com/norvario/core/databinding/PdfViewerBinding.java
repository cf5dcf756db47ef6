/*
 * Inflates the pdf_viewer layout, or wraps one already inflated, and holds typed references to its
 * page TextView and its PDFView. Both inflate overloads end in bind. bind looks up each required
 * child by id and throws if one is absent, so a returned instance has every field set.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.norvario.core.R;

public final class PdfViewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView pdfPage;

  @NonNull
  public final PDFView pdfView;

  private PdfViewerBinding(@NonNull RelativeLayout rootView, @NonNull TextView pdfPage,
      @NonNull PDFView pdfView) {
    this.rootView = rootView;
    this.pdfPage = pdfPage;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters. Attaching is done below, so bind
    // receives the inflated layout root and not the parent that inflate returns when attaching.
    View root = inflater.inflate(R.layout.pdf_viewer, parent, false);
    // Passing true with a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    // Children are checked in field order, so when several are absent the message names the first;
    // with both missing it reports pdf_page, not pdf_view.
    missingId: {
      id = R.id.pdf_page;
      TextView pdfPage = ViewBindings.findChildViewById(rootView, id);
      if (pdfPage == null) {
        break missingId;
      }

      id = R.id.pdf_view;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      return new PdfViewerBinding((RelativeLayout) rootView, pdfPage, pdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
