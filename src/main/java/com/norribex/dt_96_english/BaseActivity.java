package com.norribex.dt_96_english;

import com.trello.rxlifecycle.components.support.RxFragmentActivity;

/**
 * Base of the app's screens: a FragmentActivity whose requests end with it (bindToLifecycle).
 */
public class BaseActivity extends RxFragmentActivity {
}
