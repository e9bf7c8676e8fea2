/*
 * Runs a scripted test against a RuleChecker. Callers queue TestEvent entries, each with a status,
 * a time and the expected check results. runTest then feeds the events to the checker in order and
 * compares what comes back. new_status and chkResults are shared fields that each round
 * overwrites, so verifyResult reads only the latest call's results. startTest gates each case on a
 * bit of testMask, and a mismatch logs the reason and throws, which stops the run.
 */
package com.jalriren.rules;

import java.util.ArrayList;

public class RuleTester {
	ArrayList<TestEvent> testEventList;
	/**
	 * Static, so the TEST number printed by toTest keeps rising across every RuleTester instance.
	 */
	static int testCnt = 0;
	RuleChecker ruleChker;
	ArrayList<CheckResult> chkResults;
	RuleEnum.Status new_status;

	/**
	 * Pause after each round in testEventInList, where zero means no pause; only startTest's
	 * optional argument sets it.
	 */
	int sleepMilliSec = 0;
	/**
	 * Bit n enables test case n in skipTest, and -1 enables every case; the default 0 skips them
	 * all.
	 */
	long testMask = 0;


	class TestOpt {
		boolean ignoreYellow = true;
	}

	public RuleTester(RuleChecker ruleChecker) {
		ruleChker = ruleChecker;
		testEventList = new ArrayList<>();
	}

	public RuleTester(RuleChecker ruleChecker,long testMask) {
		ruleChker = ruleChecker;
		testEventList = new ArrayList<>();
		this.testMask = testMask;
	}

	void checkRules(boolean confirm) {
		// Uses the chkRules overload without a timestamp, unlike the per-event rounds in
		// testEventInList.
		chkResults = ruleChker.chkRules(new_status, confirm, null);
		displayChkResults();
	}

	private void displayChkResults() {
		System.out.print("Check Result -->");
		if (chkResults.isEmpty()) {
			System.out.println("No violation");
		} else {
			for (CheckResult e : chkResults) {
				e.displayInfo();
			}
		}
	}

	void printRoundStart(int loop) {
		RuleUtil.v("RuleChecker", "------------------------------");
		RuleUtil.v("RuleChecker", "Round " + loop + " " + new_status);
	}

	public void toTest(String test_case, String msg, TestOpt test_opt) {
		RuleUtil.v("RuleChecker", "TEST " + testCnt++ + " " + test_case);
		RuleUtil.v("RuleChecker", "--> " + msg);
	}

	/**
	 * Returns "OK" or a text of the mismatches. With IGNORE_YELLOW, an empty or all-YELLOW result
	 * list passes at once. Otherwise the count must equal getExpSize, and then each result is
	 * compared by position with the expected severity and rule id. Mismatch texts are appended to
	 * "OK", so a failing string begins with it and differs from "OK" only by the added text.
	 */
	String verifyResult(TestEvent event) {
		String ret = "OK";
		if ((event.optMask & OptMask.IGNORE_YELLOW.bitMask) != 0) {
			boolean going_on = false;
			for (CheckResult result : chkResults)
				if (result.severity != CheckResult.Severity.YELLOW) {
					going_on = true;
					break;
				}
			if (!going_on)
				return ret;
		}

		// Example: an event expecting 1 result gets 2, so the size message is returned and both
		// results are printed; severities and ids are not compared.
		if (event.getExpSize() != chkResults.size()) {
			RuleUtil.e("RuleChecker", "Wrong result size!");
			ret = "CheckResult Number " + chkResults.size() + "is not the expected " + event.getExpSize();
			for (CheckResult result : chkResults)
				result.displayInfo();
		} else {
			if (chkResults.size() != 0) {
				int index = 0;
				for (CheckResult result : chkResults) {
					// getExpSeverity falls back to GREEN past the end of the expected list, while
					// rule ids are read by index with no fallback.
					if (result.severity != event.getExpSeverity(index))
						ret += "Wrong severity: " + result.severity + " vs " + event.getExpSeverity(index);
					if (result.ruleId != event.getExpRuleId(index))
						ret += "Wrong rule id: " + result.ruleId + " vs " + event.getExpRuleId(index);
					index++;
				}
			}
			if (ret != "OK")
				System.out.println("FAIL: " + ret);
		}
		return ret;
	}

	private void testEventInList(ArrayList<TestEvent> event_list, boolean confirm)

