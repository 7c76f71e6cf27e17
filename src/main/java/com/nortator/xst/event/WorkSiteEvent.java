/*
 * Empty class with no fields or methods, usable only as a type marker.
 */
package com.nortator.xst.event;

public class WorkSiteEvent {
}
