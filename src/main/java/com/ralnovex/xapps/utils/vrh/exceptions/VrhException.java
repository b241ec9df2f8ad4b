package com.ralnovex.xapps.utils.vrh.exceptions;

/**
 * Exception carrying an http status code.
 * 
 */
public class VrhException extends Exception {

    /**
     * Keep this value while the fields stay compatible, otherwise previously serialized instances
     * can no longer be read.
     */
    private static final long serialVersionUID = 3888347433837580730L;

    /**
     *  The http response code 422 (Unprocessable Entity)
     */
    public static final int SC_UNPROCESSABLE_ENTITY = 422;

    /**
     * An integer http status code
     */
    private final int statusCode;

    /**
     * Creates an exception based on http status code.
     * 
     * @param statusCode
     *            the http status code
     */
    public VrhException(final int statusCode) {
        // No message is set here, so getMessage() returns null and only the status code describes
        // the failure.
        this.statusCode = statusCode;
    }

    /**
     * Instantiates a new VrhException (which default to SC_INTERNAL_SERVER_ERROR).
     *
     * @param message an error message
     */
    public VrhException(final String message) {

        super(message);
        // Without an explicit status the failure is reported as 500; use the status code
        // constructors for client errors such as 400 or 422.
        this.statusCode = javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    }

    /**
     * Instantiates a new VrhException (which default to SC_INTERNAL_SERVER_ERROR).
     *
     * @param message an error message
     * @param e an exception to be wrapped
     */
    public VrhException(final String message, final Exception e) {

        super(message, e);
        // The wrapped exception is kept as the cause, but its own status, if any, is not taken
        // over; this one is always 500.
        this.statusCode = javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    }

    /**
     * Instantiates a new VrhException with explicit http status code.
     *
     * @param statusCode the corresponding http status code
     * @param message an error message
     */
    public VrhException(final int statusCode, final String message) {

        super(message);
        this.statusCode = statusCode;
    }

    /**
     * Instantiates a new VrhException with explicit http status code.
     *
     * @param statusCode the corresponding http status code
     * @param message an error message
     * @param e an exception to be wrapped
     */
    public VrhException(final int statusCode, final String message, final Exception e) {

        super(message, e);
        this.statusCode = statusCode;
    }

    /**
     * Gets the http status code matching this exception
     *
     * @return the http status code
     */
    public int getStatusCode() {
        return this.statusCode;
    }
}
