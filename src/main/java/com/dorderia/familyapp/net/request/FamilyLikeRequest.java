/*
 * Request body for liking a moment, made of the common request fields plus a nested model holding
 * the moment id.
 */
package com.dorderia.familyapp.net.request;

import com.dorderia.familyapp.net.CFBaseRequest;

public class FamilyLikeRequest extends CFBaseRequest {

    /**
     * model : {"MomentId":"-1"}
     */

    public Model model;

    public static class Model {
        /**
         * MomentId : -1
         */

        public String MomentId;
    }
}
