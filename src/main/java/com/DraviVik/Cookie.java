/*
 * Turns one Set-Cookie string into a name, a value and attributes, and answers whether the cookie
 * applies to a given host and request path. splitCookies cuts a header line carrying several
 * cookies into such strings, and the constructor parses each one together with the host that sent
 * it. domainMatches serves both sides: the constructor uses it to accept a domain attribute, and
 * matches uses it to test a request host. Equality looks only at name, domain and path, so value
 * and expiry play no part.
 */
package com.DraviVik;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One cookie parsed from a Set-Cookie value, matched by domain (whole labels) and path prefix.
 */
public final class Cookie
{
    /**
     * Lowercase month prefixes; the parser lowercases the month token and takes the first entry
     * that starts with it, so the index found is the Calendar month.
     */
    private static String[] months = {
        "jan", "feb", "mar", "apr", "may", "jun",
        "jul", "aug", "sep", "oct", "nov", "dec"
    };

    /**
     * Capitalized three-letter day names that splitCookies looks for at the end of each
     * comma-separated piece.
     */
    private static String[] weekdays = {
        "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"
    };

    private String name;
    private String value;
    private String domain =  null;
    private String cookiePath =  null;
    /**
     * Stays null when no expires attribute is present or when it fails to parse.
     */
    private Date expires = null;
    private boolean secure = false;

    private Cookie()
    {}

