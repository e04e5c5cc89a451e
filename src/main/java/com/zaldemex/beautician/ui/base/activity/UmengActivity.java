/*
 * Base activity on the support ActionBarActivity; its onCreate only forwards to the superclass, so
 * subclasses get the standard behaviour.
 */
package com.zaldemex.beautician.ui.base.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * @Title: UmengActivity.java
 */
public class UmengActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
