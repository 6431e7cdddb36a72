// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the upload strategy: the server's and the user's switch for user events.
package com.tencent.feedback.common.strategy;

public class UploadStrategyBean {

    private boolean userEventServerOpen = true;
    private boolean userEventUserOpen = true;

    public boolean isUserEventServerOpen() {
        return userEventServerOpen;
    }

    public void setUserEventServerOpen(boolean open) {
        userEventServerOpen = open;
    }

    public boolean isUserEventUserOpen() {
        return userEventUserOpen;
    }

    public void setUserEventUserOpen(boolean open) {
        userEventUserOpen = open;
    }
}
