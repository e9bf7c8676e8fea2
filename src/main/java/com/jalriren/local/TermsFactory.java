/*
 * Keeps one active Terms set in static fields and caches created sets in a map keyed by
 * upper-cased language code. initTerms maps a code to an English, Chinese or Portuguese set, makes
 * it active and caches it. getActiveTerms returns null until the first successful initTerms call.
 */
package com.jalriren.local;

import com.jalriren.rules.RuleUtil;

import java.util.HashMap;

public class TermsFactory {
    static String TAG = TermsFactory.class.getName();

    static String activeLanguage;

    static Terms activeTerms;

    static String defLanguage = "EN";

    static HashMap<String, Terms> termsList = new HashMap<String, Terms>();

    static Terms getTermByLanguage(String language) {
        Terms out = termsList.get(language);
        return out;
    }

    public static void initDefTerms() {
        initTerms(defLanguage);
    }

    public static void initTerms( String language) {
        String ucLanguage = language.toUpperCase();

        // A case-insensitive match skips rebuilding: if "en" is active, initTerms("EN") returns
        // early.
        if( activeLanguage != null && activeLanguage.equalsIgnoreCase(language) && activeTerms != null ) {
            return;
        }

        Terms newTerm =  null;
        // An unknown code such as "FR" leaves newTerm null, so the previous set stays active and
        // an error is logged.
        switch( ucLanguage ) {
            case "US":
            case "CA":
            case "EN":
                newTerm = new TermsEnglish();
                break;

            case "CN":
            case "ZH":
                newTerm = new TermsChinese();
                break;

            case "PT":
            case "BR":
                newTerm = new TermsPortuguese();
                break;
            default:
                break;
        }

        if( newTerm != null ) {
                activeTerms = newTerm;
                // Each language switch builds a new instance that overwrites the map entry, and
                // "US" and "EN" get separate entries.
                addTerm( language.toUpperCase(), activeTerms);
                activeLanguage = language;
        } else {
            RuleUtil.e(TAG, "Can't create localization terms for:" + language + ". Use the current Active:" + activeLanguage );
        }
    }

    static void addTerm( String language, Terms newTerm ) {
        termsList.put(language, newTerm);
    }

    static Terms getActiveTerms() {
        return activeTerms;
    }
}
