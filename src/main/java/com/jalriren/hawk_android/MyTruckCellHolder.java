/*
 * View holder for one truck list cell. It looks up the header, name, make/model/year and two
 * buttons once when the cell is created, so binding code can set them without repeated
 * findViewById calls.
 */
package com.jalriren.hawk_android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Holds the views of a truck list cell.
 */
class MyTruckCellHolder extends RecyclerView.ViewHolder {
    public TextView headerLabel;
    public TextView truckName;

    public TextView truckMakeModelYear;
    public Button addButton;
    public Button searchButton;

    MyTruckCellHolder(View view) {
        super(view);
        headerLabel = (TextView) view.findViewById(R.id.textView1);
        truckName = (TextView) view.findViewById(R.id.truckName);
        truckMakeModelYear = (TextView) view.findViewById(R.id.truckMakeModelYear);
        addButton = (Button) view.findViewById(R.id.addButton);
        searchButton = (Button) view.findViewById(R.id.truck_search_button);
    }

    @Override
    public String toString() {
        // Falls back to an empty string when the cell layout has no truckName view.
        return truckName != null ? truckName.getText().toString() : "";
    }
}
