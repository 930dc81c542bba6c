/*
 * App-launch event named "_LaunCh", with category "sys" and method "sys". withLaunchType stores
 * the given int under "launchtype", and the code does not limit it to the three constants.
 */
package com.sina.sinablog.statistic.event;

import com.sina.simasdk.event.SIMABaseEvent;

/**
 * 用户启动应用事件
 */

public class LaunchEvent extends SIMABaseEvent<LaunchEvent> {
    /**
     * These are the values meant for withLaunchType.
     */
    public static final int LAUNCH_TYPE_COLD = 0;
    public static final int LAUNCH_TYPE_WARM = 1;
    public static final int LAUNCH_TYPE_HOT = 2;

    public LaunchEvent() throws NullPointerException {
        super("_LaunCh", "sys");
        setEventMethod("sys");
    }

    /**
     * 启动类型
     *
     * @param launchType 请分别用{@link #LAUNCH_TYPE_COLD}, {@link #LAUNCH_TYPE_WARM} 和 {@link #LAUNCH_TYPE_HOT}
     *                   对应其类型
     */
    public LaunchEvent withLaunchType(int launchType) {
        return setCustomAttribute("launchtype", launchType);
    }

    @Override
    protected LaunchEvent getModel() {
        return this;
    }
}
