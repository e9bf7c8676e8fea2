/*
 * Keeps a data package as fixed-size pages, with one array for J1939 and one for J1708, and
 * useJ1708 picks which array every read and write goes to. updatePage fills pages as they arrive
 * and records each one in updateMask, so mandatePagesUpdated and fullyUpdatedAndVerified can tell
 * whether a full round is present. Typed getters and setters map a flat byte index onto a page and
 * offset and read little-endian fields. They scale raw values into metres, seconds, rpm or km/h,
 * with factors that differ by protocol. getPageData returns one page, or all pages back to back.
 */
package com.jalriren.controls.OBD.packaged;

import com.jalriren.controls.OBD.OBDData;
import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.RuleUtil;

public class PagesJ1939 {
	private final String TAG = PagesJ1939.class.getName();
	PageJ1939 [] pages1939;
	PageJ1939 [] pages1708;
	
	/**
	 * Starts false, so the J1939 pages are in use until this is set.
	 */
	boolean useJ1708 = false;
	/**
	 * Bit i is set when page i arrives in the current round, and page 0 owns bit 0.
	 */
	int updateMask = 0;
	/**
	 * Only ever set to true, so after the first page 0 later rounds are not gated on page 0
	 * arriving first.
	 */
	boolean page0Updated = false;
	

	PagesJ1939(){
		initPages();
	}
	
	 /**
	  * Both arrays exist from construction, so switching useJ1708 changes the target without
	  * moving any data.
	  */
	 PageJ1939[] getPagesInUse() {
		return useJ1708 ? pages1708 : pages1939;
	}
	
	void initPages() {
		pages1939 = new PageJ1939[J1939PackageID.pageNum()];
		int i;
		for (i = 0; i < pages1939.length; i++) {
			pages1939[i] = new PageJ1939();
		}
		pages1708 = new PageJ1939[J1708PackageID.pageNum()];
		for (i = 0; i < pages1708.length; i++) {
			pages1708[i] = new PageJ1939();
		}
	}
	
	/**
	 * J1939 needs the pages at ordinals 0, 1, 2, 3 and 5 (mask 47), and J1708 needs ordinals 0 to
	 * 2 (mask 7); extra received pages don't affect the result.
	 */
	boolean mandatePagesUpdated() {
		if (useJ1708) {
			return (updateMask & J1708PackageID.mandatePagesMask()) == J1708PackageID.mandatePagesMask();
		} else {
			return (updateMask & J1939PackageID.mandatePagesMask()) == J1939PackageID.mandatePagesMask();
		}
	}
	
