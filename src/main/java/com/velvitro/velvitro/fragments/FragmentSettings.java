/*
 * Declares an activity that adds no behaviour of its own.
 */
package com.velvitro.velvitro.fragments;

import android.app.Activity;

public class FragmentSettings extends Activity {
	
}
