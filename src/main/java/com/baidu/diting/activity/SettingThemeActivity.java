/*
 * Shows two tabs: one picks the app theme through a cover-flow gallery kept in step with a radio
 * group, the other sets the keyboard background and shows a scaled snapshot of a T9 keyboard.
 * onCreate builds the tabs through initActionBar, which also wires the gallery and the keyboard
 * skin tab, and onResume restores the tips badge and the skin button highlight. Gallery selection
 * and radio checks drive each other, with guards that stop the echo. A checked radio makes
 * CurrentThemeHolder load that theme by index, then repaints the action bar. The keyboard preview
 * is drawn from a pre-draw listener once the keyboard is measured, and drawn again after a skin is
 * picked or reset.
 */
package com.baidu.diting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.dialer.keyboard.KeyboardThemeManager;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.common.widget.FancyCoverFlow;
import com.daldato.common.widget.FancyCoverFlowAdapter;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.keyboard.T9Keyboard;

import java.io.File;

/**
 * Relies on the actionBar and themeResources fields of ActionBarThemeActivity; themeResources is
 * replaced here whenever a new theme finishes loading.
 */
public class SettingThemeActivity extends ActionBarThemeActivity implements View.OnClickListener {

    private static final String THEME_TAB_TAG = "theme";

    private static final String KEYBOARD_SKIN_TAB_TAG = "keyboard_skin";

    private FancyCoverFlow skinGallery;

    /**
     * Assigned near the end of initSkinGallery; the gallery and view click listeners set up
     * earlier in that method read it only when they fire.
     */
    RadioGroup themeSwitchGroup;

    /**
     * onActivityResult acts only on results carrying this request code and ignores all others.
     */
    public static final int PICK_SKIN_REQUEST_CODE = 1;

    /**
     * Key of the result extra whose non-empty value is taken as a successful skin pick.
     */
    public static final String SKIN_PATH_EXTRA = "skin_path";

    private TabHost tabHost;

    private View pickImageButton;

    private View defaultSkinButton;

    private View previewTopView;

    private ImageView previewMiddleView;

    private View previewBottomView;

    private View keyboardPreviewLayout;

    private T9Keyboard keyboard;

    /**
     * Badge on the keyboard tab, shown while Preferences reports tips enabled and hidden for good
     * on the first switch to that tab.
     */
    private View newTipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported once per creation, including recreation after a configuration change.
        StatWrapper.event(SettingThemeActivity.this, "dx_more_theme",
                "theme", 1);
        setContentView(R.layout.diting_setting_theme_activity);

