/*
 * Builds the form for adding or editing one defect of a driving log: a grid of radio buttons to
 * choose the truck or one of its trailers, an alphabetical list of defect names, and yes/no
 * answers for repaired and safe to drive. Every value is read from and written into the Defect
 * returned by the parent's Listener, which must be set through setListener before the view is
 * created. onViewCreated looks up the views and runs initialSetup, which builds the component grid
 * and the list first, then restores saved answers, and only then attaches the radio listeners. The
 * defect name and the answers are written as soon as they change. The chosen component and the
 * dates are written by save, which runs on every onStop.
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalriren.data_model.Defect;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.helpers.UIHelper;
import com.jalriren.local.Terms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The InspectionAddDefectFragment lets the user select the defect and the affected component,
 * and answer whether it was repaired and whether it is safe to drive.
 */
public class InspectionAddDefectFragment extends Fragment {

    /**
     * Supplies the defect being edited and its driving log; the view setup and save dereference
     * it, so it must be set before the view is created.
     */
    Listener mListener = null;

    private static RadioButton repairedYesButton;
    private static RadioButton repairedNoButton;
    private static RadioButton safeToDriveYesButton;
    private static RadioButton safeToDriveNoButton;
    private static TextView safeToDriveTextView;
    /**
     * Holds the truck and trailer radio buttons; its activeRadioButton is what save reads as the
     * chosen component.
     */
    private static ToggleButtonGroupTableLayout componentsTableLayout;

    private static ListView menuList;
    private View v;
    /**
     * Index in the sorted defect list of the defect's stored name, or -1 when the name is null,
     * empty or not in the list.
     */
    private int selectedItem = -1;
    private View currentSelectedView;
    /**
     * True until the first list click; while true the adapter highlights the row at selectedItem,
     * and afterwards highlighting follows the clicked row.
     */
    private Boolean firstTimeStartup = true;

    protected MyApplication app;

    //callback to parent activity
    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onStop() {
        // Save on stopping so we don't lose the information if the user shuts down the app
        save();
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.inspection_add_defect, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        v = view;
        // Instantiate tabs to functional objects
        repairedYesButton = (RadioButton) view.findViewById(R.id.repairedYesButton);
        repairedNoButton = (RadioButton) view.findViewById(R.id.repairedNoButton);
        safeToDriveYesButton = (RadioButton) view.findViewById(R.id.safeToDriveYesButton);
        safeToDriveNoButton = (RadioButton) view.findViewById(R.id.safeToDriveNoButton);
        safeToDriveTextView = (TextView) view.findViewById(R.id.safeToDriveTextView);
        componentsTableLayout = (ToggleButtonGroupTableLayout) view.findViewById(R.id.componentsTableLayout);
        menuList = (ListView) view.findViewById(R.id.ListView_AddDefect);

        initialSetup();
    }

