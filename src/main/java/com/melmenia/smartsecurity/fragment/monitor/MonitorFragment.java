/*
 * Lists the doors of one chosen cell and marks those with a camera. loadDevices records the cell
 * and fetches its doors on an io thread, checking each door for a camera there, then fills the
 * shared doors list on the main thread and redraws. Tapping a row opens the door-open records for
 * that door.
 */
package com.melmenia.smartsecurity.fragment.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.SmartApplication;
import com.melmenia.smartsecurity.activity.OpenDoorRecodeActivity;
import com.melmenia.smartsecurity.bean.PoliceDoorInfo;
import com.melmenia.smartsecurity.service.CheckDeviceStateNet;
import com.melmenia.smartsecurity.service.PoliceAuthoryDoorsNet;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 智能监控：列出所选授权小区的门禁点（标出带摄像头的），点击进入该门禁的开门记录
 */
public class MonitorFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Read by the adapter and by onItemClick, and written only in onNext on the main thread, so
     * rows and clicks see the same order.
     */
    private final List<PoliceDoorInfo> doors = new ArrayList<>();
    private DoorListAdapter doorListAdapter;
    /**
     * -1 means no cell chosen yet; onCreateView loads any other value.
     */
    private int cellId = -1;

    public static MonitorFragment newInstance() {
        return new MonitorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor, container, false);
        ListView doorList = (ListView) view.findViewById(R.id.monitor_door_list);
        doorListAdapter = new DoorListAdapter();
        doorList.setAdapter(doorListAdapter);
        doorList.setOnItemClickListener(this);
        // 界面创建前已选择的小区，此时再加载
        if (cellId != -1) {
            // Picks up a cell that loadDevices recorded before the list view existed.
            loadDevices(cellId);
        }
        return view;
    }

    /**
     * 在io线程获取小区的门禁点及各门禁是否带摄像头，完成后刷新列表
     */
    public void loadDevices(final int cellId) {
        // Recorded first so a call made before onCreateView is not lost; onCreateView calls back
        // here once the adapter exists.
        this.cellId = cellId;
        // A null adapter means the view is not built yet, so the load waits for onCreateView.
        if (doorListAdapter == null) {
            return;
        }
        final Activity activity = getActivity();
        // Read on the main thread before the work moves to an io thread.
        final String phoneStr = ((SmartApplication) activity.getApplication()).phoneStr;
        Observable.create(new Observable.OnSubscribe<List<PoliceDoorInfo>>() {
            @Override
            public void call(Subscriber<? super List<PoliceDoorInfo>> subscriber) {
                try {
                    // May return null, which is passed through to onNext and reported there.
                    List<PoliceDoorInfo> doorInfos = PoliceAuthoryDoorsNet.getPoliceAuthoryDoors(activity, cellId);
                    if (doorInfos != null) {
                        for (PoliceDoorInfo door : doorInfos) {
                            // One camera check per door, made one after another, so the wait grows
                            // with the number of doors; any exception skips onNext and goes to
                            // onError.
                            door.setHasCamera(CheckDeviceStateNet.getPoliceAuthoryDoors(activity, cellId, phoneStr, door.getDeviceId()));
                        }
                    }
                    subscriber.onNext(doorInfos);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<PoliceDoorInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors only toast, so the previous list stays on screen.
                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(List<PoliceDoorInfo> doorInfos) {
                // Cleared first so a null answer leaves an empty list instead of the previous
                // cell's doors.
                doors.clear();
                if (doorInfos != null) {
                    doors.addAll(doorInfos);
                } else {
                    Toast.makeText(activity, "获取门禁列表失败", Toast.LENGTH_LONG).show();
                }
                doorListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter draws, so it names the tapped door.
        PoliceDoorInfo door = doors.get(position);
        Intent intent = new Intent(getActivity(), OpenDoorRecodeActivity.class);
        // The cell id, device id and door name go to the records screen under the keys it defines.
        intent.putExtra(OpenDoorRecodeActivity.CELL_ID, door.getCellId());
        intent.putExtra(OpenDoorRecodeActivity.DEVICE_ID, door.getDeviceId());
        intent.putExtra(OpenDoorRecodeActivity.DEVICE_NAME, door.getDoorName());
        startActivity(intent);
    }

    /**
     * 门禁点列表：门禁名，带摄像头的显示摄像头标记
     */
    private class DoorListAdapter extends BaseAdapter {

        /**
         * Counts the outer fragment's doors list directly, so notifyDataSetChanged after onNext is
         * enough to redraw.
         */
        @Override
        public int getCount() {
            return doors.size();
        }

        @Override
        public PoliceDoorInfo getItem(int position) {
            return doors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.monitor_door_item, parent, false);
            }
            PoliceDoorInfo door = doors.get(position);
            ((TextView) convertView.findViewById(R.id.monitor_door_name)).setText(door.getDoorName());
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a camera
            // line up.
            convertView.findViewById(R.id.monitor_door_camera).setVisibility(door.isHasCamera() ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
