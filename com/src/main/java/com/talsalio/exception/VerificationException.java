/*
 * Checked exception carrying the text of failed annotation verification checks.
 */
package com.talsalio.exception;

public class VerificationException extends Exception {

    private static final long serialVersionUID = -5481439031943850212L;

    public VerificationException(String msg) {
        super(msg);
    }
}
