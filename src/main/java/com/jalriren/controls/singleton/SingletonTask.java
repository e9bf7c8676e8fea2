/*
 * A TimerControl task that, on each tick, asks the coordinator to check the rules for the current
 * major state.
 */
package com.jalriren.controls.singleton;

import com.jalriren.controls.TimerControl;

public class SingletonTask extends TimerControl {
    SingletonCoordinator singletonCoordinator;
    SingletonTask(SingletonCoordinator singletonCoordinator)
    {
        this.singletonCoordinator=singletonCoordinator;
    }

    @Override
    protected void timerTask() {
        singletonCoordinator.checkRuleOnCurrentMajorState();
    }
}
