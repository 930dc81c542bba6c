package com.sina.sinablog.models.event;

/**
 * 执行登陆动作
 */
public class DoLoginEvent {

}
