// Stand-in for the cloud client library's model of an account's storage (see README).
package com.ixvara.memento.client3.model;

public class UserStorageModel3 {
    private String plan;
    private long used;
    private long max;

    public String getPlan() { return plan; }
    public long getUsed() { return used; }
    public long getMax() { return max; }
}
