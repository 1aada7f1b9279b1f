/*
 * Bare model with a factory method, a prop manager obtained at construction, and a provider list
 * that is static, so every instance shares one list.
 */
package com.dorderia.familyapp.models;

import chat.model.ProviderResponse;

import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.sn.main.SNManager;

import java.util.List;

public class AddressBookModel extends BaseModel{

    transient IAppPropManager appPropManager = ManagerFactory.instance($).createAppPropManager();
    static  List<ProviderResponse.DataBean> providerList;

    public AddressBookModel(SNManager sm){
        super(sm);
    }

    public static AddressBookModel instance(SNManager sm) {

        return new AddressBookModel(sm);
    }

}
