/*
 * Builds the RemoteViews for the 2x4 widget from Widget2x4DataStore. It picks a layout by device
 * model, fills four speed-dial slots and a favorite slot from the store's five slots, and binds a
 * self slot from a separately stored image. Each contact slot gets a fresh WidgetDialogActivity
 * intent, which is passed to the base-class binding helpers. The click binding goes through this
 * class's override, which adds widget_type 0 to the intent. Contacts appear only once the store
 * has loaded them; until then each contact slot takes its default-avatar branch.
 */
package com.daldato.dxbb.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.daldato.dxbb.R;
import com.daldato.dxbb.model.ContactModel;

/**
 * 2x4 Widget 管理器
 *
 */
public class Widget2x4Manager extends WidgetBaseManager {
    /**
     * Lazily created singleton, bound to the context passed on the first getInstance call.
     */
    private static Widget2x4Manager instance = null;
    /**
     * Compared exactly with Build.MODEL in selectLayout.
     */
    private static final String specialModel = "HUAWEI U9508";

    private Widget2x4Manager(Context context) {
        super(context);
    }

    public static Widget2x4Manager getInstance(Context context) {
        if (instance == null) {
            instance = new Widget2x4Manager(context);
        }
        return instance;
    }

    /**
     * 更新widget界面
     * @param packageName 包名
     * @return 需要更新的界面
     */
    public RemoteViews createViews(String packageName) {
        // Same singleton store that the background reload fills, so the views show whatever has
        // been loaded so far.
        Widget2x4DataStore dataStore = Widget2x4DataStore.getInstance(context);
        RemoteViews views = new RemoteViews(packageName, selectLayout());
        // Fill 4 speed dial contacts
        fillSlot1(context, views, dataStore);
        fillSlot2(context, views, dataStore);
        fillSlot3(context, views, dataStore);
        fillSlot4(context, views, dataStore);
        // Fill favorite contact
        fillFavoriteSlot(context, views, dataStore);
        // Bind my self slot
        bindSelfSlot(context, views);
        return views;
    }

    // According to the device model, return the layout to use
    private int selectLayout() {
        int layoutId = R.layout.widget_view;
        // Any other model, including a null Build.MODEL, keeps the default widget_view layout.
        if (TextUtils.equals(specialModel, Build.MODEL)) {
            // The HUAWEI U9508 gets its own layout
            layoutId = R.layout.widget_view_htc_u9508;
        }
        return layoutId;
    }

    @Override
    protected void bindContactClick(Context context, RemoteViews views, String photoKey,
            String contactKey, int maskId, Intent dialogIntent) {
        // Added before the base class binds the click, so the intent carries widget_type 0.
        dialogIntent.putExtra("widget_type", 0);
        super.bindContactClick(context, views, photoKey, contactKey, maskId, dialogIntent);
    }

    private void fillSlot1(Context context, RemoteViews views, Widget2x4DataStore dataStore) {
        Intent dialogIntent = new Intent(context, WidgetDialogActivity.class);
        // clearSlot runs on the icon and name ids before either branch binds them.
        clearSlot(views, R.id.icon_1, R.id.name_1);

        // Null when the store has no contact loaded for slot 1, which sends the slot to the
        // default-avatar branch.
        ContactModel model1 = dataStore.getContact("photo_1");
        if (model1 != null) {
            // True only when the store wrote a photo file for this slot on its last load.
            boolean hasPhoto = dataStore.hasPhoto("photo_1");
            bindContact(context, views, dialogIntent, hasPhoto, model1, "photo_1", R.id.icon_1,
                    R.id.name_1, R.drawable.icon_default_avatar_1);
        } else {
            bindDefaultPhoto(context, views, "contact_id_1", R.id.icon_1, dialogIntent,
                    R.drawable.icon_default_avatar_1);
        }
        // Bound in both branches, using the same dialogIntent passed to the binding call, with
        // this slot's photo key and contact-id preference key.
        bindContactClick(context, views, "photo_1", "contact_id_1", R.id.mask_1, dialogIntent);
    }

    private void fillSlot2(Context context, RemoteViews views, Widget2x4DataStore dataStore) {
        Intent dialogIntent = new Intent(context, WidgetDialogActivity.class);
        clearSlot(views, R.id.icon_2, R.id.name_2);
        // Slots 2 to 4 repeat slot 1 with their own keys, view ids and default avatar.
        ContactModel model1 = dataStore.getContact("photo_2");
        if (model1 != null) {
            boolean hasPhoto = dataStore.hasPhoto("photo_2");
            bindContact(context, views, dialogIntent, hasPhoto, model1, "photo_2", R.id.icon_2,
                    R.id.name_2, R.drawable.icon_default_avatar_2);
        } else {
            bindDefaultPhoto(context, views, "contact_id_2", R.id.icon_2, dialogIntent,
                    R.drawable.icon_default_avatar_2);
        }
        bindContactClick(context, views, "photo_2", "contact_id_2", R.id.mask_2, dialogIntent);
    }

