/*
 * Parse error whose message joins the detail, the parser's position description and the cause's
 * text, leaving out any part that is null; line and column are taken from the parser. When there
 * is a cause, printStackTrace prints the cause's trace instead of its own.
 */
package com.DraviVik;

public final class HtmlParseException extends Exception {
    private int lineNumber;
    private int columnNumber;
    private Throwable cause;

    public HtmlParseException(String detailMessage, MarkupParser position, Throwable cause) {
        super(new StringBuilder().append(detailMessage == null ? "" : detailMessage + " ").
            append(position == null ? "" : "(position:" + position.getPositionDescription() + ") ").
            append(cause == null ? "" : "caused by: " + cause.toString()).toString());
        // Line and column stay -1 when no position is given.
        this.lineNumber = -1;
        this.columnNumber = -1;

        if (position != null) {
            this.lineNumber = position.getLineNumber();
            this.columnNumber = position.getColumnNumber();
        }

        this.cause = cause;
    }

    @Override
    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
        } else {
            // Locking System.err keeps the cause's trace in one piece against other writers that
            // lock it too.
            synchronized (System.err) {
                this.cause.printStackTrace();
            }
        }
    }
}
