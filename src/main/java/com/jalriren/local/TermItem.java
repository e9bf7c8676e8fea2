/*
 * Immutable holder for one localized term; every field is final and set once in the constructor.
 */
package com.jalriren.local;

/**
 * One entry of a localization table: the term, its English text and its text in the table's
 * language. Terms.buildTermDefArray keeps getVal() at the term's ordinal.
 */
class TermItem {
    final Terms.TERMS term;
    final String en;
    final String val;

    TermItem(Terms.TERMS term, String en, String val) {
        this.term = term;
        this.en = en;
        this.val = val;
    }

    /**
     * Only val has an accessor; en is read as a package-private field.
     */
    String getVal() {
        return val;
    }
}
