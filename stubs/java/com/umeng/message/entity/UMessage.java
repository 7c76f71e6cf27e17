// Stand-in for the Umeng push SDK's message (com.umeng.message.entity): a push message as handed to
// UmengMessageHandler; extra holds the custom key/values the app reads.
package com.umeng.message.entity;

import java.util.Map;

/**
 * Holds only three of the fields that Umeng's UMessage carries.
 */
public class UMessage {

    public String title;
    public String text;
    public Map<String, String> extra;

    public UMessage() {
    }
}
