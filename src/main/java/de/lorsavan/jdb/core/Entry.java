/*
 * Holds one record as a map from attribute name to string value; a null or empty value is never
 * stored, so an absent attribute and an empty one read back the same.
 */
package de.lorsavan.jdb.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Entry implements Serializable {
	private static final long serialVersionUID = -7249235366924740589L;
	
	private final Map<String, String> data;
	
	public Entry() {
		super();
		
		this.data = new HashMap<>();
	}
	
	public void setAttribute(final String p_key, final String p_value) {
		if (p_value != null && !p_value.isEmpty()) {
			this.data.put(p_key, p_value);
		} else if (this.data.containsKey(p_key)) {
			this.data.remove(p_key);
		}
	}
	public String getAttribute(final String p_key) {
		if (this.data.containsKey(p_key)) {
			return this.data.get(p_key);
		}
		return "";
	}
	/**
	 * Returns the map's live key view, not a copy.
	 */
	public Set<String> getAttributeSet() {
		return this.data.keySet();
	}
}
