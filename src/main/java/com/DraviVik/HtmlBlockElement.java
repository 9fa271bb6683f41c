/*
 * Lays parsed markup out into nested Container line boxes. openTag links a new block under the
 * nearest block ancestor and applies offsets for its tag. addText and addItem then place labels
 * and widgets at lineX on the current line, and closeTag reports the block's final size back to
 * its container. Position marks the bottom of the current line and spacing its height;
 * shiftLastLine grows both when a taller item arrives. Root tags take the view width and hand
 * their boxes to the page, while script, style, meta and title add nothing to the layout.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.HttpConstants;
import com.PRIDARA.TextMetrics;

import org.xmlpull.v1.XmlPullParser;

/**
 * Block-level element that owns a Container of line boxes. It places text and items left to right,
 * with lineX as the current x on the line.
 */
public class HtmlBlockElement extends HtmlElement {
    /**
     * Width available to this block's lines. linkToParent sets it from the parent's remaining
     * width, root tags set it to the view width, and addItem widens it when an item overflows.
     */
    protected int width;
    /**
     * Holds the labels and items of this block, plus the Container of each child block, so the box
     * tree follows the element nesting.
     */
    protected Container lineBoxes;

    public HtmlBlockElement() {
        this.lineBoxes = new Container((byte) 0);
        // The theme font is the default. Headings replace it in openTag, and closeTag treats a
        // root element with a null font and no container as a case of its own.
        this.font = GameView.getTheme().getFont("font");
    }

    /**
     * Inherits style from the parent, then nests under the nearest block ancestor at its current
     * x. Width is what remains of the parent's line, so parent width 240 with lineX 40 gives 200.
     */
    private void linkToParent(HtmlElement item) {
        if (item != null) {
            this.copyFrom(item);
            // A non-block parent passes on its own container, so a block always nests under a
            // block.
            this.container = item instanceof HtmlBlockElement ?
                    (HtmlBlockElement) item : item.container;
        }

        if (this.container != null) {
            // offsetY is read after the applyOffset call, so the child's top is taken from
            // whatever line that call leaves current in the parent: position minus spacing is the
            // top of that line.
            this.container.lineBoxes.add(this.lineBoxes);
            this.container.applyOffset(TextMetrics.getLineHeight(), false);
            this.lineBoxes.offsetX = this.container.getLineX();
            this.lineBoxes.offsetY = this.container.getPosition() - this.container.getSpacing();
            this.width = this.container.width - this.container.getLineX();
        }
    }

    // Grows the current line to the given height and moves the items already on it down
    private void shiftLastLine(int offset) {
        int pos = this.getPosition();
        int spacing = this.getSpacing();

        // Only a taller item changes anything. With spacing 12 and offset 20, delta is 8: each box
        // on the line moves down 8 and the position grows by 8, so the line's bottom stays aligned
        // with the new item.
        if (offset > spacing) {
            int delta = offset - spacing;

            // Walks back from the newest box and stops at the first one whose offsetY plus
            // getTotalHeight does not end at the current position, which belongs to an earlier
            // line.
            for (int idx = this.lineBoxes.size() - 1; idx >= 0; --idx) {
                Widget item = this.lineBoxes.get(idx);

                if (item.offsetY + item.getTotalHeight() != pos) {
                    break;
                }

                if (item instanceof LinkLabel) {
                    LinkLabel label = (LinkLabel) item;
                    // Labels move through their gap and anchor and are laid out again, rather than
                    // by offsetY.
                    label.setExtraGap(label.getExtraGap() + delta);
                    int[] anchor = label.getAnchor();

                    // A label with no anchor yet falls back to its preferred size before the shift
                    // is added.
                    if (anchor == null) {
                        anchor = label.getPreferredSize();
                    }

                    label.setAnchor(anchor[0], anchor[1] + delta);
                    label.layout();
                } else {
                    item.offsetY += delta;
                }
            }

            this.setPosition(pos + delta);
            this.setSpacing(offset);
        }
    }

    public final int getWidth() {
        return this.width;
    }

