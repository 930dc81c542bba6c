/*
 * Records a reading position within a serial: the author, serial and article ids, the latest
 * article name, an int progress and a direction flag.
 */
package com.sina.sinablog.models.event;

public class SerialReadEvent {
    /**
     * isIndexSequencePositive is a boxed Boolean, so it may hold null as well as true or false.
     * Unboxing it without a check would then throw.
     */
    public SerialReadEvent(String authorUId, String authorSerialId, String serialArticleId, String latestArticleName, int latestArticleProgress, Boolean isIndexSequencePositive) {
        this.authorUId = authorUId;
        this.authorSerialId = authorSerialId;
        this.serialArticleId = serialArticleId;
        this.latestArticleName = latestArticleName;
        this.latestArticleProgress = latestArticleProgress;
        this.isIndexSequencePositive = isIndexSequencePositive;
    }

    public String authorUId;// 所浏览的连载是哪个人的

    //是哪个连载
    public String authorSerialId;

    //相关连载
    public String serialArticleId;

    //最新阅读的文章的名字
    public String latestArticleName;

    //最新阅读的进度
    public int latestArticleProgress;

    //最新阅读的索引方向
    public Boolean isIndexSequencePositive;
}
