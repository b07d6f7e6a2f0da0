/*
 * Checks that choosing the black skin on the theme screen changes the colour of the home title
 * bar. The home activity's controller is kept across the steps, so the same screen is stopped,
 * then restarted, and its colour is compared before and after. The theme is held process-wide by
 * CurrentThemeHolder, so an @After step restores the default for later tests. The skin is loaded
 * in the background, so the test polls the holder before restarting home.
 */
package com.baidu.diting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.theme.CurrentThemeHolder;
import com.daldato.dxbb.AppInfoManager;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The theme screen as the settings screen's theme row opens it: it draws its previews, and
 * choosing Black loads the skin package that the build ships in the assets, so the home title
 * bar takes the skin's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingThemeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * CurrentThemeHolder keeps the theme for the whole application, so without this reset later
     * tests would start in the black theme.
     */
    @After
    public void backToDefaultTheme() {
        CurrentThemeHolder.getInstance(app).loadTheme(CurrentThemeHolder.DEFAULT_THEME, null);
    }

    /**
     * Only the background drawable is drawn, into a 1x1 bitmap, so the colour read is the
     * background's own, free of title text and icons.
     */
    private static int titleBarColour(DXbbActivity home) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable background = home.findViewById(R.id.titlebar).getBackground();
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(pixel));
        return pixel.getPixel(0, 0);
    }

    @Test
    public void choosingBlackRecoloursTheHomeTitleBar() throws Exception {
        // Both preferences are set before the launcher start so the home screen opens from a known
        // state rather than one left by an earlier test.
        Preferences.setShowGuidePager(false);
        Preferences.setVersionCode(AppInfoManager.getInstance().getVersionCode());
        ActivityController<DXbbActivity> home = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper();
        int before = titleBarColour(home.get());
        home.pause().stop();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.image_preference_theme).performClick();
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        SettingThemeActivity theme = Robolectric.buildActivity(SettingThemeActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        View screen = theme.getWindow().getDecorView();
        // Draws the whole theme screen off-screen so the preview drawing code runs; no pixels are
        // checked, so only a thrown error would fail here.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888)));

        theme.findViewById(R.id.skin_black_view).performClick();
        // the skin is copied out of the assets in the background
        for (int i = 0; i < 200 && CurrentThemeHolder.getInstance(app).getCurrentTheme() != 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, CurrentThemeHolder.getInstance(app).getCurrentTheme());

        // Restart and resume run the same home screen's start path again without rebuilding it,
        // and its title bar must then differ from the colour read before.
        home.restart().resume();
        ShadowLooper.idleMainLooper();
        assertNotEquals(before, titleBarColour(home.get()));

        // a new start in the black theme still shows the tab icons, which the skin leaves to the app
        DXbbActivity next = Robolectric.buildActivity(DXbbActivity.class).setup().get();
        // The child at index 1 of the control panel is taken as the dial tab. Its top compound
        // drawable, the icon above the text, must still be set in the new theme.
        TextView dialTab = (TextView) ((ViewGroup) next.findViewById(R.id.main_control_panel)).getChildAt(1);
        assertNotNull(dialTab.getCompoundDrawables()[1]);
    }
}
