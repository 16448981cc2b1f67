/*
 * Date picker dialog whose start date comes from the arguments set by newInstance. The picked date
 * goes to the host Activity's OnDateSetListener.
 */
package com.melmenia.smartsecurity.widget.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 日期选择对话框，选择结果交给所在Activity（须实现OnDateSetListener）
 */
public class DatePickerFragment extends DialogFragment {

    private static final String YEAR = "year";
    /**
     * Passed unchanged to DatePickerDialog, which counts months from 0, so January is 0.
     */
    private static final String MONTH = "month";
    private static final String DAY = "day";

    public static DatePickerFragment newInstance(int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(YEAR, year);
        args.putInt(MONTH, month);
        args.putInt(DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-null only when built through newInstance.
        Bundle args = getArguments();
        // The host Activity is cast to the listener, so an Activity that does not implement it
        // throws ClassCastException here.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                args.getInt(YEAR), args.getInt(MONTH), args.getInt(DAY));
    }
}
