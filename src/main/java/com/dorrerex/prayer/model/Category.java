/*
 * Holds a category's id and title, plus the nested response shape Gson fills from a server reply
 * listing categories with a count and error messages.
 */
package com.dorrerex.prayer.model;

import com.dorrerex.prayer.net.BaseGsonQuery;

import java.io.Serializable;

/**
 * hasEntityData needs only a non-null entity and getResult() of 0, so an empty or missing
 * categories array still counts as data.
 */
public class Category implements Serializable { private static final long serialVersionUID = -3821177493431186662L;	private int category_id;	private String title;		public int getCategoryId() {		return category_id;	}	public void setCategoryId(int category_id) {		this.category_id = category_id;	}	public String getTitle() {		return title;	}	public void setTitle(String title) {		this.title = title;	}			public class CategoryGsonQuery extends BaseGsonQuery implements Serializable {		private static final long serialVersionUID = -972997969330984780L;			public class CategoryEntity implements Serializable{ private static final long serialVersionUID = -7618717847515729290L;			public Category[] categories; /* Array */			public int count;			public String[] error_messages; /* Array */						}			public CategoryEntity entity;				@Override		public boolean hasEntityData() {			return (entity != null && getResult() == 0);		}	}}
