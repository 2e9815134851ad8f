// Stand-in for the LINE SDK's LineApiResponse (only isSuccess).
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final boolean success;

    public LineApiResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
