/*
 * Serializable holder for release information and a list of build entries. It does not extend
 * BaseModel, takes no SNManager, and has only plain accessors.
 */
package com.dorderia.familyapp.models;

import java.io.Serializable;
import java.util.List;

public class JsJsonModel implements Serializable{

    /**
     * Exposed through getRelease and setRelease, whose names differ from the field name.
     */
    private ReleaseModel fa_release;
    private List<ListBean> list;



    public ReleaseModel getRelease() {
        return fa_release;
    }

    public void setRelease(ReleaseModel fa_release) {
        this.fa_release = fa_release;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Release record: an integer version plus notes in two language fields.
     */
    public static class ReleaseModel implements Serializable{

        /**
         * A primitive int, so it reads 0 when never set.
         */
        private int version;
        private String notes_en;
        private String notes_zh;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getNotes_en() {
            return notes_en;
        }

        public void setNotes_en(String notes_en) {
            this.notes_en = notes_en;
        }

        public String getNotes_zh() {
            return notes_zh;
        }

        public void setNotes_zh(String notes_zh) {
            this.notes_zh = notes_zh;
        }
    }

    /**
     * One build entry: model string, numeric build id, file name and modification time as text.
     */
    public static class ListBean implements Serializable{

        private String model;
        /**
         * A primitive int, so it defaults to 0.
         */
        private int buildid;
        private String filename;
        private String modifytime;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getBuildid() {
            return buildid;
        }

        public void setBuildid(int buildid) {
            this.buildid = buildid;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getModifytime() {
            return modifytime;
        }

        public void setModifytime(String modifytime) {
            this.modifytime = modifytime;
        }
    }
}
