/*
 * Keeps radio buttons placed in different table rows mutually exclusive. Each button passed to
 * setRBListener gets its own listener, and all of these listeners share the activeRadioButton
 * field, so only buttons registered this way take part in the group.
 */
package com.jalriren.hawk_android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A TableLayout whose radio buttons, spread over its rows, act as one group: checking one unchecks
 * the one checked before, which stays in activeRadioButton.
 */
public class ToggleButtonGroupTableLayout extends TableLayout {

    public List<RadioButton> radioButtons = new ArrayList<RadioButton>();
    public RadioButton activeRadioButton;

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the button part of the group.
     */
    public void setRBListener(RadioButton radioButton) {
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the previous button fires its own listener with isChecked false, and
                // returning here keeps that call from touching activeRadioButton.
                if (!isChecked) return;
                // On the first check activeRadioButton is null, so nothing is cleared. Rechecking
                // the active button leaves it checked.
                if (activeRadioButton != null && activeRadioButton != buttonView) {
                    activeRadioButton.setChecked(false);
                }
                // For example, if A is active and the user checks B, then A is unchecked and B
                // becomes active.
                activeRadioButton = (RadioButton) buttonView;
            }
        });
    }
}
