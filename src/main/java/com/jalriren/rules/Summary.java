/*
 * A serializable holder for a public list of RuleSummaryItem entries that starts empty.
 */
package com.jalriren.rules;

import java.io.Serializable;
import java.util.ArrayList;

public class Summary implements Serializable {

	public ArrayList<RuleSummaryItem> items = new ArrayList<RuleSummaryItem>();
	
	public Summary() {
		
	}

}
