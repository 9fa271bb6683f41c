/*
 * Extends NamedValue with a path taken from the param argument, an optional FormRequest listener
 * given by the second constructor, and state flags with defaults; isDone reports the done flag,
 * which starts false.
 */
package com.DraviVik;

import com.PRIDARA.NamedValue;

public final class Task extends NamedValue
{
    public static final int TYPE_LINK = 1;
    public static final int TYPE_FORM = 2;

    private String  subtitle = null;

    private boolean selected = false;
    private boolean enabled = true;
    private int     priority = 5;
    private boolean done = false;

    public String    path;
    private FormRequest listener;

    public Task( String text, int status, String param )
    {
        super( text, status );
        this.path = param;
    }

    public Task( String text, int status, String param, FormRequest listener )
    {
        super( text, status );
        this.path = param;
        this.listener = listener;
    }

    public final boolean isDone()
    {
        return done;
    }
}
