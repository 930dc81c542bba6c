/*
 * Handles the server's reply to a cast vote by branching on its code. Two codes send the user to
 * login, a group of four marks the vote as already cast and shows the stored percentages, three
 * show an error toast and one a closed toast. Any other code counts as success: percentages are
 * computed locally from the option counts and written back into the vote data. Both submitted
 * branches set vote_code to 106, so a later bind shows the locked state.
 */
package com.sina.sinablog.ui.quality;

import android.view.View;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.DoLoginEvent;
import com.sina.sinablog.models.jsondata.quality.DataDoVote;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.VoteRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

class VoteCallback extends VoteRequest.VoteCallback {

    final VoteClickListener listener;

    VoteCallback(VoteClickListener listener, Object object) {
        super(object);
        this.listener = listener;
    }

    @Override
    public void onRequestSucc(Object data) {
        switch (((DataDoVote) data).getCode()) {
            case "S10003":
            case "K_112":
                ActivityNavigator.startLoginOrMain(listener.adapter.context, false);
                EventBus.getDefault().post(new DoLoginEvent());
                break;
            case "K_104":
            case "K_106":
            case "K_107":
            case "K_108":
                ToastUtils.show(listener.adapter.context, "已投票");
                listener.holder.actionButton.setTextColor(listener.adapter.disabledTextColor);
                // answers and optionHolders line up index by index, since the bind built one
                // holder per answer.
                for (int i = 0; i < listener.answers.size(); i ++) {
                    QualityAdapter.VoteOptionHolder optionHolder = listener.holder.optionHolders.get(i);
                    optionHolder.percentText.setText(new DecimalFormat("#.##").format(listener.adapter.vote.getAnswerPercentList().get(i).getPercent()) + "%");
                    optionHolder.percentText.setVisibility(View.VISIBLE);
                    optionHolder.optionLayout.setSelected(false);
                    optionHolder.optionLayout.setEnabled(false);
                }
                listener.holder.actionButton.setEnabled(false);
                listener.holder.actionButton.setText("已提交");
                // The vote keeps this state when the list binds its row again.
                listener.adapter.vote.setVote_code(106);
                break;
            case "K_102":
            case "K_103":
            case "K_105":
                ToastUtils.show(listener.adapter.context, "投票异常");
                break;
            case "K_111":
                ToastUtils.show(listener.adapter.context, "投票关闭");
                break;
            default:
                listener.holder.actionButton.setEnabled(false);
                listener.holder.actionButton.setTextColor(listener.adapter.disabledTextColor);
                for (int i = 0; i < listener.holder.optionHolders.size(); i ++) {
                    QualityAdapter.VoteOptionHolder optionHolder = listener.holder.optionHolders.get(i);
                    // 本地计算票数百分比
                    String count = optionHolder.optionLayout.getTag(R.id.tag_third).toString();
                    // Each option's tag count is divided by the running total. Example: counts 4
                    // and 1 with selectedCount 5 give 80% and 20%.
                    float percent = Float.valueOf(count) * 100.0f / listener.holder.selectedCount;
                    optionHolder.percentText.setText(new DecimalFormat("#.##").format(percent) + "%");
                    optionHolder.percentText.setVisibility(View.VISIBLE);
                    optionHolder.optionLayout.setSelected(false);
                    optionHolder.optionLayout.setEnabled(false);
                    // The vote keeps the new counts when the list binds its row again.
                    listener.adapter.vote.getAnswerPercentList().get(i).setNumber(count);
                    // The stored percent is rounded to two decimals: 66.6667 becomes rint(6666.67)
                    // / 100 = 66.67.
                    listener.adapter.vote.getAnswerPercentList().get(i).setPercent(Math.rint(percent * 100.0) / 100.0);
                }
                listener.adapter.vote.setVote_code(106);
                listener.holder.actionButton.setText("已提交");
                BlogApplication.sinaLogger.logEvent(
                        "bksx",
                        "Vote",
                        "C",
                        new String[][]{{"vid", listener.adapter.vote.getSurvey().getId()}});
                break;
        }
    }

    /**
     * A failed request changes nothing, so the button stays enabled for another try.
     */
    @Override
    public void onRequestFail(ResponseResult<DataDoVote> response) {

    }
}
