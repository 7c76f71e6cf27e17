/*
 * Carries one wheel slot as received and exposes title, subtitle and url through LotterySpanData
 * so that LotterySpanView can draw it. Key and prize are not part of that interface, so the wheel
 * never reads them. Every field stays null until its setter is called.
 */
package com.nortator.xst.punchin_lottery.entity;

import android.support.annotation.Keep;
import com.nortator.xst.punchin_lottery.view.LotterySpanView;

/**
 * One slot of the lottery wheel; key "award_nothing" is the empty slot, prize is filled with the last draw.
 */
@Keep
public class PunchLotteryFragmentItem implements LotterySpanView.LotterySpanData {

    private String key;
    private String title;
    private String subtitle;
    private String url;
    private String prize;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }
}
