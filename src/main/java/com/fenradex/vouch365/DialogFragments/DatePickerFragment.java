package com.fenradex.vouch365.DialogFragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker of the plans dialog: opens at today and writes the picked date as yyyy-MM-dd into
 * txtpickDate of the dialog held in BaseActivity.mDialog.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based.
        TextView txtpickDate = (TextView) ((BaseActivity) getActivity()).mDialog.findViewById(R.id.txtpickDate);
        txtpickDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }
}
