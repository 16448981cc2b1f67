/*
 * Callbacks the record list fires when a snapshot or an avatar is tapped.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

public interface OnPictureClickListener {
    public void onPictureClick(String picName);

    public void onHeaderClick(int cellId, long phone);
}
