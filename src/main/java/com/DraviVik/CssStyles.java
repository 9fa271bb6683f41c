package com.DraviVik;

import com.PRIDARA.TextMetrics;
import java.util.Hashtable;
import java.util.Vector;

public final class CssStyles {

	public static final Hashtable namedColors = new Hashtable();

	/**
	 * rules defined in CSS.
	 */
	private static Vector rules;

	static {
		namedColors.put("black", new Integer(0x000000));
		namedColors.put("green", new Integer(0x008000));
		namedColors.put("silver", new Integer(0xc0c0c0));
		namedColors.put("lime", new Integer(0x00ff00));
		namedColors.put("gray", new Integer(0x808080));
		namedColors.put("olive", new Integer(0x808000));
		namedColors.put("white", new Integer(0xFFFFFF));
		namedColors.put("yellow", new Integer(0xFFFF00));
		namedColors.put("maroon", new Integer(0x800000));
		namedColors.put("navy", new Integer(0x000080));
		namedColors.put("red", new Integer(0xFF0000));
		namedColors.put("blue", new Integer(0x0000FF));
		namedColors.put("purple", new Integer(0x800080));
		namedColors.put("teal", new Integer(0x008080));
		namedColors.put("fuchsia", new Integer(0xFF00FF));
		namedColors.put("aqua", new Integer(0x00FFFF));
		// The named colors keep the top byte zero, so a set top byte marks this value as distinct
		// from every real RGB color.
		namedColors.put("transparent", new Integer(0xFF000000));	// special value: transparent
	}

