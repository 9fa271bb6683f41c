package com.DraviVik;

import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

/**
 * A form field. Type 1 is a text field, drawn as a box with its value; 5 (button) and 6 (submit)
 * are drawn as a button with the value as label; 9 (hidden) is not laid out. FormRequest also
 * knows 2-4 (checkable, sent only when checked) and 7-8.
 */
public final class TextAreaTarget extends Widget
{
	private byte type;
	private String name;
	private String value;
	private boolean checked;
	private boolean enabled = true;
	private int size;
	private int maxLength;

	public TextAreaTarget(byte type)
	{
		this.type = type;
	}

	/**
	 * The value the field starts with.
	 */
	public final void setDefaultValue(String value)
	{
		this.value = value;
	}

	public final void setValue(String value)
	{
		this.value = value;
	}

	public final String getValue()
	{
		return value;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public final byte getType()
	{
		return type;
	}

	public final boolean isChecked()
	{
		return checked;
	}

	/**
	 * A disabled field ignores taps and key 8.
	 */
	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Width of a text field in characters; 0 fills the width set.
	 */
	public final void setSize(int size)
	{
		this.size = size;
	}

	/**
	 * Longest value the text editor can give; 0 for no limit.
	 */
	public final void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	/**
	 * The text typed in the TextArea activity becomes the value.
	 */
	public final void onTextConfirmed(String text)
	{
		if (maxLength > 0 && text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		value = text;
	}

	/**
	 * One line high. A text field is size characters wide, a button as wide as its label; neither
	 * wider than the width set.
	 */
	@Override
	public final int[] getPreferredSize()
	{
		int w;
		if (type == 1) {
			w = size > 0 ? size * TextMetrics.measureChar('x') + 4 : width;
		} else {
			w = TextMetrics.measureString(value != null ? value : "") + 8;
		}
		if (width > 0 && w > width) {
			w = width;
		}
		return new int[] { w, TextMetrics.getLineHeight() + 4 };
	}

	@Override
	public final void layout()
	{
		int[] size = getAnchor();
		if (size == null) {
			size = getPreferredSize();
		}
		width = size[0];
		height = size[1];
		done = true;
	}

	@Override
	public final void paint(Graphics g)
	{
		// The box keeps the size it was laid out with; the widget may be stretched to the line.
		int[] box = getAnchor();
		int w = box != null ? box[0] : width;
		int h = box != null ? box[1] : height;
		Theme theme = GameView.getTheme();
		String text = value != null ? value : "";

		if (bgColor != 0xff000000) {
			g.setColor(bgColor);
			g.fillRect(0, 0, w, h);
		}
		g.setColor(theme.getColor(selected ? "link.fg.color" : "border.color"));
		g.drawStrokeRect(0, 0, w - 1, h - 1);

		int x = 2;
		if (type != 1 && (style & 1) == 1) {
			x = w / 2 - TextMetrics.measureString(text) / 2;
		}
		g.setColor(fgColor);
		g.resetTypeface();
		g.drawString(text, x, 1, Graphics.ALIGN_BOTTOM | Graphics.ALIGN_LEFT);
	}

	/**
	 * Keys 1, 2, 5 and 6 toggle the selection, as the focus moves; key 8 calls the callback.
	 */
	@Override
	protected final void onKeyUp(int key)
	{
		if (key == 1 || key == 2 || key == 5 || key == 6) {
			setSelected(!selected);
		} else if (key == 8 && enabled && task != null && callback != null) {
			callback.onSelected(task, this);
		}
	}

	/**
	 * A tap selects the field and calls the callback, every time.
	 */
	@Override
	protected final void onPointer(int x, int y)
	{
		if (enabled && task != null && callback != null) {
			setSelected(true);
			callback.onSelected(task, this);
		}
	}
}
