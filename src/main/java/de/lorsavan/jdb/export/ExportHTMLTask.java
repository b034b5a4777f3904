/*
 * Writes a list of entries to an HTML file as one table, off the Swing event thread, and reports
 * progress and errors in the GUI. doInBackground writes a page with an embedded filter script, a
 * header row of attribute names and one row per entry into a temp file next to the target. It then
 * moves the temp file over the target, or deletes it on failure. Progress dialog updates are
 * posted to the event thread with invokeLater, and done() shows any returned or thrown exception
 * in a message box.
 */
package de.lorsavan.jdb.export;

import de.lorsavan.jdb.core.Attribute;
import de.lorsavan.jdb.core.Entry;
import de.lorsavan.util.gui.LocaleFrame;
import de.lorsavan.util.gui.dialog.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class ExportHTMLTask extends SwingWorker<Exception,Void> 
{
	private LocaleFrame gui;
	private ProgressDialog dialog_progress;
	private List<Attribute> attributeList;
	private List<Entry> entryList;
	/**
	 * Target of the export; its parent directory also receives the temp file, so the final move
	 * stays within one directory.
	 */
	private File file;
	private String name;
	
	ExportHTMLTask(LocaleFrame p_gui,ProgressDialog p_dialogProgress,List<Attribute> p_attributeList,List<Entry> p_entryList,File p_file,String p_name)
	{
		gui=p_gui;
		dialog_progress=p_dialogProgress;
		attributeList=p_attributeList;
		entryList=p_entryList;
		file=p_file;
		name=p_name;
	}

	@Override
	public Exception doInBackground() 
	{
		// Failures are collected here and returned rather than thrown, so done() can read them
		// through get(); a later failure overwrites an earlier one.
		Exception exception=null;
		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		File tempFile=null;
		
		try
		{
			// Creating the temp file beside the target lets the ATOMIC_MOVE below work; a
			// half-written export never replaces the existing target.
			tempFile=File.createTempFile("JDBHTMLExport",".html",file.getAbsoluteFile().getParentFile());
			
			fos=new FileOutputStream(tempFile,false);
			osw=new OutputStreamWriter(fos, Charset.forName("UTF-8"));
			
			SwingUtilities.invokeLater
            (
            new Runnable() 
            {
                public void run() 
                {	
                	dialog_progress.config("",gui.getLocaleString("ExportHTMLHeader"),0);	
                }
            }
            );
			
			// Line breaks follow the platform separator, so the output differs between platforms
			// only in line endings.
			String newLine=System.getProperty("line.separator");
			
			osw.write("<!DOCTYPE html>" + newLine);
			osw.write("<html>" + newLine);
			osw.write("\t<head>" + newLine);
			osw.write("\t\t<meta charset=\"UTF-8\">" + newLine);
			osw.write("\t\t<style>" + newLine);
			osw.write("\t\t\ttable,th,td{border:1px solid black;}" + newLine);
			osw.write("\t\t</style>" + newLine);
			osw.write("\t\t<script>" + newLine);
			// The script hides every tbody row of each table whose class matches the input's
			// data-table value when its lowercased text lacks the lowercased query. It counts
			// visible rows into the element with id Counter and wires up inputs of class
			// light-table-filter once the document is complete.
			osw.write("(function(document) {" + newLine);
    		osw.write("\t'use strict';" + newLine);
    		osw.write("\tvar Counter = 0;" + newLine);
    		osw.write("\tvar LightTableFilter = (function(Arr) {" + newLine);
    		osw.write("\t\tvar _input;" + newLine);
    		osw.write("\t\tfunction _onInputEvent(e) {" + newLine);
    		osw.write("\t\t\t_input = e.target;" + newLine);
    		osw.write("\t\t\tvar tables = document.getElementsByClassName(_input.getAttribute('data-table'));" + newLine);
    		osw.write("\t\t\tArr.forEach.call(tables, function(table) {" + newLine);
    		osw.write("\t\t\t\tCounter = 0;" + newLine);
    		osw.write("\t\t\t\tArr.forEach.call(table.tBodies, function(tbody) {" + newLine);
    		osw.write("\t\t\t\t\tArr.forEach.call(tbody.rows, _filter);" + newLine);
    		osw.write("\t\t\t\t});" + newLine);
    		osw.write("\t\t\t\tdocument.getElementById(\"Counter\").innerHTML = Counter;" + newLine);
    		osw.write("\t\t\t});" + newLine);
    		osw.write("\t\t}" + newLine);
    		osw.write("\t\tfunction _filter(row) {" + newLine);
    		osw.write("\t\t\tvar text = row.textContent.toLowerCase(), val = _input.value.toLowerCase();" + newLine);
    		osw.write("\t\t\trow.style.display = text.indexOf(val) === -1 ? 'none' : 'table-row';" + newLine);
    		osw.write("\t\t\tif (text.indexOf(val) !== -1) {Counter++;}" + newLine);
    		osw.write("\t\t}" + newLine);
    		osw.write("\t\treturn {" + newLine);
    		osw.write("\t\t\tinit: function() {" + newLine);
    		osw.write("\t\t\t\tvar inputs = document.getElementsByClassName('light-table-filter');" + newLine);
    		osw.write("\t\t\t\tArr.forEach.call(inputs, function(input) {" + newLine);
    		osw.write("\t\t\t\t\tinput.oninput = _onInputEvent;" + newLine);
    		osw.write("\t\t\t\t});" + newLine);
    		osw.write("\t\t\t}" + newLine);
    		osw.write("\t\t};" + newLine);
    		osw.write("\t})(Array.prototype);" + newLine);
    		osw.write("\tdocument.addEventListener('readystatechange', function() {" + newLine);
    		osw.write("\t\tif (document.readyState === 'complete') {" + newLine);
    		osw.write("\t\t\tLightTableFilter.init();" + newLine);
    		osw.write("\t\t}" + newLine);
    		osw.write("\t});" + newLine);
    		osw.write("})(document);" + newLine);
    		
			osw.write("\t\t</script>" + newLine);
			osw.write("\t\t<title>" + escapeHTML(name) + "</title>" + newLine);
			osw.write("\t</head>" + newLine);
			osw.write("\t<body>" + newLine);
			// The Counter span starts at the total entry count and is rewritten by the filter
			// script on each input.
			osw.write("\t\t<h1>" + escapeHTML(name) + " (<span id=\"Counter\">" + entryList.size() + "</span>)</h1>" + newLine);
			osw.write("\t\t<input type=\"search\" class=\"light-table-filter\" data-table=\"order-table\" placeholder=\"" + gui.getLocaleString("ExportHTMLFilter") + "\" />" + newLine);
			osw.write("\t\t<table class=\"order-table\">" + newLine);
			osw.write("\t\t\t<thead>" + newLine);
			osw.write("\t\t\t\t<tr>" + newLine);
			
			// Header cells follow attributeList order; each row below uses the same order, so
			// columns line up.
			for (Attribute attribute : attributeList) 
			{
				osw.write("\t\t\t\t<th>" + escapeHTML(attribute.getName()) + "</th>" + newLine);
			}
			
			osw.write("\t\t\t\t</tr>" + newLine);
			osw.write("\t\t\t</thead>" + newLine);
			osw.write("\t\t\t<tbody>" + newLine);
			
			// A final copy is needed because the anonymous Runnable can only capture effectively
			// final locals.
			final int entrySize=entryList.size();
			
			SwingUtilities.invokeLater
            (
            new Runnable() 
            {
                public void run() 
                {	
                	dialog_progress.config(gui.getLocaleString("LabelEntry"),gui.getLocaleString("ExportHTMLEntry"),entrySize);	
                }
            }
            );
			
			for (Entry entry : entryList) 
			{
				osw.write("\t\t\t\t<tr>" + newLine);
				
				for (Attribute attribute : attributeList) 
				{
					// The cell format is chosen by the attribute's type name string: image, URL,
					// or plain escaped text for everything else.
					if (attribute.getTypeName().equals("AttrImageName")) 
					{
						if (entry.getAttribute(attribute.getName()).isEmpty())
						{
							osw.write("\t\t\t\t<td></td>" + newLine);
						}
						else
						{
							// The stored value is embedded as base64 PNG data in a data URI;
							// escapeAttribute keeps it inside the quoted src value.
							osw.write("\t\t\t\t<td><img src=\"data:image/png;base64," + escapeAttribute(entry.getAttribute(attribute.getName())) + "\"/></td>" + newLine);
						}		
					} 
					else 
						if (attribute.getTypeName().equals("AttrURLName")) 
						{
							if (entry.getAttribute(attribute.getName()).isEmpty())
							{
								osw.write("\t\t\t\t<td></td>" + newLine);
							}
							else if (isScriptURL(entry.getAttribute(attribute.getName())))
							{
								osw.write("\t\t\t\t<td>" + escapeHTML(entry.getAttribute(attribute.getName())) + "</td>" + newLine);
							}
							else
							{
								osw.write("\t\t\t\t<td><a href=\"" + escapeHTML(entry.getAttribute(attribute.getName())) + "\">" + escapeHTML(entry.getAttribute(attribute.getName())) + "</a></td>" + newLine);
							}
						} 
						else 
						{
							osw.write("\t\t\t\t<td>" + escapeHTML(entry.getAttribute(attribute.getName())) + "</td>" + newLine);
						}
				
				}
				osw.write("\t\t\t\t</tr>" + newLine);
				
				// One step_end call per entry, posted after that entry's row is written.
				SwingUtilities.invokeLater
	            (
	            new Runnable() 
	            {
	                public void run() 
	                {	
	                	dialog_progress.step_end();
	                }
	            }
	            );
			}
			
			osw.write("\t\t\t</tbody>" + newLine);
			osw.write("\t\t</table>" + newLine);
			osw.write("\t</body>" + newLine);
			osw.write("</html>");		
		}
		catch(Exception e) 
		{
			exception=e;
		}
		finally
		{
			// Closing the writer flushes its buffer; a failure here replaces any earlier
			// exception, and the write is then treated as failed.
			if (osw!=null) {try{osw.close();} catch (Exception e) {exception=e;}}			  
			if (fos!=null) {try{fos.close();} catch (Exception e) {exception=e;}}	
		}
		
		// Success means no exception from writing or closing; only then is the temp file moved
		// over the target, with REPLACE_EXISTING overwriting an older export.
		if ((tempFile!=null) && (tempFile.exists()))
		{
			if (exception==null)
			{			
				SwingUtilities.invokeLater
	            (
	            new Runnable() 
	            {
	                public void run() 
	                {	
	                	dialog_progress.config("",gui.getLocaleString("ExportHTMLWrite",file.getAbsolutePath()),0);	
	                }
	            }
	            );
				
				try
				{
					// ATOMIC_MOVE throws if the file system cannot move atomically; that exception
					// is returned and reported like any other failure.
					Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				}
				catch (Exception e) {exception=e;}
			} 
			else 
			{
				// On failure the partial temp file is removed and the target is left as it was.
				try {tempFile.delete();} catch (Exception e) {}				
			}
		}
		
		SwingUtilities.invokeLater
        (
        new Runnable() 
        {
            public void run() 
            {	
            	dialog_progress.end();	
            }
        }
        );
        
		return exception;
	}
	
	@Override
	public void done() 
	{
		// Runs on the event thread after doInBackground returns, so the dialog is ended here
		// directly.
		dialog_progress.end();
			
		Exception exception;
		try 
		{
			// get() yields the exception returned by doInBackground; if get itself throws, for
			// instance on cancellation, that exception is shown instead.
			exception=get();
		} 
		catch (Exception e) 
		{
			exception=e;
		}
		
		if (exception!=null)
		{
			JOptionPane.showMessageDialog(gui,
					exception.getLocalizedMessage(),
					gui.getLocaleString("Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Encodes the characters that are special inside a quoted HTML attribute value
	private String escapeAttribute(String p_string)
	{
		// Escapes one character at a time, with no entity lookup. For example a"b becomes a&quot;b
		// and <x> becomes &lt;x&gt;.
		StringBuilder out=new StringBuilder(Math.max(16, p_string.length()));
		for (int i=0; i < p_string.length(); i++) 
		{
			char c=p_string.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	// Tells whether a link would run script code in the browser instead of opening a resource
	private boolean isScriptURL(String p_url)
	{
		StringBuilder scheme=new StringBuilder();
		for (int i=0; i < p_url.length(); i++) 
		{
			char c=p_url.charAt(i);
			if (c > ' ') {scheme.append(Character.toLowerCase(c));}
		}
		String compact=scheme.toString();
		return compact.startsWith("javascript:") || compact.startsWith("vbscript:");
	}
	
	// Encodes non-ASCII and HTML-special characters as numeric entities and turns line breaks into <br/>
	private String escapeHTML(String p_string)
	{
	    StringBuilder out=new StringBuilder(Math.max(16, p_string.length()));
	    for (int i=0; i < p_string.length(); i++) 
	    {
	        int c=p_string.codePointAt(i);
	        // Anything above 127 plus ", <, >, & and space becomes a decimal entity. For example
	        // "é <" becomes "&#233;&#32;&#60;".
	        if (c > 127 || c=='"' || c=='<' || c=='>' || c=='&' || c==' ') 
	        {
	            out.append("&#");
	            out.append(c);
	            out.append(';');
	            i+=Character.charCount(c)-1;
	        } 
	        else
	        {
	            out.append((char) c);
	        }
	    }
	    
	    String htmlString=out.toString();
	    // CR and LF are below 127 and pass through the loop unchanged; here each CRLF, LFCR, LF or
	    // CR becomes one <br/>. For example "a\r\nb" gives "a<br/>b".
	    htmlString=htmlString.replaceAll("(\r\n|\n\r|\n|\r)","<br/>");
	    
	    return htmlString;
	}
}
