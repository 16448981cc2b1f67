/*
 * Builds the "mine" page. It first shows the officer details saved in the local database, then
 * fetches fresh ones on an io thread, saves them and shows them again on the main thread. The cell
 * list is read from the database on creation and again each time the page becomes visible. The
 * picked cell id is kept in preferences under SELECTED_CELL_KEY. Every database use is an
 * openDatabase / closeDatabase pair on the shared DatabaseManager.
 */
package com.melmenia.smartsecurity.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.SmartApplication;
import com.melmenia.smartsecurity.activity.ChangeUserNumberActivity;
import com.melmenia.smartsecurity.adapter.HelpProblemAdapter;
import com.melmenia.smartsecurity.adapter.MineCellListAdapter;
import com.melmenia.smartsecurity.bean.PersonCenterInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.helper.CellsDatabaseUtil;
import com.melmenia.smartsecurity.helper.PersonCenterDatabaseUtil;
import com.melmenia.smartsecurity.service.PersonInformationNet;
import com.melmenia.smartsecurity.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.Socket;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的：本人信息、所属小区（可选中一个）、帮助问答和更换手机号入口
 */
public class MineFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Preference key for the picked cell id; -1 is the default handed to AppUtils.getValue when
     * nothing is stored.
     */
    private static final String SELECTED_CELL_KEY = "mine_selected_cell_id";
    /**
     * Request code for the change-number screen started below.
     */
    private static final int CHANGE_NUMBER_REQUEST = 1;

    ImageView headView;
    TextView nameTV, phoneTV, badgeTV, addressTV;
    ListView cellListView;
    MineCellListAdapter cellListAdapter;

    /**
     * Set in onCreateView and used by the io-thread work in loadPersonInfo, so that work depends
     * on onCreateView having run.
     */
    Activity activity;
    SmartApplication application;
    DatabaseManager databaseManager;
    DisplayImageOptions options;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        activity = getActivity();
        application = (SmartApplication) activity.getApplication();
        // Shared manager; each openDatabase below is closed right after its query or update.
        databaseManager = DatabaseManager.getInstance(activity);

        headView = (ImageView) view.findViewById(R.id.mine_head_image);
        nameTV = (TextView) view.findViewById(R.id.mine_name_tv);
        phoneTV = (TextView) view.findViewById(R.id.mine_phone_tv);
        badgeTV = (TextView) view.findViewById(R.id.mine_badge_tv);
        addressTV = (TextView) view.findViewById(R.id.mine_address_tv);
        cellListView = (ListView) view.findViewById(R.id.mine_cell_list);
        cellListView.setOnItemClickListener(this);

        RecyclerView helpList = (RecyclerView) view.findViewById(R.id.mine_help_list);
        helpList.setLayoutManager(new LinearLayoutManager(activity));
        helpList.setAdapter(new HelpProblemAdapter(activity));

        view.findViewById(R.id.mine_change_number_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, ChangeUserNumberActivity.class), CHANGE_NUMBER_REQUEST);
            }
        });

        // One placeholder image is used while loading, for an empty address and on failure, so the
        // head view never stays blank.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.mine_fragment_head_logo)
                .showImageForEmptyUri(R.mipmap.mine_fragment_head_logo).showImageOnFail(R.mipmap.mine_fragment_head_logo)
                .cacheOnDisk(true).cacheInMemory(true).build();

        // 先显示本地保存的信息，再从网络更新
        SQLiteDatabase db = databaseManager.openDatabase();
        // Local copy shown first so the page has content before, or without, the network answer.
        PersonCenterInfo info = PersonCenterDatabaseUtil.queryPersonInfoByCellId(db);
        databaseManager.closeDatabase();
        if (info != null) {
            showPersonInfo(info);
        }
        // Cells come from the database synchronously; the person fetch that follows returns later
        // on the main thread.
        loadCells();
        loadPersonInfo();
        return view;
    }

    /**
     * 切换到本页时重新读取小区，门禁页可能刚从网络更新了它们
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView. At that point cellListView is still null and the
        // reload must wait for onCreateView.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && cellListView != null) {
            loadCells();
        }
    }

    private void loadCells() {
        SQLiteDatabase db = databaseManager.openDatabase();
        // The default is an Integer, and the stored value is cast back to Integer, so the key must
        // only ever be written with an int.
        int selectId = (Integer) AppUtils.getValue(activity, SELECTED_CELL_KEY, -1);
        // A new adapter is built on each load, seeded with the saved id so the highlight survives
        // reloads.
        cellListAdapter = new MineCellListAdapter(CellsDatabaseUtil.queryCells(db), selectId);
        databaseManager.closeDatabase();
        cellListView.setAdapter(cellListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is by cell id rather than position, so it still matches after the list is
        // reloaded in a different order.
        int cellId = cellListAdapter.getItem(position).getCellId();
        cellListAdapter.selectItem(cellId);
        // Persisted so the next loadCells, including after a restart, highlights the same cell.
        AppUtils.setValue(activity, SELECTED_CELL_KEY, cellId);
    }

    private void loadPersonInfo() {
        // The socket and database work runs on Schedulers.io and the result is delivered on the
        // main thread, where views may be touched.
        Observable.create(new Observable.OnSubscribe<PersonCenterInfo>() {
            @Override
            public void call(Subscriber<? super PersonCenterInfo> subscriber) {
                try {
                    // The query is keyed by the phone held in the application object, which must
                    // already be set.
                    Socket socket = PersonInformationNet.queryPersonCenterInfo(activity, application.phoneStr);
                    PersonCenterInfo info = PersonInformationNet.responsePersonCenterInfo(socket);
                    SQLiteDatabase db = databaseManager.openDatabase();
                    // Saved before emitting, so the next onCreateView shows this answer even when
                    // offline.
                    PersonCenterDatabaseUtil.updatePersionalDatas(db, info);
                    databaseManager.closeDatabase();
                    subscriber.onNext(info);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Any failure in the request, parsing or saving ends here and is only logged,
                    // leaving the locally shown details in place.
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<PersonCenterInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // 网络不可用时保留本地信息
                Log.d("ye", e.toString());
            }

            @Override
            public void onNext(PersonCenterInfo info) {
                // Overwrites the local details shown earlier with the fresh answer.
                showPersonInfo(info);
            }
        });
    }

    private void showPersonInfo(PersonCenterInfo info) {
        nameTV.setText(info.getPersonName());
        phoneTV.setText(String.valueOf(info.getPersonPhone()));
        badgeTV.setText(info.getBadge());
        addressTV.setText(info.getWorkAddress());
        // 开门请求中携带的姓名
        application.ownerName = info.getPersonName();
        // The image address is built from the phone number; with the options above, a failed
        // download shows the placeholder.
        ImageLoader.getInstance().displayImage("http://user-infomation/" + info.getPersonPhone() + ".jpg", headView, options);
    }
}
