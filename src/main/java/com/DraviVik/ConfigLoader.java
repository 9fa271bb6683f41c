/*
 * Reads each server response fully into memory, runs it through MarkupParser and copies what it
 * finds into static fields of this class, ServerApi, AppSettings and MainView, so callers read the
 * results there once the call returns. loadConfig takes its values from the attributes of start
 * tags. loadLogin and loadLoginWithNick take element text, giving each TEXT event to the tag
 * opened most recently. loadResource does no parsing and passes the raw bytes to a background
 * worker chosen by the theme mode. readAll is the shared step that drains the stream before any of
 * this starts.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses server responses. Each body is read fully into memory and then walked token by token.
 * START_TAG carries a tag name, TEXT carries text, END_TAG clears the current tag and
 * END_DOCUMENT ends the loop.
 */
public final class ConfigLoader {
  /**
   * Set from the first attribute of a go tag, so the last such tag wins; loadConfig clears it
   * first, so it stays null for a response without one.
   */
  public static String goUrl = null;
  public static String serverHost;

  /**
   * Copies the stream in 2048-byte chunks until read reports the end with a negative count; the
   * stream is left open for the caller.
   */
  static ByteArrayOutputStream readAll( InputStream in ) throws IOException {
    byte[] buffer = new byte[ 0x800 ];
    ByteArrayOutputStream bout = new ByteArrayOutputStream( buffer.length );
    while ( true ) {
      int n = in.read( buffer );
      if ( n < 0 ) {
        break;
      }
      bout.write( buffer, 0x0, n );
    }
    return bout;
  }

  /**
   * Returns true only when a server tag set ServerApi.baseUrl. Both URLs are cleared first so that
   * a value left from an earlier response cannot make a failed one look successful.
   */
  public static boolean loadConfig( DataInputStream in ) {
    MarkupParser parser = new MarkupParser();
    goUrl = null;
    ServerApi.baseUrl = null;

    try {
      ByteArrayOutputStream bout;
      if ( in != null ) {
        bout = readAll( in );
      } else {
        bout = null;
      }
      if ( bout == null ) {
        return false;
      }

      parser.setInput( new ByteArrayInputStream( bout.toByteArray() ), null );

      while ( true ) {
        int eventCode = parser.next();
        if ( eventCode == XmlPullParser.START_TAG ) {
            // Names are lowercased, so Server and SERVER match too; the attributes below are read
            // by position, not by name.
            String currentTagName = parser.getName().toLowerCase();
            if ((currentTagName != null) && (currentTagName.equals("server"))) {
                ServerApi.baseUrl = parser.getAttributeValue(0);
            } else if ((currentTagName != null) && (currentTagName.equals("channel"))) {
                // A channel is added only when the data store exists and the first attribute is a
                // non-empty name; the second attribute becomes its action target.
                ChapterStrip channels = GameView.getDataStore();
                String channelName = parser.getAttributeValue(0);

                if ((channels != null) && (channelName != null) && (!channelName.equals("")))
                {
                    ReaderScreen channel = new ReaderScreen(channels, channelName);
                    channel.setActionTarget(parser.getAttributeValue(1));
                    channels.addItem(channel);
                }
            } else if ((currentTagName != null) && (currentTagName.equals("ver"))) {
                String platform = parser.getAttributeValue(0);

                // Entries for other platforms are skipped, so only the ver tag matching
                // AppSettings.getPlatform changes settings.
                if ((platform != null) && (platform.equals(AppSettings.getPlatform()))) {
                    // For example "3" marks ready with ad mode 3, "-1" marks not ready and keeps
                    // the old ad mode, "-2" marks ready with ad mode 2, and "-5" changes nothing.
                    // A non-numeric value throws and ends the parse through the catch below.
                    int adMode = Integer.parseInt(parser.getAttributeValue(1));

                    if (adMode >= 0) {
                        AppSettings.setReady(true);
                        AppSettings.setAdMode(adMode);
                    } else if (adMode == -1) {
                        AppSettings.setReady(false);
                    } else if (adMode == -2) {
                        AppSettings.setReady(true);
                        AppSettings.setAdMode(2);
                    }

                    // Only the exact string "1" requires an update; any other value clears the
                    // flag.
                    if (parser.getAttributeValue(2).equals("1")) {
                        AppSettings.setUpdateRequired(true);
                    } else {
                        AppSettings.setUpdateRequired(false);
                    }

                    AppSettings.setTapInterval(Integer.parseInt(parser.getAttributeValue(3)));
                    AppSettings.setPingInterval(Integer.parseInt(parser.getAttributeValue(4)));
                }
            } else if ((currentTagName == null) || (!currentTagName.equals("recommend"))) {
              if ((currentTagName != null) && (currentTagName.equals("go")))
                goUrl = parser.getAttributeValue(0);
            }
        }
        else if (eventCode == XmlPullParser.END_DOCUMENT) {
          return ServerApi.baseUrl != null;
        }
      }
    }
    catch (Exception e) {
      // A malformed body or a missing attribute stops parsing, but the result still counts as
      // loaded if a server tag was read before the failure.
      return ServerApi.baseUrl != null;
    }
  }

