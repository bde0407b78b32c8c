/*
 * Empty Activity subclass that adds nothing to Activity.
 */
package com.beldanex.fans.router;

import android.app.Activity;

public class BaseActivity extends Activity {
}
