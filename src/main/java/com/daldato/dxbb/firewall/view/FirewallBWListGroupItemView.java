/*
 * Header row for the white or black list group. bind picks the background and arrow from the
 * selected state, hides the arrow when the group has no children, and fills in the name and count.
 * It also sets the add button's text and the list type. Clicking add posts an event carrying that
 * type on the firewall bus.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.event.AddBlackWhiteNumberEvent;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;

public class FirewallBWListGroupItemView extends RelativeLayout implements View.OnClickListener {

    private View groupItem;
    private ImageView arrowView;
    private TextView listNameView;
    private TextView listCountView;
    private Button addButton;
    private FirewallBlackWhiteListModel.Type type;

    public FirewallBWListGroupItemView(Context context) {
        super(context);
    }

    public FirewallBWListGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallBWListGroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        groupItem = findViewById(R.id.group_item);
        arrowView = (ImageView) findViewById(R.id.arrow);
        listNameView = (TextView) findViewById(R.id.list_name);
        listCountView = (TextView) findViewById(R.id.list_count);
        // The add button's listener is attached in bind, not here, so type is already set before
        // any click can arrive.
        addButton = (Button) findViewById(R.id.add);
    }

    public void bind(String groupName, int childCount, int listType, boolean selected) {
        // 根据是否选中设置背景颜色
        int bgId = selected ? R.color.firewall_bw_list_group_bg_expanded :
                                R.color.firewall_bw_list_group_bg_collapsed;
        // For example, selected true gives the expanded background color and the downward triangle
        // icon.
        groupItem.setBackgroundResource(bgId);

        // 根据是否选中设置箭头形状
        int arrowId = selected ? R.drawable.main_page_list_icon_triangle_down :
                                 R.drawable.setting_icon_arrow_normal;
        arrowView.setImageResource(arrowId);

        // 根据数量判断是否显示箭头
        if (childCount == 0) {
            // INVISIBLE rather than GONE keeps the arrow's space in the layout even when the count
            // is 0.
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
        }

        // 设置黑白名单分组的名称
        listNameView.setText(groupName);

        // 设置子列表黑白名单分组项的数量
        String countText = getResources().getString(R.string.setting_firewall_white_list_group_count, childCount);
        listCountView.setText(countText);

        // For example, listType 0 gives the white add text and WHITE, while 1 or any other value
        // gives the black add text and BLACK.
        int stringId;
        // 按照名单的类型（0 为白名单），设置黑白名单分组下的增加按钮文案
        if (listType == 0) {
            stringId = R.string.setting_firewall_white_list_child_add;
            type = FirewallBlackWhiteListModel.Type.WHITE;
        } else {
            stringId = R.string.setting_firewall_black_list_child_add;
            type = FirewallBlackWhiteListModel.Type.BLACK;
        }
        addButton.setText(stringId);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // type is whatever the most recent bind set, so a reused view reports the list of the
        // group it now shows.
        EventBusFactory.firewallBus.post(AddBlackWhiteNumberEvent.create(type));
    }
}
