package com.velnenor.trackidcommon.util;

/**
 * Constants for mime types
 */
public class MimeConstants {

    /**
     * The mime type of plain text.
     */
    public static final String MIME_TYPE_PLAIN_TEXT = "text/plain";

}
