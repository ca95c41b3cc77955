/*
 * Mutable holder, extending BaseBean, for one question record: a correctness flag, a product id
 * and name, and p-prefixed content, media, solution, card and type strings. Each has a plain
 * getter and setter with no checks.
 */
package com.ralmerix.dev.bean;

public class QuestionDetailBean extends BaseBean {
    /**
     * isCorrect is an int, not a boolean, so callers compare numbers; it reads 0 until set, the
     * same as an explicit 0.
     */
    private int isCorrect;
    private String productId;
    private String productName;
    private String pContent;

    private String pContentMediaUrl;

    private String pId;
    private String pSolution;
    private String pSolutionCardId;
    private String pType;

    public int getIsCorrect() {
        return isCorrect;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Accessors keep the field's lowercase p right after get or set, as in getpContent and
     * setpContent, so call sites must use that exact spelling.
     */
    public String getpContent() {
        return pContent;
    }

    public String getpContentMediaUrl() {
        return pContentMediaUrl;
    }

    public String getpId() {
        return pId;
    }

    public String getpSolution() {
        return pSolution;
    }

    public String getpSolutionCardId() {
        return pSolutionCardId;
    }

    public String getpType() {
        return pType;
    }

    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setpContent(String pContent) {
        this.pContent = pContent;
    }

    public void setpContentMediaUrl(String pContentMediaUrl) {
        this.pContentMediaUrl = pContentMediaUrl;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public void setpSolution(String pSolution) {
        this.pSolution = pSolution;
    }

    public void setpSolutionCardId(String pSolutionCardId) {
        this.pSolutionCardId = pSolutionCardId;
    }

    public void setpType(String pType) {
        this.pType = pType;
    }
}
