package com.baidu.diting.yellowpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.diting.dao.CloudNumberMarkEntityLoader;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.ui.widget.NavigationBar;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.DXbbActivityTest;
import com.daldato.dxbb.R;
import com.daldato.dxbb.StubServerRule;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.utils.PhoneLabelUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The yellow-page tab as a user opens it from the tab bar: the tab asks the server for the
 * yellow-page index and its page bundle, stores them, and shows the server's main categories,
 * services and hot shops (stubs/serverdata/yellowpage/index.json) at the next start.
 * On its first visit it finds the city from the phone's location fix, through the server's
 * reverse geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class YellowPageFragmentTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Runs the main looper (Volley replies, bus events) until the category pager is shown. */
    private static ViewGroup shownCategories(DXbbActivity activity, boolean stored)
            throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            ViewGroup hot = (ViewGroup) activity.findViewById(R.id.yp_hot_layout);
            if (hot.getChildCount() > 0
                    && (!stored || YellowPageManagerV2.getInstance().isDataCached())) {
                return hot;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the yellow-page index was not shown");
    }

    /** The texts of the views with this id under view, in layout order. */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    private static void selectTab(NavigationBar tabs, String tag) {
        tabs.findViewById(tabs.getIdByTag(tag)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The launcher start of a user who has seen the guide, with a location fix, on the yellow-page tab. */
    private static DXbbActivity startOnYellowPageTab() {
        DXbbActivity activity = DXbbActivityTest.startFromLauncher();
        // the phone's fix, in Shenzhen
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.55);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager location = Shadows.shadowOf((LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        selectTab((NavigationBar) activity.findViewById(R.id.main_control_panel), "yellow_page");
        return activity;
    }

    /** The yellow-page and search-history stores are process-wide: let them take this test's application and storage. */
    @Before
    public void setUp() throws Exception {
        for (Class<?> store : Arrays.asList(YellowPageManagerV2.class, DaoHelper.class)) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void tabLoadsTheIndexFromTheServerAndShowsItsCategories() throws Exception {
        assertTrue(!YellowPageManagerV2.getInstance().isDataCached());
        DXbbActivity activity = startOnYellowPageTab();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("yellow_page")
                instanceof YellowPageFragment);
        // the first visit fetches the index and the page bundle and keeps them
        shownCategories(activity, true);
        // and shows the city the server's geocoder finds at the fix
        TextView city = (TextView) activity.findViewById(R.id.city);
        for (int i = 0; i < 100 && !"Shenzhen".contentEquals(city.getText()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Shenzhen", city.getText().toString());

        // at the next start, the tab shows the server's index
        activity = startOnYellowPageTab();
        ViewGroup hot = shownCategories(activity, true);
        assertEquals(Arrays.asList("Food", "Express", "Taxi", "Hospital"),
                texts(hot, R.id.tv_hot_title));
        assertEquals(Arrays.asList("Train tickets", "All services"),
                texts(activity.findViewById(R.id.yp_navigation_layout), R.id.tv_hot_title));
        View hotShops = activity.findViewById(R.id.hot_items);
        assertEquals(View.VISIBLE, hotShops.getVisibility());
        assertEquals(Arrays.asList("China Mobile Customer Service", "SF Express",
                "Industrial and Commercial Bank of China"), texts(hotShops, R.id.tv_name));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    /** The tab's four main categories fill the four-column grid's one row, with no row of empty cells below. */
    @Test
    public void mainCategoriesFillOneRowWithNoEmptyCells() throws Exception {
        ViewGroup hot = shownCategories(startOnYellowPageTab(), false);
        ViewGroup grid = (ViewGroup) ((ViewGroup) hot.getChildAt(0)).getChildAt(0);
        assertEquals(Arrays.asList("Food", "Express", "Taxi", "Hospital"),
                texts(grid, R.id.tv_hot_title));
        assertEquals(4, grid.getChildCount());
    }

    /**
     * The app closed right after the yellow-page tab is picked, while the tab reads its stored
     * index: the next start shows the index.
     */
    @Test
    public void appClosedWhileTheTabReadsItsIndexShowsItAtTheNextStart() throws Exception {
        shownCategories(startOnYellowPageTab(), true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), DXbbActivity.class));
        ActivityController<DXbbActivity> closed = Robolectric.buildActivity(DXbbActivity.class,
                launcher).setup();
        NavigationBar tabs = (NavigationBar) closed.get().findViewById(R.id.main_control_panel);
        tabs.findViewById(tabs.getIdByTag("yellow_page")).performClick();
        closed.pause().stop().destroy();
        shownCategories(startOnYellowPageTab(), false);
    }

    /**
     * The tab's recommended apps come from the server (/app/download, apps.json); Download on one,
     * confirmed on the phone's mobile network, opens the app's url on the server for a browser.
     */
    @Test
    public void downloadOnARecommendedAppOpensItsUrlOnTheServer() throws Exception {
        DXbbActivity activity = startOnYellowPageTab();
        ViewGroup apps = (ViewGroup) activity.findViewById(R.id.app_container);
        for (int i = 0; i < 200 && apps.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("Weather", "Train Tickets"), texts(apps, R.id.app_name));
        apps.getChildAt(0).findViewById(R.id.app_download_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString()
                .startsWith(server.get().getBaseUrl() + "/searchv3/poi?q=weather&"));
    }

    /**
     * A search from the tab's search bar opens the results page, which the stand-in server builds
     * from its places (poi.txt); a number on it dials, and the results page's own search bar
     * searches again.
     */
    @Test
    public void searchOpensTheServersResultsAndANumberOnThemDials() throws Exception {
        DXbbActivity activity = startOnYellowPageTab();
        activity.findViewById(R.id.search_layout).performClick();
        SingleFragmentActivity searchScreen = Robolectric.buildActivity(SingleFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) searchScreen.findViewById(R.id.search_edit)).setText("Pizza");
        searchScreen.findViewById(R.id.search_btn).performClick();

        FNFragmentActivity results = Robolectric.buildActivity(FNFragmentActivity.class,
                shadowOf(searchScreen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) results.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.get().getBaseUrl() + "/searchv3/poi?q=Pizza&"));

        // the page's first number, tapped as the page's link
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(
                new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(tel.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1)));
        Intent call = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008123123", call.getDataString());

        ((EditText) results.findViewById(R.id.search_src_text)).setText("Bank");
        results.findViewById(R.id.search_btn).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/searchv3/poi?q=Bank&"));
    }

    /**
     * The search screen shows "Food" after it was searched; Clear empties the history, and after
     * "Food" is searched again, back on the search screen the history shows "Food" again.
     */
    @Test
    public void historyClearedAndSearchedAgainShowsTheSearch() throws Exception {
        DXbbActivity activity = startOnYellowPageTab();
        activity.findViewById(R.id.search_layout).performClick();
        ActivityController<SingleFragmentActivity> search = Robolectric.buildActivity(
                SingleFragmentActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        View history = search.get().findViewById(R.id.search_history);
        for (int i = 0; i < 2; i++) {
            ((EditText) search.get().findViewById(R.id.search_edit)).setText("Food");
            search.get().findViewById(R.id.search_btn).performClick();
            // the results page opens over the search screen; back from it
            assertEquals(FNFragmentActivity.class.getName(),
                    shadowOf(search.get()).getNextStartedActivity().getComponent().getClassName());
            search.pause().stop().restart().resume();
            assertEquals(View.VISIBLE, history.getVisibility());
            assertEquals(Arrays.asList("Food"), texts(history, R.id.search_key));
            if (i == 0) {
                history.findViewById(R.id.clear_btn).performClick();
                assertEquals(Arrays.asList(), texts(history, R.id.search_key));
            }
        }
    }

    /**
     * The cloud mark of a number the phone has no label for, as the timeline asks for it
     * (PhoneLabelUtils.queryLabelModel through CloudNumberMarkEntityLoader): the yellow-page place
     * the server knows the number as (stubs/serverdata/yellowpage/poi.txt), kept for the next
     * lookup.
     */
    @Test
    public void unknownNumberGetsItsCloudMarkFromTheServer() {
        PhoneLabelModel label = PhoneLabelUtils.queryLabelModel(RuntimeEnvironment.getApplication(),
                "10086");
        assertEquals(CloudNumberMarkEntityLoader.TYPE_POI, label.getType());
        assertEquals("China Mobile Customer Service", label.getLabel());
        assertEquals(Arrays.asList("10086"), server.get().getNumberMarkService().getQueriedNumbers());
        assertEquals("China Mobile Customer Service",
                DaoHelper.getInstance().getCloudMark("10086").getMarkName());
    }
}
