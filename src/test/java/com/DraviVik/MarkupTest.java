/*
 * Calls CssStyles, TextUtil and Utils as plain static methods without a running app: style
 * declarations and class rules are applied to a do-nothing HtmlElement, entities are decoded, and
 * text is wrapped to widths measured after TextMetrics.init().
 */
package com.DraviVik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.PRIDARA.TextMetrics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page markup and text layout: style declarations and rules, entities, wrapped text. */
@RunWith(RobolectricTestRunner.class)
public class MarkupTest {
  /**
   * Its tag callbacks do nothing, so only the style fields that CssStyles sets are observed.
   */
  static class Node extends HtmlElement {
    public void openTag(PageLoader loader, LoaderThread page, MarkupParser parser) {
    }

    public void addText(HtmlElement node, String text) {
    }

    public void closeTag(LoaderThread page) {
    }
  }

  @Test
  public void stylesTakeTheirColoursAlignAndAnOpenLastRule() {
    Node node = new Node();
    CssStyles.applyStyle(node, "background-color: #123456");
    assertEquals(0x123456, node.backgroundColor);
    // The rule has no closing brace and must still apply to elements of class open.
    CssStyles.parseRules(".open { color: #654321");
    CssStyles.applyRules("open", node);
    assertEquals(0x654321, node.textColor);
    assertEquals(1, CssStyles.parseHorizontalAnchor("center"));
    // A trailing semicolon and space must not stop the colour being read.
    CssStyles.applyStyle(node, "color: #010203; ");
    assertEquals(0x010203, node.textColor);
  }

  @Test
  public void anEmptyEntityStaysAsText() {
    assertEquals("a&;b", TextUtil.decodeHtml("a&;b", true));
  }

  @Test
  public void wrappedTextKeepsALastSingleCharacter() {
    TextMetrics.init();
    // The width fits ab plus one pixel. The newline puts c on its own line, and that one-character
    // last line must be kept.
    assertArrayEquals(new String[] {"ab", "c"},
        Utils.wrapText("ab\nc", Utils.stringWidth("ab") + 1));
  }

  @Test
  public void aWordTooWideForTheRestOfTheFirstLineStartsTheNext() {
    TextMetrics.init();
    int full = Utils.stringWidth("abcdef") + 1;
    // The first line has room for abc only, so abcdef moves whole to the next line and the first
    // line stays empty.
    assertEquals("[, abcdef]", TextUtil.wrapText("abcdef", Utils.stringWidth("abc"), full).toString());
  }
}
