/*
 * Aggregates an introduction, optional views and vote objects, and ordered lists of modules and of
 * untyped interactions.
 */
package com.sina.sinablog.models.jsonui.quality;

import java.util.ArrayList;
import java.util.List;

public class QualityDetail {
    private QualityDetailIntroduction introduction;
    private QualityDetailViews views;
    private QualityDetailVote vote;
    private List<QualityDetailModule> modules;
    private List<Object> interactions;

    /**
     * Both lists start empty here so the add methods work at once; views and vote stay null until
     * their setters run.
     */
    public QualityDetail(QualityDetailIntroduction introduction) {
        modules = new ArrayList<QualityDetailModule>();
        interactions = new ArrayList<Object>();
        this.introduction = introduction;
    }

    public void addInteraction(Object interaction) {
        interactions.add(interaction);
    }

    public void addModule(QualityDetailModule module) {
        modules.add(module);
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change this object.
     */
    public List<Object> getInteractions() {
        return interactions;
    }

    public QualityDetailIntroduction getIntroduction() {
        return introduction;
    }

    public List<QualityDetailModule> getModules() {
        return modules;
    }

    public QualityDetailViews getViews() {
        return views;
    }

    public QualityDetailVote getVote() {
        return vote;
    }

    public void setInteractions(List<Object> interactions) {
        this.interactions = interactions;
    }

    public void setIntroduction(QualityDetailIntroduction introduction) {
        this.introduction = introduction;
    }

    /**
     * Replaces the list outright; after a null is passed, addModule throws NullPointerException,
     * and setInteractions behaves the same way for addInteraction.
     */
    public void setModules(List<QualityDetailModule> modules) {
        this.modules = modules;
    }

    public void setViews(QualityDetailViews views) {
        this.views = views;
    }

    public void setVote(QualityDetailVote vote) {
        this.vote = vote;
    }
}
