/*
 * Declares no fields, so BaseModel.fromJson finds nothing to fill on it.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

/**
 * The "cas" node of a moment, kept as parsed by fromJson; no screen reads its fields.
 */
public class CasInfo extends BaseModel {

    public CasInfo(SNManager $) {
        super($);
    }
}
