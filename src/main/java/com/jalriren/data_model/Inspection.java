/*
 * Holds an inspection record: a comment, a date, a list of Defect entries and a signature kept as
 * Base64 text, with index-checked access to the defects. A signature arrives either as raw bytes
 * converted by Signature or as a string that is re-encoded from its UTF-8 bytes. Serialization
 * goes through InspectionProxy, which carries only the comment, defects, date and signature, so
 * the transient log link is null after reading back.
 */
package com.jalriren.data_model;

import android.util.Base64;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

public class Inspection implements Serializable {
    private static final long serialVersionUID = -4112593881263791654L;

    public String comment;
    public Date date;
    public ArrayList<Defect> defects;
    public String signatureBase64;
    /**
     * Neither serialized nor carried by the proxy, so it is null after deserialization.
     */
    public transient DrivingLog log;

    private Object writeReplace() {
        return new InspectionProxy(this);
    }

    public void addSignature(byte[] sgn_byte) {
        this.signatureBase64 = Signature.getStrBase64FromBytes(sgn_byte);
    }

    /**
     * Rewrites every occurrence of the first stroke declaration to the second, then Base64-encodes
     * the UTF-8 bytes without padding or line breaks; null clears the signature.
     */
    public void saveSignatureBase64(String strSignature) {
        if (null != strSignature) {
            if (strSignature.contains("stroke: #000000")) {
                strSignature = strSignature.replace("stroke: #000000", "stroke: #00ddff");
            }
            String base64_encode_2_string = Base64.encodeToString(strSignature.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP);

            this.signatureBase64 = base64_encode_2_string;
        } else {
            this.signatureBase64 = null;
        }
    }

    /**
     * Creates the list on first use, so defects may be null until a defect is added or initialize
     * runs.
     */
    public void addDefect(Defect def) {
        if (defects == null) {
            defects = new ArrayList<>();
        }

        defects.add(def);
    }

    /**
     * Replaces any existing list with an empty one, dropping earlier defects, and returns this for
     * chaining.
     */
    public Inspection initialize() {
        defects = new ArrayList<>();
        return this;
    }

    /**
     * Reads a field by name through reflection, and getField finds only public fields. The "date"
     * key returns epoch milliseconds as a Long and needs date to be set, while an unknown name
     * returns empty text.
     */
    public Object valueForKey(String key) {
        Object ret = "";

        try {
            Field f = getClass().getField(key);
            ret = f.getName().equalsIgnoreCase("date") ? this.date.getTime() : f.get(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // unknown or inaccessible field: return an empty string
        }

        return ret;
    }

    public int countDefect() {
        return (defects == null ? 0 : defects.size());
    }

    /**
     * True when the list exists and idx is below its size.
     */
    private boolean validDefectIndex(int idx) {
        return (this.defects != null && this.defects.size() > idx);
    }

    public void rmDefectByIdx(int idx) {
        if (validDefectIndex(idx)) {
            this.defects.remove(idx);
        }
    }

    public Defect defectByIndex(int idx) {
        return validDefectIndex(idx) ? this.defects.get(idx) : null;
    }

    public boolean hasDefects() {
        return (this.defects != null && !this.defects.isEmpty());
    }

    /**
     * Returns "N/A" when idx is out of range, as do the two lookups below.
     */
    public String defectNameByIdx(int idx) {
        String ret = "N/A";
        Defect defect = defectByIndex(idx);
        if (defect != null) {
            ret = defect.getName();
        }

        return ret;
    }

    public String defectRepariedDateByIdx(int idx) {
        String ret = "N/A";
        Defect defect = defectByIndex(idx);
        if (defect != null) {
            ret = defect.defectRepairDateDescription();
        }

        return ret;
    }

    public String defectEquipLabel(int idx) {
        String ret = "N/A";
        Defect defect = defectByIndex(idx);
        if (defect != null) {
            ret = defect.equipLabel();
        }

        return ret;
    }

    /**
     * Empty text counts as no signature.
     */
    public boolean hasSignature() {
        return this.signatureBase64 != null && this.signatureBase64.length() > 0;
    }

    public String getSignatureWebView() {
        return Signature.getSignatureWebViewHtmlByStr(this.signatureBase64);
    }

    // convenient static proxy class to help serialization on Inspection
    private static class InspectionProxy implements Serializable {
        static final long serialVersionUID = -123456789L;

        public String comment;
        public ArrayList<Defect> defects;
        public Date date;
        public String signatureBase64;

        InspectionProxy() {}

        /**
         * Takes the defect list and date by reference, so the proxy and the inspection share them
         * while writing.
         */
        InspectionProxy(Inspection inspection) {
            this.comment = inspection.comment;
            this.defects = inspection.defects;
            this.date = inspection.date;
            this.signatureBase64 = inspection.signatureBase64;
        }

        /**
         * Rebuilds an Inspection from the values read back and leaves log null.
         */
        Object readResolve() {
            Inspection inspection = new Inspection();
            inspection.comment = this.comment;
            inspection.defects = this.defects;
            inspection.date = this.date;
            inspection.signatureBase64 = this.signatureBase64;

            return inspection;
        }
    }

}
