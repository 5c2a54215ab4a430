/*
 * Shows the PDF from the "url" extra. download and renderPages run together inside one
 * fromCallable, and the success callback turns the returned bitmaps into ImageViews stacked in
 * ll_pages in page order. Every page is rendered at screen width and all the bitmaps are held at
 * once. Without a url only a toast appears and nothing loads. The cache file name depends only on
 * the url, so loading the same url again overwrites the same file.
 */
package com.daltano.pe.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PDF 报告预览 (extras "title", "url"): the file is downloaded to the cache folder and each page is
 * drawn into its own ImageView.
 */
public class PdfPreviewActivity extends Base2Activity {

    private LinearLayout ll_pages;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pdf_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        ll_pages = findViewById(R.id.ll_pages);

        Bundle extras = getIntent().getExtras();
        String title = extras != null ? extras.getString("title") : null;
        String url = extras != null ? extras.getString("url") : null;
        setHeadTitle(title);

        // title may be null as well and is passed to setHeadTitle unchanged.
        if (url == null) {
            ToastUtils.showShort("未找到pdf报告,请联系工作人员!");
            return;
        }
        hideProgress();
        // Pages are rendered to the display width in pixels so each fills the screen horizontally.
        rxList.add(loadPdf(url, getResources().getDisplayMetrics().widthPixels));
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private Disposable loadPdf(final String url, final int width) {
        // Running download and render inside fromCallable means an IOException from either one
        // reaches the error consumer, which toasts "报告加载失败".
        return Observable.fromCallable(() -> renderPages(download(url), width))
                .compose(RxUtil.<List<Bitmap>>subIoObMain())
                .subscribe(new Consumer<List<Bitmap>>() {
                    @Override
                    public void accept(List<Bitmap> pages) throws Exception {
                        hideProgress();
                        for (Bitmap page : pages) {
                            ImageView iv = new ImageView(PdfPreviewActivity.this);
                            // With MATCH_PARENT width and WRAP_CONTENT height, adjustViewBounds
                            // lets each view take the height that matches its bitmap's
                            // proportions.
                            iv.setAdjustViewBounds(true);
                            iv.setImageBitmap(page);
                            ll_pages.addView(iv, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("报告加载失败");
                    }
                });
    }

    private File download(String url) throws IOException {
        // The file name is the url's hashCode in hex, for example report_1a2b3c.pdf, inside the
        // app cache folder.
        File file = new File(getCacheDir(), "report_" + Integer.toHexString(url.hashCode()) + ".pdf");
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on every path. A non-success status or missing
        // body throws, for example "HTTP 404", before the file is opened.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return file;
    }

    /**
     * Draws every page at the given width on a white background, keeping the page's proportions.
     */
    private List<Bitmap> renderPages(File file, int width) throws IOException {
        List<Bitmap> pages = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed by its
                // try block before the next is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Integer arithmetic keeps the page's aspect ratio. Example: width 1080 and a
                    // 595 by 842 point page give 1080 * 842 / 595 = 1528 px high.
                    int height = width * page.getHeight() / page.getWidth();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // A new ARGB_8888 bitmap is transparent, and the renderer paints only page
                    // content, so white is filled in first.
                    bitmap.eraseColor(Color.WHITE);
                    // With null clip and transform, the page is scaled to fill the whole bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        }
        return pages;
    }
}
