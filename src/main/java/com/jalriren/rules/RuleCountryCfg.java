/*
 * Answers lookups about countries and their duty cycles from parallel arrays that share one
 * country index, and takes cycle days, work hours and content from RuleConfig. It also remembers
 * the last applied country and cycle pair: needToChangeRule compares against it and saveIdxs
 * records it. An index outside an array's range throws ArrayIndexOutOfBoundsException.
 */
package com.jalriren.rules;

import com.jalriren.local.Terms;

public class RuleCountryCfg {

    String[] countryDisplayNames;
    String[] countryIdNames;

    String[][] countryCycleLabels; //country, cycle[country], label
    String[] countryCompliants; //country, compliant desc
    /**
     * Both start at -1, so the first needToChangeRule call returns true for any valid pair.
     */
    private int countryIdxBak = -1;
    private int cycleIdxBak = -1;

    public String[] getCycleLabels(int index) {
       return countryCycleLabels[index];
    }

    public int getDisplayNamesLen() {
        return countryDisplayNames.length;
    }

    public String getDisplayName(int index) {
        return countryDisplayNames[index];
    }

    public int getCountryLabelsLen(int country_idx) {
        return countryCycleLabels[country_idx].length;
    }

    public String getCountryCycleLabel(int country_idx, int cycle_idx) {
        return countryCycleLabels[country_idx][cycle_idx];
    }

    public String getCountryCompliant(int country_idx) {
       return  countryCompliants[country_idx];
    }

    /**
     * Prefixes two Terms strings and a line break to the country's stored compliance string, which
     * is placed into an anchor.
     */
    public String getCountryCompliantHtml(int country_idx) {
        String compliant = getCountryCompliant(country_idx);
        String compliantStr = Terms.TERMS.HAWKEYE.getStr() + " " + Terms.TERMS.REGULATORY_COMPLIANT.getStr() +
                "<br><a href=" + compliant +
                "</a>";
        return compliantStr;
    }

    public String getCountryContent(int country_idx) {
        return RuleConfig.getCountryContentByIdx((country_idx));
    }

    /**
     * Resolves the name to an index through RuleConfig and then formats as for an index.
     */
    public String getCountryCompliantHtml(String country_name) {
        int country_idx  = RuleConfig.getCountryIdx(country_name);
        return getCountryCompliantHtml(country_idx);
    }

    public String getCountryIdName(int country_idx) {
        return countryIdNames[country_idx];
    }

    public int getCountryIdLen() {
        return countryIdNames.length;
    }

    public int getCycleDay(int country_idx, int cycle_idx) {
        return RuleConfig.ruleSpecCountries[country_idx].cycleSpecs[cycle_idx].getCycleDay();
    }

    public int getCountryCycleLen(int countryIdx) {
            return countryCycleLabels[countryIdx].length;
    }

    public boolean needToChangeRule(int country_idx, int cycle_idx) {
        boolean ret = false;
        if ((country_idx != countryIdxBak) || (cycle_idx != cycleIdxBak)) {
            ret = true;
        }
        return ret;
    }

    public void saveIdxs(int country_idx, int cycle_idx) {
        countryIdxBak = country_idx;
        cycleIdxBak = cycle_idx;
    }

    public int getWorkHourPerDay(int country_idx, int cycle_idx) {
        return RuleConfig.getWorkHOurPerDayByIdx(country_idx, cycle_idx);
    }

    /**
     * Maps any cycle index outside the country's label count to 0. Example: with 3 labels, 5 and
     * -1 both give 0, while 2 is kept.
     */
    public int verifiedCycleIdx(int country_idx, int cycle_idx) {
        return (cycle_idx >= getCountryCycleLen(country_idx) || cycle_idx < 0) ?  0 : cycle_idx;
    }
}
