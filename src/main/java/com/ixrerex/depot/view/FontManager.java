/*
 * Walks a view tree and sets one typeface, loaded from the activity's assets, on each TextView it
 * reaches, descending into ViewGroups through the two private overloads that call each other. The
 * public set2Gotham overloads always pass the single enum constant, so every call uses the same
 * font file.
 */
package com.ixrerex.depot.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontManager {

    enum MyFontType {
        Microsoft_arial("fonts/Gotham-Book.ttf");

        public String assets;

        MyFontType(String assets) {
            this.assets = assets;
        }
    }

    private static void changeFonts(View viewTree, Activity activity, MyFontType fontType) {
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), fontType.assets);
        if (viewTree instanceof TextView) {
            ((TextView) viewTree).setTypeface(myTypeface);
        } else if (viewTree instanceof Button) {
            ((Button) viewTree).setTypeface(myTypeface);
        } else if (viewTree instanceof EditText) {
            ((EditText) viewTree).setTypeface(myTypeface);
        } else if (viewTree instanceof ViewGroup) {
            // The cast makes Java pick the ViewGroup overload, which loops over the children;
            // without it this call would pick this same method again and never return.
            changeFonts((ViewGroup) viewTree, activity, fontType);
        }
    }

    private static void changeFonts(ViewGroup viewTree, Activity activity, MyFontType fontType) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            changeFonts(child, activity, fontType);
        }
    }

    public static void set2Gotham(View viewTree, Activity activity) {
        changeFonts(viewTree, activity, MyFontType.Microsoft_arial);
    }

    /**
     * A ViewGroup argument goes straight to the child loop, so only its descendants are checked.
     */
    public static void set2Gotham(ViewGroup viewTree, Activity activity) {
        changeFonts(viewTree, activity, MyFontType.Microsoft_arial);
    }
}
