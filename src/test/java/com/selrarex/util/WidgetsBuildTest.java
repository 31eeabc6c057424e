/*
 * Commits text into a NumberFormatterTextField and checks the parsed values, including null for
 * empty text and a ParseException for text that is not a number. It also builds an
 * HTMLEditorPane's view tree on the event thread and checks that its img tag is laid out as a
 * CustomImageView at least 16 wide.
 */
package com.selrarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrarex.gui.NumberFormatterTextField;
import com.selrarex.gui.swing.CustomImageView;
import com.selrarex.gui.swing.HTMLEditorPane;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.View;

import org.junit.Test;

/**
 * The bound fields of the fitting constraint editor and the icons of its HTML summary.
 */
public class WidgetsBuildTest {

	/**
	 * Sets the text, commits it through the field's formatter and returns the committed value.
	 * commitEdit throws ParseException for text the formatter rejects.
	 */
	private static Number commit(NumberFormatterTextField field, String text) throws ParseException {
		field.setText(text);
		field.commitEdit();
		return (Number) field.getValue();
	}

	@Test
	public void boundFieldReadsExponentsAndEmptyText() throws Exception {
		NumberFormatterTextField field = new NumberFormatterTextField(0);
		// Exponent notation is accepted: "1.5E3" commits as 1500.0.
		assertEquals(1500.0, commit(field, "1.5E3").doubleValue(), 0);
		assertEquals(-2.5E-7, commit(field, "-2.5E-7").doubleValue(), 1e-20);
		// an empty field commits to null, which leaves the constraint as it was
		assertNull(commit(field, ""));
		try {
			commit(field, "abc");
			fail("text that is no number must not commit");
		} catch (ParseException expected) {
		}
		// small and large bounds are shown so that they read back unchanged
		field.setValue(2.5E-7);
		assertEquals(2.5E-7, commit(field, field.getText()).doubleValue(), 1e-20);
		field.setValue(12.5);
		// A plain value such as 12.5 is shown as "12.5", without an exponent or extra digits.
		assertEquals("12.5", field.getText());
	}

	/**
	 * Walks the tree depth first, parent before children, so every view ends up in the list.
	 */
	private static void collect(View view, List<View> into) {
		into.add(view);
		for (int i = 0; i < view.getViewCount(); i++)
			collect(view.getView(i), into);
	}

	@Test
	public void htmlImagesAreDrawnAsProgramIcons() throws Exception {
		List<View> views = new ArrayList<View>();
		// invokeAndWait builds the pane on the event dispatch thread and returns only once the
		// views are collected.
		SwingUtilities.invokeAndWait(() -> {
			HTMLEditorPane pane = new HTMLEditorPane(Color.WHITE,
					"<html><body>min <img src=\"SINGLE_LETTER_ICON/F/true/red\"> max</body></html>");
			View root = pane.getUI().getRootView(pane);
			root.setSize(300, 100);
			collect(root, views);
		});
		CustomImageView image = null;
		// Keeps the last CustomImageView found. If none is found, the list of views becomes the
		// failure message.
		for (View v : views)
			if (v instanceof CustomImageView)
				image = (CustomImageView) v;
		assertNotNull(views.toString(), image);
		// The image's preferred width along the x axis must be at least 16.
		assertTrue(image.getPreferredSpan(View.X_AXIS) >= 16);
	}
}
