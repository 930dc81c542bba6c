package com.sina.sinablog.ui.home.channel;

/**
 * description：全屏显示视频（横屏）
 */
public class VideoFullScreenLandscapeActivity extends VideoBaseActivity {
}
