// Stand-in for the Umeng feedback SDK's FeedbackAgent (not served by any registry): keeps one in-memory
// conversation and the user info; nothing is sent to a server, and audio feedback / push are no-ops.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private final Conversation conversation = new Conversation();
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {}

    public void setUserInfo(UserInfo info) { this.userInfo = info; }

    public Conversation getDefaultConversation() { return conversation; }

    public void sync() { conversation.sync(null); }

    public void openAudioFeedback() {}

    public void openFeedbackPush() {}

    public boolean updateUserInfo() { return userInfo != null; }
}
