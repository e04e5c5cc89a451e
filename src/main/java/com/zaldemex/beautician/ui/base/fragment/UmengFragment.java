package com.zaldemex.beautician.ui.base.fragment;

import android.support.v4.app.Fragment;

/**
 * @Title: UmengFragment.java
 */
public class UmengFragment extends Fragment{
}
