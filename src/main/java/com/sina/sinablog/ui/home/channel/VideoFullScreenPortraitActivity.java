package com.sina.sinablog.ui.home.channel;

/**
 * description：全屏显示视频（竖屏）
 */
public class VideoFullScreenPortraitActivity extends VideoBaseActivity {
}
