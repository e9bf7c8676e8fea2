/*
 * Lets the user choose a driving-rule country and duty cycle, a home terminal time zone,
 * daylight-saving observance and an odometer unit, each from wheels or switches inside an alert
 * dialog. The choices are first kept only in fields. When the dialog is dismissed, a yes/no prompt
 * shows a summary. On yes, the DST and odometer choices are written to the singleton's data store,
 * and a country/cycle rule change is loaded after a 1.5 second timer, with a progress dialog shown
 * meanwhile. Time zone changes are confirmed and applied on their own, while the wheel is still
 * open. When the fragment stops, a listener receives the driving log.
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.jalriren.controls.constant.Cfg;
import com.jalriren.controls.location.TimeZoneCfg;
import com.jalriren.controls.location.TimeZoneMgr;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.helpers.PromptInputDiag;
import com.jalriren.helpers.PromptInputListener;
import com.jalriren.helpers.UIHelper;
import com.jalriren.helpers.dialogs.YesNoDiaglog;
import com.jalriren.local.Terms;
import com.jalriren.rules.RuleCheckReport;
import com.jalriren.rules.RuleCountryCfg;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeReport;

import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Expects onCreate to run before onCreateDialog, because the dialog builder reads the singleton
 * and ruleCountryCfg that onCreate sets.
 */
public class DrivingRulesDialogFragment extends DialogFragment {

    /**
     * While false, the shift start time wheel is hidden and never gets an adapter or listeners.
     */
    private static boolean TBD_SUPPORT_START_TIME = false;
    /**
     * While true, the home terminal time zone wheel is shown, filled from TimeZoneMgr and
     * positioned from the stored offset.
     */
    private static boolean TBD_SUPPORT_TIME_ZONE = true;

    /**
     * Static and assigned only in onCreateDialog, so updateCycleTime must not run before the
     * dialog has been built.
     */
    static TextView cycleTimer;
    private static TextView regulatoryTextView;
    private static TextView regulartoryContent;
    /**
     * Filled from the singleton's log for today in onCreate. changeRule then updates its location,
     * cycle2 and workHourPerDay, and onStop hands it to the listener.
     */
    private DrivingLog drivingLog;
    private Singleton singleton;
    /**
     * Only one listener is kept; it is told each time the fragment stops, not just on the final
     * close.
     */
    Listener mListener = null;

    private RadioGroup odoUnitRadioGroup;
    private Switch odoUnitSwitch;
    private CheckBox odoMiCheck;
    private Switch observeDSTSwitch;
    private Button btnChangeCountryCycle;

    /**
     * Created by startProgress and dismissed by stopProgres at the end of changeRule, so each stop
     * must follow a start.
     */
    ProgressDialog progress;
    Context thisContext;

    // Country/Cycle Wheel
    boolean scrolling = false;
    /**
     * countryIdx and cycleIdx index into ruleCountryCfg. updateCycles sets countryIdx, and the
     * cycle wheel listeners set cycleIdx.
     */
    int countryIdx = 0;
    int cycleIdx = 0;

    WheelView countryWheel;
    WheelView cycleWheel;
    RuleCountryCfg ruleCountryCfg;

    // TimeZone
    int timezoneIdx = 0;

    /**
     * One drawable id per country id index, filled by initFlags and read by
     * CountryAdapter.getItem.
     */
    private int[] flags;

    // Odometer Unit
    Cfg.ODO_UNIT odo_unit = Cfg.ODO_UNIT.KILOMETER;

    // Observe DST
    boolean observeDST = false;

    // for Save Cancel support
    int countryIdxBak;
    /**
     * countryIdx and cycleIdx as they were at the last saveCfg call; restoreCfg copies them back
     * and moves the wheels.
     */
    int cycleIdxBak;

    // shift start time
    int[] shiftStartTime = new int[24];
    /**
     * shiftStartTime holds 24 hourly offsets in minutes (from initShiftStartTime);
     * shiftStartTimeIdx is the wheel position recorded outside a drag.
     */
    int shiftStartTimeIdx = 0;

