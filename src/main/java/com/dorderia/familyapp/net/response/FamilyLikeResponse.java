/*
 * Response to a like, extending the base response with data that gives a users string and a count.
 */
package com.dorderia.familyapp.net.response;

import com.dorderia.familyapp.net.CFBaseResponse;

public class FamilyLikeResponse extends CFBaseResponse {

    /**
     * data : {"users":"string","count":0}
     */

    public Data data;

    public static class Data {
        /**
         * users : string
         * count : 0
         */

        public String users;
        public int count;
    }
}
