/*
 * Keeps one Bluetooth RFCOMM serial link open, either as a client that connects out or as a server
 * that accepts one incoming link, and passes the bytes it receives to serviceControl. onMyCreate
 * locates the adapter, loads the saved peer from preferences, starts discovery and registers the
 * pairing receiver. Each myMainTask call then does one pass: it connects when inStream is null and
 * then reads whatever bytes are waiting. The fields btSocket, inStream and outStream together hold
 * the connection, and inStream being non-null is how the whole class decides that it is connected.
 * Read errors, long silence and onMyDestroy all go through reset, which closes everything so that
 * the next pass connects again.
 */
package com.jalriren.hawk_android.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.jalriren.controls.OBD.OBDControl;
import com.jalriren.controls.OBD.OBDSimpleDataHex;
import com.jalriren.controls.ServiceDelegate;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.rules.RuleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

public class KBBluetoothService extends KBService implements ServiceDelegate {
    /**
     * Tag for every log line, including those written by the static nested classes below.
     */
    private static final String TAG = KBBluetoothService.class.getName();

    /**
     * Service record UUID used both for listening in server mode and for creating the client
     * socket, so the peer must advertise or connect with the same one.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String MY_SRV_NAME = "KB SPP";

    //SPP client or server mode
    BT_SPP_MODE btMode = BT_SPP_MODE.BT_SPP_CLIENT;

    /**
     * Device name prefix: isToAddDevice accepts only names that start with it, and getSppSrvPref
     * falls back to it when no name has been saved.
     */
    private final String DEF_SPP_SRV_NAME = "BT3647";
    /**
     * Preference keys under which the name and address of the last successfully connected device
     * are stored.
     */
    private final String SPP_SRV_DEV_NAME = "SPP_SRV_DEV_NAME";
    private final String SPP_SRV_DEV_ADDR = "SPP_SRV_DEV_ADDR";

    private final boolean enableClientConnectTimeout = false;

    /**
     * Base silence limit for reads, in milliseconds; mainTask triples it for the first timeout
     * window only.
     */
    private long READ_TIMEOUT = 10000; ///milliseconds
    private int SRV_MAIN_TASK_SLEEP_PERIOD = 400;    ///milliseconds

    private final boolean tryOtherDevices = true;

    /**
     * Loaded by getSppSrvPref; the name is never null after loading, but the address can be.
     */
    private String mSppSrvDevName = null;
    private String mSppSrvDevAddr = null;

    private final boolean enableTest = false;
    private final boolean enableTestUart = false;
    private final boolean enableTestClientEcho = false;


    public String getStatusMsg() {
        return statusMsg;
    }

    private void setStatusMsgInSrvControl(String str) {
        if (serviceControl != null) {
            serviceControl.setSrvMsg(str);
        }
    }

    /**
     * Keeps servicStatus and statusMsg in step and copies the text to serviceControl when it is
     * set.
     */
    private void updateStatus(SERVIC_STATUS status) {
        servicStatus = status;
        statusMsg = servicStatus.msg;
        setStatusMsgInSrvControl(statusMsg);
    }

    /**
     * Appends the device name straight after the status text, so BT_SRV_CONNECTING with "X" gives
     * "Connecting device ... X".
     */
    private void updateStatus(SERVIC_STATUS status, String device_name) {
        servicStatus = status;
        statusMsg = servicStatus.msg + device_name;
        setStatusMsgInSrvControl(statusMsg);
    }

