/*
 * Static view and bitmap helpers, mostly for ImageViews that show WebHistory entries.
 * setThumbnailImage drives the main path: it takes the target size from WebViewScreenShotMaker,
 * loads a thumbnail either from the assets (getBitmapFromAsset with subsampling) or from a file,
 * then crops or scales it. When no usable thumbnail exists it falls back to a bitmap of the
 * entry's domain text drawn by textAsBitmap. The remaining helpers convert between dp and pixels,
 * render views into bitmaps and smooth over API-level differences for backgrounds and FAB margins.
 */
package com.fenribex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.fenribex.download.core.WebHistory;
import com.fenribex.web.WebViewScreenShotMaker;
import com.mdm.R;

import java.io.IOException;
import java.io.InputStream;

public class UIUtils {

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's baseline density is 160 dpi, so on a 480 dpi screen 8 dp gives 8 * 3 = 24 px;
		// convertPixelsToDp divides by the same factor.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static Bitmap cropBitmapFitBottom(Bitmap bitmap, int w, int h) {
		float targetRatio = (float) w / (float) h;
		int newX = 0, newY = 0, newW = 0, newH = 0;
		// A square target keeps the whole bitmap, whatever the bitmap's own shape.
		if (targetRatio == 1) {
			newW = bitmap.getWidth();
			newH = bitmap.getHeight();
		} else {
			if (targetRatio > 1) {
				// Wide targets keep full width and the bottom height/ratio rows: a 400x300 bitmap
				// with a 200x100 target has ch = 150, so rows 150 to 299 are kept.
				int ch = (int) ((float) bitmap.getHeight() / targetRatio);
				if (bitmap.getHeight() > ch) {
					newY = bitmap.getHeight() - ch;
				}
				newW = bitmap.getWidth();
				newH = bitmap.getHeight() - newY;
			} else {
				// Tall targets keep full height and a centred strip of ratio * width columns:
				// 400x300 with a 100x200 target gives newW = 200 starting at x = 100.
				newH = bitmap.getHeight();
				newW = (int) (targetRatio * (float) bitmap.getWidth());
				if (newW < bitmap.getWidth()) {
					newX = (bitmap.getWidth() - newW) / 2;
				}
				if (newW >= bitmap.getWidth()) {
					newW = bitmap.getWidth();
				}
			}
		}
		Bitmap croppedMap = Bitmap.createBitmap(bitmap, newX, newY, newW, newH);
		return croppedMap;
	}

	public static void fixFabMargins(Context context, FloatingActionButton fab) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) fab
					.getLayoutParams();
			// Below Lollipop only the end margin is set, to 8 dp, and the other three are zeroed;
			// the layout params must be MarginLayoutParams or the cast throws.
			p.setMargins(0, 0, (int) convertDpToPixel(8, context), 0);
			fab.setLayoutParams(p);
		}
	}

	/**
	 * The first decode reads only the bounds. inSampleSize doubles while the halved size still
	 * meets both requested dimensions. For 1000x800 with a request of 200x200 this yields 4.
	 * IOException and OutOfMemoryError are logged and give null. The asset stream is closed.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName,
			int reqWidth, int reqHeight) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		InputStream istr = null;
		try {
			istr = assetManager.open(strName);

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(istr, null, options1);
			// The bounds decode has read the stream; the pixels are decoded from its start again.
			istr.reset();

			// Calculate inSampleSize
			int width = options1.outWidth;
			int height = options1.outHeight;
			int inSampleSize = 1;
			while ((width / inSampleSize) / 2 >= reqWidth
					&& (height / inSampleSize) / 2 >= reqHeight) {
				inSampleSize *= 2;
			}

			// Decode bitmap with inSampleSize set
			final BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeStream(istr, null, options2);
			// A null result gets one more decode with default options from the stream's current
			// position.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeStream(istr);
			}
		} catch (IOException ioe) {
			Logger.e("mg", ioe.getMessage(), ioe);
		} catch (OutOfMemoryError me) {
			Logger.e("mg", me.getMessage(), me);
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
					Logger.e("mg", e.getMessage(), e);
				}
			}
		}
		return bitmap;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// status_bar_height is looked up by name as a framework dimen; when the platform has none,
		// getIdentifier returns 0 and the height stays 0.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static Bitmap getTextBitmap(Context context, WebHistory item) {
		float textSize = context.getResources().getDimensionPixelSize(
				R.dimen.start_page_item_text_size);
		String domain = Utils.getDomainFromUrl(item.getUrl());
		return UIUtils.textAsBitmap(domain,
				context.getResources().getColor(R.color.start_page_item_bg),
				context.getResources().getColor(R.color.black), textSize);
	}

	public static Bitmap getThumbNarrowBitmap(Context context,
			WebHistory webHistory, int reqW, int reqH) {
		Bitmap newBitmap = null;
		// Predefined sites keep their thumbnails in the assets and are subsampled to the requested
		// size; other entries decode a file path at full size, and a missing path or file gives
		// null.
		if (webHistory.isPredefinedSite()) {
			newBitmap = getBitmapFromAsset(context, webHistory.getThumbNarrow(),
					reqW, reqH);
		} else if (webHistory.getThumbNarrow() != null
				&& IOUtils.fileExists(webHistory.getThumbNarrow())) {
			newBitmap = BitmapFactory.decodeFile(webHistory.getThumbNarrow());
		}
		return newBitmap;
	}

	public static Bitmap getThumbWideBitmap(Context context,
			WebHistory webHistory, int reqW, int reqH) {
		Bitmap newBitmap = null;
		if (webHistory.isPredefinedSite()) {
			newBitmap = getBitmapFromAsset(context, webHistory.getThumbWide(),
					reqW, reqH);
		} else if (webHistory.getThumbWide() != null
				&& IOUtils.fileExists(webHistory.getThumbWide())) {
			newBitmap = BitmapFactory.decodeFile(webHistory.getThumbWide());
		}
		return newBitmap;
	}

	/**
	 * Lays out the view at its layout params size and draws it into a bitmap.
	 * 
	 * @param view
	 *            The view to be used to get a screenshot from
	 * @return The bitmap you asked for!
	 */
	public static Bitmap loadBitmapFromView(View view) {
		Bitmap bitmap = null;
		int width = view.getLayoutParams().width;
		int height = view.getLayoutParams().height;
		// createBitmap rejects sizes of zero or below, so the view's layout params need explicit
		// positive width and height, not MATCH_PARENT or WRAP_CONTENT.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		view.layout(0, 0, view.getLayoutParams().width,
				view.getLayoutParams().height);
		view.draw(c);
		return bitmap;
	}

	/**
	 * Draws the view into a bitmap of the given size.
	 * 
	 * @param view
	 *            The view to be used to get a screenshot from
	 * @param width
	 *            The width of the bitmap
	 * @param height
	 *            The height of the bitmap
	 * @return The bitmap you asked for!
	 */
	public static Bitmap loadBitmapFromView(View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// No layout pass runs here, so the view draws at its current layout and anything outside
		// width by height is cut off.
		view.draw(c);
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap srcBitmap, int dstWidth,
			int dstHeight, int srcWidth, int srcHeight) {
		Matrix m = new Matrix();
		// Scale factors are per axis, so the aspect ratio can change: 100x50 to 200x200 scales by
		// 2 and 4; filtering is on.
		m.postScale((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
		return Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight,
				m, true);
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// setBackground exists from API 16; older versions need the deprecated
		// setBackgroundDrawable, hence the suppression.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setThumbnailImage(Context context, ImageView imageView,
			WebHistory webHistory, boolean wide) {
		Dimension d = null;
		if (wide) {
			d = WebViewScreenShotMaker.instance.getDimensionWide();
		} else {
			d = WebViewScreenShotMaker.instance.getDimensionNarrow();
		}
		// Nothing is drawn without dimensions or a context; the ImageView keeps whatever it showed
		// before.
		if (d == null) {
			Logger.e("mg", "setThumbnailImage() null dimensions");
			return;
		} else if (context == null) {
			Logger.i("mg",
					"setThumbnailImage() trying to access null Activity");
			return;
		}
		boolean hasPositiveSize = d != null && d.getWidth() > 0 && d.getHeight() > 0;
		final Bitmap bMap;
		Configuration config = context.getResources().getConfiguration();
		boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The wide thumbnail is used only for a wide request in portrait; landscape and narrow
		// requests both load the narrow one.
		if (isLandscape || !wide) {
			bMap = UIUtils.getThumbNarrowBitmap(context, webHistory,
					d.getWidth(), d.getHeight());
		} else {
			bMap = UIUtils.getThumbWideBitmap(context, webHistory,
					d.getWidth(), d.getHeight());
		}
		// No usable thumbnail or no positive target size shows the domain text instead, and a
		// loaded but unused bMap is recycled to free its pixels.
		if (bMap == null || !hasPositiveSize) {
			Bitmap textBitmap = UIUtils.getTextBitmap(context, webHistory);
			imageView.setPadding(0, 0, 0, 0);
			imageView.setScaleType(ScaleType.FIT_START);
			imageView.setImageBitmap(textBitmap);
			// The tile colour comes from the view background, since textAsBitmap leaves every
			// pixel outside the glyphs transparent.
			UIUtils.setBackground(
					imageView,
					new ColorDrawable(context.getResources().getColor(
							R.color.start_page_item_bg)));
			if (bMap != null && !bMap.isRecycled()) {
				bMap.recycle();
			}
			Logger.i("mg", "No wide thumbnail for " + webHistory.getUrl());
		} else {
			if (webHistory.isPredefinedSite()) {
				Bitmap newBitmap = UIUtils.cropBitmapFitBottom(bMap,
						d.getWidth(), d.getHeight());
				// The cropped thumbnail becomes the background, and a separate button image from
				// the assets sits over it, inset on both sides by a sixth of the height, e.g. 20
				// px for a 120 px tile.
				int padding = d.getHeight() / 6;
				imageView.setPadding(padding, 0, padding, 0);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageBitmap(UIUtils.getBitmapFromAsset(context,
						webHistory.getThumbnailButtonUrl(), d.getWidth(),
						d.getHeight()));
				UIUtils.setBackground(imageView,
						new BitmapDrawable(context.getResources(), newBitmap));
				// A crop that keeps the whole bitmap returns bMap itself, which is now shown.
				if (newBitmap != bMap && !bMap.isRecycled()) {
					bMap.recycle();
				}
			} else {
				Bitmap newBitmap = bMap;
				// Only bitmaps smaller than the target in either dimension are stretched to
				// exactly that size, and the source is then recycled; larger ones are shown as
				// they are and fitted by FIT_CENTER.
				if (bMap.getWidth() < d.getWidth()
						|| bMap.getHeight() < d.getHeight()) {
					newBitmap = UIUtils.scaleBitmap(bMap, d.getWidth(),
							d.getHeight(), bMap.getWidth(), bMap.getHeight());
					if (!bMap.isRecycled()) {
						bMap.recycle();
					}
				}
				imageView.setPadding(0, 0, 0, 0);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageBitmap(newBitmap);
				UIUtils.setBackground(
						imageView,
						new ColorDrawable(context.getResources().getColor(
								R.color.start_page_item_bg)));
			}
		}
	}

	public static Bitmap textAsBitmap(String text, int bgColor, int textColor,
			float textSize) {
		if (text == null) {
			text = "";
		}
		Bitmap bitmap = null;
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Align.LEFT);
		float baseline = 0;
		// Both sizes round to the nearest pixel; ascent is negative, so -ascent is the distance
		// from the top to the baseline, and height adds the descent below it.
		int width = (int) (textPaint.measureText(text) + 0.5f);
		baseline = (int) (-textPaint.ascent() + 0.5f);
		int height = (int) (baseline + textPaint.descent() + 0.5f);
		// Null or empty text measures 0 wide, so no bitmap is made and null is returned.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(text, 0, baseline, textPaint);
		}
		return bitmap;
	}

}
