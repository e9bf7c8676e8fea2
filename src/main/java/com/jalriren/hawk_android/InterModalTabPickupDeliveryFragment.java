/*
 * Shows and edits the pickup or the delivery side of one intermodal Container, which the host
 * supplies through Listener.getContainer(). The isDeliver flag chooses the side, and each edit is
 * written straight back into that Container object. The edits are shipper or consignee signature,
 * gate-in and gate-out times, driver notes, trailer, size and type. Scanned BOL or POD photos come
 * back from the multi-camera activity and are held as paths relative to external storage until
 * they are stored as photo documents and queued for upload. Signatures come back through
 * SignatureDialogFragment.Listener, and invoice sharing or viewing runs after the APISync.Listener
 * callback reports that dispatches were sent.
 */
package com.jalriren.hawk_android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.couchbase.lite.Document;
import com.jalriren.data_model.Container;
import com.jalriren.data_model.Equipment;
import com.jalriren.database.DatabaseHelper;
import com.jalriren.photos.MultiplePhotoUploader;
import com.jalriren.rules.RuleUtil;
import com.vlk.multimager.activities.MultiCameraActivity;
import com.vlk.multimager.adapters.GalleryImagesAdapter;
import com.vlk.multimager.utils.Image;
import com.vlk.multimager.utils.Params;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

/**
 * The signature dialog and APISync call back into this fragment, so it must stay attached while
 * either is in progress.
 */
