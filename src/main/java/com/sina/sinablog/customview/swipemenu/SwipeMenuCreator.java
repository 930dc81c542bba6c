package com.sina.sinablog.customview.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
