/*
 * Handles an opening markup tag while a page loads. openTag lowercases the name, inherits style
 * from the loader's current element, picks the block element that will receive content and reads
 * common attributes, then branches on the name. Links and anchors set link colour, font and a link
 * Task; img, br and form inputs add items or a line offset to that container; font, span, td and
 * alignment tags only change this element's style. For anchor and onevent it advances the parser
 * itself to read the nested tokens. Text sent to this element goes to its container, and closeTag
 * does nothing.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.TextMetrics;

import org.xmlpull.v1.XmlPullParser;

import java.io.InterruptedIOException;

public final class HtmlTagHandler extends HtmlElement {

    /**
     * Lowercased name of the opened tag, or the nested tag's name after onevent; empty until
     * openTag runs.
     */
    private String tagName = "";

    @Override
    public final void closeTag(LoaderThread page) {
    }

    /**
     * Text is not kept on this element; it goes to the enclosing block and is dropped when no
     * container was found.
     */
    @Override
    public final void addText(HtmlElement node, String text) {
        if (this.container != null) {
            this.container.addText(node, text);
        }
    }

    @Override
    public final void openTag(PageLoader loader, LoaderThread page, MarkupParser tag) {
        this.tagName = tag.getName().toLowerCase();
        // When currentElement returns null nothing is inherited and container is not assigned
        // here; the img, br and input branches check it for null before use.
        HtmlElement parent = loader.currentElement();
        if (parent != null) {
            copyFrom(parent);
            // A block parent receives this element's content directly, while an inline parent
            // passes on its own container, so inline tags nested at any depth inside a block all
            // add to that block.
            if (parent instanceof HtmlBlockElement) {
                this.container = (HtmlBlockElement) parent;
            } else {
                this.container = parent.container;
            }
        }
        parseAttributes(tag);
        if ("a".equals(this.tagName)) {
            String href = tag.getAttribute("href");
            if (href != null) {
                Theme theme = GameView.getTheme();
                this.textColor = theme.getColor("link.fg.color");
                // The font from TextMetrics.init is used when it succeeds; the theme's link font
                // applies only if that call throws.
                TextMetrics fallback = theme.getFont("link.font");
                try {
                    this.font = TextMetrics.init();
                } catch (Exception e) {
                    this.font = fallback;
                }
                this.linkHandler = loader.linkHandler;
                // An href starting with native becomes a native task with its first seven
                // characters removed, the six of the prefix and the one after it, so native:abc
                // gives abc; any other href is stored whole.
                if (href == null || !href.startsWith("native")) {
                    this.link = new Task("Link", Task.TYPE_LINK, href);
                } else {
                    this.link = new Task("native", Task.TYPE_LINK, href.substring(7));
                }
            }
        } else {
            // Reads the anchor's text token, then expects a following start tag named go that
            // carries the href. Any exception abandons the rest, including applying the text.
            if ("anchor".equals(this.tagName)) {
                try {
                    tag.next();
                    String value = tag.getText();
                    // The text read above is added whether or not a go tag follows; only colour,
                    // font and link depend on it.
                    if (tag.next() == XmlPullParser.START_TAG && "go".equals(tag.getName())) {
                        String goHref = tag.getAttribute("href");
                        if (goHref != null) {
                            Theme theme = GameView.getTheme();
                            this.textColor = theme.getColor("link.fg.color");
                            TextMetrics fallback = theme.getFont("link.font");
                            try {
                                this.font = TextMetrics.init();
                            } catch (Exception e) {
                                this.font = fallback;
                            }
                            this.linkHandler = loader.linkHandler;
                            if (goHref == null || !goHref.startsWith("native")) {
                                this.link = new Task("Link", Task.TYPE_LINK, goHref);
                            } else {
                                this.link = new Task("Native", Task.TYPE_LINK, goHref.substring(7));
                            }
                        }
                    }
                    addText(this, value);
                    tag.next();
                } catch (Exception ignored) {
                }
            }
            if ("onevent".equals(this.tagName)) {
                try {
                    int type = tag.next();
                    tag.getText();
                    if (type == XmlPullParser.START_TAG) {
                        // The nested tag name replaces the current one
                        this.tagName = tag.getName();
                        if ("go".equals(this.tagName)) {
                            String eventHref = tag.getAttribute("href");
                            // The title runs from the last occurrence of the character with code
                            // 116 to the end. If that character is absent, lastIndexOf gives -1,
                            // substring throws, and the catch skips the following next call.
                            if (eventHref != null) {
                                AppSettings.setCurrentTitle(eventHref.substring(eventHref.lastIndexOf(116)));
                            }
                        }
                    }
                    tag.next();
                } catch (Exception ignored) {
                }
            }
            // tagName may now hold the name of the tag nested in onevent, so this chain acts on
            // that name; a nested br, for example, still adds a line offset.
            if ("img".equals(this.tagName)) {
                String src = tag.getAttribute("src");
                String alt = tag.getAttribute("alt");
                if (src != null && this.container != null) {
                    // Width is resolved against the container width and height against the view
                    // height.
                    int width = CssStyles.parseLength(tag.getAttribute("width"), this.container.width);
                    int height = CssStyles.parseLength(tag.getAttribute("height"), GameView.getViewHeight());
                    String url = loader.connector.resolveUrl(src);
                    // The page's image map is checked first, then the loader's cache; a cache hit
                    // is copied into the page map so later tags with the same URL find it there.
                    BitmapImage image = page.getImage(url);
                    if (image == null) {
                        image = loader.getCachedResponse(url);
                        if (image != null) {
                            page.putImage(url, image);
                        }
                    }
                    LinkItem item = new LinkItem(image, width, height, alt, this.container.width);
                    // loadMode 0 never fetches, 2 queues the URL on the page, and any other value
                    // fetches at once; an interrupted fetch is ignored, so the item is still added
                    // with a null image.
                    if (image == null && loader.loadMode != 0) {
                        if (loader.loadMode == 2) {
                            page.addRequest(item, url);
                        } else {
                            try {
                                loader.fetchContent(url, page, item);
                            } catch (InterruptedIOException ignored) {
                            }
                        }
                    }
                    applyStyle(item);
                    this.container.addItem(this, item);
                }
            } else if ("br".equals(this.tagName)) {
                if (this.container != null) {
                    this.container.applyOffset(TextMetrics.getLineHeight(), true);
                }
            } else if ("span".equals(this.tagName)) {
                parseAttributes(tag);
                parseAlignment(tag);
            } else if ("td".equals(this.tagName)) {
                parseAttributes(tag);
            } else if ("b".equals(this.tagName) || "strong".equals(this.tagName)) {
                this.font = TextMetrics.init();
            } else if ("i".equals(this.tagName) || "em".equals(this.tagName)) {
                this.font = TextMetrics.init();
            } else if ("big".equals(this.tagName)) {
                this.font = TextMetrics.init();
            } else if ("small".equals(this.tagName)) {
                this.font = TextMetrics.init();
            } else if ("tt".equals(this.tagName)) {
                this.font = TextMetrics.init();
            } else if ("u".equals(this.tagName)) {
                this.font = TextMetrics.init();
            } else if ("font".equals(this.tagName)) {
                parseColors(tag);
            } else if ("input".equals(this.tagName) || "button".equals(this.tagName)) {
                // Form controls are created only when the page has a form and this element has a
                // container; otherwise the tag adds nothing.
                FormRequest form = page.getForm();
                if (form != null && this.container != null) {
                    String inputType = tag.getAttribute("type");
                    String name = tag.getAttribute("name");
                    String value = tag.getAttribute("value");
                    tag.getAttribute("checked");
                    // Either disabled or readonly being present, with any value, disables the
                    // field.
                    boolean enabled = tag.getAttribute("disabled") == null && tag.getAttribute("readonly") == null;
                    if (value != null) {
                        value = TextUtil.decodeHtml(value, true);
                    }
                    TextAreaTarget field = null;
                    boolean wireframe = false;
                    // A missing type means text, so a button tag without a type attribute becomes
                    // a text field.
                    String typeName = inputType == null ? "text" : inputType.toLowerCase();
                    if (typeName.equals("text")) {
                        wireframe = true;
                        field = new TextAreaTarget((byte) 1);
                        field.setDefaultValue(value);
                    } else if (typeName.equals("submit")) {
                        field = new TextAreaTarget((byte) 6);
                        field.setStyle(33);
                        // A submit without a value is labelled submit, while a plain button
                        // defaults to an empty label.
                        if (value == null) {
                            value = "submit";
                        }
                    } else if (typeName.equals("button")) {
                        field = new TextAreaTarget((byte) 5);
                        field.setStyle(33);
                        if (value == null) {
                            value = "";
                        }
                    } else if (typeName.equals("hidden")) {
                        field = new TextAreaTarget((byte) 9);
                    } else {
                        // Any type other than text, submit, button or hidden returns here, before
                        // the form or container sees a field.
                        return;
                    }
                    field.setEnabled(enabled);
                    field.setWidth(this.container.getWidth());
                    String size = tag.getAttribute("size");
                    if (size != null) {
                        try {
                            field.setSize(Integer.parseInt(size));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    String maxlength = tag.getAttribute("maxlength");
                    if (maxlength != null) {
                        try {
                            field.setMaxLength(Integer.parseInt(maxlength));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    field.setName(name);
                    field.setValue(value);
                    applyStyle(field);
                    if (wireframe) {
                        field.setBgColor(GameView.getTheme().getColor("bg.alt1.color"));
                    }
                    int[] bounds = field.getPreferredSize();
                    field.setAnchor(bounds[0], bounds[1]);
                    form.addField(field);
                    // Hidden fields are submitted but not laid out
                    if (field.getType() != 9) {
                        this.container.addItem(this, field);
                    }
                }
            } else if ("center".equals(this.tagName)) {
                // Alignment bits are OR-ed into the style copied from the parent, so a right tag
                // inside a center tag ends with value 3.
                this.alignment |= 1;
            } else if ("right".equals(this.tagName)) {
                this.alignment |= 2;
            }
        }
    }

    @Override
    public final String getTagName() {
        return this.tagName;
    }
}
