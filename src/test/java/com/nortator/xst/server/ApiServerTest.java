package com.nortator.xst.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in's sign-in rules, over HTTP as the app sends them (form POST). */
public class ApiServerTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = ApiServer.start();
    }

    @Test
    public void bindMobileTakesOnlyTheCodeSentToThatMobile() throws IOException {
        JSONObject login = post("user/wechat_login", "unionid", "wx-bind-test", "openid", "wx-bind-open", "nickname", "新同学");
        String token = login.getJSONObject("data").getString("token");
        assertEquals(0, login.getJSONObject("data").getJSONObject("user").getIntValue("mobile_checked"));

        assertEquals(1, post("user/mobile_code", "token", token, "mobile", "13712345678").getIntValue("code"));
        String code = ApiServer.smsCode("13712345678");
        String wrong = code.equals("000000") ? "111111" : "000000";

        JSONObject refused = post("user/bind_mobile", "token", token, "mobile", "13712345678", "code", wrong);
        assertNotEquals(1, refused.getIntValue("code"));
        assertEquals(0, info(token).getIntValue("mobile_checked"));

        assertEquals(1, post("user/bind_mobile", "token", token, "mobile", "13712345678", "code", code).getIntValue("code"));
        assertEquals("13712345678", info(token).getString("mobile"));
        assertEquals(1, info(token).getIntValue("mobile_checked"));
        // a code is good once
        assertNotEquals(1, post("user/bind_mobile", "token", token, "mobile", "13712345678", "code", code).getIntValue("code"));

        // another user's mobile is refused with -1 / is_phone_binded, even with the right code
        post("user/mobile_code", "token", token, "mobile", "13800001111");
        JSONObject taken = post("user/bind_mobile", "token", token, "mobile", "13800001111", "code", ApiServer.smsCode("13800001111"));
        assertEquals(-1, taken.getIntValue("code"));
        assertEquals(1, taken.getJSONObject("data").getIntValue("is_phone_binded"));
    }

    @Test
    public void wechatSignInFindsTheSeededUserAndLogoutEndsTheSession() throws IOException {
        JSONObject login = post("user/wechat_login", "unionid", "wx-test-uid", "openid", "wx-test-uid");
        String token = login.getJSONObject("data").getString("token");
        assertEquals("10001", login.getJSONObject("data").getJSONObject("user").getString("id"));
        assertEquals("张伟", info(token).getString("nickname"));

        post("user/logout", "token", token);
        assertEquals(ApiServer.SESSION_EXPIRED, post("user/info", "token", token).getIntValue("code"));
    }

    private static JSONObject info(String token) throws IOException {
        return post("user/info", "token", token).getJSONObject("data");
    }

    private static JSONObject post(String moduleAction, String... nameValues) throws IOException {
        String[] p = moduleAction.split("/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/v1/inner/" + p[0] + "/app/" + p[1]).openConnection();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
