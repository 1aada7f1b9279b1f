/*
 * Answer to chat/parents, with the parent entries nested under data.result2. ChatAddressBookView
 * checks the response, data and result2 for null before it lists the names.
 */
package chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The parents of one class, by the chat user name and app key they registered.
 */
public class ChatParentResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<Result2Bean> result2;

        public List<Result2Bean> getResult2() {
            return result2;
        }

        /**
         * One parent entry: userId and appkey identify the chat user, and name is the text the
         * address book shows.
         */
        public static class Result2Bean implements Serializable {

            private String userId;
            private String appkey;
            private String name;

            public String getUserId() {
                return userId;
            }

            public String getAppkey() {
                return appkey;
            }

            public String getName() {
                return name;
            }
        }
    }
}
