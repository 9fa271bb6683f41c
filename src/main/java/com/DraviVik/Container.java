package com.DraviVik;

import com.PRIDARA.Graphics;

import java.util.Vector;

/**
 * Widget that holds widgets. A page is a tree of Containers whose leaves are LinkLabel, LinkItem
 * and TextAreaTarget; each child's offsetX/offsetY is relative to its Container.
 */
public class Container extends Widget {

    Vector children = new Vector();

    /**
     * ScrollPanel's cache of the focusable items, filled from getItems(true) on first use.
     */
    Vector focusableItems;

    /**
     * The type byte is not used.
     */
    public Container(byte type) {
    }

    /**
     * Empties the container and drops the item cache.
     */
    public void initialize() {
        children.removeAllElements();
        focusableItems = null;
        done = false;
    }

    public final void add(Widget item) {
        children.addElement(item);
        item.parent = this;
    }

    public final Widget get(int index) {
        return (Widget) children.elementAt(index);
    }

    public final int size() {
        return children.size();
    }

    public Widget getItem(int index) {
        return get(index);
    }

    /**
     * Detaches the item and marks this container for layout; false when it is not a child.
     */
    public boolean removeItem(Widget item) {
        if (!children.removeElement(item)) {
            return false;
        }
        item.parent = null;
        done = false;
        return true;
    }

    /**
     * The leaves below this container in page order; with focusableOnly, only the interactive
     * ones.
     */
    public Vector getItems(boolean focusableOnly) {
        Vector items = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Widget child = get(i);
            if (child instanceof Container) {
                Vector sub = ((Container) child).getItems(focusableOnly);
                for (int j = 0; j < sub.size(); j++) {
                    items.addElement(sub.elementAt(j));
                }
            } else if (!focusableOnly || child.isInteractive()) {
                items.addElement(child);
            }
        }
        return items;
    }

    /**
     * Lays out the children that need it, then takes the size from the anchor when set, or else
     * from the children.
     */
    @Override
    public void layout() {
        for (int i = 0; i < children.size(); i++) {
            Widget child = get(i);
            if (!child.done) {
                child.layout();
            }
        }
        int[] size = getAnchor();
        if (size == null) {
            size = getPreferredSize();
        }
        width = size[0];
        height = size[1];
        done = true;
    }

    /**
     * The box that holds every child.
     */
    @Override
    public int[] getPreferredSize() {
        int[] size = new int[] { 0, 0 };
        for (int i = 0; i < children.size(); i++) {
            Widget child = get(i);
            if (child.offsetX + child.width > size[0]) {
                size[0] = child.offsetX + child.width;
            }
            if (child.offsetY + child.height > size[1]) {
                size[1] = child.offsetY + child.height;
            }
        }
        return size;
    }

    @Override
    public int getTotalHeight() {
        return getPreferredSize()[1];
    }

    /**
     * The item's position in the coordinates of root, its offsets summed up the parent chain.
     */
    public final int[] getPositionIn(Widget item, Container root) {
        int[] position = new int[] { 0, 0 };
        for (Widget w = item; w != null && w != root; w = w.parent) {
            position[0] += w.offsetX;
            position[1] += w.offsetY;
        }
        return position;
    }

    @Override
    public void paint(Graphics graphics) {
        final int translateX = graphics.getTranslateX();
        final int translateY = graphics.getTranslateY();
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        for (int i = 0; i < children.size(); i++) {
            Widget child = get(i);
            if (child.visible && child.overlaps(clipX, clipY, clipWidth, clipHeight)) {
                graphics.clipRect(child.offsetX, child.offsetY, child.width, child.height);
                graphics.moveOrigin(child.offsetX, child.offsetY);
                child.paint(graphics);
                graphics.moveOrigin(translateX - graphics.getTranslateX(), translateY
                        - graphics.getTranslateY());
                graphics.setClipRect(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    /**
     * Moves this container; with newSize, also lets each child take up a size change (a loaded
     * image) and moves the children after it down, growing this container and its ancestors.
     * Only the height change is taken: a LinkItem measures its width change against the block
     * width it was given, not against its place on the line. The change is applied here, so none
     * is returned.
     */
    @Override
    protected int[] shiftOffset(int[] delta, boolean newSize, int idx) {
        super.shiftOffset(delta, newSize, idx);
        if (newSize) {
            for (int i = 0; i < children.size(); i++) {
                int[] change = get(i).shiftOffset(new int[] { 0, 0 }, true, i);
                if (change[1] != 0) {
                    translateTree(new int[] { 0, change[1] }, i + 1);
                }
            }
        }
        return new int[] { 0, 0 };
    }

    /**
     * A tap, in this container's coordinates: the topmost child under it gets the click, and an
     * interactive one takes the focus of the ScrollPanel.
     */
    protected void pointerPressed(int x, int y) {
        click(x, y);
    }

    private boolean click(int x, int y) {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget child = get(i);
            int childX = x - child.offsetX;
            int childY = y - child.offsetY;
            if (child.visible && child.contains(childX, childY)) {
                if (child instanceof Container) {
                    if (((Container) child).click(childX, childY)) {
                        return true;
                    }
                } else {
                    if (child.isInteractive()) {
                        getPanel().setFocusedItem(child);
                    }
                    child.onPointer(childX, childY);
                    return true;
                }
            }
        }
        return false;
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /**
     * Keys 1 and 2 move the focus to the previous item of focusableItems, keys 5 and 6 to the
     * next; the new item then gets the key. At either end the focus stays.
     */
    @Override
    protected void onKeyUp(int key) {
        ScrollPanel panel = getPanel();
        int index = focusableItems.indexOf(panel.getFocusedItem());
        if (key == 1 || key == 2) {
            index--;
        } else if (key == 5 || key == 6) {
            index++;
        } else {
            return;
        }
        if (index >= 0 && index < focusableItems.size()) {
            Widget item = (Widget) focusableItems.elementAt(index);
            panel.setFocusedItem(item);
            item.onKeyUp(key);
        }
    }

    private ScrollPanel getPanel() {
        Widget w = this;
        while (w != null && !(w instanceof ScrollPanel)) {
            w = w.parent;
        }
        return (ScrollPanel) w;
    }
}