	{
		int i = 0;
		for (TestEvent e : event_list) {
			i++;
			// Set before printRoundStart, which prints it.
			new_status = e.getStatus();
			RuleUtil.v("RuleChecker", e.dateStr + " " + new_status);
			printRoundStart(i);
			chkResults = ruleChker.chkRules(new_status, confirm, e.getTimeStamp(), null);
			displayChkResults();
			String ret_str = verifyResult(e);
			if (!ret_str.equalsIgnoreCase("OK")) {
				RuleUtil.e("RuleChecker", "Get bad ret " + ret_str);
				// The assert fires only when assertions are enabled; the throw stops the run
				// either way.
				assert (false);
				throw new RuntimeException();
			}
			if (sleepMilliSec != 0)
				sleepMiliSec(sleepMilliSec);
		}
	}

	/**
	 * Bit values ORed into TestEvent.optMask; OPT_NONE is zero and sets no bit.
	 */
	enum OptMask {
		OPT_NONE(0), IGNORE_YELLOW(1);
		long bitMask;

		OptMask(long bit) {
			bitMask = bit;
		}
	}

	/**
	 * Inner rather than static because the string constructor resolves the status name through the
	 * enclosing tester's ruleChker.
	 */
	class TestEvent {
		String dateStr;
		long timeStamp = 0;
		long optMask = OptMask.OPT_NONE.bitMask;
		int year, mon, day, hour, min, sec;
		RuleEnum.Status newStatus;
		int expectedResultSize;
		ArrayList<CheckResult.Severity> expectedSeverity;
		ArrayList<RuleId> expectedRuleId;

		TestEvent(int year, int mon, int day, int hour, int min, int sec, RuleEnum.Status newStatus, int expectedResultSize,
				ArrayList<CheckResult.Severity> expectedSev, ArrayList<RuleId> expectRuleId) {
			this.year = year;
			this.mon = mon;
			this.day = day;
			this.hour = hour;
			this.min = min;
			this.sec = sec;
			// This constructor leaves dateStr null, and testEventInList logs it as is.
			this.timeStamp = TimeUtl.getUTCTimeMSec(year, mon, day, hour, min, sec);
			this.newStatus = newStatus;
			this.expectedResultSize = expectedResultSize;
			this.expectedSeverity = expectedSev;
			this.expectedRuleId = expectRuleId;
		}

		TestEvent(String status_name, String date_str, int expectedResultSize, ArrayList<CheckResult.Severity> sev_list,
				ArrayList<RuleId> rule_list, long opt_mask) {
			this.timeStamp = getTimeStampFromDateStr(date_str);
			this.newStatus = ruleChker.getStatusByName(status_name);
			this.expectedResultSize = expectedResultSize;
			this.expectedRuleId = rule_list;
			this.expectedSeverity = sev_list;
			this.optMask = opt_mask;
		}

		/**
		 * Accepts three forms and also sets dateStr. A leading d or D gives a day in a fixed year
		 * and month, with an optional p adding 12 hours: "d5 p3:30" gives hour 12+3=15, minutes
		 * "30" and seconds "00". A string shorter than "hh:mm:ss" goes to getUTCTimeMSecFromhms,
		 * and anything else is read as a full date-time.
		 */
		long getTimeStampFromDateStr(String date_str) {
			long timeStamp;
			if (date_str.startsWith("d") || date_str.startsWith("D")) {
				String[] strs = date_str.split(" ");
				String dd = strs[0].substring(1);

				// The d form needs the time after a single space following the day.
				String tt = strs[1];
				int hh = 0;
				if (tt.startsWith("p") || tt.startsWith("P")) {
					hh = 12;
					tt = tt.substring(1);
				}
				String[] tts = tt.split(":");

				String mm = "00";
				String ss = "00";
				hh += Integer.parseInt(tts[0]);
				if (tts.length > 1)
					mm = tts[1];
				if (tts.length > 2)
					ss = tts[2];
				String date_s = "2015 1 " + dd;
				date_s += " " + hh + ":" + mm + ":" + ss;
				RuleUtil.v("RuleChecker", "Get Date_str:" + date_s);

				dateStr = date_s;
				timeStamp = TimeUtl.getUTCTimeMSecFromYMDhms(date_s);
			} else {
				dateStr = date_str;
				if (date_str.length() < "hh:mm:ss".length()) {
					timeStamp = TimeUtl.getUTCTimeMSecFromhms(date_str);
				} else {
					timeStamp = TimeUtl.getUTCTimeMSecFromYMDhms(date_str);
				}
			}
			return timeStamp;
		}

