/*
 * Builds an AlertDialog whose whole UI comes from one layout, inflated in the constructor and kept
 * as rootView, instead of the platform's layout. Each setter finds its section in rootView and
 * makes it visible: title, buttons, message, custom view or list. show() then installs rootView as
 * the content view and registers the dialog with DialogManager, and dismiss() unregisters it. The
 * nested Builder sends the platform builder calls into one dialog instance. For choice lists, the
 * Builder creates selectedPositions and passes the same set to the adapter, and row clicks return
 * to onItemClick with the ListView's tag as the listener.
 */
package com.daldato.dxbb.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.commons.DialogManager;
import com.baidu.diting.commons.IManagedDialog;
import com.daldato.dxbb.R;

import java.util.HashSet;

public class DialerAlertDialog extends AlertDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener, IManagedDialog {

    /**
     * Built up by every setter before show(), then attached as the content view inside show().
     */
    private View rootView;
    /**
     * The last view given to setCustomView. show() searches it for a text editor.
     */
    private View customView;
    /**
     * When false, a positive click runs its listener but leaves the dialog open. A negative click
     * always dismisses.
     */
    private boolean dismissOnOkClick = true;

    /**
     * Package-private so that Builder can assign it. The adapter holds the same set object, so
     * changes made in onItemClick appear after notifyDataSetChanged. It is null for plain item
     * lists and for adapters passed in by the caller.
     */
    HashSet<Integer> selectedPositions;

    protected DialerAlertDialog(Context context) {
        super(context);
        // Builder sets this back to true right after construction, so only dialogs created without
        // Builder ignore outside touches.
        setCanceledOnTouchOutside(false);
        // Inflated without a parent. It gets attached later, when show() calls setContentView.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialer_alert_dialog_2, null);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // swallow the search key
                    return true;
                }

                // Returning false lets every other key, including back, take the dialog's normal
                // handling.
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        // Unregistering comes first, so the dialog is no longer tracked even if super.dismiss()
        // throws. That exception is only printed, never rethrown.
        DialogManager.INSTANCE.unRegister(this);
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDismissOnOkClick(boolean b) {
        dismissOnOkClick = b;
    }

    @Override
    public void setIcon(int resId) {
        // Loads the drawable and passes it to the Drawable overload, so the icon always ends up on
        // the title TextView.
        setIcon(getContext().getResources().getDrawable(resId));
    }

    @Override
    public void setIcon(Drawable icon) {
        TextView title = (TextView)rootView.findViewById(R.id.title);
        // The title becomes visible even when no title text has been set, so an icon can appear on
        // its own.
        title.setVisibility(View.VISIBLE);
        // The icon is placed at the left of the title text, at its intrinsic size.
        title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and reuses the CharSequence overload, which also makes the title
        // visible.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView)rootView.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setTitleView(View view) {
        FrameLayout titleFrame = (FrameLayout)rootView.findViewById(R.id.title_frame);
        // Clears the title frame first, so only the most recently passed view stays in it.
        titleFrame.removeAllViews();
        titleFrame.addView(view);
    }

    public void setTitleViewLayout(int resId) {
        // Inflated without a parent, so the layout's root layout_ attributes are not applied
        // before it is added.
        setTitleView(LayoutInflater.from(getContext()).inflate(resId, null));
    }

    public void setFrameBackground(int resId) {
        View frameView = rootView.findViewById(R.id.dialog_frame);
        frameView.setBackgroundResource(resId);

        // A new params object replaces the frame's existing one. The result is full width, wrapped
        // height, a right margin and no other layout rules.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final Resources res = frameView.getResources();
        // Converts 16 dip to pixels, rounding to nearest. For example, density 1.5 gives
        // 1.5*16+0.5 = 24.5, which truncates to 24 px, and density 2 gives 32.5, which truncates
        // to 32 px.
        int margin = (int)(res.getDisplayMetrics().density * 16.0f + 0.5f);
        lp.rightMargin = margin;
        frameView.setLayoutParams(lp);
    }

