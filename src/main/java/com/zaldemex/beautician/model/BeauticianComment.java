/*
 * Serializable data holder for one comment on a beautician: who wrote it, when, three scores, the
 * image URLs and the text. Each getter returns its field and each setter overwrites it with no
 * check, so the scores and the time stay strings in whatever form the caller supplies.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeauticianComment implements Serializable {
    /**
     * 评论标示
     */
    private String evalKey;
    /**
     * 评论用户uid
     */
    private String evalUid;
    /**
     * 评论的用户名
     */
    private String evalUserName;
    /**
     * 评论的用户头像URL
     */
    private String evalUserFace;
    /**
     * 评论时间
     */
    private String evalTime;
    /**
     * 技能评分
     */
    private String skillScore;
    /**
     * 时间评分
     */
    private String timeScore;
    /**
     * 评论中的图集URL
     */
    private List<String> evaluateImg = new ArrayList<>();
    /**
     * 气质评分
     */
    private String communicationScore;
    /**
     * 气质评论内容
     */
    private String evaluateContent;

    public String getEvalKey() {
        return evalKey;
    }

    public void setEvalKey(String evalKey) {
        this.evalKey = evalKey;
    }

    public String getEvalUid() {
        return evalUid;
    }

    public void setEvalUid(String evalUid) {
        this.evalUid = evalUid;
    }

    public String getEvalUserName() {
        return evalUserName;
    }

    public void setEvalUserName(String evalUserName) {
        this.evalUserName = evalUserName;
    }

    public String getEvalUserFace() {
        return evalUserFace;
    }

    public void setEvalUserFace(String evalUserFace) {
        this.evalUserFace = evalUserFace;
    }

    /**
     * The time comes back exactly as set; no format or time zone is applied here.
     */
    public String getEvalTime() {
        return evalTime;
    }

    public void setEvalTime(String evalTime) {
        this.evalTime = evalTime;
    }

    /**
     * Returns the score string unparsed; callers needing a number must convert it and handle
     * values that do not parse.
     */
    public String getSkillScore() {
        return skillScore;
    }

    public void setSkillScore(String skillScore) {
        this.skillScore = skillScore;
    }

    public String getTimeScore() {
        return timeScore;
    }

    public void setTimeScore(String timeScore) {
        this.timeScore = timeScore;
    }

    public List<String> getEvaluateImg() {
        return evaluateImg;
    }

    /**
     * Replaces the list reference rather than filling the existing one, so the caller's list is
     * kept and a null argument replaces the initial empty list with null.
     */
    public void setEvaluateImg(List<String> evaluateImg) {
        this.evaluateImg = evaluateImg;
    }

    public String getCommunicationScore() {
        return communicationScore;
    }

    public void setCommunicationScore(String communicationScore) {
        this.communicationScore = communicationScore;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }
}
