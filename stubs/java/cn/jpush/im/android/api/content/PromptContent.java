// Stand-in for the JMessage SDK API (the SDK can't be had): a notice shown in a conversation, such as a taken-back message.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class PromptContent extends MessageContent {

    public enum PromptType {
        message_retract
    }

    private String promptText;

    /**
     * The prompt type is dropped here; the SDK's PromptContent keeps it for getPromptType.
     */
    public PromptContent(String promptText, PromptType promptType) {
        super(ContentType.prompt);
        this.promptText = promptText;
    }

    public String getPromptText() {
        return promptText;
    }
}
