/*
 * Answer to chat/providers: the user's schools, each with an id, a name and a logo.
 * ProviderAdapter lists the names and treats a null data list as empty.
 */
package chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The schools (providers) of the user.
 */
public class ProviderResponse extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String providerId;
        private String providerName;
        private String logo;

        public String getProviderId() {
            return providerId;
        }

        public String getProviderName() {
            return providerName;
        }

        public String getLogo() {
            return logo;
        }
    }
}