    /**
     * Writes the string in the platform default charset. It does nothing while outStream is null,
     * that is before getSocketStream succeeds or after reset. A failed write is only printed and
     * does not reset the link.
     */
    @Override
    public void sendMessage(String message){

        if (outStream != null) {

            byte[] msgBuffer = message.getBytes();

            try {
                RuleUtil.t(TAG, " send msg via bluetooth: " + message);
                outStream.write(msgBuffer);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isSrvEnabled() {
        return true;
    }

    //-------------------------------------------------------------------------
    //Bluetooth  device
    //-------------------------------------------------------------------------
    private boolean srvToAccept = false;      //this is for Bt_SPP Server Socket
    /**
     * Started just before a blocking client connect and stopped on both success and failure.
     */
    private SimplePollingTimer connectTimer = new SimplePollingTimer();
    private long clientReconnctInterval = 20000;

    /**
     * Filled by the discovery receiver with devices whose names pass isToAddDevice; getDevice
     * searches it third.
     */
    List<BluetoothDevice> mDeviceList = new ArrayList<>();
    /**
     * Null when no adapter is present or the adapter is disabled, which makes connectDevice call
     * initBluetoothDevice again on the next pass.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice btDevice = null;
    private BluetoothSocket btSocket = null;

    /**
     * A non-null inStream means the link is up; isReadyToRead and startClientConnect both test
     * only this field.
     */
    private InputStream inStream = null;
    private OutputStream outStream = null;

    private Timer timer = new Timer();
    private int timerPeriod = 1000;

    private OBDControl obdControl = null;

    private String statusMsg = "Bluetooth service not started";
    KBBluetoothService.SERVIC_STATUS servicStatus = SERVIC_STATUS.BT_SRV_DISABLED;

    /**
     * Counts adapter lookups; reset sets it back to zero so lookups can begin again.
     */
    int cntTryToGetDefaultAdapter = 0;
    /**
     * Allows 11 real lookups, for counts 0 to 10. The next call logs the error once at count 11,
     * and further calls only move the count up to 20 and return, so it stays bounded. A disabled
     * adapter is nulled, which counts as unavailable.
     */
    private void initBluetoothAdapter() {

        updateStatus(SERVIC_STATUS.BT_SRV_DISABLED);

        //retry up to 10 times
        if( cntTryToGetDefaultAdapter > 10  ) {
            if( cntTryToGetDefaultAdapter == 11 ) {
                RuleUtil.e(TAG, "BluetoothAdapter not available");
            }

            if( cntTryToGetDefaultAdapter < 20 ) {
                cntTryToGetDefaultAdapter++;
            }

            return;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        cntTryToGetDefaultAdapter++;
        if (mBluetoothAdapter != null) {
            if( !mBluetoothAdapter.isEnabled() ) {
                mBluetoothAdapter = null;
            }
            updateStatus(SERVIC_STATUS.BT_SRV_STARTED);
        }

    }


    //Log all paired devices
    private void getBondedDevices() {

        // Only logs; callers reach it only after initBluetoothAdapter has left a non-null adapter.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                RuleUtil.t(TAG, "Found device:" + bluetoothDevice.getName() + " -- MAC:" + bluetoothDevice.getAddress());
            }
        } else {
            RuleUtil.t(TAG, "Found no paired devices");
        }
    }

    //------------------------------------------------------------
    private String getConnectedDeviceName()
    {
        if( btDevice != null ) {
            return btDevice.getName();
        }else
            return null;
    }

    /**
     * Case-sensitive prefix test against DEF_SPP_SRV_NAME; a null name is rejected. This is the
     * filter for both the discovered list and the try queue.
     */
    private boolean isToAddDevice( String dev_name ) {

        if( dev_name != null &&
                dev_name.startsWith(DEF_SPP_SRV_NAME) ) {
            return true;
        }else {
            return false;
        }

    }

    private void discoverDevices() {

        // Discovery runs asynchronously and results arrive through the receiver below; a
        // successful accept or connect cancels it.
        mBluetoothAdapter.startDiscovery();


        final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the Bluetooth device from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    RuleUtil.t(TAG, "Discover:" + device.getAddress() + " with Name:" + device.getName() );

                    if( isToAddDevice( device.getName() ) ) {
                        mDeviceList.add(device);
                    }
                }
            }
        };

