/*
 * Builds a full-width list footer row from an inflated layout with a progress bar and a text
 * label, and switches both by one of four states. Each setState call first clears the row's click
 * listener, so a caller that wants taps, such as a retry after a network error, must attach its
 * listener after setting the state.
 */
package com.ixrerex.depot.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerex.depot.R;

/**
 * The footer row of a paged list: loading, the end, or a network error to tap for a retry.
 */
public class LoadingFooter extends LinearLayout {
    private State mState = State.Normal;
    private final ProgressBar pb_loading;
    private final TextView tv_loading;

    public LoadingFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_footer, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        // Setting the state here gives a new footer empty text and a hidden spinner.
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        setOnClickListener(null);
        // The spinner shows only while loading; every other state hides it with GONE, so it takes
        // no space in the row.
        pb_loading.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        switch (state) {
            case Loading:
                tv_loading.setText(R.string.footer_loading);
                break;
            case TheEnd:
                tv_loading.setText(R.string.footer_the_end);
                break;
            case NetWorkError:
                tv_loading.setText(R.string.footer_network_error);
                break;
            default:
                tv_loading.setText("");
                break;
        }
    }

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }
}
