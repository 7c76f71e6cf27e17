package com.nortator.xst.moments;

import android.support.annotation.Keep;

import java.util.List;

/**
 * @描述 学友圈发布
 */
@Keep
public class MomentsRelease {
    public String type;//文章类型
    public String content;//文章内容
    public String longitude;//当前经度
    public String latitude;//当前纬度
    public String province;//当前省份
    public List<String> images;//图片url数组
    public String link;//链接
    public String link_description;//链接描述
    public String link_title;//转发链接标题
    public String thumbnail;//转发链接缩略图链接
    /**
     * oss is kept alongside images with no local comment of its own.
     */
    public List<String> oss;
}