	/**
	 * Returns -1 for null or unparsable input. "%" is taken of parentLen and truncated, e.g. "50%"
	 * of 333 gives 166. For "12px" the text from "px" on is dropped, giving 12.
	 */
	public static int parseLength(String value, int parentLen) {
		int result = -1;
		if (value != null) {
			try {
				value = value.trim().toLowerCase();
				if (value.endsWith("%")) {
					result = parentLen * Integer.parseInt(value.substring(0, value.length() - 1)) / 100;
				} else {
					int p = value.indexOf("px");
					if (p != -1) {
						value = value.substring(0, p);
					}
					result = Integer.parseInt(value);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static int parseColor(TextUtil tokens) {
		// Starts at the same value "transparent" maps to, so a failed parse or an unknown name
		// returns transparent. In rgb() each component shifts in 8 bits, which pushes this top
		// byte out. Three components give 0xRRGGBB, e.g. "rgb(255,50%,0)" gives 0xFF7F00.
		int result = 0xFF000000;
		tokens.skipSpaces();
		try {
			if (tokens.peekChar() == '#') {
				String color = tokens.readToken();
				// support '#abc' form
				color = color.substring(1);
				// Short form doubles each digit, e.g. "#f80" becomes "ff8800".
				if (color.length() == 3) {
					char c1 = color.charAt(0);
					char c2 = color.charAt(1);
					char c3 = color.charAt(2);
					color = new String(new char[]{c1, c1, c2, c2, c3, c3});
				}
				result = Integer.parseInt(color, 16);
			} else {
				String color = tokens.readRest().toLowerCase().trim();
				if (color.startsWith("rgb")) {
					// Takes the text between the first '(' and the last character, which is taken
					// to be ')'.
					String rgb = color.substring(color.indexOf('(') + 1, color.length() - 1);
					TextUtil tmp = new TextUtil(rgb);
					while ((rgb = tmp.readUntil(',')) != null) {
						rgb = rgb.trim();
						int value;
						// An empty component counts as 0.
						if (rgb.length() == 0) {
							value = 0;
						} else if (rgb.endsWith("%")) {
							// A percentage scales to 0..255 with truncation, e.g. "50%" gives 50 *
							// 255 / 100 = 127. Out-of-range values are clamped below.
							value = (Integer.parseInt(rgb.substring(0, rgb.length() - 1)) * 0xFF) / 100;
						} else {
							value = Integer.parseInt(rgb);
						}
						if (value < 0) {
							value = 0;
						} else if (value > 0xFF) {
							value = 0xFF;
						}
						result = (result << 8) | value;
					}
				} else {
					Integer namedColor = (Integer)namedColors.get(color);
					if (namedColor != null) {
						result = namedColor.intValue();
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Case-insensitive. Anything other than "middle" or "bottom" gives the top value 8.
	 */
	public static int parseVerticalAnchor(String valign) {
		int result;
		valign = valign.toLowerCase();
		if (valign.equals("middle")) {
			result = 32;
		} else if (valign.equals("bottom")) {
			result = 16;
		} else {	// top
			result = 8;
		}
		return result;
	}

	/**
	 * Case-insensitive. Anything other than "right", "middle" or "center" gives 4.
	 */
	public static int parseHorizontalAnchor(String halign) {
		int result = 0;
		halign = halign.toLowerCase();
		if (halign.equals("right")) {
			result = 2;
		} else if (halign.equals("middle") || halign.equals("center")) {
			result = 1;
		} else {
			result = 4;
		}
		return result;
	}

	/**
	 * Set the attributes of the htmlNode using the passed style attribute.
	 * 
	 * @param htmlNode HtmlElement whose attributes are about to be set.
	 * @param style String representing the style attribute.
	 */
	public static void applyStyle(HtmlElement htmlNode, String style) {
		// Declarations are applied in order, so a later one overrides an earlier one for the same
		// property.
		Vector tokens = TextUtil.split(style, ";");
		for (int i = 0; i < tokens.size(); i++) {
			String token = ((String)tokens.elementAt(i)).trim();
			applyDeclaration(htmlNode, token);
		}
	}

	/**
	 * Set the attributes of the HtmlElement using the given CSS Style
	 * @param tag the name of the HTML tag to search in rules
	 * @param node the HtmlElement whose attributes will be set
	 */
	public static void applyRules(String tag, HtmlElement node) {
		// Only the first rule list containing the tag is applied, because of the break below.
		if (tag == null || rules == null) {
			return;
		}
		for (int i = 0; i < rules.size(); i++) {
			SelectorList sl = (SelectorList)rules.elementAt(i);
			if (sl.containsName(tag)) {
				Vector v = sl.getNames();
				for (int j = 0; j < v.size(); j++) {
					String token = ((String)v.elementAt(j)).trim();
					applyDeclaration(node, token);
				}
				break;
			}
		}
	}

	/**
	 * The name is the text before ':'. The tokenizer is then left at the value for the parsers.
	 * Unlisted properties are ignored.
	 */
	private static void applyDeclaration(HtmlElement node, String token) {
		TextUtil reader = new TextUtil(token);
		// An empty declaration, as after a last "; ", reads no name and is ignored.
		String name = reader.readUntil(':');
		name = name != null ? name.trim() : null;
		if ("color".equals(name)) {
			node.setTextColor(parseColor(reader));
		} else if ("background-color".equals(name)) {
			node.setBackgroundColor(parseColor(reader));
		} else if ("background-image".equals(name)) {
			// background images are ignored
		} else if ("background".equals(name)) {
			node.setBackgroundColor(parseColor(reader));
		} else if ("border".equals(name)) {
			String borderWidth = reader.readToken();
			if ("1".equals(borderWidth)) {
				node.setBordered();
			}
		} else if ("font-weight".equals(name)) {
			String fontWeight = reader.readUntil(';');
			if (fontWeight != null) {
				fontWeight = fontWeight.toLowerCase().trim();
				if (fontWeight.startsWith("bold")) {
					node.setFont(TextMetrics.init());
				} else if (fontWeight.startsWith("normal")) {
					node.setFont(TextMetrics.init());
				}
			}
		} else if ("font-size".equals(name)) {
			String fontSize = reader.readUntil(';');
			if (fontSize != null) {
				fontSize = fontSize.toLowerCase().trim();
				if (fontSize.startsWith("large")) {
					node.setFont(TextMetrics.init());
				} else if (fontSize.startsWith("small")) {
					node.setFont(TextMetrics.init());
				} else if (fontSize.startsWith("medium")) {
					node.setFont(TextMetrics.init());
				}
			}
		}
	}

	/**
	 * parse and store the given rules.
	 * @param rules String containing definitions of rules
	 */
	public static void parseRules(String rules) {
		// Rules accumulate across calls. The text before each '{' is the selector head, and the
		// text up to the next '}', or to the end, is its declarations.
		if (rules == null || (rules != null && rules.equals(""))) {
			return;
		} else {
			if (CssStyles.rules == null) {
				CssStyles.rules = new Vector();
			}
			int start = 0;
			int end = 0;
			int openBrace = 0;
			while ((openBrace = rules.indexOf("{", start)) != -1) {
				String head = null;
				String body = null;
				if (openBrace != -1) {
					head = rules.substring(start, openBrace);
					end = rules.indexOf("}", end + 1);
					// A block left open runs to the end of the text.
					if (end == -1) {
						end = rules.length();
					}
					body = rules.substring(openBrace + 1, end);
					if (head != null) {
						SelectorList sl = new SelectorList(head);
						sl.parseNames(body);
						CssStyles.rules.addElement(sl);
					}
				}
				start = end + 1;
			}
		}
	}
}
