/*
 * Shows doors grouped by cell in a three-column grid and sends a door-open command when an item is
 * tapped. On the first start after the view is created, getDoors takes doors from the local
 * database, or from the server if none are stored. It then asks the server for door status, writes
 * that status to the database and reads the cells back. On the main thread it builds one door list
 * per cell for the adapter. Later starts run refreshDoorState, which re-reads stored doors and
 * refreshes their status the same way. A tap runs checks on the main thread, then a worker thread
 * sends the open command and posts the result to a main-looper Handler; the doorOpening flag
 * blocks new taps until a result arrives.
 */
package com.melmenia.smartsecurity.fragment.door;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.SmartApplication;
import com.melmenia.smartsecurity.bean.CellInfo;
import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.bean.DoorMessage;
import com.melmenia.smartsecurity.bean.DoorStatus;
import com.melmenia.smartsecurity.bean.StatusInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.helper.CellsDatabaseUtil;
import com.melmenia.smartsecurity.helper.DoorsDatabaseUtil;
import com.melmenia.smartsecurity.helper.DoorsMessageControl;
import com.melmenia.smartsecurity.service.DoorMsgNet;
import com.melmenia.smartsecurity.service.DoorOpenAndCloseNet;
import com.melmenia.smartsecurity.service.DoorStatusNet;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DoorFragment extends Fragment implements AllDoorsCtrlItemClickListener, Handler.Callback {
    /**
     * Number of grid columns, passed to every GridLayoutManager built here; CustomSpanSizeLookup
     * decides how many of them each item spans.
     */
    public static final int SPAN_COUNT = 3;

    /**
     * Values of Message.what posted by openDoorThread. OPEN_SUCCESS means a reply was read from
     * the server: arg1 carries its code and arg2 the tapped position.
     */
    private final static int OPEN_SUCCESS = 210;
    private final static int ERROR_NO_NETWORK = 212;
    private final static int OPEN_ERROR = 410;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    AllDoorsCtrlListAdapter adapter;

    Activity activity;

    DatabaseManager databaseManager;
    SmartApplication application;

    CustomSpanSizeLookup lookup;

    private Handler handler;
    /**
     * Set false in onStart and true at the end of onDestroy; worker threads check it before
     * posting, so a destroyed fragment gets no open-door messages.
     */
    private boolean isFinish;
    /**
     * Guard that allows one open command at a time. Set in onDoorItemClick and cleared by its
     * early returns or by handleMessage when a result arrives.
     */
    private boolean doorOpening;

    /**
     * Both subscriptions are cancelled in onDestroy, so the Rx chains stop delivering to the grid.
     */
    Subscription refreshStateSubscription;
    Subscription doorsSubscription;

    /**
     * Reset to true in each onCreateView, so the first onStart after a new view does the full load
     * and later starts only refresh status.
     */
    boolean firstIn;

    public DoorFragment() {
    }

    public static DoorFragment newInstance() {
        DoorFragment fragment = new DoorFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.door_content_list);
        activity = getActivity();
        databaseManager = DatabaseManager.getInstance(getActivity());
        application = (SmartApplication) getActivity().getApplication();
        // Bound to the main looper, so handleMessage runs on the UI thread even though messages
        // are sent from worker threads.
        handler = new Handler(Looper.getMainLooper(), this);
        firstIn = true;
        // A new view has a new RecyclerView, so the grid is built again for it.
        adapter = null;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        isFinish = false;
        doorOpening = false;

        // The full load may fall back to fetching the door list from the server. A plain restart
        // only re-reads stored doors and asks for fresh status.
        if (firstIn) {
            getDoors();
            firstIn = false;
        }else{
            refreshStateSubscription = refreshDoorState();
        }
    }

    @Override
    public void onDestroy() {
        if (refreshStateSubscription != null && !refreshStateSubscription.isUnsubscribed()){
            refreshStateSubscription.unsubscribe();
        }
        if (doorsSubscription != null && !doorsSubscription.isUnsubscribed()){
            doorsSubscription.unsubscribe();
        }
        super.onDestroy();
        // Set after super.onDestroy; worker threads still running read it and stop posting
        // messages.
        isFinish = true;
    }

    /**
     * Pushes new data into the adapter already attached to the list. It needs a new span lookup
     * because item spans are computed from the dataSet. Does nothing if no adapter of this type is
     * attached.
     */
    private void setDoorList(ArrayList<ArrayList<DoorInfo>> dataSet, List<CellInfo> headList) {
        AllDoorsCtrlListAdapter adapter = getDoorAdapter();
        if (adapter != null) {
            adapter.setDataList(dataSet, headList);
            lookup = new CustomSpanSizeLookup(dataSet);
            gridLayoutManager.setSpanSizeLookup(lookup);
        }
    }


    /**
     * Returns the adapter attached to recyclerView, or null if there is none or it is of another
     * type.
     */
    private AllDoorsCtrlListAdapter getDoorAdapter() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof AllDoorsCtrlListAdapter) {
                return (AllDoorsCtrlListAdapter) adapter;
            }
        }
        return null;
    }

    private void getDoors() {
        // concat subscribes to the database source first; it completes without an item when no
        // doors are stored, so concat moves on to the network source. first() takes the first list
        // and unsubscribes, so with, say, 5 stored doors the server door message is never
        // requested. If the sources finish without any item, first() signals an error that reaches
        // onError. Everything up to subscribe runs on the io scheduler.
        Observable<List<CellInfo>> observable = Observable.concat(getDoorsFromDB(), getDoorsFromNet())
                .first()
                .map(new Func1<List<DoorInfo>, DoorStatus>() {
                    @Override
                    public DoorStatus call(List<DoorInfo> doorInfos) {
                        DoorStatus doorstatus = null;
                        try {
                            // A failed status query is swallowed and yields null, so the next step
                            // skips the status update and shows the doors' stored state.
                            Socket socket = DoorStatusNet.requestDoorStatus(getActivity(), doorInfos);
                            doorstatus = DoorStatusNet.responseDoorStatus(socket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return doorstatus;
                    }
                })
                .map(new Func1<DoorStatus, List<CellInfo>>() {
                    @Override
                    public List<CellInfo> call(DoorStatus doorStatus) {
                        // Writes any status received into the doors table, then reads all cells.
                        // Returns null when no DatabaseManager is available.
                        ArrayList<CellInfo> result = null;
                        DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                        if (databaseManager != null) {
                            SQLiteDatabase db = databaseManager.openDatabase();
                            if (doorStatus != null) {
                                List<StatusInfo> statusList = doorStatus.getDoorStatusList();
                                if (statusList != null) {
                                    DoorsDatabaseUtil.updateDoorsStatus(db, statusList);
                                }
                            }
                            result = CellsDatabaseUtil.queryCells(db);
                            databaseManager.closeDatabase();
                        }
                        return result;
                    }
                });

        doorsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CellInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures of the door-message request and the no-item case from
                        // first() end here as a long toast showing the exception text.
                        Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(List<CellInfo> cellList) {
                        // Builds one door list per cell in cell order, so dataSet index i holds
                        // the doors of cellList index i, the pairing the adapter and span lookup
                        // receive.
                        DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                        if (databaseManager != null) {

                            ArrayList<ArrayList<DoorInfo>> dataSet = new ArrayList<ArrayList<DoorInfo>>();

                            SQLiteDatabase db = databaseManager.openDatabase();
                            for (CellInfo info : cellList) {
                                ArrayList<DoorInfo> doors = DoorsDatabaseUtil.queryCellDoors(db, info.getCellId());
                                dataSet.add(doors);
                            }

                            databaseManager.closeDatabase();

                            // adapter is null on the first load after onCreateView, so the layout
                            // manager, lookup and adapter are created and attached once per view.
                            if (adapter == null) {
                                gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT, GridLayoutManager.VERTICAL, false);
                                // Later lists passed to setDoorList get a lookup of their own.
                                lookup = new CustomSpanSizeLookup(dataSet);
                                adapter = new AllDoorsCtrlListAdapter(dataSet, DoorFragment.this, cellList);
                                gridLayoutManager.setSpanSizeLookup(lookup);
                                recyclerView.setLayoutManager(gridLayoutManager);
                                recyclerView.setAdapter(adapter);
                            } else {
                                setDoorList(dataSet, cellList);
                            }
                        }
                    }
                });
    }

    /**
     * Emits the stored doors only when the list is non-null and non-empty; otherwise it completes
     * with no item, which makes concat fall through to the network source.
     */
    private Observable<List<DoorInfo>> getDoorsFromDB(){
        return Observable.create(new Observable.OnSubscribe<List<DoorInfo>>() {
                    @Override
                    public void call(Subscriber<? super List<DoorInfo>> subscriber) {
                        DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                        if (databaseManager != null) {
                            SQLiteDatabase db = databaseManager.openDatabase();
                            List<DoorInfo> doorInfoList = DoorsDatabaseUtil.queryAllDoors(db);
                            databaseManager.closeDatabase();
                            if (doorInfoList != null && doorInfoList.size() != 0) {
                                subscriber.onNext(doorInfoList);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onCompleted();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Requests the door message over a socket keyed by the application's phone number and parses
     * the reply; any exception goes to onError. The map step applies the message to the database
     * and returns the full stored door list; a null message gives a null list.
     */
    private Observable<List<DoorInfo>> getDoorsFromNet() {
        return Observable.create(new Observable.OnSubscribe<DoorMessage>() {
            @Override
            public void call(Subscriber<? super DoorMessage> subscriber) {
                SmartApplication application = (SmartApplication) activity.getApplication();
                try {
                    Socket socket = DoorMsgNet.requestDoorMsg(activity, application.phoneStr);
                    DoorMessage doorMessage = DoorMsgNet.responseDoorMsg(socket);
                    subscriber.onNext(doorMessage);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).map(new Func1<DoorMessage, List<DoorInfo>>() {
            @Override
            public List<DoorInfo> call(DoorMessage doorMessage) {
                List<DoorInfo> result = null;
                if (doorMessage != null) {
                    DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                    if (databaseManager != null) {
                        SQLiteDatabase db = databaseManager.openDatabase();
                        // The update runs before the query, so the returned list reflects the
                        // server's doors rather than the old rows.
                        DoorsMessageControl.executeDoorMessageUpdate(db, doorMessage);
                        result = DoorsDatabaseUtil.queryAllDoors(db);
                        databaseManager.closeDatabase();
                    }
                }
                return result;
            }
        });
    }

    /**
     * Reads stored doors on the io scheduler, lets updateDoorsState fetch and store fresh status
     * and return the cells, then rebuilds the grid data on the main thread the same way getDoors
     * does. onError is empty, so a failed refresh leaves the grid as it was.
     */
    private Subscription refreshDoorState() {
        return Observable.create(
                new Observable.OnSubscribe<List<DoorInfo>>() {
                    @Override
                    public void call(Subscriber<? super List<DoorInfo>> subscriber) {
                        DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                        if (databaseManager != null) {
                            SQLiteDatabase db = databaseManager.openDatabase();
                            List<DoorInfo> doorList = DoorsDatabaseUtil.queryAllDoors(db);
                            // onNext is called while the database is still open; closeDatabase
                            // follows after onCompleted.
                            subscriber.onNext(doorList);
                            subscriber.onCompleted();
                            databaseManager.closeDatabase();
                        }
                    }
                })
                .map(new Func1<List<DoorInfo>, List<CellInfo>>() {
                    @Override
                    public List<CellInfo> call(List<DoorInfo> doorInfos) {
                        List<CellInfo> cellInfoList = null;
                        if (doorInfos != null) {
                            cellInfoList = updateDoorsState(doorInfos);
                        }
                        return cellInfoList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CellInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<CellInfo> cells) {
                        DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
                        if (databaseManager != null) {

                            ArrayList<ArrayList<DoorInfo>> dataSet = new ArrayList<ArrayList<DoorInfo>>();

                            SQLiteDatabase db = databaseManager.openDatabase();
                            for (CellInfo info : cells) {
                                ArrayList<DoorInfo> doors = DoorsDatabaseUtil.queryCellDoors(db, info.getCellId());
                                dataSet.add(doors);
                            }

                            databaseManager.closeDatabase();

                            if (adapter == null) {
                                gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT, GridLayoutManager.VERTICAL, false);
                                lookup = new CustomSpanSizeLookup(dataSet);
                                adapter = new AllDoorsCtrlListAdapter(dataSet, DoorFragment.this, cells);
                                gridLayoutManager.setSpanSizeLookup(lookup);
                                recyclerView.setLayoutManager(gridLayoutManager);
                                recyclerView.setAdapter(adapter);
                            } else {
                                setDoorList(dataSet, cells);
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the io thread. Returns null for a null or empty list, without contacting the server.
     * Failures of the request or of reading the reply are only logged; the stored status then
     * stays as it was, and the cells are still read and returned. Uses the databaseManager field
     * set in onCreateView.
     */
    private ArrayList<CellInfo> updateDoorsState(List<DoorInfo> doorList) {
        ArrayList<CellInfo> cellInfoList = null;
        if (doorList == null || doorList.isEmpty()) {
            return null;
        }

        Socket socket = null;
        DoorStatus doorstatus = null;

        try {
            socket = DoorStatusNet.requestDoorStatus(getActivity(), doorList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is read only if the request produced a socket.
        if (socket != null) {
            try {
                doorstatus = DoorStatusNet.responseDoorStatus(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SQLiteDatabase db = databaseManager.openDatabase();

        if (doorstatus != null) {
            List<StatusInfo> statusInfoList = doorstatus.getDoorStatusList();
            if (statusInfoList != null) {
                DoorsDatabaseUtil.updateDoorsStatus(db, statusInfoList);
            }
        }
        cellInfoList = CellsDatabaseUtil.queryCells(db);
        this.databaseManager.closeDatabase();
        return cellInfoList;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread. For OPEN_SUCCESS, reply code 0 marks the door at arg2 as open
        // and turns it back after 1000 ms. Codes 1, 2 and 3 show toasts: unknown error, calibrate
        // the device time first, and link down. Any other code shows nothing. Returning false
        // leaves the message unclaimed.
        switch (msg.what) {
            case OPEN_SUCCESS:
                final AllDoorsCtrlListAdapter adapter = getDoorAdapter();
                if (adapter != null) {
                    if (msg.arg1 == 0) {
                        adapter.changeDoorOpenOrClose(msg.arg2, true);
                        final int p = msg.arg2;
                        // Created on the main thread, which handleMessage runs on, so the revert
                        // also runs there. p captures arg2 because the Message may be recycled
                        // before the delay ends.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                adapter.changeDoorOpenOrClose(p, false);
                            }
                        }, 1000);
                    } else if (msg.arg1 == 1) {
                        Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 2) {
                        Toast.makeText(getActivity(), "请先校准本机时间", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 3) {
                        Toast.makeText(getActivity(), "链路不通", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared only when the adapter is found; the other two cases clear it
                    // unconditionally.
                    doorOpening = false;
                }
                break;
            case ERROR_NO_NETWORK:
                doorOpening = false;
                Toast.makeText(getActivity(), "网络连接已断开，请打开网络", Toast.LENGTH_SHORT).show();
                break;
            case OPEN_ERROR:
                Toast.makeText(getActivity(), "开门失败", Toast.LENGTH_SHORT).show();
                doorOpening = false;
                break;
        }
        return false;
    }

    @Override
    public void onDoorItemClick(int position, DoorInfo doorInfo) {
        if(doorOpening){
            return;
        }
        doorOpening = true;
        int cellId = doorInfo.getCellID();
        if (databaseManager != null) {
            SQLiteDatabase database = databaseManager.openDatabase();
            CellInfo cellInfo = CellsDatabaseUtil.queryCellInfoById(database, cellId);
            databaseManager.closeDatabase();
            if (cellInfo == null) {
                doorOpening = false;
                return;
            }
            int ownerType = cellInfo.getOwnertype();
            int validDays = cellInfo.getCellValidDays();
            if (ownerType == 1 && validDays == 0){
                Toast.makeText(getActivity(), "该小区已到期，请先充值再使用！", Toast.LENGTH_SHORT).show();
                doorOpening = false;
                return;
            }
        }
        openDoorThread(position, doorInfo.getAucDeviceID(), doorInfo.getCellID()).start();
        doorClickTimeUpdate(doorInfo.getAucDeviceID()).start();
    }

    /**
     * Stores the current local time as a 19-character "yyyy-MM-dd HH:mm:ss" string against the
     * device id, on its own thread, so the UI thread does no database write.
     */
    private Thread doorClickTimeUpdate(final byte[] deviceId){

        return new Thread(new Runnable() {
            @Override
            public void run() {

                if (databaseManager != null){
                    SQLiteDatabase database = databaseManager.openDatabase();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String time = sdf.format(new Date());
                    DoorsDatabaseUtil.insertDoorClickTimeIntoDB(database, time, deviceId);
                    databaseManager.closeDatabase();
                }
            }
        });
    }

    /**
     * Obtains one Message and sends it at most once: a network error, an open error, or
     * OPEN_SUCCESS with the reply code. If sending the command throws, socket stays null and the
     * reply block is skipped, so there is no second send.
     */
    private Thread openDoorThread(final int position, final byte[] destDeviceID, final int cellId) {
        return new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        Message message = handler.obtainMessage();
                        // isOnline is consulted only when application.isConnected is false; a
                        // cached true skips the connectivity check.
                        if (!application.isConnected && !isOnline()) {
                            message.what = ERROR_NO_NETWORK;
                            if (!isFinish) {
                                message.sendToTarget();
                            }

                        } else {

                            Socket socket = null;
                            try {
                                socket = DoorOpenAndCloseNet.sendDoorOpenCommand(getActivity(),
                                        application.phoneStr, new String(destDeviceID).getBytes(), cellId, application.ownerName);
                            } catch (Exception e) {
                                message.what = OPEN_ERROR;
                                if (!isFinish) {
                                    message.sendToTarget();
                                }
                                e.printStackTrace();
                            }
                            if (socket != null) {
                                try {
                                    Integer result = DoorOpenAndCloseNet.responseDoorOpen(socket);
                                    // If the fragment is already destroyed, the reply is dropped
                                    // and nothing is posted.
                                    if (!isFinish) {
                                        message.what = OPEN_SUCCESS;
                                        message.arg1 = result;
                                        message.arg2 = position;
                                        message.sendToTarget();
                                    }
                                } catch (Exception e) {
                                    message.what = OPEN_ERROR;
                                    if (!isFinish) {
                                        message.sendToTarget();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Besides returning the result, it writes it to application.isConnected, so while it stays
     * true later openDoorThread calls skip this check.
     */
    private boolean isOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        application.isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
