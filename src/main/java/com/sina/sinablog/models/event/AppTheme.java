/*
 * Wraps one public int theme value supplied through the constructor.
 */
package com.sina.sinablog.models.event;

public class AppTheme {
    public int theme;

    public AppTheme(int theme){
        this.theme = theme;
    }
}
