/*
 * Base for markup elements that carry inherited text styling (font, colours, alignment, language,
 * link target and handler) plus layout bookkeeping (lineX, position, spacing). Subclasses are
 * driven through openTag, addText and closeTag. While opening a tag they can call parseAttributes,
 * parseColors and parseAlignment to fill the style fields from attributes, and copyFrom to inherit
 * a parent's style. applyStyle then pushes the finished style onto a Widget.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

public abstract class HtmlElement {

	protected HtmlBlockElement container;
	protected int lineX;
	private int position;
	private int spacing = 0;
	private String tagName = "";
	protected TextMetrics font;
	protected int textColor = 0x000000;
	protected int backgroundColor = 0xff000000;
	protected int alignment;
	/**
	 * Stays 0 until setBordered sets it to 1, and nothing shown clears it; applyStyle shows a
	 * border for any value above 0.
	 */
	private int bordered = 0;
	private String language;
	private int flags = Graphics.ALIGN_DEFAULT;
	protected Task link;
	protected SelectListener linkHandler;
	private int mode = 0;
	private String className;
	private String styleText;
	protected String elementId;
	private String title;
	
	/**
	 * Shifts position without touching lineX or spacing, unlike applyOffset.
	 */
	public final void addOffset(int offset) {
		this.position += offset;
	}
	
	public final void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	public String getTagName() {
		return this.tagName;
	}
	
	public final void setPosition(int position) {
		this.position = position;
	}
	
	public final int getPosition() {
		return this.position;
	}
	
	public final int getLineX() {
		return this.lineX;
	}
	
	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	
	public final int getSpacing() {
		return this.spacing;
	}
	
	/**
	 * Applies the offset only while lineX is non-zero, unless forceApply is set, so a repeated
	 * call does not shift twice. The offset is also recorded as spacing.
	 */
	public final void applyOffset(int offset, boolean forceApply) {
		// Example: with lineX 12 and position 100, applyOffset(8, false) leaves lineX 0, position
		// 108 and spacing 8; the same call again changes nothing because lineX is now 0.
		if (forceApply || this.lineX != 0) {
			this.lineX = 0;
			this.position += offset;
			this.spacing = offset;
		}
	}
	
	public final void setFont(TextMetrics font) {
		this.font = font;
	}
	
	public final void setTextColor(int color) {
		this.textColor = color;
	}
	
	public final void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}
	
	public final void setBordered() {
		this.bordered = 1;
	}
	
	/**
	 * Copies only font, text colour, alignment, language, link and link handler. Background colour,
	 * border flag, id, class and title are left as they are.
	 */
	public final void copyFrom(HtmlElement parent) {
		// References are shared, not cloned, so the child uses the same TextMetrics, Task and
		// SelectListener objects as the parent.
		this.font = parent.font;
		this.textColor = parent.textColor;
		this.alignment = parent.alignment;
		this.language = parent.language;
		this.link = parent.link;
		this.linkHandler = parent.linkHandler;
	}
	
	public final void applyStyle(Widget widget) {
		widget.setFont(this.font);
		widget.setFgColor(this.textColor);
		widget.setBgColor(this.backgroundColor);
		// Alignment bits are ORed onto the widget's current style, so this adds alignment but
		// never clears style bits that are already set.
		widget.setStyle(widget.getStyle() | this.alignment);
		if (this.bordered > 0) {
			widget.showBorder();
		}
		// The link handler is installed only when a link is also present.
		if (this.link != null) {
			widget.setTask(this.link);
			widget.setCallback(this.linkHandler);
		}
	}
	
	public abstract void openTag(PageLoader loader, LoaderThread page, MarkupParser parser);
	public abstract void addText(HtmlElement node, String text);
	public abstract void closeTag(LoaderThread page);
	
	/**
	 * Both attributes OR their anchor bits into alignment, so horizontal and vertical combine and
	 * any bits already present, for example from copyFrom, are kept.
	 */
	protected final void parseAlignment(MarkupParser attributes) {
		String align = attributes.getAttribute("align");
		if (align != null) {
			this.alignment |= CssStyles.parseHorizontalAnchor(align);
		}
		String valign = attributes.getAttribute("valign");
		if (valign != null) {
			this.alignment |= CssStyles.parseVerticalAnchor(valign);
		}
	}
	
	protected final void parseColors(MarkupParser attributes) {
		String bgcolor = attributes.getAttribute("bgcolor");
		if (bgcolor != null) {
			// Lower-casing before the lookup lets named colours match in any case; bgcolor and
			// text accept only names, so an unknown value leaves the field unchanged.
			String key = bgcolor.toLowerCase();
			Integer color = (Integer) CssStyles.namedColors.get(key);
			if (color != null) {
				this.backgroundColor = color.intValue();
			}
		}
		String textColor = attributes.getAttribute("text");
		if (textColor != null) {
			String key = textColor.toLowerCase();
			Integer color = (Integer) CssStyles.namedColors.get(key);
			if (color != null) {
				this.textColor = color.intValue();
			}
		}
		// Read after text, so color wins when a tag has both; unlike the two above, a value that
		// is not a known name is still parsed by CssStyles.parseColor.
		String color = attributes.getAttribute("color");
		if (color != null) {
			String key = color.toLowerCase();
			Integer index = (Integer) CssStyles.namedColors.get(key);
			if (index != null) {
				this.textColor = index.intValue();
			} else {
				this.textColor = CssStyles.parseColor(new TextUtil(key));
			}
		}
	}
	
	protected final void parseAttributes(MarkupParser attributes) {
		String id = attributes.getAttribute("id");
		if (id != null) {
			this.elementId = id;
		}
		String styleClass = attributes.getAttribute("class");
		if (styleClass != null) {
			// Class rules are applied before the inline style below, so a style attribute's
			// declarations come last and can override what the class set.
			this.className = styleClass;
			CssStyles.applyRules(this.className, this);
		}
		String title = attributes.getAttribute("title");
		if (title != null) {
			this.title = title;
		}
		String style = attributes.getAttribute("style");
		if (style != null) {
			CssStyles.applyStyle(this, style);
			this.styleText = style;
		}
		String lang = attributes.getAttribute("lang");
		if (lang != null) {
			this.language = lang;
		}
	}
}
