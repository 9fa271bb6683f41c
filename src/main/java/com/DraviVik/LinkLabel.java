/*
 * Holds a text that layout() wraps into lines with TextUtil.wrapText; layout() then sizes the
 * widget from an anchor or from its preferred size, and contains(), the height getters and paint()
 * all read those lines. Heights follow one rule throughout: each line takes the font line height
 * plus 4, and extraGap is added once, below the last line. Pointer presses toggle selection when a
 * task and callback are set, and report the label to the callback when it becomes selected; key
 * codes go through notifyAction on both key down and key up. Painting places lines by the
 * inherited vertical and horizontal alignment codes and colours them from the theme.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;
import java.util.Vector;

/**
 * Widget that wraps its text into lines and draws each one, with a highlight when selected. Call
 * layout() before contains() or paint(), because lines stays null until then.
 */
public final class LinkLabel extends Widget
{
    /**
     * Null until layout(); the getters that read it return 0 while done is false.
     */
    private Vector  lines;
    private int     extraGap = 0;
    /**
     * Chooses how backgrounds and the selection mark are drawn in paint: 2 spans the full width,
     * while other values follow the text.
     */
    private byte    linkStyle = 1;

    private String  text;
    private int     wrapWidth;
    /**
     * Indent of the first line, used by layout, contains and paint.
     */
    protected int   leftPad;

    /**
     * A null text leaves text null and done untouched; the font is taken from the theme only when
     * none is set yet.
     */
    public LinkLabel( String text, int width, int leftPad )
    {
        if ( text != null ) {
            this.text = text;
            this.done = false;
        }

        this.wrapWidth = width;
        this.leftPad = leftPad;

        if ( font == null )
            font = GameView.getTheme().getFont( "font" );
    }

    /**
     * Codes 1, 2, 5 and 6 toggle selection; code 8 reports the label to the callback only when
     * both task and callback are set; any other code does nothing here.
     */
    private void notifyAction( int action )
    {
        if ( action == 2
             || action == 6
             || action == 5
             || action == 1 ) {
            super.setSelected( !selected );
        }
        else if ( task != null && callback != null ) {
            if ( action == 8 ) {
                callback.onSelected( task, this );
            }
        }
    }

    @Override
    public final void layout()
    {
        if ( font == null )
            font = GameView.getTheme().getFont( "font" );

        // wrap text

        lines = TextUtil.wrapText( text, wrapWidth - leftPad, wrapWidth );

        // A size already set is kept; otherwise the anchor size wins over the preferred size. done
        // is set last, so the getters stay at 0 if wrapping throws.
        if ( width == 0 && height == 0 ) {
            int[] size = getAnchor();

            if ( size == null )
                size = getPreferredSize();

            width = size[0];
            height = size[1];
        }

        done = true;
    }

    /**
     * Toggles first and calls back only when the toggle turned selection on, so a second press
     * deselects without notifying; without a task and callback nothing toggles, but the superclass
     * handler still runs.
     */
    @Override
    protected final void onPointer( int x, int y )
    {
        if ( task != null && callback != null ) {
            super.setSelected( !selected );

            if ( selected )
                callback.onSelected( task, this );
        }

        super.onPointer( x, y );
    }

    /**
     * Takes the whole delta into its own offset and returns zero for both axes.
     */
    @Override
    protected final int[] shiftOffset( int[] delta, boolean newSize, int idx )
    {
        offsetX += delta[0];
        offsetY += delta[1];
        return new int[] { 0, 0 };
    }

    @Override
    public final void setSelected( boolean selected )
    {
        super.setSelected( selected );
    }

    @Override
    protected final void onKeyUp( int keyCode )
    {
        notifyAction( keyCode );
        super.onKeyUp( keyCode );
    }

    @Override
    public final boolean contains( int x, int y )
    {
        if ( super.contains( x, y ) ) {
            // With several lines, the indented corner left of leftPad in the first line band is
            // outside, points up to the last line's width are inside, and beyond that only points
            // above the last line band count. Example: line height 12, three lines and extraGap 5
            // give total 53 and footer 21, so y must be at most 32.
            if ( lines.size() != 1 ) {
                if ( x < leftPad && y < TextMetrics.getLineHeight() + 4 )
                    return false;
                if ( x <= getTextWidth() )
                    return true;
                return y <= getTotalHeight() - getFooterHeight();
            }
            else {
                // A single line counts only strictly between its start and end; alignment 2 places
                // it flush right within width less leftPad, and any other alignment starts it at
                // 0.
                int alignment = getHorizontalAlign();
                int textWidth = getTextWidth();

                int relativeStart = 0;

                switch ( alignment )
                {
                    case 2:
                        relativeStart = width - leftPad - textWidth;
                        break;

                    case 1:
                    case 4:
                        relativeStart = 0;
                        break;
                }

                if ( x > relativeStart + leftPad
                     && x < relativeStart + leftPad + textWidth ) {
                    return true;
                }
            }
        }

        return false;
    }
    public final String getText()
    {
        return text;
    }

    @Override
    protected final void onKeyDown( int keyCode )
    {
        notifyAction( keyCode );
        super.onKeyDown( keyCode );
    }

    public final Vector getLines()
    {
        return lines;
    }

