package com.pelvafen.app.model.base;

import java.io.Serializable;

/**
 * Base of the backend's id-bearing objects. Times are as the server sends them (seconds);
 * updated_local is the time the object was last changed on the device.
 */
public abstract class Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive fields, so an object not yet filled holds 0 in each of them.
	 */
	public long id;
	public long created_at;
	public long updated_at;
	public long updated_local;

}
