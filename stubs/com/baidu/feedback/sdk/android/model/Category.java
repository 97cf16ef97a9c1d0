/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * one feedback category (its id, name and the hint shown in the content box). */
package com.baidu.feedback.sdk.android.model;

/**
 * A category the user files feedback under. The id is a number in text form.
 */
public class Category {
    private String category_id;
    private String categoryName;
    private String categoryDes;

    public Category() {
    }

    public Category(String id, String name, String description) {
        category_id = id;
        categoryName = name;
        categoryDes = description;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryDes() {
        return categoryDes;
    }

    public void setCategoryDes(String categoryDes) {
        this.categoryDes = categoryDes;
    }
}
