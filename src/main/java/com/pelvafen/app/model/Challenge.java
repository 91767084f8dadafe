package com.pelvafen.app.model;

/**
 * A challenge between users; its chat is a companion of type 5.
 */
public class Challenge extends Activity {
	/**
	 * Adds no fields of its own; a challenge holds only what Activity holds.
	 */
	private static final long serialVersionUID = -2674893412873013297L;
}
