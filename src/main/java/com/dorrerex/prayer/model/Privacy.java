/*
 * Models a privacy option as a Serializable pair of an id and a title, with the id stored in a
 * field named category_id. The nested CategoryGsonQuery holds a parsed reply whose entity carries
 * an array of these plus a count and error text. Its hasEntityData accepts any non-null entity
 * with a zero result, even when the array is empty or absent.
 */
package com.dorrerex.prayer.model;

import com.dorrerex.prayer.net.BaseGsonQuery;

import java.io.Serializable;

public class Privacy implements Serializable {
    private static final long serialVersionUID = -1577826127659202784L;

    // Variables
    private int category_id;
    private String title;


    /**
     * GETTER/SETTER
     *
     * @return categoryId
     */
    public int getCategoryId() {
        return this.category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    /**
     * GETTER/SETTER
     *
     * @return title
     */
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * GSON QUERY
     */

    public class CategoryGsonQuery extends BaseGsonQuery implements Serializable {
        private static final long serialVersionUID = -972997969330984780L;

        public CategoryGsonQuery.CategoryEntity entity;

        public class CategoryEntity implements Serializable {
            private static final long serialVersionUID = -7618717847515729290L;

            public Privacy[] categories;
            public int count;
            public String[] error_messages;
        }

        public boolean hasEntityData() {
            return entity != null && getResult() == 0;
        }
    }
}