    @Override
    public void closeTag(LoaderThread page) {
        // Most branches report this block's height to the parent as position minus the parent's
        // spacing, then set the anchor to width by height, which is the size the parent lays the
        // boxes out with.
        String tagName = this.getTagName();

        if ("p".equals(tagName)) {
            int pos = this.getPosition();

            if (this.container != null) {
                // After adding its height, the paragraph applies a line-height offset in the
                // parent, matching the one openTag applied there when the paragraph opened.
                this.container.addOffset(pos - this.container.getSpacing());
                this.container.applyOffset(TextMetrics.getLineHeight(), true);
            }

            this.lineBoxes.setAnchor(this.width, pos);
        } else if ("h1".equals(tagName) ||
                   "h2".equals(tagName) ||
                   "h3".equals(tagName) ||
                   "h4".equals(tagName) ||
                   "h5".equals(tagName) ||
                   "h6".equals(tagName)) {
            this.applyOffset(TextMetrics.getLineHeight(), true);

            if (this.container != null) {
                this.container.addOffset(this.getPosition() - this.container.getSpacing());
                // Moves the parent's x past this block's width.
                this.container.lineX += this.width;
            }

            this.lineBoxes.setAnchor(this.width, this.getPosition());
        } else if ("div".equals(tagName)) {
            int pos = this.getPosition();

            if (this.container != null) {
                int spacing = this.getSpacing();

                // A div whose current line is empty (lineX 0) drops that line's spacing, so a
                // trailing blank line is not counted: position 100 with spacing 12 reports 88.
                if (this.lineX == 0 && spacing > 0) {
                    pos -= spacing;
                }

                this.container.addOffset(pos - this.container.getSpacing());
                this.container.lineX += this.width;
            }

            this.lineBoxes.setAnchor(this.width, pos);
        } else if ("table".equals(tagName) || "tr".equals(tagName)) {
            if (this.container != null) {
                this.container.addOffset(this.getPosition() - this.container.getSpacing());
                this.container.lineX += this.width;
            }

            this.lineBoxes.setAnchor(this.width, this.getPosition());
        } else if ("form".equals(tagName)) {
            int pos = this.getPosition();

            if (this.container != null) {
                this.container.addOffset(pos - this.container.getSpacing());
                this.container.lineX += this.width;
            }

            this.lineBoxes.setAnchor(this.width, pos);
            // Clears the form handler that openTag set when the form opened.
            page.setForm((FormRequest) null);
        } else if ("hr".equals(tagName)) {
            // Rules of width 3 or less are skipped entirely, and closeTag then reports nothing to
            // the parent.
            if (this.width > 3) {
                // Builds a bar 2 pixels high in a theme color, filled across width minus 1 pixels.
                BitmapImage image = BitmapImage.createBlank(this.width, 2);
                Graphics g = image.getGraphics();
                g.setColor(AppSettings.getThemeColor(3));
                g.fillRect(0, 0, this.width - 2 + 1, 2);
                LinkItem rule = new LinkItem(image, this.width, 2, "", this.width);
                this.applyStyle(rule);
                rule.markLoaded();
                this.addItem(this, rule);
                // The rule is lifted by 2 after placement, and applyOffset(2, true) then adds its
                // height to this block before the size is reported.
                rule.offsetY -= 2;
                this.applyOffset(2, true);
                int pos = this.getPosition();

                if (this.container != null) {
                    this.container.addOffset(pos - this.container.getSpacing());
                    this.container.lineX += this.width;
                }

                this.lineBoxes.setAnchor(this.width, pos);
            }
        } else if ("body".equals(tagName) ||
                   "html".equals(tagName) ||
                   "wml".equals(tagName) ||
                   "card".equals(tagName)) {
            if (this.container != null) {
                // A nested root sets its anchor only when its position exceeds twice the parent's
                // spacing, and trims that amount: position 300 with spacing 12 gives height 276.
                if (this.getPosition() > this.container.getSpacing() * 2) {
                    this.lineBoxes.setAnchor(this.width, this.getPosition() - this.container.getSpacing() * 2);
                }
            } else if (this.font == null) {
                this.lineBoxes.setAnchor(this.width, this.getPosition());
            }
        }
    }

