/*
 * Flattens open-door records, grouped under string keys, into one list in which each group becomes
 * a header row, its record rows and a closing divider row. setData replaces the groups, addData
 * merges new ones in, and both notify the list. getItemCount, getItemViewType and onBindViewHolder
 * all go through getItemValue, which walks the groups in insertion order to map a position to a
 * key, a record or null. Binding a record loads its snapshot and, when the sender changes, its
 * avatar through the shared image loader, and passes taps on to the listener given at
 * construction.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class VideoRecodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are distinct view type codes. onCreateViewHolder builds a record row for any other
     * value, including the -1 that getItemViewType returns for an unknown object.
     */
    private static final int ITEM_VIEW = 1504;
    private static final int HEAD_VIEW = 3214;
    private static final int ITEM_DIVIDER = 1248;

    /**
     * The insertion order of this map is the row order. The map is never replaced, only cleared
     * and refilled.
     */
    final Map<String, List<OpenDoorRecodeInfo>> dataSet = new LinkedHashMap<>();

    private String doorName;

    /**
     * The avatar and snapshot settings each show their own placeholder while loading, for an empty
     * address and on failure, and both cache in memory and on disk.
     */
    DisplayImageOptions options;
    DisplayImageOptions snapshotOptions;
    ImageLoader imageLoader;

    OnPictureClickListener onPictureClickListener;
    int cellId;

    public VideoRecodeAdapter(String doorName, OnPictureClickListener onPictureClickListener, int cellId) {
        this.doorName = doorName;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.mine_fragment_head_logo)
                .showImageForEmptyUri(R.mipmap.mine_fragment_head_logo).showImageOnFail(R.mipmap.mine_fragment_head_logo)
                .cacheOnDisk(true).cacheInMemory(true).build();
        snapshotOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.open_recode_img)
                .showImageForEmptyUri(R.mipmap.open_recode_img).showImageOnFail(R.mipmap.open_recode_img)
                .cacheOnDisk(true).cacheInMemory(true).build();
        imageLoader = ImageLoader.getInstance();
        this.onPictureClickListener = onPictureClickListener;
        this.cellId = cellId;
    }

    /**
     * A null map leaves the current rows untouched. An empty map clears them and still notifies,
     * which leaves an empty list.
     */
    public void setData(Map<String, List<OpenDoorRecodeInfo>> dataSet) {
        if (dataSet != null) {
            if (!this.dataSet.isEmpty()) {
                this.dataSet.clear();
            }
            this.dataSet.putAll(dataSet);
            notifyDataSetChanged();
        }
    }

    /**
     * A key already present gets the new records appended to its existing list and keeps its
     * place, so a group spread over two pages keeps one header. New keys go after all current
     * groups. Null or empty input does nothing and does not notify.
     */
    public void addData(Map<String, List<OpenDoorRecodeInfo>> dataSet) {
        if (dataSet != null && !dataSet.isEmpty()) {
            Set<String> keySet = dataSet.keySet();
            for (String key : keySet) {
                List<OpenDoorRecodeInfo> info = dataSet.get(key);
                if (this.dataSet.containsKey(key)) {
                    List<OpenDoorRecodeInfo> thisInfo = this.dataSet.get(key);
                    thisInfo.addAll(info);
                    this.dataSet.put(key, thisInfo);
                }else {
                    this.dataSet.put(key, info);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Each group takes one header row, one divider row and one row per record. For example,
        // groups of 2 and 1 records give 2 + 2 + 3 = 7 rows.
        Set<String> keySet = dataSet.keySet();
        int headCount = keySet.size();
        int itemCount = 0;

        for (String key : keySet) {
            itemCount += dataSet.get(key).size();
        }
        return headCount + headCount + itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemValue returns null for a divider, so null maps to the divider type. Positions
        // past the end also return null and get the same type.
        Object obj = getItemValue(position);
        int viewType = -1;
        if (obj == null) {
            viewType = ITEM_DIVIDER;
        } else if (obj instanceof String) {
            viewType = HEAD_VIEW;
        } else if (obj instanceof OpenDoorRecodeInfo) {
            viewType = ITEM_VIEW;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW:
                viewHolder = new VideoItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_item_view, parent, false));
                break;
            case HEAD_VIEW:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_list_header, parent, false));
                break;
            case ITEM_DIVIDER:
                viewHolder = new VideoListDivider(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_list_divider, parent, false));
                break;
            default:
                viewHolder = new VideoItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_item_view, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null value here means a divider, which has nothing to bind.
        Object itemObj = getItemValue(position);
        if (itemObj != null) {
            if (holder instanceof HeaderViewHolder) {
                if (itemObj instanceof String) {
                    String strDate = (String) itemObj;
                    // The key is parsed as a whole number of seconds and multiplied by 1000
                    // because the formatter takes milliseconds, so "86400" becomes 86400000. If
                    // the key is not an int, valueOf throws.
                    Integer dateTime = Integer.valueOf(strDate);
                    long time = dateTime * 1000l;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                    ((HeaderViewHolder) holder).dateTV.setText(simpleDateFormat.format(time));
                }
            } else if (holder instanceof VideoItemViewHolder) {
                if (itemObj instanceof OpenDoorRecodeInfo) {
                    final OpenDoorRecodeInfo videoRecode = (OpenDoorRecodeInfo) itemObj;
                    final VideoItemViewHolder videoItemViewHolder = (VideoItemViewHolder) holder;
                    long phoneNum = videoRecode.getPhoneNum();
                    // The phone number fills the name label, turned into text by string
                    // concatenation.
                    videoItemViewHolder.personNameTV.setText(phoneNum + "");

                    // The record time is also in seconds and is shown in 24-hour hours, minutes
                    // and seconds.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                    long time = videoRecode.getTime();
                    videoItemViewHolder.timeTV.setText(dateFormat.format(time * 1000L));

                    // Every row gets the same door name, the one given at construction.
                    videoItemViewHolder.doorNameTV.setText("开启了" + doorName);

                    // %s stays in the name: OssImageDownloader fills it with 1 to 3 to find the
                    // door's snapshot, for the list and for the picture the click shows.
                    final String doorOpenPicName = "open-door-image/" + phoneNum + "-" + new String(videoRecode.getDeviceId()).trim() + "-" + (int) time + "-%s.jpg";

                    // Checks options but loads with snapshotOptions, the snapshot placeholder set.
                    if (imageLoader != null && options != null) {
                        imageLoader.displayImage("http://waw." + doorOpenPicName, videoItemViewHolder.contentImageView, snapshotOptions);
                    }
                    //获取上个记录
                    Object lastObj = getItemValue(position - 1);
                    // The row above decides the left column. Right after the header (a String) the
                    // avatar shows. Later rows show the avatar only when the phone number differs
                    // from the row above; otherwise the marker continues that person's run. Each
                    // branch sets both views because recycled holders keep the visibility of the
                    // row they showed last.
                    if (lastObj == null || lastObj instanceof String) {
                        //展示头像,隐藏箭头
                        videoItemViewHolder.personHeadIV.setVisibility(View.VISIBLE);
                        videoItemViewHolder.flowImageView.setVisibility(View.GONE);

                        final String headPicName = "user-infomation/" + videoRecode.getPhoneNum() + ".jpg";
                        if (imageLoader != null && options != null) {
                            imageLoader.displayImage("http://" + headPicName, videoItemViewHolder.personHeadIV, options);
                        }
                    } else if (lastObj != null && lastObj instanceof OpenDoorRecodeInfo) {
                        OpenDoorRecodeInfo lastRecode = (OpenDoorRecodeInfo) lastObj;
                        //判断当前手机号和上一个手机号是否一致
                        if (lastRecode.getPhoneNum() == videoRecode.getPhoneNum()) {
                            //展示箭头,隐藏头像
                            videoItemViewHolder.personHeadIV.setVisibility(View.GONE);
                            videoItemViewHolder.flowImageView.setVisibility(View.VISIBLE);
                        } else {
                            //展示头像,隐藏箭头
                            videoItemViewHolder.personHeadIV.setVisibility(View.VISIBLE);
                            videoItemViewHolder.flowImageView.setVisibility(View.GONE);
                            final String headPicName = "user-infomation/" + videoRecode.getPhoneNum() + ".jpg";
                            if (imageLoader != null && options != null) {
                                imageLoader.displayImage("http://" + headPicName, videoItemViewHolder.personHeadIV, options);
                            }
                        }
                    }

                    // Listeners are set again on every bind so that a recycled holder never
                    // reports its previous record. The snapshot tap passes the name with %s still
                    // in it.
                    videoItemViewHolder.contentImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPictureClickListener.onPictureClick(doorOpenPicName);
                        }
                    });
                    videoItemViewHolder.personHeadIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPictureClickListener.onHeaderClick(cellId, videoRecode.getPhoneNum());
                        }
                    });
                }
            }
        }

    }

    /**
     * startPos is the header position of the current group. Offset 0 gives the key, offsets 1 to
     * size give the record at offset - 1, and offset size + 1 gives the divider; any other offset
     * skips size + 2 rows. Example with A (2 records) and B (1): position 3 is offset 3 = 2 + 1 in
     * A, a divider, and position 4 moves startPos to 4 and returns key B. Negative and
     * past-the-end positions return null.
     */
    public Object getItemValue(int position) {
        Object o = null;
        if (position >= 0) {
            int startPos = 0;
            Set<String> keySet = dataSet.keySet();
            int size = 0;
            for (String key : keySet) {
                size = dataSet.get(key).size();
                if (position == startPos) {
                    //头
                    o = key;
                    break;
                } else if (position - startPos <= size) {
                    //所有小项
                    o = dataSet.get(key).get(position - startPos - 1);
                    break;
                } else if (position - startPos == size + 1) {
                    //分隔线
                    o = null;
                    break;
                }
                startPos = startPos + size + 2;
            }

        }
        return o;
    }

    /**
     * Keeps the last key the loop sees, so it returns the final record of the final group, which
     * the fragment uses as the start of the next page. It needs at least one group, and that last
     * group must hold at least one record; otherwise the lookup throws.
     */
    public OpenDoorRecodeInfo getLastItem() {
        Set<String> keySet = dataSet.keySet();
        String key = null;
        for (String obj : keySet) {
            key = obj;
        }
        List<OpenDoorRecodeInfo> results = dataSet.get(key);
        return results.get(results.size() - 1);
    }
}