        // register the BroadcastReceiver
        IntentFilter filter = new IntentFilter( BluetoothDevice.ACTION_FOUND );
        registerReceiver(mReceiver, filter);

    }

    ///-----------------------------------------------
    //get Service BT device based on different rules
    //------------------------------------------------
    ///
    private boolean isLastConnecteddDevice( BluetoothDevice device )
    {

        // A saved address match is tested first; otherwise the name must equal the saved name,
        // ignoring case. Because the name falls back to the default, a device named exactly the
        // default counts as last connected even when nothing was saved.
        boolean isSrvDev = false;

        if( device != null ) {
            if(mSppSrvDevAddr != null &&
                    mSppSrvDevAddr.equalsIgnoreCase(device.getAddress())) {
                isSrvDev = true;
            }else if( mSppSrvDevName != null &&
                    mSppSrvDevName.equalsIgnoreCase(device.getName()) ) {
                isSrvDev = true;
            }
        }

        return isSrvDev;
    }
    ///---------------------------------------------------
    // Device List Operation
    //---------------------------------------------------
    private boolean deviceFailed(BluetoothDevice device) {
        // Looks up the device MAC in mFailedMacList, ignoring case.
        return listHasStrVal( mFailedMacList, device.getAddress() );
    }

    /**
     * A device qualifies if it is the last connected device or if its upper-cased name starts with
     * the upper-cased saved name, so with a saved name "ab" a device called "AB-7" qualifies. A
     * null name throws inside the try, which counts as not qualifying. Qualifying devices whose
     * MAC has already failed are still returned as null.
     */
    private BluetoothDevice getSrvDev( BluetoothDevice device )
    {
        boolean is_srv = false;

        try {
            is_srv = isLastConnecteddDevice( device );

            if( !is_srv ) {
                String dev_name_upper = device.getName().toUpperCase();
                if (dev_name_upper != null &&
                        dev_name_upper.startsWith(mSppSrvDevName.toUpperCase())
                        ) {

                    is_srv = true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            is_srv = false;
        }

        if( is_srv ) {
            if( deviceFailed(device) ) {
                return null;
            }else{
                return device;
            }
        }else
            return null;
    }

    //------------------------------------------------------
    //Device List Operate
    //-------------------------------------------------------

    private void addDeviceToList( List<BluetoothDevice> m_list, BluetoothDevice device ) {
        if( device != null ) {
            if (!m_list.contains(device)) {
                m_list.add(device);
            }
        }
    }

    /**
     * Linear scan ignoring case; a null str_val never matches, so the result is false.
     */
    private boolean listHasStrVal( List<String> str_list, String str_val ) {
        boolean has_value = false;

        for( String saved_device : str_list ) {
            if( saved_device.equalsIgnoreCase(str_val) ) {
                has_value = true;
                break;
            }
        }
        return has_value;
    }

    /**
     * Skips null and exact duplicates; the duplicate test is case-sensitive, while listHasStrVal
     * ignores case.
     */
    private void addStringToList( List<String> m_list, String str ) {

        if( str != null ) {
            if (!m_list.contains(str)) {
                m_list.add(str);
            }
        }
    }

    ///---------------------------------------------------
    // Device List Operation
    //---------------------------------------------------
    List<BluetoothDevice> mTriedList = new ArrayList<>();
    /**
     * MACs of devices that failed to connect. getDevice skips them until every candidate has been
     * tried, and then clears the list.
     */
    List<String> mFailedMacList = new ArrayList<>();
    /**
     * Failures of the last connected device are counted down here before its MAC joins the failed
     * list: starting at 3, failures leave 2, 1, 0 and then -1, so the fifth failure is the first
     * one recorded.
     */
    private int lastConnectedMaxTried = 3;

    /**
     * Queues only devices that pass the name prefix filter and are neither already tried nor
     * already queued.
     */
    void addToTryList( BluetoothDevice device ) {

        if( device != null && isToAddDevice(device.getName()) ) {
            if( !mTriedList.contains(device) &&
                    !mToTryList.contains(device) ) {
                RuleUtil.t(TAG, "Add " + device.getName() + " in list to try");
                mToTryList.add(device);
            }
        }

    }

    /**
     * ArrayDeque add appends at the tail and pop removes from the head, so candidates are tried in
     * the order they were queued.
     */
    Deque<BluetoothDevice> mToTryList = new ArrayDeque<>();
    /**
     * Picks at most one device per call: the last connected bonded device, then a bonded device
     * that qualifies, then a discovered device that qualifies, and finally the head of the try
     * queue. Devices passed over along the way are queued for later passes.
     */
    private BluetoothDevice getDevice()
    {
        BluetoothDevice chosen_dev = null;

        //1) try to find the last connected device in bonded list
        //2) try to find a service device in bonded list
        //3) try to find a service device in discovered list
        //4) otherwise try the remaining candidates one by one

        try {
            // Can throw SecurityException when Bluetooth permissions are missing; the catch below
            // logs it and returns null.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            //first find saved device name in Preference
            for (BluetoothDevice dev : pairedDevices) {
                RuleUtil.t(TAG, "Paired device: " + dev.getName() + " (" + dev.getAddress() + ")");

                if( isLastConnecteddDevice( dev)  ) {
                    // A failed last device is queued rather than chosen, and the loop still stops,
                    // so the other bonded devices are only checked in the second pass.
                    if( deviceFailed(dev) ) {
                        addToTryList( dev );
                        chosen_dev = null;
                    }else {
                        chosen_dev = dev;
                    }

                    RuleUtil.d(TAG, "Found last saved device:" + dev.getName());
                    break;
                }
            }

            if( chosen_dev == null ) {
                for (BluetoothDevice dev : pairedDevices) {
                    RuleUtil.t(TAG, "Paired device: " + dev.getName() + " (" + dev.getAddress() + ")");

                    chosen_dev = getSrvDev(dev);
                    if( chosen_dev != null ) {
                        break;
                    }else{
                        addToTryList(dev);
                    }

                }

            }

            if( chosen_dev == null ) {
                //try to find a device to connect
                for( BluetoothDevice device : mDeviceList ) {
                    chosen_dev = getSrvDev( device );
                    if( chosen_dev != null ) {
                        break;
                    }else{
                        addToTryList(device);
                    }
                }
            }



            // The fallback queue is used only when no qualifying device was found; a device taken
            // from it is recorded as tried so it is not queued again.
            if( chosen_dev == null) {
                if( !mToTryList.isEmpty() ) {
                    chosen_dev = mToTryList.pop();
                }

                if( chosen_dev != null ) {
                    mTriedList.add(chosen_dev);
                    RuleUtil.t(TAG, "It's going to try --->" + chosen_dev.getAddress()  );
                }else { //all candidates tried, start over
                    RuleUtil.t(TAG, "Connecting, all have been tried, so far no luck, retry again!!!!!");

                    mFailedMacList.clear();

                    for( BluetoothDevice tried : mTriedList ) {
                        mToTryList.add(tried);
                    }
                    mTriedList.clear();
                }
            }

        } catch (java.lang.SecurityException s_e) {
            RuleUtil.exception(TAG, "getDevice", s_e);
        }

        return chosen_dev;

    }

    /**
     * Static list, so it is shared by all instances; it records devices seen in pairing requests,
     * without duplicates.
     */
    static class PairedDevices {
       static List<BluetoothDevice> devList = new ArrayList<>();

       static void add( BluetoothDevice device ) {
           if( !devList.contains(device) ){
               devList.add(device);
               RuleUtil.t(TAG, "add paired device:" + device.getName() + " mac:" + device.getAddress() );
           }
       }
    }
    /**
     * Receives pairing request broadcasts and only logs the device and records it in
     * PairedDevices; any exception is printed and ignored.
     */
    static class PairingRequest extends BroadcastReceiver {

        public PairingRequest() {}

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                try {

                    BluetoothDevice device=intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    int pin=intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", 0);
                    RuleUtil.t("PIN",  " " + intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY",0));
                    RuleUtil.t("Bonded",device.getName());

                    PairedDevices.add(device);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    ///-----------------------------------------------
    ///Handler Bluetooth Pair Request
    //-------------------------------------------------
    private void regHandlerBTPairReq()
    {
        IntentFilter filter = new IntentFilter( "android.bluetooth.device.action.PAIRING_REQUEST");
        PairingRequest pair_req = new PairingRequest();
        registerReceiver(pair_req, filter);
    }

    /**
     * Each constant carries the text that updateStatus copies into statusMsg, with a device name
     * appended for some of them.
     */
    enum SERVIC_STATUS {

        BT_SRV_DISABLED("Bluetooth disabled"),
        BT_SRV_STARTED("Bluetooth service started"),
        BT_SRV_DISCOVER_DEVICES("It's discovering new device"),
        BT_SRV_CLOSE_CONNECT("Close time-out connect:"),
        BT_SRV_PAIRED("Bluetooth device paired ... "),
        BT_SRV_CONNECTING("Connecting device ... "),
        BT_SRV_CONNECTD("Device connected");

        String msg;

        SERVIC_STATUS(String msg) {
            this.msg = msg;
        }
    }

    //-------------------------------------------------------------------------------
    ///connect device
    //----------------
    private void connectDevice() {

        //If BT adapter doesn't work, try to re-locate it
        if( mBluetoothAdapter == null ) {
            // Retries the adapter lookup, which is also the path that runs the one-time setup once
            // an adapter appears.
            initBluetoothDevice();
        }

        if( mBluetoothAdapter != null ) {
            switch (btMode) {
                case BT_SPP_CLIENT:
                    startClientConnect();
                    break;

                case BT_SPP_SERVER:
                    acceptClient();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Blocks the calling thread in accept. srvToAccept stops a second listener from being created;
     * it stays true after a success until reset clears it in server mode, and it is cleared at
     * once on IOException so the next pass listens again. The server socket is closed after one
     * accept, so only one client is served.
     */
    private void acceptClient() {
        if( srvToAccept )
            return;

        BluetoothServerSocket btSrvSocket = null;
        try {
            RuleUtil.t(TAG, " create server socket");
            btSrvSocket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(MY_SRV_NAME, MY_UUID);
            if( btSrvSocket != null ) {
                RuleUtil.t(TAG, " try to accept conneciton");
                srvToAccept = true;
                btSocket = btSrvSocket.accept();

                RuleUtil.t(TAG, "acceptted!!!");

                if (btSocket != null) {
                    mBluetoothAdapter.cancelDiscovery();
                    RuleUtil.t(TAG, "SPP server accept incoming socket connection");

                    getSocketStream();
                }
                //----------------------------------------------------------------------------------
                // Close the BT_SPP server socket, only one client is accepted
                //------------------------------------------------------------------------
                btSrvSocket.close();
            }
        } catch (IOException e) {

            closeBtSocket();
            if( btSrvSocket != null ) {
                try {
                    btSrvSocket.close();
                }catch( IOException e_io ) {
                    e_io.printStackTrace();
                }
            }
            RuleUtil.exception(TAG, "accpetClient", e);
            srvToAccept = false;
        }

    }

    private boolean closeClientSocket() {
        boolean reset = false;

        if( btSocket != null ) {
            RuleUtil.t(TAG, "can i close the socket???");
            if( connectTimer.isTimeout( clientReconnctInterval) ) {
                try {
                    RuleUtil.t(TAG, " Connecting timeout, client SPP socket closed!!!");
                    btSocket.close();

                    reset = true;
                } catch (IOException e) {
                    reset();
                    reset = true;
                }
            }
        }else{
            RuleUtil.t(TAG, "btSocket is null!!!!");
        }

        return reset;
    }

    /**
     * Skips everything while inStream is set. It creates a socket only when none exists, then
     * blocks in connectServer, and opens the streams only if the socket survived the connect; a
     * failed connect nulls the socket, so the next pass picks a device again.
     */
    private void startClientConnect() {

        if( inStream != null ) {
            RuleUtil.t(TAG, "bluetooth in-stream is working, no need to connect!!");
        }else {

            if (btSocket == null)
                getBtSocket();

            //blocking call
            connectServer();

            if( btSocket != null && inStream == null ) {
                getSocketStream();
            }

        }

    }

    class ClientConnectRunnable implements Runnable {

        @Override
        public void run() {
            connectServer();
        }
    }

    private void getBtSocket() {

        BluetoothDevice device = getDevice();
        if( device == null ) {
            RuleUtil.t(TAG, " bluetooth device null");
        }else{
            // Set up a pointer to the remote node using its address.
            try {
                // btDevice is set before the socket is created, because connectServer and
                // getConnectedDeviceName read it rather than the socket.
                btDevice = device;
                btSocket = device.createRfcommSocketToServiceRecord( MY_UUID );
            } catch (IOException e) {
                RuleUtil.exception(TAG, "getBtSocket", e);
            }

        }
    }

    //Request device to connect
    private void connectServer() {

        {
            // On success, the device name and address are saved, so future getDevice calls prefer
            // this device. On any exception, the failure is either counted against the last
            // connected device or recorded as a failed MAC, and the socket is closed and nulled.
            if( btDevice != null ) {
                try {
                    connectTimer.start();
                    RuleUtil.d(TAG, "Start Connecting:" + btDevice.getAddress()  );

                    updateStatus( SERVIC_STATUS.BT_SRV_CONNECTING, btDevice.getName() );
                    btSocket.connect();
                    updateStatus( SERVIC_STATUS.BT_SRV_CONNECTD, btDevice.getName() );
                    connectTimer.stop();

                    mBluetoothAdapter.cancelDiscovery();

                    Log.e(TAG, "ON RESUME: BT connection established, data transfer link open.");

                    saveSppSrvPref( btDevice );

                } catch (Exception e) {

                    // Only the last connected device gets the countdown; every other device is
                    // marked failed after its first failed connect.
                    if( isLastConnecteddDevice(btDevice) &&
                            lastConnectedMaxTried >= 0 ) {
                        lastConnectedMaxTried--;
                    }else{
                        addStringToList( mFailedMacList, btDevice.getAddress() );
                    }

                    connectTimer.stop();
                    RuleUtil.exception(TAG, "connect server", e);

                    try {
                        if (btSocket != null) {
                            btSocket.close();
                        }
                        btSocket = null;
                    } catch (IOException e2) {
                        btSocket = null;
                        RuleUtil.exception(TAG, "close", e2);
                    }

                }

            }
        }

    }

    /**
     * outStream is assigned before onSrvOpen runs, so sendMessage already works when
     * serviceControl calls it through the delegate set just before. inStream is assigned here as
     * well, which marks the link as connected.
     */
    void getSocketStream() {

        if( btSocket == null  ) {
            RuleUtil.e(TAG, "BlueTooth socket null");
        }else {

            try {
                outStream = btSocket.getOutputStream();
                inStream = btSocket.getInputStream();

                if( serviceControl != null ) {
                    serviceControl.setSrvDelegate(this);
                    serviceControl.onSrvOpen();

                    serviceControl.setDevName( getConnectedDeviceName() );

                }else {
                    RuleUtil.e(TAG, " UartReceivable is null");
                }

            } catch (IOException e) {
                RuleUtil.exception(TAG, "getSocketStream", e );
            }
        }
    }

    /**
     * The field is nulled in finally even when close throws, so later checks always see the socket
     * as gone.
     */
    private void closeBtSocket() {
        try {
            if (btSocket != null) {
                btSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            btSocket = null;
        }
    }

    /**
     * inStream is nulled even when close fails, which makes isReadyToRead report false and
     * triggers a reconnect on the next pass.
     */
    private void closeInputStream() {
        try{
            if( inStream != null ) {
                inStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            inStream = null;
        }
    }

    private void closeOutputStream() {
        try{
            if( outStream != null ) {
                outStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            outStream = null;
        }
    }

    /**
     * Closes the socket and both streams, restarts the read timer and lets the adapter lookup
     * count start again; in server mode it also allows a new accept.
     */
    private void reset() {
        closeBtSocket();
        closeInputStream();
        closeOutputStream();
        readTimer.reset();
        cntTryToGetDefaultAdapter = 0;

        if( btMode == BT_SPP_MODE.BT_SPP_SERVER ){
            srvToAccept = false;
        }

    }

    private boolean isReadyToRead() {

        boolean read_ready = true;

        if( inStream == null ) {
            read_ready = false;
        }

        return read_ready;
    }

/*----------------------------------------------------------------------------*/
    SimplePollingTimer readTimer = new SimplePollingTimer();
    /**
     * Each read is capped at this buffer length of 1024 bytes, and the same buffer is reused on
     * every pass.
     */
    byte[] serviceBuf = new byte[1024];
    /**
     * Cleared on the first empty read and never set back to true, so only the very first timeout
     * window is lengthened.
     */
    boolean first_read = true;  //read first time

    /**
     * Connecting and reading happen in the same pass, so when a connect succeeds the first read
     * happens right away; both accept and connect can block this call.
     */
    private void mainTask() {


        //1) check if we need to connect
        if( !isReadyToRead() ) {
            RuleUtil.t(TAG, " it needs to connect Device");
            connectDevice();

        }
        //2) check if we ready to read
        if( isReadyToRead() ) {

            RuleUtil.t(TAG, "Going to reading");

            try {
                // available() is clamped to the buffer, so 1500 waiting bytes become a read of
                // 1024. With 0 waiting, read with length 0 returns 0, which takes the timeout
                // branch instead of blocking.
                int num_read = inStream.available();
                if( num_read >= serviceBuf.length )
                    num_read = serviceBuf.length;

                num_read = inStream.read(serviceBuf, 0, num_read);
                if( num_read > 0 ) {

                    // Marks the arrival of data on readTimer, which is the timer the silence check
                    // below tests.
                    readTimer.start();

                    String in_msg = null;
                    if( serviceControl != null ) {
                        in_msg = serviceControl.onRecvSrvBytesWithNum(serviceBuf, num_read);
                    }

                    RuleUtil.t(TAG, "Read :" + num_read + " bytes \n" + in_msg);

                    if( btMode == BT_SPP_MODE.BT_SPP_CLIENT ) {
                    }

                }else /** Nothing read, reset the connection on time-out **/
                {
                    RuleUtil.t(TAG, " input stream read time out-->" + readTimer.getCnt() );
                    // The first window is 10000 * 3 = 30000 ms, and every later window is 10000
                    // ms.
                    long read_time_out = READ_TIMEOUT;
                    if( first_read ) {
                        read_time_out *= 3;
                        first_read = false;
                    }

                    //we have no response from server for a while
                    if(  readTimer.isTimeout(read_time_out) ) {
                        RuleUtil.t(TAG, "Read timeout, reset!!!!!");
                        readTimer.reset();
                        reset();
                    }
                }

            } catch (IOException e) {
                // Any I/O failure, or an index or null fault from serviceControl or the stream,
                // tears the link down so the next pass reconnects.
                e.printStackTrace();
                reset();
            }catch( java.lang.ArrayIndexOutOfBoundsException arr_e ) {
                RuleUtil.exception(TAG, "mainTask ArrayIndexOutofBound ", arr_e);
                reset();
            }catch( java.lang.NullPointerException null_e ) {
                RuleUtil.exception(TAG, "mainTask null pointer", null_e);
                reset();
            }

        }

    }

    /**
     * Hook that KBService overrides; each call is one connect-and-read pass.
     */
    @Override
    public void myMainTask() {
        mainTask();
    }


    //----------------------------------------------------------------------------------
    //Bluetooth SPP_Server and Client
    //----------------------------------------------------------------------------------
    enum BT_SPP_MODE{
        BT_SPP_SERVER,
        BT_SPP_CLIENT
    };

    /**
     * Called only after a successful client connect; it stores the name and the address under the
     * two preference keys.
     */
    private void saveSppSrvPref( BluetoothDevice device ) {
        singleton.savePrefString( SPP_SRV_DEV_NAME, device.getName() );
        singleton.savePrefString( SPP_SRV_DEV_ADDR, device.getAddress() );
    }
    /**
     * The name falls back to the default prefix when missing or empty; the address is left null if
     * it was never saved.
     */
    private void getSppSrvPref()
    {
        mSppSrvDevName = singleton.getPrefString(SPP_SRV_DEV_NAME);
        //fall back to the default name
        if( mSppSrvDevName == null || mSppSrvDevName.isEmpty() ) {
            mSppSrvDevName = DEF_SPP_SRV_NAME;
        }

        mSppSrvDevAddr = singleton.getPrefString(SPP_SRV_DEV_ADDR);

    }

    /**
     * Makes the preference load, discovery and pair receiver setup run once, even though
     * connectDevice calls initBluetoothDevice again whenever the adapter is null.
     */
    private boolean devSetup = false;
    private void initBluetoothDevice() {

        initBluetoothAdapter();

        if (mBluetoothAdapter != null && !devSetup ) {

            getSppSrvPref();

            getBondedDevices();
            discoverDevices();
            regHandlerBTPairReq();

            devSetup = true;
        }
    }

    @Override
    public void onMyCreate() {
        initBluetoothDevice();
    }

    /**
     * Closes the socket and streams through reset.
     */
    @Override
    public void onMyDestroy() {
        reset();
    }

    private void test() {


        boolean test_uart = false;

        String asci_str = "@,78,0E,70,00,03,98,28,01,49,25,37,40,9f,0d,0a";

        // send test msg via Bluetooth
        String test_msg = "Error" + testCnt++ + asci_str;

        String test_hex_msg = OBDSimpleDataHex.getHexStringFromStr("Error") + asci_str;

        byte[] hex_bytes = OBDSimpleDataHex.getBytesFromStr(test_hex_msg + asci_str);

        String hex_asci_str = OBDSimpleDataHex.getSimpleAsciiMsg( hex_bytes );

        RuleUtil.t(TAG, " can i get:" + hex_asci_str);

        if( btMode == BT_SPP_MODE.BT_SPP_SERVER ) {
            sendMessage( test_msg );
        }else if( test_uart ){
            if (serviceControl != null) {
                serviceControl.onRecvSrvMsg(test_msg);
            }
        }

    }

    int testCnt = 0;

}
