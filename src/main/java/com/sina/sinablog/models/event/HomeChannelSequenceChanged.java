/*
 * Holds a list of ChannelTag in their new order, exposed through a getter. The list reference is
 * stored as passed, so later changes the caller makes to it show through.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.models.jsonui.topic.ChannelTag;

import java.util.List;

/**
 * 告诉Home页：用户更新了频道顺序
 */

public class HomeChannelSequenceChanged {

    private List<ChannelTag> channelTags;

    public HomeChannelSequenceChanged(List<ChannelTag> channelTags) {
        this.channelTags = channelTags;
    }

    public List<ChannelTag> getChannelTags() {
        return channelTags;
    }
}
