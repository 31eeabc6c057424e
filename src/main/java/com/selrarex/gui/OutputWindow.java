package com.selrarex.gui;

import com.selrarex.util.LogAppender;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The Log tab: a read-only text pane in which the LogAppender of the logging configuration writes
 * the log messages.
 */
public class OutputWindow extends JPanel {

    private JTextPane textPane = new JTextPane();

    public OutputWindow() {
        setLayout(new BorderLayout());
        textPane.setEditable(false);
        add(new JScrollPane(textPane), BorderLayout.CENTER);

        // Without a LogAppender in the logging configuration the tab stays empty.
        LogAppender appender = LogAppender.getInstance();
        if (appender != null) {
            appender.setOutputPanel(textPane);
        }
    }
}
