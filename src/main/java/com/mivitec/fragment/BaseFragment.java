package com.mivitec.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the home screen's tabs.
 */
public class BaseFragment extends Fragment {
}
