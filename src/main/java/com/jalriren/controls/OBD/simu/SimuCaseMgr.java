/*
 * Produces a synthetic OBDData record by stepping through a list of simulation modes, each held
 * for a random period. isToSimu paces updates to one every two seconds, getEngineOn toggles
 * between a random engine-off wait and an engine-on run lasting the summed case periods, and
 * runSimu advances the mode and regenerates rpm, speed, cruise flag, mileage, engine time, coolant
 * temperature, load and fuel values in a fixed order. The case list must exist before runSimu is
 * called, built either when the engine first turns on or through rebuildSimuCases. Every step
 * mutates the single obdData object that getSimuOBDData returns.
 */
package com.jalriren.controls.OBD.simu;

import com.jalriren.controls.OBD.OBDData;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.Random;

public class SimuCaseMgr
{
  private final String TAG = SimuCaseMgr.class.getName();

  /**
   * Sets of simu modes to run
   */
  public static enum SimuCaseEnum {
    SIMU_CASE_SPEEDING,
    SIMU_CASE_DEF,
    /**
     * Runs only SIMU_INVALID_DATA, in which speed is forced to 0 and fuel level, fuel economy and
     * fuel rate are forced to -1.
     */
    SIMU_CASE_INVALID_DATA, // -1 
    SIMU_CASE_CRUISE,
  }
  
  static class SimuEngine {
    SimuEngine() {}
    double weight;
    double fuel;
    double power;
    double slope;
    double brake;
  }
  

  /**
   * Per-tick behaviour picked by the switches in simuRpm and simuSpeed; a mode with no case in a
   * switch leaves that value as it was.
   */
  public static enum SIMU_MODE {
    SIMU_RAMP_UP,
    SIMU_RAMP_DOWN,
    SIMU_CRUISE,
    SIMU_AUTO,
    SIMU_SPEEDING,
    SIMU_HARD_BRAKE,
    SIMU_IDLE,
    SIMU_INVALID_DATA,    
  };

  OBDData obdData = new OBDData();
  
  /**
   * Index of the case to load next; updateSimuMode reads it and then advances it, wrapping to 0 at
   * the end of the list.
   */
  int simuCaseIdx = 0;
  int MIN_RPM = 500; // rpm, min rpm
  int MAX_RPM = 6000;
  int cruiseSpeed = RouteLocation.mileToKmX10(60); // 60 miles/h -> kmx10
  int SPEED_0_RPM = 200; // when RPM is below this, assume zero speed
  /**
   * Upper bound for rpm-derived speed, in the same km/h x10 units as speedKmX10, so 2000 is 200
   * km/h.
   */
  int MAX_SPEED = 2000;
  
  /**
   * fuelUsage accumulates toward fuelTotal, and fuelLevel is the remaining share as a percent.
   */
  double fuelTotal = 150;
  double fuelUsage = 0;
  double fuelLevel = 100;
  
  double fuelEconomy;
  double fuelRate; // fuel economy * speed
  
  /**
   * About 3.333, reached at zero engine load; MIN_FUEL_ECO is reached at a load of 100.
   */
  double MAX_FUEL_ECO = 100.0/30.0;
  double MIN_FUEL_ECO = 1.25;
    
  /**
   * One generator, created lazily and shared by all instances through getRandomInt.
   */
  static Random seed = null;
  ArrayList<SimuCase> simuCases;

  private SimplePollingTimer simuTimer = null;
  SimplePollingTimer engineTimer = null;
  /**
   * Milliseconds the engine stays in its current on or off state.
   */
  long engineTimeout = 0;
  
  boolean engineOn = false;
  long ts_prev_ms; // last timestamp when mileage and engine hour is calculated
  
  /**
   * Shortest engine-off wait; off waits range from this up to four times it.
   */
  int MIN_ENGINE_TIMEOUT = 30 * 1000; // 30 sec
  
