/*
 * String helpers for showing and sending text: entity decoding, word wrapping measured with
 * TextMetrics, splitting on delimiter characters, URL encoding, and a cursor-based reader. The
 * static methods keep no state, and wrapText builds its lines from the words split returns. An
 * instance reads one string through a shared position: readToken and readUntil consume from it,
 * skipSpaces moves it past blanks, and peekChar and readRest look without moving it, so the order
 * of calls decides what each returns.
 */
package com.DraviVik;

import com.PRIDARA.TextMetrics;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class TextUtil {
  private String text;
  private int pos = 0;

  public TextUtil( String text ) {
    if ( text != null ) {
      this.text = text;
      this.pos = 0;
    }
  }

  /**
   * Only spaces, tabs and newlines are skipped, so a leading carriage return stays; "\t a" gives
   * "a" and an all-blank string gives "".
   */
  public static String trimLeft( String s ) {
    int i;
    for ( i = 0; i < s.length(); ++i ) {
        char ch = s.charAt( i );
      if ( ( ch != ' ' ) && ( ch != '\t' ) && ( ch != '\n' ) ) {
        break;
      }
    }

    return s.substring( i );
  }

  /**
   * Decodes named entities from the shared table and decimal ones, so "&#65;" gives "A". Hex forms
   * and bad numbers are dropped, and unknown names are kept as "&name;". Without keepSpaces every
   * space becomes '+', including spaces inside entities.
   */
  public static String decodeHtml( String text, boolean keepSpaces ) {
    // Leading blanks are dropped first, so they never turn into '+'.
    text = trimLeft( text );
    StringBuffer out = new StringBuffer( text.length() );
    StringBuffer entity = null;
    for ( int i = 0; i < text.length(); ++i ) {
        char ch = text.charAt( i );
      if ( ( !keepSpaces ) && ( ch == ' ' ) ) {
        ch = '+';
      }

      if (ch == '&') {
        // An '&' that never meets ';' is copied back raw together with the characters gathered
        // after it, both here and at the end of the text.
        if (entity != null) {
            out.append("&" + entity.toString());
        }
        entity = new StringBuffer();
      } else if ((ch == ';') && (entity != null)) {
        String name = entity.toString();
        String value = (String)MarkupParser.entities.get( name );
        if ( value != null ) {
          out.append( value );
        }
        else if ( name.startsWith( "#" ) ) {
          try {
            int code = Integer.parseInt( name.substring( 0x1 ) );
            // The cast keeps the low 16 bits, so "#65601" (65601 - 65536 = 65) also gives 'A'.
            out.append( ( char ) code );
          }
          catch ( NumberFormatException e ) {
          }
        }
        else {
          out.append( "&" + name + ";" );
        }

        entity = null;
      }
      else if (entity != null) {
        entity.append(ch);
      } else {
        out.append(ch);
      }
    }

    if (entity != null) {
      out.append("&" + entity.toString());
    }

    return out.toString();
  }

  /**
   * Wraps words into lines. The first line is width wide and every later line is fullWidth wide.
   * Returns an empty list for empty text or for a fullWidth narrower than 'W'. Every line keeps a
   * trailing space except the last. A first word that fits only a full line leaves the first
   * line empty.
   */
  public static Vector wrapText( String text, int width, int fullWidth ) {
    Vector list = new Vector();
    if ( (fullWidth < TextMetrics.measureChar('W')) || (text == null) || (text.length() == 0) ) {
        return list;
    }

    int spaceWidth = TextMetrics.measureString(" ");
    Vector words = split( text, " \n\t\r" );
    StringBuffer line = new StringBuffer();
    int offset = 0;
    int lineWidth = 0;
    for ( int col = 0; col < words.size(); col++ ) {
      String word = ( String ) words.elementAt( col );
      int wordWidth = TextMetrics.measureString( word );
      int nextOffset;
      // A word fits while lineWidth + wordWidth stays below width, where lineWidth counts every
      // placed word plus one space. With width 100, space 5 and words 40, 40, 30, the line reaches
      // 45, then 90, and 90 + 30 = 120 sends the third word to a new line.
      if ( ( lineWidth + wordWidth ) < width ) {
        line.append( word );
        line.append( " " );
        nextOffset = offset;
        lineWidth += spaceWidth + wordWidth;
      } else {
        if ( line.length() > 0x0 ) {
          list.addElement( line.toString() );
          line.delete( 0x0, line.length() );
          // After the first line, every line uses fullWidth as its width.
          width = fullWidth;
        }

        if ( wordWidth <= width ) {
          line.append( word );
          line.append( " " );
          nextOffset = offset;
          lineWidth = spaceWidth + wordWidth;
        }
        else if ( width < fullWidth ) {
          // retry the word on a full-width line
          lineWidth = 0;
          // A word that fits a full line goes on the next line, so the first line stays empty.
          if ( wordWidth <= fullWidth ) {
            list.addElement( "" );
          }
          // Stepping col back replays the same word on the next pass, now against fullWidth.
          --col;
          // offset is the starting x used only when a word is broken by characters; a retry sets
          // it to the width difference, a character break resets it to 0, and a whole word leaves
          // it unchanged.
          nextOffset = fullWidth - width;
          width = fullWidth;
        }
        else {
          // the word is wider than a line: break it by characters
          nextOffset = 0x0;
          StringBuffer chunk = new StringBuffer();
          for ( int ch = 0; ch < word.length(); ++ch ) {
              char letter = word.charAt(ch);
              int letterWidth = TextMetrics.measureChar(letter);
            offset += letterWidth;
            if (offset < width) {
                chunk.append(letter);
            } else {
                list.addElement(chunk.toString());
                chunk.delete(0, chunk.length());
                chunk.append(letter);
                offset = letterWidth;
            }
          }

          word = chunk.toString();
          line.append( word );
          line.append( " " );
          lineWidth = TextMetrics.measureString( word ) + spaceWidth;
        }
      }
      offset = nextOffset;
    }

    if (line.length() > 0) {
        list.addElement(line.toString());
    }
    if (list.size() > 0) {
      int last = list.size() - 1;
      String lastElement = (String) list.elementAt(last);
      // Drops the trailing space that follows the last word.
      list.setElementAt(lastElement.substring(0, lastElement.length() - 1), last);
    }

    return list;
  }

  /**
   * Splits at runs of delimiter characters, a run counting as one break, so with space and newline
   * as delimiters "a \n b" gives ["a", "b"]. Leading delimiters give a first element of " ", and
   * trailing ones add a space to the last word, so "a " gives ["a "]. The text must not be empty,
   * since its first character is read at once; wrapText checks this before calling.
   */
  public static Vector split( String text, String delim ) {
    Vector list = new Vector();
    char[] delimiters = delim.toCharArray();
    StringBuffer buf = new StringBuffer();
    boolean state = containsChar( text.charAt( 0x0 ), delimiters );
    if (state) {
        buf.append(' ');
    }
    boolean temp = false;
    char ch = '\0';
    for ( int i = 0; i < text.length(); ++i ) {
      while ( i < text.length() ) {
        ch = text.charAt( i );
        if ( !containsChar( ch, delimiters ) ) {
          break;
        }
        ++i;
        temp = true;
      }

      if ( temp ) {
        temp = false;
        if ( buf.length() > 0 ) {
          list.addElement( buf.toString() );
          buf = new StringBuffer();
          // The new word starts with the character that ended the delimiter run.
          buf.append( ch );
        }
      } else {
        buf.append( ch );
      }
    }

    if ( buf.length() > 0 && !containsChar( buf.charAt( 0x0 ), delimiters ) ) {
      list.addElement( buf.toString() );
    }

    if ( list.size() > 0 && containsChar( text.charAt( text.length() - 1 ), delimiters ) ) {
        String lastWord = (String) list.lastElement();
      list.removeElementAt( list.size() - 1 );
      list.addElement( lastWord + " " );
    }

    return list;
  }

  private static boolean containsChar( char ch, char[] chars ) {
    for ( int i = 0; i < chars.length;++i ) {
      if ( ch == chars[ i ] ) {
        return true;
      }
    }

    return false;
  }

  /**
   * Keeps ASCII letters, digits and . - * _ and writes every other UTF-8 byte as '%' plus
   * lowercase hex, so a space becomes "%20" and 'é' becomes "%c3%a9". Bytes of 0x80 and above are
   * negative in Java, fail every range test and are masked to 0-255 before formatting.
   */
  public static String urlEncode( String s ) {
    StringBuffer out = new StringBuffer();
    byte[] bytes;
    try {
      bytes = s.getBytes( "UTF-8" );
    }
    catch ( UnsupportedEncodingException e ) {
      bytes = s.getBytes();
    }

    for ( int i = 0x0; i < bytes.length;++i ) {
        byte b = bytes[ i ];
      if ( ( ( b >= 0x30 ) && ( b <= 0x39 ) ) || ( ( b >= 0x41 ) && ( b <= 0x5a ) ) || ( ( b >= 0x61 ) && ( b <= 0x7a ) )
        || ( b == 0x2e ) || ( b == 0x2d ) || ( b == 0x2a ) || ( b == 0x5f ) ) {
        out.append( ( char ) b );
      }
      else {
        int value = b & 0xff;
        out.append( "%" );
        // Pads single-digit values, so 0x0a is written as "%0a".
        if ( value < 0x10 ) {
          out.append( '0' );
        }
        out.append( Integer.toHexString( value ) );
      }
    }

    return out.toString();
  }

  /**
   * Returns the characters before the next delim, then skips that delim and any repeats of it. On
   * "a,,b" from the start, readUntil(',') gives "a" and then "b"; an empty field or the end of the
   * text gives null.
   */
  public final String readUntil( char delim ) {
    StringBuffer buf = new StringBuffer();
    int len = this.text.length();
    while ( ( this.pos != len ) && ( text.charAt( pos ) != delim ) ) {
      buf.append( this.text.charAt( pos++ ) );
    }

    if ( this.pos < len ) {
      do {
        ++pos;
      }
      while ( ( this.pos < len ) && ( this.text.charAt( this.pos ) == delim ) );
    }

    return buf.length() == 0 ? null : buf.toString();
  }

  public final void skipSpaces() {
    while ( pos < this.text.length() ) {
        char ch = this.text.charAt(pos);
      if ( ( ch == ' ' ) || ( ch == '\t' ) || ( ch == '\n' ) ) {
        ++this.pos;
      } else {
        break;
      }
    }
  }

  /**
   * '\0' marks the end of the text, so a NUL character inside it also reads as the end for
   * readToken.
   */
  public final char peekChar() {
      if ( this.pos < this.text.length() )
          return this.text.charAt(this.pos);
          return '\0';
  }

  /**
   * Skips blanks, then takes characters up to the next space, tab or newline, leaving the position
   * on that blank; returns null once the text is used up.
   */
  public final String readToken() {
    skipSpaces();
    String token = null;
    if (peekChar() != '\0') {
        int start = this.pos;
        ++this.pos;
        while ( pos < text.length() ) {
          char ch = text.charAt( pos );
          if ( ( ch == ' ' ) || ( ch == '\t' ) || ( ch == '\n' ) ) {
            break;
          }

          ++this.pos;
        }

        token = this.text.substring( start, pos );
    }

    return token;
  }

  /**
   * Returns everything from the position on without moving it, or null at the end.
   */
  public final String readRest() {
    String rest = null;
    if ( this.pos < this.text.length() ) {
      rest = this.text.substring(this.pos);
    }

    return rest;
  }
}
