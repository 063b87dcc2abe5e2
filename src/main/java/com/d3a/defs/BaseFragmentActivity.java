package com.d3a.defs;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the controller screens that host support fragments (dialogs, pagers, support lists).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
