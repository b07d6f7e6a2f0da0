/*
 * Shows an overlay panel of actions for one contact over a parent view, slides its control panel
 * in and out, and runs the chosen action only after the panel has slid away. show stores the
 * contact, its list view and a call-log observer, retitles the last two grid items for that
 * contact, and starts the slide-in. hide starts the slide-out and hands an optional action to the
 * shared out-animation listener, which runs it once the panel is gone. The animating flag, set and
 * cleared by both animation listeners, blocks the main work of show and hide while either
 * animation runs. Deleting goes through a confirmation dialog and then one of two task classes,
 * which delete call logs, animate the row out of the list and notify the observer.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.ToastUtil;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.DialogManager;
import com.baidu.diting.commons.IManagedDialog;
import com.baidu.diting.timeline.TimeLineManager;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.event.CallLogResetEvent;
import com.baidu.diting.timeline.interfaces.ICallogObserverAdapter;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactExpandController implements IManagedDialog {

    /**
     * Callbacks around show and hide. onBeforeShow runs before the panel is bound and onShow runs
     * right after the slide-in starts. onBeforeHide and onHide bracket the start of the slide-out
     * in the same way, so none of them waits for an animation to finish.
     */
    public interface ContactExpandListener {

        void onShow(BaseContactInfo contactInfo);

        void onBeforeShow(BaseContactInfo contactInfo);

        void onHide();

        void onBeforeHide();
    }

    private Context context;
    private ViewGroup parentView;
    private GridView panelGrid;
    private LinearLayout controlPanel;
    /**
     * The full-size overlay inflated in initViews and added to parentView; its visibility, not
     * whether it is attached, decides whether the panel is on screen.
     */
    private View contentView;

    private TextView nameView;
    private TextView numberView;

    /**
     * When true, a touch that reaches the overlay's touch listener dismisses the panel and
     * consumes the event.
     */
    private boolean dismissOnTouch = true;
    /**
     * True from the start to the end of either slide animation; while it is set, show and hide
     * only update showing and canDelete and skip all other work.
     */
    private boolean animating = false;

    private Animation slideInAnimation = null;
    private Animation slideOutAnimation = null;

    /**
     * Becomes true at the start of every show call and false at the start of every hide or
     * hideImmediately call, even when the animating check then skips the rest of the call.
     */
    private boolean showing = false;
    /**
     * One listener instance serves every slide-out; each hide that gets past the animating check
     * replaces its end action, so only the action of the hide that started the animation runs.
     */
    private OutAnimationListener outAnimationListener = new OutAnimationListener();

    private ContactExpandListener listener;
    private PanelAdapter panelAdapter;

    /**
     * contactInfo, contactListView and callLogObserver hold what the last accepted show call
     * passed; the panel actions and the delete tasks read them later, after the panel has hidden.
     */
    private BaseContactInfo contactInfo;
    private ContactListView contactListView;
    private ICallogObserverAdapter callLogObserver;
    private FragmentManager fragmentManager;

    /**
     * Set by show and cleared by hide; bindContactInfo copies it into deleteItem's delete mode,
     * which sends the last action to the delete-by-number dialog.
     */
    private boolean canDelete = false;

    public ContactExpandController(Context context, FragmentManager fragmentManager,
                                   ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        this.fragmentManager = fragmentManager;
        // initViews needs context and parentView assigned first, because it inflates with the
        // context and attaches the overlay to the parent.
        initViews();
    }

    /**
     * Only the divider line is themed; this works any time after construction because initViews
     * has already inflated contentView.
     */
    public void applyTheme() {
        Resources resources = CurrentThemeHolder.getInstance(context).getThemeResources();
        contentView.findViewById(R.id.divider_line).setBackgroundDrawable(resources.getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    private void initViews() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();

        contentView = View.inflate(context, R.layout.contact_expand_layout, null);

        panelGrid = (GridView) contentView.findViewById(R.id.gridview);
        nameView = (TextView) contentView.findViewById(R.id.contact_name);
        numberView = (TextView) contentView.findViewById(R.id.contact_number);
        controlPanel = (LinearLayout) contentView.findViewById(R.id.main_control_panel);

        // The adapter holds the six items from createPanelItems; grid position N maps to the Nth
        // item added there.
        panelAdapter = new PanelAdapter(context, createPanelItems());
        panelGrid.setAdapter(panelAdapter);
        panelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AbsPanelItem panelItem = panelAdapter.getPanelItem(position);
                // The item's action is deferred until the slide-out ends; if an animation is
                // already running, hide starts no new one and never sets the end action, so the
                // action is dropped.
                hide(new Runnable() {
                    @Override
                    public void run() {
                        panelItem.performAction();
                    }
                });
            }
        });

        // Added hidden and at full size, so once shown the overlay covers the parent and receives
        // touches outside the control panel.
        parentView.addView(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        contentView.setVisibility(View.GONE);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissOnTouch) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        // The slide-in listener only toggles animating; show makes the overlay visible before this
        // animation starts.
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        slideOutAnimation.setAnimationListener(outAnimationListener);

        stopWatch.getLapTime();
        stopWatch.stop();
    }

    @Override
    public void showDialog() {
    }

    /**
     * Lets DialogManager close this panel like a dialog; it goes through the animated dismiss, so
     * while an animation runs it only clears the flags.
     */
    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public boolean isDialogShowing() {
        return showing;
    }

    /**
     * The order fixes the grid layout: text message, call log, copy, send card, then the shared
     * addItem and deleteItem fields that bindContactInfo retitles for each contact. addItem and
     * deleteItem are instance field initializers, which Java runs before the constructor body, so
     * they are already set when initViews calls this method.
     */
    private List<AbsPanelItem> createPanelItems() {
        List<AbsPanelItem> panelItems = new ArrayList<>();
        panelItems.add(new AbsPanelItem(R.drawable.contact_panel_sms_selector,
                R.string.contact_expand_sms, "", "") {

            @Override
            public void performAction() {
                // Each action does nothing when no contact has been shown. Otherwise it acts on
                // the contact's number and then reports a stat tagged with a suffix such as
                // "_sms", which needs the contactListView given to show.
                if (contactInfo != null) {
                    ContactUtils.sendSms(ContactExpandController.this.context,
                            contactInfo.getNumber());
                    // The list's adapter is cast to ContactListAdapter, so the list passed to show
                    // must use that adapter type or the report throws ClassCastException.
                    ContactReportHelper.reportStat(context,
                            contactListView.getParentType(), "_sms",
                            contactInfo, (ContactListAdapter) contactListView.getAdapter());
                }
            }
        });
        panelItems.add(new AbsPanelItem(R.drawable.contact_panel_calllog_selector,
                R.string.contact_expand_record, "", "") {
            @Override
            public void performAction() {
                if (contactInfo != null) {
                    ContactUtils.showCallLogs(ContactExpandController.this.context,
                            fragmentManager, contactInfo.getNumber());
                    ContactReportHelper.reportStat(context,
                            contactListView.getParentType(), "_logs",
                            contactInfo, (ContactListAdapter) contactListView.getAdapter());
                }
            }
        });
        panelItems.add(new AbsPanelItem(R.drawable.contact_panel_copy_selector,
                R.string.contact_expand_copy, "", "") {
            @Override
            public void performAction() {
                if (contactInfo != null) {
                    ContactUtils.copyToClipboard(ContactExpandController.this.context, contactInfo.getNumber());
                    ContactReportHelper.reportStat(context,
                            contactListView.getParentType(), "_copy",
                            contactInfo, (ContactListAdapter) contactListView.getAdapter());
                }
            }
        });
        panelItems.add(new AbsPanelItem(R.drawable.contact_panel_card_selector,
                R.string.contact_expand_send_card, "", "") {
            @Override
            public void performAction() {
                if (contactInfo != null) {
                    String name;
                    // Type 1 contacts use their display name and all other types use their stored
                    // name. When that name is empty, the card is shared with the number's location
                    // from FNManager in place of a name, so a nameless number still gets a label.
                    if (contactInfo.getPhoneType() == 1) {
                        CharSequence displayName = contactInfo.getDisplayName();
                        name = displayName == null ? null : displayName.toString();
                    } else {
                        name = contactInfo.getName();
                    }
                    if (TextUtils.isEmpty(name)) {
                        String location = FNManager.getInstance(ContactExpandController.this.context)
                                .getNumberLocation(contactInfo.getNumber());
                        ContactUtils.shareCard(ContactExpandController.this.context,
                                location, contactInfo.getNumber());
                    } else {
                        ContactUtils.shareCard(ContactExpandController.this.context,
                                name, contactInfo.getNumber());
                    }
                    ContactReportHelper.reportStat(context,
                            contactListView.getParentType(), "_send",
                            contactInfo, (ContactListAdapter) contactListView.getAdapter());
                }
            }
        });
        panelItems.add(addItem);
        panelItems.add(deleteItem);
        return panelItems;
    }

    /**
     * Mirrors the title chosen in bindContactInfo: a contact with an empty name gets an
     * add-contact flow and the "_add" stat, while a named one opens its details by number and
     * reports "_info".
     */
    private AbsPanelItem addItem =
            new AbsPanelItem(R.drawable.contact_panel_add_selector, R.string.contact_expand_add,
                     "", "") {
                        @Override
                        public void performAction() {
                            if (contactInfo != null) {
                                if (TextUtils.isEmpty(contactInfo.getName())) {
                                    // Type 1 passes its display name into the new contact; other
                                    // types open the insert-or-edit screen with only the number.
                                    if (contactInfo.getPhoneType() == 1) {
                                        CharSequence displayName = contactInfo.getDisplayName();
                                        ContactUtils.addContact(ContactExpandController.this.context,
                                                displayName == null ? null : displayName.toString(),
                                                contactInfo.getNumber());
                                    } else {
                                        ContactUtils.insertOrEditContact(ContactExpandController.this.context,
                                                contactInfo.getNumber());
                                    }
                                    ContactReportHelper.reportStat(context,
                                            contactListView.getParentType(),
                                            "_add",
                                            contactInfo, (ContactListAdapter) contactListView
                                            .getAdapter());
                                } else {
                                    ContactUtils.viewContactByNumber(ContactExpandController.this.context,
                                            contactInfo.getNumber());
                                    ContactReportHelper.reportStat(context,
                                            contactListView.getParentType(),
                                            "_info",
                                            contactInfo, (ContactListAdapter) contactListView
                                            .getAdapter());
                                }
                            }
                        }
                    };

    /**
     * Behaviour depends on the mode and type that bindContactInfo set up. Delete mode asks to
     * delete by number, a CALLLOG entry asks to delete its own log, and a RECOMMEND entry is
     * marked as unliked and removed from the list. Any other type does nothing.
     */
    private AbsPanelItem deleteItem = new AbsPanelItem(R.drawable.contact_panel_delete_selector,
            R.string.contact_expand_delete, "", "") {
        @Override
        public void performAction() {
            if (contactInfo != null) {
                BaseContactInfo.ContactType contactType = contactInfo.getType();
                if (isDeleteMode()) {
                    showDeleteDialog(true);
                } else if (contactType == BaseContactInfo.ContactType.CALLLOG) {
                    showDeleteDialog(false);
                } else if (contactType == BaseContactInfo.ContactType.RECOMMEND) {
                    TimeLineManager.INSTANCE.addUnlikeNumber(contactInfo.getNumber());
                    // The observer sees onCallLogsChanged before the row animation starts, and
                    // onCallLogsReset only after animateRemove calls back.
                    if (callLogObserver != null) {
                        callLogObserver.onCallLogsChanged();
                    }
                    ContactReportHelper.reportStat(context,
                            contactListView.getParentType(), "_dislike",
                            contactInfo, (ContactListAdapter) contactListView.getAdapter());
                    contactListView.animateRemove(contactInfo, new Runnable() {
                        @Override
                        public void run() {
                            if (callLogObserver != null) {
                                callLogObserver.onCallLogsReset();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Retitles the last two items and fills the header for the given contact; with a null contact
     * nothing changes and the previous contact's text stays. Example: an unnamed RECOMMEND entry
     * shown with canDelete true ends with the add and delete titles, a hidden name view and a
     * visible number.
     */
    private void bindContactInfo(BaseContactInfo contactInfo) {
        if (contactInfo != null) {
            BaseContactInfo.ContactType contactType = contactInfo.getType();
            boolean hasName = !TextUtils.isEmpty(contactInfo.getName());

            // Types other than CALLLOG and RECOMMEND keep whatever title and icon the previous
            // contact left on deleteItem, unless canDelete overrides them below.
            if (contactType == BaseContactInfo.ContactType.CALLLOG) {
                deleteItem.setTitleRes(R.string.contact_expand_delete);
                deleteItem.setIconRes(R.drawable.contact_panel_delete_selector);
            } else if (contactType == BaseContactInfo.ContactType.RECOMMEND) {
                deleteItem.setTitleRes(R.string.contact_expand_dislike);
                deleteItem.setIconRes(R.drawable.contact_panel_dislike_selector);
            }

            addItem.setTitleRes(hasName ? R.string.contact_expand_details
                    : R.string.contact_expand_add);
            addItem.setIconRes(hasName ? R.drawable.contact_panel_details_selector
                    : R.drawable.contact_panel_add_selector);

            // In delete mode the last item always deletes, whatever the contact type
            deleteItem.setDeleteMode(canDelete);
            if (canDelete) {
                deleteItem.setTitleRes(R.string.contact_expand_delete);
                deleteItem.setIconRes(R.drawable.contact_panel_delete_selector);
            }

            String name = contactInfo.getName();
            String number = contactInfo.getNumber();

            if (TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(number)) {
                numberView.setVisibility(View.GONE);
            } else {
                numberView.setVisibility(View.VISIBLE);
            }

            nameView.setText(contactInfo.getName());
            numberView.setText(contactInfo.getNumber());
            // The adapter's items were changed in place, so the grid must be told to redraw their
            // titles and icons.
            panelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the "_dislike" stat before the dialog opens, so it is sent even if the user cancels.
     * The confirmed action depends on the contact's call log. With no log, nothing is deleted
     * unless deleteByNumber is set. A MergedCallLogModel is deleted through its number, and any
     * other log deletes only that entry.
     */
    private void showDeleteDialog(final boolean deleteByNumber) {
        ContactReportHelper.reportStat(context,
                contactListView.getParentType(), "_dislike",
                contactInfo, (ContactListAdapter) contactListView.getAdapter());

        final CallLogModel callLog = contactInfo.getCallLog();
        int messageRes = R.string.contact_expand_delete_dialog_content;
        // Only a plain, unmerged log gets the single-entry message; no log or a merged log gets
        // the general one.
        if (callLog != null && !(callLog instanceof MergedCallLogModel)) {
            messageRes = R.string.contact_expand_single_delete_dialog_content;
        }
        new DialerAlertDialog.Builder(context)
                .setTitle(R.string.contact_expand_delete_dialog)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callLog == null) {
                            if (deleteByNumber) {
                                clearCallLogsByNumber(contactInfo.getNumber());
                            }
                        } else {
                            if (callLog instanceof MergedCallLogModel) {
                                clearMergedCallLog((MergedCallLogModel) callLog);
                            } else {
                                clearAllCallLogs(contactInfo);
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    public void show(BaseContactInfo contactInfo, ContactListView contactList,
                     ICallogObserverAdapter observer) {
        // Shows without delete mode.
        show(contactInfo, contactList, observer, false);
    }

    /**
     * Every call sets showing and canDelete. Binding, listener calls, the slide-in and
     * registration with DialogManager happen only when no animation is running. A call made during
     * the slide-out of an earlier hide therefore changes only the flags and keeps the previous
     * contact, list and observer.
     */
    public void show(BaseContactInfo contactInfo, ContactListView contactList,
                     ICallogObserverAdapter observer, boolean canDelete) {
        showing = true;
        this.canDelete = canDelete;
        if (!animating) {
            this.contactInfo = contactInfo;
            this.contactListView = contactList;
            this.callLogObserver = observer;
            if (listener != null) {
                listener.onBeforeShow(contactInfo);
            }
            bindContactInfo(contactInfo);
            contentView.setVisibility(View.VISIBLE);
            // bringToFront keeps the overlay above siblings that were added to parentView after
            // it.
            contentView.bringToFront();
            controlPanel.startAnimation(slideInAnimation);
            if (listener != null) {
                listener.onShow(contactInfo);
            }
            DialogManager.INSTANCE.registerOnly(this);
        }
    }

    /*
     * This is called to indicate where is in the state of showing.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Unlike hide, this skips the slide-out, the listener callbacks, the DialogManager unregister
     * and the reset of canDelete. It only drops the running animation and hides the overlay.
     */
    public void hideImmediately() {
        showing = false;
        animating = false;
        contentView.setVisibility(View.GONE);
        controlPanel.clearAnimation();
    }

    /**
     * The overlay stays visible until the slide-out ends, although onHide is called as soon as the
     * animation starts.
     */
    public void hide(Runnable actionWhenHidden) {
        showing = false;
        canDelete = false;
        if (!animating) {
            if (listener != null) {
                listener.onBeforeHide();
            }

            outAnimationListener.setEndAction(actionWhenHidden);
            controlPanel.startAnimation(slideOutAnimation);

            if (listener != null) {
                listener.onHide();
            }
            DialogManager.INSTANCE.unRegister(this);
        }
    }

    public void dismiss() {
        // Hides with no follow-up action.
        hide(null);
    }

    public void setListener(ContactExpandListener listener) {
        this.listener = listener;
    }

    /**
     * At the end of the slide-out this hides the overlay and clears animating, and only then runs
     * the pending action. The action therefore sees the panel already gone, and it can call show
     * again.
     */
    class OutAnimationListener implements Animation.AnimationListener {
        private Runnable endAction;

        public void setEndAction(Runnable endAction) {
            this.endAction = endAction;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            contentView.setVisibility(View.GONE);
            animating = false;
            if (endAction != null) {
                endAction.run();
            }
            // Cleared so the action runs at most once, even if the animation ends again without a
            // new hide setting it.
            endAction = null;
        }
    }

    /**
     * The completion runnable only resets the observer; unlike the other two delete paths it posts
     * no CallLogResetEvent.
     */
    private void clearMergedCallLog(MergedCallLogModel callLog) {
        if (callLog != null) {
            ClearMergedCallLogTask clearMergedCallLogTask = new ClearMergedCallLogTask(callLog,
                    contactInfo, new Runnable() {
                        @Override
                        public void run() {
                            if (callLogObserver != null) {
                                callLogObserver.onCallLogsReset();
                            }
                        }
                    });
            // An empty String[] is passed because doInBackground casts its parameter array to
            // String[]; an array of another type would fail that cast.
            clearMergedCallLogTask.execute(new String[0]);
        }
    }

    /**
     * Calls onCallLogsChanged first, then deletes through the merged model's number in the
     * background step. On success it animates the row out and shows a success toast. The result is
     * false only when the model is null.
     */
    class ClearMergedCallLogTask extends AsyncTask {
        MergedCallLogModel model;
        BaseContactInfo contactInfo;
        Runnable onComplete;

        public ClearMergedCallLogTask(MergedCallLogModel model,
                                      BaseContactInfo contactInfo, Runnable onComplete) {
            this.model = model;
            this.contactInfo = contactInfo;
            this.onComplete = onComplete;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callLogObserver != null) {
                callLogObserver.onCallLogsChanged();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteCallLogs((String[]) params);
        }

        protected Boolean deleteCallLogs(String... params) {
            if (model == null) {
                return false;
            }
            CallLogManager.INSTANCE.deleteCallLogsByNumber(1, model.getNumber());
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // deleteCallLogs always returns a non-null Boolean, so the unboxing in onDeleteResult
            // never meets null.
            onDeleteResult((Boolean) result);
        }

        protected void onDeleteResult(Boolean result) {
            if (result) {
                // contactListView is read from the controller when the task finishes, so it is
                // whichever list the most recent accepted show passed.
                contactListView.animateRemove(contactInfo, onComplete);
                ToastUtil.showToastResId(R.string.toast_delete_success);
            } else {
                ToastUtil.showToastResId(R.string.toast_delete_failed);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Wraps the contact's single call log in a list so ClearAllCallLogsTask can delete it. A
     * contact without a log only shows the no-record toast, and a null contact does nothing.
     */
    public void clearAllCallLogs(BaseContactInfo contactInfo) {
        if (contactInfo != null) {
            List<CallLogModel> callLogs = new ArrayList<>();
            if (contactInfo.getCallLog() != null) {
                callLogs.add(contactInfo.getCallLog());
                ClearAllCallLogsTask clearAllCallLogsTask = new ClearAllCallLogsTask(callLogs,
                        contactInfo, new Runnable() {
                            @Override
                            public void run() {
                                if (callLogObserver != null) {
                                    callLogObserver.onCallLogsReset();
                                    // The reset event is posted only when an observer was given,
                                    // alongside onCallLogsReset.
                                    EventBusFactory.timelineBus.post(new CallLogResetEvent());
                                }
                            }
                        });
                clearAllCallLogsTask.execute(new String[0]);
            } else {
                ToastUtil.showToastResId(R.string.call_log_no_record);
            }
        }
    }

    public void clearCallLogsByNumber(String number) {
        // Separators are stripped before the lookup, so "555-0100" is queried as "5550100". A null
        // number stays null and nothing happens. A number with no matching logs only shows the
        // no-record toast.
        number = PhoneNumberUtils.stripSeparators(number);
        if (number != null) {
            List<CallLogModel> callLogs = CallLogManager.INSTANCE
                    .getCallLogsByNumber(1, number, false);
            if (callLogs.size() == 0) {
                ToastUtil.showToastResId(R.string.call_log_no_record);
            } else {
                // The row removed afterwards is the controller's current contactInfo, not one
                // looked up from the number.
                ClearAllCallLogsTask clearAllCallLogsTask = new ClearAllCallLogsTask(callLogs,
                        contactInfo, new Runnable() {
                            @Override
                            public void run() {
                                if (callLogObserver != null) {
                                    callLogObserver.onCallLogsReset();
                                    EventBusFactory.timelineBus.post(new CallLogResetEvent());
                                }
                            }
                        });
                clearAllCallLogsTask.execute(new String[0]);
            }
        }
    }

    /**
     * Follows the same flow as ClearMergedCallLogTask, but deletes the exact CallLogModel entries
     * it was given through deleteCallLogsByLogs. The result is false only when the list is null.
     * Within this class, callers never pass an empty list.
     */
    class ClearAllCallLogsTask extends AsyncTask {
        List<CallLogModel> callLogs;
        BaseContactInfo contactInfo;
        Runnable onComplete;

        public ClearAllCallLogsTask(List<CallLogModel> callLogs,
                                    BaseContactInfo contactInfo, Runnable onComplete) {
            this.callLogs = callLogs;
            this.contactInfo = contactInfo;
            this.onComplete = onComplete;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callLogObserver != null) {
                callLogObserver.onCallLogsChanged();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteCallLogs((String[]) params);
        }

        protected Boolean deleteCallLogs(String... params) {
            if (callLogs == null) {
                return false;
            }
            CallLogManager.INSTANCE.deleteCallLogsByLogs(callLogs);
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteResult((Boolean) result);
        }

        protected void onDeleteResult(Boolean result) {
            if (result) {
                contactListView.animateRemove(contactInfo, onComplete);
                ToastUtil.showToastResId(R.string.toast_delete_success);
            } else {
                ToastUtil.showToastResId(R.string.toast_delete_failed);
            }
            super.onPostExecute(result);
        }
    }
}
