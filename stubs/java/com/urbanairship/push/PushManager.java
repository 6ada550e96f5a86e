// Stand-in for the Urban Airship push client, which no registry serves. No push service is
// reached: the alias and tags are kept in memory.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private String alias;
	private Set<String> tags = new HashSet<String>();

	public static PushManager shared() {
		return instance;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** A HashSet copy, as the real client returns. */
	public Set<String> getTags() {
		return new HashSet<String>(tags);
	}

	public void setTags(Set<String> tags) {
		this.tags = new HashSet<String>(tags);
	}
}