    private void initialSetup() {
        // Initial component selector, with the truck selected, and any available trailers listed
        initComponentSelector();

        // Initial list of defects and the particular field selected
        setupDefectsList();

        // Initial answers to defect and repaired, if they've already been filled in
        if (mListener.getDefect().repaired == null) {
            safeToDriveYesButton.setVisibility(View.GONE);
            safeToDriveNoButton.setVisibility(View.GONE);
            safeToDriveTextView.setVisibility(View.GONE);
        } else {
            // The checks are restored before the listeners below are attached, so restoring saved
            // answers does not write back into the defect.
            repairedNoButton.setChecked(!mListener.getDefect().repaired);
            repairedYesButton.setChecked(mListener.getDefect().repaired);
            if (mListener.getDefect().repaired) {
                safeToDriveYesButton.setVisibility(View.GONE);
                safeToDriveNoButton.setVisibility(View.GONE);
                safeToDriveTextView.setVisibility(View.GONE);
            } else {
                // Only reached for a defect marked not repaired, where the stored safeToDrive
                // answer is shown.
                safeToDriveNoButton.setChecked(!mListener.getDefect().safeToDrive);
                safeToDriveYesButton.setChecked(mListener.getDefect().safeToDrive);
            }
        }

        // Set listeners for radio buttons
        safeToDriveYesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the check event writes; the uncheck event is ignored, so each answer is set
                // by the button that became checked.
                if (isChecked) {
                    mListener.getDefect().safeToDrive = true;
                }
            }
        });
        safeToDriveNoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mListener.getDefect().safeToDrive = false;
                }
            }
        });
        repairedNoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mListener.getDefect().repaired = false;
                    safeToDriveYesButton.setVisibility(View.VISIBLE);
                    safeToDriveNoButton.setVisibility(View.VISIBLE);
                    safeToDriveTextView.setVisibility(View.VISIBLE);
                    // Choosing not repaired shows the safe-to-drive question and defaults it to
                    // No; checking the No button also fires its own listener, which stores the
                    // same false.
                    safeToDriveNoButton.setChecked(true);
                    mListener.getDefect().safeToDrive = false;
                }
            }
        });
        repairedYesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mListener.getDefect().repaired = true;
                    // A repaired defect has no safe-to-drive answer, so it is cleared to null and
                    // the question is hidden.
                    mListener.getDefect().safeToDrive = null;
                    safeToDriveYesButton.setVisibility(View.GONE);
                    safeToDriveNoButton.setVisibility(View.GONE);
                    safeToDriveTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupDefectsList() {
        String[] defects = Terms.getDefectList(null);

        // Sort the defects into alphabetical order
        for (int j = 0; j < defects.length; j++) {
            // Exchange sort into ascending, case-sensitive String.compareTo order: pass j swaps
            // any later, smaller entry into slot j, so slot j ends with the smallest remaining
            // name. For [b, a, c], pass 0 swaps a to the front giving [a, b, c], and later passes
            // make no swaps.
            for (int i = j + 1; i < defects.length; i++) {
                if (defects[i].compareTo(defects[j]) < 0) {
                    //swap array elements
                    String temp = defects[j];
                    defects[j] = defects[i];
                    defects[i] = temp;
                }
            }
        }

        // Copied into an ArrayList so indexOf can find the stored name and the adapter can use the
        // list.
        ArrayList<String> defectList = new ArrayList<String>(Arrays.asList(defects));

        // set the menu current select item to the list
        if (mListener.getDefect().name != null && mListener.getDefect().name.length() > 0 && defectList.indexOf(mListener.getDefect().name) >= 0)
            selectedItem = defectList.indexOf(mListener.getDefect().name);

        AddDefectListViewAdapter adapt = new AddDefectListViewAdapter(getActivity(), R.layout.menu_add_defect, defectList);
        menuList.setAdapter(adapt);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // On the first click, the row the adapter highlighted is fetched with
                // getChildAt(selectedItem); with selectedItem -1 this gives null, so nothing is
                // unhighlighted.
                if (firstTimeStartup) {
                    currentSelectedView = (View) parent.getChildAt(selectedItem);
                }
                firstTimeStartup = false;

                // The previous row is reset to black unless the same row was clicked again.
                if (currentSelectedView != null && currentSelectedView != view) {
                    unhighlightCurrentRow(currentSelectedView);
                }
                currentSelectedView = view;
                highlightCurrentRow(currentSelectedView);

                view.setSelected(true);

                // store the selected defect name
                String item = (String) parent.getItemAtPosition(position);
                // The defect name is stored on each click rather than in save.
                mListener.getDefect().name = item;
            }
        });
    }

    private void unhighlightCurrentRow(View rowView) {
        rowView.setBackgroundColor(Color.BLACK);
    }

    private void highlightCurrentRow(View rowView) {
        rowView.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
    }


    /**
     * Initializes the component selector with the truck and the trailers.
     */
    private void initComponentSelector() {

        // First row, selected radioButton is the truck
        TableRow tr = new TableRow(getActivity());
        // The truck always gets the first button, tagged -1, in the first row.
        addComponentButton(tr, -1);
        componentsTableLayout.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < mListener.getDrivingLog().trailers.size(); i++) {
            // New row every third trailer
            if ((i + 1) % 3 == 0 && i > 1) {
                // A new row starts at i = 2, 5, 8 and so on, so the first row holds the truck plus
                // trailers 0 and 1, and each later row holds three trailers.
                tr = new TableRow(getActivity());
                componentsTableLayout.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addComponentButton(tr, i);
        }
        // Matches the stored component against what save() stores for a trailer button
        // ("Trailer: <number>"); when a match is found it is checked after the default truck
        // selection.
        if (mListener.getDefect().component != null && mListener.getDefect().component.length() > 0) {
            // Tags are the Integer indices set in addComponentButton; the truck's -1 is skipped
            // here because it has no trailer number to compare.
            for (int i = 0; i < componentsTableLayout.radioButtons.size(); i++) {
                RadioButton foundRadioButton = componentsTableLayout.radioButtons.get(i);
                Integer componentIndex = (Integer) foundRadioButton.getTag();
                if (componentIndex >= 0 && getString(R.string.trailer).concat(": ").concat(mListener.getDrivingLog().trailers.get(componentIndex).componentNumber).equals(mListener.getDefect().component)) {
                    foundRadioButton.setChecked(true);
                }
            }
        }
    }

    /**
     * Add a component button to a TableRow tr, with the tag component
     *
     * @param tr        - TableRow
     * @param component - the trailer index, or -1 for the truck
     */
    private void addComponentButton(TableRow tr, int component) {
        // Row layout params with right and bottom margins
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 10, 15);

        // Create the button, set its tag to the component index so that we can refer to it when saving the defect
        RadioButton radioButton = new RadioButton(getActivity());

        String labelString;
        // Labels number trailers from 1 while their tags stay 0-based: index 0 shows the trailer
        // string, then " 1: ", then its component number cut to five characters, so 1234567
        // becomes 12345.
        if (component == -1) {
            labelString = getString(R.string.truck).concat(":");
        } else {
            labelString = getString(R.string.trailer).concat(" " + (component + 1) + ":");
        }
        labelString = labelString.concat(" ");
        if (component >= 0) labelString = labelString.concat(mListener.getDrivingLog().trailers.get(component).componentNumber.substring(0, Math.min(5, mListener.getDrivingLog().trailers.get(component).componentNumber.length())));
        else if (mListener.getDrivingLog().truck != null)
            if (mListener.getDrivingLog().truck.component != null) {
                // The truck's component is also cut to its first five characters; when the truck
                // or its component is null, the truck string is appended instead.
                if (mListener.getDrivingLog().truck.component.length() > 5) {
                    labelString = labelString.concat(mListener.getDrivingLog().truck.component.substring(0, Math.min(5, mListener.getDrivingLog().truck.component.length())));
                } else {
                    labelString = labelString.concat(mListener.getDrivingLog().truck.component);
                }
            }
            else labelString = labelString.concat(getString(R.string.truck));
        else
            labelString = labelString.concat(getString(R.string.truck));

        radioButton.setText(labelString);
        radioButton.setTextSize(13);
        radioButton.setTextColor(getResources().getColor(R.color.white));

        radioButton.setButtonDrawable(UIHelper.getDrawable(getContext(), R.drawable.apptheme_btn_radio_holo_dark));

        // The tag is the component index that save and initComponentSelector read back.
        radioButton.setTag(component);

        // Set this to be one of the radio buttons in the radioButtons array
        componentsTableLayout.setRBListener(radioButton);
        // Check the truck by default
        if (component == -1) {
            // The truck starts checked and active, so save always has a component even if the user
            // picks none; a stored trailer is checked later in initComponentSelector.
            radioButton.setChecked(true);
            componentsTableLayout.activeRadioButton = radioButton;
        }
        // Add the radioButton to the row
        tr.addView(radioButton);
        // Kept in radioButtons so initComponentSelector can scan every button in creation order.
        componentsTableLayout.radioButtons.add(radioButton);
    }


    /**
     * Saves the current form field state into the listener's defect.
     */
    public void save() {

        // The active button's tag gives the chosen component: -1 for the truck, otherwise a
        // trailer index into the driving log.
        Integer componentIndex = (Integer) componentsTableLayout.activeRadioButton.getTag();

        // A new defect's date is reset to now on each save, so it ends as the time of the last
        // save; an existing defect keeps its date.
        if (mListener.isNewDefect()) mListener.getDefect().date = Calendar.getInstance().getTime();
        // The repair date is filled in once, only when the defect is marked repaired and has no
        // date yet.
        if (mListener.getDefect().repaired != null && mListener.getDefect().repaired
                && mListener.getDefect().repairedDate == null)
            mListener.getDefect().repairedDate = Calendar.getInstance().getTime();

        mListener.getDefect().componentIndex = componentIndex;
        System.out.println("ComponentIndex:" + componentIndex);
        // For the truck, the driving log's truck object is stored as equipment when present, else
        // the component becomes the truck string. A trailer is stored as the trailer string, ": "
        // and its number, the same form that initComponentSelector matches.
        if (componentIndex == -1) {
            if(mListener.getDrivingLog().truck != null) mListener.getDefect().equipment = mListener.getDrivingLog().truck;
            else mListener.getDefect().component = getString(R.string.truck);
        }
        else mListener.getDefect().component = getString(R.string.trailer).concat(": ").concat(mListener.getDrivingLog().trailers.get(componentIndex).componentNumber);
    }

    /**
     * Renders each defect name into the row layout, reusing convertView when one is passed in.
     */
    class AddDefectListViewAdapter extends ArrayAdapter<String> {

        Context mContext;
        ArrayList<String> dataSourceStrings;
        int layoutResourceId;

        public AddDefectListViewAdapter(Context c, int layoutItem, ArrayList<String> dataSourceStrings) {
            super(c, layoutItem, dataSourceStrings);
            mContext = c;
            layoutResourceId = layoutItem;
            this.dataSourceStrings = dataSourceStrings;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
            }


            // The stored defect's row is highlighted only before the first click; every other row
            // built here is reset to black, including reused views that were highlighted before.
            if (firstTimeStartup && position == selectedItem) {
                highlightCurrentRow(convertView);
            } else {
                unhighlightCurrentRow(convertView);
            }

            TextView textViewItem = (TextView) convertView.findViewById(R.id.AddDefectTextView);
            textViewItem.setText(dataSourceStrings.get(position));

            return convertView;
        }

    }
    /**
     * Implemented by the parent to give this fragment the defect it edits, the driving log whose
     * truck and trailers are offered, and whether the defect is new.
     */
    public interface Listener {
        Boolean isNewDefect();
        Defect getDefect();

        DrivingLog getDrivingLog();
    }

}
