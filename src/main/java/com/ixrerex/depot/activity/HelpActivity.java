package com.ixrerex.depot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrerex.depot.R;

/**
 * A static help page. It reuses the login tip's back icon id, and tapping that icon closes the
 * page without setting a result.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    private ImageView iv_login_tip_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        iv_login_tip_back = (ImageView) findViewById(R.id.iv_login_tip_back);
        iv_login_tip_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_login_tip_back:
                finish();
                break;
        }
    }
}
