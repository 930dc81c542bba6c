/*
 * Submits the vote row's current picks. With none selected it shows a hint toast; otherwise it
 * sends the survey id and the JSON from buildAnswerJson through a new VoteRequest and leaves the
 * outcome to VoteCallback, which also walks answers alongside the option holders.
 */
package com.sina.sinablog.ui.quality;

import android.view.View;

import com.sina.sinablog.network.quality.VoteRequest;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

class VoteClickListener implements View.OnClickListener {

    final QualityAdapter adapter;

    final QualityAdapter.VoteViewHolder holder;

    final List answers;

    VoteClickListener(QualityAdapter adapter, QualityAdapter.VoteViewHolder holder, List answers) {
        this.adapter = adapter;
        this.holder = holder;
        this.answers = answers;
    }

    @Override
    public void onClick(View v) {
        if (holder.selectedViews.size() == 0) {
            ToastUtils.show(adapter.context, "请选择上方选项后投票");
            return;
        }
        VoteRequest voteRequest = new VoteRequest();
        voteRequest.castVote(new VoteCallback(this, QualityDetailActivity.LOG_TAG), adapter.vote.getSurvey().getId(), holder.buildAnswerJson());
    }
}
