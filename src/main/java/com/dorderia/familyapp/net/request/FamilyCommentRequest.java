/*
 * Request body for posting a comment on a moment. It inherits the common request fields and nests
 * the moment id, reply comment id, comment text and audio URL in Model.
 */
package com.dorderia.familyapp.net.request;

import com.dorderia.familyapp.net.CFBaseRequest;

public class FamilyCommentRequest extends CFBaseRequest {

    /**
     * Model : {"MomentId":"-1","ReplyCommentId":"-1","Comment":"test comment","AudioCommentURL":"string"}
     */

    public Model Model;

    public static class Model {
        /**
         * MomentId : -1
         * ReplyCommentId : -1
         * Comment : test comment
         * AudioCommentURL : string
         */

        public String MomentId;
        public String ReplyCommentId;
        public String Comment;
        public String AudioCommentURL;
    }
}
