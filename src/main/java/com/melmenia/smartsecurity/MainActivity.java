/*
 * Hosts the three-tab main screen. A TabLayout drives a pager, and each tab selection sets the
 * toolbar title, the app bar's expansion and whether a cell spinner shows. The selected index
 * lives in tabPosition; it is saved with the instance state and read back in onCreate before the
 * tabs are built, so the same tab starts selected. onCreate also sets up the OSS client and the
 * global ImageLoader. It then loads the authorised cells on an IO thread, from the local database
 * or, when that is empty, from the network, and fills the spinner on the main thread. Picking a
 * cell makes the monitoring page load that cell's devices, and Back asks before exiting.
 */
package com.melmenia.smartsecurity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenia.smartsecurity.adapter.MainViewPagerAdapter;
import com.melmenia.smartsecurity.adapter.PoliceAuthorCellsAdapter;
import com.melmenia.smartsecurity.bean.PoliceCellInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.fragment.monitor.MonitorFragment;
import com.melmenia.smartsecurity.helper.PoliceAuthorCellDBUtil;
import com.melmenia.smartsecurity.service.PoliceAuthoryCellsNet;
import com.melmenia.smartsecurity.util.OssImageDownloader;
import com.melmenia.smartsecurity.util.OssManager;
import com.melmenia.smartsecurity.widget.CustomViewPager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    /**
     * Indexed by tabPosition, so tabPosition must stay within 0..2.
     */
    static final String[] CONTENT_TITLES = new String[] {"门禁控制", "智能监控", "我的"};
    TabLayout tabLayout;
    CustomViewPager viewPager;
    MainViewPagerAdapter pagerAdapter;
    AppBarLayout appBarLayout;
    /**
     * Stays 0 on a fresh start. Otherwise it is restored from the bundle, and after that it is
     * written only by the tab listener.
     */
    int tabPosition;
    TextView titleView;
    Spinner cellSpinner;

    PoliceAuthorCellsAdapter policeAuthorCellsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // The bundle is null on a fresh launch, which leaves tabPosition at 0.
        if (savedInstanceState != null ) {
            tabPosition = savedInstanceState.getInt("tabPosition");
        }

        titleView = (TextView)findViewById(R.id.toolbar_title);
        titleView.setText(CONTENT_TITLES[tabPosition]);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        tabLayout = (TabLayout) findViewById(R.id.main_tabLayout);
        cellSpinner = (Spinner) findViewById(R.id.cell_spinner);

        // A zero height hides the selection indicator bar.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The third argument selects the tab matching tabPosition. These tabs are added before the
        // listener is set below, so that selection does not run the listener.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.door_tab_bg), 0, tabPosition == 0);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.monitor_tab_bg), 1, tabPosition == 1);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.mine_tab_bg), 2, tabPosition == 2);

        viewPager = (CustomViewPager) findViewById(R.id.main_view_pager);
        pagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 3 and only three pages, every page fragment stays alive once created,
        // instead of being destroyed when it is far from the current page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each case switches pages without a scroll animation and expands the app bar only
                // for tab 0. Only on the monitoring tab 1 does the cell spinner replace the title.
                switch (tab.getPosition())
                {
                    case 0:
                        viewPager.setCurrentItem(0, false);
                        appBarLayout.setExpanded(true, false);
                        tabPosition = 0;
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(CONTENT_TITLES[tabPosition]);
                        cellSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, false);
                        appBarLayout.setExpanded(false, false);
                        tabPosition = 1;
                        titleView.setVisibility(View.GONE);
                        titleView.setText(CONTENT_TITLES[tabPosition]);
                        cellSpinner.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2, false);
                        appBarLayout.setExpanded(false, false);
                        tabPosition = 2;
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(CONTENT_TITLES[tabPosition]);
                        cellSpinner.setVisibility(View.GONE);
                        break;
                    // Falls back to the first page for any position outside the three tabs.
                    default:
                        viewPager.setCurrentItem(0, false);
                        appBarLayout.setExpanded(true, false);
                        tabPosition = 0;
                        titleView.setText(CONTENT_TITLES[tabPosition]);
                        cellSpinner.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Mirrors the listener's spinner and title rule for a restored tab, since the listener was not
        // called for it.
        if (tabPosition != 1) {
            cellSpinner.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // initOSS must run before anything loads images, because it configures the global
        // ImageLoader used for them.
        initOSS();
        initMonitorData();

        // Collapses the app bar for a restored tab 1 or 2, matching what the listener would have
        // done.
        if (tabPosition != 0) {
            appBarLayout.setExpanded(false, false);
        }
    }

    /**
     * Builds a one-shot load of the authorised cells and wires its result into the spinner and the
     * monitoring page.
     */
    private void initMonitorData() {
        policeAuthorCellsAdapter = new PoliceAuthorCellsAdapter();
        cellSpinner.setAdapter(policeAuthorCellsAdapter);
        Observable.create(new Observable.OnSubscribe<List<PoliceCellInfo>>()
        {
            @Override
            public void call(Subscriber<? super List<PoliceCellInfo>> subscriber) {

                DatabaseManager manager = DatabaseManager.getInstance(MainActivity.this);
                // Without a manager the subscriber gets neither data nor an error, so the spinner
                // stays empty and no cell listener is attached.
                if (manager != null) {
                    SQLiteDatabase db = manager.openDatabase();
                    List<PoliceCellInfo> cells = PoliceAuthorCellDBUtil.queryPoliceCells(db);
                    // The network is tried only when no local rows exist. Its result is written
                    // back, so later launches read it from the database.
                    if (cells == null || cells.isEmpty()) {
                        // 本地还没有存储的授权小区数据，从网络上获取
                        try {
                            cells = PoliceAuthoryCellsNet.getPoliceAuthoryCells(MainActivity.this, getPhoneStr());
                            PoliceAuthorCellDBUtil.updateCellsData(db, cells);
                        }
                        catch (Exception e) {
                            // The database is closed on both the failure path and the success path
                            // before the subscriber is signalled.
                            manager.closeDatabase();
                            subscriber.onError(e);
                            return;
                        }
                    }
                    manager.closeDatabase();
                    subscriber.onNext(cells);
                    subscriber.onCompleted();
                }
            }
        })
        .map(new Func1<List<PoliceCellInfo>, List<PoliceCellInfo>>()
        {
            @Override
            public List<PoliceCellInfo> call(List<PoliceCellInfo> policeCellInfos) {

                // 处理cell的name，只保留"-"之后的部分
                for (PoliceCellInfo cell : policeCellInfos) {
                    String name = cell.getName();
                    // Keeps the text after the last dash. For example, "East-Block 3" has its last
                    // dash at index 4, so substring(5) gives "Block 3". A name with no dash gives
                    // -1 + 1 = 0 and stays whole. The cell objects are changed in place.
                    cell.setName(name.substring(name.lastIndexOf("-") + 1));
                }
                return policeCellInfos;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<PoliceCellInfo>>()
        {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // On error only the exception text is shown, and the spinner's selection listener
                // is never attached, since it is set in onNext.
                Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(List<PoliceCellInfo> cells) {

                // A null list shows a failure toast, but the selection listener below is still
                // attached.
                if (cells != null) {

                    policeAuthorCellsAdapter.setDataList(cells);
                    // Page 1 of the pager adapter is the monitoring page. Its devices are loaded
                    // for the first cell, the one the spinner shows by default.
                    Object obj = pagerAdapter.instantiateItem(viewPager, 1); // 获取智能监控生成的MonitorFragment
                    if (obj instanceof MonitorFragment && !cells.isEmpty()) {
                        ((MonitorFragment)obj).loadDevices(cells.get(0).getCellId());
                    }
                }
                else {
                    Toast.makeText(MainActivity.this, "获取授权小区失败", Toast.LENGTH_LONG).show();
                }

                // 设置授权小区监听器
                cellSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        PoliceCellInfo cellInfo = policeAuthorCellsAdapter.getItem(position);
                        Object obj = pagerAdapter.instantiateItem(viewPager, 1); // 获取智能监控生成的MonitorFragment
                        if (obj instanceof MonitorFragment) {
                            ((MonitorFragment)obj).loadDevices(cellInfo.getCellId());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });

    }

    /**
     * Returns the phone number read at application start; it is null if none was stored.
     */
    private String getPhoneStr() {
        SmartApplication app = (SmartApplication)getApplication();
        return app.phoneStr;
    }

    // 初始化OSS服务
    private void initOSS() {

        // Creates the shared OSS service only once per process. The image downloader below is
        // built from it, so it must exist first.
        if(OssManager.ossService == null){
            new OssManager().main(getApplicationContext());
        }
        // 设置imageloader
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/smartsecurity/Smart_userPhoto/");
        // Uses a 5 MB LRU memory cache and an unlimited disk cache in the app's own cache folder,
        // with files named by hash code. The pool runs at priority NORM_PRIORITY - 2, which is 3.
        // LIFO order loads the most recently requested images first. Images are fetched through
        // the OSS downloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).
                 memoryCache(new LruMemoryCache(5*1024*1024)).memoryCacheSize(5 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .imageDownloader(new OssImageDownloader(this,  OssManager.ossService))
                .diskCacheFileCount(100)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        //全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    private void exitApp() {

        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setMessage("确定要退出" + getResources().getString(R.string.app_name) + "吗");
        exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On API 16 and up, finishAffinity closes this activity and those below it in the
                // task that share its affinity; older versions finish only this one.
                // System.exit(0) then ends the whole process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                else {
                    finish();
                }
                System.exit(0);
            }
        });
        exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // Consuming Back with true stops the default finish, so the app exits only when the
        // dialog's confirm button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This key must match the one read in onCreate and onRestoreInstanceState.
        outState.putInt("tabPosition", tabPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which already read this value and built the UI from it. This
        // reassigns the same value.
        tabPosition  = savedInstanceState.getInt("tabPosition");
    }
}
