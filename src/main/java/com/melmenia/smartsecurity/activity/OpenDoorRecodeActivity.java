/*
 * Shows door-open records for one cell and device in a hosted VideoRecodeFragment, filtered by a
 * begin and end date-time that the user picks. The picked values live as DateHolder/TimeHolder
 * tags on the four date and time TextViews. recodePickerNum remembers which field opened a picker,
 * so the shared onDateSet/onTimeSet callbacks know which tag and label to rewrite. On confirmation
 * the range is validated and turned into epoch seconds. Records are then fetched on an io thread,
 * passed through the local database with clearRecodeData, insertRecodes and queryGroupByDay, and
 * the resulting day map is delivered on the main thread to the fragment found by tag
 * "fragment-ye".
 */
package com.melmenia.smartsecurity.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.fragment.videoRecode.OnPictureClickListener;
import com.melmenia.smartsecurity.fragment.videoRecode.ShowPicturesFragmentDialog;
import com.melmenia.smartsecurity.fragment.videoRecode.VideoRecodeFragment;
import com.melmenia.smartsecurity.helper.OpenDoorRecodeDBUtil;
import com.melmenia.smartsecurity.service.OpenDoorSectionRecordNet;
import com.melmenia.smartsecurity.util.OssImageDownloader;
import com.melmenia.smartsecurity.util.OssManager;
import com.melmenia.smartsecurity.widget.picker.DatePickerFragment;
import com.melmenia.smartsecurity.widget.picker.TimePickerFragment;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenDoorRecodeActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,View.OnClickListener,OnPictureClickListener{
    /**
     * The four picker codes are distinct, so one int field can identify the pending picker;
     * onDateSet handles only the two date codes and onTimeSet only the two time codes.
     */
    private static final int BEGIN_DATE_CLICK = 0x1012;
    private static final int BEGIN_TIME_CLICK = 0x1102;
    private static final int END_DATE_CLICK = 0x1112;
    private static final int END_TIME_CLICK = 0x1212;

    public static final String CELL_ID = "cell_id";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";

    TextView titleView;
    View timeContainer;
    TextView beginDateTV,beginTimeTV,endDateTV,endTimeTV;
    /**
     * Holds one of the four picker codes; it starts at 0, which matches no case, so a picker
     * result arriving before any click is ignored.
     */
    int recodePickerNum;

    int cellId;
    /**
     * Passed unchanged to the fragment factory, the network request and the grouped database
     * query, and saved and restored with the instance state.
     */
    byte[] deviceId;
    String deviceName;

    /**
     * Only the latest query is kept; it is cancelled before a new query starts and again in
     * onDestroy, so a stale result never reaches the fragment.
     */
    Subscription sectionSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_recode);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // The launching intent must carry extras; getExtras returns null when there are none, and
        // the next line would then fail.
        Bundle args = intent.getExtras();
        cellId = args.getInt(CELL_ID, 0);
        deviceId = args.getByteArray(DEVICE_ID);
        deviceName = args.getString(DEVICE_NAME);
        /* init view */
        //init title
        titleView = (TextView)findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());
        findViewById(R.id.toolbar_right_tv).setOnClickListener(this);
        //init date&time pick container
        beginDateTV = (TextView)findViewById(R.id.begin_date_tv);
        beginDateTV.setOnClickListener(this);
        beginTimeTV = (TextView)findViewById(R.id.begin_time_tv);
        beginTimeTV.setOnClickListener(this);
        endDateTV = (TextView)findViewById(R.id.end_date_tv);
        endDateTV.setOnClickListener(this);
        endTimeTV = (TextView)findViewById(R.id.end_time_tv);
        endTimeTV.setOnClickListener(this);
        timeContainer = findViewById(R.id.timeContainer);
        //set date && time info
        initDateContent();
        // Creates the OSS service first when the static one is null, because the image loader
        // config passes OssManager.ossService to its downloader.
        initOSS();
        /* init view end*/
        if (savedInstanceState == null) {
            VideoRecodeFragment fragment = VideoRecodeFragment.newInstance(cellId,deviceName,deviceId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.recode_container,fragment,"fragment-ye");
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CELL_ID,cellId);
        outState.putByteArray(DEVICE_ID,deviceId);
        outState.putString(DEVICE_NAME, deviceName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already read the same keys from the intent extras, and
        // overwrites those values with the saved copies.
        cellId = savedInstanceState.getInt(CELL_ID);
        deviceId = savedInstanceState.getByteArray(DEVICE_ID);
        deviceName = savedInstanceState.getString(DEVICE_NAME);
    }

    /**
     * Sets both dates to today, the begin time to 00:00 and the end time to now, then writes the
     * labels. Months are 0-based, so month index 2 with day 5 shows as "-03-05". Hours and minutes
     * are zero-padded, so 9 and 7 show as "09:07".
     */
    private void initDateContent() {
        setCurrentDate(beginDateTV);
        setCurrentDate(endDateTV);
        setTodayZeroTime(beginTimeTV);
        setCurrentTime(endTimeTV);
        DateHolder dHolder = (DateHolder)beginDateTV.getTag();
        String monthStr,dayStr,s;
        if(dHolder.month+1 < 10){
            monthStr = "0"+(dHolder.month+1);
        }else monthStr = String.valueOf(dHolder.month+1);
        if(dHolder.day<10)dayStr = "0"+dHolder.day;
        else dayStr = String.valueOf(dHolder.day);
        s = "开始日期  "+dHolder.year+"-"+monthStr+"-"+dayStr;
        beginDateTV.setText(s);
        dHolder = (DateHolder)endDateTV.getTag();
        if(dHolder.month+1 < 10){
            monthStr = "0"+(dHolder.month+1);
        }else monthStr = String.valueOf(dHolder.month+1);
        if(dHolder.day<10)dayStr = "0"+dHolder.day;
        else dayStr = String.valueOf(dHolder.day);
        s = "结束日期  "+dHolder.year+"-"+monthStr+"-"+dayStr;
        endDateTV.setText(s);

        TimeHolder tHolder = (TimeHolder)beginTimeTV.getTag();
        String hourStr,minStr;
        if(tHolder.hour<10)hourStr = "0"+tHolder.hour;
        else hourStr = String.valueOf(tHolder.hour);
        if(tHolder.minute<10)minStr = "0"+tHolder.minute;
        else minStr = String.valueOf(tHolder.minute);
        s = "开始时间  "+hourStr+":"+minStr;
        beginTimeTV.setText(s);
        tHolder = (TimeHolder)endTimeTV.getTag();
        if(tHolder.hour<10)hourStr = "0"+tHolder.hour;
        else hourStr = String.valueOf(tHolder.hour);
        if(tHolder.minute<10)minStr = "0"+tHolder.minute;
        else minStr = String.valueOf(tHolder.minute);
        s = "结束时间  "+hourStr+":"+minStr;
        endTimeTV.setText(s);
    }
    private void initOSS(){
        if(OssManager.ossService == null){
            // Built only when the shared static service is absent, so the first activity instance
            // sets it up and later instances reuse it.
            OssManager manager = new OssManager();
            manager.main(getApplicationContext());
        }
        // Images are cached on disk under this app cache subdirectory, keyed by hash-code file
        // names.
        File userPhoto = StorageUtils.getOwnCacheDirectory(this,"/smartsecurity/Smart_userPhoto/");
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024) //缓存大小
                .memoryCacheSizePercentage(13)// availableMemory的百分比
                .diskCache(new UnlimitedDiskCache(userPhoto))//缓存地址
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .imageDownloader(new OssImageDownloader(this,OssManager.ossService))
                .diskCacheFileCount(100)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /*实现DatePickerDialog的监听器方法,设置开始日期和结束日期*/
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker dialog does not say which field it serves, so the code recorded in onClick
        // decides whether the begin or end tag and label are replaced.
        switch (recodePickerNum){
            case BEGIN_DATE_CLICK:
                // Replaces the tag with a new DateHolder before reading it back, so the label
                // always matches the stored value.
                setViewDate(beginDateTV,year,monthOfYear,dayOfMonth);
                //set date info
                DateHolder dHolder = (DateHolder)beginDateTV.getTag();
                String monthStr,dayStr,s;
                if(dHolder.month+1 < 10){
                    monthStr = "0"+(dHolder.month+1);
                }else monthStr = String.valueOf(dHolder.month+1);
                if(dHolder.day<10)dayStr = "0"+dHolder.day;
                else dayStr = String.valueOf(dHolder.day);
                s = "开始日期  "+dHolder.year+"-"+monthStr+"-"+dayStr;
                beginDateTV.setText(s);
                break;
            case END_DATE_CLICK:
                setViewDate(endDateTV,year,monthOfYear,dayOfMonth);
                dHolder = (DateHolder)endDateTV.getTag();
                if(dHolder.month+1 < 10){
                    monthStr = "0"+(dHolder.month+1);
                }else monthStr = String.valueOf(dHolder.month+1);
                if(dHolder.day<10)dayStr = "0"+dHolder.day;
                else dayStr = String.valueOf(dHolder.day);
                s = "结束日期  "+dHolder.year+"-"+monthStr+"-"+dayStr;
                endDateTV.setText(s);
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Like onDateSet, this routes by the code stored in onClick; the time values from
        // TimePicker are 24-hour, and the label pads them to two digits each.
        switch (recodePickerNum){
            case BEGIN_TIME_CLICK:
                setViewTime(beginTimeTV,hourOfDay,minute);
                //set time info
                TimeHolder tHolder = (TimeHolder)beginTimeTV.getTag();
                String hourStr,minStr,s;
                if(tHolder.hour<10)hourStr = "0"+tHolder.hour;
                else hourStr = String.valueOf(tHolder.hour);
                if(tHolder.minute<10)minStr = "0"+tHolder.minute;
                else minStr = String.valueOf(tHolder.minute);
                s = "开始时间  "+hourStr+":"+minStr;
                beginTimeTV.setText(s);
                break;
            case END_TIME_CLICK:
                setViewTime(endTimeTV,hourOfDay,minute);
                //set time info
                tHolder = (TimeHolder)endTimeTV.getTag();
                if(tHolder.hour<10)hourStr = "0"+tHolder.hour;
                else hourStr = String.valueOf(tHolder.hour);
                if(tHolder.minute<10)minStr = "0"+tHolder.minute;
                else minStr = String.valueOf(tHolder.minute);
                s = "结束时间  "+hourStr+":"+minStr;
                endTimeTV.setText(s);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each picker is seeded from the current tag of its field, so reopening it shows the last
        // chosen value rather than the current time.
        switch (v.getId()){
            case R.id.begin_date_tv://show datePickerDialog
                recodePickerNum = BEGIN_DATE_CLICK;
                DateHolder holder = (DateHolder)beginDateTV.getTag();
                // monthOfYear comes back 0-based, the same base as the DateHolder passed in.
                DialogFragment newFragment = DatePickerFragment.newInstance(holder.year,holder.month,holder.day);
                newFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.begin_time_tv://show timePickerDialog
                recodePickerNum = BEGIN_TIME_CLICK;
                TimeHolder tHolder = (TimeHolder)beginTimeTV.getTag();
                TimePickerFragment timeFragment = TimePickerFragment.newInstance(tHolder.hour,tHolder.minute);
                timeFragment.show(getSupportFragmentManager(), "timePicker");
                break;
            case R.id.end_date_tv:
                recodePickerNum = END_DATE_CLICK;
                holder = (DateHolder)endDateTV.getTag();
                DialogFragment datePickerFragment = DatePickerFragment.newInstance(holder.year,holder.month,holder.day);
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.end_time_tv:
                recodePickerNum=END_TIME_CLICK;
                tHolder = (TimeHolder)endTimeTV.getTag();
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(tHolder.hour,tHolder.minute);
                timePickerFragment.show(getSupportFragmentManager(), "timePicker");
                break;
            case R.id.toolbar_right_tv://set time container visable or gone
                // Only GONE turns into VISIBLE; any other state, INVISIBLE included, turns into
                // GONE.
                if(timeContainer.getVisibility()==View.GONE)timeContainer.setVisibility(View.VISIBLE);
                else timeContainer.setVisibility(View.GONE);
                break;
        }
    }
    @Override
    public void onPictureClick(String picName) {
        // Opens a dialog fragment for the clicked picture name under tag "pic_fragment".
        FragmentManager fm = getSupportFragmentManager();
        ShowPicturesFragmentDialog dialog = ShowPicturesFragmentDialog.newInstance(picName);
        dialog.show(fm, "pic_fragment");
    }
    @Override
    public void onHeaderClick(int cellId,long phoneNum) {
        // The phone number travels as a long under the PHONE_STR key, along with the cell id
        // received from the click.
        Intent intent = new Intent(this,OpenDoorPersonInfoActivity.class);
        intent.putExtra(OpenDoorPersonInfoActivity.CELL_ID,cellId);
        intent.putExtra(OpenDoorPersonInfoActivity.PHONE_STR,phoneNum);
        startActivity(intent);
    }
    /**
     * Its View argument is unused. When validation passes it cancels any running query, converts
     * both picked date-times to epoch seconds, starts a new query and hides the picker panel. When
     * validation fails nothing changes and the panel stays open.
     */
    public void chooseTimeFinishTV(View source){
        if(timeValidate()) {
            if(sectionSubscription!=null && !sectionSubscription.isUnsubscribed()){
                sectionSubscription.unsubscribe();
            }
            DateHolder holder = (DateHolder)beginDateTV.getTag();
            DateHolder holder1 = (DateHolder)endDateTV.getTag();
            TimeHolder tHolder = (TimeHolder)beginTimeTV.getTag();
            TimeHolder tHolder1 = (TimeHolder)endTimeTV.getTag();
            Calendar c = Calendar.getInstance();
            // Only the fields up to minute are set, so the second and millisecond come from the
            // current moment. After dividing by 1000 the result can lie up to 59 seconds past the
            // picked minute.
            c.set(holder.year,holder.month,holder.day,tHolder.hour,tHolder.minute);
            // Milliseconds are divided down to seconds and narrowed to int, the unit that the
            // network call receives.
            int beginTime = (int)(c.getTimeInMillis()/1000);
            // The same Calendar is reused; every field that differs between the two times is reset
            // here.
            c.set(holder1.year, holder1.month, holder1.day, tHolder1.hour, tHolder1.minute);
            int endTime = (int)(c.getTimeInMillis()/1000);
            /* query or refresh local database, and refresh view */
            queryOpenSectionRecodeFromNet(cellId,beginTime,endTime,deviceId);
            timeContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Runs all three checks without stopping early, so one invalid choice can raise more than one
     * toast. The rules are: the begin must not be later than now, the begin must not be after the
     * end, and both dates must share year and month. For example, begin month index 0 with end
     * month index 1 fails even when the days are adjacent.
     */
    private boolean timeValidate(){
        boolean result = true;
        Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis();
        DateHolder holder = (DateHolder)beginDateTV.getTag();
        DateHolder holder1 = (DateHolder)endDateTV.getTag();
        TimeHolder tHolder = (TimeHolder)beginTimeTV.getTag();
        TimeHolder tHolder1 = (TimeHolder)endTimeTV.getTag();
        Calendar b = Calendar.getInstance();
        b.set(holder.year,holder.month,holder.day,tHolder.hour,tHolder.minute);
        long beginTime = b.getTimeInMillis();
        Calendar e = Calendar.getInstance();
        e.set(holder1.year, holder1.month, holder1.day, tHolder1.hour, tHolder1.minute);
        long endTime = e.getTimeInMillis();
        // The end time is not compared with now, so an end in the future still passes.
        if (beginTime > currentTime) {
            Toast.makeText(this,"请正确选择开始时间",Toast.LENGTH_SHORT).show();
            result = false;
        }
        if(beginTime>endTime){
            Toast.makeText(this,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
            result = false;
        }
        // Only year and month are compared; the day may differ freely inside that month.
        if(holder.year!=holder1.year || holder.month!=holder1.month){
            Toast.makeText(this,"只能选择某一个月内的时间段，暂不支持跨月查询",Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * Stores today's year, 0-based month and day as the view's tag; the text is written by the
     * caller.
     */
    private void setCurrentDate(View view){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        setViewDate(view,year,month,day);
    }
    private void setCurrentTime(View view){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        setViewTime(view, hour, minute);
    }
    /**
     * Midnight, so the default range starts at the beginning of today.
     */
    private void setTodayZeroTime(View view){
        setViewTime(view,0,0);
    }
    /**
     * A new holder is created on every call, so a holder read earlier is not mutated by later
     * picks.
     */
    private void setViewDate(View view,int year,int month,int day){
        DateHolder holder = new DateHolder();
        holder.year = year;
        holder.month = month;
        holder.day = day;
        view.setTag(holder);
    }
    private void setViewTime(View view,int hour,int minute){
        TimeHolder holder = new TimeHolder();
        holder.hour = hour;
        holder.minute = minute;
        view.setTag(holder);
    }

    private void queryOpenSectionRecodeFromNet(final int cellId,final int beginTime,final int endTime,final byte[] deviceId){
        // Obtained on the calling thread, and used inside the io-thread body only when non-null.
        final DatabaseManager databaseManager = DatabaseManager.getInstance(OpenDoorRecodeActivity.this);
        sectionSubscription = Observable.create(new Observable.OnSubscribe<Map<String,List<OpenDoorRecodeInfo>>>() {
            @Override
            public void call(Subscriber<? super Map<String,List<OpenDoorRecodeInfo>>> subscriber) {
                try {
                    // Runs on the io scheduler. Any exception from the request or the database
                    // steps is caught below and routed to onError, so no map is delivered for that
                    // query.
                    List<OpenDoorRecodeInfo> infos = OpenDoorSectionRecordNet.getDoorOpenRecode(OpenDoorRecodeActivity.this, cellId, beginTime, endTime, deviceId);
                    // Stays null when there is no DatabaseManager, and onNext then passes null on
                    // to the fragment.
                    Map<String,List<OpenDoorRecodeInfo>> stringListMap = null;
                    if(databaseManager!=null) {
                        SQLiteDatabase db = databaseManager.openDatabase();
                        try {
                            // Clears first, then inserts, then queries. The grouped result
                            // therefore reflects only the records just fetched for this range,
                            // grouped per day under string keys.
                            OpenDoorRecodeDBUtil.clearRecodeData(db);
                            OpenDoorRecodeDBUtil.insertRecodes(db, cellId, infos);
                            stringListMap = OpenDoorRecodeDBUtil.queryGroupByDay(db, cellId, deviceId);
                        } finally {
                            // Pairs with openDatabase here, so a failed request (which never
                            // opened it) or a cancelled query still leaves the count balanced.
                            databaseManager.closeDatabase();
                        }
                    }
                    subscriber.onNext(stringListMap);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String,List<OpenDoorRecodeInfo>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, so the fragment keeps its previous data and
                        // the user sees no message.
                        Log.d("ye",e.toString());
                    }

                    @Override
                    public void onNext(Map<String,List<OpenDoorRecodeInfo>> stringListMap) {
                        // Looked up by the tag used in onCreate. The instanceof check also covers
                        // a missing fragment, since instanceof is false for null.
                        Fragment ff = getSupportFragmentManager().findFragmentByTag("fragment-ye");
                        if(ff!=null && ff instanceof VideoRecodeFragment){
                            VideoRecodeFragment rF = (VideoRecodeFragment)ff;
                            // The false flag is passed through to setDataSet unchanged.
                            rF.setDataSet(stringListMap,false);
                        }
                    }
                });
    }

    /**
     * Year, 0-based month as used by Calendar and DatePicker, and day of month; kept as a view tag
     * instead of being parsed from the label text.
     */
    static class DateHolder{
        public int year;
        public int month;
        public int day;
    }
    /**
     * Hour in 24-hour form from 0 to 23, and minute from 0 to 59.
     */
    static class TimeHolder{
        public int hour;
        public int minute;
    }

    @Override
    protected void onDestroy() {
        //取消订阅
        if(sectionSubscription!=null && !sectionSubscription.isUnsubscribed()){
            // Cancelling before the activity is destroyed stops a pending result from reaching
            // onNext, which would otherwise look up the fragment manager of a destroyed activity.
            sectionSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
