/*
 * Holds a channel's ids, service name, public flag, type and update time, filled from a JSON
 * object by initChannelInfoWithJson. That method runs the base fromJson first, then overrides
 * serviceName and publicState from the keys name and public.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONObject;

public class ChannelInfo extends BaseModel{

    String channel_id;
    String customer_id;
    String owner_id;
    String serviceName;
    Boolean publicState;
    String type;
    String update_at;

    public ChannelInfo(SNManager sm){
        super(sm);
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public Boolean getPublicState() {
        return publicState;
    }

    public void setPublicState(Boolean publicState) {
        this.publicState = publicState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    /**
     * Any exception is printed and swallowed, leaving whatever was set so far. Because name is
     * read before public, a missing name key throws before publicState is set; for example,
     * {"public":true} leaves publicState as fromJson left it.
     */
    public void initChannelInfoWithJson(JSONObject dic){
        try {

            this.fromJson(dic);
            // When the util check rejects the name, serviceName keeps the value fromJson gave it.
            if($.util.strIsNotNullOrEmpty(dic.getString("name"))) {
                this.setServiceName(dic.getString("name"));
            }

            // org.json getBoolean accepts a boolean or the strings true/false in any case, and
            // throws otherwise.
            this.setPublicState(dic.getBoolean("public"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