    public final void setLeftPad( int leftPad )
    {
        this.leftPad = leftPad;
    }

    /**
     * Width of the last line plus 4, which for a single line is that line's width; 0 before layout
     * or with no lines.
     */
    public final int getTextWidth()
    {
        if ( done == false )
            return 0;

        return lines.size() == 0
               ? 0
               : TextMetrics.measureString( ( String ) lines.lastElement() ) + 4;
    }

    public final void setExtraGap( int extraGap )
    {
        this.extraGap = extraGap;
    }

    @Override
    public final int[] getPreferredSize()
    {
        // Each line takes lineHeight + 4, plus extraGap once. With height 12, 3 lines and gap 5
        // that is 16 * 3 + 5 = 53. Before layout() this is one bare line height.
        int height = lines != null
                     ? ( TextMetrics.getLineHeight() + 4 ) * lines.size() + extraGap
                     : TextMetrics.getLineHeight();
        return new int[] { wrapWidth, height };
    }

    @Override
    public final int getTotalHeight()
    {
        // Returns the total text height, by the same formula as getPreferredSize, or 0 before
        // layout().
        return done == false
               ? 0
               : ( TextMetrics.getLineHeight() + 4 ) * lines.size() + extraGap;
    }

    /**
     * The band taken by the last line, including the extraGap that paint adds before it.
     */
    public final int getFooterHeight()
    {
        if ( done == false )
            return 0;

        return lines.size() == 0
               ? 0
               : TextMetrics.getLineHeight() + 4 + extraGap;
    }

    public final int getExtraGap()
    {
        return extraGap;
    }

    @Override
    public final void paint( Graphics g )
    {
        int verticalAlign = getVerticalAlign();
        int horizontalAlign = getHorizontalAlign();

        Theme prefs = GameView.getTheme();

        int width = getWidth();
        int height = getHeight();

        g.resetTypeface();

        // Uses the list set by layout; an empty line is skipped but keeps its slot in the vertical
        // spacing.
        Vector lines = this.lines;
        int lineHeight = TextMetrics.getLineHeight();
        int maxLines = lines.size();
        int totalHeight = ( lineHeight + 4 ) * lines.size() + extraGap;

        for ( int i = 0; i < maxLines; i++ ) {
            String text = ( String ) lines.elementAt( i );

            if ( text != null && text.equals( "" ) )
                continue;

            int y = 0;

            switch ( verticalAlign )
            {
                case 8:
                    y = ( lineHeight + 4 ) * i;
                    break;

                case 16:
                    y = height - totalHeight + ( lineHeight + 4 ) * i;
                    break;

                case 32:
                    y = height / 2 - totalHeight / 2 + ( lineHeight + 4 ) * i;
                    break;
            }

            if ( i == maxLines - 1 )
                y += extraGap;

            int x = 0;

            // Code 1 keeps the first line at leftPad and centres the others, 2 aligns every line
            // to the right edge, and 4 puts the first line at leftPad and the rest at 0.
            switch ( horizontalAlign )
            {
                case 1:
                    if ( i == 0 )
                        x = leftPad;
                    else
                        x = width / 2 - TextMetrics.measureString( text ) / 2;
                    break;

                case 2:
                    x = width - TextMetrics.measureString( text );
                    break;

                case 4:
                    if ( i == 0 )
                        x = leftPad;
                    else
                        x = 0;
                    break;
            }

            if ( !selected ) {
                // A bgColor of 0xff000000 means no background fill.
                if ( bgColor != 0xff000000 ) {
                    if ( linkStyle != 2 ) {
                        g.setColor( bgColor );
                        g.fillRect( x, y,
                                    TextMetrics.measureString( text ),
                                    lineHeight );
                    }
                    else {
                        g.setColor( bgColor );
                        g.fillRect( x, y, width, lineHeight );
                    }
                }

                g.setColor( fgColor );
            }
            else {
                // Selected lines use the theme's active colours, and 0xff000000 here also skips
                // the mark. Style 1 draws a gradient from theme colours 3 and 4 over the text
                // width plus 4; style 2 draws a rectangle across the whole width.
                int color = prefs.getColor( "link.active.bg.color" );

                if ( color != 0xff000000 ) {
                    if ( linkStyle == 1 ) {
                        g.setColor( color );
                        AppSettings.drawGradient( g, 1,
                                                      AppSettings.getThemeColor( 3 ),
                                                      AppSettings.getThemeColor( 4 ),
                                                      x, x + TextMetrics.measureString( text ) + 2 * 2,
                                                      y + 1, y + lineHeight + 1 );
                    }
                    else if ( linkStyle == 2 ) {
                        g.setColor( color );
                        g.drawRectangle( 0, y - 1 + 1, width + 2 * 2, lineHeight + 2 - 2 );
                    }
                }

                g.setColor( prefs.getColor( "link.active.fg.color" ) );
            }

            g.drawString( text, x + 2, y + 1, Graphics.ALIGN_BOTTOM | Graphics.ALIGN_LEFT );
        }

        // The border uses the theme colour and is drawn last, over the lines.
        if ( bordered ) {
            g.setColor( prefs.getColor( "border.color" ) );
            g.drawStrokeRect( 0, 0, width - 1, height - 1 );
        }
    }
}