  /**
   * Returns true and stores the credentials only when both uid and pwd text are non-empty at the
   * end of the document. A msg text becomes the status message even when login fails, and a
   * repeated tag keeps its last text.
   */
  public static boolean loadLogin( DataInputStream in ) {
    MarkupParser parser = new MarkupParser();

    try {
        ByteArrayOutputStream bout;
      if ( in != null ) {
        bout = readAll( in );
      } else {
        bout = null;
      }
      if ( bout == null ) {
        return false;
      }

      parser.setInput( new ByteArrayInputStream( bout.toByteArray() ), null );
      String userId = null;
      String password = null;
      String currentTagName = null;
      while ( true ) {
        int eventCode = parser.next();
        if ( eventCode == XmlPullParser.START_TAG ) {
            currentTagName = parser.getName().toLowerCase();
        } else if ( eventCode == XmlPullParser.TEXT ) {
          if ((currentTagName != null) && (currentTagName.equals("uid"))) {
              userId = parser.getText().trim();
          }else if ((currentTagName != null) && (currentTagName.equals("pwd"))) {
              password = parser.getText().trim();
          }else if ((currentTagName != null) && (currentTagName.equals("msg"))) {
              String msg = parser.getText().trim();
              if ((msg != null) && (!msg.equals(""))) {
                  MainView.statusMessage = msg;
              }
          }
        } else if ( eventCode == XmlPullParser.END_TAG ) {
          // Clearing the tag keeps whitespace text between elements from overwriting the last
          // value read.
          currentTagName = null;
        }
        else if (eventCode == XmlPullParser.END_DOCUMENT) {
        if ((userId == null) || (userId.equals("")) || (password == null) || (password.equals(""))) {
            // Missing credentials leave the loop and reach the false return after the try.
            break;
          }
          AppSettings.userId = userId;
          AppSettings.password = password;
          return true;
        }
      }
    }
    catch (Exception e) {
      return false;
    }

    return false;
  }

  /**
   * Same walk as loadLogin with two additions: nick text is written to AppSettings.nickName as
   * soon as it is read, even if login then fails, and on success the user id is passed to
   * AppSettings.saveUserInfo.
   */
  public static boolean loadLoginWithNick( DataInputStream in )
  {
    MarkupParser parser = new MarkupParser();

    try {
        ByteArrayOutputStream bout;
      if ( in != null ) {
        bout = readAll( in );
      } else {
        bout = null;
      }
      if ( bout == null ) {
        return false;
      }
      parser.setInput( new ByteArrayInputStream( bout.toByteArray() ), null );
      String userId = null;
      String password = null;
      String currentTagName = null;
      while ( true ) {
        int eventCode = parser.next();
        if ( eventCode == XmlPullParser.START_TAG ) {
          currentTagName = parser.getName().toLowerCase();
        } else if ( eventCode == XmlPullParser.TEXT ) {
            if ((currentTagName != null) && (currentTagName.equals("uid")))
                userId = parser.getText().trim();
            else if ((currentTagName != null) && (currentTagName.equals("pwd")))
                password = parser.getText().trim();
            else if ((currentTagName != null) && (currentTagName.equals("nick")))
                AppSettings.nickName = parser.getText().trim();
            else if ((currentTagName != null) && (currentTagName.equals("msg"))) {
                String msg = parser.getText().trim();
                if ((msg != null) && (!msg.equals("")))
                    MainView.statusMessage = msg;
            }
        }
        else if ( eventCode == XmlPullParser.END_TAG ) {
          currentTagName = null;
        }
        else if (eventCode == XmlPullParser.END_DOCUMENT) {
        if ((userId == null) || (userId.equals("")) || (password == null) || (password.equals(""))) {
            break;
          }
          AppSettings.userId = userId;
          AppSettings.password = password;

          AppSettings.saveUserInfo(userId);

          return true;
        }
      }
    }
    catch (Exception e) {
      return false;
    }

    return false;
  }

  /**
   * The theme mode is reset to 0 before the body is handled, so it applies to one response only.
   * Mode 1 decodes the body as the cover image and passes the bytes to a background saver, while
   * an empty body returns false. Mode 2 passes the bytes to a background loader. Any other mode, a
   * null stream or an exception returns false.
   */
  public static boolean loadResource(DataInputStream in) {
      boolean loaded = true;
    try {
      if ( in != null ) {
        new PreferenceStore();
        int mode = AppSettings.getThemeMode();
        // The reset comes before reading, so even a read that throws leaves the mode cleared and
        // the next response is not handled as an image.
        AppSettings.setThemeMode( 0x0 );
          ByteArrayOutputStream bout = readAll( in );
        if ( mode == 0x1 ) {
          byte[] bytes = bout.toByteArray();
          int len = bytes.length;
          if ( len > 0 ) {
            // The image is decoded on the calling thread; the decoder, the saver and the loader
            // below each get their own array, since toByteArray returns a fresh copy on every
            // call.
            AppSettings.setCoverImage( BitmapImage.fromBytes( bout.toByteArray(), 0, len ) );
            byte[] temp = bout.toByteArray();
            ImageSaver saver = new ImageSaver( temp );
            saver.start();
            loaded = true;
          }
          else {
            loaded = false;
          }
        }
        else if ( mode == 0x2 ) {
          byte[] temp = bout.toByteArray();
          CoverImageLoader loader = new CoverImageLoader( temp );
          loader.start();
          loaded = true;
        }
        else {
          loaded = false;
        }
      }
      else {
        loaded = false;
      }
    }
    catch ( Exception e )
    {
      return false;
    }
    return loaded;
  }
}
