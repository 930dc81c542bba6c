/*
 * Empty marker class with no fields, distinguished only by its type.
 */
package com.sina.sinablog.models.event;

public class QualityShareEvent {
}
