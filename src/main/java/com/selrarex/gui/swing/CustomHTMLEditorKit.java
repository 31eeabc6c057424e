package com.selrarex.gui.swing;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML editor kit whose images are {@link CustomImageView}s, so an img src names an icon of the
 * program (standard, resource, single-letter or parameter icon) instead of a URL.
 */
public class CustomHTMLEditorKit extends HTMLEditorKit {

    private static final ViewFactory FACTORY = new CustomHTMLFactory();

    @Override
    public ViewFactory getViewFactory() {
        return FACTORY;
    }

    private static class CustomHTMLFactory extends HTMLFactory {
        @Override
        public View create(Element element) {
            Object name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == HTML.Tag.IMG) {
                return new CustomImageView(element);
            }
            return super.create(element);
        }
    }
}
