package com.fenlemex.funmoney.bean;

/**
 * A failed call's message and code (2: refused by the server, 3: unreadable reply).
 */
public class ErrorMessage {

    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
