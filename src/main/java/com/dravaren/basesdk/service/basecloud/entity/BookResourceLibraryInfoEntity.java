/*
 * Holds one resource library record tied to a book: an id, a name, the owning book id and two
 * integer codes for language and voice source, with getters that turn those codes into display
 * labels.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import androidx.annotation.NonNull;

/**
 * 书籍资源库信息
 */
public class BookResourceLibraryInfoEntity {
    /**
     * 资源库ID
     */
    private int id;
    /**
     * 资源库名称
     */
    private String name;
    /**
     * 书籍ID
     */
    private int bookId;
    /**
     * 0:未知
     * 1:中文
     * 2:英文
     */
    private int language;
    /**
     * 0:未知
     * 1:人声
     * 2:TTS
     */
    private int soundRay;

    public int getBookId() {
        return bookId;
    }

    public int getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getSoundRay() {
        return soundRay;
    }

    /**
     * Maps the language code to its label: 0, 1 and 2 each return a fixed label, and any other
     * value, such as 5 or -1, returns an empty string rather than null.
     */
    public String getLanguageStr() {
        switch (language) {
            case 0:
                return "未知";
            case 1:
                return "中文";
            case 2:
                return "英文";
            default:
                return "";
        }
    }

    /**
     * Works like getLanguageStr but for the voice source code: 0, 1 and 2 get labels, and any
     * other code returns an empty string.
     */
    public String getSoundRayStr() {
        switch (soundRay) {
            case 0:
                return "未知";
            case 1:
                return "人声";
            case 2:
                return "TTS";
            default:
                return "";
        }
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoundRay(int soundRay) {
        this.soundRay = soundRay;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the raw integer codes, not the labels, as tab-separated key=value pairs; a null
        // name prints as "null".
        return "id=" + id + "\tname=" + name + "\tbookId=" + bookId + "\tlanguage=" + language + "\tsoundRay=" + soundRay;
    }
}
