package com.fenradex.vouch365.DialogFragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker of the plans dialog: opens at the current time (24-hour) and writes the picked time
 * as HH:mm into txtpickTime of the dialog held in BaseActivity.mDialog.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        TextView txtpickTime = (TextView) ((BaseActivity) getActivity()).mDialog.findViewById(R.id.txtpickTime);
        txtpickTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }
}
