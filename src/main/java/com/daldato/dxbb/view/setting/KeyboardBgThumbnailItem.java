/*
 * Tile for one downloadable keyboard background. setOriginUrl maps the image URL to a local file
 * path and shows the check mark when that path is the current setting and decodes. A tap applies
 * an existing valid file at once, or shows the animated download icon and starts a download that
 * reports back through a DownloadCallback holding this item. The visible download icon doubles as
 * the in-progress flag, and the detached flag decides whether a finished result is still applied.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.diting.commons.CommonsUtil;
import com.baidu.diting.download.ImageDownloader;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.KeyboardBgAction;
import com.daldato.dxbb.util.KeyboardBgPathUtil;
import com.daldato.dxcomponents.FeedbackReporter;

import java.io.File;

public class KeyboardBgThumbnailItem extends RelativeLayout implements View.OnClickListener {
    private ImageView thumbnailView;
    private ImageView checkedIconView;
    private String originUrl;
    private String localPath;
    private ImageView downloadIconView;
    /**
     * Taken from the download icon's background, so the layout must give that icon an
     * AnimationDrawable background.
     */
    private AnimationDrawable downloadAnimation;
    private boolean detached = false;

    public KeyboardBgThumbnailItem(Context context) {
        super(context);
    }

    public KeyboardBgThumbnailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardBgThumbnailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        checkedIconView = (ImageView) findViewById(R.id.icon_checked);
        downloadIconView = (ImageView) findViewById(R.id.download_icon);
        downloadAnimation = (AnimationDrawable) downloadIconView.getBackground();

        setOnClickListener(this);
    }

    public void setImageBitmap(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
        // Derived from the URL on every call, so localPath always matches the current originUrl.
        this.localPath = KeyboardBgPathUtil.getLocalPath(this.originUrl);

        String path = AppSettings.getKeyboardBgPath();
        // TextUtils.equals also accepts nulls. Checking the path also deletes a file that exists
        // but does not decode.
        if (TextUtils.equals(localPath, path) && isLocalFileValid(path)) {
            checkedIconView.setVisibility(View.VISIBLE);
        } else {
            checkedIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // While the download icon is visible a download is running, so repeated taps do not start
        // a second one.
        if (downloadIconView.getVisibility() == View.VISIBLE) {
            // downloading
            return;
        }

        if (TextUtils.isEmpty(originUrl)) {
            return;
        }

        // we must ensure that the sdcard is mounted
        if (!CommonsUtil.isSdCardMounted()) {
            Toast.makeText(getContext(), R.string.toast_sdcard_unmounted, Toast.LENGTH_SHORT).show();
            return;
        }

        // A file already on disk that decodes is applied straight away without downloading again.
        if (isLocalFileValid(localPath)) {
            finishDownload(true);
            return;
        }

        downloadIconView.setVisibility(View.VISIBLE);
        downloadAnimation.start();
        // The download writes to localPath, the same path later stored in AppSettings on success.
        ImageDownloader.download(getContext(), originUrl, localPath, new DownloadCallback(this));
    }

    /**
     * Decodes the whole file to test it. A file that exists but cannot be decoded is deleted and
     * reported invalid, so the next tap downloads it again.
     */
    private boolean isLocalFileValid(String path) {
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                file.delete();
                return false;

            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void finishDownload(boolean isSuc) {
        // The busy state is cleared first, whether or not the result is applied below.
        downloadIconView.setVisibility(View.GONE);
        downloadAnimation.stop();
        // A result that arrives while detached is not applied, but the icon is cleared so the
        // item takes taps again once attached.
        if (detached) {
            return;
        }

        if (isSuc) {
            // The path is stored before the action is posted, so receivers reading AppSettings see
            // the new background.
            AppSettings.setKeyboardBgPath(localPath);
            ActionRouter.bus.post(KeyboardBgAction.getAction());
            Toast.makeText(getContext(), R.string.toast_keybaordbg_setting_success,
                    Toast.LENGTH_SHORT).show();

            FeedbackReporter reporter = FeedbackReporter.getInstance(getContext());
            reporter.logEvent(210);

        } else {
            Toast.makeText(getContext(), R.string.toast_keybaordbg_setting_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared again on attach, so only results arriving while detached are ignored.
        detached = true;
    }
}
