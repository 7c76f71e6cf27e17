/*
 * Event carrying whether an admin edit ended in deletion rather than update.
 */
package com.nortator.xst.admin;

public class AdminEditInfoEvent {
    private boolean deleted;

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