    public Cookie( String raw, String host )
    {
        // Segment 0 is name=value and each later segment is one attribute; if split returns no
        // segments, every field keeps its initial value.
        Vector parts = TextUtil.split( raw, ";" );

        if ( parts.size() > 0 ) {
            String cookie = ( String ) parts.elementAt( 0 );

            int index = cookie.indexOf( '=' );

            // A first segment without '=' is no cookie: the constructor throws, and the caller
            // skips it.
            if ( index != -1 ) {
                // Only the first '=' splits, so a value may itself contain '='.
                name = cookie.substring( 0, index ).trim();

                value = cookie.substring( index + 1 ).trim();

                for ( int i = 1; i < parts.size(); i++ ) {
                    cookie = ( String ) parts.elementAt( i );

                    index = cookie.indexOf( '=' );

                    String key;
                    String val;

                    // A bare attribute such as secure gets its own lowercased name as both key and
                    // value; keys are lowercased so that Path and PATH match alike, while values
                    // keep their case.
                    if ( index == -1 ) {
                        key = cookie.trim().toLowerCase();
                        val = key;
                    }
                    else {
                        key = cookie.substring( 0, index ).trim().toLowerCase();
                        val = cookie.substring( index + 1 ).trim();
                    }

                    if ( key.length() == 0 )
                        continue;

                    // A later path or accepted domain replaces an earlier one, and unknown keys
                    // fall through every branch and are ignored.
                    if ( key.equals( "path" ) )
                        cookiePath = val;

                    // A domain that the sending host is not in is ignored.
                    else if ( key.equals( "domain" ) && domainMatches( host, val ) )
                        domain = val;

                    else if ( key.equals( "expires" ) ) {
                        Vector dateParts = TextUtil.split( val, " " );

                        // Fewer than three space-separated tokens cannot give both a date and a
                        // time, so the attribute is skipped.
                        if ( dateParts.size() < 3 )
                            continue;

                        String date;
                        String time;

                        try {
                            // Four or more tokens are read as day, month, year and time, which is
                            // the form left after splitCookies drops the weekday, and are rejoined
                            // with '-' so both forms parse alike; with three tokens the first is
                            // already day-month-year and the second is the time.
                            if ( dateParts.size() > 3 ) {
                                date = dateParts.elementAt( 0 ) + "-" + dateParts.elementAt( 1 ) + "-" + dateParts.elementAt( 2 );
                                time = ( String ) dateParts.elementAt( 3 );
                            }
                            else {
                                date = ( String ) dateParts.elementAt( 0 );
                                time = ( String ) dateParts.elementAt( 1 );
                            }

                            // Fields are set in GMT, so the resulting Date is the stated GMT
                            // instant.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

                            Vector fields = TextUtil.split( date, "-" );
                            cal.set( Calendar.YEAR, Integer.parseInt( ( String ) fields.elementAt( 2 ) ) );
                            String monthName = ( ( String ) fields.elementAt( 1 ) ).toLowerCase();

                            int month;
                            for ( month = 0; month < months.length; month++ )
                                if ( months[month].startsWith( monthName ) )
                                    break;

                            cal.set( Calendar.MONTH, month );
                            cal.set( Calendar.DATE, Integer.parseInt( ( String ) fields.elementAt( 0 ) ) );

                            fields = TextUtil.split( time, ":" );
                            cal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( ( String ) fields.elementAt( 0 ) ) );
                            cal.set( Calendar.MINUTE, Integer.parseInt( ( String ) fields.elementAt( 1 ) ) );
                            cal.set( Calendar.SECOND, Integer.parseInt( ( String ) fields.elementAt( 2 ) ) );

                            expires = cal.getTime();
                        }
                        catch ( Exception e ) {
                            // A failure such as a short field list or a non-number skips only this
                            // attribute and leaves expires as it was.
                            continue;
                        }

                    }

                    else if ( key.equals( "secure" ) )
                        secure = true;
                }

                // These defaults run after all attributes, so an explicit path or an accepted
                // domain always wins.
                if ( cookiePath == null )
                    cookiePath = "/";

                // Without a domain the cookie belongs to the sending host.
                if ( domain == null )
                    domain = host;
            }
            else
                throw new IllegalArgumentException( raw );
        }
    }

    /**
     * A host is in a domain that is the host itself or ends it after a dot; a leading dot on the
     * domain is ignored.
     */
    private static boolean domainMatches( String host, String domain )
    {
        // Example: host "w.a.b" with domain ".a.b" gives d "a.b" and matches by the suffix ".a.b",
        // while host "xa.b" does not, because the dot is part of the suffix.
        String d = domain.startsWith( "." ) ? domain.substring( 1 ) : domain;
        return host.equals( d ) || host.endsWith( "." + d );
    }

    /**
     * Pieces come from TextUtil.readUntil at each comma until it returns null. A piece ending in a
     * day name, such as "x=1; expires=Thu" before ", dd Mon yyyy ...", loses that name and is
     * merged with the next piece, so both the day name and the comma are dropped and the
     * constructor sees four or more date tokens.
     */
    public static Vector splitCookies( String line )
    {
        Vector cookies = new Vector();
        TextUtil reader = new TextUtil( line );
        StringBuffer current = new StringBuffer();

        while ( true ) {
            String part = reader.readUntil( ',' );

            if ( part == null )
                break;

            boolean inDate = false;

            for ( int i = 0; i < weekdays.length; i++ ) {
                if ( part.endsWith( weekdays[i] ) ) {
                    part = part.substring( 0, part.length() - weekdays[i].length() );
                    inDate = true;
                    break;
                }
            }

            current = current.append( part );

            // a part ending in a weekday belongs to a date and continues in the next part
            if ( inDate )
                continue;

            cookies.addElement( current.toString() );
            current = new StringBuffer();
        }

        return cookies;
    }

    public final String getValue()
    {
        return value;
    }

    /**
     * The domain tested is the accepted attribute or else the sending host; the path test is a
     * plain string prefix, so a cookie path "/ab" also matches "/abc".
     */
    public final boolean matches( String host, String path )
    {
        if ( !domainMatches( host, domain ) )
            return false;
        if ( !path.startsWith( cookiePath ) )
            return false;

        return true;
    }

    public final Date getExpires()
    {
        return expires;
    }

    public final boolean isSecure()
    {
        return secure;
    }

    /**
     * Two cookies with the same name, domain and path are equal even when value, expiry or secure
     * differ.
     */
    @Override
    public final boolean equals( Object o )
    {
        if ( o instanceof Cookie ) {
            Cookie c = ( Cookie ) o;
            return c.name.equals( name )
                   && c.domain.equals( domain )
                   && c.cookiePath.equals( cookiePath );
        }

        return false;
    }

    /**
     * Gives only the name=value pair, without any attributes.
     */
    @Override
    public final String toString()
    {
        return name + "=" + value;
    }
}
