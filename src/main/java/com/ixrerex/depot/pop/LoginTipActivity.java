/*
 * Shows a fixed tip page from its layout. The back image is the only view wired up, and tapping it
 * finishes the activity and returns to the previous screen.
 */
package com.ixrerex.depot.pop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrerex.depot.R;

public class LoginTipActivity extends Activity implements View.OnClickListener {

    private ImageView iv_login_tip_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tip);

        iv_login_tip_back = (ImageView) findViewById(R.id.iv_login_tip_back);
        iv_login_tip_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back image registers this listener, so the single case covers every click this
        // screen receives.
        switch (view.getId()) {
            case R.id.iv_login_tip_back:
                finish();
                break;
        }
    }
}
