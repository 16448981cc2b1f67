/*
 * Lays out doors grouped by cell as a three-column grid. Each group starts with a full-width
 * header showing the cell name and remaining validity, and its doors follow. Every group except
 * the last is padded with empty cells to a multiple of three, so the next header starts a new row.
 * getItemCount, getItemViewType and getItem all derive positions from this same padding
 * arithmetic, and CustomSpanSizeLookup repeats it to give headers the full width. Header data is
 * matched from headList by cell id, and taps on doors are throttled before they reach the
 * listener.
 */
package com.melmenia.smartsecurity.fragment.door;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.CellInfo;
import com.melmenia.smartsecurity.bean.DoorInfo;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.functions.Action1;

public class AllDoorsCtrlListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type codes are returned by getItemViewType and checked in onCreateViewHolder;
     * only the fact that they differ is used.
     */
    private static final int HEAD_VIEW = 321;
    private static final int ITEM_VIEW = 213;

    /**
     * This must match the span count of the GridLayoutManager and of CustomSpanSizeLookup.
     */
    private static final int spanCount = 3;
    /**
     * Holds one inner list per group. A header takes its cell from the first door of the group
     * below it.
     */
    private ArrayList<ArrayList<DoorInfo>> dataSet = new ArrayList<>();
    /**
     * This list must contain the cell of every group's first door, because header binding reads
     * the name and days from the match.
     */
    private List<CellInfo> headList = new ArrayList<>();
    private AllDoorsCtrlItemClickListener listener;

    /**
     * The outer lists are copied into the adapter's own lists, so later adds or removes on the
     * caller's lists do not reach the adapter. Both arguments must be non-null.
     */
    public AllDoorsCtrlListAdapter(ArrayList<ArrayList<DoorInfo>> groupList, AllDoorsCtrlItemClickListener listener, List<CellInfo> header) {
        this.dataSet.addAll(groupList);
        this.listener = listener;
        this.headList.addAll(header);
    }

    /**
     * Replaces groups and headers together and redraws every item. A null setList leaves the
     * adapter unchanged, and header must be non-null whenever setList is.
     */
    public void setDataList(ArrayList<ArrayList<DoorInfo>> setList, List<CellInfo> header) {
        if(setList != null) {
            this.dataSet.clear();
            this.headList.clear();
            this.dataSet.addAll(setList);
            this.headList.addAll(header);
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the door at this adapter position as opened or not and rebinds only that cell. The
     * position must be a door position, because getItem gives null for padding and the first
     * header.
     */
    public void changeDoorOpenOrClose(int position, boolean isOpened) {
        DoorInfo door = getItem(position);
        door.setOpened(isOpened);
        notifyItemChanged(position);
    }

    /**
     * Example with group sizes 4 and 2: 2 headers, plus 4 rounded up to 6, plus the unpadded 2,
     * gives 10. Position 0 is a header, 1 to 4 are doors, 5 and 6 are padding, 7 is a header, and
     * 8 and 9 are doors. An empty outer list gives 0.
     */
    @Override
    public int getItemCount() {
        int count = 1;
        int rowSize = spanCount;
        if(dataSet != null) {
            // one header per group; every group but the last is padded to full rows
            count = dataSet.size();
            int len = count;
            for(int i=0;i<len;i++) {
                if(i == len-1) {
                    count += dataSet.get(i).size();
                } else {
                    int itemSize = dataSet.get(i).size();
                    if (itemSize % rowSize == 0) {
                        count += itemSize;
                    } else {
                        count += ((itemSize / rowSize) + 1) * rowSize;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Walks the groups, moving index to where each next header sits. With sizes 4 and 2, group 0
     * moves index to 0 + 6 + 1 = 7, which matches the second header. An empty group adds only 1,
     * so the next header follows it directly. The walk past the last group reaches 11 here, which
     * is beyond the item count of 10.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return HEAD_VIEW;
        }
        // the next group's header follows the padded rows of the previous group
        int index = 0;
        for(int i=0;i<dataSet.size();i++) {
            int itemSize = dataSet.get(i).size();
            if(itemSize % spanCount == 0) {
                index += itemSize + 1;
            } else {
                index += ((itemSize / spanCount) + 1) * spanCount + 1;
            }
            if(index == position) {
                return HEAD_VIEW;
            }
        }
        return ITEM_VIEW;
    }

    /**
     * Maps an adapter position back to a door. With sizes 4 and 2, position 3 falls in group 0
     * because 3 <= 0 + 6, and it gives index 3 - 0 - 1 = 2. Position 6 is padding because 6 > 0 +
     * 4, so it gives null. Position 8 passes group 0, moves temp to 7, and gives index 0 of group
     * 1. Callers pass only door positions or the position just after a header.
     */
    public DoorInfo getItem(int position) {
        if(position == 0){
            return null;
        }
        int temp = 0;
        int group = dataSet.size();
        for(int i=0;i<group;i++) {
            int itemSize = dataSet.get(i).size();
            int allSize;
            if(itemSize % spanCount == 0) {
                allSize = itemSize;
            } else {
                allSize = ((itemSize / spanCount) + 1) * spanCount;
            }
            // temp is the position of this group's header, so temp + allSize is the group's last
            // slot including padding.
            if(position <= temp+allSize) {
                // padding cells after the last door of a group have no item
                if(position <= temp+itemSize) {
                    return dataSet.get(i).get(position - temp - 1);
                } else {
                    return null;
                }
            }
            // Moves temp past this group's padded rows onto the next group's header.
            temp += allSize + 1;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DoorInfo door;
        switch (getItemViewType(position)) {
            case HEAD_VIEW:
                if(holder instanceof HeadViewHolder) {
                    HeadViewHolder head = (HeadViewHolder) holder;
                    // The header's cell comes from the first door of the group below it, at
                    // position + 1, so each group needs at least one door and a matching cell in
                    // headList.
                    int cellId = getItem(position + 1).getCellID();
                    CellInfo cell = getCellInfo(cellId);
                    String cellName = cell.getCellName();
                    // Only the text after the last hyphen is shown: a cell name A-B-C shows C, and
                    // a name with no hyphen is shown whole.
                    String[] cellNames = cellName.split("-");
                    cellName = cellNames[cellNames.length - 1];
                    head.headTitleTV.setText(cellName);
                    int ownerType = cell.getOwnertype();
                    int validDays = cell.getCellValidDays();
                    // For owner type 1 the stored valid days are shown as they are; for any other
                    // type the days are counted from the owner valid date, and a null date hides
                    // the label.
                    if(ownerType == 1) {
                        head.headTitleDays.setVisibility(View.VISIBLE);
                        head.headTitleDays.setText("\u6709\u6548\u671f" + validDays + "\u5929");
                        break;
                    }
                    String validDateStr = cell.getOwnerValidDate();
                    if(validDateStr == null) {
                        head.headTitleDays.setVisibility(View.GONE);
                        break;
                    }
                    // This sets Joda-Time's process-wide default zone, so it affects every later
                    // DateTime made without an explicit zone, not only the ones in this adapter.
                    // Under the inverted sign rule of the Etc zones, Etc/GMT-8 means UTC+8.
                    DateTimeZone zone = DateTimeZone.forID("Etc/GMT-8");
                    DateTimeZone.setDefault(zone);
                    DateTime currentTime = new DateTime();
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime validTime = dtf.parseDateTime(validDateStr);
                    // Counts whole calendar days between today and the validity date, ignoring the
                    // time of day; a validity ending three dates ahead gives 3. A past date gives
                    // a negative count, which also passes the 90-day test. A string not in the
                    // given pattern makes parseDateTime throw.
                    int days = Days.daysBetween(currentTime.toLocalDate(), validTime.toLocalDate()).getDays();
                    // only show the remaining days when the validity ends within 90 days
                    if(days <= 90) {
                        head.headTitleDays.setVisibility(View.VISIBLE);
                        head.headTitleDays.setText("\u6709\u6548\u671f" + days + "\u5929");
                        break;
                    }
                    head.headTitleDays.setVisibility(View.GONE);
                }
                break;
            case ITEM_VIEW:
                if(holder instanceof DoorItemViewHolder) {
                    DoorItemViewHolder item = ((DoorItemViewHolder) holder);
                    door = getItem(position);
                    // Padding positions have no door, so their view is hidden. VISIBLE is set
                    // again below because a holder can be recycled between padding and door
                    // positions.
                    if(door == null) {
                        item.view.setVisibility(View.GONE);
                        break;
                    }
                    item.view.setVisibility(View.VISIBLE);

                    int doorOnLine = door.getStatus();
                    int doorType = door.getDoorImageType();
                    boolean isOpened = door.isOpened();

                    final DoorInfo finalDoor = door;
                    // Only the first click reaches the listener, and further clicks in the next
                    // 3000 ms are dropped. The position and door are captured when the item is
                    // bound.
                    RxView.clicks(item.view).throttleFirst(3000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            listener.onDoorItemClick(position, finalDoor);
                        }
                    });

                    // Any non-zero status shows the offline image for the door type and makes the
                    // view unclickable. Status 0 shows the opening image or the online image, and
                    // only a door that is online and not opened stays clickable. Types 0 to 3 have
                    // their own images, and any other type uses the type 1 images.
                    if(doorOnLine != 0) {
                        switch (doorType) {
                            case 0:
                                item.doorImage.setImageResource(R.mipmap.door_gate_door_off_line);
                                item.view.setClickable(false);
                                break;
                            case 1:
                                item.doorImage.setImageResource(R.mipmap.door_unit_door_off_line);
                                item.view.setClickable(false);
                                break;
                            case 2:
                                item.doorImage.setImageResource(R.mipmap.door_carport_door_off_line);
                                item.view.setClickable(false);
                                break;
                            case 3:
                                item.doorImage.setImageResource(R.mipmap.door_lift_door_off_line);
                                item.view.setClickable(false);
                                break;
                            default:
                                item.doorImage.setImageResource(R.mipmap.door_unit_door_off_line);
                                item.view.setClickable(false);
                                break;
                        }

                    } else {
                        switch (doorType) {
                            case 0:
                                if(isOpened) {
                                    item.view.setClickable(false);
                                    item.doorImage.setImageResource(R.mipmap.door_gate_door_opening);
                                } else {
                                    item.view.setClickable(true);
                                    item.doorImage.setImageResource(R.mipmap.door_gate_door_on_line);
                                }
                                break;
                            case 1:
                                if(isOpened) {
                                    item.view.setClickable(false);
                                    item.doorImage.setImageResource(R.mipmap.door_unit_door_opening);
                                } else {
                                    item.view.setClickable(true);
                                    item.doorImage.setImageResource(R.mipmap.door_unit_door_on_line);
                                }
                                break;
                            case 2:
                                if(isOpened) {
                                    item.view.setClickable(false);
                                    item.doorImage.setImageResource(R.mipmap.door_carport_door_opening);
                                } else {
                                    item.view.setClickable(true);
                                    item.doorImage.setImageResource(R.mipmap.door_carport_door_on_line);
                                }
                                break;
                            case 3:
                                if(isOpened) {
                                    item.view.setClickable(false);
                                    item.doorImage.setImageResource(R.mipmap.door_lift_door_opening);
                                } else {
                                    item.view.setClickable(true);
                                    item.doorImage.setImageResource(R.mipmap.door_lift_door_online);
                                }
                                break;
                            default:
                                if(isOpened){
                                    item.view.setClickable(false);
                                    item.doorImage.setImageResource(R.mipmap.door_unit_door_opening);
                                } else {
                                    item.view.setClickable(true);
                                    item.doorImage.setImageResource(R.mipmap.door_unit_door_on_line);
                                }
                                break;
                        }
                    }
                    item.doorName.setText(door.getAucDoorName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Headers inflate door_item_head; every other type, padding included, inflates door_item.
        if(viewType == HEAD_VIEW) {
            holder = new HeadViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.door_item_head, parent, false));
        } else {
            holder = new DoorItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.door_item, parent, false));
        }
        return holder;
    }

    /**
     * Searches headList by cell id: the first match wins when ids repeat, and no match gives null.
     */
    private CellInfo getCellInfo(int cellId) {
        if(headList != null) {
            Iterator<CellInfo> iterator = headList.iterator();
            while(iterator.hasNext()) {
                CellInfo info = iterator.next();
                if(cellId == info.getCellId()) {
                    return info;
                }
            }
        }
        return null;
    }
}