    /**
     * Must be called before the fragment stops for onStop to report the log.
     */
    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Runs on every stop, so the listener may be called more than once for one dialog.
        super.onStop();
        if (mListener != null) {
            mListener.closedDrivingRulesDialog(drivingLog);
        }
    }

    /**
     * Receives the log after country, cycle and work-hour changes have been applied to it.
     */
    public interface Listener {
        void closedDrivingRulesDialog(DrivingLog drivingLog);
    }

    /**
     * Stores the log under the "DrivingLog" key and applies the AppCompat dialog theme.
     */
    static DrivingRulesDialogFragment newInstance(DrivingLog drivingLog) {
        DrivingRulesDialogFragment f = new DrivingRulesDialogFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog);

        Bundle args = new Bundle();
        args.putSerializable("DrivingLog", drivingLog);
        f.setArguments(args);
        return f;
    }

    /**
     * Looks up one drawable per country id by its lower-cased name, so "Canada" maps to "canada".
     * "USA(PASSENGER)" is mapped to "usa" first so both US entries show the same flag. Needs
     * thisContext, which createCountryCycleWheelView sets just before calling this.
     */
    public void initFlags() {
        int country_len = ruleCountryCfg.getCountryIdLen();
        flags = new int[country_len];
        for (int idx = 0; idx < country_len; ++idx) {
            String countryId = ruleCountryCfg.getCountryIdName(idx);
            if (countryId.equalsIgnoreCase("USA(PASSENGER)"))
                countryId = "USA";
            flags[idx] = UIHelper.getDrawableId(thisContext, countryId.toLowerCase());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton and the country config are needed by every later step, so they are fetched
        // before the dialog view is built.
        singleton = Singleton.getInstance();

        ruleCountryCfg = singleton.getRuleChecker().getCountryCfgs();

        if (drivingLog == null)
            drivingLog = singleton.getLogForToday();
    }

    /**
     * Applies a new rule set in a fixed order. It stores the location (kept unchanged when country
     * is null) and the cycle length, saves the rules, and rebuilds the rule checker for cycleIdx.
     * It then reads workHourPerDay from the rebuilt checker, refreshes the regulatory text,
     * snapshots the indexes and closes the progress dialog.
     */
    void changeRule(String country, int cycle_day, int cycleIdx) {
        if (country != null) {
            singleton.singletonCoordinator.setLocation(country);
            drivingLog.location = country;
        }
        RuleUtil.now("Location: " + drivingLog.location);

        singleton.singletonDataStore.cycleLengthSetter(cycle_day);
        drivingLog.cycle2 = cycle_day;
        singleton.saveDrivingRules(drivingLog);

        // The checker must be rebuilt before getWorkHourPerDay, or the old rule's value would be
        // saved into the log.
        singleton.reinitializeRuleChecker(cycleIdx);
        drivingLog.workHourPerDay = singleton.getRuleChecker().getWorkHourPerDay();
        singleton.saveWorkHourPerDay(drivingLog);
        updateRegulartoryContent(country);
        saveCfg();
        // Closes the dialog opened by changeCountryCycleAfterComfirmation before it scheduled this
        // call.
        stopProgres();
    }

    /**
     * Sets thisContext and the shift start table, then either wires or hides each of the two
     * wheels according to the static flags.
     */
    void createShiftStartTimeZoneWheelView(View v) {
        thisContext = v.getContext();
        // set proper values
        initShiftStartTime();

        // shift start time
        final WheelView shift_start_time_wheel =
                (WheelView) v.findViewById(R.id.wheelShiftStartTime);
        if (TBD_SUPPORT_START_TIME) {
            shift_start_time_wheel.setVisibleItems(1);
            shift_start_time_wheel.setCyclic(true);
            shift_start_time_wheel.setShadowHeightFactor(2);
            shift_start_time_wheel.setViewAdapter(new ShiftStartTimeAdapter(thisContext));
            shift_start_time_wheel.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Positions passed during a drag are ignored. This wheel's finish handler only
                    // clears the flag and does not record the final position.
                    if (!scrolling) {
                        shiftStartTimeIdx = newValue;
                    }
                }
            });

            shift_start_time_wheel.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                    System.out.println("Brazil: country scrolling");
                    scrolling = true;
                }

                public void onScrollingFinished(WheelView wheel) {
                    scrolling = false;
                    System.out.println("Brazil: country scrolling finished ");
                }
            });
        } else {
            shift_start_time_wheel.setVisibility(View.GONE);
        }

        // home terminal time zone
        final WheelView time_zone_wheel = (WheelView) v.findViewById(R.id.wheelHomeTerminalTimeZone);
        // The time zone wheel shares the scrolling flag with the other wheels, so a drag on any
        // wheel also stops this wheel's onChanged updates.
        if (TBD_SUPPORT_TIME_ZONE) {

            initTimeZone();
            time_zone_wheel.setVisibleItems(1);
            time_zone_wheel.setCyclic(true);
            time_zone_wheel.setShadowHeightFactor(3);
            time_zone_wheel.setViewAdapter(new WheelTimeZoneAdapter(thisContext));

            time_zone_wheel.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Positions passed during a drag are skipped; onScrollingFinished passes the
                    // final item, so a drag leads to at most one confirmation prompt.
                    if (!scrolling) {
                        final int newTZIdx = newValue;
                        updateTimeZone(newTZIdx);
                    }
                }
            });

            time_zone_wheel.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                    scrolling = true;
                }

                public void onScrollingFinished(WheelView wheel) {
                    scrolling = false;
                    updateTimeZone(time_zone_wheel.getCurrentItem());
                }
            });

            // timezoneIdx is set before setCurrentItem. If that call fires onChanged,
            // updateTimeZone sees the same index and shows no prompt.
            timezoneIdx = TimeZoneMgr.getTZIndexByMinute(
                    singleton.singletonDataStore.timezoneOffsetMinuteGetter());
            time_zone_wheel.setCurrentItem(timezoneIdx);
        } else {
            time_zone_wheel.setVisibility(View.GONE);
        }
    }

    /**
     * Anything other than a stored MILE is treated as KILOMETER. The field is set directly as
     * well, because the radio listener only fires when the checked button changes.
     */
    void setOdoUnitCheck() {
        if (singleton.singletonDataStore.isOdoUnitSetAs(Cfg.ODO_UNIT.MILE)) {
            odo_unit = Cfg.ODO_UNIT.MILE;
            odoUnitRadioGroup.check(R.id.odoMiRadioBtn);
        } else {
            odo_unit = Cfg.ODO_UNIT.KILOMETER;
            odoUnitRadioGroup.check(R.id.odoKmRadioBtn);
        }
    }

    /**
     * The null check covers calls made before createCountryCycleWheelView has built the wheel.
     */
    void setCountryWheelItem() {
        if (countryWheel != null){
            countryWheel.setCurrentItem(countryIdx);
        }
    }

    void setCycleWheelItem() {
        if (cycleWheel == null)
            return;

        cycleWheel.setCurrentItem(this.cycleIdx);
    }

    /**
     * Builds the country wheel (cyclic, with flags) and the cycle wheel, whose labels depend on
     * the chosen country. It wires their listeners, positions both wheels from countryIdx and
     * cycleIdx, and then loads the DST switch and odometer radio group from the data store.
     */
    void createCountryCycleWheelView(View v) {
        thisContext = v.getContext();

        // set proper value
        initFlags();

        final WheelView country = (WheelView) v.findViewById(R.id.country);
        countryWheel = country;
        country.setVisibleItems(1);
        country.setCyclic(true);
        country.setShadowHeightFactor(2);
        country.setViewAdapter(new CountryAdapter(thisContext));

        // set cycle
        final WheelView cycle = (WheelView) v.findViewById(R.id.cycle);
        cycleWheel = cycle;
        cycle.setVisibleItems(1);
        cycle.setShadowHeightFactor(2);

        // country position
        country.addChangingListener(new OnWheelChangedListener() {
            // updateCycles replaces the cycle labels and records newValue as countryIdx.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCycles(cycle, newValue);
                changeCountryCycle();
            }
        });

        country.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                // Cancels any pending delayed rule load, so it cannot run while the user is still
                // choosing.
                stopLoadRule();
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                // Re-reads the settled position, because the wheel may stop on an item other than
                // the last onChanged value.
                updateCycles(cycle, country.getCurrentItem());
                changeCountryCycle();
            }
        });

        // cycle position
        cycle.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Unlike the country wheel, this one records every position, including those
                // passed during a drag.
                cycleIdx = newValue;
                changeCountryCycle();
            }
        });

        cycle.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                stopLoadRule();
            }

            public void onScrollingFinished(WheelView wheel) {
                cycleIdx = cycle.getCurrentItem();
                changeCountryCycle();
            }
        });

        // set current item
        country.setCurrentItem(countryIdx);
        // Loads the cycle labels for the starting country. updateCycles resets cycleIdx to 0 if it
        // is out of range for that country, and only then is the cycle wheel positioned.
        updateCycles(cycle, country.getCurrentItem());
        cycle.setCurrentItem(cycleIdx);

        // observe DST switch
        observeDSTSwitch = (Switch) v.findViewById(R.id.observeDSTSwitch);

        // odometer unit
        odoUnitRadioGroup = (RadioGroup) v.findViewById(R.id.odoUnitRadioGroup);
        // Only updates the field; the choice reaches the data store only through setOdoUnit after
        // the save prompt is accepted.
        odoUnitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.odoKmRadioBtn) {
                    odo_unit = Cfg.ODO_UNIT.KILOMETER;
                } else {
                    odo_unit = Cfg.ODO_UNIT.MILE;
                }
            }
        });
        // Called after the listener is attached, so the field and the radio button agree from the
        // start.
        setOdoUnitCheck();

        // The switch is set before its listener is attached, so loading the stored value does not
        // go through the listener.
        observeDST = singleton.singletonDataStore.getObserveDST();
        if (observeDST) {
            observeDSTSwitch.setChecked(true);
        } else {
            observeDSTSwitch.setChecked(false);
        }

        observeDSTSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    observeDST = true;
                } else {
                    observeDST = false;
                }
            }
        });
    }

    /**
     * Writes the unit chosen in the dialog; called only from the save prompt's yes action.
     */
    void setOdoUnit() {
        if (odo_unit == Cfg.ODO_UNIT.KILOMETER) {
            singleton.singletonDataStore.setOdoUnitAs(Cfg.ODO_UNIT.KILOMETER);
        } else {
            singleton.singletonDataStore.setOdoUnitAs(Cfg.ODO_UNIT.MILE);
        }
    }

    /**
     * Persists the switch state, as the yes action of the save prompt.
     */
    private void setObserveDST() {
        singleton.singletonDataStore.setObserveDST(observeDST);
    }

    // loading dialog control [START]
    void startProgress(String msg) {
        // Uses thisContext, so it needs one of the create*WheelView methods to have run first.
        progress = new ProgressDialog(thisContext);
        progress.setTitle(msg);
        progress.setMessage(Terms.TERMS.PLEASE_WAIT_WHILE_LOADING.getStr());
        progress.show();
    }

    void stopProgres() {
        progress.dismiss();
    }
    // loading dialog control [END]

    private void changeCountryCycle() {

    }

    private Timer loadRuleTimer;

    /**
     * A cancelled Timer cannot be reused, so the reference is cleared and the next rule load
     * creates a new one.
     */
    private void stopLoadRule() {
        if (loadRuleTimer != null) {
            loadRuleTimer.cancel();
            loadRuleTimer = null;
        }
    }

    /**
     * Records the current indexes as the values restoreCfg returns to.
     */
    private void saveCfg() {
        countryIdxBak = countryIdx;
        cycleIdxBak = cycleIdx;
    }

    /**
     * The wheels are repositioned after the fields are reset so the view matches the restored
     * values.
     */
    private void restoreCfg() {
        countryIdx = countryIdxBak;
        cycleIdx = cycleIdxBak;
        setCountryWheelItem();
        setCycleWheelItem();
    }

    String getCountry() {
        return ruleCountryCfg.getCountryIdName(countryIdx);
    }

    String getCycleLabel() {
        return ruleCountryCfg.getCountryCycleLabel(countryIdx, cycleIdx);
    }

    /**
     * The strings from these getters are joined by getMsg into the save prompt's text.
     */
    String getObserveDST() {
        return observeDST ? "Day Light Saving Timezone" : "Standard Timezone";
    }

    String getOdoUnit() {
        return (odo_unit == Cfg.ODO_UNIT.KILOMETER) ? "Mileage in Kilometer" : "Mileage in Mile";
    }

    /**
     * Produces "<country>, <cycle label>", a blank line, the timezone label, another blank line
     * and the mileage label.
     */
    String getMsg() {
        return getCountry() + ", " + getCycleLabel() + "\n" + "\n"
                + getObserveDST() + "\n" + "\n"
                + getOdoUnit();
    }

    // prompt a dialog for confirmation
    ChangeRuleDialog changeRuleDialog;

    /**
     * A new prompt is built on each call, with the current selections as its message.
     */
    private void promptSaveSettings() {
        changeRuleDialog = new ChangeRuleDialog(singleton, getActivity());
        changeRuleDialog.show("Do you want to save current settings?", getMsg());
    }

    /**
     * Corrects cycleIdx for the country and reads the labels and cycle days. If the rule checker
     * needs a new rule, it shows a progress dialog and schedules changeRule to run 1.5 seconds
     * later. Inside the task, countryIdx and cycleIdx are the fields as they are when it runs,
     * while cnty and cycle_day are fixed now.
     */
    private void changeCountryCycleAfterComfirmation() {
        cycleIdx = ruleCountryCfg.verifiedCycleIdx(countryIdx, cycleIdx);
        final String cycleStr = ruleCountryCfg.getCountryCycleLabel(countryIdx, cycleIdx);
        final String cnty = ruleCountryCfg.getCountryIdName(countryIdx);
        final int cycle_day = ruleCountryCfg.getCycleDay(countryIdx, cycleIdx);

        // If the selection does not need a rule change, no progress dialog is shown and nothing is
        // scheduled.
        if (ruleCountryCfg.needToChangeRule(countryIdx, cycleIdx)) {
            if (loadRuleTimer == null) {
                loadRuleTimer = new Timer();
            }

            try {
                String cnty_display_name = ruleCountryCfg.getDisplayName(countryIdx);
                startProgress(
                        Terms.stringFormatIntList(Terms.TERMS.SF_LOADING_RULE.getStr(),
                                cnty_display_name
                                , cycleStr));
                // The Handler binds to the calling thread's looper, so changeRule and the view
                // updates run there rather than on the Timer's background thread.
                final Handler handler = new Handler();
                loadRuleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                changeRule(cnty, cycle_day, cycleIdx);
                                ruleCountryCfg.saveIdxs(countryIdx, cycleIdx);
                                updateCycleTime();
                            }
                        });
                    }
                }, 1500L);
            } catch (Exception e) {
                // Drops the timer reference so the next attempt creates a new Timer.
                e.printStackTrace();
                loadRuleTimer = null;
                stopLoadRule();
            }
        }
    }

    /**
     * Save prompt shown on dismissal; only the yes answer persists anything.
     */
    class ChangeRuleDialog extends YesNoDiaglog {
        ChangeRuleDialog(Singleton singleton, Activity activity) {
            super(singleton, activity);
        }

        @Override
        protected void yesAction() {
            // DST and odometer settings are stored before the rule change is started. With no, the
            // fields keep the user's choices but nothing is written.
            setObserveDST();
            setOdoUnit();
            changeCountryCycleAfterComfirmation();
        }

        @Override
        protected void noAction() {
        }
    }

    /**
     * Replaces the cycle wheel's adapter with the labels of the country at index. For example, if
     * cycleIdx is 2 and the new country has two labels, cycleIdx falls back to 0. countryIdx is
     * assigned only after the wheel is positioned.
     */
    private void updateCycles(WheelView cycle, int index) {
        String[] cycleLabels = ruleCountryCfg.getCycleLabels(index);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(thisContext, cycleLabels);
        adapter.setTextSize(18);
        adapter.setTextColor(getResources().getColor(R.color.AntiqueWhite));

        cycle.setViewAdapter(adapter);
        // refine cycle index for country spinner change
        if (cycleIdx >= cycleLabels.length)
            cycleIdx = 0;
        cycle.setCurrentItem(cycleIdx);

        countryIdx = index;
    }

    /**
     * Records the index and resets the singleton's home terminal time zone from that index's
     * config.
     */
    private void updateTimeZoneInSingleton(int index) {
        timezoneIdx = index;
        TimeZoneCfg timeZoneCfg = TimeZoneMgr.getTimeZonCfgByIdx(index);
        singleton.resetHomeTerminalTimeZoneByCfg(timeZoneCfg);
        RuleUtil.now("TimeZone should be changed to:" + timeZoneCfg.labelGetter());
    }

    /**
     * Prompts only when the index differs from timezoneIdx. timezoneIdx changes only when the user
     * presses OK, inside updateTimeZoneInSingleton.
     */
    private void updateTimeZone(final int index) {
        if (timezoneIdx != index) {
            PromptInputDiag promptInputDiag = new PromptInputDiag(new PromptInputListener() {
                @Override public void onOk(String input) {
                    updateTimeZoneInSingleton(index);
                }
            });

            promptInputDiag.prompt(getActivity(),"Home Terminal Time Zone",
                    "Do you want to change it to " + TimeZoneMgr.getTimeZoneLabel(index)
                    + "? It may delete the existed logs." , true);
        }
    }

    private void initTimeZone() {
    }

    private String getTimeZoneLabel(int index) {
        return TimeZoneMgr.getTimeZoneLabel(index);
    }

    /**
     * Entry i is i * 60 minutes after midnight, so entry 13 is 780.
     */
    void initShiftStartTime() {
        for (int i = 0; i < 24; ++i) {
            shiftStartTime[i] = i * 60; // mid night, 1am in minutes
        }
    }

    /**
     * Converts minutes to an hour and labels it. Hour 0 gives "Mid Night", 1 to 11 give "<h>AM",
     * 12 gives "Noon", and 13 to 23 give "<h-12>PM". For example, 780 / 60 = 13 gives "1PM".
     */
    String getShiftStartTimeLabel(int index) {
        int st = shiftStartTime[index];
        st = st / 60;
        return st == 0 ? "Mid Night"
                : (st < 12 ? String.valueOf(st) + "AM"
                : st == 12 ? "Noon" : String.valueOf(st - 12) + "PM");
    }

    /**
     * Shows each country's display name with its flag. flags[index] assumes display-name indexes
     * line up with the country id indexes initFlags used.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            super(context, R.layout.country_layout, NO_RESOURCE);
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.flag);

            img.setImageResource(flags[index]);
            return view;
        }

        @Override
        public int getItemsCount() {
            return ruleCountryCfg.getDisplayNamesLen();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return ruleCountryCfg.getDisplayName(index);
        }
    }

    /**
     * Lists the cycle labels of the country at countryIdx, read fresh on every call.
     */
    private class CycleAdapter extends AbstractWheelTextAdapter {
        /**
         * Constructor
         */
        protected CycleAdapter(Context context) {
            super(context, R.layout.cycle_layout, NO_RESOURCE);
            setItemTextResource(R.id.cycle_type);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.cycle_type);
            textView.setText(ruleCountryCfg.getCountryCycleLabel(countryIdx, index));
            return view;

        }

        @Override
        public int getItemsCount() {
            return ruleCountryCfg.getCountryLabelsLen(countryIdx);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return ruleCountryCfg.getCountryCycleLabel(countryIdx, index);
        }
    }

    /**
     * One row per entry in TimeZoneMgr, labelled through getTimeZoneLabel.
     */
    private class WheelTimeZoneAdapter extends AbstractWheelTextAdapter {
        /**
         * Constructor
         */
        protected WheelTimeZoneAdapter(Context context) {
            super(context, R.layout.drive_rule_time_zone, NO_RESOURCE);
            setItemTextResource(R.id.drive_rule_timezone_text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView label = (TextView) view.findViewById(R.id.drive_rule_timezone_text);
            label.setText(getTimeZoneLabel(index));
            return view;
        }

        @Override
        public int getItemsCount() {
            return TimeZoneMgr.getTZCount();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getTimeZoneLabel(index);
        }
    }

    /**
     * Its count of 24 matches the length of shiftStartTime, so every index has a label.
     */
    private class ShiftStartTimeAdapter extends AbstractWheelTextAdapter {
        /**
         * Constructor
         */
        protected ShiftStartTimeAdapter(Context context) {
            super(context, R.layout.drive_rule_shift_start_time, NO_RESOURCE);
            setItemTextResource(R.id.shiftStartTimeLabel_type);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView label = (TextView) view.findViewById(R.id.shiftStartTimeLabel_type);
            label.setText(getShiftStartTimeLabel(index));
            return view;
        }

        @Override
        public int getItemsCount() {
            return 24;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getShiftStartTimeLabel(index);
        }
    }

    /**
     * Finds the country's index through the rule checker by name and renders that country's
     * content as HTML into the static content view.
     */
    public void updateRegulartoryContent(String country_name) {
        int country_idx = singleton.getRuleChecker().getCountryIdx(country_name);
        regulartoryContent.setText(
                Html.fromHtml(singleton.getRuleChecker().getCountryCfgs().getCountryContent(country_idx)));
    }

    /**
     * Builds the view and reads the static text views. It derives the starting indexes from the
     * log's cycle2 and workHourPerDay and from the coordinator's location before building the
     * wheels, because the wheels are positioned from those fields. The Select button only
     * dismisses; saving is offered by onDismiss.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.fragment_driving_rules, null);

        builder.setView(v);
        builder.setTitle(Terms.TERMS.DRIVING_RULES.getStr());

        builder.setPositiveButton(getString(R.string.select),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        dismiss();
                    }
                });

        // These views are assigned before the wheels are built, so later calls to
        // updateRegulartoryContent and updateCycleTime find them set.
        regulatoryTextView = (TextView) v.findViewById(R.id.regulatoryLink);

        cycleTimer = (TextView) v.findViewById(R.id.cycle_timer);
        regulartoryContent = (TextView) v.findViewById(R.id.regulatoryContent);

        // Both indexes must be set before createCountryCycleWheelView, which positions the wheels
        // from them.
        cycleIdx = singleton.getRuleChecker().getCycleIdx(drivingLog.cycle2, drivingLog.workHourPerDay);
        countryIdx = singleton.getRuleChecker().getCountryIdx(singleton.singletonCoordinator.getLocation());

        createCountryCycleWheelView(v);
        createShiftStartTimeZoneWheelView(v);

        /**
         * This makes the URL in the TextView clickable
         */
        regulatoryTextView.setMovementMethod(LinkMovementMethod.getInstance());

        /**
         * Set the regulatory content in the text view
         */
        updateRegulartoryContent(singleton.singletonCoordinator.getLocation());

        // Needs cycleTimer and regulatoryTextView, which were assigned above.
        updateCycleTime();

        // Records the starting indexes both in ruleCountryCfg and as the snapshot that restoreCfg
        // returns to.
        ruleCountryCfg.saveIdxs(countryIdx, cycleIdx);
        saveCfg();
        return builder.create();
    }

    /**
     * Shows the remaining cycle time and the compliance text of the selected country.
     */
    public void updateCycleTime() {
        // Asks the rule checker for a report on the current state and shows the remaining cycle
        // duty time in the SF_REMAINING_CYCLE_TIME format.
        final RuleCheckReport report =
                singleton.getRuleChecker().getReport(singleton.getCurrentState());

        final TimeReport t_report = report.getTimeReport(RuleCheckReport.ReportItem.CYCLE_DUTY);
        String cycleRemain =
                Terms.stringFormatIntList(Terms.TERMS.SF_REMAINING_CYCLE_TIME.getStr(), t_report.getTextRemained());

        cycleTimer.setText(cycleRemain);

        // The country's compliance HTML is turned into plain text, so only its characters are
        // shown, not its markup.
        String compliant = ruleCountryCfg.getCountryCompliantHtml(countryIdx);
        String compliantStr = Html.fromHtml(compliant).toString();
        regulatoryTextView.setText(compliantStr);
    }

    /**
     * Every dismissal, including the Select button, opens the save prompt, and the prompt is shown
     * before the fragment's own dismiss handling.
     */
    @Override public void onDismiss(final DialogInterface dialogInterface) {
        promptSaveSettings();
        super.onDismiss(dialogInterface);
    }
}
