/*
 * Checks the city-selection fragment's search filter. The test clears the FNCityManager singleton
 * and fills it from the bundled city table. It then hosts SelectCityFragment in
 * SingleFragmentActivity, types a query, and reads the city names shown in the list's adapter.
 */
package com.baidu.diting.yellowpage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.baidu.diting.yellowpage.entity.City;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The city page as the yellow page opens it, over the shipped city table: a search on the page
 * lists the matching cities, not the provinces.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCityFragmentTest {

    @Test
    public void searchListsCitiesButNoProvinces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the city table is process-wide; start it afresh on this test's application, and fill
        // it as the yellow page's manager (YellowPageManagerV2) does when the yellow page starts
        Field instance = FNCityManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Instance is a static field, so the receiver passed to set is null and the singleton is
        // cleared.
        instance.set(null, null);
        FNCityManager.getInstance(app).importCities(app);

        // SingleFragmentActivity takes the fragment's class name from the "fragment" extra.
        Intent intent = new Intent(app, SingleFragmentActivity.class)
                .putExtra("fragment", SelectCityFragment.class.getName());
        SingleFragmentActivity page = Robolectric.buildActivity(SingleFragmentActivity.class, intent)
                .setup().get();
        // Runs pending main-looper work so the fragment's views exist before the search text is
        // set.
        ShadowLooper.idleMainLooper();
        ((EditText) page.findViewById(R.id.search_text)).setText("sh");
        // A second idle lets the filtered result reach the list adapter.
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) page.findViewById(R.id.list_view);
        List<String> names = new ArrayList<String>();
        // Names are read in adapter order, so the assertion below also checks the order in which
        // they are listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((City) list.getAdapter().getItem(i)).getCityName());
        }
        assertEquals("[Shanghai, Shenzhen, Shenyang]", names.toString());
    }
}
