/*
 * Carries the nonzero code of the server's answer, while the server's message becomes getMessage.
 */
package com.norribex.network;

/**
 * 服务器错误: the code and message of a refused request.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
