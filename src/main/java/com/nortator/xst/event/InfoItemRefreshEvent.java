/*
 * Plain holder for an update message, with four values and no logic; it only carries what the
 * sender sets to whoever receives it.
 */
package com.nortator.xst.event;

/**
 * Posted from a post's detail page so the list it was opened from updates that row: channel names
 * the list, position the row, oprationType what changed (23 read count, 22 removed) and data the
 * post as JSON.
 */
public class InfoItemRefreshEvent {

    private String channel;
    private String data;
    private int oprationType;
    /**
     * An int, so a row index that is never set reads as 0, the first row.
     */
    private int position;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOprationType() {
        return oprationType;
    }

    public void setOprationType(int oprationType) {
        this.oprationType = oprationType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
