/*
 * Editing widget contract that loads and returns an attribute value as a string.
 */
package de.lorsavan.jdb.core;

import javax.swing.JComponent;

public abstract class JDBInput {
	
	public abstract JComponent getComponent();
	
	public abstract void setValue(String p_value);
	public abstract String getValue();
	
	public abstract int getPreferedHeight();
	
}
