/*
 * Time picker dialog whose start hour and minute come from the arguments set by newInstance. The
 * picked time goes to the host Activity's OnTimeSetListener.
 */
package com.melmenia.smartsecurity.widget.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 时间选择对话框（24小时制），选择结果交给所在Activity（须实现OnTimeSetListener）
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * Hour on the 0 to 23 scale, to match the 24-hour dialog.
     */
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";

    public static TimePickerFragment newInstance(int hour, int minute) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(HOUR, hour);
        args.putInt(MINUTE, minute);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The last argument true selects 24-hour display; the host Activity must implement
        // OnTimeSetListener or the cast throws.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
                args.getInt(HOUR), args.getInt(MINUTE), true);
    }
}
