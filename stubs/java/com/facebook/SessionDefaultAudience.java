// Stand-in for the Facebook SDK 3.x SessionDefaultAudience, which no registry serves.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
