/*
 * Presents the first-run guide with a user-protocol agreement page and, on first run, asks the
 * launcher to add a home-screen shortcut. onActivityCreated finds the pager in the activity layout
 * and fills it with the pages from createPages. It then runs the shortcut check, which consults a
 * preference flag and two launcher content providers. The agreement page wires the close button,
 * the protocol link and the agree checkbox, whose state enables or disables close. Closing records
 * agreement, turns the guide off and either swaps in the dual-SIM setup fragment or removes this
 * fragment.
 */
package com.daldato.dxbb.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.ui.DualInitFragment;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指引帮助页面
 */
public class NewFeatureFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager guidePager;
    private LinearLayout dotContainer;
    private CheckBox agreeCheckBox;
    /**
     * Indicator images in page order, which the page-change listener updates only when the list is
     * non-null and long enough.
     */
    private List<ImageView> dots;
    /**
     * Close button of the agreement page, whose enabled state follows the agree checkbox.
     */
    private View closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are later looked up through the activity rather than this returned view, so their
        // ids have to be unique within the activity.
        return inflater.inflate(R.layout.new_version_introduction, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        guidePager = (ViewPager) activity.findViewById(R.id.guide_pager);
        dotContainer = (LinearLayout) activity.findViewById(R.id.dot_container);

        GuidePagerAdapter adapter = new GuidePagerAdapter(createPages());
        guidePager.setAdapter(adapter);

        // Marks the selected dot checked and the rest unchecked; with three dots, selecting page 1
        // leaves only the second checked. With no dots, or no more dots than the selected index,
        // nothing changes.
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if (null != dots && dots.size() > arg0) {
                    for (int i = 0; i < dots.size(); i++) {
                        if (i == arg0) {
                            dots.get(i).setImageResource(R.drawable.guide_dot_checked);
                        } else {
                            dots.get(i).setImageResource(R.drawable.guide_dot_unchecked);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Runs each time the activity is created, after the pager is set up, but acts only while
        // the preference flag is unset.
        this.createShortcutIfNeeded();

    }

    /**
     * Builds three dots, the first one checked, and appends them to the container in that order.
     */
    private void addDots() {
        dots = new ArrayList<ImageView>();
        dots.add(createDot(true));
        dots.add(createDot(false));
        dots.add(createDot(false));

        for (ImageView v : dots) {
            dotContainer.addView(v);
        }
    }

    /**
     * Each dot gets 10 dp of left and right margin, converted to pixels for the activity's
     * density.
     */
    private ImageView createDot(boolean checked) {
        Activity activity = getActivity();
        int padding = SystemUtils.dipToPx(activity, 10f);
        ImageView img = new ImageView(activity);
        img.setImageResource(checked ? R.drawable.guide_dot_checked
                : R.drawable.guide_dot_unchecked);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        img.setLayoutParams(params);
        return img;
    }

    /**
     * The flag is marked even when an existing shortcut was found, so the provider queries and the
     * broadcast run at most once while the flag stays set. The broadcast carries the app name, the
     * launcher icon, an intent opening DXbbActivity and a request for no duplicate.
     */
    private void createShortcutIfNeeded() {
        // 增加默认创建快捷方式
        if (!Preferences.isShortcutCreated()) {
            DebugLog.debug("create shortcut preferences is null");
            boolean isShortcutExsit = isShortcutExists();
            if (!isShortcutExsit) {
                DebugLog.debug("create shortcut preferences is isShortcutExsit = false");
                Activity activity = getActivity();
                Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // 获取当前应用名称,快捷方式名称
                String title = getResources().getString(R.string.app_name);
                // 设置快捷方式名称
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                // 设定快捷方式是否可以产生重复(true为可以,false为不可以)
                addShortcutIntent.putExtra("duplicate", false);

                Intent it = new Intent(activity, DXbbActivity.class);
                // 设置快捷图标
                Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(activity,
                        R.drawable.ic_launcher);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                // 设置快捷方式动作
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
                activity.sendBroadcast(addShortcutIntent);
            }
            Preferences.markShortcutCreated();
        }
    }

    /**
     * Searches the favorites table of the launcher2 provider and, if nothing matches, the launcher
     * provider, looking for rows whose intent text contains this activity's component. The
     * component string is URI-encoded with '/' left unescaped. Any exception is printed and
     * counted as not found, and each cursor is closed in finally.
     */
    private boolean isShortcutExists() {
        boolean isInstallShortcut = false;
        final Uri AUTHORITY_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        String className = new ComponentName(getActivity(), DXbbActivity.class.getName())
                .flattenToShortString();
        Cursor cursor = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            cursor = cr.query(AUTHORITY_URI,
                    new String[] {
                            "title", "intent"
                    },
                    " intent like '%component=" + Uri.encode(className, "/") + "%'", null, null);
            if (null != cursor && cursor.getCount() > 0) {
                isInstallShortcut = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // The second query runs only when the first found no row or threw.
        if (!isInstallShortcut) {
            try {
                cursor = getActivity().getContentResolver().query(
                        Uri.parse("content://com.android.launcher.settings/favorites?notify=true"),
                        new String[] {
                                "title", "intent"
                        },
                        " intent like '%component=" + Uri.encode(className, "/") + "%'", null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    isInstallShortcut = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return isInstallShortcut;
    }

    /**
     * Only the last page gets listeners, and other layouts are returned as inflated. Close and the
     * agree link both go to onClick; ticking the checkbox enables close and unticking disables it.
     */
    private View inflatePage(LayoutInflater inflater, int layoutId, boolean isLast) {
        View v = inflater.inflate(layoutId, null);
        if (isLast) {
            closeButton = v.findViewById(R.id.close);
            closeButton.setOnClickListener(this);
            View agreeButton = v.findViewById(R.id.agree_user_protocol);
            agreeButton.setOnClickListener(this);
            agreeCheckBox = (CheckBox) v.findViewById(R.id.agree_user_check);
            agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    if (arg1) {
                        closeButton.setEnabled(true);
                    } else {
                        closeButton.setEnabled(false);
                    }
                }
            });
        }
        return v;
    }

    /**
     * Holds a single page, the last-page layout, so the pager shows only the agreement page.
     */
    private List<View> createPages() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<View> pages = new ArrayList<View>();
        pages.add(inflatePage(inflater, R.layout.guide_pager_last_layout, true));
        return pages;
    }

    /**
     * Serves pre-inflated views: instantiateItem adds the stored view and returns it as the page
     * key, so isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return null != pages? pages.size() : 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view, which stays in the list for reuse when the page is
            // instantiated again.
            container.removeView((View) object);
        }

    }

    /**
     * Close records protocol agreement and turns the guide off before leaving. The protocol link
     * opens FNDetailFragmentActivity with a title and a local asset page, packed in a bundle under
     * the key "bundle".
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.close:
                Preferences.setAgreeUserProtocol(true);
                Preferences.setShowGuidePager(false);
                finishIntroduction();
                break;
            case R.id.agree_user_protocol:
                Intent toUserProtocol = new Intent(getActivity(), FNDetailFragmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_EXTRA_CATEGORY_TITLE", getActivity().getResources().getString(R.string.about_user_protocol_title));
                bundle.putString("INTENT_EXTRA_CATEGORY_URL", "file:///android_asset/user_protocol.html");
                toUserProtocol.putExtra("bundle", bundle);
                getActivity().startActivity(toUserProtocol);
                break;
            default:
                break;
        }
    }

    /**
     * In dual-SIM mode the content area is replaced with DualInitFragment, which also drops this
     * fragment; otherwise only this fragment is removed. Any exception, including one from a null
     * activity after detach, is printed and swallowed.
     */
    private void finishIntroduction() {
        try {
            if (DualSimManager.INSTANCE.isDualMode()) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment dualPhoneFragment =  new DualInitFragment();
                transaction.replace(android.R.id.content, dualPhoneFragment);
                transaction.commit();
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(NewFeatureFragment.this);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
