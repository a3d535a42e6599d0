package com.quateria.smartsocket.rev;

/**
 * Common part of every answer from the cloud and from the command server: the result code
 * (0 success, other values see util/ResultCode).
 */
public class Result {
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