        // Must follow setContentView, since every view lookup below searches the inflated layout.
        initActionBar();
    }

    private void initActionBar() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id, outside a TabActivity, needs setup() before tabs can be added.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(THEME_TAB_TAG)
                .setIndicator(createTabIndicator(R.string.setting_theme_tab_title))
                .setContent(R.id.setting_theme_tab));
        tabHost.addTab(tabHost.newTabSpec(KEYBOARD_SKIN_TAB_TAG)
                .setIndicator(createTabIndicator(R.string.setting_keyboard_skin_tab_title))
                .setContent(R.id.setting_keyboard_skin_tab));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (KEYBOARD_SKIN_TAB_TAG.equals(tabId)) {
                    // Only acts while the badge shows: storing false keeps onResume from showing
                    // it again.
                    if (newTipsView.getVisibility() == View.VISIBLE) {
                        Preferences.setShowKeyboardTips(false);
                        newTipsView.setVisibility(View.GONE);
                    }
                    StatWrapper.event(SettingThemeActivity.this,
                            "dx_click_keyboard_skin_tab",
                            "tab_change", 1);
                    // Not forced, so the snapshot is only built on the first visit; later visits
                    // keep the image already shown.
                    renderKeyboardPreview(false);
                } else {
                    StatWrapper.event(SettingThemeActivity.this,
                            "dx_click_theme_tab",
                            "tab_change", 1);
                }
            }
        });

        // Looked up here, before the user can switch tabs, because the tab listener above reads
        // it.
        newTipsView = findViewById(R.id.new_tips_iv);
        initSkinGallery(findViewById(R.id.setting_theme_tab));
        initKeyboardSkinTab(findViewById(R.id.setting_keyboard_skin_tab));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only turns the badge on; hiding it is left to the tab listener.
        if (Preferences.isShowKeyboardTips()) {
            newTipsView.setVisibility(View.VISIBLE);
        }

        // A stored background means a custom image is in use, so the pick button gets the blue
        // highlight; otherwise the default button does.
        boolean hasBackground = KeyboardThemeManager.hasBackground();
        highlightSkinButton(hasBackground);
    }

    /**
     * Each branch gives the blue selector to exactly one button and the plain selector to the
     * other.
     */
    private void highlightSkinButton(boolean hasBackground) {
        if (hasBackground) {
            pickImageButton.setBackgroundResource(R.drawable.setting_keyboard_skin_blue_btn_selector);
            defaultSkinButton.setBackgroundResource(R.drawable.setting_keyboard_skin_btn_selector);
        } else {
            defaultSkinButton.setBackgroundResource(R.drawable.setting_keyboard_skin_blue_btn_selector);
            pickImageButton.setBackgroundResource(R.drawable.setting_keyboard_skin_btn_selector);
        }
    }

    private void initKeyboardSkinTab(View tabRoot) {
        pickImageButton = tabRoot.findViewById(R.id.pick_image_btn);
        pickImageButton.setOnClickListener(this);

        defaultSkinButton = tabRoot.findViewById(R.id.default_skin_btn);
        defaultSkinButton.setOnClickListener(this);

        // Looked up from the activity rather than tabRoot; all preview views share the one content
        // layout.
        previewTopView = findViewById(R.id.preview_skin_top_iv);
        previewBottomView = findViewById(R.id.preview_skin_bottom_iv);
        previewMiddleView = (ImageView) findViewById(R.id.preview_skin_middle_iv);
        keyboardPreviewLayout = findViewById(R.id.keyboard_skin_preview_layout);

        keyboard = (T9Keyboard) findViewById(R.id.keyboard_t9);
        // Vibration and type switching are turned off because this keyboard only serves as the
        // source that updatePreviewLayout draws into a bitmap.
        keyboard.setVibrateEnabled(false);
        keyboard.setEnableChangeType(false);
        keyboard.setBottomLineColor(R.color.keyboard_t9_separator);
        keyboard.onThemeChanged();
    }

    /**
     * force is true after a skin change so a new snapshot replaces the old; false skips the work
     * when a snapshot is already visible.
     */
    private void renderKeyboardPreview(boolean force) {
        if (force || previewMiddleView.getVisibility() != View.VISIBLE) {
            // Retry on each pre-draw until the keyboard has been measured
            keyboard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    boolean success = updatePreviewLayout();
                    if (success) {
                        // The listener stays registered, running every frame, until a snapshot
                        // succeeds.
                        keyboard.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // Returning true lets the current frame draw either way.
                    return true;
                }
            });
        }
    }

    /**
     * Scales the top bar, keyboard snapshot and bottom bar to fit the preview area. Example: top
     * bar 600 wide and 100 high, bottom bar 50 high, keyboard 1080x800, preview 540x1000: scale
     * 1.8 gives top 1080x180 and bottom height 90; widthScale 2.0 beats heightScale 1.07, so the
     * views become 540x90, 540x400, 540x45 and the layout 550 wide.
     */
    private boolean updatePreviewLayout() {
        boolean successful = false;
        try {
            int previewHeight = keyboardPreviewLayout.getMeasuredHeight();
            int previewWidth = keyboardPreviewLayout.getMeasuredWidth();

            int topWidth = getResources().getDrawable(R.drawable.preview_skin_top_bg).getIntrinsicWidth();
            int topHeight = getResources().getDrawable(R.drawable.preview_skin_top_bg).getIntrinsicHeight();
            int availableKeyboardWidth = keyboard.getMeasuredWidth();
            int availableKeyboardHeight = keyboard.getMeasuredHeight();
            int bottomWidth = getResources().getDrawable(R.drawable.preview_skin_bottom_bg).getIntrinsicWidth();
            int bottomHeight = getResources().getDrawable(R.drawable.preview_skin_bottom_bg).getIntrinsicHeight();

            // First scale stretches the top bar to the keyboard's width; the bottom bar uses the
            // same factor.
            float scale = (float) availableKeyboardWidth / (float) topWidth;

            int scaledTopWidth = (int) (topWidth * scale);
            int scaledTopHeight = (int) (topHeight * scale);
            int scaledBottomWidth = (int) (bottomWidth * scale);
            int scaledBottomHeight = (int) (bottomHeight * scale);

            // The larger shrink factor is kept so the stacked top, keyboard and bottom fit the
            // preview in both width and height.
            float widthScale = availableKeyboardWidth / (float) previewWidth;
            float heightScale = (scaledTopHeight + availableKeyboardHeight + scaledBottomHeight) / (float) previewHeight;
            if (widthScale > heightScale) {
                scale = widthScale;
            } else {
                scale = heightScale;
            }

            // A zero measured size means the keyboard is not laid out yet; returning false makes
            // the pre-draw listener try again next frame.
            if (availableKeyboardWidth > 0 && availableKeyboardHeight > 0) {
                Bitmap bitmap = Bitmap.createBitmap(availableKeyboardWidth, availableKeyboardHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The keyboard paints itself with its skin into the off-screen bitmap, which
                // becomes the middle preview image.
                keyboard.drawWithSkin(canvas);
                previewMiddleView.setVisibility(View.VISIBLE);
                previewMiddleView.setImageBitmap(bitmap);

                setViewSize(previewTopView, (int) (scaledTopWidth / scale), (int) (scaledTopHeight / scale));
                setViewSize(previewBottomView, (int) (scaledBottomWidth / scale), (int) (scaledBottomHeight / scale));
                setViewSize(previewMiddleView, (int) (availableKeyboardWidth / scale), (int) (availableKeyboardHeight / scale));
                // The width is the scaled top width plus 10 px.
                setViewSize(keyboardPreviewLayout, (int) (scaledTopWidth / scale) + 10, ViewGroup.LayoutParams.MATCH_PARENT);
                successful = true;
            }
        } catch (Exception e) {
            // Any failure is only logged and reported as false, so the listener retries on the
            // next frame.
            e.printStackTrace();
        }

        return successful;
    }

    private void setViewSize(View view, int width, int height) {
        // A null view is skipped; a non-null view must already have layout params.
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    private View createTabIndicator(int titleId) {
        // A fresh indicator is inflated for each tab, so the two titles do not share a view.
        View indicator = getLayoutInflater().inflate(R.layout.firewall_tabs, null);
        TextView title = (TextView) indicator.findViewById(R.id.title);
        title.setText(titleId);
        return indicator;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeChanged() {
        // Reads the theme's action bar background from themeResources, so that field must hold the
        // new theme before this is called.
        actionBar.setBackgroundDrawable(themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_image_btn:
                StatWrapper.event(SettingThemeActivity.this,
                        "dx_click_keyboard_skin_custom",
                        "keyboard_skin_change", 1);
                SettingKeyBoardSkinActivity.launch(SettingThemeActivity.this);
                break;

            case R.id.default_skin_btn:
                StatWrapper.event(SettingThemeActivity.this,
                        "dx_click_keyboard_skin_default",
                        "keyboard_skin_change", 1);
                // Clears the stored background, forces a new snapshot and moves the highlight back
                // to the default button.
                KeyboardThemeManager.getInstance(this).setBackground((Bitmap) null);
                renderKeyboardPreview(true);
                Toast.makeText(this, R.string.set_skin_suc_txt, Toast.LENGTH_LONG).show();
                highlightSkinButton(false);

                try {
                    // The path is joined by plain concatenation, so the directory string is
                    // expected to end with a separator; delete failures are only logged.
                    File file = new File(KeyboardThemeManager.getBackgroundDirectory() + "keyboard_background.png");
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_SKIN_REQUEST_CODE) {
            // A non-empty skin path refreshes the preview and shows success; a cancel stays
            // silent; any other result shows the failure message. The button highlight is
            // refreshed by onResume, which runs after this on return.
            if (resultCode == RESULT_OK && data != null) {
                String skinPath = data.getStringExtra(SKIN_PATH_EXTRA);
                if (!TextUtils.isEmpty(skinPath)) {
                    renderKeyboardPreview(true);
                    Toast.makeText(this, R.string.set_skin_suc_txt, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, R.string.set_skin_failed_txt, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initSkinGallery(View rootView) {
        actionBar.setTitle(R.string.setting_skin);
        // The current theme index serves both as the gallery position and as the offset from
        // skin_default to its radio button id.
        int selectId = CurrentThemeHolder.getInstance(this).getCurrentTheme();
        ChangeSkinAdapter skinAdapter = new ChangeSkinAdapter();
        skinGallery = (FancyCoverFlow) rootView.findViewById(R.id.skin_gallery);
        skinGallery.setAdapter(skinAdapter);
        skinGallery.setReflectionEnabled(true);
        skinGallery.setReflectionRatio(0.02f);
        skinGallery.setReflectionGap(0);
        // Selects the current theme before the selection listener below is registered.
        skinGallery.setSelection(selectId);
        skinGallery.setAnimationDuration(1000);
        skinGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Theme radio button ids are consecutive, starting at skin_default
                if (themeSwitchGroup.getCheckedRadioButtonId() - R.id.skin_default != position) {
                    // Checking the radio fires onCheckedChanged, which loads the theme. Example:
                    // position 1 while skin_black (offset 1) is checked matches, so nothing
                    // happens.
                    RadioButton radioButton = (RadioButton) themeSwitchGroup.findViewById(R.id.skin_default + position);
                    radioButton.setChecked(true);
                    StatWrapper.event(SettingThemeActivity.this,
                            "dx_more_theme_changed",
                            "th_change", 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rootView.findViewById(R.id.skin_blue_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatWrapper.event(SettingThemeActivity.this,
                        "dx_more_theme_changed",
                        "th_change", 1);
                RadioButton radioButton = (RadioButton) themeSwitchGroup.findViewById(R.id.skin_default);
                radioButton.setChecked(true);
            }
        });
        rootView.findViewById(R.id.skin_black_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatWrapper.event(SettingThemeActivity.this,
                        "dx_more_theme_changed",
                        "th_change", 1);
                RadioButton radioButton = (RadioButton) themeSwitchGroup.findViewById(R.id.skin_black);
                radioButton.setChecked(true);
            }
        });
        // Assigned only after the gallery and view click listeners above exist; they read it when
        // they fire.
        themeSwitchGroup = (RadioGroup) rootView.findViewById(R.id.rg_theme_switch);
        // Checked before the listener is set, so the initial state does not trigger a theme load.
        themeSwitchGroup.check(selectId + R.id.skin_default);
        themeSwitchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked child's index is the theme index passed to loadTheme; every child is
                // cast to RadioButton.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (((RadioButton) group.getChildAt(i)).getId() == checkedId) {
                        CurrentThemeHolder.getInstance(SettingThemeActivity.this)
                                .loadTheme(i, new CurrentThemeHolder.LoadThemeCallback() {
                            @Override
                            public void onThemeReady() {
                                try {
                                    // Fresh resources are fetched first because onThemeChanged
                                    // reads themeResources; any exception is only logged.
                                    themeResources = CurrentThemeHolder.getInstance(SettingThemeActivity.this).getThemeResources();
                                    onThemeChanged();
                                    actionBar.setDisplayShowTitleEnabled(false);
                                    actionBar.setDisplayShowTitleEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Skipped when the gallery already shows this item, which stops the
                        // gallery and radio group from re-triggering each other.
                        if (skinGallery.getSelectedItemPosition() != i) {
                            skinGallery.setSelection(i, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Two items; each position is the theme index and the offset from skin_default used by the
     * radio group.
     */
    public class ChangeSkinAdapter extends FancyCoverFlowAdapter {

        private int[] skinDrawables = {R.drawable.skin_blue, R.drawable.skin_black};

        @Override
        public Object getItem(int position) {
            return getSkinDrawable(position);
        }

        @Override
        public int getCount() {
            return skinDrawables.length;
        }

        public Integer getSkinDrawable(int position) {
            // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
            return skinDrawables[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getCoverFlowItem2(int i, View reuseableView, ViewGroup viewGroup) {
            ImageView imageView = null;

            if (reuseableView != null) {
                imageView = (ImageView) reuseableView;
            } else {
                imageView = new ImageView(viewGroup.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(skinGallery.getHeight() / 2, skinGallery.getHeight()));
                skinGallery.setSpacing((int) (skinGallery.getWidth() / 2 * skinGallery.getUnselectedScale()) * -1);
                if (skinGallery.getHeight() == 0) {
                    // Asked while the gallery is first measured, the item gets no size: the items
                    // are made again once the gallery is laid out.
                    skinGallery.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            imageView.setImageResource(getSkinDrawable(i));
            return imageView;
        }
    }
}
