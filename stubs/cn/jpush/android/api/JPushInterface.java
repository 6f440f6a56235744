// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no push service here. The
// registration id is a random id made once per install and kept in SharedPreferences; each init()
// broadcasts it to the app's receiver as the SDK does once it has registered (ACTION_REGISTRATION_ID),
// and deliverCustomMessage() hands a custom message to the app as the SDK's ACTION_MESSAGE_RECEIVED
// broadcast, the way a push from the server arrives (for a run or a test to send a push).
// The other calls do nothing.
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String PREFS = "stub_jpush";
    private static final String KEY_ID = "registration_id";

    /**
     * Does nothing here, whereas JPush turns on its SDK debug log output with it.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        Intent registered = new Intent(ACTION_REGISTRATION_ID);
        registered.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        broadcast(context, registered);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** Stand-in only (the push server's side): delivers one custom message to the app. */
    public static void deliverCustomMessage(Context context, String message) {
        Intent received = new Intent(ACTION_MESSAGE_RECEIVED);
        received.putExtra(EXTRA_MESSAGE, message);
        received.putExtra(EXTRA_MSG_ID, UUID.randomUUID().toString());
        broadcast(context, received);
    }

    /** As the SDK sends them: to this package, in its category, guarded by its JPUSH_MESSAGE permission. */
    private static void broadcast(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent, app.getPackageName() + ".permission.JPUSH_MESSAGE");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
