// Stand-in for the cloud client library's model of a user profile (see README).
package com.ixvara.memento.client3.model;

public class UserProfileModel3 {
    private String displayName;

    public String getDisplayName() { return displayName; }
}
