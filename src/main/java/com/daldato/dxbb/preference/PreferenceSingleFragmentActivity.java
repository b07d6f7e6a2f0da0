/*
 * Empty subclass that only gives SingleFragmentActivity a name in this package.
 */
package com.daldato.dxbb.preference;

public class PreferenceSingleFragmentActivity extends SingleFragmentActivity {
}
