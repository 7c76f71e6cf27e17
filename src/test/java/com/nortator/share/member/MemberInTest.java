/*
 * Parses sign-in responses with fastjson into MemberIn and Member and checks how the token fields
 * reach the user and when a member counts as valid.
 */
package com.nortator.share.member;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberInTest {

    @Test
    public void userCarriesTheSignInTokenAndAnEmptyIdBecomesWeixin() {
        // token, expire_sec and refresh_token sit beside user in the JSON, not inside it, yet
        // getUser must return a Member carrying all three.
        MemberIn in = JSON.parseObject("{\"token\":\"t1\",\"expire_sec\":7200,\"refresh_token\":\"r1\","
                + "\"user\":{\"id\":\"\",\"nickname\":\"小明\",\"subscribe\":{\"subject\":\"1,2\"}}}", MemberIn.class);
        Member user = in.getUser();
        assertEquals("weixin", user.id);
        assertEquals("t1", user.token);
        assertEquals(7200L, user.expire_sec);
        assertEquals("r1", user.refresh_token);
        assertEquals("1,2", user.subscribe.subject);
        assertTrue(user.valid());
    }

    @Test
    public void memberWithoutNamesIsInvalidAndMissingUserStaysNull() {
        // A member with only an id is not valid, while the first test's member with a nickname is.
        assertFalse(JSON.parseObject("{\"id\":\"5\"}", Member.class).valid());
        // Without a user object getUser returns null rather than a Member holding only the token.
        assertNull(JSON.parseObject("{\"token\":\"t\"}", MemberIn.class).getUser());
    }
}