    public void setFrameAlpha(int alpha) {
        View frameView = rootView.findViewById(R.id.dialog_frame);
        Drawable background = frameView.getBackground();
        // The frame must already have a background, from setFrameBackground or from the layout.
        // The alpha runs from 0 (transparent) to 255 (opaque).
        background.setAlpha(alpha);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        // A plain button is a styled button that is not highlighted.
        setStyledButton(whichButton, text, listener, false);
    }

    /**
     * Recomputes the whole button panel on every call, based on which of ok and cancel are visible
     * at that moment. Adding the second button therefore restyles the first one as well.
     */
    public void setStyledButton(int whichButton, CharSequence text, OnClickListener listener,
            boolean highlighted) {
        // show button panel
        View buttonsView = rootView.findViewById(R.id.button);
        buttonsView.setVisibility(View.VISIBLE);
        View buttonsTopDivider = rootView.findViewById(R.id.button_top_divider);
        buttonsTopDivider.setVisibility(View.VISIBLE);

        // show button
        Button button = null;
        // Only the positive and negative buttons exist. Any other value, such as BUTTON_NEUTRAL,
        // returns here after the panel and divider have already been made visible.
        switch (whichButton) {
        case DialogInterface.BUTTON_POSITIVE:
            button = (Button)rootView.findViewById(R.id.ok);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            button = (Button)rootView.findViewById(R.id.cancel);
            break;
        default:
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        // The listener is stored in the button's tag and read back in onClick. The dialog itself
        // is the click handler for both buttons.
        button.setTag(listener);
        button.setOnClickListener(this);

        // set layout of buttons panel and styling of buttons
        ViewGroup.LayoutParams lp = buttonsView.getLayoutParams();
        // Example: after only putPositiveButton, only ok is visible, so the panel is 45 dip tall
        // and the button fills it with no margins. After putNegativeButton is added, both are
        // visible, so the panel grows to 75 dip and each button gets its left or right selector, a
        // 45 dip height and margins.
        if (rootView.findViewById(R.id.ok).getVisibility() == View.VISIBLE
                && rootView.findViewById(R.id.cancel).getVisibility() == View.VISIBLE) {
            lp.height = SystemUtils.dipToPx(getContext(), 75);
            styleButton(R.id.ok, R.drawable.dialog_right_button_selector, false);
            styleButton(R.id.cancel, R.drawable.dialog_left_button_selector, false);
        } else {
            lp.height = SystemUtils.dipToPx(getContext(), 45);
            styleButton(R.id.ok, R.drawable.dialog_btn_semi_selector, true);
            styleButton(R.id.cancel, R.drawable.dialog_btn_semi_selector, true);
        }
        buttonsView.setLayoutParams(lp);

        // Text colour changes only when highlighted is true. A later call with false does not
        // restore the earlier colour.
        button.setSelected(highlighted);
        if (highlighted) {
            button.setTextColor(getContext().getResources()
                    .getColor(R.color.dialog_button_text_pressed));
        }
    }

    /**
     * In single-row mode the button fills the panel height with zero margins. Otherwise it is 45
     * dip tall, with a 12 dip margin on one side and 12+10 = 22 dip on the other: cancel gets left
     * 22 and right 12, ok gets left 12 and right 22. The cast requires the button's parent to give
     * it margin-capable params.
     */
    private void styleButton(int id, int resid, boolean singlerow) {
        Button button = (Button)rootView.findViewById(id);
        button.setBackgroundResource(resid);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)button.getLayoutParams();

        Context context = getContext();

        if (singlerow) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);
        } else {
            int margine = SystemUtils.dipToPx(context, 12);
            int combine = SystemUtils.dipToPx(context, 10);
            lp.height = SystemUtils.dipToPx(context, 45);
            if (id == R.id.cancel) {
                lp.setMargins(margine + combine, 0, margine, 0);
            } else if (id == R.id.ok) {
                lp.setMargins(margine, 0, margine + combine, 0);
            }
        }
        button.setLayoutParams(lp);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Makes both the content area and the message scroller visible, then sets the text.
        rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.message_scroll).setVisibility(View.VISIBLE);
        TextView v = (TextView)rootView.findViewById(R.id.message);
        v.setText(message);
    }

    @Override
    public void setView(View view) {
        // The platform setView goes through with no height cap.
        setCustomView(view, false);
    }

    public void setCustomView(View view, boolean fitHeight) {
        // show custom view container
        ViewGroup progressBarView = (ViewGroup)rootView.findViewById(R.id.custom_view);
        progressBarView.setVisibility(View.VISIBLE);
        // Replaces anything already in the container, so only one custom view is shown at a time.
        progressBarView.removeAllViews();
        progressBarView.addView(view);

        if (fitHeight) {
            // measure(0, 0) passes UNSPECIFIED specs, because MeasureSpec.UNSPECIFIED is 0. The
            // view therefore reports its natural height with no limit.
            view.measure(0, 0);
            final int h = view.getMeasuredHeight();
            // The cap is in raw pixels: 200 px when density is below 1, otherwise 510 px. For
            // example, at density 2 a view measuring 800 px gets a 510 px container, while one
            // measuring 400 px leaves the container unchanged.
            int maxHeight = getContext().getResources().getDisplayMetrics().density < 1.0f ? 200
                    : 510;
            if (h > maxHeight) {
                ViewGroup.LayoutParams lp = progressBarView.getLayoutParams();
                lp.height = maxHeight;
                progressBarView.setLayoutParams(lp);
            }
        }

        // Kept so that show() can decide whether the input method must be allowed.
        customView = view;
    }

    @Override
    public ListView getListView() {
        // Every call returns the same ListView from the layout and makes it visible. A dialog
        // therefore has only one list, and the last adapter set on it wins.
        rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
        ListView list = ((ListView)rootView.findViewById(R.id.list));
        list.setVisibility(View.VISIBLE);
        return list;
    }

    @Override
    public void show() {
        // The order matters: super.show() runs first, then registration, then rootView replaces
        // the content. Any setter called before show() has already shaped rootView by this point.
        super.show();

        DialogManager.INSTANCE.registerOnly(this);

        setContentView(rootView);

        // setFlags(0, mask) clears just that one flag bit. Only the custom view is searched; the
        // title view and list are not.
        if (customView != null && containsTextEditor(customView)) {
            // clear the flag so the input method can be used with the text editor
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Depth-first search that stops at the first view reporting onCheckIsTextEditor. An EditText
     * nested several layouts deep inside the custom view still counts. Children are visited from
     * last to first, which does not change the result.
     */
    private static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            for (int i = parent.getChildCount() - 1; i >= 0; --i) {
                if (containsTextEditor(parent.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each listener receives this dialog and the matching BUTTON_POSITIVE or BUTTON_NEGATIVE
        // value. A button set with a null listener just follows its dismiss rule.
        if (v.getId() == R.id.ok) {
            DialogInterface.OnClickListener listener = (OnClickListener)v.getTag();
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (dismissOnOkClick) {
                dismiss();
            }
        } else if (v.getId() == R.id.cancel) {
            DialogInterface.OnClickListener listener = (OnClickListener)v.getTag();
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            // Cancel always closes the dialog, whatever dismissOnOkClick says.
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's tag picks the behaviour. An OnClickListener is used for single-choice lists,
        // plain items and caller adapters; an OnMultiChoiceClickListener is used for multi-choice
        // lists. The dialog is never dismissed after a row click.
        ListView listView = (ListView)parent;
        Object tag = listView.getTag();
        if (tag != null) {
            if (tag instanceof OnClickListener) {
                // Only single-choice lists have a set here. It is emptied and the clicked row is
                // added, which gives radio behaviour before the listener runs. Plain item lists
                // and caller adapters skip this because their set is null.
                if (selectedPositions != null) {
                    selectedPositions.clear();
                    selectedPositions.add(position);
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
                OnClickListener listener = (OnClickListener)tag;
                if (listener != null) {
                    listener.onClick(this, position);
                }
            } else if (tag instanceof OnMultiChoiceClickListener) {
                // HashSet has no remove(int), so position is boxed and removed as a value, not as
                // an index. Example: with {1, 3} selected, clicking row 3 leaves {1} and calls the
                // listener with (3, false).
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                } else {
                    selectedPositions.add(position);
                }
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                OnMultiChoiceClickListener listener = (OnMultiChoiceClickListener)tag;
                if (listener != null) {
                    // The listener is told the new checked state, after the toggle.
                    listener.onClick(this, position, selectedPositions.contains(position));
                }
            }
        }
    }

    /**
     * Each overridden platform setter calls a same-purpose method below, and none of them call
     * super. Everything is written straight into the one DialerAlertDialog made in the
     * constructor, so every create() or show() returns that same instance.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        Context context;
        DialerAlertDialog dialog;

        @Override
        public AlertDialog create() {
            // Nothing is built here: the dialog already holds every setting, and repeated calls
            // return the same object.
            return getDialog();
        }

        @Override
        public AlertDialog.Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            return showAdapter(adapter, listener);
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            return applyCancelable(cancelable);
        }

        @Override
        public AlertDialog.Builder setIcon(int resId) {
            return setIconResource(resId);
        }

        @Override
        public AlertDialog.Builder setIcon(Drawable icon) {
            return setIconDrawable(icon);
        }

        @Override
        public AlertDialog.Builder setItems(CharSequence[] items, OnClickListener listener) {
            return showItems(items, listener);
        }

        @Override
        public AlertDialog.Builder setMessage(int resId) {
            return setMessageResource(resId);
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            return setMessageText(message);
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                OnMultiChoiceClickListener listener) {
            return showMultiChoiceItems(items, checkedItems, listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int resId, OnClickListener listener) {
            return putNegativeButtonRes(resId, listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return putNegativeButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int resId, OnClickListener listener) {
            return putPositiveButtonRes(resId, listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return putPositiveButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                OnClickListener listener) {
            return showSingleChoiceItems(items, checkedItem, listener);
        }

        @Override
        public AlertDialog.Builder setTitle(int resId) {
            return setTitleResource(resId);
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            return setTitleText(title);
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            return applyView(view);
        }

        @Override
        public AlertDialog show() {
            return showDialog();
        }

        public Builder(Context context) {
            super(context);
            // Kept so the builder methods can resolve string resources.
            this.context = context;
            dialog = new DialerAlertDialog(context);
            // Overrides the constructor's default, so dialogs made through Builder do cancel on an
            // outside touch.
            dialog.setCanceledOnTouchOutside(true);
        }

        public DialerAlertDialog getDialog() {
            return dialog;
        }

        public Builder setIconResource(int resId) {
            dialog.setIcon(resId);
            return this;
        }

        public Builder setIconDrawable(Drawable icon) {
            dialog.setIcon(icon);
            return this;
        }

        public Builder setTitleText(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setFrameBackground(int resId) {
            dialog.setFrameBackground(resId);
            return this;
        }

        public Builder setTitleResource(int resId) {
            dialog.setTitle(resId);
            return this;
        }

        public Builder setCustomView(View view) {
            // Despite its name, this fills the title frame. A body view goes through applyView or
            // applyCustomView instead.
            dialog.setTitleView(view);
            return this;
        }

        public Builder setTitleLayout(int resId) {
            dialog.setTitleViewLayout(resId);
            return this;
        }

        public Builder setMessageText(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessageResource(int resId) {
            dialog.setMessage(context.getString(resId));
            return this;
        }

        public Builder putPositiveButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder putPositiveButtonRes(int resId, OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(resId), listener);
            return this;
        }

        public Builder
                putPositiveButtonStyled(CharSequence text, OnClickListener listener,
                        boolean highlighted) {
            dialog.setStyledButton(DialogInterface.BUTTON_POSITIVE, text, listener, highlighted);
            return this;
        }

        public Builder putPositiveButtonResStyled(int resId, OnClickListener listener,
                boolean highlighted) {
            dialog.setStyledButton(DialogInterface.BUTTON_POSITIVE, context.getString(resId),
                    listener, highlighted);
            return this;
        }

        public Builder putPositiveButtonResDismiss(int resId, boolean b, OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(resId), listener);
            // With b false, an OK click runs the listener and leaves the dialog open.
            dialog.setDismissOnOkClick(b);
            return this;
        }

        public Builder putNegativeButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder putNegativeButtonRes(int resId, OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(resId), listener);
            return this;
        }

        public Builder
                putNegativeButtonStyled(CharSequence text, OnClickListener listener,
                        boolean highlighted) {
            dialog.setStyledButton(DialogInterface.BUTTON_NEGATIVE, text, listener, highlighted);
            return this;
        }

        public Builder putNegativeButtonResStyled(int resId, OnClickListener listener,
                boolean highlighted) {
            dialog.setStyledButton(DialogInterface.BUTTON_NEGATIVE, context.getString(resId),
                    listener, highlighted);
            return this;
        }

        public Builder applyCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder showSingleChoiceItems(CharSequence[] items, int checkedItem,
                OnClickListener listener) {
            final ListView listView = dialog.getListView();
            // A fresh set for every call, shared with the adapter created below. checkedItem is
            // preselected only if it lies within range: -1 checks nothing, and 5 with three items
            // is ignored.
            dialog.selectedPositions = new HashSet<Integer>();
            if (checkedItem >= 0 && checkedItem < items.length) {
                dialog.selectedPositions.add(checkedItem);
            }
            DialogArrayAdapter adapter = new DialogArrayAdapter(context,
                    DialogArrayAdapter.MODE_RADIO, items, null, dialog.selectedPositions);
            listView.setAdapter(adapter);
            // The listener is stored as the list's tag, and onItemClick reads it back there.
            listView.setTag(listener);
            listView.setOnItemClickListener(dialog);
            return this;
        }

        /**
         * Works like showSingleChoiceItems, except each row shows an inflated layout from
         * layoutids instead of text.
         */
        public Builder showSingleChoiceViews(int[] layoutids, int checkedItem,
                OnClickListener listener) {
            final ListView listView = dialog.getListView();
            dialog.selectedPositions = new HashSet<Integer>();
            if (checkedItem >= 0 && checkedItem < layoutids.length) {
                dialog.selectedPositions.add(checkedItem);
            }
            DialogViewsAdapter adapter = new DialogViewsAdapter(context, layoutids,
                    dialog.selectedPositions);
            listView.setAdapter(adapter);
            listView.setTag(listener);
            listView.setOnItemClickListener(dialog);
            return this;
        }

        public Builder showMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                OnMultiChoiceClickListener listener) {
            final ListView listView = dialog.getListView();
            dialog.selectedPositions = new HashSet<Integer>();
            // A null checkedItems leaves nothing checked. Entries past the end of items add
            // positions that no row ever shows.
            for (int i = 0; checkedItems != null && i < checkedItems.length; ++i) {
                if (checkedItems[i]) {
                    dialog.selectedPositions.add(i);
                }
            }
            DialogArrayAdapter adapter = new DialogArrayAdapter(context,
                    DialogArrayAdapter.MODE_CHECKBOX, items, null, dialog.selectedPositions);
            listView.setAdapter(adapter);
            listView.setTag(listener);
            listView.setOnItemClickListener(dialog);
            return this;
        }

        public Builder showItems(CharSequence[] items, OnClickListener listener) {
            final ListView listView = dialog.getListView();
            // With no set, clicks only notify the listener, and DialogArrayAdapter in plain mode
            // draws no check icons.
            dialog.selectedPositions = null;
            DialogArrayAdapter adapter = new DialogArrayAdapter(context,
                    DialogArrayAdapter.MODE_PLAIN, items, null, null);
            listView.setAdapter(adapter);
            listView.setTag(listener);
            listView.setOnItemClickListener(dialog);
            return this;
        }

        public Builder applyView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder applyCustomView(View view, boolean fitHeight) {
            dialog.setCustomView(view, fitHeight);
            return this;
        }

        public Builder showAdapter(ListAdapter adapter, OnClickListener listener) {
            final ListView listView = dialog.getListView();
            // The set stays null, so onItemClick never casts this caller-supplied adapter to
            // BaseAdapter.
            dialog.selectedPositions = null;
            listView.setAdapter(adapter);
            listView.setTag(listener);
            listView.setOnItemClickListener(dialog);
            return this;
        }

        public DialerAlertDialog showDialog() {
            // Returns the concrete type, so callers can use methods only this dialog has.
            dialog.show();
            return dialog;
        }
    }

    /**
     * These map the IManagedDialog calls onto show(), dismiss() and isShowing(). Going through
     * them keeps DialogManager's registration in step.
     */
    @Override
    public void showDialog() {
        show();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public boolean isDialogShowing() {
        return isShowing();
    }
}