		TestEvent(String status_name, String date_str, int expectedResultSize, ArrayList<CheckResult.Severity> sev_list,
				ArrayList<RuleId> rule_list) {

			// Delegates with opt_mask 0, the OPT_NONE value.
			this(status_name, date_str, expectedResultSize, sev_list, rule_list, 0);
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public RuleEnum.Status getStatus() {
			return newStatus;
		}

		public CheckResult.Severity getExpSeverity(int index) {
			return index < expectedSeverity.size() ? expectedSeverity.get(index) : CheckResult.Severity.GREEN;
		}

		public RuleId getExpRuleId(int index) {
			return expectedRuleId.get(index);
		}

		public int getExpSize() {
			return expectedResultSize;
		}
	}

	public void addTestEvent(String event_name, String date_str, int result_num, ArrayList<CheckResult.Severity> sev_list,
			ArrayList<RuleId> rule_id_list, long opt_mask) {
		testEventList.add(new TestEvent(event_name, date_str, result_num, sev_list, rule_id_list, opt_mask));
	}

	public void addTestEvent(String event_name, String date_str, int result_num, ArrayList<CheckResult.Severity> sev_list,
			ArrayList<RuleId> rule_id_list) {
		testEventList.add(new TestEvent(event_name, date_str, result_num, sev_list, rule_id_list));
	}

	// Arguments come in pairs: severity name followed by rule id name.
	public void addTestEvent(String event_name, String date_str, int result_num, String... sev_rule_id_list) {
		// Stops after result_num pairs or when the names run out. index moves twice per pair, once
		// in the body and once in the update, so with names a, b, c, d and result_num 2 it reads
		// a,b then c,d.
		ArrayList<CheckResult.Severity> sev_list = new ArrayList<>();
		ArrayList<RuleId> rule_id_list = new ArrayList<>();
		for (int i = 0, index = 0; i < result_num && index < sev_rule_id_list.length; i++, index++) {
			sev_list.add(ruleChker.getSeverityByName(sev_rule_id_list[index]));
			rule_id_list.add(ruleChker.getRuleIdByName(sev_rule_id_list[++index]));
		}
		addTestEvent(event_name, date_str, result_num, sev_list, rule_id_list);
	}

	public void addGreenTestEvent(String event_name, String date_str) {

		// Zero expected results with null lists: verifyResult passes only when the checker returns
		// nothing, and it never reads the lists in that path.
		addTestEvent(event_name, date_str, 0, (ArrayList<CheckResult.Severity>) null, null);

	}

	public void addIgnoreYellowTestEvent(String event_name, String date_str) {

		// Like a green event, but a result list holding only YELLOW entries also passes.
		addTestEvent(event_name, date_str, 0, (ArrayList<CheckResult.Severity>) null, null, (long) OptMask.IGNORE_YELLOW.bitMask);

	}

	public void addGreenTestEventList(String... event_name_date_list) {
		// Expects an even count: name, date, name, date.
		for (int i = 0; i < event_name_date_list.length; i += 2) {
			addGreenTestEvent(event_name_date_list[i], event_name_date_list[i + 1]);
		}

	}

	public void addIgnoreYellowTestEventList(String... event_name_date_list) {
		for (int i = 0; i < event_name_date_list.length; i += 2) {
			addIgnoreYellowTestEvent(event_name_date_list[i], event_name_date_list[i + 1]);
		}
	}


	public void runTest(boolean need_confirm) {
		// The queue is kept afterwards, so a later runTest replays these events unless clrTestList
		// runs first.
		testEventInList(testEventList, need_confirm);
	}

	public void clrTestList() {
		testEventList.clear();
	}

	boolean skipTest(int test_case_no )
	{
		// Example: testMask 5 (binary 101) runs cases 0 and 2. Java uses only the low 6 bits of a
		// long shift count, so case 64 maps to bit 0.
		return testMask != -1 && (testMask & (1L<<test_case_no)) == 0;

	}
	public boolean startTest(int test_case_no,String test_case,String desc,int...opt)
	{
		boolean started = false;
		if(!skipTest(test_case_no))
		{
			RuleTester.this.toTest(test_case, desc, null);
			if(opt != null && opt.length > 0)
			{
				// The pause stays in force for later cases that pass no opt.
				sleepMilliSec = opt[0];
			}
			started = true;

		}
		return started;
	}

	public void sleepMiliSec(int mili_second) {
		try {
			Thread.sleep(mili_second);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
