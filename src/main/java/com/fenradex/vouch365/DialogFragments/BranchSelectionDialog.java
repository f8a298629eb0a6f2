/*
 * Fills a title-less dialog. newInstance stores the vendor name and branch list on the fragment,
 * and onCreateView maps each branch to its locality string for an ArrayAdapter. A row tap maps the
 * clicked position back to the same list's entry, calls the listener and dismisses.
 */
package com.fenradex.vouch365.DialogFragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a vendor's branches by locality under the vendor name. A pick goes to
 * mBranchSelectionListener and closes the dialog.
 */
public class BranchSelectionDialog extends DialogFragment {

    /**
     * The caller must assign this before any row is tapped, because the click handler calls it
     * without a null check.
     */
    public BranchSelectionListener mBranchSelectionListener;
    private String vendorName;
    private List<CompanyDetails.Data.Locations> locations;

    public interface BranchSelectionListener {
        void onBranchSelected(CompanyDetails.Data.Locations location);
    }

    public static BranchSelectionDialog newInstance(String vendorName, List<CompanyDetails.Data.Locations> locations) {
        BranchSelectionDialog dialog = new BranchSelectionDialog();
        dialog.vendorName = vendorName;
        dialog.locations = locations;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar; it is requested here, before the fragment's view becomes the
        // dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_branch_selection, container, false);
        TextView txtBranchVendor = view.findViewById(R.id.txtBranchVendor);
        ListView lstBranches = view.findViewById(R.id.lstBranches);
        txtBranchVendor.setText(vendorName);

        // Localities are added in list order, so row position i is locations.get(i). For example,
        // tapping the third row reports the third branch.
        List<String> localities = new ArrayList<>();
        for (CompanyDetails.Data.Locations location : locations) {
            localities.add(location.getLocality());
        }
        lstBranches.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.row_branch, R.id.txtBranchLocality, localities));
        lstBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mBranchSelectionListener.onBranchSelected(locations.get(position));
                dismiss();
            }
        });
        return view;
    }
}
