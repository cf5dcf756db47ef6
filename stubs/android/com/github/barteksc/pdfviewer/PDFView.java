// Stand-in for barteksc's AndroidPdfViewer PDFView (com.github.barteksc.pdfviewer): a small part of
// its loading API (fromFile/fromBytes, onPageChange, load). Pages are
// rendered with android.graphics.pdf.PdfRenderer at the view's width and stacked in a scrolling column; where the
// platform has no PDF renderer (a JVM host), each page of the file is a blank sheet.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {
    private final LinearLayout pages;
    private OnPageChangeListener onPageChangeListener;
    private int currentPage = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Writes the bytes to a new file in the cache directory and loads that file, and each call
     * leaves another such file behind, whereas the library reads the byte array directly.
     */
    public Configurator fromBytes(byte[] bytes) {
        try {
            File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new Configurator(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int page = 0;
        while (page + 1 < pages.getChildCount() && pages.getChildAt(page + 1).getTop() <= t + getHeight() / 2) {
            page++;
        }
        showPage(page);
    }

    private void showPage(int page) {
        if (page != currentPage && pages.getChildCount() > 0) {
            currentPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, pages.getChildCount());
            }
        }
    }

    private void render(File file) throws IOException {
        pages.removeAllViews();
        currentPage = -1;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = openRenderer(file)) {
            if (renderer == null) {
                blankPages(file, width);
                return;
            }
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
        }
        showPage(0);
    }

    private static PdfRenderer openRenderer(File file) throws IOException {
        try {
            return new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (LinkageError | RuntimeException e) {
            return null;
        }
    }

    /** One blank sheet (A4 proportions) for each page object of the file. */
    private void blankPages(File file, int width) throws IOException {
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        while (page.find()) {
            View sheet = new View(getContext());
            sheet.setBackgroundColor(Color.WHITE);
            pages.addView(sheet, new LinearLayout.LayoutParams(width, width * 297 / 210));
        }
        showPage(0);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /**
         * Renders every page synchronously on the calling thread before returning, whereas the
         * library decodes in a background task and draws pages as they come into view.
         */
        public void load() {
            try {
                render(file);
            } catch (IOException e) {
                // As in the library without an error listener: the error is logged, the view stays empty.
                Log.e("PDFView", "load pdf error", e);
            }
        }
    }
}
