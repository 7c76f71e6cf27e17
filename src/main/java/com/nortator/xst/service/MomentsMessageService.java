/*
 * Marks every message of type "8" as read on the server, whatever the intent holds. When the call
 * succeeds, it broadcasts a MessageEvent whose unread moment count is zero, posted from the main
 * thread.
 */
package com.nortator.xst.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.share.ConstantApi;
import com.nortator.share.callback.JsonObjectCallback;
import com.nortator.xst.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class MomentsMessageService extends IntentService {
    public  MomentsMessageService(String name) {
        super(name);
    }
    public MomentsMessageService() {
        super(MomentsMessageService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String api = ConstantApi.API_BASE_URL + "/api/v1/inner/user/app/set_all_message_read";
        // The cast picks the HttpCycleContext overload, which is the one that receives null here.
        RequestParams requestParams = ConstantApi.createRequestParams((HttpCycleContext) null);
        requestParams.addFormDataPart("type", "8");
        HttpRequest.post(api, requestParams, new JsonObjectCallback("标记消息已读") {
            @Override
            public void onDataObject(JSONObject data) {
                // Posting through the main looper means subscribers that use EventBus's default
                // posting mode run on the main thread.
                new Handler(Looper.getMainLooper()).post(()->{
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.unread_moment_message_count = 0;
                    EventBus.getDefault().post(messageEvent);
                });
            }
        });
    }
}
