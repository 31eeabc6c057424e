/*
 * Shows HTML in a read-only pane whose content is replaced by parsing a string into a fresh
 * document from the custom editor kit. Each constructor installs the kit before loading text,
 * since setHTMLText reads through that kit; failures are only logged at debug level.
 */
package com.selrarex.gui.swing;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HTMLEditorPane extends JEditorPane {
	
	private HTMLEditorKit editorKit = null;
	
	public HTMLEditorPane(Color backgroundColor) {
		setLayout(new GridBagLayout());
		editorKit = new CustomHTMLEditorKit();
		setEditorKit(editorKit);
		setEditable(false);
		setContentType("text/html");
		setDoubleBuffered(true);
		setBackground(backgroundColor);
		setHTMLText("<html><body></body></html");
	}
	
	public HTMLEditorPane(Color backgroundColor, String text)
	{
		editorKit = new CustomHTMLEditorKit();
	    setEditable(false);
	    setContentType("text/html");
		setEditorKit(editorKit);
		setDoubleBuffered(true);
		setHTMLText(text);
		setBackground(backgroundColor);
	}
	
	public void setHTMLText(String htmlText) {
		// A new document is built on every call, so each load starts empty instead of appending to
		// the displayed content.
		HTMLDocument htmlDoc = (HTMLDocument)	editorKit.createDefaultDocument();
		StringReader strRead = new StringReader(htmlText);
		
		try {
			editorKit.read(strRead, htmlDoc, 0);
			setDocument(htmlDoc);
		} catch (Exception ex) {
			Log log  = LogFactory.getLog(HTMLEditorPane.class);
			log.debug(ex);
		}
	}
	
}
