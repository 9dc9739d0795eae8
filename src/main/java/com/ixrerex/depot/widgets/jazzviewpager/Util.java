/*
 * Converts dp to pixels with the resources' display metrics and cuts off the fraction, so 3 dp at
 * density 1.5 gives 4.
 */
package com.ixrerex.depot.widgets.jazzviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	
	//converts dp to px
	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}
}
