/*
 * Event payload with a type code; the competition and conference tabs reload only when it matches
 * their constant.
 */
package com.nortator.xst.event;

public class JoinOrCancelEvent {

    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_CONFERENCE = 2;
    public static final int TYPE_COMPETITION = 3;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
