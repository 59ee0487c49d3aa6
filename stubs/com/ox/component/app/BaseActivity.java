// Stand-in for the maker's com.ox.component.app.BaseActivity (not served by any registry): the
// base activity of the maker's screens, here a plain Activity.
package com.ox.component.app;

import android.app.Activity;

public class BaseActivity extends Activity {
}
