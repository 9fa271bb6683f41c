package com.DraviVik;

public final class HtmlParseException extends Exception {
    private int startColumn;
    private int endColumn;
    private Throwable cause;

    public HtmlParseException(String detailMessage, MarkupParser position, Throwable cause) {
        // Each part is skipped when null, so three null arguments give an empty message.
        super(new StringBuilder().append(detailMessage == null ? "" : detailMessage + " ").
            append(position == null ? "" : "(position:" + position.getIndex() + ") ").
            append(cause == null ? "" : "caused by: " + cause.toString()).toString());
        // Both columns stay -1 when no position is given.
        this.startColumn = -1;
        this.endColumn = -1;

        if (position != null) {
            this.startColumn = position.getStartColumn();
            this.endColumn = position.getEndColumn();
        }

        this.cause = cause;
    }

    @Override
    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
        } else {
            // Prints the cause's trace instead of this one. Locking System.err keeps it from
            // interleaving with other threads that also lock it.
            synchronized (System.err) {
                this.cause.printStackTrace();
            }
        }
    }
}
