/*
 * Shows one shop's details from the JSON string that the launching intent carries as the "dc"
 * extra. The details are a name block with optional cost and distance lines, a star rating, the
 * address with a map button, and one call button per phone number. These basic fields are filled
 * in onActivityCreated, after which the shop id starts an FNLoadExtras task. showExtras fills the
 * traffic, landmark and introduction sections and starts a logo load. detailJson is the state that
 * the loader and the map button share. eventListener is registered with EventCenter only between
 * onResume and onPause.
 */
package com.daldato.dxbb.findnumber.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.diting.event.bus.EventCenter;
import com.baidu.diting.util.ImageLoadTask;
import com.daldato.dxbb.common.util.Logger;
import com.daldato.dxbb.common.util.MapLauncher;
import com.daldato.dxbb.findnumber.ColorRes;
import com.daldato.dxbb.findnumber.DimenRes;
import com.daldato.dxbb.findnumber.DrawableRes;
import com.daldato.dxbb.findnumber.FNDataService;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.view.FNCallButton;
import com.daldato.dxbb.findnumber.view.FNStarFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment to show shop detail.
 */
public class FNSearchDetailFragment extends Fragment {
    static final String TAG = FNSearchDetailFragment.class.getSimpleName();

    private ViewGroup contentLayout;
    TextView nameText;
    private ViewGroup rateLayout;
    private FNStarFrame starFrame;
    private ViewGroup addressLayout;
    private TextView addressText;
    private ImageButton mapButton;

    private ViewGroup trafficLayout;
    private TextView trafficText;
    private ViewGroup landmarkLayout;
    private TextView landmarkText;
    private ViewGroup introductionLayout;
    private CheckBox foldBox;
    TextView introductionText;

    private LinearLayout phonesLayout;

    /**
     * Set by loadDetail. It stays null when "dc" cannot be parsed, because loadDetail only logs
     * the exception; openMap then fails inside its try and shows the open-failed toast.
     */
    JSONObject detailJson;
    FNDataService manager;

    /**
     * Assigned first in onActivityCreated, because showShopInfo and addPhoneButtons read
     * dimensions and strings from it.
     */
    Resources resources = null;

    /**
     * These pixel sizes and colours are read once in onActivityCreated, and showShopInfo applies
     * them as spans.
     */
    private int nameTextSize;
    private int costTextSize;
    private int costTextColor;
    private int distanceTextSize;
    private int distanceTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fn_search_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        resources = getResources();

        nameTextSize = resources.getDimensionPixelSize(DimenRes.fn_name_text_size);
        costTextSize = resources.getDimensionPixelSize(DimenRes.fn_cost_text_size);
        costTextColor = resources.getColor(ColorRes.fn_cost_text_color);
        distanceTextSize = resources.getDimensionPixelSize(DimenRes.fn_distance_text_size);
        distanceTextColor = resources.getColor(ColorRes.fn_distance_text_color);

        manager = FNDataService.getInstance(activity.getApplicationContext());

        // The search starts from the activity's content_layout, not from this fragment's own view.
        // Each inner view is then found inside its own section layout, so every id must sit under
        // the section shown here.
        contentLayout = (ViewGroup)activity.findViewById(IdRes.content_layout);
        nameText = (TextView)contentLayout.findViewById(IdRes.name);
        rateLayout = (ViewGroup)contentLayout.findViewById(IdRes.rate_layout);
        starFrame = (FNStarFrame)rateLayout.findViewById(IdRes.star);
        addressLayout = (ViewGroup)contentLayout.findViewById(IdRes.address_layout);
        addressText = (TextView)addressLayout.findViewById(IdRes.address);
        mapButton = (ImageButton)addressLayout.findViewById(IdRes.map);
        introductionLayout = (ViewGroup)contentLayout.findViewById(IdRes.introduction_layout);
        introductionText = (TextView)introductionLayout.findViewById(IdRes.introduction);
        foldBox = (CheckBox)introductionLayout.findViewById(IdRes.fold);
        trafficLayout = (ViewGroup)contentLayout.findViewById(IdRes.traffic_layout);
        trafficText = (TextView)trafficLayout.findViewById(IdRes.traffic);
        landmarkLayout = (ViewGroup)contentLayout.findViewById(IdRes.landmark_layout);
        landmarkText = (TextView)landmarkLayout.findViewById(IdRes.landmark);
        phonesLayout = (LinearLayout)contentLayout.findViewById(IdRes.phones);

        foldBox.setOnCheckedChangeListener(foldCheckedChanged);
        mapButton.setOnClickListener(mapClickListener);