public class InterModalTabPickupDeliveryFragment extends Fragment implements
    SignatureDialogFragment.Listener,
    APISync.Listener {

  /**
   * Must be set through setListener before onViewCreated runs, because onViewCreated reads the
   * container from it straight away.
   */
  Listener mListener = null;
  protected MyApplication app = MyApplication.get();
  /**
   * Shared with the host and mutated in place: spinners, notes, time buttons and signatures all
   * write into this object rather than into a copy.
   */
  private Container passedContainer;

  private Singleton singleton = Singleton.getInstance();

  private Button btnArrive, btnDeparture;
  private Button shipperSignatureResignButton;
  private TextView shipperSignatureLabel;
  private TextView consigneeSignatureLabel;
  private Button consigneeSignatureResignButton;
  private WebView shipperSignatureWebView;
  private LinearLayout shipperSignatureWebViewContainer;
  private WebView consigneeSignatureWebView;
  private LinearLayout consigneeSignatureWebViewContainer;

  private EditText driverNotesEditText;
  private TextView containerJob;
  private TextView containerAddress;
  private TextView containerName;
  private TextView commodityNote;
  private TextView binDescription;
  private TextView binAbbreviation;
  private TextView binLength;

  /**
   * Chooses destination/consignee/POD fields when true and origin/shipper/BOL fields when false;
   * it is read during onViewCreated, so it must be set before the view is created.
   */
  protected boolean isDeliver;

  /**
   * Mirror the gate-in/gate-out values for the current side; saveDateInContainer copies both back
   * into the container after every change.
   */
  private Date arriveDate;
  private Date departureDate;

  private TextView arriveTime;
  private TextView departureTime;
  private DatabaseHelper databaseHelper;

  private CheckBox pickupOrDeliverCheckBox;
  private CheckBox autoSelectTimeCheckbox;
  private WebView loadWebView;
  private ImageButton bolImageButton;
  private ImageButton podImageButton;

  /**
   * Holds only the map of the most recently saved photo; each save overwrites it.
   */
  private Map<String, Object> _photoDict;
  private AsyncTask uploadTask;

  private Button btnScanBOL;
  private Button btnScanPOD;

  private Button searchBin;
  private Spinner binSpinner;
  /**
   * updateDispatch looks up the chosen equipment by position in this adapter, so it is expected to
   * be the adapter the bin spinner is currently showing; searchBinDialog replaces it with a new
   * one.
   */
  private ArrayAdapter<Equipment> dataAdapter;
  /**
   * Trailer equipment loaded from the database with the "Please Select Equipment" placeholder
   * appended last; searchEquipComponent and getSelectedEquipment both scan this list.
   */
  private ArrayList<Equipment> trailer_list;

  private APISync apiSync;
  /**
   * Set before dispatches are sent so sendDispatchesCompleted knows whether to share the invoice
   * link by email or open it in a browser.
   */
  private Boolean shareDispatch = false;

  static final int REQ_SCAN = 88;

  RecyclerView recyclerView_bol;
  RecyclerView recyclerView_pol;
  /**
   * Built once in onViewCreated from the API route and the container uuid; both the share email
   * and viewInvoice use it.
   */
  private String invoiceURL;
  /**
   * Paths from the latest camera result, relative to external storage; set to null once
   * putFileInDatabaseWithFileLocation has saved them, so the same capture is not saved twice.
   */
  private ArrayList<String> imagesLocation;

  private ImageButton btnShareInvoice;
  private Button btnViewInvoice;
  private ArrayList<Image> imagesList;
  private GalleryImagesAdapter imageAdapter;

  /**
   * Records which scan button was tapped last ("BOL" or "POD"); onActivityResult uses it to pick
   * the grid, and the re-sign buttons pass it as the photo subtype.
   */
  private String subTypeButton = "";

  private ArrayAdapter<String> sizeDataAdapter;
  private Spinner sizeSpinner;

  private ArrayAdapter<String> typeDataAdapter;
  private Spinner typeSpinner;

  /**
   * Set by the time picker's Clear button so that onTimeSet does not write a time after the field
   * was cleared.
   */
  boolean shouldClearTimeDialog;

  private TextView addressContentLabel;

  private TextView addressTypeLabel;

  private TextView searhTextLabel;

  private EditText truckComponentSearch;

  /**
   * Implemented by the host to hand over the container this fragment edits.
   */
  public interface Listener {

    Container getContainer();

  }

  public void setListener(Listener l) {
    mListener = l;
  }

  /**
   * Call before the fragment's view is created; changing it afterwards does not rebuild the labels
   * or hide the other side's controls.
   */
  public void setIsDeliver(boolean setting) {
    isDeliver = setting;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The superclass is only told about the change when the new orientation is not landscape.
    if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
      super.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // create an instance of the APISync class, passing in a listener
    apiSync = new APISync().initialize(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.intermodal_add_load_delivery_fragment, container, false);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both request codes 3 and 4 are treated as camera results; openMultiCapture uses 4. A null
    // data intent (for example, a cancelled capture) leaves the current images untouched.
    switch (requestCode) {
      case 3:
      case 4:
        if (data != null) {
          // Any value other than "BOL" is shown in the POD grid, so a POD scan and the default
          // empty subtype both land in recyclerView_pol.
          if (subTypeButton.equalsIgnoreCase("BOL")) {
            handleResponseIntent(data, recyclerView_bol);
          } else {
            handleResponseIntent(data, recyclerView_pol);
          }

        }
        break;

    }
  }

  private void scan(String type) {
    int permissionCamera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA );
    if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
      singleton.displayAlert(getContext(), "Using Camera Not Allowed", "Please enable!");
    } else {
      Bundle b = new Bundle();
      b.putBoolean("Scan", true);
      b.putString("subtype", type);
      b.putString("Title", "Scan ".concat(type.toUpperCase()));
      Intent i = new Intent(getContext(), PhotosActivity.class);
      i.putExtras(b);
      startActivityForResult(i, REQ_SCAN);
    }
  }


  /**
   * Opens the multi-image camera with up to 10 captures and black toolbar and buttons; the result
   * comes back to onActivityResult under request code 4.
   */
  private void openMultiCapture() {
    Intent intent = new Intent(getContext(), MultiCameraActivity.class);
    Params params = new Params();
    params.setCaptureLimit(10);
    params.setToolbarColor(Color.BLACK);
    params.setActionButtonColor(Color.BLACK);
    params.setButtonTextColor(Color.BLACK);
    intent.putExtra("PARAMS", params);
    startActivityForResult(intent, 4);
  }

  /**
   * Replaces the image list with the camera result. Each path has the external storage directory
   * prefix removed so locations are stored relative to external storage, matching how
   * updateImageButton rebuilds them.
   */
  private void handleResponseIntent(Intent intent, RecyclerView recyclerView) {
    imagesList = intent.getParcelableArrayListExtra("BUNDLE_LIST");
    recyclerView.setHasFixedSize(true);

    StaggeredGridLayoutManager mLayoutManager =
        new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
    recyclerView.setLayoutManager(mLayoutManager);

    imageAdapter = new GalleryImagesAdapter(getActivity(), imagesList, getColumnCount(), new Params());
    recyclerView.setAdapter(imageAdapter);

    // A new list replaces any earlier capture's paths, so a capture not yet saved through
    // putFileInDatabaseWithFileLocation is dropped when another one arrives.
    imagesLocation = new ArrayList<String>();

    for (int i = 0; i < imagesList.size(); i++) {

      // For example, with external storage at /sdcard, "/sdcard/Pictures/a.jpg" becomes
      // "Pictures/a.jpg". String.replace removes every occurrence of the prefix, not only a
      // leading one.
      String replace = Environment.getExternalStorageDirectory().getPath() + "/";
      String location = imagesList.get(i).imagePath.replace(replace, "");
      imagesLocation.add(location);

    }
  }

  /**
   * Works out how many thumbnails fit across the screen, with both widths in dp. Example: 1080 px
   * at density 3 gives 360 dp; a 120 px thumbnail dimension gives 40 dp; 360 / 40 = 9 columns. The
   * cast truncates, so 365 / 40 also gives 9.
   */
  private int getColumnCount() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float width = metrics.widthPixels / metrics.density;
    float columnWidth = getResources().getDimension(R.dimen.thumbnail_width) / metrics.density;
    return (int) ((width / columnWidth));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    databaseHelper = new DatabaseHelper(singleton);
    // Throws if setListener was not called first; every later step reads passedContainer.
    passedContainer = mListener.getContainer();
    // The result is APIRoute followed by "/bill-of-lading?uuid=" and the container uuid.
    invoiceURL = app.APIRoute + "/bill-of-lading?uuid=".concat(passedContainer.uuid);

    this.shipperSignatureResignButton = (Button) view.findViewById(R.id.btnShipperSignatureReSign);
    this.shipperSignatureLabel = (TextView) view.findViewById(R.id.tv_shipperSignature);
    this.consigneeSignatureLabel = (TextView) view.findViewById(R.id.tv_ConsigneeSignature);


    this.shipperSignatureWebView = (WebView) view.findViewById(R.id.shipperSignatureWebView);
    shipperSignatureWebView.getSettings();
    shipperSignatureWebView.setBackgroundColor(Color.TRANSPARENT);

    this.consigneeSignatureResignButton = (Button) view.findViewById(R.id.btnConsigneeSignatureReSign);
    this.consigneeSignatureWebView = (WebView) view.findViewById(R.id.consigneeSignatureWebView);
    consigneeSignatureWebView.getSettings();
    consigneeSignatureWebView.setBackgroundColor(Color.TRANSPARENT);


    this.consigneeSignatureWebViewContainer = (LinearLayout) view.findViewById(R.id.consigneeSignatureWebViewContainer);
    this.shipperSignatureWebViewContainer = (LinearLayout) view.findViewById(R.id.shipperSignatureWebViewContainer);
    this.driverNotesEditText = (EditText) view.findViewById(R.id.driverNotes);
    this.loadWebView = (WebView) view.findViewById(R.id.loadWebView);
    loadWebView.setVisibility(View.GONE);

    containerJob = (TextView) view.findViewById(R.id.containerJob);
    containerAddress = (TextView) view.findViewById(R.id.containerAddress);
    containerName = (TextView) view.findViewById(R.id.containerName);
    commodityNote = (TextView) view.findViewById(R.id.commodityNote);
    binDescription = (TextView) view.findViewById(R.id.binDescription);
    binAbbreviation = (TextView) view.findViewById(R.id.binAbbreviation);
    binLength = (TextView) view.findViewById(R.id.binLength);

    containerJob.setText(passedContainer.containerId);
    // A pickup shows the shipper's name and address; a delivery shows the consignee's.
    if (!isDeliver) {
      containerAddress.setText(passedContainer.shipperAddress);
      containerName.setText(passedContainer.shipperName);
    } else {
      containerAddress.setText(passedContainer.consigneeAddress);
      containerName.setText(passedContainer.consigneeName);
    }

    commodityNote.setText(passedContainer.description);
    // The re-sign button opens the signature dialog and also saves any pending photos from the
    // last capture, tagged with whichever scan button was tapped last.
    shipperSignatureResignButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSignature("shipperSignature");
        putFileInDatabaseWithFileLocation(subTypeButton);
      }
    });

    shipperSignatureWebView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (passedContainer.shipperSignature == null) {
          openSignature("shipperSignature");
        }
      }
    });

    consigneeSignatureResignButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSignature("consigneeSignature");
        putFileInDatabaseWithFileLocation(subTypeButton);
      }
    });

    consigneeSignatureWebView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (passedContainer.consigneeSignature == null) {
          openSignature("consigneeSignature");
        }
      }
    });


   this.btnScanBOL= (Button) view.findViewById(R.id.btnScanBOL);
   btnScanBOL.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
       // The subtype must be set before the camera opens, because onActivityResult reads it to
       // choose the BOL grid.
       subTypeButton = "BOL";
       openMultiCapture();
     }
   });

  this.bolImageButton = (ImageButton) view.findViewById(R.id.bolImageButton);


    this.podImageButton = (ImageButton) view.findViewById(R.id.podImageButton);

    this.btnScanPOD = (Button) view.findViewById(R.id.btnScanPOD);
    btnScanPOD.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        subTypeButton = "POD";
        openMultiCapture();
      }
    });

    recyclerView_bol = (RecyclerView) view.findViewById(R.id.recycler_view_bol);
    recyclerView_pol = (RecyclerView) view.findViewById(R.id.recycler_view_pol);

    // Both signature previews start hidden; updateStuffOnpage shows the relevant one again only
    // when a signature with the expected stroke colour is stored.
    consigneeSignatureWebViewContainer.setVisibility(View.GONE);
    shipperSignatureWebViewContainer.setVisibility(View.GONE);

    updateStuffOnpage();

    // Hides every control that belongs to the other side, so a delivery never shows BOL or shipper
    // controls and a pickup never shows POD or consignee controls.
    if (isDeliver) {
      btnScanBOL.setVisibility(View.GONE);
      shipperSignatureWebViewContainer.setVisibility(View.GONE);
      shipperSignatureWebView.setVisibility(View.GONE);
      shipperSignatureResignButton.setVisibility(View.GONE);
      bolImageButton.setVisibility(View.GONE);
      shipperSignatureLabel.setVisibility(View.GONE);
      if (addressContentLabel != null) {
        addressContentLabel.setText(passedContainer.destination);
      }
    } else {
      btnScanPOD.setVisibility(View.GONE);
      consigneeSignatureResignButton.setVisibility(View.GONE);
      consigneeSignatureWebView.setVisibility(View.GONE);
      consigneeSignatureWebViewContainer.setVisibility(View.GONE);
      podImageButton.setVisibility(View.GONE);
      consigneeSignatureLabel.setVisibility(View.GONE);
      if (addressContentLabel != null) {
        addressContentLabel.setText(passedContainer.origin);
      }
    }

    this.btnArrive = (Button) view.findViewById(R.id.arriveButton);
    this.btnDeparture = (Button) view.findViewById(R.id.departureButton);
    this.btnArrive.setOnClickListener(gateTimeListener);
    this.btnDeparture.setOnClickListener(gateTimeListener);

    arriveTime = (TextView)view.findViewById(R.id.arriveTimeText);
    departureTime = (TextView)view.findViewById(R.id.departureTimeText);
    pickupOrDeliverCheckBox = (CheckBox)view.findViewById(R.id.pickupOrDeliverCheckbox);

    autoSelectTimeCheckbox = (CheckBox)view.findViewById(R.id.autoSelectTimeCheckbox);
    autoSelectTimeCheckbox.setVisibility(View.VISIBLE);
    // Checked by default, so tapping Arrive or Departure stamps the current time without opening a
    // picker.
    autoSelectTimeCheckbox.setChecked(true);

    if (isDeliver) {
      if (this.addressTypeLabel != null) {
        this.addressTypeLabel.setText("Consignee");
      }
      pickupOrDeliverCheckBox.setText(R.string.delivered_question);
    }
    else {
      if (this.addressTypeLabel != null) {
        this.addressTypeLabel.setText("Shipper");
      }
      pickupOrDeliverCheckBox.setText(R.string.picked_up_question);
    }

    // A missing gate time comes back as null, because getDateCalender catches the exception from
    // setTime(null).
    arriveDate  = getArriveOrDepartDate(true);
    departureDate = getArriveOrDepartDate(false);
    // updateDate writes the dates back into the container. If a departure time already exists, it
    // also shows and ticks the picked-up/delivered box and sets status again to "picked up" or
    // "delivered".
    updateDate(btnArrive, getDateCalender(true));
    updateDate(btnDeparture, getDateCalender(false));

    updateLoadWebView();
    // Notes are kept per side; isDeliver chooses which of the container's two notes is read and
    // written.
    driverNotesEditText.setText(passedContainer.getDriverNotes(isDeliver));

    driverNotesEditText.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Every edit is copied into the container at once; no separate save step is needed.
      public void afterTextChanged(Editable s) {
        saveDriverNotes();
      }
    });

    //load all the equipments list
    trailer_list = databaseHelper.getEquipListByType("TL");

    // add please select to list
    Equipment equipment_default = new Equipment();
    equipment_default.component = "Please Select Equipment";
    // The placeholder is appended after the database rows, so it is always the last spinner
    // position, not the first.
    trailer_list.add(equipment_default);

    this.binSpinner = (Spinner) view.findViewById(R.id.binSpinner);
    this.dataAdapter = new ArrayAdapter<Equipment>(view.getContext(), R.layout.spinner_item, trailer_list);
    dataAdapter.setDropDownViewResource(R.layout.spinner_item);

    binSpinner.setAdapter(dataAdapter);

    // An existing trailer id is matched case-insensitively against equipmentId; with no trailer,
    // the spinner starts on the placeholder.
    if (passedContainer.trailer != null) {
      Equipment selectedEquipment = getSelectedEquipment(passedContainer.trailer.toString());
      binSpinner.setSelection(dataAdapter.getPosition(selectedEquipment));
    }
    else {
      binSpinner.setSelection(dataAdapter.getPosition(equipment_default));
    }

    this.binSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        Log.e("Hello1234", "Position: " + position);
        // Writes the selected equipment's id into the container and shows its description,
        // abbreviation and length.
        updateDispatch(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }
    });

    // Size Spinner -------starts ----

    this.sizeSpinner = (Spinner) view.findViewById(R.id.sizeSpinner);

    //Create an ArrayAdapter using the size list and a default spinner layout
    ArrayList<String> size_list = new ArrayList<String>();
    // Position 0 is the prompt; choosing it writes the prompt text itself into containerType.
    size_list.add("Please Select Size");
    size_list.add("20ft");
    size_list.add("40ft");
    size_list.add("45ft");
    size_list.add("48ft");
    size_list.add("53ft");

    this.sizeDataAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, size_list);
    sizeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sizeSpinner.setAdapter(sizeDataAdapter);

    String container_type = passedContainer.containerType;

    // getPosition uses equality on the stored string, so the stored value must match a list entry
    // exactly (for example "40ft") to be preselected.
    sizeSpinner.setSelection(sizeDataAdapter.getPosition(container_type));

    sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        Log.e("Hello1234", "Position: " + position);
        // Each selection immediately replaces containerType on the container.
        updateDispatchSize(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }
    });

    // Size Spinner -------ends ----

    // Type Spinner -------starts ----
    //Create an ArrayAdapter using the type list and a default spinner layout
    ArrayList<String> type_list = new ArrayList<String>();
    type_list.add("Please Select Type");
    type_list.add("HS");
    type_list.add("LS");
    type_list.add("BB");
    type_list.add("SB");
    type_list.add("SPC");

    this.typeSpinner = (Spinner) view.findViewById(R.id.typeSpinner);
    this.typeDataAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, type_list);
    typeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    typeSpinner.setAdapter(typeDataAdapter);

    String bin_container_type = passedContainer.binContainerType;

    // As with size, the stored binContainerType must equal one of the listed codes to be
    // preselected.
    typeSpinner.setSelection(typeDataAdapter.getPosition(bin_container_type));

    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        Log.e("Hello1234", "Position: " + position);
        updateDispatchType(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }
    });
    // Type Spinner -------ends ----

    searchBin = (Button) view.findViewById(R.id.searchBinButton);

    // Opens a searchable list as an alternative to scrolling the bin spinner.
    searchBin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        searchBinDialog(view);
      }
    });
  }

  /**
   * Builds a dialog with a filter box and a list of trailer equipment. Picking a row moves the bin
   * spinner onto the dialog's adapter and selects that row; the OK button only closes the dialog.
   */
  private void searchBinDialog(View view) {
    final Dialog dialog = new Dialog(view.getContext());
    dialog.setContentView(R.layout.alert_list_row);
    dialog.setTitle("Title...");
    final EditText editText = (EditText) dialog.findViewById(R.id.binInput);
    final ListView binList = (ListView) dialog.findViewById(R.id.binList);

    // The field is replaced here, so from now on updateDispatch reads positions from this dialog's
    // adapter.
    this.dataAdapter = new ArrayAdapter<Equipment>(view.getContext(), R.layout.spinner_item, new ArrayList<Equipment>(trailer_list));
    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
    binList.setAdapter(dataAdapter);

    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
    dialogButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // clear adapter and set new list
    dataAdapter.clear();
    // The list is reloaded fresh from the database, so the unfiltered dialog list has no
    // placeholder entry.
    dataAdapter.addAll(databaseHelper.getEquipListByType("TL"));
    dataAdapter.notifyDataSetChanged();

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String inputText = editText.getText().toString();
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        String stringForSearch = editText.getText().toString();

        // Non-empty text filters through searchEquipComponent, which searches trailer_list, so the
        // placeholder can match too; empty text reloads the full database list.
        if (!stringForSearch.equalsIgnoreCase("")) {
          ArrayList<Equipment> equip_list = searchEquipComponent(stringForSearch);
          dataAdapter.clear();
          dataAdapter.addAll(equip_list);
          dataAdapter.notifyDataSetChanged();
        } else {
          dataAdapter.clear();
          dataAdapter.addAll(databaseHelper.getEquipListByType("TL"));
          dataAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        String inputText = editText.getText().toString();
      }
    });

    binList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner takes over the filtered adapter, so its positions now match the dataAdapter
        // that updateDispatch reads.
        Equipment selectedEquipment = dataAdapter.getItem(position);
        binSpinner.setAdapter(dataAdapter);
        binSpinner.setSelection(dataAdapter.getPosition(selectedEquipment));
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * Returns the entries of trailer_list whose component contains the text, ignoring case; empty
   * text returns an empty list. Example: "53" keeps "Trailer 53ft" and drops "Chassis 40".
   */
  private  ArrayList<Equipment> searchEquipComponent(String stringForSearch) {
    ArrayList<Equipment> trailer_list_new = new ArrayList<Equipment>();
    if (!stringForSearch.equalsIgnoreCase("")) {


      ArrayList<Equipment>   equip_list = trailer_list;
      for (int i=0; i<equip_list.size(); i++) {
        String component = equip_list.get(i).component;
        if (component.toLowerCase().indexOf(stringForSearch.toLowerCase()) != -1) {
          trailer_list_new.add(equip_list.get(i));
        }
      }
    }

    return trailer_list_new;
  }

  /**
   * Copies the chosen equipment's bin details into the labels and its equipmentId into
   * container.trailer.
   */
  private void updateDispatch(int position) {
    Equipment selected = dataAdapter.getItem(position);
    binDescription.setText(selected.binDescription);
    binAbbreviation.setText(selected.binAbbreviation);
    // Concatenating with "" turns the length into text; passing a number straight to setText would
    // be taken as a string resource id.
    binLength.setText(""+selected.binLength);
    passedContainer.trailer = selected.equipmentId;
  }

  /**
   * Stores the chosen size label, prompt included, as the container type.
   */
  private void updateDispatchSize(int position) {
    String container_type = sizeDataAdapter.getItem(position);
    passedContainer.containerType = container_type;
  }

  private void updateDispatchType(int position) {
    String bin_container_type = typeDataAdapter.getItem(position);
    passedContainer.binContainerType = bin_container_type;
  }

  /**
   * Linear search on equipmentId ignoring case; returns null when nothing matches.
   */
  private Equipment getSelectedEquipment(String trailer) {

    Equipment selectedEquipment = null;
    for (int i=0; i<trailer_list.size(); i++) {
      Equipment checkEquipment = trailer_list.get(i);
      if (checkEquipment.equipmentId.equalsIgnoreCase(trailer)) {
        selectedEquipment = trailer_list.get(i);
        break;
      }
    }
    return selectedEquipment;
  }


  /**
   * Saves one photo document per image from the last capture, tagged with the given subtype. Does
   * nothing before any capture, or once that capture was saved.
   */
  private void putFileInDatabaseWithFileLocation(String subtype) {
    if (imagesLocation != null) {
      for (int i = 0; i < imagesLocation.size(); i++) {
        savePhotoWithPhotoFileLocation(subtype, imagesLocation.get(i));
      }
      // Clearing the list marks this capture as saved, so a second re-sign tap does not create
      // duplicate photo documents.
      imagesLocation = null;
    }
  }

  /**
   * Creates one local photo document for a file and starts its background upload. The uuid is a
   * random UUID with dashes removed (32 lowercase hex characters), and the document links to the
   * dispatch through the container uuid.
   */
  private void savePhotoWithPhotoFileLocation(String subtype, String fileLocation) {
    // A NullPointerException anywhere in the save is caught and ignored, so that photo is silently
    // skipped.
    try {

      DatabaseHelper dbHelper = new DatabaseHelper(singleton);
      // create a map of key/value props
      Map<String, Object> photoDict = new HashMap<String, Object>();

      // create a UUID for the photo
      UUID uuid = UUID.randomUUID();

      // remove dashes from UUID
      String _uuid = uuid.toString().replace("-", "").toLowerCase();

      // set default props
      photoDict.put("uuid", _uuid);
      // New photos start as neither uploaded nor synced; the upload task and sync are left to
      // change these flags.
      photoDict.put("uploaded", false);
      photoDict.put("synced", false);
      photoDict.put("type", "photo");
      photoDict.put("subtype", subtype);
      photoDict.put("locationLat", singleton.latitude);
      photoDict.put("locationLng", singleton.longitude);
      photoDict.put("fileLocation", fileLocation);
      // Links the photo to its dispatch; updateImageButton later finds photos by the uuid stored
      // on the container.
      photoDict.put("dispatch", passedContainer.uuid);

      _photoDict = photoDict;
      // insert the new document into the local database
      Document myDoc = dbHelper.getDocAfterInsertNewDocument("photo", photoDict);

      // create task to upload the file

      uploadTask = new MultiplePhotoUploader(fileLocation, myDoc);

      // execute the async task
      BackgroundMultiTaskHelper.execute(uploadTask);

    } catch (NullPointerException e) {
    }
  }


  /**
   * The container builds its own HTML for the chosen side.
   */
  String getContainerHtmlBody() {
    return passedContainer.getHtmlBody(isDeliver);
  }

  /**
   * Wraps the container HTML in a page with a black background and white text.
   */
  private void updateLoadWebView() {
    loadWebView.loadDataWithBaseURL(null,
        "<html><head><style>"
            + "body { background-color:#000000; color:#ffffff }"
            + "</style></head><body>" + getContainerHtmlBody() + "</body></html>",
        "text/html", "utf-8", null);
  }

  /**
   * Same lookup as getDateCalender, returned as a Date or null.
   */
  Date getArriveOrDepartDate(boolean is_arrive)
  {
    Calendar calendar = getDateCalender(is_arrive);
    return calendar != null ? calendar.getTime() : null;
  }

  /**
   * Returns a Calendar holding the stored gate time for the current side, or null when that time
   * is missing.
   */
  Calendar getDateCalender(boolean is_arrive)
  {
    Calendar datetime;
    try {
     datetime = Calendar.getInstance();

      // set that time to a calendar
      // and produce a date object from it
      if (isDeliver) {
        // Delivery uses destination gate times; pickup uses origin gate times.
        if (is_arrive)
          datetime.setTime(passedContainer.destinationGateIn);
        else
          datetime.setTime(passedContainer.destinationGateOut);
      } else {
        if (is_arrive)
          datetime.setTime(passedContainer.originGateIn);
        else
          datetime.setTime(passedContainer.originGateOut);
      }
    } catch (NullPointerException e) {
      // Calendar.setTime(null) throws a NullPointerException, and this catch turns a missing gate
      // time into null.
      datetime = null;
    }
    return datetime;
  }

  /**
   * Shows the signature dialog for the given field name; the result returns through
   * updatedSignature.
   */
  private void openSignature(String signatureType) {
    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    // Any dialog already shown under the same tag is removed first, so only one signature dialog
    // is open at a time.
    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("SignatureActivity");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);
    SignatureDialogFragment newFragment = SignatureDialogFragment.newInstance(passedContainer, signatureType, null);
    newFragment.setListener(this);
    newFragment.show(ft, "SignatureActivity");
  }

  /**
   * Shows the BOL photo thumbnail only when the container references a BOL photo; the work is
   * posted to the UI thread.
   */
  private void updateBOL(final Container container) {

    if (container != null && container.uuidBOL != null) {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          updateImageButton(container.uuidBOL, bolImageButton); } });
    }
  }

  private void updatePOD(final Container container) {

    if (container != null && container.uuidPOD != null) {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          updateImageButton(container.uuidPOD, podImageButton); } });
    }
  }

  /**
   * Looks up the photo document by uuid and shows its file on the button; a missing document or a
   * missing fileLocation leaves the button image unchanged.
   */
  private void updateImageButton(String uuid, ImageButton imageButton) {

    DatabaseHelper dbh = new DatabaseHelper(singleton);
    if (uuid != null) {
      Document doc = dbh.getDocumentWithUUID("photo", uuid);
      String file_location = null;
      if (doc != null) {
        file_location = (String) doc.getProperty("fileLocation");
      }
      if (file_location != null) {
        // fileLocation is stored relative to external storage (see handleResponseIntent), so it is
        // resolved against that directory again here.
        File photoFile = new File(Environment.getExternalStorageDirectory(), file_location);
        Uri mCurrentPhotoUri = Uri.fromFile(photoFile);
        imageButton.setImageURI(mCurrentPhotoUri);
      }
    } else {
      RuleUtil.e("MMMMMDebug", "why uuid is null" + uuid);
    }
  }

  /**
   * Writes the current text into the notes for the side chosen by isDeliver.
   */
  private void saveDriverNotes() {
    String driver_notes = driverNotesEditText.getText().toString();
    passedContainer.setDriverNotes(driver_notes, isDeliver);
  }

  /**
   * Refreshes the signature preview and the photo thumbnail for the current side only. It runs on
   * view creation, on resume and after each new signature.
   */
  private void updateStuffOnpage() {
    if (!isDeliver){
      updateShipperSignature();
    }
    else {
      updateConsigneeSignature();
    }

    if (!isDeliver)
      updateBOL(passedContainer);
    else
      updatePOD(passedContainer);
  }


  /**
   * Renders the stored shipper SVG signature in its WebView, or clears and hides the preview when
   * there is none.
   */
  private void updateShipperSignature() {
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        WebSettings webSettings = shipperSignatureWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        shipperSignatureResignButton.setText(getString(R.string.sign));

        // A null or zero-length byte array counts as no signature.
        if (passedContainer.shipperSignature != null
            && passedContainer.shipperSignature.length > 0) {

          getActivity().runOnUiThread(new Runnable() {
            public void run() {

              try {

                String s = new String(passedContainer.shipperSignature, "UTF-8");
                // The recolouring and display only happen when the SVG contains this exact stroke
                // text. Otherwise nothing is loaded, but the button still switches to the re-sign
                // label below.
                if (s.contains("stroke: #000000")) {
                  s= s.replace("stroke: #000000", "stroke: #00ddff");
                  // The black strokes are recoloured so they show on the black page. The SVG is
                  // then embedded as a base64 data URI with no padding or line breaks.
                  String base4string = Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP);
                  shipperSignatureWebView.loadDataWithBaseURL(null,
                      "<html><head><style>"
                          + "body { background-color:#000; }"
                          + "</style></head><body>"
                          +"<img src=\"data:image/svg+xml;base64," + base4string + "\">"
                          + "</body></html>",
                      "text/html", "utf-8", null);
                  shipperSignatureWebViewContainer.setVisibility(View.VISIBLE);
                }

              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
              // Any stored signature switches the button to the re-sign label, whether or not it
              // was displayed.
              shipperSignatureResignButton.setText(getString(R.string.signature_resign));
              shipperSignatureWebView.requestLayout();
            }
          });

        } else {
          // Loads an empty black page so a signature shown earlier does not stay visible after the
          // signature is removed.
          shipperSignatureWebView.loadDataWithBaseURL(null,
              "html><head><style>"
                  + "body { background-color:#000; }"
                  + "</style></head><body></body></html>",
              "text/html", "utf-8", null);
          shipperSignatureWebViewContainer.setVisibility(View.GONE);

        }
        // Returning true consumes every touch, so the preview cannot be scrolled or zoomed.
        shipperSignatureWebView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });
      }
    });

  }

  /**
   * Same as updateShipperSignature but for the consignee signature.
   */
  private void updateConsigneeSignature() {
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        WebSettings webSettings = consigneeSignatureWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        consigneeSignatureResignButton.setText(getString(R.string.sign));

        if (passedContainer.consigneeSignature != null
            && passedContainer.consigneeSignature.length > 0) {

          getActivity().runOnUiThread(new Runnable() {
            public void run() {

              try {

                String s = new String(passedContainer.consigneeSignature, "UTF-8");
                // The same exact-text check applies here: a consignee SVG with any other stroke
                // style is not displayed.
                if (s.contains("stroke: #000000")) {
                  s= s.replace("stroke: #000000", "stroke: #00ddff");
                  String base4string = Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP);
                  consigneeSignatureWebView.loadDataWithBaseURL(null,
                      "<html><head><style>"
                          + "body { background-color:#000; }"
                          + "</style></head><body>"
                          +"<img src=\"data:image/svg+xml;base64," + base4string + "\">"
                          + "</body></html>",
                      "text/html", "utf-8", null);
                  consigneeSignatureWebViewContainer.setVisibility(View.VISIBLE);
                }

              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
              consigneeSignatureResignButton.setText(getString(R.string.signature_resign));
              consigneeSignatureWebView.requestLayout();
            }
          });

        } else {
          consigneeSignatureWebView.loadDataWithBaseURL(null,
              "html><head><style>"
                  + "body { background-color:#000; }"
                  + "</style></head><body></body></html>",
              "text/html", "utf-8", null);
          consigneeSignatureWebViewContainer.setVisibility(View.GONE);

        }
        consigneeSignatureWebView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });
      }
    });

  }

  public void save() {

  }

  /**
   * Reloads signature and photo previews, since they may have changed while another activity or
   * dialog was in front.
   */
  @Override
  public void onResume() {
    super.onResume();
    updateStuffOnpage();
  }

  /**
   * Called by the signature dialog with the new SVG bytes; the container is updated before the
   * page is refreshed.
   */
  public void updatedSignature(byte[] signatureSvgBytes, int tag) {
    // Tag 1 means the consignee signature; any other tag is stored as the shipper signature.
    if (tag == 1) {
      passedContainer.consigneeSignature = signatureSvgBytes;
    } else {
      passedContainer.shipperSignature = signatureSvgBytes;
    }
    updateStuffOnpage();
  }

  private void sendDispatches(Boolean shouldShareDispatch) {
    shareDispatch = shouldShareDispatch;
    apiSync.sendDispatches();
  }

  /**
   * Sends the invoice link by email, with a subject of the localized "invoice for" text plus the
   * dispatch date.
   */
  private void shareDispatchLink() {
    Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    i.setType("text/html");
    // Example: a dispatch date of 5 March 2021 gives the text "2021-03-05".
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String date = dateFormat.format(passedContainer.date);
    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.hawk_eye_invoice_for).concat(" ")+date);
    // The body has the bold title and date, a blank line, then the invoice URL as a link;
    // Html.fromHtml turns it into styled text.
    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<b>".concat(getString(R.string.hawk_eye_invoice_for)).concat("</b> "+date+"<br><br><a href=\""+invoiceURL+"\">"+invoiceURL+"</a>")));
    startActivity(createEmailOnlyChooserIntent(i, "Send via email"));
  }

  /**
   * Limits the share chooser to apps that handle mailto: links by cloning the source intent once
   * for each such package.
   */
  public Intent createEmailOnlyChooserIntent(Intent source,
                                             CharSequence chooserTitle) {
    Stack<Intent> intents = new Stack<Intent>();
    // An empty mailto: URI is used only to ask the package manager which apps are email clients.
    Intent i = new Intent(Intent.ACTION_SENDTO,
        Uri.fromParts("mailto", "", null));
    List<ResolveInfo> activities = getActivity().getPackageManager()
        .queryIntentActivities(i, 0);

    for(ResolveInfo ri : activities) {
      Intent target = new Intent(source);
      target.setPackage(ri.activityInfo.packageName);
      intents.add(target);
    }

    if(!intents.isEmpty()) {
      // The first clone becomes the chooser's main target and the rest are passed as initial
      // intents, so every email app appears once.
      Intent chooserIntent = Intent.createChooser(intents.remove(0),
          chooserTitle);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
          intents.toArray(new Parcelable[intents.size()]));
      return chooserIntent;
    } else {
      // When no app handles mailto:, the plain chooser is shown for the original intent so sharing
      // still works.
      return Intent.createChooser(source, chooserTitle);
    }
  }

  /**
   * Opens the invoice URL in whatever app handles ACTION_VIEW for it, normally a browser.
   */
  public void viewInvoice() {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(invoiceURL));
    startActivity(browserIntent);
  }

  /**
   * Runs after APISync finishes sending, so the invoice link reflects the server's current
   * dispatch data.
   */
  @Override
  public void sendDispatchesCompleted() {
    if (shareDispatch) {
      shareDispatchLink();
    } else {
      viewInvoice();
    }
  }

  @Override
  public void getEquipmentCompleted() {

  }

  @Override
  public void getLogoCompleted() {

  }

  /**
   * Shared by the Arrive and Departure buttons; updateDate tells them apart by the button passed
   * in.
   */
  View.OnClickListener gateTimeListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // When auto-select is on, the current date and time are stored directly; otherwise the user
      // picks a time, which is put on today's date.
      if (autoSelectTimeCheckbox.isChecked()) {
        Calendar mcurrentTime = Calendar.getInstance();
        int selected_hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int selected_minute = mcurrentTime.get(Calendar.MINUTE);
        mcurrentTime.set(Calendar.HOUR_OF_DAY, selected_hour);
        mcurrentTime.set(Calendar.MINUTE, selected_minute);
        updateDate((Button) v, mcurrentTime);
      } else {
        openTimePicker((Button) v);
      }
    }
  };

  /**
   * Shows a 24-hour time picker that starts at the current time and has a Clear button. A chosen
   * time lands on today's date; Clear empties the field.
   */
  private void openTimePicker(final Button inButton) {

    inButton.setFocusable(true);
    inButton.setFocusableInTouchMode(true);
    // Gives the tapped button focus so it is marked as the field being edited while the picker is
    // open.
    inButton.requestFocus();

    Calendar mcurrentTime = Calendar.getInstance();
    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    int minute = mcurrentTime.get(Calendar.MINUTE);

    TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

        // Skips applying a time when Clear was pressed; the flag is then reset so the next pick
        // works normally.
        if (!shouldClearTimeDialog) {
          Calendar datetime = Calendar.getInstance();
          datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
          datetime.set(Calendar.MINUTE, selectedMinute);
          updateDate(inButton, datetime);
        }

        shouldClearTimeDialog = false;

      }
    }, hour, minute, true);

    // Clear sets the flag and passes null to updateDate, which empties the label and the stored
    // date.
    mTimePicker.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.clear), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        shouldClearTimeDialog = true;
        updateDate(inButton, null);
      }
    });

    mTimePicker.setTitle(getString(R.string.select_time));
    // show() does not block, so the flag reset that follows runs as soon as the dialog appears,
    // not when it closes.
    mTimePicker.show();

    // reset state
    shouldClearTimeDialog = false;
  }

  /**
   * A null calendar gives an empty string, which is how a cleared time shows.
   */
  String getTimeStringByCalender(Calendar dateTime)
  {
    return dateTime != null ? amPmStringFromCalendar(dateTime):"";
  }

  /**
   * Copies both cached dates into the container fields for the current side, including nulls from
   * a cleared time.
   */
  private void saveDateInContainer() {
    if (isDeliver) {
      passedContainer.destinationGateIn = arriveDate;
      passedContainer.destinationGateOut = departureDate;
    }
    else {
      passedContainer.originGateIn = arriveDate;
      passedContainer.originGateOut = departureDate;
    }
  }

  /**
   * Updates one time label and its cached date, saves both dates to the container, then shows or
   * hides the picked-up/delivered box.
   */
  private void updateDate(Button inButton, Calendar dateTime)
  {
    String time_str = getTimeStringByCalender(dateTime);

    // Compares the button reference: the Arrive button updates the arrival, and any other button
    // is treated as departure.
    if (inButton == btnArrive) {
      arriveTime.setText(time_str);
      arriveDate = dateTime != null ? dateTime.getTime() : null;
    } else {
      departureTime.setText(time_str);
      departureDate = dateTime != null ?  dateTime.getTime() : null;
    }

    saveDateInContainer();

    // A departure time marks the stop as done: the box is shown and ticked, and status becomes
    // "delivered" or "picked up".
    if (departureDate != null) {
      pickupOrDeliverCheckBox.setVisibility(View.VISIBLE);
      pickupOrDeliverCheckBox.setChecked(true);
      if (isDeliver)
        passedContainer.status = "delivered";
      else
        passedContainer.status = "picked up";
    }
    else {
      // Clearing the departure only hides the box; status keeps whatever value it last had.
      pickupOrDeliverCheckBox.setVisibility(View.GONE);
    }
  }

  /**
   * Formats the time as two-digit 12-hour hour, colon, two-digit minute, then the localized AM or
   * PM string. Example: 13:05 gives "01:05" plus the PM text.
   */
  private String amPmStringFromCalendar(Calendar datetime) {
    String am_pm = "";
    if (datetime.get(Calendar.AM_PM) == Calendar.AM)
      am_pm = getString(R.string.time_am);
    else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
      am_pm = getString(R.string.time_pm);

    String hour_str;
    // Calendar.HOUR is 0 at midnight and at noon, so 0 is shown as "12". For example, 00:30 gives
    // "12:30" plus the AM text.
    if (datetime.get(Calendar.HOUR) == 0)
      hour_str = "12";
    else
      hour_str = String.format("%02d" , datetime.get(Calendar.HOUR));

    // The result is also printed to standard output on every call.
    String  returnTime = hour_str.concat(":" + String.format("%02d",datetime.get(Calendar.MINUTE)) + " " + am_pm);
    System.out.println("returnTimereturnTimereturnTime: "+returnTime);

    return returnTime;
  }
}
