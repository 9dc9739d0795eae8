/*
 * Callback contract for asking a list to load its next page.
 */
package com.evlavo;

import android.view.View;

public interface OnListLoadNextPageListener {
    /**
     * @param view 当前的view
     */
    void onLoadNextPage(View view);
}
