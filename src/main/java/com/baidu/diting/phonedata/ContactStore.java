/*
 * Looks up a contact's display name for a phone number on a worker thread and announces the result
 * on the Otto bus. Each query is handed to a cached thread pool. The resulting event is posted
 * through a Handler bound to the thread that constructed the store, so that thread needs a Looper.
 */
package com.baidu.diting.phonedata;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.baidu.diting.phonedata.events.ContactItemQueryEvent;
import com.squareup.otto.Bus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactStore implements IContactStore {

    private Context context;

    private Bus bus;

    private Handler handler = new Handler();

    private ExecutorService executor;

    ContactStore(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void queryContactName(final String phoneNumber) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[] {
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            },
                            "PHONE_NUMBERS_EQUAL(data1, ?)",
                            new String[] {
                                phoneNumber
                            }, null);
                    // Only the first matching row is used; when nothing matches or the query
                    // throws, no event is posted, so listeners get no reply at all.
                    if (cursor.moveToNext()) {
                        final ContactItemQueryEvent event = ContactItemQueryEvent
                                .create(cursor.getString(0), phoneNumber);
                        // 发消息都在主线程中执行
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the handler's thread because the bus is built with
                                // Otto's default enforcement, which rejects posts from other
                                // threads.
                                ContactStore.this.bus.post(event);
                            }
                        });
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }
}
