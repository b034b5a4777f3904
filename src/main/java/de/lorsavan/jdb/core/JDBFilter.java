/*
 * Filter widget contract with an untyped value, so each attribute chooses its own representation.
 */
package de.lorsavan.jdb.core;

import javax.swing.JComponent;

public abstract class JDBFilter {
	
	public abstract JComponent getComponent();
	
	public abstract void setValue(Object p_value);
	public abstract Object getValue();
	
	public abstract int getPreferedHeight();
	
}
