package com.selrarex.util;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class LogAppender extends AppenderSkeleton {
	private JTextPane outputPanel = null;
	/**
	 * Holds the most recently constructed appender, so an appender created by log4j configuration
	 * is reachable through getInstance. It is null until one is constructed.
	 */
	private static LogAppender INSTANCE;


	public LogAppender() {
		LogAppender.INSTANCE = this;
	}

	static public LogAppender getInstance() {
		return INSTANCE;
	}

	@Override
	protected void append(final LoggingEvent event) {
		//if outputPanel not yet set just skip logging in the GUI
		if (outputPanel == null) {
			return;
		}
		final StyledDocument doc = outputPanel.getStyledDocument();
		// Formatting runs on the logging thread. The document and the caret are changed only inside
		// invokeLater, on the event dispatch thread.
		final String msg = getLayout().format(event);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Caps the panel's text size. A document at 100500 characters drops its first
					// 10000, leaving 90500, and then the message is added.
					if (doc.getLength() > 100000) {
						doc.remove(0, 10000);
					}
					// Styles are looked up by level name. DEBUG and FATAL have no style added
					// here, so getStyle returns null for them.
					doc.insertString(doc.getLength(), msg, doc.getStyle(event.getLevel().toString()));
					// after the insert, on the event thread: the panel scrolls to the newest message
					outputPanel.setCaretPosition(doc.getLength());
				} catch (BadLocationException e) {
					System.err.println("Warning: could not log message in log panel");
				}
			}
		});
	}

	public void close() {
	}

	public void setOutputPanel(JTextPane outputPanel) {
		this.outputPanel = outputPanel;
		// Styles are registered when the panel is attached. Until then, append returns early.
		addStylesToDocument(this.outputPanel.getStyledDocument());
	}

	@Override
	public boolean requiresLayout() {
		// Makes log4j supply a layout, which append formats with and never null-checks.
		return true;
	}

	private void addStylesToDocument(StyledDocument document) {
		final Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		// INFO, WARN and ERROR inherit from ALL, which inherits the default style. Only WARN
		// (blue) and ERROR (red) change the foreground.
		Style all = document.addStyle(Level.ALL.toString(), def);
		document.addStyle(Level.INFO.toString(), all);
		Style warn = document.addStyle(Level.WARN.toString(), all);
		StyleConstants.setForeground(warn, Color.BLUE);
		Style error = document.addStyle(Level.ERROR.toString(), all);
		StyleConstants.setForeground(error, Color.RED);

	}
}
