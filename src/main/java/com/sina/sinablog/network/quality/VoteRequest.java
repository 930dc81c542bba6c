/*
 * Casts a vote in a survey and fetches the survey's details. castVote sends survey_id and the
 * chosen vote and replies with DataDoVote. requestSurveyInfo sends only survey_id and replies with
 * DataQualityVote. Each method sets its own full endpoint URL on the callback, stamps the time and
 * queues the callback with enqueueRefresh.
 */
package com.sina.sinablog.network.quality;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.quality.DataDoVote;
import com.sina.sinablog.models.jsondata.quality.DataQualityVote;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class VoteRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return null;
    }

    /**
     * vote is passed through as a string, so the caller must already have it in the form the
     * endpoint expects.
     */
    public void castVote(VoteCallback callback, String surveyId, String vote) {
        HashMap<String, String> params = createCommonParams();
        params.put("survey_id", surveyId);
        params.put("vote", vote);
        callback.setParams(params);
        callback.setUrl(BlogConfig.API_URL + "kandian/cast_vote.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * Only survey_id is needed here, so the same id used for castVote can fetch the survey again
     * to show the new state.
     */
    public void requestSurveyInfo(SurveyCallback callback, String surveyId) {
        HashMap<String, String> params = createCommonParams();
        params.put("survey_id", surveyId);
        callback.setParams(params);
        callback.setUrl(BlogConfig.API_URL + "kandian/get_survey_info.php");
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class VoteCallback extends RequestCallback<DataDoVote> {

        public VoteCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataDoVote> getClassForJsonData() {
            return DataDoVote.class;
        }
    }

    /**
     * This is a separate callback type because survey details parse into DataQualityVote, while a
     * cast vote parses into DataDoVote.
     */
    public static abstract class SurveyCallback extends RequestCallback<DataQualityVote> {

        public SurveyCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataQualityVote> getClassForJsonData() {
            return DataQualityVote.class;
        }
    }
}
