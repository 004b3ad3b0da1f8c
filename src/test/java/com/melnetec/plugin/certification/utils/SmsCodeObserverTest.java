/*
 * Checks that SmsCodeObserver, once registered on the SMS inbox URI, reacts to a new message by
 * sending its six-digit code to the handler it was given. It also checks that the observer sends
 * nothing for a message that does not qualify. Inbox is a ContentProvider registered under the sms
 * authority: it keeps bodies in a static list, returns them newest first, and notifies observers
 * on each insert. An insert therefore drives the observer the way an arriving message would. After
 * each insert the main looper is drained, so callbacks and handler messages have run before the
 * counts are checked.
 */
package com.melnetec.plugin.certification.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeObserverTest {

    /** The phone's SMS inbox, newest message first. */
    public static class Inbox extends ContentProvider {
        /**
         * Static, so messages outlive the provider instance Robolectric builds and are shared by
         * every query and insert; nothing clears the list between tests.
         */
        static final List<String> bodies = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, but every row is filled as [index, body].
            // The observer's query must therefore ask for exactly two columns, the first receiving
            // the list index and the second the body, because MatrixCursor rejects a row whose
            // length differs from its column count. Selection, arguments and sort order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking from the end puts the newest body first: after two inserts the rows are (1,
            // second body) then (0, first body).
            for (int i = bodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{i, bodies.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            // Notifying on the inserted URI is what wakes observers registered on it; without this
            // call the inserts would never reach SmsCodeObserver.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newCodeMessageHandsOnItsSixDigits() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        List<Object> codes = new ArrayList<>();
        // Runs on the main looper and fails the test if the observer sends any message whose what
        // is not 0; each obj is kept in arrival order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(0, msg.what);
                codes.add(msg.obj);
            }
        };
        Uri inbox = Uri.parse("content://sms/inbox");
        // Registered with notifyForDescendants true on the inbox URI; the inserts below notify
        // that exact URI.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(inbox, true,
                new SmsCodeObserver(handler, RuntimeEnvironment.getApplication()));

        ContentValues sms = new ContentValues();
        // This body holds a six-digit run and an eight-digit run, and only the six-digit one,
        // 482913, must reach the handler.
        sms.put("body", "您的验证码为 482913，订单号 12345678，请勿泄露");
        RuntimeEnvironment.getApplication().getContentResolver().insert(inbox, sms);
        // Draining the main looper lets the observer's change callback, and any message it posts
        // to the handler, run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
        assertEquals("482913", codes.get(0));

        // This body also contains a six-digit run, 123456, yet the count must stay at 1, so no
        // code may be sent for it.
        sms.put("body", "您尾号7890的卡消费 123456 元");
        RuntimeEnvironment.getApplication().getContentResolver().insert(inbox, sms);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
    }
}
