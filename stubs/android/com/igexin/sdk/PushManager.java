// Stand-in for the Getui push SDK's PushManager (not served by any registry): there is no push service,
// so receipts are not sent and sendFeedbackMessage reports false.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {}

    public static PushManager getInstance() { return INSTANCE; }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) { return false; }
}
