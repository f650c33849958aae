/*
 * Captures the visible top of a MainWebView and saves it as wide and narrow start-page thumbnails
 * for a WebHistory entry. initializeThumbnailSize must run for both the wide and the narrow layout
 * first, because makeScreenShots returns without capturing while either size is null. The capture
 * runs on the calling thread. Scaling, saving and WebHistoryManager.updateThumbnails run on a new
 * thread for each call, and ScreenShotMaker.saveScreenShot does the file writes.
 */
package com.fenribex.web;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.util.Dimension;
import com.fenribex.util.Logger;
import com.fenribex.util.UIUtils;
import com.mdm.R;

import java.io.File;

public class WebViewScreenShotMaker {
    /**
     * One shared instance holds the two thumbnail sizes for every caller.
     */
    public static final WebViewScreenShotMaker instance = new WebViewScreenShotMaker();
    Dimension wideDimension;
    Dimension narrowDimension;

    public Dimension getDimensionNarrow() {
        return narrowDimension;
    }

    public Dimension getDimensionWide() {
        return wideDimension;
    }

    public void initializeThumbnailSize(View layout, int layoutWidth, int layoutHeight, boolean wide) {
        // Only the start page item layout is measured; any other view leaves the sizes unchanged.
        if (layout.getId() == R.id.startPageItem) {
            LinearLayout startPageItemLayout = (LinearLayout) layout;
            ImageView startPageItemThumb = startPageItemLayout.findViewById(R.id.startPageItemThumb);
            LinearLayout startPageItemControls = startPageItemLayout.findViewById(R.id.startPageItemControls);

            Rect p = new Rect();
            layout.getBackground().getPadding(p);

            // Example: a 400-wide item with background padding 8 and 8 and thumb padding 4 and 4
            // yields a width of 376. A 500-high item with 60-high controls and the same paddings
            // yields a height of 500 − 60 − 16 − 8 = 416. The controls must already be measured,
            // or their height counts as 0.
            int thumbWidth = layoutWidth - p.left - p.right - startPageItemThumb.getPaddingLeft() - startPageItemThumb.getPaddingRight();
            int thumbHeight = layoutHeight - startPageItemControls.getMeasuredHeight() - p.top - p.bottom - startPageItemThumb.getPaddingTop() - startPageItemThumb.getPaddingBottom();
            if (wide) {
                setDimensionWide(thumbWidth, thumbHeight);
            } else {
                setDimensionNarrow(thumbWidth, thumbHeight);
            }
        }
    }

    public void makeScreenShots(final MainWebView webView, final WebHistory webHistory) {
        if (webHistory == null) {
            Logger.e("mg", "makeScreenShots() null webHistory");
            return;
        }

        synchronized (this) {
            if (wideDimension == null || narrowDimension == null) {
                Logger.e("mg", "makeScreenShots() null dimensions");
                return;
            }
        }

        //Not support landscape - save thumbnail only if portrait
        if (webView.getMeasuredWidth() > webView.getMeasuredHeight()) {
            return;
        }

        try {
            // A narrow 300×400 thumbnail gives a ratio of 1.333, so a 1080-wide view is captured
            // at 1080×1440. A wide 600×400 thumbnail gives 0.667, so its source height becomes
            // 720.
            final double wideRatio = (double) wideDimension.getHeight() / wideDimension.getWidth();
            final double narrowRatio = (double) narrowDimension.getHeight() / narrowDimension.getWidth();

            int measuredWidth = webView.getMeasuredWidth();
            final int narrowHeight = (int) Math.round(measuredWidth * narrowRatio);
            long startTime = SystemClock.uptimeMillis();
            boolean verticalScrollBarEnabled = webView.isVerticalScrollBarEnabled();
            // The scroll bar is hidden only for the capture and then set back to its earlier
            // state, so it does not appear in the thumbnail.
            webView.setVerticalScrollBarEnabled(false);
            final Bitmap bitmap = UIUtils.loadBitmapFromView(webView, measuredWidth, narrowHeight);
            webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);

            long totalTime = SystemClock.uptimeMillis() - startTime;
            Logger.i("mg", "Screenshot made in " + totalTime + "ms");

            // The captured bitmap and the sizes go to a worker thread, so scaling and disk writes
            // stay off the caller's thread; failures there are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //resize and save bitmap
                        int wideHeight = (int) Math.round(measuredWidth * wideRatio);

                        long startTime = SystemClock.uptimeMillis();
                        Bitmap wideScreenShot = UIUtils.scaleBitmap(bitmap, wideDimension.getWidth(), wideDimension.getHeight(), measuredWidth, wideHeight);
                        Bitmap narrowScreenShot = UIUtils.scaleBitmap(bitmap, narrowDimension.getWidth(), narrowDimension.getHeight(), measuredWidth, narrowHeight);

                        // Both files share the name "thumb" plus the history id and differ only by
                        // their size tag. A failed save is recorded as a null path.
                        String thumbnailName = "thumb" + webHistory.getId();
                        File wideThumbnail = ScreenShotMaker.saveScreenShot(wideScreenShot, wideDimension, thumbnailName);
                        File narrowThumbnail = ScreenShotMaker.saveScreenShot(narrowScreenShot, narrowDimension, thumbnailName);
                        long totalTime = SystemClock.uptimeMillis() - startTime;
                        Logger.i("mg", "Screenshots saved in " + totalTime + "ms");

                        WebHistoryManager.INSTANCE.updateThumbnails(webHistory, wideThumbnail == null ? null : wideThumbnail.getAbsolutePath(), narrowThumbnail == null ? null : narrowThumbnail.getAbsolutePath());
                    } catch (Exception e) {
                        Logger.e("mg", e.getMessage(), e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Logger.e("mg", e.getMessage(), e);
        }
    }

    public void setDimensionNarrow(int narrowWidth, int narrowHeight) {
        narrowDimension = new Dimension(narrowWidth, narrowHeight);
    }

    public void setDimensionWide(int wideWidth, int wideHeight) {
        wideDimension = new Dimension(wideWidth, wideHeight);
    }
}
