/*
 * An empty Activity subclass; every behaviour comes from Activity unchanged.
 */
package com.solrolor.eservice;

import android.app.Activity;

public class TestActivity extends Activity {
}
