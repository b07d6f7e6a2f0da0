/*
 * Themed activity that hosts one support Fragment whose class name arrives as a string extra.
 * onCreate sets the layout and keeps the title bar for theming, then calls loadFragment to read
 * the intent. With no class name, the activity finishes. Otherwise the optional bundle supplies
 * the title text and becomes the fragment's arguments, and the fragment is created by reflection
 * and placed in the content container.
 */
package com.daldato.dxbb.preference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.theme.ThemeActivity;
import com.baidu.android.theme.ThemeUtil;
import com.daldato.dxbb.R;

/**
 * 只允许与Fragment配合使用<br />
 * Intent构造方式：
 * <pre>
 * Intent intent = new Intent(this, SetIntervalFragmentActivity.class);
 * intent.putExtra(&quot;fragment&quot;, &quot;package.FragmentClassName&quot;);
 * Bundle bundle = new Bundle();
 * bundle.putString(SetIntervalFragmentActivityPreference.EXTRA_FRAGMENT_TITLE, &quot;testing...&quot;);
 * intent.putExtra(&quot;bundle&quot;, bundle);
 * startActivity(intent);
 * </pre>
 */
public class SetIntervalFragmentActivity extends ThemeActivity {

    /**
     * Extra key for the fully qualified Fragment class name; SetIntervalFragmentActivityPreference
     * fills it from mClassName.
     */
    public static final String EXTRA_FRAGMENT = "fragment";

    /**
     * Extra key for the Bundle that carries the title and is handed to the fragment as its
     * arguments.
     */
    public static final String EXTRA_BUNDLE = "bundle";

    private View titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diting_time_interval_setting_layout);

        titleBar = findViewById(R.id.titlebar);
        loadFragment();
    }

    private void loadFragment() {
        try {
            String fragClassName = getIntent().getStringExtra(EXTRA_FRAGMENT);
            if (TextUtils.isEmpty(fragClassName)) {
                finish();
            } else {
                Bundle args = getIntent().getBundleExtra(EXTRA_BUNDLE);
                // Without the bundle, the title is neither set nor clickable, and the fragment
                // gets null arguments.
                if (args != null) {
                    TextView titleView = (TextView) findViewById(R.id.title);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    titleView.setText(args.getString(SetIntervalFragmentActivityPreference.EXTRA_FRAGMENT_TITLE));
                }
                // The named class needs a public no-argument constructor and must be a support
                // Fragment. Any failure, such as ClassNotFoundException or ClassCastException, is
                // caught below, printed, and ends the activity.
                Fragment frag = (Fragment) Class.forName(fragClassName).newInstance();
                frag.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, frag)
                        .commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onThemeChanged() {
        ThemeUtil.setViewBackground(themeResources, titleBar,
                R.drawable.theme_public_main_action_bar_background, "set_time_interval");
    }
}
