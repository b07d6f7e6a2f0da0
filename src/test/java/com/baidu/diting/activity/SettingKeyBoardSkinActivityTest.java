package com.baidu.diting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.daldato.dxbb.R;
import com.daldato.dxbb.view.keyboard.T9PhonePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The custom keypad skin picker as the theme screen opens it: it asks for a picture and draws the
 * keypad that the picture will lie behind.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingKeyBoardSkinActivityTest {

    @Test
    public void pickerAsksForAPictureAndDrawsTheKeypad() {
        SettingThemeActivity theme = Robolectric.buildActivity(SettingThemeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        theme.findViewById(R.id.pick_image_btn).performClick();
        Intent next = shadowOf(theme).getNextStartedActivity();

        SettingKeyBoardSkinActivity picker =
                Robolectric.buildActivity(SettingKeyBoardSkinActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        View pad = picker.findViewById(R.id.phonePad);
        assertTrue(pad instanceof T9PhonePad);
        View screen = picker.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        assertTrue(pad.getHeight() > 0);
    }
}