  /**
   * Get a random integer between min (inclusive) and max (exclusive) integer value
   */
  public static int getRandomInt( int min_int, int max_int ) {
    if ( seed == null ) {
      seed = new Random();
    } 
    
    // d lies in [0,1), so the result runs from min_int to max_int - 1; for 500 and 6000 with d =
    // 0.5 it is 500 + 2750 = 3250. Equal bounds always give min_int.
    double d = seed.nextDouble();
    
    return (min_int + (int)((double)(max_int - min_int) * d));
  }
  
  /**
   * Simu mode update is determined by a timer
   */
  SimplePollingTimer modeTimer;
  int modeTimerTimeout;

  private void updateSimuMode()
  {
    // A new case is loaded on the first call and whenever the current case's period has run out;
    // otherwise the mode is kept.
    if ( modeTimer == null || modeTimer.isTimeout(modeTimerTimeout) ) {
      
      if ( modeTimer == null ) {
        modeTimer = new SimplePollingTimer();
      }
      
      modeTimer.start();
      simuMode = getSimuMode();
      modeTimerTimeout = getSimuPeriod();
      
      // The index moves on after the read, so it names the case that follows the one now running.
      nextCase();
    } 
  }
  /**
   * Sum of all case periods in milliseconds, used as the engine-on duration.
   */
  public int getTotalSimuPeriod() {
    int i, total = 0; 
    for ( i = 0; i < simuCases.size(); i++ ) {
      total += simuCases.get(i).periodMSec;
    }
    return total;
  }
  public int getModeTimerTimeout() {
    return modeTimerTimeout;
  }

  SIMU_MODE simuMode;

  SIMU_MODE getSimuMode()
  {
    return simuCases.get(simuCaseIdx).mode;
  }
  
  /**
   * @return simu period in milliseconds
   */
  public int getSimuPeriod() {
    return simuCases.get(simuCaseIdx).periodMSec;
  }

  void nextCase()
  {
    simuCaseIdx++;
    if ( simuCaseIdx >= simuCases.size() ) {
      simuCaseIdx = 0;
    }
  }

  /**
   * Modes not listed here, such as SIMU_CRUISE and SIMU_INVALID_DATA, keep the previous rpm.
   */
  private void simuRpm() {
    switch ( simuMode ) {
    // Idle is still above 0 rpm, so simuFuelUsage keeps adding fuel in this mode.
    case SIMU_IDLE: obdData.rpm = 50; break; // idle rpm
    case SIMU_AUTO: obdData.rpm = getRandomInt( MIN_RPM, MAX_RPM );break;
    case SIMU_RAMP_UP: 
      obdData.rpm += getRandomInt( 10,200 );
      if ( obdData.rpm  >= MAX_RPM ) obdData.rpm = MAX_RPM;
      break;
    case SIMU_RAMP_DOWN: 
      obdData.rpm -= getRandomInt( 10,200 );
      if ( obdData.rpm < 0 ) obdData.rpm = 0;
      break;
    case SIMU_SPEEDING: obdData.rpm = getRandomInt( 4500, 6000);break;
    case SIMU_HARD_BRAKE: 
      // Successive ticks swing back and forth: an rpm above 4000 drops to 500-2499, while one at
      // or below 4000 jumps to 5000-5999.
      if ( obdData.rpm > 4000 ) {
        obdData.rpm = getRandomInt( 500,2500);
      } else { // ramp up
        obdData.rpm = getRandomInt( 5000, 6000);      
      }
      break;
    default:
      break;
    }
  }
  
  private int getSpeedDelta()
  {
    int time_interval = (int)getModeTimerTimeout();
    
    // delta grows with cruise speed and shrinks with a longer mode period
    int min_speed = (cruiseSpeed * 5000 / time_interval) / 4;
    // With a cruise speed of 960 and a 60000 ms period: 960*5000/60000 = 80, divided by 4 gives
    // 20, so the delta is 20 to 39. Doubling the period halves both bounds.
    int max_speed = min_speed * 2;
    
    int speed_delta = getRandomInt( min_speed, max_speed );
    RuleUtil.t( TAG, "Speed delta:" + speed_delta );
    return speed_delta;
  }