        // Runs last because it writes into every view bound above and uses the text sizes and
        // colours read earlier.
        loadDetail();
    }

    /**
     * With a "geo" object it passes that object's latitude, longitude and the shop name. Otherwise
     * it passes 0.0, 0.0 and a "name,address" string, such as "Shop,Road 1". A "geo" value that is
     * not an object makes optJSONObject return null, and the resulting exception is caught by the
     * general handler. ActivityNotFoundException must be caught before Exception, so that the
     * absence of a map app gets its own toast.
     */
    private void openMap(View view) {
        try {
            if (detailJson.has("geo")) {
                JSONObject geo = detailJson.optJSONObject("geo");
                double lat = geo.optDouble("latitude");
                double lng = geo.optDouble("longitude");
                MapLauncher.launch(getActivity().getApplicationContext(), lat, lng, detailJson.optString("name"));
            } else {
                String address = detailJson.optString("name") + "," + detailJson.optString("address");
                MapLauncher.launch(getActivity().getApplicationContext(), 0.0, 0.0, address);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), StringResources.no_map_installed_hint, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), StringResources.open_map_failed_hint, Toast.LENGTH_SHORT).show();
        }
    }

    private OnCheckedChangeListener foldCheckedChanged = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked removes the line limit. Unchecked folds the introduction back to 5 lines and
            // asks for a new layout.
            if (isChecked) {
                introductionText.setMaxLines(Integer.MAX_VALUE);
            } else {
                introductionText.setMaxLines(5);
                introductionText.requestLayout();
            }
            introductionText.requestFocus();
            introductionText.clearFocus();
        }
    };

    private OnClickListener mapClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            openMap(v);
        }
    };

    /**
     * Builds one spannable with the name at nameTextSize, and then puts each extra line after a
     * newline. The cost line appears only when "cost" exists and is above zero; a non-numeric cost
     * gives NaN, which fails that test. The distance line appears whenever "distance" exists, with
     * no value check. Each extra span starts after its newline. For example, the name "Cafe" with
     * cost 25 puts the '\n' at index 4, and the cost spans start at 5.
     */
    private void showShopInfo(JSONObject info) {
        String name = info.optString("name", "");
        SpannableStringBuilder sb = new SpannableStringBuilder(name);
        sb.setSpan(new AbsoluteSizeSpan(nameTextSize), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (info.has("cost")) {
            Double cost = info.optDouble("cost");
            if (cost > 0.0) {
                sb.append('\n');
                int start = sb.length();

                String textFmt = resources.getString(StringResources.detail_cost_hints);
                String costString = String.format(textFmt, cost);

                sb.append(costString);
                sb.setSpan(new AbsoluteSizeSpan(costTextSize), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(costTextColor), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        if (info.has("distance")) {
            sb.append('\n');
            int start = sb.length();

            String textFmt = resources.getString(StringResources.detail_distance_hints);
            String distanceString = String.format(textFmt, Double.valueOf(info.optDouble("distance")));

            sb.append(distanceString);
            sb.setSpan(new AbsoluteSizeSpan(distanceTextSize), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(distanceTextColor), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        nameText.setText(sb);
        // The default shop icon is drawn to the left of the whole name block.
        nameText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.shop_icon_detail_default, 0, 0, 0);
    }

    /**
     * Adds one full-width FNCallButton per entry of "phone", with a fixed height and top margin;
     * the label and the dialled number both come from "number". A missing or empty array adds
     * nothing. An entry that is not an object makes getJSONObject throw. That exception reaches
     * loadDetail, and the buttons added before it stay in place.
     */
    private void addPhoneButtons(JSONObject info) throws JSONException {
        JSONArray phones = info.optJSONArray("phone");
        if (phones != null && phones.length() > 0) {
            int height = resources.getDimensionPixelSize(DimenRes.fn_call_button_height);
            int topMargin = resources.getDimensionPixelSize(DimenRes.fn_call_button_top_margin);
            for (int i = 0; i < phones.length(); i++) {
                JSONObject phoneInfo = phones.getJSONObject(i);
                String number = phoneInfo.optString("number");
                FNCallButton btn = new FNCallButton(getActivity().getApplicationContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                layoutParams.topMargin = topMargin;
                btn.setLayoutParams(layoutParams);
                btn.setText(number);
                btn.setCallNumber(number);
                phonesLayout.addView(btn);
            }
        }
    }

    /**
     * All steps share one try, so the first failure stops the rest. For example, a bad phone entry
     * leaves the address unset and never requests the extras. Failures are only logged, and the
     * views keep whatever was filled before.
     */
    private void loadDetail() {
        try {
            Intent intent = getActivity().getIntent();
            String data = intent.getStringExtra("dc");
            detailJson = new JSONObject(data);

            showShopInfo(detailJson);
            starFrame.setRate(detailJson.optDouble("rate", 0.0));
            addPhoneButtons(detailJson);
            addressText.setText(String.format(getString(StringResources.detail_address_hints),
                    detailJson.optString("address", "")));

            // optString gives "" when "id" is missing, and the extras task is still started with
            // that value.
            String id = detailJson.optString("id");
            new FNLoadExtras(this, id).execute();
        } catch (Exception e) {
            Logger.error(TAG, e.toString(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventCenter.addEventListener(eventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventCenter.removeEventListener(eventListener);
    }

    /**
     * The field initializer runs when the fragment is constructed, so the handler exists before
     * onResume registers it.
     */
    protected DetailEventHandler eventListener = new DetailEventHandler(this);

    /**
     * Null extras change nothing. Traffic, introduction and landmark are each trimmed, shown when
     * non-empty and hidden otherwise, so a value of only spaces hides its section. The
     * introduction is parsed as HTML. The logo load starts only when "logourl" is present and
     * non-empty.
     */
    final void showExtras(JSONObject extras) {
        if (extras != null) {
            String logourl = extras.optString("logourl", null);
            String introduction = extras.optString("introduction", "").trim();
            String traffic = extras.optString("traffic", "").trim();
            String landmark = extras.optString("landmark", "").trim();

            if (!TextUtils.isEmpty(traffic)) {
                trafficText.setText(traffic);
                trafficLayout.setVisibility(View.VISIBLE);
            } else {
                trafficLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(introduction)) {
                introductionText.setText(Html.fromHtml(introduction));
                introductionLayout.setVisibility(View.VISIBLE);
            } else {
                introductionLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(landmark)) {
                landmarkText.setText(landmark);
                landmarkLayout.setVisibility(View.VISIBLE);
            } else {
                landmarkLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(logourl)) {
                new ImageLoadTask(getActivity().getApplicationContext(), new LogoLoadCallback(this))
                    .execute(logourl);
            }
        }
    }
}
