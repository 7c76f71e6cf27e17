/*
 * Pins the rules of three CharUtils checks: dotted versions compared number by number,
 * eleven-digit mobile numbers, and real names made of Chinese or Latin words.
 */
package com.nortator.baselib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CharUtilsTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // Compared as text, 10 would sort below 9; compared as numbers it is greater.
        assertTrue(CharUtils.isVersionGreater("2.0.10", "2.0.9"));
        // The first differing number decides, whatever the lengths, and here 1 beats 0 at the
        // second place.
        assertTrue(CharUtils.isVersionGreater("2.1", "2.0.1"));
        assertFalse(CharUtils.isVersionGreater("2.0.1", "2.0.1"));
        assertFalse(CharUtils.isVersionGreater("1.9.9", "2.0.1"));
        assertFalse(CharUtils.isVersionGreater(null, "2.0.1"));
    }

    @Test
    public void mobileIsElevenDigitsFrom13To19() {
        assertTrue(CharUtils.isMobile("13812345678"));
        assertFalse(CharUtils.isMobile("12812345678"));
        // Ten and twelve digits both fail, so the length must be exact.
        assertFalse(CharUtils.isMobile("1381234567"));
        assertFalse(CharUtils.isMobile("138123456789"));
    }

    @Test
    public void realNameIsChineseOrLatinWordsOfTwoOrMore() {
        assertTrue(CharUtils.isRealName("张三"));
        assertTrue(CharUtils.isRealName("阿卜杜·热合曼"));
        assertTrue(CharUtils.isRealName("Anna Lee"));
        assertFalse(CharUtils.isRealName("张"));
        assertFalse(CharUtils.isRealName("张三3"));
        assertFalse(CharUtils.isRealName("张 三"));
    }
}
