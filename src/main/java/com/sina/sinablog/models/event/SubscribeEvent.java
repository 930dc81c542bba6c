/*
 * Empty marker event posted when the column screen closes after a subscribe.
 */
package com.sina.sinablog.models.event;

public class SubscribeEvent {
}