    /**
     * Runs when a tag opens. Dispatches on the lowercased tag name, which is also stored as this
     * element's tag name.
     */
    @Override
    public void openTag(PageLoader loader, LoaderThread page, MarkupParser attr) {
        String tagName = attr.getName().toLowerCase();
        this.setTagName(tagName);

        // currentElement is read before this element is linked, and it becomes the parent for the
        // linking below.
        HtmlElement parent = loader.currentElement();

        if ("p".equals(tagName)) {
            this.linkToParent(parent);
            this.parseAttributes(attr);

            if (this.container != null) {
                this.container.applyOffset(TextMetrics.getLineHeight(), true);
            }
        } else if ("div".equals(tagName)) {
            this.linkToParent(parent);
            this.parseAttributes(attr);
            this.parseAlignment(attr);
        } else if ("form".equals(tagName)) {
            this.linkToParent(parent);
            this.parseAttributes(attr);
            this.applyOffset(TextMetrics.getLineHeight(), false);
            String action = attr.getAttribute("action");
            String method = attr.getAttribute("method");
            String enctype = attr.getAttribute("enctype");
            // A missing method, or any value other than get in any case, gives POST.
            String httpMethod = method == null || method.toLowerCase().toLowerCase().equals("get") ?
                    HttpConstants.METHOD_GET : HttpConstants.METHOD_POST;
            // The form stays registered on the page until the matching closeTag clears it, so
            // inputs parsed in between can reach it.
            page.setForm(new FormRequest(loader, action, httpMethod, enctype));
        } else if ("table".equals(tagName)) {
            this.linkToParent(parent);
            this.parseAttributes(attr);
            this.parseAlignment(attr);
            this.applyOffset(TextMetrics.getLineHeight(), false);
        } else if ("tr".equals(tagName)) {
            this.linkToParent(parent);
            this.parseAttributes(attr);
            this.parseAlignment(attr);
            this.applyOffset(TextMetrics.getLineHeight(), true);
        } else if ("h1".equals(tagName) ||
                   "h2".equals(tagName) ||
                   "h3".equals(tagName) ||
                   "h4".equals(tagName) ||
                   "h5".equals(tagName) ||
                   "h6".equals(tagName)) {
            TextMetrics metrics = TextMetrics.init();
            this.linkToParent(parent);
            this.parseAttributes(attr);
            this.parseAlignment(attr);
            // The heading font is written after copyFrom and parseAttributes, so it is the value
            // the heading keeps.
            this.font = metrics;
            this.applyOffset(TextMetrics.getLineHeight(), false);
            this.applyOffset(TextMetrics.getLineHeight(), true);
        } else if ("hr".equals(tagName)) {
            this.linkToParent(parent);
            this.parseAttributes(attr);
            this.parseColors(attr);

            if (this.container != null) {
                this.container.applyOffset(TextMetrics.getLineHeight(), false);
            }

            // A rule only moves down by half a line before it is drawn on close.
            this.applyOffset(TextMetrics.getLineHeight() / 2, true);
        } else if ("html".equals(tagName) ||
                   "body".equals(tagName) ||
                   "wml".equals(tagName) ||
                   "card".equals(tagName)) {
            // Root tags are not linked to any parent; their boxes become the page root.
            this.parseAttributes(attr);
            this.parseColors(attr);
            this.width = GameView.getViewWidth();
            this.applyOffset(TextMetrics.getLineHeight(), false);
            this.applyStyle(this.lineBoxes);
            this.lineBoxes.setTitle(this.elementId);
            page.setRoot(this.lineBoxes);
            // Returns after its own applyStyle and setTitle calls, so the shared tail below does
            // not run a second time.
            return;
        } else if ("script".equals(tagName) || "style".equals(tagName)) {
            this.parseAttributes(attr);

            try {
                // Only a text event carries text to parse. Any exception is dropped and the tag
                // adds nothing to the layout.
                if (attr.next() == XmlPullParser.TEXT) {
                    String text = attr.getText().trim();
                    CssStyles.parseRules(text);
                    attr.next();
                }
            } catch (Exception e) {
            }

            return;
        } else if ("meta".equals(tagName)) {
            // meta only feeds the page; no layout state changes.
            page.processMetaTag(attr);
            return;
        } else if ("title".equals(tagName)) {
            try {
                // Same pattern as script: only a text event is read, and any exception is dropped.
                if (attr.next() == XmlPullParser.TEXT) {
                    String title = attr.getText().trim();
                    page.setTitle(title);
                    attr.next();
                }
            } catch (Exception e) {
            }

            return;
        }

        // Shared tail for the block tags above and for any unlisted tag. An unlisted tag is never
        // linked to a parent, so its boxes are not attached anywhere by this method.
        this.applyStyle(this.lineBoxes);
        this.lineBoxes.setTitle(this.elementId);
    }

