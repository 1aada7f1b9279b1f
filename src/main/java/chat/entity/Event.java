/*
 * An immutable chat event carrying a type and an optional conversation, built only through its
 * Builder. MainController reloads its conversation list when it receives one of type
 * createConversation that has a conversation set.
 */
package chat.entity;

import cn.jpush.im.android.api.model.Conversation;

/**
 * A chat event posted on the SDK's EventBus, e.g. a conversation that was just created.
 */
public class Event {

    private EventType type;
    private Conversation conversation;

    private Event(Builder builder) {
        this.type = builder.type;
        this.conversation = builder.conversation;
    }

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Fields that are never set stay null, so build() can return an Event with no type.
     * MainController's type check fails for such an event, and it is ignored.
     */
    public static class Builder {

        private EventType type;
        private Conversation conversation;

        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Event build() {
            return new Event(this);
        }
    }
}
