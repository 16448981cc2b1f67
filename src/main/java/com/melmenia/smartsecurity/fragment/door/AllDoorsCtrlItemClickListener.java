/*
 * This is the callback the door grid adapter invokes with a tapped door and its adapter position.
 */
package com.melmenia.smartsecurity.fragment.door;

import com.melmenia.smartsecurity.bean.DoorInfo;

public interface AllDoorsCtrlItemClickListener {
    void onDoorItemClick(int position, DoorInfo door);
}
