/*
 * Five-star rating strip. After inflation it finds its five star images, and setRate repaints all
 * five of them from a numeric rate. The whole part of the rate sets how many stars are full
 * yellow, and every rate that is neither exactly 0 nor 5 or more adds one half star after them. A
 * rate of 0 shows all gray stars, and a rate of 5 or more shows all yellow.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldato.dxbb.R;

public class FNStarFrame extends LinearLayout {
    private ImageView firstStar;

    private ImageView secondStar;

    private ImageView thirdStar;

    private ImageView fourthStar;

    private ImageView fifthStar;

    public FNStarFrame(Context context) {
        super(context);
    }

    public FNStarFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setRate uses all five of these references, so it must only be called after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstStar = (ImageView) findViewById(R.id.star1);
        secondStar = (ImageView) findViewById(R.id.star2);
        thirdStar = (ImageView) findViewById(R.id.star3);
        fourthStar = (ImageView) findViewById(R.id.star4);
        fifthStar = (ImageView) findViewById(R.id.star5);
    }

    /**
     * Each branch sets all five images, so a reused view keeps no stars from an earlier rate.
     * Example: 3.7 fails every test up to rate < 4, which gives three yellow stars, a half fourth
     * and a gray fifth. A whole number such as 2.0 lands in the rate < 3 branch, which shows two
     * full stars and a half one.
     */
    public void setRate(double rate) {
        // The test is exact equality, so a tiny positive rate such as 0.01 already shows a half
        // first star. A negative rate also falls into the next branch and gets that half star.
        if (rate == 0) {
            firstStar.setImageResource(R.drawable.icon_star_gray);
            secondStar.setImageResource(R.drawable.icon_star_gray);
            thirdStar.setImageResource(R.drawable.icon_star_gray);
            fourthStar.setImageResource(R.drawable.icon_star_gray);
            fifthStar.setImageResource(R.drawable.icon_star_gray);
        } else if (rate < 1) {
            firstStar.setImageResource(R.drawable.icon_star_half_yellow);
            secondStar.setImageResource(R.drawable.icon_star_gray);
            thirdStar.setImageResource(R.drawable.icon_star_gray);
            fourthStar.setImageResource(R.drawable.icon_star_gray);
            fifthStar.setImageResource(R.drawable.icon_star_gray);
        } else if (rate < 2) {
            firstStar.setImageResource(R.drawable.icon_star_yellow);
            secondStar.setImageResource(R.drawable.icon_star_half_yellow);
            thirdStar.setImageResource(R.drawable.icon_star_gray);
            fourthStar.setImageResource(R.drawable.icon_star_gray);
            fifthStar.setImageResource(R.drawable.icon_star_gray);
        } else if (rate < 3) {
            firstStar.setImageResource(R.drawable.icon_star_yellow);
            secondStar.setImageResource(R.drawable.icon_star_yellow);
            thirdStar.setImageResource(R.drawable.icon_star_half_yellow);
            fourthStar.setImageResource(R.drawable.icon_star_gray);
            fifthStar.setImageResource(R.drawable.icon_star_gray);
        } else if (rate < 4) {
            firstStar.setImageResource(R.drawable.icon_star_yellow);
            secondStar.setImageResource(R.drawable.icon_star_yellow);
            thirdStar.setImageResource(R.drawable.icon_star_yellow);
            fourthStar.setImageResource(R.drawable.icon_star_half_yellow);
            fifthStar.setImageResource(R.drawable.icon_star_gray);
        } else if (rate < 5) {
            firstStar.setImageResource(R.drawable.icon_star_yellow);
            secondStar.setImageResource(R.drawable.icon_star_yellow);
            thirdStar.setImageResource(R.drawable.icon_star_yellow);
            fourthStar.setImageResource(R.drawable.icon_star_yellow);
            fifthStar.setImageResource(R.drawable.icon_star_half_yellow);
        } else {
            firstStar.setImageResource(R.drawable.icon_star_yellow);
            secondStar.setImageResource(R.drawable.icon_star_yellow);
            thirdStar.setImageResource(R.drawable.icon_star_yellow);
            fourthStar.setImageResource(R.drawable.icon_star_yellow);
            fifthStar.setImageResource(R.drawable.icon_star_yellow);
        }
    }
}
