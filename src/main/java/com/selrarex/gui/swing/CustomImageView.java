package com.selrarex.gui.swing;

import com.selrarex.SelraRex;
import com.selrarex.util.ColorUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.apache.log4j.Logger;

/**
 * Implementation of <code>javax.swing.text.html.ImageView</code> that
 * supports different styles of element-bound icons.
 *
 */
public class CustomImageView extends View {
	/**
	 * Shared fallback for every view whose icon lookup returns null.
	 */
	protected static Logger log  = Logger.getLogger(CustomImageView.class);
	private static ImageIcon notfoundIcon = SelraRex.getIconFromResources("notfound16");
	
	// Icon URL descriptor prefixes. Therefore, every <img> element
	// must contain “src” attribute to be redirected to a valid Swing 
	// icon. For uniqueness reasons, icon URL definition can be preceded 
	// by one of the special prefixes below.
	
	/** Renders standard JDK icons (e.g. 'javax.swing.JOptionPane.INFORMATION_MESSAGE') */
	public static final String STANDARD_ICON     = "STANDARD_ICON";
	/** Renders an icon located in a classpath */
	public static final String RESOURCE_ICON     = "RESOURCE_ICON";
	/** Paints an icon out of a single letter (e.g. 'T' as shown at fitting task name) */
	public static final String SINGLE_LETTER_ICON = "SINGLE_LETTER_ICON";
	/** Renders an icon according to a model property */
	public static final String PROPERTY_PARAMATER = "property_parameter";


	private AttributeSet attr;
	private ImageIcon imageIcon;
	private Image image;
	private int width;
	private int height;
	private int state;
	
	private Container container;
	private Rectangle fBounds = new Rectangle();
	
	private Color borderColor;
	private short borderSize;
	
	private short leftInset;
	private short rightInset;
	private short topInset;
	private short bottomInset;
	
	private float vAlign;
	
	/**
	 * Creates a new icon image view
	 * @param element bound element
	 */
    public CustomImageView(Element element) {
        super(element);
        
        // The src text is split on "/": segment 0 picks the lookup, later segments are its
        // arguments. Every form needs at least two segments, and SINGLE_LETTER_ICON needs four:
        // letter, boolean flag and colour. For example "RESOURCE_ICON/name" looks up the resource
        // icon "name".
        String URL = (String) element.getAttributes().getAttribute(HTML.Attribute.SRC);
        String[] params = URL.split("/");
        String descriptor = params[0];
        
        //if their is a descriptor extract the content
        if (descriptor.equals(STANDARD_ICON)) {
            imageIcon = SelraRex.getStandardIcon(params[1]);
        } 
        else if (descriptor.equals(RESOURCE_ICON)) {
        	imageIcon = SelraRex.getIconFromResources(params[1]);
        }
        else if (descriptor.equals(SINGLE_LETTER_ICON)) {
        	// Only the first character of segment 1 is used. Boolean.valueOf yields false for any
        	// text other than "true", ignoring case.
        	imageIcon = SelraRex.getSingleLetterIcon(params[1].charAt(0), 
        			Boolean.valueOf(params[2]), ColorUtil.getColor(params[3]));
        }
        else {
        	//Interpret the string as a property name of SelraRex model entity
        	// Here segment 0 names the icon resource (a mode type, for instance) and segment 1 the
        	// parameter.
        	imageIcon = SelraRex.getIconForParameter(descriptor, params[1]);
        }
        
        // After this the icon is never null, so the size fields below are always set.
        if (imageIcon == null) {
        	imageIcon = notfoundIcon;
        }
        
        image = imageIcon.getImage();
        width = imageIcon.getIconWidth();
        height = imageIcon.getIconHeight();
        
        // This must follow super(element), because it reads getDocument(), which must be an
        // HTMLDocument.
        setPropertiesFromAttributes();
       
    }
    
    public Image getImage() {
        return image;
    }
    
	/**
	 * This returns the stylesheet view attributes set in setPropertiesFromAttributes, not the
	 * element's own attributes.
	 */
	@Override
	public AttributeSet getAttributes() {
		return attr;
	}
    
