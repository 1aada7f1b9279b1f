/*
 * Answer to the registerJChat call of IAddressBookService.
 */
package chat.model;

/**
 * The answer to the chat registration: data 0 when the user is registered. A failed answer
 * carries no data, so the -1 it starts with stays.
 */
public class ChatRegisterResponse extends BaseResponse {

    /**
     * The field initialiser runs at construction, so -1 remains unless the answer fills in data.
     */
    private int data = -1;

    public int getData() {
        return data;
    }
}
