/*
 * Holds the driver's duty status as a major state, a substate, a code and an origin, and changes
 * it either on request by code or when the autoStatus check proposes an automatic change.
 * addNewStatusByCode updates the local fields first, forwards the change to the coordinator, and
 * then records an event stamped with the coordinator's timestamp. A manual switch into PC or YM
 * disables the matching autolet; a shutdown followed by an engine start re-enables it. Check
 * results are copied under the object lock, so getSingletonChkRet returns a consistent snapshot.
 */
package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.SingletonRet;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.rules.RuleUtil;

public class SingletonStatus extends SingletonComp
{
    private final String TAG = SingletonStatus.class.getName();
    String currentState; // major state string from enum
    String subState;   // substate string from enum
    StatusEnum.CODE stateCode;
    String stateCodeStr;
    String origin; // origin of the status change, e.g. AUTO

    SimplePollingTimer backGroundChkTimer;

    /**
     * The first holds the latest check result; the second is the object handed out by
     * getSingletonChkRet and is reused and overwritten on each call.
     */
    SingletonRet singletonChkRetCopy = new SingletonRet();
    SingletonRet singletonRet = new SingletonRet();

    boolean needConfirmYardMovePC = false;

    @Override
    public void init(SingletonDataStore singletonDataStore)
    {
        super.init(singletonDataStore);

        if (backGroundChkTimer == null)
        {
            backGroundChkTimer = new SimplePollingTimer();
        }

        // Only the first init defaults to "Off Duty" with no substate; a state that is already set
        // is kept.
        if (currentState == null)
        {
            currentState = "Off Duty";
            setCurrentState(currentState, null);
        }
    }

    public boolean isOnDuty()
    {
        return (getMajorStateName().equalsIgnoreCase("On Duty"));
    }

    public boolean isDriving()
    {
        return (getMajorStateName().equalsIgnoreCase("Driving"));
    }

    public boolean isOffDuty()
    {
        return (getMajorStateName().equalsIgnoreCase("Off Duty"));
    }

    public boolean isPretripMode()
    {
        String stateCode = this.getStateCode();
        // A null code counts as not pretrip; ON_PR and ON_PF match regardless of case.
        if ((stateCode != null) && (stateCode.equalsIgnoreCase("ON_PR") || stateCode.equalsIgnoreCase("ON_PF")))
        {
            return true;
        }


        return false;
    }

    public boolean isSleeping()
    {
        return (getMajorStateName().equalsIgnoreCase("Sleeping"));
    }

    public void setCurrentState(String state, String sub_state)
    {
        currentState = state;
        subState = sub_state;

        stateCodeStr = StatusEnum.CODE.getCodeStrByNames(currentState, subState);
        stateCode = StatusEnum.CODE.getCodeByStr(stateCodeStr);
    }

    public String getMajorStateName()
    {
        return currentState;
    }

    public String getSubStateName()
    {
        return subState;
    }

    /**
     * Only the code string changes here; the enum stateCode and the state names stay as they were,
     * so isStateYardMovePC and the name getters do not follow this value.
     */
    public void setStateCode(String code)
    {
        this.stateCodeStr = code;
        RuleUtil.d(TAG, "Save code:" + code);
    }

    public String getStateCode()
    {
        return stateCodeStr;
    }

    public void addNewStatusByCode(String status_code, String origin)
    {
        StatusEnum.CODE new_code = StatusEnum.CODE.getCodeByStr(status_code);
        String major_state;
        // An unknown code returns before any state is changed.
        if (new_code == null)
        {
            RuleUtil.d("Bug", "Cannot find CODE enum for statsu code:" + status_code);
            return;
        }
        major_state = new_code.getMajorStateName();

        // ------------ save locally -------------------------------------
        this.currentState = major_state;
        subState = new_code.getSubStateName();
        stateCodeStr = new_code.toString();
        stateCode = new_code;
        this.origin = origin;

        // A coordinator failure is caught and logged, so the local state stays updated and the
        // event is still recorded.
        try
        {
            if (singletonDataStore.singletonCoordinatorGetter() != null)
            {
                singletonDataStore.singletonCoordinatorGetter().addNewStatusByCode(status_code, origin);
            } else
            {
                RuleUtil.d("Bug", "Singleton interface is null!!!");
            }
        } catch (Exception e)
        {
            RuleUtil.exception("Bug", "addNewStatusByCode", e);
        }

        // record the new status event
        if (singletonDataStore.singletonCoordinatorGetter() != null)
        {
            long ts = singletonDataStore.singletonCoordinatorGetter().eventTimestampGetter(true);
            singletonDataStore.eventRecorderGetter().reqChangeStatusByCode(new_code, origin, ts);
        } else
        {
            RuleUtil.d("Bug", "Singleton interface is null, status event not recorded");
        }

        if (isStateYardMovePC() && !isStatusAutoChanged())
        {
            // when the status is manually changed to PC or YM, disable its autolet;
            // it is re-enabled on an engine start following a shutdown
            setAutoletDisable(true);
        }
    }

    private boolean isStateYardMovePC()
    {
        return (stateCode == StatusEnum.CODE.OFF_DUTY_PC || stateCode == StatusEnum.CODE.ON_DUTY_YM);
    }

    private void setAutoletDisable(boolean disabled)
    {
        singletonDataStore.autoStatus.setAutoletDisableByStateCode(stateCode, disabled);
    }

    private void showCurrentState()
    {
        RuleUtil.d(TAG, "State changed major:" + currentState + " -- sub:" + subState + " --> code:" + stateCode);
    }

    private synchronized void updateCheckCopy()
    {
        SingletonRet ret = singletonDataStore.autoStatus.checkStateCode(this.stateCode);
        singletonChkRetCopy.copy(ret);
    }

    public void chkAutoStatusChange(String chk_mode)
    {
        updateCheckCopy();

        // Only AUTO_CHANGE acts. Because its origin is "AUTO", isStatusAutoChanged is true and the
        // PC/YM autolet is not disabled by this change.
        switch (singletonChkRetCopy.getRet())
        {
            case AUTO_CHANGE:
                RuleUtil.now("it wants to add new event:" + singletonChkRetCopy.getStatusCodeStr());
                // it's to change now
                addNewStatusByCode(singletonChkRetCopy.getStatusCodeStr(), "AUTO");
                showCurrentState();
                break;
            default:
                break;
        }
    }

    public boolean isOndutyDriving()
    {
        return (isOnDuty() || isDriving());
    }

    /**
     * The same object is returned each time, and the next call overwrites it.
     */
    public synchronized SingletonRet getSingletonChkRet(boolean clr)
    {
        singletonRet.copy(singletonChkRetCopy);

        return singletonRet;
    }

    public boolean isStatusAutoChanged()
    {
        if ((origin != null) && origin.equalsIgnoreCase("AUTO"))
        {
            return true;
        }

        return false;
    }

    /**
     * The autolet is re-enabled only if a shutdown happened while in PC or YM and the state is
     * still PC or YM at this start; otherwise the flag stays set for a later start.
     */
    public void onEngineStart(long ts)
    {
        if (needConfirmYardMovePC)
        {
            if (isStateYardMovePC())
            {
                setAutoletDisable(false);
                needConfirmYardMovePC = false;
            }
        }
    }

    public void onEngineShutdown(long ts)
    {
        if (isStateYardMovePC())
        {
            needConfirmYardMovePC = true;
        }
    }
}
