/*
 * Serializable data holder for one feedback submission, carrying a category id, the category
 * content text and a contact string, filled either through the three-argument constructor or the
 * setters.
 */
package com.baidu.feedback.sdk.android.model;

import java.io.Serializable;

/**
 * @ClassName: Content
 * @Description: feedback数据提交数据模型
 * 
 */
public class Content implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int category_id;
    private String category_content;
    private String contact;

    /**
     * Leaves the id at 0 and both strings null.
     */
    public Content() {
        super();
    }

    public Content(int category_id, String category_content, String contact) {
        super();
        this.category_id = category_id;
        this.category_content = category_content;
        this.contact = contact;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_content() {
        return category_content;
    }

    public void setCategory_content(String category_content) {
        this.category_content = category_content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

}