	boolean fullyUpdatedAndVerified() {
		if (mandatePagesUpdated()) {
			int idx = 0;
			for (PageJ1939 p : getPagesInUse()) {
				// Only pages whose bit is set in updateMask must be verified; a page not received
				// this round is skipped, and idx matches its bit position.
				if ((updateMask & (1 << idx)) != 0 && !p.verified) {
					RuleUtil.d(TAG, "debug total mile, " + "Failed in page:" + idx);
					return false;
				}
				idx ++;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Page 0 starts a new round: it resets the mask to 1, and pages that arrive before the first
	 * page 0 are dropped. Later pages set their bit, so a page repeated within a round changes
	 * nothing.
	 */
	synchronized void updatePage(int pageidx, byte[] src, int start, int end) {	
		if (!page0Updated) {
			if (pageidx != 0) {
				RuleUtil.e(TAG, "Page 0 not updated!!!!!!!");	
				return;
			} else {
				page0Updated = true;
			}
		}
		
		if (pageidx == 0) {
			updateMask = 1;
		} else {
			updateMask |= (1 << pageidx);
		}
		// An index beyond the pages in use copies no data.
		if (pageidx >=0 && pageidx < getPagesInUse().length) {
			getPagesInUse()[pageidx].copyAndVerifyOnChange(src, start, end);
		}
	}

	/**
	 * There is no range check here, so a page index or offset past the arrays throws
	 * ArrayIndexOutOfBoundsException.
	 */
	byte byteByPageOffset(int pageIdx, int pageOffset) {
		return getPagesInUse()[pageIdx].data[pageOffset];
	}
	
	void setByteByPageOffset(int pageIdx, int pageOffset, byte val) {
		getPagesInUse()[pageIdx].data[pageOffset] = val;
	}

	/**
	 * Each side uses its own protocol choice for its pages, and the lock is held on this object
	 * only, not on another.
	 */
	synchronized void copy(PagesJ1939 another) {
		for (int i = 0; i < getPagesInUse().length; i ++) {
			getPagesInUse()[i].copy(another.getPagesInUse()[i]);
		}
		 
	}
	
	/**
	 * A flat index splits by pageDataSize; if that were 8, index 19 would be page 2, offset 3.
	 */
	private int getPageIdxByByteIdx(int byteIdx) {
		return byteIdx / PageJ1939.pageDataSize();
	}
	
	private int getPageOffsetByByteIdx(int byteIdx) {
		return byteIdx % PageJ1939.pageDataSize();
	}
	
	private int byteDataByIdx(int byteIdx) {
		int pageIdx = getPageIdxByByteIdx(byteIdx);
		int pageOffset = getPageOffsetByByteIdx(byteIdx);
		byte b =  byteByPageOffset(pageIdx, pageOffset);
		// Maps the signed byte to 0..255, e.g. -1 gives 255 and 5 stays 5.
		int data = (b + 256) % 256;
		return data & 0xff;
	}
	
	private void setByteDataByIdx(int byteIdx, int val) {
		byte b = (byte) (val & 0xff);
		// Any negative value is written as 0xff rather than its low bits: -5 gives 0xff, while 300
		// gives 44.
		if (val < 0) {
			b = (byte) 0xff;
		}
		int pageIdx = getPageIdxByByteIdx(byteIdx);
		int pageOffset = getPageOffsetByByteIdx(byteIdx);
		setByteByPageOffset(pageIdx, pageOffset, b);
	}
	
	/**
	 * dest is filled from its index 0 and must hold num bytes.
	 */
	public void copyBytesByIdx(byte [] dest, int byteidx, int num) {
		for (int i = 0; i < num; i ++) {
			dest[i] = (byte) byteDataByIdx(byteidx + i);
		}
	}
	
	public void updateBytesByIdx(byte [] src, int byteidx, int num) {
		for (int i = 0; i < num; i ++) {
			setByteDataByIdx(byteidx + i, src[i] & 0xff);
		}
	}
	
	private int wordDataByIdx(int byteIdxLow) {
		int byte_l = byteDataByIdx(byteIdxLow);
		int byte_h = byteDataByIdx(byteIdxLow + 1);
		// Little-endian: 0x34 at byteIdxLow and 0x12 after it give 0x1234 = 4660.
		int word = byte_h * 256 + byte_l;
		return word;
	}
	
	private void setWordDataByIdx(int byteIdx, int val) {
		int byte_l = val & 0xff;
		int byte_h = (val >> 8) & 0xff;
		// Any negative value fills both bytes with 0xff.
		if (val < 0) {
			byte_h = 0xff;
			byte_l = 0xff;
		}
		setByteDataByIdx(byteIdx, byte_l);
		setByteDataByIdx(byteIdx + 1, byte_h);
	}
	

	private long fourByteData(int offset) {
		int b1 = byteDataByIdx(offset);
		int b2 = byteDataByIdx(++offset);
		int b3 = byteDataByIdx(++offset);
		// offset was incremented twice, so b4 comes from the original offset + 3; the four bytes
		// are read low first.
		int b4 = byteDataByIdx(offset + 1);
		
		long ret = b4*(1 << 24) + b3*(1<<16) + b2 * (1 << 8) + b1;
		return ret;
	}
	
	private void setIntDataByIdx(int byteIdx, int val) {
		for (int i = 0; i < 4; i ++) {
			int b = (val >> i * 8) & 0xff;
			// A negative value writes 0xff to all four bytes; otherwise the low byte goes first.
			if (val < 0) {
				b = 0xff;
			}
			setByteDataByIdx(byteIdx + i, b);
		}
	}
	
	public int cruiseStatusGetter() {
		int idx = OBDJ1939PackagedData.PACKAGE_BYTE.CRUISE_CONTROL_STATUS.byteIdx;
		return byteDataByIdx(idx);
	}
	
	public void cruiseStatusByteSetter(byte val) {
		setByteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.CRUISE_CONTROL_STATUS.byteIdx, val & 0xff);
	}
	
	public void cruiseStatusSetter(boolean cruise_on) {
		if (cruise_on) {
			// The on and off bytes come from CruiseControlStatus and depend on the protocol.
			cruiseStatusByteSetter(CruiseControlStatus.getCruiseOnByte(useJ1708));
		} else {
			cruiseStatusByteSetter(CruiseControlStatus.getCruiseOffByte(useJ1708));
		}
	}
	public int enginePercentLoadGetter() {
		return byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_PERCENT_LOAD.byteIdx);
	}
	
	public void enginePercentLoadSetter(int load) {
		setByteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_PERCENT_LOAD.byteIdx, load);
	}
	
