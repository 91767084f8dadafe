package com.pelvafen.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tutorial pages: the html of each page and the links they open.
 */
public class Tutorial implements Serializable {
	private static final long serialVersionUID = 2285313740562171095L;
	public ArrayList<String> htmls = new ArrayList<String>();
	public ArrayList<String> links = new ArrayList<String>();
	/**
	 * Set on its own; nothing here keeps it in step with the sizes of the lists.
	 */
	public int count;
}
