// Stand-in for the Umeng feedback SDK's UserInfo (not served by any registry): holds the contact map (the app uses key "plain").
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private Map<String, String> contact = new HashMap<String, String>();

    public Map<String, String> getContact() { return contact; }

    public void setContact(Map<String, String> contact) { this.contact = contact; }
}
