/*
 * Shows one contact's name, favorite state, phones, emails and postal addresses, given the contact
 * id in the CONTACT_ID extra. onCreate binds the views and reads the id, then reloadContact loads
 * the data in a background task. In that task loadContactData fills displayName and the three sets
 * from ContactInfoUtil and the starred flag is read, then onPostExecute rebuilds the detail rows
 * through ContactDetailItemFactory. The edit action opens the contact editor and its result
 * triggers another reload, and delete confirms, deletes and closes. The favorite toggle writes the
 * starred flag at once and rolls the view back if no row changed.
 */
package com.baidu.diting.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.utils.ContactUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人详情
 */
public class ContactDetailActivity extends ActionBarThemeActivity {

    private LinearLayout detailContainer;
    private TextView nameView;
    private TextView favoriteView;

    /**
     * Written by the background task in reloadContact and by the favorite click on the UI thread;
     * refreshViews reads it after the task ends.
     */
    private boolean favorite;
    private long contactId;
    private String displayName;
    /**
     * Filled by loadContactData and read by refreshViews; each set gives one row per distinct
     * value.
     */
    private Set<String> phones = new HashSet<String>();
    private Set<String> emails = new HashSet<String>();
    private Set<String> addresses = new HashSet<String>();

    /**
     * Without this extra, contactId becomes -1.
     */
    public static final String EXTRA_CONTACT_ID = "CONTACT_ID";
    private static final int REQUEST_EDIT = 1;
    /**
     * onActivityResult reloads only for REQUEST_EDIT, so a result for OPERATION_DELETE changes
     * nothing here.
     */
    private static final int OPERATION_DELETE = 2;

