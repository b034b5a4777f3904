/*
 * Widget contract for showing one stored string value, with a preferred height.
 */
package de.lorsavan.jdb.core;

import javax.swing.JComponent;

public abstract class JDBDisplay {
	
	public abstract JComponent getComponent();
	
	public abstract void setValue(String p_value);
	
	public abstract int getPreferedHeight();
	
}
