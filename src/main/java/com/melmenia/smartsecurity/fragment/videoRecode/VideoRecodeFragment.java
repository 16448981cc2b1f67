/*
 * Shows one device's open-door records for a cell as a grouped list and loads earlier records as
 * the user scrolls down. Creating the view reads the cell, device name and device id, builds the
 * adapter and loads the first page starting from the current time. The scroll listener then asks
 * for earlier pages starting just before the last listed record. Each load fetches from the
 * network and refreshes the database on an io thread, then on the main thread replaces or extends
 * the adapter and updates the paging flags isLoadingFinish, isLastMonth and isOver.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.helper.OpenDoorRecodeDBUtil;
import com.melmenia.smartsecurity.service.OpenDoorPointRecodeNet;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoRecodeFragment extends Fragment {

    /**
     * The arguments bundle and the saved state use the same keys, so onCreateView reads either one
     * the same way.
     */
    private static final String CELL_ID = "cell_id";
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_ID = "device_id";

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    VideoRecodeAdapter adapter;

    Subscription subscription;

    int cellId;
    String deviceName;
    byte[] deviceId;

    /**
     * This is set only when the host activity implements the interface; otherwise it stays null
     * and goes to the adapter as null.
     */
    OnPictureClickListener onPictureClickListener;

    /**
     * isLoadingFinish is false while a load runs, so scroll events cannot start a second one.
     * isLastMonth means the last load came back empty. isOver is set after two empty loads in a
     * row and stops paging.
     */
    boolean isLoadingFinish;
    RecyclerView.OnScrollListener scrollListener;
    boolean isLastMonth, isOver;

    /**
     * Everything is stored in the arguments bundle, which the fragment framework keeps when the
     * fragment is recreated.
     */
    public static VideoRecodeFragment newInstance(int cellId, String deviceName, byte[] deviceId) {
        VideoRecodeFragment fragment = new VideoRecodeFragment();
        Bundle args = new Bundle();
        args.putInt(CELL_ID, cellId);
        args.putString(DEVICE_NAME, deviceName);
        args.putByteArray(DEVICE_ID, deviceId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPictureClickListener) {
            onPictureClickListener = (OnPictureClickListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored fragment reads what onSaveInstanceState wrote; a new one reads the arguments
        // set by newInstance.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            cellId = args.getInt(CELL_ID);
            deviceName = args.getString(DEVICE_NAME);
            deviceId = args.getByteArray(DEVICE_ID);
        } else {
            cellId = savedInstanceState.getInt(CELL_ID);
            deviceName = savedInstanceState.getString(DEVICE_NAME);
            deviceId = savedInstanceState.getByteArray(DEVICE_ID);
        }

        View view = inflater.inflate(R.layout.video_fragment_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.video_list);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the listener captured in onAttach, which runs before this method.
        adapter = new VideoRecodeAdapter(deviceName, onPictureClickListener, cellId);
        recyclerView.setAdapter(adapter);

        long time = new Date().getTime();

        // The first page starts from now in whole seconds and replaces the list (isAdd is false).
        setPointData(getActivity(), cellId, (int) (time / 1000), deviceId, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Nothing happens while a load is running or after paging has ended. The positions
                // below count headers and dividers as well as records.
                if (isLoadingFinish && !isOver) {
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int totalItemCount = linearLayoutManager.getItemCount();

                    // More is loaded once the last visible row is within two of the end while
                    // scrolling down. For example, with 7 rows, position 5 or 6 triggers it.
                    if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                        OpenDoorRecodeInfo info = adapter.getLastItem();
                        if (info != null) {
                            // The next page starts one second before the last listed record, so
                            // records already shown are not asked for again. After an empty load
                            // it starts instead at the end of the month before.
                            long time = (info.getTime() - 1) * 1000l;
                            if (isLastMonth) {
                                time = getLastMonthTime(time);
                            }
                            int timeSecond = (int) (time / 1000);
                            // Later pages are appended, not used to replace the list.
                            setPointData(getActivity(), cellId, timeSecond, deviceId, true);
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CELL_ID, cellId);
        outState.putString(DEVICE_NAME, deviceName);
        outState.putByteArray(DEVICE_ID, deviceId);
        super.onSaveInstanceState(outState);
    }


    /**
     * Replaces all rows and jumps to the top; passing false also detaches the paging scroll
     * listener.
     */
    public void setDataSet(Map<String, List<OpenDoorRecodeInfo>> map, boolean canScrollListener) {
        adapter.setData(map);
        linearLayoutManager.scrollToPosition(0);
        if (!canScrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    public void addDataSet(Map<String, List<OpenDoorRecodeInfo>> map) {
        adapter.addData(map);
    }

    /**
     * Goes back one month, then to that month's last day, then to that day's last second. For
     * example, a time on the 15th becomes 23:59:59 on the last day of the previous month, in the
     * default time zone that Joda's DateTime uses.
     */
    private long getLastMonthTime(long time) {
        Date date = new DateTime(time)
                .minusMonths(1)
                .dayOfMonth().withMaximumValue()
                .toDateTime().secondOfDay()
                .withMaximumValue().toDate();
        return date.getTime();
    }


    /**
     * isLoadingFinish is cleared at once, before any work is queued. The Subscription is kept so
     * that onDestroyView can cancel delivery.
     */
    private void setPointData(final Activity activity, final int cellId, final int beginTime, final byte[] deviceId, final boolean isAdd) {
        isLoadingFinish = false;
        final DatabaseManager databaseManager = DatabaseManager.getInstance(activity);
        subscription = Observable.create(new Observable.OnSubscribe<Map<String, List<OpenDoorRecodeInfo>>>() {
            @Override
            public void call(Subscriber<? super Map<String, List<OpenDoorRecodeInfo>>> subscriber) {
                try {

                    // Fetches records for this cell and device starting at beginTime, in seconds.
                    // Any exception from the fetch or the database steps goes to onError.
                    List<OpenDoorRecodeInfo> list = OpenDoorPointRecodeNet.getDoorOpenRecode(activity, cellId, beginTime, deviceId);

                    Map<String, List<OpenDoorRecodeInfo>> dataSet = null;
                    // The table is cleared before the insert, so it holds only the latest page and
                    // the query returns only this page's groups; earlier pages exist only in the
                    // adapter. Without a DatabaseManager, null is emitted.
                    if (databaseManager != null) {
                        SQLiteDatabase db = databaseManager.openDatabase();
                        try {
                            //清除
                            OpenDoorRecodeDBUtil.clearRecodeData(db);
                            //存储
                            OpenDoorRecodeDBUtil.insertRecodes(db, cellId, list);
                            //查询
                            dataSet = OpenDoorRecodeDBUtil.queryGroupByDay(db, cellId, deviceId);
                        } finally {
                            // Closed here, on the io thread, so that a failed request (which never
                            // opened it) or an unsubscribed load still leaves the count balanced.
                            databaseManager.closeDatabase();
                        }
                    }
                    subscriber.onNext(dataSet);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, List<OpenDoorRecodeInfo>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged and paging is turned back on without touching
                        // isLastMonth or isOver, so the next scroll down tries the same start time
                        // again.
                        Log.d("ye", e.toString());
                        isLoadingFinish = true;
                    }

                    @Override
                    public void onNext(Map<String, List<OpenDoorRecodeInfo>> stringListMap) {
                        //设置数据
                        if (isAdd) {
                            addDataSet(stringListMap);
                        } else {
                            setDataSet(stringListMap, true);
                        }
                        // The first empty page sets isLastMonth, so the next scroll goes back a
                        // month; a second empty page in a row sets isOver. Any non-empty page
                        // clears isLastMonth.
                        isLoadingFinish = true;
                        if (stringListMap.isEmpty()) {
                            if (isLastMonth) {
                                isOver = true;
                            } else {
                                isLastMonth = true;
                            }
                        } else {
                            isLastMonth = false;
                        }
                    }
                });

    }

    @Override
    public void onDestroyView() {
        // Cancels the pending load so that its callbacks do not reach the views of a destroyed
        // layout.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
