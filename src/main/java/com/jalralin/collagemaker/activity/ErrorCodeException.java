/*
 * Checked exception that carries an integer error code, readable through getErrorCode, and puts
 * both the code and the message text into its exception message.
 */
package com.jalralin.collagemaker.activity;

public final class ErrorCodeException extends Exception {
    private int errorCode;
    private String errMsg = "";

    public ErrorCodeException(int errorCode, String errMsg) {
        super("Error occurred: " + errorCode + " /errMsg:" + errMsg);
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
