/*
 * Event type with no fields; its class alone identifies the event.
 */
package com.nortator.xst.minebox;

public class CourseTipEvent {
}