    /**
     * Retrieves some the view properties from the attribute set.
     */
    protected void setPropertiesFromAttributes() {
        StyleSheet sheet = ((HTMLDocument) getDocument()).getStyleSheet();
        attr = sheet.getViewAttributes(this);
        borderSize = (short) getIntAttr(HTML.Attribute.BORDER, 0);
        // Each inset is the spacing plus the border, with equal left/right and top/bottom insets.
        // For example hspace=3 and border=1 give leftInset = rightInset = 4.
        leftInset = (short) (getIntAttr(HTML.Attribute.HSPACE, 0) + borderSize);
        rightInset = leftInset;
        topInset = (short) (getIntAttr(HTML.Attribute.VSPACE, 0) + borderSize);
        bottomInset = topInset;
        // getAttributes() returns attr, so this must come after attr is assigned above.
        borderColor = ((StyledDocument) getDocument()).getForeground(getAttributes());
        //get the vAlign property
        Object alignment = getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
        // The default is 1.0 (bottom). Only exact, case-sensitive "top" or "middle" change it.
        vAlign = 1.0f;
        if (alignment != null) {
            alignment = alignment.toString();
            if ("top".equals(alignment)) {
                vAlign = 0f;
               
            } else if ("middle".equals(alignment)) {
                vAlign = 0.5f;
            }
        }
    }

    
    /**
     * Stores the hosting container whenever the parent view changes
     * @param p new parent view, or <code>null</code>
     */
    public void setParent(View p) {
        super.setParent(p);
        // The container is cached for highlight painting and cleared when the view is detached.
        container = (p != null) ? getContainer() : null;
    }

    
    public void paint(Graphics g, Shape a) {
        // A non-rectangular allocation is reduced to its bounding box.
        Rectangle rect = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        Image img = getImage();
        // The caller's clip is saved before it is narrowed, so it can be restored after drawing.
        Rectangle clipRect = g.getClipBounds();
        fBounds.setBounds(rect);
        // Highlights and border are painted before the image so the image stays on top.
        paintHighlights(g, a);
        paintBorder(g, rect);
        if (clipRect != null) {
            // The clip is limited to the area inside the insets. For example a 24-pixel-wide rect
            // with insets of 4 leaves a 16-pixel clip.
            g.clipRect(rect.x + leftInset, rect.y + topInset, rect.width - leftInset - rightInset,
                    rect.height - topInset - bottomInset);
        }

        // The image is drawn at its natural icon size with no scaling.
        g.drawImage(img, rect.x + leftInset, rect.y + topInset, width, height, null);
        if (clipRect != null) {
            // Restore the original clip so later painting is not cut to this icon.
            g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        }
    }
    
    private void paintHighlights(Graphics g, Shape shape) {
        // Highlights are painted only inside a JTextComponent whose highlighter is layered;
        // otherwise nothing is painted.
        if (container instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent) container;
            Highlighter h = textComponent.getHighlighter();
            if (h instanceof LayeredHighlighter) {
                ((LayeredHighlighter) h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), shape,
                        textComponent, this);
            }
        }
    }
    
    /**
     * Paints the border if any.
     *
     * @param g The graphics context.
     * @param rect The area to draw the view into.
     */
    private void paintBorder(Graphics g, Rectangle rect) {
        Color color = borderColor;

        // A border needs a colour and either a positive border size or a missing image; a missing
        // image gets a one-pixel outline.
        if ((borderSize > 0 || image == null) && color != null) {
            // The offsets equal the hspace/vspace values, so the border sits just inside the
            // spacing.
            int xoffset = leftInset - borderSize;
            int yoffset = topInset - borderSize;
            g.setColor(color);
            int n = (image == null) ? 1 : borderSize;
            // Each pass draws a ring one pixel further in. For example a rect 24 wide with
            // hspace=3 and border=1 draws at x+3 with width 24-6-1 = 17.
            for (int i = 0; i < n; i++) {
                g.drawRect(rect.x + xoffset + i,
                           rect.y + yoffset + i,
                           rect.width - i - i - xoffset - xoffset - 1,
                           rect.height - i - i - yoffset - yoffset - 1);
            }
        }
    }

    
    /**
     * Determines the preferred span for this view along an axis.
     *
     * @param axis may be either View.X_AXIS or View.Y_AXIS
     * @return the span the view would like to be rendered into; typically
     * the view is told to render into the span that is returned, although
     * there is no guarantee; the parent may choose to resize or break the
     * view
     */
    public float getPreferredSpan(int axis) {
        switch (axis) {
          case View.X_AXIS:
              // For example a 16-pixel icon with hspace=3 and border=1 gives 16+4+4 = 24.
              return width + leftInset + rightInset;

          case View.Y_AXIS:
             return height + topInset + bottomInset;

          default:
             throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    /**
     * The requested size is ignored, since the icon always paints at its natural size.
     */
    public void setSize(float width, float height) {
        //cannot stretch icon
    }

    
    /**
     * Only vertical alignment comes from the align attribute.
     */
    public float getAlignment(int axis) {
        switch (axis) {
        case View.Y_AXIS:
            return vAlign;

        default:
            return super.getAlignment(axis);
        }
    }
    
    /**
     * Provides a mapping from the document model coordinate space
     * to the coordinate space of the view mapped to it.
     *
     * @param pos the position to convert
     * @param a the allocated region to render into
     * @return the bounding box of the given position is returned
     * @exception BadLocationException if the given position does not represent
     *   a valid location in the associated document
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        // Offsets from start to end inclusive map to a zero-width rectangle; the end offset maps
        // to the right edge. Other offsets return null.
        if ((pos >= p0) && (pos <= p1)) {
            Rectangle r = a.getBounds();
            if (pos == p1) {
                r.x += r.width;
            }
            r.width = 0;
            return r;
        }
        return null;
    }

    
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // The allocation must be a Rectangle and bias must have at least one slot. Points left of
        // the right edge map to the start offset.
        Rectangle alloc = (Rectangle) a;
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
    

    
    // ---- local methods --------------------------------------

    private int getIntAttr(HTML.Attribute name, int deflt) {
        AttributeSet attr = getElement().getAttributes();
        if (attr.isDefined(name)) {
            int i;
            String val = (String) attr.getAttribute(name);
            if (val == null) {
                i = deflt;
            } else {
                try {
                    i = Math.max(0, Integer.parseInt(val));
                } catch (NumberFormatException x) {
                    i = deflt;
                }
            }
            return i;
        } else {
            return deflt;
        }
    }
    
}
