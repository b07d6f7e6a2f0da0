/*
 * Walks the keypad-skin flow under Robolectric. The gallery is stood in for by real PNG files in
 * the cache folder plus a fake MediaStore provider that maps a picked uri to a file path. Each
 * gallery request is answered by hand with receiveResult, and each activity result is passed back
 * the same way. Native graphics mode makes draw calls produce real pixels, so colours read back
 * from drawn views show whether the picture reached the preview or the dial pad. Colour checks
 * compare channels with a margin of 60 instead of exact values, since other drawing lies over the
 * picture.
 */
package com.baidu.diting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;

import com.baidu.dialer.keyboard.KeyboardThemeManager;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.DXbbActivityTest;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The custom keypad skin as a user sets it from the launcher start: home menu, Settings, Theme,
 * Keypad skin, a picture from the gallery, OK. The dial pad then lies on the picture, and the
 * default skin takes it away again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingKeyBoardSkinActivityTest {

    /** The gallery's images, as MediaStore lists them with their file paths. */
    public static class GalleryProvider extends PhoneFixture.TableProvider {
        /**
         * Name of the backing table that the base provider stores gallery rows in.
         */
        @Override
        protected String table() {
            return "images";
        }

        /**
         * The only extra column is the file path that MediaStore.Images.Media.DATA names, which
         * the picker reads to find the file.
         */
        @Override
        protected String columns() {
            return MediaStore.Images.Media.DATA + " TEXT";
        }

        /** A picked image's uri ends in its row id. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            return super.query(uri, projection, BaseColumns._ID + " = " + ContentUris.parseId(uri),
                    null, sortOrder);
        }
    }

    /** The colour at the top left of the dial pad of a new dial-tab start, off the keys' texts. */
    private static int dialPadColour() {
        // A new dial activity is built on each call, so the current skin state is read again;
        // activities from earlier calls are left running.
        DXbbActivity dial = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))).setup().get();
        ShadowLooper.idleMainLooper();
        View pad = dial.findViewById(R.id.phonepad_layout);
        // The pad must already be laid out, because createBitmap throws IllegalArgumentException
        // for a zero width or height. Pixel (4, 4) sits just inside the top-left corner.
        Bitmap shot = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(shot));
        return shot.getPixel(4, 4);
    }

    /** A PNG file of one colour in the app's cache folder. */
    private static File solidPicture(String name, int width, int height, int color) throws IOException {
        // The file is written to the app's cache folder, and an earlier file with the same name is
        // overwritten.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(picture);
        // PNG is lossless, so the quality value of 100 has no effect and every pixel keeps the
        // exact colour.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    /** Adds a file to the gallery and returns the entry the picker answers with. */
    private static Uri addToGallery(File file) {
        // Only the path column is filled. The returned uri is what the picker receives later, and
        // GalleryProvider.query reads its last segment as the row id.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /** A second pick that is no picture keeps the first one on show. */
    @Test
    public void aPictureThatDoesNotDecodeKeepsThePreviousPreview() throws Exception {
        File picture = solidPicture("blue.png", 400, 700, Color.BLUE);
        // The file has a .jpg name but holds plain text, so decoding it gives no bitmap.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        // The provider is registered before both inserts so both rows land in the same table.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        Uri first = addToGallery(picture);
        Uri second = addToGallery(broken);

        SettingKeyBoardSkinActivity picker =
                Robolectric.buildActivity(SettingKeyBoardSkinActivity.class).setup().get();
        View decor = picker.getWindow().getDecorView();
        // The picker asks the gallery as soon as it starts, so the pick request is already
        // recorded after setup.
        Intent pick = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(first));
        ShadowLooper.idleMainLooper();
        // Robolectric draws no frames on its own; this runs the pre-draw listeners a real frame
        // would run, so layout-dependent work on the preview happens.
        decor.getViewTreeObserver().dispatchOnPreDraw();

        // back asks the gallery again, and the gallery answers with the broken file
        picker.onBackPressed();
        pick = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(second));
        ShadowLooper.idleMainLooper();
        decor.getViewTreeObserver().dispatchOnPreDraw();

        View preview = picker.findViewById(R.id.custom_skin_iv);
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(),
                Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        // A solid blue picture is (0, 0, 255). The centre must keep blue more than 60 above red,
        // which a preview of the broken file or an empty one would not show.
        int centre = shot.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
        assertTrue(Color.blue(centre) > Color.red(centre) + 60);
    }

    @Test
    public void aGalleryPictureBecomesTheDialPadSkin() throws Exception {
        // A solid red picture, larger than the pad, so the pad's top-left pixel falls on the
        // picture.
        File picture = solidPicture("red.png", 800, 1400, Color.RED);
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        Uri picked = addToGallery(picture);

        DXbbActivity home = DXbbActivityTest.startFromLauncher();
        home.findViewById(R.id.homepage_more_icon).performClick();
        // The home menu opens as a popup window, which the application shadow records as the
        // latest one; its settings entry is tapped there.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.settings).performClick();
        Activity settings = SettingActivityTest.startNext(home);
        settings.findViewById(R.id.image_preference_theme).performClick();
        Activity theme = SettingActivityTest.startNext(settings);
        theme.findViewById(R.id.pick_image_btn).performClick();
        // peek leaves the request queued so startNext can still take it. The request intent is
        // kept so the picker's result can later be delivered against it.
        Intent pickerIntent = shadowOf(theme).peekNextStartedActivityForResult().intent;
        Activity picker = SettingActivityTest.startNext(theme);

        // the picker asks the gallery at once, and the gallery answers with the picture
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        picker.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();

        picker.findViewById(R.id.ok_btn).performClick();
        // The OK press finishes the picker only after work off the main thread, so this polls up
        // to 200 rounds of 20 ms with the looper idled between them.
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Results are not passed between activities automatically, so the picker's result code and
        // intent are handed to the theme screen by hand, matched to the kept request intent.
        shadowOf(theme).receiveResult(pickerIntent, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        assertEquals(theme.getString(R.string.set_skin_suc_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(KeyboardThemeManager.hasBackground());

        // the picture shows through the pad's light veil
        int skinned = dialPadColour();
        // Solid red is (255, 0, 0), and a light veil raises green and blue by the same amount. Red
        // therefore still leads green by more than 60 only while the picture is under the pad.
        assertTrue(Color.red(skinned) > Color.green(skinned) + 60);

        // The default-skin button must clear the stored background at once, and a newly built pad
        // must lose the red lead.
        theme.findViewById(R.id.default_skin_btn).performClick();
        assertFalse(KeyboardThemeManager.hasBackground());
        int plain = dialPadColour();
        assertFalse(Color.red(plain) > Color.green(plain) + 60);
    }
}