    private void fillSlot3(Context context, RemoteViews views, Widget2x4DataStore dataStore) {
        Intent dialogIntent = new Intent(context, WidgetDialogActivity.class);
        clearSlot(views, R.id.icon_3, R.id.name_3);
        ContactModel model1 = dataStore.getContact("photo_3");
        if (model1 != null) {
            boolean hasPhoto = dataStore.hasPhoto("photo_3");
            bindContact(context, views, dialogIntent, hasPhoto, model1, "photo_3", R.id.icon_3,
                    R.id.name_3, R.drawable.icon_default_avatar_3);
        } else {
            bindDefaultPhoto(context, views, "contact_id_3", R.id.icon_3, dialogIntent,
                    R.drawable.icon_default_avatar_3);
        }
        bindContactClick(context, views, "photo_3", "contact_id_3", R.id.mask_3, dialogIntent);
    }

    private void fillSlot4(Context context, RemoteViews views, Widget2x4DataStore dataStore) {
        Intent dialogIntent = new Intent(context, WidgetDialogActivity.class);
        clearSlot(views, R.id.icon_4, R.id.name_4);
        ContactModel model1 = dataStore.getContact("photo_4");
        if (model1 != null) {
            boolean hasPhoto = dataStore.hasPhoto("photo_4");
            bindContact(context, views, dialogIntent, hasPhoto, model1, "photo_4", R.id.icon_4,
                    R.id.name_4, R.drawable.icon_default_avatar_4);
        } else {
            bindDefaultPhoto(context, views, "contact_id_4", R.id.icon_4, dialogIntent,
                    R.drawable.icon_default_avatar_4);
        }
        bindContactClick(context, views, "photo_4", "contact_id_4", R.id.mask_4, dialogIntent);
    }

    private void fillFavoriteSlot(Context context, RemoteViews views, Widget2x4DataStore dataStore) {
        Intent dialogIntent = new Intent(context, WidgetDialogActivity.class);
        clearSlot(views, R.id.icon_fav, R.id.name_fav);
        // The favorite slot is the store's fifth slot, with keys photo_5 and contact_id_5.
        ContactModel model1 = dataStore.getContact("photo_5");
        if (model1 != null) {
            boolean hasPhoto = dataStore.hasPhoto("photo_5");
            bindContact(context, views, dialogIntent, hasPhoto, model1, "photo_5", R.id.icon_fav,
                    R.id.name_fav, R.drawable.icon_default_avatar_5);
        } else {
            bindDefaultPhoto(context, views, "contact_id_5", R.id.icon_fav, dialogIntent,
                    R.drawable.icon_default_avatar_5);
        }
        bindContactClick(context, views, "photo_5", "contact_id_5", R.id.mask_fav, dialogIntent);
    }

    private void bindSelfSlot(Context context, RemoteViews views) {
        views.setImageViewUri(R.id.icon_self, Uri.parse("")); // Reset ImageView cache
        // photo_6 is read straight from the widget image files, not from Widget2x4DataStore, which
        // only tracks photo_1 to photo_5.
        if (WidgetUtils.widgetImageExists("photo_6")) {
            // On a Nexus S the image is loaded and set as a bitmap; every other model gets the
            // file URI.
            if (TextUtils.equals("Nexus S", Build.MODEL)) {
                views.setImageViewBitmap(R.id.icon_self, WidgetUtils.loadWidgetImage("photo_6"));
            } else {
                views.setImageViewUri(R.id.icon_self, WidgetUtils.getWidgetImageUri("photo_6"));
            }
        } else {
            // For resource photo, we need to clip it first
            Bitmap clippedBitmap = WidgetUtils.createRoundedBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_default_avatar_6));
            // The resource avatar is rounded once above and, if that gives a bitmap, rounded again
            // before being set; when it is null the icon stays as reset at the top.
            if (clippedBitmap != null) {
                views.setImageViewBitmap(R.id.icon_self, WidgetUtils.createRoundedBitmap(clippedBitmap));
            }
        }

        // Bind click listener for the self mask
        Intent i = new Intent(context, WidgetSelfActivity.class);
        i.putExtra("enter_from_widget", true);
        // A new request code from WidgetPreferences on each call, together with
        // FLAG_CANCEL_CURRENT, cancels any matching earlier PendingIntent and builds one carrying
        // the current extras.
        views.setOnClickPendingIntent(R.id.mask_self, PendingIntent.getActivity(context,
                WidgetPreferences.nextPendingRequestCode(), i, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
