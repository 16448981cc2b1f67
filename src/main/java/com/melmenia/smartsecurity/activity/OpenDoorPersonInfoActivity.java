/*
 * Shows details for one person, chosen by a cell id and phone number passed in the launching
 * Intent. onCreate binds the toolbar and text views, sets up the OSS-backed image loader through
 * initOSS, then runs a socket query on an IO thread and fills the views on the main thread. The
 * head image is loaded from a path derived from the phone number, and the toolbar's up button
 * closes the screen.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.UserInformationInfo;
import com.melmenia.smartsecurity.service.CooperationPersonCenterInfoNet;
import com.melmenia.smartsecurity.util.OssImageDownloader;
import com.melmenia.smartsecurity.util.OssManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.Socket;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenDoorPersonInfoActivity extends AppCompatActivity {

    TextView nameTV;
    TextView personIdTV;
    TextView personPhoneTV;
    TextView personAddressTV;
    ImageView headView;
    TextView titleView;

    /**
     * Intent extra keys: PHONE_STR must carry a long and CELL_ID an int, matching the getLongExtra
     * and getIntExtra reads in onCreate.
     */
    public static final String PHONE_STR = "phone_str";
    public static final String CELL_ID = "cell_id";

    /**
     * Both default to 0 when the extra is absent, and 0 is treated as "not supplied".
     */
    int cellId;
    long phoneNum;

    /**
     * options is built in initOSS and must exist before onNext can display the head image.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!= null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        titleView = (TextView) findViewById(R.id.toolbar_title);
        headView = (ImageView) findViewById(R.id.mine_head_image);
        titleView.setText(getTitle());

        nameTV = (TextView) findViewById(R.id.person_name_tv);
        personIdTV = (TextView) findViewById(R.id.person_id_tv);
        personAddressTV = (TextView) findViewById(R.id.person_address_tv);
        personPhoneTV = (TextView) findViewById(R.id.person_phone_tv);

        // Runs before the query starts, so the loader configuration and options are ready when the
        // result arrives.
        initOSS();

        Intent intent = getIntent();
        cellId = intent.getIntExtra(CELL_ID, 0);
        phoneNum = intent.getLongExtra(PHONE_STR, 0);

        // If either extra is missing or zero, no request is made and the views keep their layout
        // contents.
        if(cellId != 0 && phoneNum != 0) {
            Observable.create(new Observable.OnSubscribe<UserInformationInfo>() {
                @Override
                public void call(Subscriber<? super UserInformationInfo> subscriber) {
                    try {
                        // The query and response read are blocking socket calls, so they run on
                        // the io scheduler set below; any exception is passed to onError instead
                        // of being thrown.
                        Socket socket = CooperationPersonCenterInfoNet.queryPersonCenterInfo(OpenDoorPersonInfoActivity.this, cellId, phoneNum);
                        UserInformationInfo info = CooperationPersonCenterInfoNet.responsePersonCenterInfo(socket);
                        subscriber.onNext(info);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInformationInfo>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed query only shows the exception text in a long toast, and
                            // the views stay unfilled.
                            Toast.makeText(OpenDoorPersonInfoActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(UserInformationInfo userInformationInfo) {
                            imageLoader = ImageLoader.getInstance();
                            String currentUserImagePath = "user-infomation/" + phoneNum + ".jpg";

                            if(imageLoader!=null && options!= null)
                                imageLoader.displayImage("http://" + currentUserImagePath, headView, options);

                            nameTV.setText(userInformationInfo.getPersonName());

                            // Owner types 0 to 3 each map to a fixed label. Any other value keeps
                            // the default label set on the line below.
                            int personId = userInformationInfo.getOwerType();
                            String personName = "未知";
                            if(personId == 0) personName = "业主";
                            else if(personId == 1) personName = "商务访客";
                            else if(personId == 2) personName = "亲友用户";
                            else if(personId == 3) personName = "物业";

                            personIdTV.setText(personName);
                            // A null address is shown with the same default label used for unknown
                            // owner types.
                            personAddressTV.setText(userInformationInfo.getAddress()== null?"未知":userInformationInfo.getAddress());
                            // Shows the phone number from the Intent, not a value from the
                            // response.
                            personPhoneTV.setText(String.valueOf(phoneNum));
                        }
                    });
        }
    }

    private void initOSS() {
        // OssManager.ossService is static, so it is created only on the first call and then
        // shared, including with the downloader built below.
        if(OssManager.ossService == null) new OssManager().main(getApplicationContext());
        File cacheDir = StorageUtils.getOwnCacheDirectory(this,"/smartsecurity/Smart_userPhoto/");

        // The memory cache is bounded at 5 * 1024 * 1024 = 5,242,880 bytes. The disk cache is kept
        // under the app's own cache directory, with a 50 MB size setting and a 100-file count
        // setting. LIFO ordering processes the most recently queued image task first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .imageDownloader(new OssImageDownloader(this, OssManager.ossService))
                .diskCacheFileCount(100)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // The same head logo is shown while loading, for an empty URI and on failure, so the view
        // always shows an image.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.mine_fragment_head_logo)
                .showImageForEmptyUri(R.mipmap.mine_fragment_head_logo)
                .showImageOnFail(R.mipmap.mine_fragment_head_logo)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().init(config);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the activity.
        // Every other item goes to the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
