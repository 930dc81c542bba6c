/*
 * Holds one vote-style survey as read from JSON: survey metadata, its questions and answers, and
 * vote totals per answer, with nested bean classes that follow the JSON nesting. Answers and
 * totals arrive as raw Gson JsonObjects keyed by ids, and two lazy getters turn them into typed
 * lists. getAnswerList looks up the first question's id in the content answer map.
 * getAnswerPercentList then uses each parsed answer's id to look up its totals in the "true"
 * branch of total. The two lists share the cached answerList and line up index by index, so the
 * second always rests on the first.
 */
package com.sina.sinablog.models.jsonui.quality;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QualityDetailVote{

    private TotalBean total;
    private String records;
    private ContentBean content;
    private SurveyBean survey;
    /**
     * An int, so it reads as 0 when the JSON omits it, the same as an explicit 0.
     */
    private int vote_code;
    /**
     * Cache filled by getAnswerList; no setter writes it and setContent does not clear it, so
     * after the first successful parse a newly set content is not reflected here.
     */
    private List<ContentBean.AnswerBean> answerList;
    /**
     * Cache for getAnswerPercentList, aligned with answerList by index; setTotal does not clear
     * it, so new totals set later are not picked up.
     */
    private List<TotalBean.TrueBean.AnswerBeanX> answerBeanXList;

    // Parses the answers belonging to the first question out of the raw answer map.
    public List<ContentBean.AnswerBean> getAnswerList() {
        // Null means not parsed yet; it also stays null when parsing yields null, in which case
        // each later call parses again.
        if (answerList == null) {
            // Requires content, a question list with at least one entry (get(0) on an empty list
            // throws IndexOutOfBoundsException) and the answer map. Example: question[0].id "7"
            // with answer {"7":[{"id":"a"},{"id":"b"}]} yields two AnswerBeans, a then b, in array
            // order; arrays of other questions are ignored. If the map has no key for that id,
            // getAsJsonArray returns null and Gson returns null for a null element, leaving the
            // cache empty.
            answerList = new Gson().fromJson(
                    getContent().getAnswer().getAsJsonArray(getContent().getQuestion().get(0).getId()),
                    new TypeToken<List<ContentBean.AnswerBean>>() {
                    }.getType());
        }
        return answerList;
    }

    // Looks up the vote statistics of each answer by its id.
    public List<TotalBean.TrueBean.AnswerBeanX> getAnswerPercentList() {
        // Once built, the list is returned unchanged, even when it is empty.
        if(answerBeanXList != null){
            return answerBeanXList;
        }
        // Assigned before it is filled, so if a lookup in the loop throws, the partly filled list
        // stays cached and later calls return it as is.
        answerBeanXList = new ArrayList<>();
        // Only the "true" branch of total is read; total and its trueBean must be non-null here.
        JsonObject answer = getTotal().getTrueBean().getAnswer();
        // The loop reads the answerList field directly, not through the getter, so this call must
        // come first; if getAnswerList leaves the field null, the loop throws
        // NullPointerException.
        if(answerList == null){
            getAnswerList();
        }
        Gson gson = new Gson();
        // One entry is added per answer, in answerList order, so entry i holds the totals of
        // answer i. Example: answers a and b with answer map
        // {"a":{"number":"3","percent":0.75,"score":1},"b":{...}} give [totals of a, totals of b].
        // A missing id makes getAsJsonObject return null, which Gson turns into a null entry, so
        // positions stay aligned; a duplicate answer id yields the same totals twice.
        for(ContentBean.AnswerBean answerBean : answerList){
            answerBeanXList.add(gson.fromJson(answer.getAsJsonObject(answerBean.getId()),
                    new TypeToken<TotalBean.TrueBean.AnswerBeanX>() {
                    }.getType()
            ));
        }
        return answerBeanXList;
    }


    public ContentBean getContent() {
        return content;
    }

    public String getRecords() {
        return records;
    }

    public SurveyBean getSurvey() {
        return survey;
    }

    public TotalBean getTotal() {
        return total;
    }

    public int getVote_code() {
        return vote_code;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setRecords(String records) {
        this.records = records;
    }

    public void setSurvey(SurveyBean survey) {
        this.survey = survey;
    }

    public void setTotal(TotalBean total) {
        this.total = total;
    }

    public void setVote_code(int vote_code) {
        this.vote_code = vote_code;
    }



    /**
     * Vote totals in two branches of the same shape under the JSON keys "fake" and "true"; only
     * the true branch is read, by getAnswerPercentList.
     */
    public static class TotalBean {

        private FakeBean fake;
        /**
         * Java cannot use true as a field name, so this annotation maps the JSON key "true" onto
         * trueBean.
         */
        @SerializedName("true")
        private TrueBean trueBean;

        public FakeBean getFake() {
            return fake;
        }

        public TrueBean getTrueBean() {
            return trueBean;
        }

        public void setFake(FakeBean fake) {
            this.fake = fake;
        }

        public void setTrueBean(TrueBean trueBean) {
            this.trueBean = trueBean;
        }

        /**
         * Same fields as TrueBean; nothing in this file reads this branch.
         */
        public static class FakeBean {

            private String survey;
            /**
             * Kept as raw JsonObjects, left to callers to interpret.
             */
            private JsonObject question;
            private JsonObject answer;
            private String modified_time;

            public JsonObject getAnswer() {
                return answer;
            }

            public String getModified_time() {
                return modified_time;
            }

            public JsonObject getQuestion() {
                return question;
            }

            public String getSurvey() {
                return survey;
            }

            public void setAnswer(JsonObject answer) {
                this.answer = answer;
            }

            public void setModified_time(String modified_time) {
                this.modified_time = modified_time;
            }

            public void setQuestion(JsonObject question) {
                this.question = question;
            }

            public void setSurvey(String survey) {
                this.survey = survey;
            }
        }

        public static class TrueBean {

            private String survey;
            private JsonObject question;
            /**
             * Maps each answer id to an object with number, percent and score;
             * getAnswerPercentList reads each entry by id as an AnswerBeanX.
             */
            private JsonObject answer;
            /**
             * Kept as an unparsed String, as are the other times in this file.
             */
            private String modified_time;

            public JsonObject getAnswer() {
                return answer;
            }

            public String getModified_time() {
                return modified_time;
            }

            public JsonObject getQuestion() {
                return question;
            }

            public String getSurvey() {
                return survey;
            }

            public void setAnswer(JsonObject answer) {
                this.answer = answer;
            }

            public void setModified_time(String modified_time) {
                this.modified_time = modified_time;
            }

            public void setQuestion(JsonObject question) {
                this.question = question;
            }

            public void setSurvey(String survey) {
                this.survey = survey;
            }


            /**
             * Totals for one answer; percent and score are primitives and read as 0 when absent
             * from the JSON, while number stays a String and is null when absent.
             */
            public static class AnswerBeanX {

                private String number;
                private double percent;
                private int score;

                public String getNumber() {
                    return number;
                }

                public double getPercent() {
                    return percent;
                }

                public int getScore() {
                    return score;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public void setPercent(double percent) {
                    this.percent = percent;
                }

                public void setScore(int score) {
                    this.score = score;
                }
            }
        }
    }

    /**
     * The survey's questions and answers; answers stay a raw JsonObject because they are grouped
     * under question ids and not fixed field names.
     */
    public static class ContentBean {

        /**
         * Maps a question id to an array of answer objects; getAnswerList reads only the entry of
         * the first question.
         */
        private JsonObject answer;
        /**
         * Element type is unspecified, so Gson fills it with its default types: maps for objects,
         * lists for arrays, Strings, Doubles and Booleans.
         */
        private List<?> point;
        /**
         * Order matters: only the first element's id selects which answers are parsed.
         */
        private List<QuestionBean> question;

        public JsonObject getAnswer() {
            return answer;
        }

        public List<?> getPoint() {
            return point;
        }

        public List<QuestionBean> getQuestion() {
            return question;
        }

        public void setAnswer(JsonObject answer) {
            this.answer = answer;
        }

        public void setPoint(List<?> point) {
            this.point = point;
        }

        public void setQuestion(List<QuestionBean> question) {
            this.question = question;
        }

        /**
         * One question; its ids, times and type are all kept as Strings.
         */
        public static class QuestionBean {

            private String modified_time;
            private String survey_id;
            private String parent_id;
            private String sort_id;
            private String description;
            private String created_time;
            /**
             * Key into ContentBean.answer when this is the first question.
             */
            private String id;
            private String status;
            private String type;
            private OthersBeanX others;

            public String getCreated_time() {
                return created_time;
            }

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getModified_time() {
                return modified_time;
            }

            public OthersBeanX getOthers() {
                return others;
            }

            public String getParent_id() {
                return parent_id;
            }

            public String getSort_id() {
                return sort_id;
            }

            public String getStatus() {
                return status;
            }

            public String getSurvey_id() {
                return survey_id;
            }

            public String getType() {
                return type;
            }

            public void setCreated_time(String created_time) {
                this.created_time = created_time;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setModified_time(String modified_time) {
                this.modified_time = modified_time;
            }

            public void setOthers(OthersBeanX others) {
                this.others = others;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public void setSort_id(String sort_id) {
                this.sort_id = sort_id;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setSurvey_id(String survey_id) {
                this.survey_id = survey_id;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Extra question settings; every int field reads as 0 when absent, so a missing bound
             * cannot be told apart from a bound of 0.
             */
            public static class OthersBeanX {

                private String question_img;
                private String question_selection;
                /**
                 * Checkbox and score counts come as least/most pairs, stored as given with no
                 * check of their order.
                 */
                private int checkbox_num_least;
                private int checkbox_num_most;
                private int score_num_least;
                private int score_num_most;
                private int score_display_type;
                private String question_type;
                private int standard_point;

                public int getCheckbox_num_least() {
                    return checkbox_num_least;
                }

                public int getCheckbox_num_most() {
                    return checkbox_num_most;
                }

                public String getQuestion_img() {
                    return question_img;
                }

                public String getQuestion_selection() {
                    return question_selection;
                }

                public String getQuestion_type() {
                    return question_type;
                }

                public int getScore_display_type() {
                    return score_display_type;
                }

                public int getScore_num_least() {
                    return score_num_least;
                }

                public int getScore_num_most() {
                    return score_num_most;
                }

                public int getStandard_point() {
                    return standard_point;
                }

                public void setCheckbox_num_least(int checkbox_num_least) {
                    this.checkbox_num_least = checkbox_num_least;
                }

                public void setCheckbox_num_most(int checkbox_num_most) {
                    this.checkbox_num_most = checkbox_num_most;
                }

                public void setQuestion_img(String question_img) {
                    this.question_img = question_img;
                }

                public void setQuestion_selection(String question_selection) {
                    this.question_selection = question_selection;
                }

                public void setQuestion_type(String question_type) {
                    this.question_type = question_type;
                }

                public void setScore_display_type(int score_display_type) {
                    this.score_display_type = score_display_type;
                }

                public void setScore_num_least(int score_num_least) {
                    this.score_num_least = score_num_least;
                }

                public void setScore_num_most(int score_num_most) {
                    this.score_num_most = score_num_most;
                }

                public void setStandard_point(int standard_point) {
                    this.standard_point = standard_point;
                }
            }
        }

        /**
         * One answer option, built by getAnswerList from the array stored under a question id.
         */
        public static class AnswerBean {

            private String modified_time;
            private String survey_id;
            private String parent_id;
            private String sort_id;
            private String description;
            private String created_time;
            /**
             * Key into the true answer map of total in getAnswerPercentList.
             */
            private String id;
            private String status;
            private String type;
            private OthersBean others;

            public String getCreated_time() {
                return created_time;
            }

            public String getDescription() {
                return description;
            }

            public String getId() {
                return id;
            }

            public String getModified_time() {
                return modified_time;
            }

            public OthersBean getOthers() {
                return others;
            }

            public String getParent_id() {
                return parent_id;
            }

            public String getSort_id() {
                return sort_id;
            }

            public String getStatus() {
                return status;
            }

            public String getSurvey_id() {
                return survey_id;
            }

            public String getType() {
                return type;
            }

            public void setCreated_time(String created_time) {
                this.created_time = created_time;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setModified_time(String modified_time) {
                this.modified_time = modified_time;
            }

            public void setOthers(OthersBean others) {
                this.others = others;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public void setSort_id(String sort_id) {
                this.sort_id = sort_id;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setSurvey_id(String survey_id) {
                this.survey_id = survey_id;
            }

            public void setType(String type) {
                this.type = type;
            }

            public static class OthersBean {

                private String answer_img;
                /**
                 * Width and height arrive as Strings, so callers must parse them before using them
                 * as sizes.
                 */
                private String answer_img_width;
                private String answer_img_height;
                private int answer_type_blank;
                private int next_question;
                /**
                 * Declared as Object, so Gson stores whatever JSON type arrives: a number becomes
                 * a Double, text a String, an object a map, and JSON null stays null.
                 */
                private Object next_question_id;
                private int standard_point;

                public String getAnswer_img() {
                    return answer_img;
                }

                public String getAnswer_img_height() {
                    return answer_img_height;
                }

                public String getAnswer_img_width() {
                    return answer_img_width;
                }

                public int getAnswer_type_blank() {
                    return answer_type_blank;
                }

                public int getNext_question() {
                    return next_question;
                }

                public Object getNext_question_id() {
                    return next_question_id;
                }

                public int getStandard_point() {
                    return standard_point;
                }

                public void setAnswer_img(String answer_img) {
                    this.answer_img = answer_img;
                }

                public void setAnswer_img_height(String answer_img_height) {
                    this.answer_img_height = answer_img_height;
                }

                public void setAnswer_img_width(String answer_img_width) {
                    this.answer_img_width = answer_img_width;
                }

                public void setAnswer_type_blank(int answer_type_blank) {
                    this.answer_type_blank = answer_type_blank;
                }

                public void setNext_question(int next_question) {
                    this.next_question = next_question;
                }

                public void setNext_question_id(Object next_question_id) {
                    this.next_question_id = next_question_id;
                }

                public void setStandard_point(int standard_point) {
                    this.standard_point = standard_point;
                }
            }
        }
    }

    /**
     * Survey metadata; start_time, end_time and the other times stay as unparsed Strings.
     */
    public static class SurveyBean {

        private String modified_time;
        private String creator;
        private String description;
        private String keyword;
        private String end_time;
        private String title;
        private String channel;
        private String start_time;
        private String created_time;
        private String type;
        private String id;
        private String anti_cheat_strategy;
        private String status;
        private String qr_code;
        /**
         * Nested object holding the survey's channel and news_id pair.
         */
        private CommentBean comment;

        public String getAnti_cheat_strategy() {
            return anti_cheat_strategy;
        }

        public String getChannel() {
            return channel;
        }

        public CommentBean getComment() {
            return comment;
        }

        public String getCreated_time() {
            return created_time;
        }

        public String getCreator() {
            return creator;
        }

        public String getDescription() {
            return description;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getId() {
            return id;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getModified_time() {
            return modified_time;
        }

        public String getQr_code() {
            return qr_code;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setAnti_cheat_strategy(String anti_cheat_strategy) {
            this.anti_cheat_strategy = anti_cheat_strategy;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setComment(CommentBean comment) {
            this.comment = comment;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setModified_time(String modified_time) {
            this.modified_time = modified_time;
        }

        public void setQr_code(String qr_code) {
            this.qr_code = qr_code;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public static class CommentBean {

            private String channel;
            private String news_id;

            public String getChannel() {
                return channel;
            }

            public String getNews_id() {
                return news_id;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public void setNews_id(String news_id) {
                this.news_id = news_id;
            }
        }
    }
}
