package com.dorrerex.prayer.model;

import com.dorrerex.prayer.net.BaseGsonQuery;

import java.io.Serializable;

/**
 * Resource class for an article related to prayer request categories.
 * Field names double as JSON keys.
 * @category Model
 */
public class Resource implements Serializable {
	private static final long serialVersionUID = -2296311880623400542L;
	
	private String title;
	private String abstract_mini;
	private String url;
	private String image_url;
	
	public String getTitle() {
		return title;
	}
	
	public String getAbstractMini() {
		return abstract_mini;
	}
	
	public String getURL() {
		return url;
	}
	
	public String getImageURL() {
		return image_url;
	}
	
	/**
	 * Resources GSON abstract object structure: a bible verse and the articles for the
	 * requested categories.
	 */
	public class ResourceGsonQuery extends BaseGsonQuery {
		public class ResourceEntity {
			public String bible_verse;
			public Resource[] articles; /* Array */
			public String[] error_messages; /* Array */
		}
		
		public ResourceEntity entity;
		
		@Override
		public boolean hasEntityData() {
			// An empty articles array counts as no data, even with a result of 0.
			return (entity != null && entity.articles != null && entity.articles.length > 0 && getResult() == 0);
		}
	}
}
