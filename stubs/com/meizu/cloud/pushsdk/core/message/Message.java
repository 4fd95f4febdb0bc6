// Stand-in for the push SDK core's message (the SDK itself is not served): a small working
// replacement written from SessionChecker's calls. Carries one pushed message's content.
package com.meizu.cloud.pushsdk.core.message;

public class Message {
    private final String content;

    public Message(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Message[" + content + "]";
    }
}
