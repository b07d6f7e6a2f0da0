/*
 * Shows the menu a yellow-page page asked for as a list in a PopupWindow and turns the pick into a
 * javascript: URL for the listener. show builds the list from the MenuSetEntity given at
 * construction. The listener may be set before or after show, because it is read only at tap time.
 */
package com.baidu.diting.yellowpage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.diting.yellowpage.entity.v2.MenuEntity;
import com.baidu.diting.yellowpage.entity.v2.MenuSetEntity;
import com.daldato.dxbb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu that a yellow-page web page sets on the action bar (MenuSetEvent). Picking an item
 * hands back javascript:callbackFuncName(id), for the page to handle.
 */
public class MenuSetController {

    public interface ClickMenuItemListener {
        void onMenuItemSelected(String url);
    }

    private final Activity activity;
    private final MenuSetEntity menuSet;
    private ClickMenuItemListener listener;
    private PopupWindow popup;

    public MenuSetController(Activity activity, View menuView, MenuSetEntity menuSet) {
        this.activity = activity;
        this.menuSet = menuSet;
    }

    public void setClickMenuItemListener(ClickMenuItemListener listener) {
        this.listener = listener;
    }

    public void show(View root, View anchor) {
        // A missing menuset shows an empty list instead of failing.
        final List<MenuEntity> items = menuSet.menuset != null ? menuSet.menuset
                : new ArrayList<MenuEntity>();
        List<String> texts = new ArrayList<String>();
        for (MenuEntity item : items) {
            // A positive badge is added in parentheses: text Orders with badge 3 shows "Orders
            // (3)", and a badge of 0 or less shows the text alone.
            texts.add(item.badge > 0 ? item.text + " (" + item.badge + ")" : item.text);
        }
        ListView list = new ListView(activity);
        list.setBackgroundResource(R.drawable.yellowpage_menu_background);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts));
        // The popup is focusable (last argument true) and closes on an outside touch; each call to
        // show builds a new one.
        popup = new PopupWindow(list, activity.getResources().getDimensionPixelSize(R.dimen.yp_menu_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (listener != null) {
                    // Example: callback name onMenu and item id 2 give javascript:onMenu(2). The
                    // popup is dismissed before the listener runs.
                    listener.onMenuItemSelected("javascript:" + menuSet.getCallbackFuncName() + "("
                            + items.get(position).id + ")");
                }
            }
        });
        // Without an anchor, the popup sits at the top-right corner of root.
        if (anchor != null) {
            popup.showAsDropDown(anchor);
        } else {
            popup.showAtLocation(root, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }
}
