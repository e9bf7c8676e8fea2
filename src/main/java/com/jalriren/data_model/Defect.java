/*
 * Records a defect: what is wrong, which equipment or component it concerns, when it was found,
 * its repair status and details, and an optional Base64 signature. valueForKey exposes public
 * fields by name through reflection, with both dates turned into epoch milliseconds, and several
 * helpers build display labels. Java serialization goes through DefectProxy: writeReplace writes a
 * field-by-field copy and readResolve rebuilds a Defect from it, so the stream holds the proxy's
 * layout.
 */
package com.jalriren.data_model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Defect implements Serializable {
    private static final long serialVersionUID = -4909729308887374369L;
    public String name;
    public Boolean repaired;
    public Boolean safeToDrive = null;
    public Equipment equipment;
    public String component;
    public Date date;
    public int componentIndex = -2;
    public Date repairedDate = null;
    public String repairCompany = null;
    public String repairedBy = null;
    public Integer repairInvoiceNumber = null;
    public String signatureBase64;

    /**
     * Serialization substitutes the proxy, so any field added here must also be copied in both
     * DefectProxy directions, or it is lost on a round trip.
     */
    private Object writeReplace() {
        return new DefectProxy(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() { return name; }

    /**
     * Only public fields are found, and getField is case-sensitive, so key "DATE" returns the
     * empty-string default even though the later name checks ignore case. Key "date" returns a
     * Long of epoch milliseconds instead of the Date.
     */
    public Object valueForKey(String key) {
        Object value = "";
        try {
            Field field = getClass().getField(key);
            if (field.getName().equalsIgnoreCase("date")) {
                value = date.getTime();
            } else if (field.getName().equalsIgnoreCase("repairedDate")) {
                value = repairedDate.getTime();
            } else {
                value = field.get(this);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return value;
    }
    public String getEquipmentId() {
        return equipment!=null ? equipment.equipmentId : null;
    }
    /**
     * Prefers the attached equipment's component when it is non-empty; otherwise it uses the
     * defect's own component string, which may be null.
     */
    public String strComponentGetter() {
        if (equipment != null && equipment.component != null && equipment.component.length() > 0) {
            return equipment.component;
        }
        return component;
    }
    /**
     * Stamps the discovery date with the current time and returns this for chaining.
     */
    public Defect initialize() {
        date = new Date();
        return this;
    }
    /**
     * Falls back from the equipment description to the component string, and then to "N/A".
     */
    public String equipLabel() { return (equipment != null ? equipment.equipDesc() : (component != null ? component : "N/A")); }

    /**
     * The result keeps leading and trailing spaces for concatenation, for example " (repaired) on
     * <yyyy-MM-dd> ". The date part is added only when repairedDate is set.
     */
    public String defectRepairDateDescription() {
        String defectString = "";
        if (repaired) {
            defectString = defectString.concat(" (repaired) ");
            if (repairedDate != null) {
                String repairedDate = new SimpleDateFormat("yyyy-MM-dd").format(this.repairedDate);
                defectString = defectString.concat("on ").concat(repairedDate).concat(" ");
            }
        } else {
            defectString = defectString.concat(" (unrepaired) ");
        }
        return defectString;
    }

    public boolean hasSignature() {
        return signatureBase64 != null && signatureBase64.length() > 0;
    }

    /**
     * Stores the bytes as a Base64 string through Signature, and getSignatureWebView later renders
     * from that stored string.
     */
    public void addSignature(byte [] signatureSvg) {
        this.signatureBase64 =  Signature.getStrBase64FromBytes(signatureSvg);
    }

    public String getSignatureString() {
        return hasSignature() ? signatureBase64 : null;
    }

    public String getSignatureWebView() {
        return Signature.getSignatureWebViewHtmlByStr(signatureBase64);
    }

    /**
     * Carries the same twelve fields as Defect. Its own serialVersionUID fixes the identity of the
     * written stream form.
     */
    private static class DefectProxy implements Serializable {
        static final long serialVersionUID = -123456789L;
        public String name;
        public Boolean repaired;
        public Boolean safeToDrive = null;
        public Equipment equipment;
        public String component;
        public Date date;
        public int componentIndex = -2;
        public Date repairedDate = null;
        public String repairCompany = null;
        public String repairedBy = null;
        public Integer repairInvoiceNumber = null;
        public String signatureBase64;

        public DefectProxy() {
        }

        public DefectProxy(Defect defect) {
            this.name = defect.name;
            this.repaired = defect.repaired;
            this.safeToDrive = defect.safeToDrive;
            this.equipment = defect.equipment;
            this.component = defect.component;
            this.date = defect.date;
            this.componentIndex = defect.componentIndex;
            this.repairedDate = defect.repairedDate;
            this.repairCompany = defect.repairCompany;
            this.repairedBy = defect.repairedBy;
            this.repairInvoiceNumber = defect.repairInvoiceNumber;
            this.signatureBase64 = defect.signatureBase64;
        }

        /**
         * Runs on deserialization to replace the proxy with a new Defect. The equipment reference
         * is restored through Equipment's own proxy.
         */
        Object readResolve() {
            Defect defect = new Defect();
            defect.name = this.name;
            defect.repaired = this.repaired;
            defect.safeToDrive = this.safeToDrive;
            defect.equipment = this.equipment;
            defect.component = this.component;
            defect.date = this.date;
            defect.componentIndex = this.componentIndex;
            defect.repairedDate = this.repairedDate;
            defect.repairCompany = this.repairCompany;
            defect.repairedBy = this.repairedBy;
            defect.repairInvoiceNumber = this.repairInvoiceNumber;
            defect.signatureBase64 = this.signatureBase64;
            return defect;
        }
    }
}
