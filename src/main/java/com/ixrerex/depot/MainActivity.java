package com.ixrerex.depot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.ixrerex.depot.fragment.IndexFragment;
import com.ixrerex.depot.fragment.MyFragment;
import com.ixrerex.depot.fragment.SearchFragment;

/**
 * The main screen: the home, stock and me tabs. Each tab's fragment is made once, on its first
 * showing, and the tabs are switched by showing one and hiding the others.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private Fragment indexFragment;
    private Fragment searchFragment;
    private Fragment myFragment;
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(this);
        rg_tab.check(R.id.rb_index);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_index:
                if (indexFragment == null) {
                    indexFragment = IndexFragment.newInstance();
                }
                show(indexFragment);
                break;
            case R.id.rb_search:
                if (searchFragment == null) {
                    searchFragment = SearchFragment.newInstance();
                }
                show(searchFragment);
                break;
            case R.id.rb_my:
                if (myFragment == null) {
                    myFragment = MyFragment.newInstance();
                }
                show(myFragment);
                break;
        }
    }

    private void show(Fragment fragment) {
        // RadioGroup.check reports the same choice twice
        if (fragment == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
        current = fragment;
    }
}