    /**
     * Places a widget on the current line, using its anchor as width and height after layout, and
     * widens this block and its ancestors when the widget is too wide.
     */
    public final void addItem(HtmlElement node, Widget item) {
        // Layout has to run first, because the anchor read next is the size layout produced.
        item.layout();
        int[] anchorValues = item.getAnchor();
        int textWidth = anchorValues[0];
        int lineHeight = anchorValues[1];

        // Wraps only when the line already holds something. An item on an empty line is never
        // moved down, even if it is too wide.
        if (this.lineX > 0 && this.lineX + textWidth > this.width) {
            this.applyOffset(TextMetrics.getLineHeight(), false);
        }

        // Widen this block and its parents until the item fits
        if (textWidth > this.width) {
            int overflow = textWidth - this.width;
            HtmlBlockElement block = this;

            // Each ancestor first absorbs the overflow by its own current x. For example, overflow
            // 30 with lineX 10 widens this block by 20, and the parent is then tested with 20
            // minus its lineX.
            while (block != null && overflow > 0) {
                overflow -= block.lineX;

                if (overflow > 0) {
                    block.width += overflow;
                    block = block.container;
                }
            }
        }

        // Grows the line to the item's height before offsetY is computed from the position.
        this.shiftLastLine(lineHeight);
        int itemWidth = this.width;
        int viewWidth = GameView.getViewWidth();

        // The item's width is capped at the view width, but lineX still advances by the full
        // anchor width.
        if (itemWidth >= viewWidth) {
            itemWidth = viewWidth;
        }

        item.setWidth(itemWidth);
        item.offsetX = this.lineX;
        // Aligns the item's bottom with the bottom of the current line.
        item.offsetY = this.getPosition() - lineHeight;
        this.lineBoxes.add(item);
        this.lineX += textWidth;
        item.setTitle(node.elementId);
    }

    @Override
    public void addText(HtmlElement node, String text) {
        int indent;

        if (text != null) {
            int start = 0;

            // Finds the last line break inside the leading whitespace; start stays 0 when there is
            // none.
            for (int idx = 0; idx < text.length(); ++idx) {
                char ch = text.charAt(idx);
                if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                    break;
                }
                if (ch == '\n') {
                    start = idx;
                }
            }

            // Count the spaces that indent the first line after a line break
            int lineSeen = 0;
            int spaceCount = 0;
            int i = start;

            // Scanning resumes at start and stops at the first line break found, counting the
            // spaces right after it while skipping tabs. "\n   word" counts 3 spaces, which the
            // cap cuts to 2.
            for (; i < text.length(); ++i) {
                char ch = text.charAt(i);

                if (ch == '\r' || ch == '\n') {
                    lineSeen = 1;
                    i += 1;
                    while (i < text.length()) {
                        char c = text.charAt(i);
                        if (c == ' ') {
                            spaceCount++;
                        } else if (c != '\t') {
                            break;
                        }
                        i++;
                    }
                }

                if (lineSeen != 0) {
                    break;
                }
            }

            if (spaceCount > 2) {
                spaceCount = 2;
            }

            indent = spaceCount;
        } else {
            indent = 0;
        }

