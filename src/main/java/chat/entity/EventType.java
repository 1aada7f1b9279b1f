/*
 * createConversation is the only constant, and MainController is what reacts to it.
 */
package chat.entity;

/**
 * What an Event on the SDK's EventBus tells the chat screens.
 */
public enum EventType {
    createConversation
}
