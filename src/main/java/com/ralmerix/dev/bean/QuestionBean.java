/*
 * Wraps one QuestionDetailBean under data, which stays null until setData runs.
 */
package com.ralmerix.dev.bean;

public class QuestionBean extends BaseBean {
    private QuestionDetailBean data;

    public QuestionDetailBean getData() {
        return data;
    }

    public void setData(QuestionDetailBean data) {
        this.data = data;
    }
}
