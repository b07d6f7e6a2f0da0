/*
 * Shows the banner layout as a RelativeLayout and routes clicks to BannerMannager. Tapping the
 * image starts the download. Tapping close clears the global banner flag and notifies an optional
 * listener. After the view is attached, a one-shot layout listener scales the image's height so it
 * fills the view's width at the drawable's aspect ratio.
 */
package com.baidu.diting.dial.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;

/**
 * banner广告视图
 *
 */
public class BannerView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private OnCancelListener cancelListener;

    private View bannerImage;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The context is kept for downloadDragonball, which acts only when it is an Activity.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.banner_juju, this);
        bannerImage = findViewById(R.id.banner);
        bannerImage.setOnClickListener(this);
        // Both children use this class's onClick. The inflated layout must contain the banner and
        // banner_close ids, or findViewById returns null and these calls throw.
        findViewById(R.id.banner_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner:
                BannerMannager.downloadDragonball(context);
                break;
            case R.id.banner_close:
                // The flag is cleared before the listener runs, so shouldShowBanner already
                // returns false inside onCancel. This view does not hide itself; that is left to
                // the listener.
                BannerMannager.setBannerEnabled(false);
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null simply disables the callback.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * 关闭按钮的回调
     *
     */
    public interface OnCancelListener {
        void onCancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustBannerHeight();
                // The listener removes itself after the first layout, so the height is adjusted
                // once per attach and later width changes are not rescaled.
                observer.removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void adjustBannerHeight() {
        final Drawable drawable = getResources().getDrawable(R.drawable.banner_juju);
        final int imageWidth = drawable.getIntrinsicWidth();
        final int imageHeight = drawable.getIntrinsicHeight();
        final ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
        final int bannerWidth = getWidth();
        // A zero width, meaning the view has not been measured yet, or a drawable with no
        // intrinsic size leaves the layout params unchanged.
        if (bannerWidth > 0 && imageWidth > 0 && imageHeight > 0) {
            // Uses floating-point arithmetic so the ratio is not truncated: a 720x160 drawable in
            // a 1080-wide banner gives 160*1.5 = 240. The final cast then drops any fraction.
            params.height = (int) (imageHeight * (bannerWidth * 1.0 / imageWidth));
            bannerImage.setLayoutParams(params);
        }
    }
}
