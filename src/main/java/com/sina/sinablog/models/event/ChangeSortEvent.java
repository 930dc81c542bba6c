/*
 * Carries one int sort value given to the constructor.
 */
package com.sina.sinablog.models.event;

public class ChangeSortEvent {
    public int sort;

    public ChangeSortEvent(int sort) {
        this.sort = sort;
    }
}
