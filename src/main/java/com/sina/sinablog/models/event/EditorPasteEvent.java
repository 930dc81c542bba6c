/*
 * Empty marker class with no fields; its type alone is the signal.
 */
package com.sina.sinablog.models.event;

public class EditorPasteEvent {
}
