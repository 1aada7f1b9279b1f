/*
 * Describes one class a child is in. It carries the child's ids and class-specific name, the class
 * id, name and description, and the provider and customer ids and names. It also holds a selected
 * flag and a first flag. All fields have plain accessors with no validation.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class ChildClass extends BaseModel{

    /**
     * Both flags start as false rather than null, so unboxing them does not throw unless a caller
     * later stores null.
     */
    Boolean hasSelected =false;
    Boolean isFirst =false;
    String paChildId;
    String classChildName;
    String childId;
    String classId;
    String className;
    String description;
    String providerId;
    String providerName;
    String customerId;
    String customerName;

    public ChildClass(SNManager sm){
        super(sm);
    }

    /**
     * Returns the boxed value as stored, so a null passed to setHasSelected comes back as null.
     */
    public Boolean getHasSelected() {
        return hasSelected;
    }

    public void setHasSelected(Boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    public String getClassChildName() {
        return classChildName;
    }

    public void setClassChildName(String classChildName) {
        this.classChildName = classChildName;
    }

    /**
     * The accessors for isFirst are named getFirst and setFirst, not getIsFirst; the hasSelected
     * pair keeps the field name.
     */
    public Boolean getFirst() {
        return isFirst;
    }

    public void setFirst(Boolean first) {
        isFirst = first;
    }

    public String getPaChildId() {
        return paChildId;
    }

    public void setPaChildId(String paChildId) {
        this.paChildId = paChildId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
