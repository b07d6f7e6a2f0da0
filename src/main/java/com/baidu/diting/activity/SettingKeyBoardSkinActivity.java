/*
 * Lets the user pick a gallery image as the dial keypad background, preview and pan or zoom it
 * behind a keypad, and save the framed area as a PNG. Control goes from onCreate to the system
 * picker, then onActivityResult resolves a file path, and a pre-draw listener waits for layout
 * before fitSkinImage decodes and scales the image into the preview. The OK button starts a
 * background task that renders the preview area behind the keypad, writes it to skinPath and
 * returns that path to the caller. The activity and the save task each hold their own skinBitmap
 * field.
 */
package com.baidu.diting.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.dialer.keyboard.KeyboardThemeManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.ui.widget.ImageViewTouch;
import com.daldato.dxbb.R;
import com.daldato.dxbb.utils.BitmapUtils;
import com.daldato.dxbb.view.keyboard.T9PhonePad;

import java.io.File;

public class SettingKeyBoardSkinActivity extends ActionBarThemeActivity {
    /**
     * Request code for the gallery picker; onActivityResult reads only this code, and any other
     * request or result closes the screen.
     */
    public static final int REQUEST_PICK_IMAGE = 0x101;
    private ImageViewTouch skinPreview;
    private T9PhonePad phonePad;
    private Bitmap skinBitmap;
    private SaveSkinFileAsyncTask saveTask;
    /**
     * Fixed output file; each save overwrites it, and its path is returned to the caller under the
     * "skin_path" extra.
     */
    private String skinPath = KeyboardThemeManager.getBackgroundDirectory() + "keyboard_background.png";

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    public static final void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingKeyBoardSkinActivity.class);
        // The caller gets request code 1 back, with RESULT_OK and the path on success,
        // RESULT_FIRST_USER on a failed write, or RESULT_CANCELED otherwise.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button reopens the picker instead of leaving; the item is always reported as
            // handled.
            pickSkinImage();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back also reopens the picker, so the screen closes only through a cancelled pick, a
        // failed launch, or a save.
        pickSkinImage();
    }

    /**
     * Select skin
     */
    private void pickSkinImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Toast.makeText(this, R.string.toast_pick_pic_txt, Toast.LENGTH_LONG).show();
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            // If no picker can be started, the screen closes with the RESULT_CANCELED set in
            // onCreate.
            finish();
        }
    }

    /**
     * Scales the picked image to fit the keypad preview
     */
    private void fitSkinImage(String path, int ivWidth, int ivHeight, int w, int h) {
        if (!TextUtils.isEmpty(path)) {
            // The previous pick is recycled only once the new image has decoded, so the preview
            // never keeps a recycled image.
            Bitmap decoded = decodeImageFile(path, w, h);
            if (decoded != null) {
                if (skinBitmap != null && !skinBitmap.isRecycled()) {
                    skinBitmap.recycle();
                }
                skinBitmap = decoded;
                int skinW = skinBitmap.getWidth();
                int skinH = skinBitmap.getHeight();

                // The horizontal ratio uses the preview width, but the vertical ratio uses the
                // keypad height h.
                float scaleX = skinW / (float) ivWidth;
                float scaleY = skinH / (float) h;
                float scale = 1f;

                // Worked example with ivWidth 1080 and h 800: a 2160x1200 image gives scaleX 2 and
                // scaleY 1.5, so scale becomes 2/1.5, about 1.33.
                if (scaleX >= 1.0f && scaleY >= 1.0f) {
                    if (scaleY > scaleX) {
                        scale = scaleY / scaleX;
                    } else if (scaleY < scaleX) {
                        scale = scaleX / scaleY;
                    }
                } else {
                    // For a smaller image, each side is resized by the larger ratio and compared
                    // with the keypad size: a 540x200 image gives maxScale 0.5, then scaleX
                    // 1080/1080 = 1 and scaleY 400/800 = 0.5, so scale is 2.
                    float maxScale = Math.max(scaleX, scaleY);
                    scaleX = (int) (skinW / maxScale) / (float) w;
                    scaleY = (int) (skinH / maxScale) / (float) h;
                    if (scaleX < 1.0f || scaleY < 1.0f) {
                        scale = 1f / Math.min(scaleX, scaleY);
                    }
                }
                Matrix m = new Matrix();
                float minScale = scale;
                // The user can zoom from the fitted scale up to three times it.
                float maxScale = scale * 3;

                skinPreview.setImageBitmapMatrix(skinBitmap, m, minScale, maxScale);
                // Restricts the crop area to the keypad's bounds, passed in the order the
                // ImageViewTouch method takes them.
                skinPreview.setCropRect(phonePad.getTop(), phonePad.getBottom(),
                        phonePad.getRight(), phonePad.getLeft());
            }
        }
    }

    private Bitmap decodeImageFile(String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            int degree = BitmapUtils.getRotationDegree(path);
            bitmap = BitmapFactory.decodeFile(path);
            if (degree != 0) {
                Bitmap old = bitmap;
                bitmap = BitmapUtils.rotateBitmap(degree, old);
                // The unrotated decode is recycled at once, so only the rotated copy stays in
                // memory.
                old.recycle();
            }
        } catch (Error e) {
            e.printStackTrace();
            // On an Error such as OutOfMemoryError, it retries with a subsampled decode limited to
            // w*h pixels, the keypad area.
            bitmap = decodeSampledBitmap(path, w * h);
        }
        return bitmap;
    }

    public Bitmap decodeSampledBitmap(String path, int length) {
        BitmapFactory.Options options = createDecodeOptions();
        // The first pass reads only the image dimensions, which calculateSampleSize needs before
        // the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateSampleSize(options, -1, length);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        int degree = 0;

        try {
            degree = BitmapUtils.getRotationDegree(path);
            bitmap = BitmapFactory.decodeFile(path, options);
            if (degree != 0) {
                Bitmap old = bitmap;
                Bitmap rotated = BitmapUtils.rotateBitmap(degree, old);
                old.recycle();
                bitmap = rotated;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Renders the preview area behind the keypad into a bitmap.
     */
    private Bitmap captureSkinBitmap() {
        Bitmap bitmap = null;
        try {
            // The result is as wide as the preview and as tall as the keypad, so it holds just the
            // strip behind the keys.
            bitmap = Bitmap.createBitmap(skinPreview.getMeasuredWidth(), phonePad.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.white));
            // Shifting up by the keypad's top puts the preview region under the keypad at the
            // bitmap's origin.
            canvas.translate(0, -phonePad.getTop());
            skinPreview.draw(canvas);
        } catch (Error e) {
            // On an Error, only a stats event is logged and the method returns whatever bitmap
            // exists, possibly null.
            StatWrapper.event(SettingKeyBoardSkinActivity.this,
                    "oom_error", "getSkinBitmap" + DTStatsCommon.getDeviceId2(this),
                    1);
        }

        return bitmap;
    }

    static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is decoded at full size, without density scaling, in ARGB_8888 with a reused
        // 16 KB temp buffer.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        return options;
    }

    /**
     * Fits the image once the keypad has been measured.
     *
     * @param path Skin file
     */
    private void loadSkinAfterPreDraw(final String path) {
        phonePad.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Returning false cancels each draw until the keypad has a size, because
                // fitSkinImage needs real measured sizes.
                if (phonePad.getMeasuredWidth() != 0 && phonePad.getMeasuredHeight() != 0) {
                    // The listener removes itself first, so the image is fitted only once per
                    // pick.
                    phonePad.getViewTreeObserver().removeOnPreDrawListener(this);
                    fitSkinImage(path,
                            skinPreview.getMeasuredWidth(),
                            skinPreview.getMeasuredHeight(),
                            phonePad.getMeasuredWidth(),
                            phonePad.getMeasuredHeight());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Resolves the file path of the picked image.
     */
    private String getPathFromUri(Uri selectedImage) {
        Cursor cursor = null;
        String imagePath = null;
        try {
            String[] filePathColumn = {
                    MediaStore.Images.Media.DATA
            };
            // Asks the media provider for the file path column; a missing cursor, an empty result
            // or an exception leaves the path null.
            cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_IMAGE &&
                resultCode == Activity.RESULT_OK &&
                null != data) {
            String path = getPathFromUri(data.getData());

            if (!TextUtils.isEmpty(path)) {
                try {
                    // A path can point to a file that no longer exists; the user is told and the
                    // picker opens again.
                    if (!new File(path).exists()) {
                        Toast.makeText(this, R.string.toast_unsupported_txt, Toast.LENGTH_LONG).show();
                        pickSkinImage();
                    } else {
                        loadSkinAfterPreDraw(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When no file path can be resolved, only a toast is shown and the screen stays
                // open without a preview.
                Toast.makeText(this, R.string.toast_unsupported_txt, Toast.LENGTH_LONG).show();
            }
        } else {
            // A cancelled or empty pick closes the screen.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diting_setting_keyboard_skin_activity);
        // Default result, so leaving without a successful save reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        setTitle(R.string.setting_keyboard_skin_title);

        // The picker is launched before the views are bound, but its result can arrive only after
        // onCreate has finished, so initViews has already run.
        pickSkinImage();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (phonePad != null) {
            // Reapplies a fresh copy of the default theme each time the screen returns, so the
            // preview keypad never shows a custom skin.
            phonePad.setTheme(KeyboardThemeManager.getInstance(this).copyDefaultTheme());
        }
    }

    private void initViews() {
        skinPreview = (ImageViewTouch) findViewById(R.id.custom_skin_iv);
        phonePad = (T9PhonePad) findViewById(R.id.phonePad);
        // Disables the keypad so touches fall through to the image underneath for panning and
        // zooming.
        SystemUtils.disableView(phonePad, false);
        phonePad.setTheme(KeyboardThemeManager.getInstance(this).copyDefaultTheme());
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task is created once and never cleared, so repeated taps start at most one
                // save.
                if (saveTask == null) {
                    saveTask = new SaveSkinFileAsyncTask();
                    saveTask.execute();
                }
            }
        });
    }

    private class SaveSkinFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the captured image, not the activity's decoded source, which the same-named outer
         * field keeps.
         */
        private Bitmap skinBitmap;

        @Override
        protected Boolean doInBackground(Void... params) {
            skinBitmap = captureSkinBitmap();
            boolean success = BitmapUtils.saveBitmap(skinPath, skinBitmap);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            finishSave(success);
        }

        protected void finishSave(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("skin_path", skinPath);
                setResult(Activity.RESULT_OK, intent);
                // The captured bitmap goes to the theme manager, and the task drops its reference
                // afterwards.
                KeyboardThemeManager.getInstance(SettingKeyBoardSkinActivity.this).setBackground(skinBitmap);
                skinBitmap = null;
            } else {
                // A failed capture or write reports RESULT_FIRST_USER before the screen closes.
                setResult(Activity.RESULT_FIRST_USER);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees only the decoded source image; the saved capture was handed to the theme manager.
        if (skinBitmap != null && !skinBitmap.isRecycled()) {
            skinBitmap.recycle();
            skinBitmap = null;
        }
        super.onDestroy();
    }
}
