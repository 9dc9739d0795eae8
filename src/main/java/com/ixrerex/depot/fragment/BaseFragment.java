package com.ixrerex.depot.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the home and stock tabs.
 */
public class BaseFragment extends Fragment {
}
