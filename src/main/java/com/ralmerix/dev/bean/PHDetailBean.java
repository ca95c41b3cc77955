/*
 * Mutable data holder, extending BaseBean, for one record with text, audit and media fields and a
 * list of MediaEvaluat entries. Each getter returns its field as stored and each setter overwrites
 * it, with no checks or conversion.
 */
package com.ralmerix.dev.bean;

import java.util.List;

public class PHDetailBean extends BaseBean {
    /**
     * The int fields auditStatus, identityType and mediaType read 0 until set, while every String
     * field and the list read null, so a caller cannot tell an unset int from a real 0.
     */
    private int auditStatus;

    private String chargeActivityName;
    private String content;
    private String create_time;
    private int identityType;
    private int mediaType;
    private String mediaUrl;

    private String reciverAvatar;
    private String servicerAvatar;
    private String title;
    private String umId;
    private String url;

    /**
     * Holds whatever list reference it was given, which may be null or empty.
     */
    private List<MediaEvaluat> userMediaEvaluateList;
    private String voiceUrl;

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getChargeActivityName() {
        return chargeActivityName;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIdentityType() {
        return identityType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getReciverAvatar() {
        return reciverAvatar;
    }

    public String getServicerAvatar() {
        return servicerAvatar;
    }

    public String getTitle() {
        return title;
    }

    public String getUmId() {
        return umId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * bean's contents.
     */
    public List<MediaEvaluat> getUserMediaEvaluateList() {
        return userMediaEvaluateList;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setChargeActivityName(String chargeActivityName) {
        this.chargeActivityName = chargeActivityName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setReciverAvatar(String reciverAvatar) {
        this.reciverAvatar = reciverAvatar;
    }

    public void setServicerAvatar(String servicerAvatar) {
        this.servicerAvatar = servicerAvatar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getUserMediaEvaluateList.
     */
    public void setUserMediaEvaluateList(List<MediaEvaluat> userMediaEvaluateList) {
        this.userMediaEvaluateList = userMediaEvaluateList;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }
}
