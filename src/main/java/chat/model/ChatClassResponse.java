/*
 * Answer to chat/classes: a list of classes, each with an id and a name. ChatAddressBookView shows
 * the name and sends the id as classid to fetch that class's parents.
 */
package chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The classes of one school.
 */
public class ChatClassResponse extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String classId;
        private String className;

        public String getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }
    }
}