	public int engineStarterModeGetter() {
		return byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_STARTER_MODE.byteIdx);
	}

	public long totalDistanceMeterGetter() {
		long ret = fourByteData(OBDJ1939PackagedData.PACKAGE_BYTE.HD1.byteIdx);
		// One raw count is 161 m on J1708 and 5 m on J1939, so J1939 raw 1000 gives 5000 m.
		if (useJ1708) {
			ret = ret * 161;
		} else {
			ret = ret * 5;
		}
		return ret;
	}
	
	public String strTotalDistanceKm() {
		long tot_meter = totalDistanceMeterGetter();
		float total_km = tot_meter / 1000f;
		// For example, 5000 m gives "5.0 km".
		return String.format("%.1f km", total_km);
	}
	
	public void totalDistanceMeterSetter(int dist) {
		int val;
		if (useJ1708) {
			// Integer division truncates: on J1939, 12 m stores 2, which reads back as 10 m.
			val = dist / 161;
		} else {
			val = dist / 5;
		}
		setIntDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.HD1.byteIdx, val);
	}
	
	public long totalEngineHourSecGetter() {
		long ret = fourByteData(OBDJ1939PackagedData.PACKAGE_BYTE.EH1.byteIdx);
		// Each raw count is 180 seconds.
		long sec = ret * 180;
		return sec;
	}
	
	public int totalEngineHourX10Getter() {
		long totEngHrSec = totalEngineHourSecGetter();
		// Dividing seconds by 360 gives tenths of an hour: raw 20 is 3600 s, which gives 10, shown
		// as "1.0" by strTotalEngineX10.
		return (int)(totEngHrSec / 360);
	}
	
	public String strTotalEngineX10() {
		int x10_val = totalEngineHourX10Getter();
		float totEngHrX10 = x10_val / 10f;
		return String.format("%.1f", totEngHrX10);
	}
	
	public int totalEngineFuelUsed() {
		long dat = fourByteData(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_TOTAL_FUEL_USED_1.byteIdx);
		// The raw value is halved here, while OBDDataSetter stores the fuel used doubled.
		return (int) (dat / 2);
	}
	
	public void totalEngineHourSecSetter(int totalEnHr) {
		int val = totalEnHr / 180;
		setIntDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.EH1.byteIdx, val);
	}
	
	public int batteryVoltageGetter() 
	{
		int v;
		if (useJ1708) {
			v = byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE_J1708.BATTERY_VOLTAGE.byteIdx);
		} else {
			v = byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.BATTERY_VOLTAGE.byteIdx);
		}
		// Integer arithmetic, e.g. raw 40 gives (40 + 100) / 10 = 14.
		return (v + 100) / 10;
	}
	
	public int rpmGetter() 
	{
		int rpm_l = byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.RPM_L.byteIdx);
		int rpm_h = byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.RPM_H.byteIdx);
		// The raw value is divided by 4 on J1708 and by 8 on J1939, so J1939 raw 12000 gives 1500.
		int rpm = rpm_h * 256 + rpm_l;
		
		if (useJ1708) {
			rpm = rpm * 25 / 100;
		} else {
			rpm = rpm * 125 / 1000;
		}
		return rpm;
	}
	
	public void rpmSetter(int rpm) {
		int rpm_data;
		if (useJ1708) {
			// Inverse of rpmGetter: multiply by 4 or by 8, then write a word whose low byte is at
			// RPM_L; J1939 1500 stores 12000.
			rpm_data = rpm * 4;
		} else {
			rpm_data = rpm * 1000 / 125;
		}
		setWordDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.RPM_L.byteIdx, rpm_data);
	}
	
	public int speedKmX256Getter() 
	{
		// The stored word is in 1/256 km/h.
		int speed = wordDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.SPEED_L.byteIdx);
		return speed;
	}
	
	public int speedKmX10Getter() 
	{
		// For example, raw 15488 gives 605, which is 60.5 km/h in tenths.
		return speedKmX256Getter()  * 10 / 256;
	}
	
	public int getByteData(int b0_index) {
		int ret = byteDataByIdx(b0_index);
		return ret;
	}
	
	public int getWordData(int w0_index) {
		int ret = wordDataByIdx(w0_index);
		return ret;
	}
	
	public long getLong4Byte(int l_b0) {
		long ret = fourByteData(l_b0);
		return ret;
	}
	public void engFuelLevelSetter(int fuel_level) {
		// Stored as the level times 2.5, truncated, so 40 stores 100.
		setByteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_FUEL_LEVEL.byteIdx, fuel_level * 10 / 4);
	}
	
	public void fuelEconomySetter(int  economyX1000) {
		// For example, 1000 stores 512.
		int economyX512  = economyX1000 * 512 / 1000;
		setWordDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_INST_FUEL_ECO_L.byteIdx, economyX512);
	}
	
	public void fuelRateSetter(int rateX10) {
		int ratex20 = rateX10 * 2;
		setWordDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_FUEL_RATE_L.byteIdx, ratex20);
	}
	
	public void OBDDataSetter(OBDData obdData){
		// Each value passes through its setter's scaling, so a truncating setter such as distance
		// or engine hours can read back smaller.
		speedKmX10Setter(obdData.speedKmX10);
		rpmSetter(obdData.rpm);
		totalDistanceMeterSetter((int)obdData.totalMeter);
		totalEngineHourSecSetter((int)obdData.totalEnHrSec);
		engineCoolantTempSetter(obdData.engineCoolantTemp);
		enginePercentLoadSetter(obdData.engineLoad);
		engFuelLevelSetter(obdData.engineFuleLevel);
		fuelEconomySetter(obdData.fuelEconomyX1000);
		fuelRateSetter(obdData.fuelRateX10);
		cruiseStatusSetter(obdData.cruiseOn);
		// Doubled to match the halving in totalEngineFuelUsed.
		setIntDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_TOTAL_FUEL_USED_1.byteIdx, (obdData.engineFuelUsed * 2));
	}
	
	public void OBDDataGetter(OBDData obdData) {
		obdData.engineCoolantTemp = engineCoolantTempGetter();
		obdData.totalEnHrSec = totalEngineHourSecGetter();
		obdData.totalMeter = totalDistanceMeterGetter();
		obdData.rpm = rpmGetter();
		obdData.engineLoad = enginePercentLoadGetter();
		obdData.speedKmX10 = speedKmX10Getter();
		// Fuel level is the raw stored byte; no scaling is applied.
		obdData.engineFuleLevel = getByteData(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_FUEL_LEVEL.byteIdx);
	}
	public void speedKmX10Setter(int speed) {
		// For example, 605 stores 15488.
		int speedx256 =  speed * 256 / 10;
		setWordDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.SPEED_L.byteIdx, speedx256);
	}
	
	public int engineCoolantTempGetter() {
		int eng_temp =  byteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_COOLANT_TEMPERATURE.byteIdx);
		// Offset of 40: raw 0 gives -40 and raw 130 gives 90.
		return eng_temp - 40;
	}
	
	public void engineCoolantTempSetter(int degree) {
		int set_val =  degree + 40;
		setByteDataByIdx(OBDJ1939PackagedData.PACKAGE_BYTE.ENGINE_COOLANT_TEMPERATURE.byteIdx, set_val);
	}
	
	/**
	 * Returns null for an index past the last page of the protocol in use.
	 */
	public byte[] getOnePageData(int pageidx) {
		byte[] data = null;
		if (pageidx >= 0 && pageidx < getPageNum()) {
			// The J1939 id is looked up even in J1708 mode; pageidx there is below J1708's 5
			// pages, and J1939's 8 pages cover that range.
			byte pageId = J1939PackageID.packageIdByIdx(pageidx);
			if (useJ1708) {
				pageId = J1708PackageID.packageIdByIdx(pageidx);
			}
			data = getPagesInUse()[pageidx].getData(pageId);
		}
		return data;
	}
	
	private int getPageNum() {
		return useJ1708 ? J1708PackageID.pageNum() : J1939PackageID.pageNum();
	}
	
	public byte[] getPageData(int pageidx) {
		byte[] data;
		// An out-of-range index returns every page of the protocol in use, concatenated in index
		// order.
		if (pageidx < 0 || pageidx >= getPageNum()){
			data = new byte[PageJ1939.pageFullSize() * getPageNum()];
			int dest_offset = 0;
			for (int i = 0; i < getPageNum(); i ++) {
				byte [] page_buf =  getOnePageData(i);
				int page_len = page_buf.length;
				ByteUtility.copy(data, dest_offset, page_buf, 0, page_len);
				dest_offset += page_len;
			}
		} else {
			data = getOnePageData(pageidx);
		}
		return data;
	}	

	/**
	 * A page's index is its ordinal, and packageId is the id byte that getOnePageData passes with
	 * that page.
	 */
	enum J1939PackageID {
		P1(0x31),
		P2(0x32),
		P3(0x33),
		P4(0x61),
		P5(0x62),
		P6(0x63),
		p7(0x21),
		p8(0x2A),
		;
		byte packageId;
		J1939PackageID(int id) {
			packageId = (byte) id;
		}
		
		static int pageIdxByID(byte pageid) {
			for (J1939PackageID p : J1939PackageID.values()) {
				if (p.packageId == pageid) {
					return p.ordinal();
				}
			}
			// Returns -1 when no page has the id.
			return -1;
		}
		
		static byte packageIdByIdx(int pageidx) {
			return J1939PackageID.values()[pageidx].packageId;
		}
		
		static int pagesMask() {
			return (1 << (values().length + 1)) - 1;
		}
		
		static int mandatePagesMask() {
			// The bits for ordinals 0, 1, 2, 3 and 5 give 1 + 2 + 4 + 8 + 32 = 47.
			return (1 << P1.ordinal()) + (1 << P2.ordinal()) + (1 << P3.ordinal()) + (1 << P4.ordinal()) + (1 << P6.ordinal());
		}
		static int pageNum() {
			return values().length;
		}
		
		static int getShortPageOffset(int page_idx) {
			// Always 0 for J1939.
			return 0;
		}
	};

	enum J1708PackageID {
		P1(0x34),
		P2(0x35),
		P3(0x36),
		P4(0x37),
		P5(0x38),
		;
		byte packageId;
		J1708PackageID(int id) {
			packageId = (byte) id;
		}
		
		static int pageIdxByID(byte pageid) {
			for (J1708PackageID p : J1708PackageID.values()) {
				if (p.packageId == pageid) {
					return p.ordinal();
				}
			}
			return -1;
		}
		
		static byte packageIdByIdx(int pageidx) {
			// Returns -1 past the last page instead of throwing.
			return pageidx < values().length ? values()[pageidx].packageId: -1;
		}
		
		static int pagesMask() {
			return (1 << (values().length + 1)) - 1;
		}
		static int mandatePagesMask() {
			// The bits for ordinals 0 to 2 give 7.
			return (1 << P1.ordinal()) + (1 << P2.ordinal()) + (1 << P3.ordinal());
		}
		static int pageNum() {
			return values().length;
		}
		static int getShortPageOffset(int page_idx) {
			// 0 for the first three pages and 3 for later ones.
			return (page_idx < 3) ? 0 : 3;
		}
	};
};
