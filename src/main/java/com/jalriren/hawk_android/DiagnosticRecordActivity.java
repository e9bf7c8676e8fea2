package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalriren.hawk_android.modules.ELDRecordData;

/**
 * The ELD diagnostic record screen: ELDRecordData scans for the ELD, connects to it and shows the
 * records it sends in this screen's views.
 */
public class DiagnosticRecordActivity extends AppCompatActivity {

    private ELDRecordData eldRecordData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_record);

        eldRecordData = new ELDRecordData(this);
        eldRecordData.mStatusView = findViewById(R.id.eldStatus);
        eldRecordData.mDataView = findViewById(R.id.eldData);
        eldRecordData.mScrollView = findViewById(R.id.eldDataScroll);
        eldRecordData.lat = findViewById(R.id.eldLat);
        eldRecordData.lng = findViewById(R.id.eldLng);
        eldRecordData.speed = findViewById(R.id.eldSpeed);
        eldRecordData.vin = findViewById(R.id.eldVin);
        eldRecordData.engineHour = findViewById(R.id.eldEngineHour);
        eldRecordData.odometer = findViewById(R.id.eldOdometer);
        eldRecordData.state = findViewById(R.id.eldState);
    }
}
