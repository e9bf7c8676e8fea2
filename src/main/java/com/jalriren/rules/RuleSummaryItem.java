/*
 * A serializable pair of a name and a long value.
 */
package com.jalriren.rules;

import java.io.Serializable;

public class RuleSummaryItem implements Serializable
{
    public String name;
    public long value;
    RuleSummaryItem() {}
    RuleSummaryItem( String name, long value ) {
        this.name = name;
        this.value = value;
    }
}