  // cruise is on only in cruise mode
  private void simuCruiseOn()
  {
    if ( simuMode == SIMU_MODE.SIMU_CRUISE ) {
      obdData.cruiseOn = true;
    } else 
      obdData.cruiseOn = false;
  }
  
  /**
   * SIMU speed for the current simu mode
   */
  private void simuSpeed() {
    switch ( simuMode ) {
    case SIMU_IDLE: 
    case SIMU_INVALID_DATA: 
      obdData.speedKmX10 = 0; break;
    case SIMU_AUTO: obdData.speedKmX10 = getRandomInt( 300, 1400);break; // 300: 30km/h, 1400: 140km/h 
    case SIMU_RAMP_UP: {
      int speed_change = getSpeedDelta();
      // Stops at cruiseSpeed instead of passing it.
      if ( obdData.speedKmX10 + speed_change < cruiseSpeed ) {
        obdData.speedKmX10 += speed_change; 
      } else {
        obdData.speedKmX10 = cruiseSpeed;
      }
      }
      break;
    case SIMU_RAMP_DOWN:        
      int speed_change = getSpeedDelta();
      // Subtracts only while the delta is smaller than the current speed and otherwise stops at 0,
      // so speed never goes negative.
      if ( speed_change < obdData.speedKmX10 ) {
        obdData.speedKmX10 -= speed_change;
      } else {
        obdData.speedKmX10 = 0;
      }        
      break;
    case SIMU_SPEEDING: 
      // Random speed 50 to 399 units (5 to 39.9 km/h) above the 65 mph equivalent.
      obdData.speedKmX10 = getRandomInt( RouteLocation.mileToKmX10(65)+50, RouteLocation.mileToKmX10(65)+400 );
      break;
    case SIMU_HARD_BRAKE: 
      // Alternates on each tick: a speed above 700 drops to 100, while one at or below 700 jumps
      // to 850.
      if ( obdData.speedKmX10 > 700 ) {
        obdData.speedKmX10 = 100; // bring speed down to 10kmxh = 6 miles/h
      } else {
        obdData.speedKmX10 = 850; // ramp up
      }
      break;
    case SIMU_CRUISE:
      if ( obdData.speedKmX10 < cruiseSpeed ) {
        int delta = cruiseSpeed - obdData.speedKmX10;
        // Adds a random 1 to delta-1, so speed never overshoots cruiseSpeed; within 4 units of it,
        // or at or above it, speed is left unchanged.
        if ( delta > 4 ) {
          obdData.speedKmX10 += getRandomInt( 1, delta);
        }
      }
      break;
    default: break;
    }
  }
  
  /**
   * Speed is roughly proportional to RPM,  MAX_SPEED * RPM / MAX_RPM
   */
  private int getRandomSpeedByRpm( int rpm ) {
    int ret;
    if ( rpm < SPEED_0_RPM ) {
      ret = 0;
    } else {
      // At 3000 rpm: 2000*3000/6000 = 1000, so the band is 875 to 1124.
      int linear_speed = MAX_SPEED * rpm/ MAX_RPM;
      int min_speed = linear_speed * 7/8;
      int max_speed = linear_speed * 9/8;
      // At 6000 rpm the linear speed is 2000 and 9/8 would give 2250, so the upper bound is capped
      // to 2000.
      if ( max_speed > MAX_SPEED ) max_speed = MAX_SPEED;
      
      ret = getRandomInt(min_speed, max_speed );      
      // Speeding mode never reports below 1000 (100 km/h).
      if ( simuMode == SimuCaseMgr.SIMU_MODE.SIMU_SPEEDING && ret < 1000 ) {
        ret = 1000;
      }
    }
    return ret;
  }
  private void simuSpeedByRpm( int rpm ) {
    if ( rpm < SPEED_0_RPM ) {
      obdData.speedKmX10 = 0;
    } else {
      // Two independent samples are ordered and a third value is drawn between them, which pulls
      // results toward the middle of the 7/8 to 9/8 band.
      int speed_min = getRandomSpeedByRpm( rpm );
      int speed_max = getRandomSpeedByRpm( rpm );

      if ( speed_min > speed_max ) {
        int temp_int = speed_max;
        speed_max = speed_min;
        speed_min = temp_int;
      }
      obdData.speedKmX10 = getRandomInt(speed_min, speed_max );
    }
  }
  
