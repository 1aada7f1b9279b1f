/*
 * Holds app settings (language, a Chinese flag, device name, story and html version numbers and a
 * Spanish flag) plus a class-wide copy of the stored Cache. getCurrentCache and isChinese fill
 * that copy lazily from the prop manager and reuse it afterwards. isExistCache only tests whether
 * such a copy can be obtained.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.sn.main.SNManager;

public class Cache extends BaseModel{

    /**
     * transient keeps this out of serialization; the initializer runs after super(sm) returns, so
     * it uses $ as the base constructor leaves it.
     */
    transient IAppPropManager appPropManager = ManagerFactory.instance($).createAppPropManager();
    /**
     * Static, so it is shared by every Cache instance; once filled, no instance asks the prop
     * manager again.
     */
    static Cache currentCache;
    String language;
    Boolean isCN;
    String dev_name;
    int story_version;
    int html_version;

    boolean IsSpanish;

    public boolean IsSpanish() {
        return IsSpanish;
    }

    public void setIsSpanish(boolean isSpanish) {
        IsSpanish = isSpanish;
    }

    public String getlanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getIsCN() {
        return isCN;
    }

    public void setIsCN(Boolean isCN) {
        this.isCN = isCN;
    }

    public String getDevName() {
        return dev_name;
    }

    public void setDevName(String devName) {
        this.dev_name = devName;
    }

    public Cache(SNManager sm){
        super(sm);
    }

    public static Cache instance(SNManager sm) {

        return new Cache(sm);
    }

    public int getStoryVersion() {
        return story_version;
    }

    public void setStoryVersion(int story_version) {
        this.story_version = story_version;
    }

    public int getHtmlVersion() {
        return html_version;
    }

    public void setHtmlVersion(int html_version) {
        this.html_version = html_version;
    }


    /**
     * Asks the prop manager only while the static copy is null; a null answer leaves it null, so
     * the next call asks again.
     */
    public Cache getCurrentCache(){

        if(this.currentCache==null){

            this.currentCache = this.appPropManager.getCurrentCache();
        }


        return this.currentCache;
    }

    /**
     * While nothing is stored, each call queries the prop manager again and returns false.
     */
    public boolean isExistCache(){

        return getCurrentCache()!=null;
    }
    /**
     * Uses the same lazy fill as getCurrentCache, then compares language exactly, so "zh-Hant" or
     * "ZH-HANS" gives false.
     */
    public boolean isChinese(){

        if(this.currentCache==null){

            this.currentCache = this.appPropManager.getCurrentCache();
        }

        // Throws NullPointerException when no cache is stored or its language is null.
        return this.currentCache.getlanguage().equals("zh-Hans");
    }

}
