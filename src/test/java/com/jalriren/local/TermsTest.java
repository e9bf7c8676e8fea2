/*
 * Loads the CN and PT term tables and then the defaults. It checks each term's text per language
 * code, the default text when no code is given, and a CN format filled by stringFormatIntList.
 */
package com.jalriren.local;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TermsTest {

    @Test
    public void eachLanguageGivesItsTextAndFormatsFill() {
        TermsFactory.initTerms("CN");
        TermsFactory.initTerms("PT");
        TermsFactory.initDefTerms();

        Terms.TERMS term = Terms.TERMS.OFF_DUTY;
        assertEquals("Off Duty", term.getStr());
        assertEquals("休班", term.getStr("CN"));
        assertEquals("De Folga", term.getStr("PT"));
        assertEquals("Calculando Rota", Terms.TERMS.CALCULATING_ROUTE.getStr("PT"));

        String format = Terms.TERMS.SF_BREAK_SHIFT_MAX_DRIVING.getStr("CN");
        assertEquals("11小时续驾违章: 在14小时内，您最多只能连续驾驶11小时。",
                Terms.stringFormatIntList(format, "11", "14"));
    }
}
