package com.pelvafen.app.model;

import java.io.Serializable;

/**
 * Like and dislike counts of a photo.
 */
public class Vote implements Serializable {
	private static final long serialVersionUID = -1297354016473925871L;
	/**
	 * Two plain counters, zero until set.
	 */
	public int voteUp;
	public int voteDown;
}