        // Leading whitespace is kept only in the middle of a line inside p or tr; everywhere else
        // it is trimmed.
        if (this.lineX == 0 || (!this.getTagName().equals("p") && !this.getTagName().equals("tr"))) {
            text = TextUtil.trimLeft(text);
        }

        // Text that trims to nothing adds no label.
        if (text.length() == 0) {
            return;
        }

        int labelWidth = this.width;
        int viewWidth = GameView.getViewWidth();

        if (labelWidth > viewWidth) {
            labelWidth = viewWidth;
        }

        // Each counted space moves lineX by GameView.languageCode.
        if (indent > 0) {
            int current = this.lineX;
            this.lineX = current + (indent * GameView.languageCode);
        }

        // The label takes the current lineX as its starting x, which is why offsetX is set to 0
        // below.
        LinkLabel label = new LinkLabel(text, labelWidth, this.lineX);
        node.applyStyle(label);
        label.layout();
        int lineCount = label.getLines().size();

        // A label that lays out to no lines is dropped.
        if (lineCount == 0) {
            return;
        }

        int lineHeight = TextMetrics.getLineHeight();
        this.shiftLastLine(lineHeight);
        label.offsetX = 0;
        label.offsetY = this.getPosition() - lineHeight;
        int labelTextWidth = label.getTextWidth();
        int labelHeight = label.getTotalHeight();
        this.lineBoxes.add(label);

        // One line only moves lineX along. Several lines make the label's last line current: at
        // position 100, a height of 36 and a footer of 12 give position 124 and spacing 12, and
        // lineX becomes the label's text width.
        if (lineCount == 1) {
            this.lineX += labelTextWidth;
        } else {
            this.setPosition(this.getPosition() + (labelHeight - label.getFooterHeight()));
            this.setSpacing(label.getFooterHeight());
            this.lineX = labelTextWidth;
        }

        // Centered text: place the labels of each line in the middle of the available width
        if ((node.alignment & 1) == 1) {
            // doneY holds the offsetY of the last row centered. Each call centers again every
            // label in this block, grouped by offsetY.
            int idx = 0;
            int doneY = -1;

            while (idx < this.lineBoxes.size()) {
                Widget item = this.lineBoxes.get(idx);

                if (item instanceof LinkLabel) {
                    int lineY = ((LinkLabel) item).offsetY;

                    if (lineY != doneY) {
                        int lineTotalWidth = 0;

                        // Sums the measured widths of consecutive labels on the row, plus 4 each;
                        // other widgets are passed over without ending the row.
                        for (int scan = idx; scan < this.lineBoxes.size(); scan++) {
                            Widget other = this.lineBoxes.get(scan);

                            if (other instanceof LinkLabel) {
                                LinkLabel otherLabel = (LinkLabel) other;

                                if (lineY != otherLabel.offsetY) {
                                    break;
                                }

                                lineTotalWidth = TextMetrics.measureString(otherLabel.getText()) + 4 + lineTotalWidth;
                            }
                        }

                        // With labelWidth 200 and two labels measuring 50 and 30, the total is 88,
                        // so the pads are 56 and 110.
                        int startOffset = (labelWidth - lineTotalWidth) / 2;
                        int cumulativeWidth = 0;
                        int next = idx;

                        for (; idx < this.lineBoxes.size(); idx++) {
                            Widget other = this.lineBoxes.get(idx);

                            if (other instanceof LinkLabel) {
                                LinkLabel otherLabel = (LinkLabel) other;

                                if (lineY != otherLabel.offsetY) {
                                    break;
                                }

                                otherLabel.setLeftPad(startOffset + cumulativeWidth);
                                cumulativeWidth = TextMetrics.measureString(otherLabel.getText()) + 4 + cumulativeWidth;
                                next++;
                            }
                        }

                        idx = next;
                        doneY = lineY;
                        continue;
                    }
                }

                ++idx;
            }
        }

        label.setTitle(node.elementId);
    }
}