    @Override
    public void onThemeChanged() {
        this.actionBar.setBackgroundDrawable(this.themeResources.getDrawable(R.drawable
                .theme_public_main_action_bar_background));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diting_fragment_contact_detail);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.options_contact_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem editItem = menu.findItem(R.id.edit);
        View editView = MenuItemCompat.getActionView(editItem);
        // The click is bound to an inner layout of the action view, so this listener is what
        // starts the edit; the listeners are set again each time the menu is prepared.
        editView.findViewById(R.id.text_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ContactUtils.startContactActivityForResult(ContactDetailActivity.this
                        , contactId, REQUEST_EDIT, "android.intent.action.EDIT");
            }
        });

        MenuItem deleteItem = menu.findItem(R.id.delete);
        View deleteView = MenuItemCompat.getActionView(deleteItem);
        deleteView.findViewById(R.id.img_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    private void initViews() {
        detailContainer = (LinearLayout) findViewById(R.id.detail_container);
        nameView = (TextView) findViewById(R.id.contact_name);
        favoriteView = (TextView) findViewById(R.id.contact_favorite);

        Intent intent = getIntent();
        this.actionBar.setTitle("联系人详情"); // set title
        favoriteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag and the view change before the write; if updateStarred reports 0
                // changed rows, a toast names the failed action and both flip back, for example
                // from false to true and back to false.
                favorite = !favorite;
                updateFavoriteView(favorite);
                int result = ContactInfoUtil.updateStarred(
                        getContentResolver(), contactId, favorite ? 1 : 0);
                if (result == 0) {
                    if (favorite) {
                        Toast.makeText(ContactDetailActivity.this, "收藏失败",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ContactDetailActivity.this, "取消收藏失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    favorite = !favorite;
                    updateFavoriteView(favorite);
                }
            }
        });
        // The id must be set before reloadContact, whose task reads contactId; the click listener
        // above reads the field only when clicked, so it sees this value.
        contactId = intent.getLongExtra(EXTRA_CONTACT_ID, -1);

        reloadContact();
    }

    private void refreshViews() {
        nameView.setText(displayName);
        updateFavoriteView(favorite);

        // The first child stays, and every later child is a row from the previous refresh that is
        // removed so a reload doesn't stack rows: with 5 children, removeViews(1, 4) leaves only
        // the first.
        int childCount = detailContainer.getChildCount();
        if (childCount > 1) {
            detailContainer.removeViews(1, childCount - 1);
        }

        addDetailItems(RawDataBean.TYPE_PHONE, phones);
        addDetailItems(RawDataBean.TYPE_EMAIL, emails);
        addDetailItems(RawDataBean.TYPE_POSTAL_ADDRESS, addresses);
    }

    private void addDetailItems(int type, Set<String> collection) {
        // Only the first element of each set is passed true, so only that row shows its icon; an
        // empty set adds no rows.
        boolean first = true;
        for (String element : collection) {
            IContactDetailItem item = ContactDetailItemFactory.createItem(this, type);
            item.addDetail(element, displayName, first);
            detailContainer.addView((View) item);
            first = false;
        }
    }

    private void loadContactData(long contactId) {
        ContactDetailBean detailBean = ContactInfoUtil
                .getContactDetail(getContentResolver(), contactId);
        // This runs on the background thread. If the bean or its list is null, the previous sets
        // and displayName are left as they were. The sets drop duplicate values and keep no order.
        // When several name rows exist, the last one wins as the display name.
        if (detailBean != null && detailBean.getRawDataList() != null) {
            List<RawDataBean> rawDataList = detailBean.getRawDataList();
            phones.clear();
            emails.clear();
            addresses.clear();
            for (RawDataBean rawDataBean : rawDataList) {
                if (rawDataBean != null) {
                    int type = rawDataBean.getType();
                    String data = extractValue(rawDataBean);
                    if (type == RawDataBean.TYPE_NAME) {
                        displayName = data;
                    } else if (type == RawDataBean.TYPE_PHONE) {
                        phones.add(data);
                    } else if (type == RawDataBean.TYPE_EMAIL) {
                        emails.add(data);
                    } else if (type == RawDataBean.TYPE_POSTAL_ADDRESS) {
                        addresses.add(data);
                    }
                }
            }
        }
    }

    private String extractValue(RawDataBean bean) {
        if (bean == null) {
            return "";
        }

        String data1 = bean.getData1();
        String data2 = bean.getData2();

        // data1 wins when it is not empty, otherwise data2, otherwise "": data1 "" and data2 "x"
        // give "x". So a set can hold "" for a row that has neither value.
        if (TextUtils.isEmpty(data1)) {
            data1 = TextUtils.isEmpty(data2) ? "" : data2;
        }

        return data1;
    }

    private void showDeleteDialog() {
        new DialerAlertDialog.Builder(this)
                .setTitle("提示").setMessage("确认删除此联系人吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int result = ContactInfoUtil.deleteContact(
                                getContentResolver(), contactId);
                        // A positive count means rows were deleted; otherwise an edit screen opens
                        // for the contact with OPERATION_DELETE, and the activity finishes in
                        // either case.
                        if (result > 0) {

                            Toast.makeText(ContactDetailActivity.this, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ContactDetailActivity.this, "删除失败",
                                    Toast.LENGTH_SHORT).show();

                            ContactUtils.startContactActivityForResult(ContactDetailActivity.this
                                    , contactId, OPERATION_DELETE, "android.intent.action.EDIT");
                        }
                        ContactDetailActivity.this.finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, including a cancel, so the screen matches whatever the editor
        // saved.
        if (requestCode == REQUEST_EDIT) {
            reloadContact();
        }
    }

    private void reloadContact() {
        new AsyncTask<Void, Void, Void>() {

            // The contact reads stay off the UI thread; views are touched only in onPostExecute,
            // after both the data and the starred flag are loaded.
            @Override
            protected Void doInBackground(Void... arg0) {
                loadContactData(contactId);
                favorite = ContactInfoUtil.isStarred(getContentResolver(), contactId);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                refreshViews();
            }
        }.execute();
    }

    /**
     * The parameter shadows the field, so the view shows the value passed in, which during the
     * toggle is the new flag before the write is confirmed.
     */
    private void updateFavoriteView(boolean favorite) {
        favoriteView.setCompoundDrawablesWithIntrinsicBounds(0,
                favorite ? R.drawable.contact_favorite_selected
                        : R.drawable.contact_favorite_normal, 0, 0);
        favoriteView.setText(favorite ? this
                .getString(R.string.contact_detail_favorite_already)
                : this.getString(R.string.contact_detail_favorite));
    }
}