  /**
   * update mileage and engine hour
   */
  public void simuMileageAndEngHour( long totalMeter_in, int totalEnHrSec_in ) {
    // The inputs seed each total only while it is still 0; after that the totals advance from
    // speed and elapsed time.
    if ( obdData.totalMeter == 0 ) {
      obdData.totalMeter = totalMeter_in;
    } 
    
    if ( obdData.totalEnHrSec == 0 ) {
      obdData.totalEnHrSec = totalEnHrSec_in;
    }
    
    long ts_now_ms = TimeUtl.getUTCTimeMSec();
    // The first call only records the time.
    if ( ts_prev_ms == 0 ) {
      ts_prev_ms = ts_now_ms;
    } else {
      // The difference is in milliseconds. Nothing is added until more than 1500 ms have passed,
      // and ts_prev_ms is left unchanged meanwhile so the skipped time is counted at the next
      // update.
      int delta_sec = (int) (ts_now_ms - ts_prev_ms);
      // update after more than 1.5 seconds
      if ( delta_sec > 1500 ) {
        float delta_sec_f = (float)delta_sec/1000;
        int change_meter = 0;
        if ( obdData.speedKmX10 > 0 ) {
          // km/h x10 times seconds divided by 36 gives meters; 1000 (100 km/h) over 2.0 s gives
          // 2000/36, truncated to 55 meters.
          change_meter = (int) (obdData.speedKmX10 * (float)delta_sec_f/36.0f);
        } 
        
        obdData.totalMeter += change_meter;
        obdData.totalEnHrSec += delta_sec_f;
        
        ts_prev_ms = ts_now_ms;        
      }
    }
  }
  
  void simuFuelUsage() {
    // Each call adds a random 0 to 1 units while rpm is above 0.
    Random r = new Random();
    double fuel_usage = r.nextDouble();
    
    if ( obdData.rpm > 0 ) {
      fuelUsage += fuel_usage;
      RuleUtil.t( TAG, "fuel usage:" + fuelUsage );            
      // Once past fuelTotal the usage wraps back to 0, which makes fuelLevel jump back to 100.
      if ( fuelUsage > fuelTotal ) {
        fuelUsage = 0;
      }
      obdData.engineFuelUsed = (int)fuelUsage;
    }    
  }
  
  void simuFuelLevel () {
    // With fuelTotal 150 and fuelUsage 30: 120*100/150 = 80 percent.
    fuelLevel = (fuelTotal - fuelUsage) * 100 / fuelTotal;
    // Special treatment
    if ( simuMode == SimuCaseMgr.SIMU_MODE.SIMU_INVALID_DATA ) {
      fuelLevel = -1;
    }
    obdData.engineFuleLevel = (int)fuelLevel;
    RuleUtil.t( TAG, "fuel level:" + fuelLevel );
  }
    
