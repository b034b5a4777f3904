/*
 * Base type for one typed field of a record: it keeps the name and the show and filter flags, and
 * subclasses build the input, display and filter widgets and a configuration dialog.
 */
package de.lorsavan.jdb.core;

import de.lorsavan.util.gui.LocaleFrame;

import java.io.Serializable;

public abstract class Attribute implements Serializable {
	private static final long serialVersionUID = -4137720115031320461L;
	
	/**
	 * Transient, so it is null after deserialization until setGUI runs again; subclass widgets and
	 * dialogs dereference it.
	 */
	protected transient LocaleFrame gui;
	private String name;
	protected boolean display;
	protected boolean search;
	
	public Attribute(final String p_name) {
		this.name = p_name;
		this.gui = null;
		this.display = false;
		this.search = false;
	}
	
	public String getName() {
		return this.name;
	}
	protected void setName(final String p_name) {
		this.name = p_name;
	}
	
	public abstract String getTypeName();
	
	public boolean isDisplayAttribute() {
		return this.display;
	}
	public boolean isSearchAttribute() {
		return this.search;
	}
	
	public void setGUI(final LocaleFrame p_gui) {
		this.gui = p_gui;
	}
	
	public abstract JDBInput getJDBInput();
	public abstract JDBDisplay getJDBDisplay();
	public abstract JDBFilter getJDBSearch();
	
	public abstract void showConfigurationDialog();
	
}
