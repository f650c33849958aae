package com.fenribex.view.layout;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * OnGlobalLayoutListener for a ViewGroup in charge of a list of thumbnails.
 * Once the measured size of the given view is known, every direct child of
 * the container is resized:
 * 
 * <ol>
 *   <li>in landscape, three columns in a single row;</li>
 *   <li>in portrait, two columns in two rows, where the first thumbnail
 * 		 takes the full width.</li>
 * </ol>
 * 
 * Implement the abstract method to adjust every thumbnail once its size
 * has been calculated.
 */
public abstract class ThumbnailsGlobalLayoutListener 
	implements ViewTreeObserver.OnGlobalLayoutListener
{
	private View view;
	private ViewGroup container;
	private ViewGroup.MarginLayoutParams containerParams;
	// ========================================================================
	
	/**
	 * Creates a new object.
	 * 
	 * @param view a View. Used to get its size.
	 * @param container a ViewGroup. Used to resize its children.
	 * @param containerParams a MarginLayoutParams. Used to take into account
	 * 		the margins of the ViewGroup 
	 */
	public ThumbnailsGlobalLayoutListener(View view, ViewGroup container, 
		ViewGroup.MarginLayoutParams containerParams)
	{
		this.view = view;
		this.container = container;
		this.containerParams = containerParams;
	}
	// ------------------------------------------------------------------------
	
	/**
	 * Computes the height for the child thumbnails.
	 * 
	 * @param parentHeight height of the ViewGroup
	 * @param rows number of rows on the layout
	 * @return height that the child thumbnails must have
	 */
	private int calculateChildHeight(int parentHeight, int rows)
	{
		// Integer division truncates. For example, height 1000 with margins 20 + 20 over 2 rows
		// gives 480.
		return (parentHeight - containerParams.topMargin - containerParams.bottomMargin) / rows;
	}
	// ------------------------------------------------------------------------
	
	/**
	 * Computes the width for the child thumbnails.
	 * 
	 * @param parentWidth width of the ViewGroup
	 * @param cols number of columns on the layout
	 * @return width that the child thumbnails must have
	 */
	private int calculateChildWidth(int parentWidth, int cols)
	{
		// For example, width 1080 with margins 10 + 10 over 3 columns gives 1060 / 3 = 353, and
		// the remainder is dropped.
		return (parentWidth - containerParams.leftMargin - containerParams.rightMargin) / cols;
	}
	// ------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@Override
	public void onGlobalLayout() 
	{
		/* Calculate the sizes for the preview images */
		int totalWidth = view.getMeasuredWidth();
		int totalHeight = view.getMeasuredHeight();

		// A zero size means the view is not measured yet. Returning here leaves the listener
		// registered, so it runs again on the next layout pass.
		if (totalWidth == 0 || totalHeight == 0)
		{
			return;
		}

		// A square view counts as portrait.
		boolean isLandscape = totalWidth > totalHeight;

		// handle the first thumbnail specially
		int standardColumns = isLandscape ? 3 : 2;
		// The row count is fixed however many children there are, so in portrait every child gets
		// half the height.
		int standardRows = isLandscape ? 1 : 2;

		for (int i = 0, 
				childCount = container.getChildCount();
				i < childCount;
				i++)
		{
			View child = container.getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			boolean specialElement = i == 0;

			// In landscape the first child is sized like the others, but it is still reported as
			// special to the callback.
			boolean adaptFirstThumbnail = !isLandscape && specialElement;
			if (adaptFirstThumbnail) 
			{
				// the first thumbnail takes the full width in portrait mode
				params.width = calculateChildWidth(totalWidth, 1);
			} 
			else 
			{
				params.width = calculateChildWidth(totalWidth, standardColumns);
			}

			params.height = calculateChildHeight(totalHeight, standardRows);

			// Called before the params are applied to the child.
			onThumbnailViewLayoutCalculated(child, params.width, params.height, specialElement);

			child.setLayoutParams(params);
		}

		//remove the observer to avoid it being called later again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
		{
			//noinspection deprecation
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} 
		else 
		{
			// Removing the listener makes the resize run once per registration. The non-deprecated
			// name exists from API 16.
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
	// ========================================================================

	/**
	 * Called for every thumbnail once its layout has been calculated.
	 * 
	 * @param thumbnail the View whose layout has been calculated
	 * @param newWidth width calculated for the view
	 * @param newHeight height calculated for the view
	 * @param specialThumbnail <b>true</b> if the current thumbnail is the special one
	 */
	public abstract void onThumbnailViewLayoutCalculated(View thumbnail, int newWidth, int newHeight, boolean specialThumbnail);
}