  // simulate fuel economy
  void simuFuelEconomy() {
    if ( obdData.engineLoad > 0 ) {
      // At 3500 rpm the load is 50, so the inverse is 0.5 and the economy is 1.25 + 2.0833*0.5 ≈
      // 2.2917, stored as fuelEconomyX1000 2291.
      double loadPercentInv = 1 - (double)obdData.engineLoad/100;
      fuelEconomy = MIN_FUEL_ECO + (MAX_FUEL_ECO-MIN_FUEL_ECO) * loadPercentInv;
    } else {
      fuelEconomy = 0L;
    }
    
    if ( simuMode == SimuCaseMgr.SIMU_MODE.SIMU_INVALID_DATA ) {
      fuelEconomy = -1;
    }
    obdData.fuelEconomyX1000 = (int)(fuelEconomy*1000); 

    // fuel rate (fuelEconomy*speedKmX10/10)
    fuelRate = fuelEconomy * obdData.speedKmX10 / 10;
    if ( simuMode == SimuCaseMgr.SIMU_MODE.SIMU_INVALID_DATA ) {
      fuelRate = -1;
    }
    // With an economy of 2.2917 at speed 1000, fuelRate is 229.17 and fuelRateX10 is 2291.
    obdData.fuelRateX10 = (int)(fuelRate*10); 
  }

  private void simuEngineLoad() {
    // Dividing by MAX_RPM + 1000 keeps the load below 100: 6000 rpm gives 85 and 3500 gives 50.
    obdData.engineLoad = obdData.rpm * 100 / (MAX_RPM+1000);
  }
  
  /**
   * Simulate OBD data
   * @param totalMeter_in meters
   * @param totalEnhrSec_in sec 
   */
  public void runSimu( long totalMeter_in, int totalEnhrSec_in )  {
    // Order matters: rpm must be set before load, load before economy, and speed before mileage
    // and fuel rate. updateSimuMode reads simuCases, so the list must already be built.
    updateSimuMode();
    simuRpm();
    simuSpeed();
    simuCruiseOn();
    simuMileageAndEngHour( totalMeter_in, totalEnhrSec_in );
    simuEngineCoolantTemp();
    
    simuEngineLoad();
    simuFuelUsage();
    simuFuelLevel();
    simuFuelEconomy();
  }

  public OBDData getSimuOBDData()
  {
    return obdData;
  }

  public boolean isToSimu()
  {
    final int SIMU_PERIOD = 2 * 1000; // in milliseconds
    boolean bSimu = false;
    
    // True on the first call and then once each time 2000 ms have passed, with the timer restarted
    // whenever it fires.
    if ( simuTimer == null ) {
      simuTimer = new SimplePollingTimer();
      simuTimer.start();
      bSimu = true;
    } else {
      if ( simuTimer.isTimeout( SIMU_PERIOD ) ) {
        simuTimer.start();
        bSimu = true;
      }
    }
    return bSimu;
  }
  
  /**
   * Engine stays off for a random time period
   * and stays on for the total period of the simu cases
   */
  private void restartEngineTimeer()
  {
    final int max_time_out = MIN_ENGINE_TIMEOUT * 4;
    
    if ( engineTimer == null ) {
      engineTimer = new SimplePollingTimer();
    }
    // On turning on, the cases are built from simuCaseEnum if they don't exist yet and the engine
    // stays on for their summed periods; on turning off it waits 30000 to 119999 ms.
    if ( engineOn ) {
      if (simuCases == null ) {
        buildSimuCases( simuCaseEnum );
      }
      engineTimeout = getTotalSimuPeriod();
    } else {
      engineTimeout = getRandomInt(MIN_ENGINE_TIMEOUT, max_time_out);
    }
    engineTimer.start();
  }
  
  public boolean getEngineOn() 
  {
    // The first call flips the initial false to true, so the engine starts in the on state.
    if ( engineTimer == null || engineTimer.isTimeout( engineTimeout ) ) {
      // start or stop engine
      engineOn = !engineOn;
      restartEngineTimeer();
    }
    return engineOn;
  }

  /**
   * Picks a fresh coolant temperature from -20 to 84 on every tick, independent of the previous
   * reading.
   */
  public void simuEngineCoolantTemp()
  {
    // temp range betweeen -20C to 85C
    obdData.engineCoolantTemp = getRandomInt(-20,85);
  }
  
