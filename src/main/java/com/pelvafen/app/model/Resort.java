package com.pelvafen.app.model;

import java.io.Serializable;

/**
 * A ski resort and the location it belongs to.
 */
public class Resort implements Serializable {
	private static final long serialVersionUID = -4476418040036385130L;
	/**
	 * Both are plain names; the resort holds no Location object.
	 */
	public String location;
	public String resort;
}
