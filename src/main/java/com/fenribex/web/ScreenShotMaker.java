/*
 * Renders a page in a hidden web view and saves it as two JPEG thumbnails of fixed sizes, then
 * passes their paths to the subclass through onResult. generatePreview adds a
 * SeparateScreenShotWebView to the parent of the fragment's view and loads pageUrl there. When
 * that view reports completion, it captures itself, scales the capture to wideDimension and
 * narrowDimension, saves each copy with saveScreenShot, then detaches and destroys itself. The
 * fragment's view must already have a parent when generatePreview is called, because that parent
 * both sizes and hosts the capture view.
 */
package com.fenribex.web;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenribex.util.Dimension;
import com.fenribex.util.FileUtils;
import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;
import com.fenribex.util.UIUtils;
import com.fenribex.view.fragments.BaseFragment;

import java.io.File;

public abstract class ScreenShotMaker {
    BaseFragment fragment;
    Dimension wideDimension;
    Dimension narrowDimension;

    private String pageUrl;
    String thumbnailName;

    public ScreenShotMaker(BaseFragment fragment, Dimension dimensionWide, Dimension dimensionNarrow, String pageUrl, String thumbnailName) {
        this.fragment = fragment;
        this.wideDimension = dimensionWide;
        this.narrowDimension = dimensionNarrow;
        this.pageUrl = pageUrl;
        this.thumbnailName = thumbnailName;
    }

    /**
     * The file is looked up by thumbnailName plus a "WxH" size tag such as "300x400", so the wide
     * and narrow thumbnails of one page get separate files. It returns null when no file could be
     * obtained or the JPEG write failed, and it logs the path only on success.
     */
    public static File saveScreenShot(Bitmap bitmapToSave, Dimension thumbDimension, String thumbnailName) {
        File thumbnail = FileUtils.getOrCreateThumbnailFile(thumbnailName, thumbDimension.getWidth() + "x" + thumbDimension.getHeight(), "jpg");
        if (thumbnail == null || !IOUtils.saveBitmapAsJPEG(thumbnail, bitmapToSave)) {
            thumbnail = null;
        } else {
            Logger.i("mg", "Saved screenshot to " + thumbnail.getAbsolutePath());
        }
        return thumbnail;
    }

    /**
     * Runs once the separate view reports its page complete. The capture is scaled to both sizes
     * without filtering, then the view removes itself from the fragment's parent and is destroyed.
     * A thumbnail that could not be saved reaches onResult as a null path.
     */
    public void generatePreview() {
        SeparateScreenShotWebView separateWebView = new SeparateScreenShotWebView(fragment.getActivity()) {
            @Override
            protected void onPageCompleted() {
                Logger.i("mg", "loaded");

                setDrawingCacheEnabled(true);
                buildDrawingCache();
                Bitmap bmp = UIUtils.loadBitmapFromView(this);
                setDrawingCacheEnabled(false);

                // Each axis is scaled on its own, so a 1080×1920 capture becomes 300×400 with its
                // aspect ratio changed; false turns off bilinear filtering.
                File tnFileWide = saveScreenShot(Bitmap.createScaledBitmap(bmp, wideDimension.getWidth(), wideDimension.getHeight(), false), wideDimension, thumbnailName);
                File tnFileNarrow = saveScreenShot(Bitmap.createScaledBitmap(bmp, narrowDimension.getWidth(), narrowDimension.getHeight(), false), narrowDimension, thumbnailName);

                // Detaching comes before destroy(), and both come before onResult, so the subclass
                // receives the paths only after the capture view is gone.
                ViewGroup parent = (ViewGroup) fragment.getView().getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
                destroy();

                onResult(tnFileWide == null ? null : tnFileWide.getAbsolutePath(),
                        tnFileNarrow == null ? null : tnFileNarrow.getAbsolutePath());
            }

        };
        separateWebView.setId(256);

        int w = ((ViewGroup) fragment.getView().getParent()).getWidth();
        int h = ((ViewGroup) fragment.getView().getParent()).getHeight();

        separateWebView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        // layout() gives the view a w×h frame at once, before the parent lays it out, so the page
        // is sized to the parent's full area from its first draw.
        separateWebView.layout(0, 0, w, h);

        separateWebView.loadUrl(pageUrl);

        ((ViewGroup) fragment.getView().getParent()).addView(separateWebView);
    }

    public abstract void onResult(String wideThumbnailPath, String narrowThumbnailPath);
}
