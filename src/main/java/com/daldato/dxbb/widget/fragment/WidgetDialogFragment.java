/*
 * Runs a dialog flow over a host activity whose intent carries a photo key, a name, a preference
 * key, a list of numbers and a widget type. With the "not_contact" extra set it opens the system
 * contact picker; otherwise it shows a call dialog with one row per number, a contact photo loaded
 * off the main thread, and buttons to pick another contact or edit the photo. Photo edits either
 * go camera or gallery, then crop, then contact photo, or apply one of eight bundled portraits
 * through a bus event. Successful edits and picks refresh the affected widget data stores, and
 * these paths end by finishing the host activity.
 */
package com.daldato.dxbb.widget.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.PhoneNumberFormatter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.utils.ContactUtils;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.ImageUtils;
import com.daldato.dxbb.widget.Widget2x4DataStore;
import com.daldato.dxbb.widget.Widget4x4DataStore;
import com.daldato.dxbb.widget.WidgetContactObserver;
import com.daldato.dxbb.widget.WidgetPreferences;
import com.daldato.dxbb.widget.WidgetUtils;
import com.daldato.dxbb.widget.view.WidgetCallButton;
import com.daldato.dxbb.widget.view.WidgetContactsPhotoView;
import com.daldato.dxbb.widget.view.WidgetPortraitView;
import com.daldato.dxbb.widget.view.event.SetPortraitEvent;
import com.daldato.phonelocation.PhoneNumberUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class WidgetDialogFragment extends BaseFragment implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    /**
     * Camera and gallery both start under this code, so either source continues into the same crop
     * step in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0;

    private static final int REQUEST_CROP = 1;

    private static final int REQUEST_PICK_CONTACT = 3;

    /**
     * The three static fields are filled from the launching intent in onActivityCreated and read
     * later by the result handlers, the event handler and the photo task.
     */
    private static Uri photoUri;

    private static String photoPath;

    /**
     * Used as the key under which WidgetPreferences stores the contact's database id, not as the
     * id itself.
     */
    private static String contactId;

    /* 号码列表 */
    private ArrayList<String> numbers;

    private String name;

    private DialerAlertDialog callDialog;

    private DialerAlertDialog photoDialog;

    private WidgetContactsPhotoView contactPhotoView;

    /**
     * Read from the intent; 0 and 1 select which data store refreshWidgetStores reloads first, and
     * -1 is the value when the extra is absent.
     */
    private int widgetType = -1;

    /**
     * Registered on the widget bus only between onResume and onPause, so bus events reach it only
     * while the fragment is resumed.
     */
    private EventHandler eventHandler = new EventHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        photoPath = intent.getStringExtra("photo");
        name = intent.getStringExtra("name");
        contactId = intent.getStringExtra("contact_id");
        numbers = intent.getStringArrayListExtra("numbers");
        photoUri = WidgetUtils.getWidgetImageUri(photoPath);
        widgetType = intent.getIntExtra("widget_type", -1);

        // A true flag skips the call dialog and goes straight to the contact picker; the picked
        // contact is then saved under contactId.
        boolean isNotContact = intent.getBooleanExtra("not_contact", false);
        if (isNotContact) {
            startPickContact();
        } else {
            showCallDialog();
        }
    }

    private void startPickContact() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // If no app can handle ACTION_PICK on contacts, the user gets a toast and the host
        // activity finishes at once instead of waiting for a result.
        if (!SystemUtils.canHandleIntent(getActivity(), pickIntent)) {
            showToast(R.string.toast_no_activity_handle_pick_contact_intent);
            dismissDialogsAndFinish();
        } else {
            try {
                startActivityForResult(pickIntent, REQUEST_PICK_CONTACT);
                // The toast follows startActivityForResult inside the try, so it appears only when
                // the launch did not throw; a thrown exception is just printed.
                showToast(R.string.toast_choose_contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCallDialog() {
        View content = View.inflate(getActivity(), R.layout.widget_dialog_view, null);
        // The frame is emptied so that it holds only the rows built below, one per number; a null
        // list leaves it empty.
        View numberFrame = content.findViewById(R.id.numbers_frame);
        ((LinearLayout) numberFrame).removeAllViews();

        PhoneNumberFormatter formatter = new PhoneNumberFormatter();
        formatter.setFormatMode(1);

        if (numbers != null) {
            for (int i = 0; i < numbers.size(); i++) {
                View callItem = View.inflate(getActivity(), R.layout.widget_call_dialog_item, null);
                WidgetCallButton callButton = (WidgetCallButton) callItem.findViewById(R.id.call);
                callButton.setCallNumber(numbers.get(i));

                CharSequence number = formatter.format(numbers.get(i));
                // Location lookup tries FNManager first and falls back to PhoneNumberUtils; with
                // both empty the button shows the formatted number N alone, otherwise location L
                // gives the text "N(L)".
                String location = FNManager.getInstance(getActivity()).getNumberLocation(
                        numbers.get(i));
                if (TextUtils.isEmpty(location)) {
                    location = PhoneNumberUtils.getLocation(numbers.get(i));
                }
                if (TextUtils.isEmpty(location)) {
                    callButton.setButtonText(number);
                } else {
                    callButton.setButtonText(number + "(" + location + ")");
                }
                ((LinearLayout) numberFrame).addView(callItem);
            }
        }

        Button chooseContactBtn = (Button) content.findViewById(R.id.choose_contact);
        chooseContactBtn.setOnClickListener(this);

        Button btn = (Button) content.findViewById(R.id.edit_photo);
        btn.setOnClickListener(this);

        contactPhotoView = (WidgetContactsPhotoView) content.findViewById(R.id.contact_photo);
        // The stored database id is read with contactId as the key and handed to the task as a
        // string, which parses it back to a long on the worker thread.
        long id = WidgetPreferences.getLongPref(contactId);
        DXbbLog.logInfo("dx", "contact id = " + id);

        new LoadContactPhotoTask(getActivity()).execute(String.valueOf(id));

        TextView nameTxt = (TextView) content.findViewById(R.id.name);
        nameTxt.setText(name);

        btn.setVisibility(View.VISIBLE);
        callDialog = new DialerAlertDialog.Builder(getActivity())
                .setFrameBackground(R.drawable.fn_call_dialog_bg).applyView(content).getDialog();

        // Cancelling this dialog routes to onCancel, which dismisses any open dialog and finishes
        // the host activity.
        callDialog.setOnCancelListener(this);

        callDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request codes this fragment starts; any other code falls through
        // without finishing.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful camera shot or gallery pick is passed, together with photoUri,
                    // into the crop intent; any other result finishes the activity.
                    startActivityForResult(
                            WidgetUtils.createCropIntent(photoUri, data, 1, 1, 300, 300),
                            REQUEST_CROP);
                } else {
                    dismissDialogsAndFinish();
                }
                break;
            case REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful crop the image at photoUri becomes the photo of the
                    // stored contact id and the stores are refreshed as a photo change; a
                    // cancelled crop still finishes the activity, with nothing written.
                    long id = WidgetPreferences.getLongPref(contactId);
                    WidgetUtils.setContactPhotoFromUri(getActivity(), id, photoUri);
                    refreshWidgetStores(false);
                    showToast(R.string.toast_setting_success);
                }
                dismissDialogsAndFinish();
                break;
            case REQUEST_PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // A null result intent breaks out of the case before the finishing call at its
                    // end.
                    if (data == null) {
                        break;
                    }
                    Uri contactUri = data.getData();
                    // ContentUris.parseId reads the trailing numeric path segment of the picked
                    // contact URI as its row id.
                    long id = ContentUris.parseId(contactUri);
                    ContactModel contact = DbUtils.getContact(getActivity(), id);
                    // A contact that cannot be loaded or has no numbers is rejected with a toast,
                    // and the value already stored under contactId is kept.
                    if (contact == null || contact.getNumbers().isEmpty()) {
                        showToast(R.string.toast_empty_number);
                        dismissDialogsAndFinish();
                        break;
                    }
                    // The picked row id replaces the one stored under contactId, so later reads of
                    // this key, including in refreshWidgetStores, return it.
                    WidgetPreferences.putLongPref(contactId, id);
                    showToast(R.string.toast_setting_success);
                    refreshWidgetStores(true);
                }
                dismissDialogsAndFinish();
                break;
        }
    }

    /**
     * Reloads the store of the launching widget, and for photo changes also the other widget's
     * store if it holds the same contact id. Example: widgetType 1 after a crop, with the contact
     * also in the 2x4 store, reloads the 4x4 store and then the 2x4 store; after a contact pick
     * only the 4x4 store reloads. Any other widgetType, -1 included, reloads neither store.
     */
    private void refreshWidgetStores(boolean isFromContactPicker) {
        long contactDbId = WidgetPreferences.getLongPref(contactId);

        FragmentActivity activity = getActivity();
        Widget2x4DataStore store = Widget2x4DataStore.getInstance(activity);
        Widget4x4DataStore store2 = Widget4x4DataStore.getInstance(activity);

        if (widgetType == 0) {
            store.reload(true);

            if (!isFromContactPicker && (store2.containsContactId(contactDbId))) {
                store2.reload(true);
            }
        } else if (widgetType == 1) {
            store2.reload(true);

            if (!isFromContactPicker && (store.containsContactId(contactDbId))) {
                store.reload(true);
            }
        }
    }

    private void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    private void openContactDetail(String number) {
        ContactUtils.call(getActivity(), number);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every click first dismisses the call dialog, including camera and gallery clicks in the
        // portrait dialog, where it has already been dismissed.
        callDialog.dismiss();

        switch (id) {
            case R.id.edit_photo:
                long contactDbId = WidgetPreferences.getLongPref(contactId);
                // A stored id above zero means a contact is bound, so the bundled-portrait dialog
                // is offered; for -1, 0 or any other non-positive value only the camera/gallery
                // chooser appears.
                if ((-1L != contactDbId) && (contactDbId > 0)) {
                    showRecommendPhotoDialog();
                } else {
                    showPhotoSourceDialog();
                }

                break;
            case R.id.choose_contact:
                startPickContact();
                break;
            case R.id.camera:
                // These buttons belong to the portrait dialog; both launch through SystemUtils
                // with the activity rather than the fragment, under REQUEST_CAMERA.
                SystemUtils.startActivityForResultSafely(getActivity(),
                        WidgetUtils.createCameraIntent(photoUri), REQUEST_CAMERA, null);
                break;
            case R.id.gallery:
                SystemUtils.startActivityForResultSafely(getActivity(),
                        WidgetUtils.createPickImageIntent(), REQUEST_CAMERA, null);
                break;
        }
    }

    private void showPhotoSourceDialog() {
        Resources resources = getActivity().getResources();
        String[] items = {
                resources.getString(R.string.camera), resources.getString(R.string.gallery)
        };
        // Item 0 launches the camera intent for photoUri and item 1 an image picker, both under
        // REQUEST_CAMERA so onActivityResult crops either result.
        DialerAlertDialog sourceDialog = new DialerAlertDialog.Builder(getActivity())
                .setTitleResource(R.string.choose_tips_hints)
                .showItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startActivityForResult(WidgetUtils.createCameraIntent(photoUri),
                                        REQUEST_CAMERA);
                                break;
                            case 1:
                                startActivityForResult(WidgetUtils.createPickImageIntent(),
                                        REQUEST_CAMERA);
                                break;
                        }
                        dialog.dismiss();

                    }
                }).getDialog();

        // Cancelling the chooser finishes the host activity through onCancel.
        sourceDialog.setOnCancelListener(this);
        sourceDialog.show();
    }

    /**
     * Builds a dialog of eight bundled portraits plus camera and gallery buttons; a
     * SetPortraitEvent, handled in EventHandler.setPortrait, applies a portrait by its resource
     * id.
     */
    private void showRecommendPhotoDialog() {
        View content = View.inflate(getActivity(), R.layout.widget_recommend_photo_dialog, null);
        setRecommendPortrait(content, R.id.portrait_1, R.drawable.icon_default_avatar_1);
        setRecommendPortrait(content, R.id.portrait_2, R.drawable.icon_default_avatar_2);
        setRecommendPortrait(content, R.id.portrait_3, R.drawable.icon_default_avatar_3);
        setRecommendPortrait(content, R.id.portrait_4, R.drawable.icon_default_avatar_4);
        setRecommendPortrait(content, R.id.portrait_5, R.drawable.icon_default_avatar_5);
        setRecommendPortrait(content, R.id.portrait_6, R.drawable.icon_default_avatar_6);
        setRecommendPortrait(content, R.id.portrait_7, R.drawable.icon_default_avatar_7);
        setRecommendPortrait(content, R.id.portrait_8, R.drawable.icon_default_avatar_8);

        Button camera = (Button) content.findViewById(R.id.camera);
        camera.setOnClickListener(this);
        Button gallery = (Button) content.findViewById(R.id.gallery);
        gallery.setOnClickListener(this);

        // When external storage is not mounted both buttons are hidden, leaving only the bundled
        // portraits.
        if (!SystemUtils.isExternalStorageMounted()) {
            camera.setVisibility(View.GONE);
            gallery.setVisibility(View.GONE);
        }

        photoDialog = new DialerAlertDialog.Builder(getActivity())
                .setFrameBackground(R.drawable.fn_call_dialog_bg).applyView(content).getDialog();

        photoDialog.setOnCancelListener(this);

        photoDialog.show();
    }

    /**
     * Decodes the drawable, shows a rounded copy, and records the resource id on the view so the
     * portrait can be identified by that id.
     */
    private void setRecommendPortrait(View view, int id, int portraitId) {
        WidgetPortraitView portraitView = (WidgetPortraitView) view.findViewById(id);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), portraitId);
        portraitView.setPortrait(WidgetUtils.createRoundedBitmap(bitmap));
        portraitView.setPortraitResourceId(portraitId);
    }

    /**
     * The null checks cover flows where a dialog was never built, such as the contact-picker path,
     * where neither dialog exists.
     */
    private void dismissDialogsAndFinish() {
        if (callDialog != null && callDialog.isShowing()) {
            callDialog.dismiss();
        }
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
        getActivity().finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissDialogsAndFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusFactory.widgetBus.register(eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusFactory.widgetBus.unregister(eventHandler);
    }

    /**
     * Paired with the register call in onDestroy, so the observer stays off for the fragment's
     * whole life, and contact changes made here reach the widgets through refreshWidgetStores.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // disable observer for contact changes
        WidgetContactObserver.getInstance(getActivity()).unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // enable observer for contact changes
        WidgetContactObserver.getInstance(getActivity()).register();
    }

    /**
     * A CallEvent dismisses the call dialog and passes the number to ContactUtils.call through
     * openContactDetail; the switch has only the -1/default branch, so the activity finishes
     * whatever widgetType holds.
     */
    public class EventHandler {
        @Subscribe
        public void call(KeyboardEvents.CallEvent event) {
            callDialog.dismiss();
            openContactDetail(event.getNumber());
            int id = widgetType;
            switch (id) {
                case -1:
                default:
                    dismissDialogsAndFinish();
                    break;
            }
        }

        /**
         * Sets the bundled portrait as the stored contact's photo, refreshes the stores as a photo
         * change, so the other widget reloads too if it holds the contact, and finishes.
         */
        @Subscribe
        public void setPortrait(SetPortraitEvent event) {
            long id = WidgetPreferences.getLongPref(contactId);
            WidgetUtils.setContactPhotoFromResource(getActivity(), id, event.getPortraitResourceId());
            showToast(R.string.toast_setting_success);
            refreshWidgetStores(false);
            dismissDialogsAndFinish();
        }
    }

    /**
     * Loads the contact photo by id on a background thread and shows it rounded in the call
     * dialog; a null bitmap falls back to a default avatar chosen from photoPath.
     */
    private class LoadContactPhotoTask extends AsyncTask<String, Void, Bitmap> {
        private Context context;

        public LoadContactPhotoTask(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... contactIds) {
            return loadPhoto(contactIds);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showContactPhoto(bitmap);
        }

        protected Bitmap loadPhoto(String... contactIds) {
            long contactId = Long.parseLong(contactIds[0]);
            return ImageUtils.loadContactPhotoById(context.getApplicationContext(), contactId);
        }

        protected void showContactPhoto(Bitmap bitmap) {
            // The result can arrive after the fragment is detached, and getResources would throw
            // on a detached fragment, so the view is only updated while it is added.
            if (!isAdded()) {
                return; // fragment no longer attached
            }
            if (bitmap != null) {
                contactPhotoView.setContactsPhoto(WidgetUtils.createRoundedBitmap(bitmap));
            } else {
                int resId = WidgetUtils.getDefaultAvatarRes(photoPath);
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), resId);
                // If the default avatar fails to decode, the photo view is left unchanged.
                if (defaultBitmap != null) {
                    contactPhotoView.setContactsPhoto(WidgetUtils.createRoundedBitmap(defaultBitmap));
                }
            }
        }
    }
}
