// Stand-in for the Umeng feedback SDK's Conversation (not served by any registry): kept in memory only;
// sync() marks the user's unsent replies as sent and reports them to SyncListener.onSendUserReply (no developer replies ever arrive).
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final List<Reply> unsent = new ArrayList<Reply>();

    public void addUserReply(String content) { unsent.add(new Reply(content)); }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(unsent);
        unsent.clear();
        if (listener != null) listener.onSendUserReply(sent);
    }
}
