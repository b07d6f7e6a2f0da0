/*
 * Renders one dialer list row, either a search result or a call-log entry, by handing the data to
 * a shared binder chosen by its type. A tap on the row dials the number stored in the view's
 * call_number tag. A tap on the menu button either dials or posts an item-menu action for the
 * position tag, depending on buttonType, which bind resets to MORE. While in MORE mode, expand and
 * collapse callbacks flip the arrow icon, and clicks record stats and feedback codes, with the
 * keyboard type reported only for search rows.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.diting.commons.StatsUtils;
import com.baidu.diting.event.DialEvent;
import com.daldato.common.widget.ItemExpandListener;
import com.daldato.common.widget.ItemStateListener;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.ItemMenuAction;
import com.daldato.dxbb.enums.KeyboardType;
import com.daldato.dxbb.enums.ViewType;
import com.daldato.dxbb.view.BindableView;
import com.daldato.dxbb.view.CallLogItemBinder;
import com.daldato.dxbb.view.SearchItemBinder;
import com.daldato.dxcomponents.ComponentEvent;
import com.daldato.dxcomponents.FeedbackReporter;
import com.daldato.search.model.SearchResult;

public class DialerListItemMainView extends RelativeLayout implements OnClickListener,
        OnLongClickListener, ItemExpandListener, ItemStateListener, BindableView {
    private ImageButton menuButton;
    /**
     * Decides what the menu button does and whether expand and collapse change its icon.
     */
    private ImageButtonType buttonType;
    /**
     * Null until the first bind; selects the feedback codes and whether search events are posted.
     */
    private ViewType viewType;

    public DialerListItemMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialerListItemMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerListItemMainView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        menuButton = (ImageButton) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);

        // The row listens to itself, so every click that is not on the menu button takes the
        // default branch of onClick.
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void bind(Object itemData) {

        // A SearchResult goes to the search binder; anything else, including null (instanceof is
        // false for null), goes to the call-log binder.
        if (itemData instanceof SearchResult) {
            SearchItemBinder.getInstance().bind(this, itemData);
            viewType = ViewType.SEARCH;
        } else {
            CallLogItemBinder.getInstance().bind(this, itemData);
            viewType = ViewType.CALL_LOG;
        }
        // Reset on every bind, so an up arrow left by onExpanded does not carry over to the next
        // item bound to this view.
        buttonType = ImageButtonType.MORE;
        menuButton.setImageResource(R.drawable.main_page_list_icon_triangle_down);
    }

    @Override
    public void onClick(View view) {

        String callNumber = (String) getTag(R.id.call_number);
        // The position tag must be set before any click, because it is unboxed to int when passed
        // to the handlers below.
        Integer position = (Integer) getTag(R.id.position);

        switch (view.getId()) {
            case R.id.menu_button:
                StatsUtils.onEvent(getContext(), "click_log_right", "label_click_log_right", 1);
                // The two handlers take their arguments in different orders: this one takes
                // position before number, handleLeftClick takes number first.
                handleMoreOrCall(view, position, callNumber);
                break;

            default:
                StatsUtils.onEvent(getContext(), "click_log_left", "label_click_log_left", 1);
                handleLeftClick(view, callNumber, position);
                break;
        }

        // Runs after either branch, so both row and button clicks report the keyboard type for
        // search rows.
        logKeyboardType();
    }

    private void handleMoreOrCall(View view, int position, String number) {
        switch (buttonType) {
            case CALL:
                ActionRouter.uiBus.post(DialEvent.create(number));
                recordCallAction();
                break;
            case MORE:
                // The action carries this button view and the row position.
                ActionRouter.uiBus.post(ItemMenuAction.create(view, position));
                break;
        }
    }

    private void handleLeftClick(View view, String number, int position) {

        Log.d("Float window", "Float window start time = " + System.currentTimeMillis());

        Log.w("dxbb:Call", " - action start time:\t" + System.currentTimeMillis());
        ActionRouter.uiBus.post(DialEvent.create(number));
        // Only search rows post a component event here; call-log rows just dial.
        recordSearchResult(position);
    }

    @Override
    public boolean onLongClick(View view) {
        // Consumes long presses without doing anything.
        return true;
    }

    @Override
    public void onExpanded(View view) {
        // In CALL mode, expanding or collapsing leaves the button icon unchanged.
        if (buttonType == ImageButtonType.MORE) {
            menuButton.setImageResource(R.drawable.main_page_list_icon_triangle_up);
        }
    }

    @Override
    public void onCollapsed(View view) {
        if (buttonType == ImageButtonType.MORE) {
            menuButton.setImageResource(R.drawable.main_page_list_icon_triangle_down);
        }
    }

    @Override
    public void onItemShown(View view) {

    }

    @Override
    public void onItemHidden(View view) {

    }

    private void logKeyboardType() {
        // For example, a search row with the T9 keyboard reports 1, with QWERTY reports 2; other
        // keyboards and call-log rows report nothing.
        if (viewType == ViewType.SEARCH) {
            KeyboardType currentKeyboard = AppSettings.getKeyboardType();
            if (currentKeyboard == KeyboardType.T9) {
                FeedbackReporter.getInstance(getContext()).report(1);
            } else if (currentKeyboard == KeyboardType.QWERTY) {
                FeedbackReporter.getInstance(getContext())
                        .report(2);
            }
        }
    }


    protected void recordCallAction() {
        // Reached only from the CALL branch, with one code for search rows and another for
        // call-log rows.
        if (viewType == ViewType.SEARCH) {
            FeedbackReporter.getInstance(getContext()).report(1004);
        } else {
            FeedbackReporter.getInstance(getContext()).report(1003);
        }
    }

    protected void recordSearchResult(int position) {
        if (viewType == ViewType.SEARCH) {
            // Posted on componentBus rather than uiBus, carrying event type 1 and the row
            // position.
            ActionRouter.componentBus.post(ComponentEvent.create(1, position));
        }
    }

    public enum ImageButtonType {
        CALL,
        MORE
    }
}
