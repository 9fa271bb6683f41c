/*
 * Lays out lists. ul, ol and dl open as list blocks, indented when nested in another list. li, dt
 * and dd open as items under a list block, and li first puts a number or a bullet box into the
 * parent line. Each list counts its items in itemIndex, and a nested list takes the opposite
 * bullet fill from its parent. closeTag reports the block's height to its container, as
 * HtmlBlockElement's block tags do.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

public final class ListItemBlock extends HtmlBlockElement {
    /**
     * Horizontal indent for items and nested lists; the bullet square is this minus 6, giving 4
     * pixels.
     */
    private int indentWidth = 10;
    /**
     * On a list block it counts the items opened so far; on an item it holds that item's number.
     */
    private int itemIndex = 0;
    private BitmapImage bulletImage = null;
    /**
     * True for lists that are not nested. Each nesting level inverts the parent's value, and li
     * copies it from its list.
     */
    private boolean filledBullet = true;

    @Override
    public final void closeTag(LoaderThread page) {
        // Reports position minus the parent's spacing as this block's height, moves the parent's x
        // past this block and sets the anchor.
        int pos = this.getPosition();

        if (this.container != null) {
            this.container.addOffset(pos - this.container.getSpacing());
            this.container.lineX += this.width;
        }

        lineBoxes.setAnchor(this.width, pos);
    }

    @Override
    public final void addText(HtmlElement node, String text) {
        super.addText(node, text);
    }

    @Override
    public final void openTag(PageLoader loader, LoaderThread page, MarkupParser attr) {
        String tagName = attr.getName().toLowerCase();
        this.setTagName(tagName);

        HtmlElement parent = loader.currentElement();
        // Same parent lookup as linkToParent, except that the boxes are not attached here; each
        // branch below attaches them itself.
        if (parent != null) {
            this.copyFrom(parent);
            this.container = parent instanceof HtmlBlockElement ?
                            (HtmlBlockElement) parent : parent.container;
        }

        this.parseAttributes(attr);

        if (!"ul".equals(tagName) && !"ol".equals(tagName) && !"dl".equals(tagName)) {
            // An item tag outside a list block returns at once: it adds no boxes and skips
            // applyStyle.
            if (this.container == null || !(this.container instanceof ListItemBlock)) {
                return;
            }

            ((ListItemBlock) this.container).itemIndex++;
            // The list's counter is raised first, so the first item gets 1.
            this.itemIndex = ((ListItemBlock) this.container).itemIndex;
            // Each item starts on a new line of its parent list, the first one too, so its bullet
            // lands on a full line as the later ones do.
            this.container.applyOffset(TextMetrics.getLineHeight(), true);

            if ("li".equals(tagName)) {
                this.filledBullet = ((ListItemBlock) this.container).filledBullet;
                // Taking off the marker width cancels the lineX advance the marker causes, so
                // content starts indentWidth past where the marker began: a number 14 wide gives
                // indent -4, lineX moves 14, net 10.
                int indent = this.indentWidth;

                LinkItem li;
                // The parent's tag name is the lowercased one that openTag set.
                if ("ol".equals(this.container.getTagName())) {
                    // Numbered list
                    String str = this.itemIndex + ".";
                    int numberWidth = TextMetrics.measureString(str);
                    indent -= numberWidth;
                    this.container.addText(this, str);
                } else {
                    // Bullet list
                    if (this.bulletImage == null) {
                        this.bulletImage = BitmapImage.createBlank(this.indentWidth - 6,
                                this.indentWidth - 6);
                        Graphics g = this.bulletImage.getGraphics();
                        g.setColor(this.textColor);

                        if (this.filledBullet) {
                            g.fillRect(0, 0, this.indentWidth - 6, this.indentWidth - 6);
                        } else {
                            // A hollow bullet is filled with the background color first, unless
                            // that color is 0xff000000, and then outlined in the text color.
                            if (this.backgroundColor != 0xff000000) {
                                g.setColor(this.backgroundColor);
                                g.fillRect(0, 0, this.indentWidth - 6, this.indentWidth - 6);
                            }
                            g.drawStrokeRect(0, 0, this.indentWidth - 6, this.indentWidth - 6);
                        }
                    }

                    BitmapImage bullet = this.bulletImage;
                    int bulletWidth = bullet.getWidth();
                    indent -= bulletWidth;

                    li = new LinkItem(bullet, this.indentWidth, this.indentWidth, "", this.indentWidth);
                    li.setStyle(33);
                    this.applyStyle(li);
                    this.container.addItem(this, li);
                }

                this.container.lineBoxes.add(this.lineBoxes);
                this.lineBoxes.offsetX = this.container.getLineX() + indent;
                this.lineBoxes.offsetY = this.container.getPosition() - this.container.getSpacing();
                // The item's width is what remains of the list's line after the indent.
                this.width = this.container.getWidth() - this.container.getLineX() - indent;
            } else if ("dt".equals(tagName)) {
                this.container.lineBoxes.add(this.lineBoxes);
                this.lineBoxes.offsetX = this.container.getLineX();
                this.lineBoxes.offsetY = this.container.getPosition() - this.container.getSpacing();
                this.width = this.container.getWidth() - this.container.getLineX();
            } else if ("dd".equals(tagName)) {
                // dd starts on a fresh line of the list and is indented by indentWidth; dt takes
                // the list's current x with no indent.
                this.container.applyOffset(TextMetrics.getLineHeight(), false);
                this.container.lineBoxes.add(this.lineBoxes);
                this.lineBoxes.offsetX = this.container.getLineX() + this.indentWidth;
                this.lineBoxes.offsetY = this.container.getPosition() - this.container.getSpacing();
                this.width = this.container.getWidth() - this.container.getLineX() - this.indentWidth;
            }
        } else if (this.container != null) {
            // A top-level list is not indented; only a list nested inside another list is.
            int indent = 0;

            if (this.container instanceof ListItemBlock) {
                indent = this.indentWidth;
                this.filledBullet = !((ListItemBlock) this.container).filledBullet;
            }

            this.container.lineBoxes.add(this.lineBoxes);
            this.container.applyOffset(TextMetrics.getLineHeight(), false);
            this.lineBoxes.offsetX = this.container.getLineX() + indent;
            this.lineBoxes.offsetY = this.container.getPosition() - this.container.getSpacing();
            this.width = this.container.getWidth() - this.container.getLineX() - indent;
        }

        this.applyStyle(this.lineBoxes);
    }
}