  // Function for test development
  public void displaySimuData()
  {
    RuleUtil.t( TAG, "Simu Mode:" + simuMode + " for " + getModeTimerTimeout()/1000 + "sec. RPM:" + obdData.rpm + " speed:" + obdData.speedKmX10 + " kmx10 meter:" + obdData.totalMeter + " sec:" + obdData.totalEnHrSec);
  }

  private SimuCaseEnum simuCaseEnum = SimuCaseEnum.SIMU_CASE_DEF;
  public void setSimuCaseEnum( SimuCaseEnum simuCaseEnum ) {
    this.simuCaseEnum = simuCaseEnum;
  }
    
  private SIMU_MODE[] getModeList( SimuCaseEnum simuCasesEnum ) {
    SIMU_MODE[] modelList;
    // A null argument falls back to the default list.
    if ( simuCasesEnum == null ) simuCasesEnum = SimuCaseEnum.SIMU_CASE_DEF;
    switch (simuCasesEnum) {
    case SIMU_CASE_DEF:
      modelList =  new SIMU_MODE[] {SIMU_MODE.SIMU_RAMP_UP, SIMU_MODE.SIMU_CRUISE, SIMU_MODE.SIMU_RAMP_DOWN, SIMU_MODE.SIMU_IDLE, SIMU_MODE.SIMU_RAMP_UP, SIMU_MODE.SIMU_AUTO, SIMU_MODE.SIMU_CRUISE, SIMU_MODE.SIMU_SPEEDING, SIMU_MODE.SIMU_HARD_BRAKE, SIMU_MODE.SIMU_IDLE };            
      RuleUtil.t( TAG, "simu default" );
      break;
    case SIMU_CASE_SPEEDING:
      modelList = new SIMU_MODE[] {SIMU_MODE.SIMU_RAMP_UP, SIMU_MODE.SIMU_CRUISE, SIMU_MODE.SIMU_SPEEDING, SIMU_MODE.SIMU_IDLE, };      
      RuleUtil.t( TAG, "simu speeding" );
      break;
    case SIMU_CASE_INVALID_DATA:
      modelList =  new SIMU_MODE[] {SIMU_MODE.SIMU_INVALID_DATA };            
      break;
    case SIMU_CASE_CRUISE:
      modelList =  new SIMU_MODE[] {SIMU_MODE.SIMU_CRUISE };            
      break;
    default:
      modelList = null;
    }
    return modelList;
  }
  
  public void rebuildSimuCases( SimuCaseEnum simuCaseEnum )
  {
    // buildSimuCases appends to an existing list, so the list is cleared and the index reset first
    // to drop the old cases.
    if ( simuCases != null ) {
      simuCases.clear();
      simuCaseIdx = 0;
    }
    if ( simuTimer != null ) simuTimer.setTimeout();
    if ( modeTimer != null ) modeTimer.setTimeout();
    buildSimuCases( simuCaseEnum );
  }

  /**
   * Generate test data
   * @param simuCaseEnum
   */
  void buildSimuCases( SimuCaseEnum simuCaseEnum )
  {
    if ( simuCases == null ) {
      simuCases = new ArrayList<>();
    }
    SIMU_MODE modeList[] = getModeList( simuCaseEnum );
    
    int i; 
    for ( i = 0; i < modeList.length; i++ ) {
      SIMU_MODE simu_mode = modeList[i];
      
      // Each case runs for a random 20000 to 119999 ms.
      int simu_period = SimuCaseMgr.getRandomInt( 20*1000, 2 * 60 * 1000 ); // 20 sec to 2 min
      SimuCase simuCase = new SimuCase( simu_mode, simu_period );
      
      simuCases.add( simuCase );
    } 
  }
  
  /**
   * A simu mode and how long it lasts
   *
   */
  static class SimuCase {
    SIMU_MODE mode;
    int periodMSec;
    
    SimuCase( SIMU_MODE mode, int periodMSec ) {
      this.mode = mode;
      this.periodMSec = periodMSec;
    }
    
  }
  
}
