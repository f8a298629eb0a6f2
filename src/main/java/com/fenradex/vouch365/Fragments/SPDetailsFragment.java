/*
 * Holds one CompanyDetails. newInstance puts it in the arguments and onCreate reads it back.
 * onCreateView binds the four text views and fills them. updateData swaps in new details and
 * refills the views only once they exist.
 */
package com.fenradex.vouch365.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.R;

/**
 * Details tab of the vendor page: locality, address, phone and description of the CompanyDetails
 * it is given; updateData shows new ones (e.g. after a branch pick).
 */
public class SPDetailsFragment extends Fragment {

    private CompanyDetails mCompanyDataDetails;
    private TextView txtDetailLocality, txtDetailAddress, txtDetailPhone, txtDetailDescription;

    /**
     * Only detail is stored; url, spID and tabName are not put in the arguments.
     */
    public static SPDetailsFragment newInstance(String url, CompanyDetails detail, String spID, String tabName) {
        SPDetailsFragment spDetailsFragment = new SPDetailsFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putParcelable("companyDataDetails", detail);
        spDetailsFragment.setArguments(args);
        return spDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCompanyDataDetails = getArguments().getParcelable("companyDataDetails");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sp_details, container, false);
        txtDetailLocality = view.findViewById(R.id.txtDetailLocality);
        txtDetailAddress = view.findViewById(R.id.txtDetailAddress);
        txtDetailPhone = view.findViewById(R.id.txtDetailPhone);
        txtDetailDescription = view.findViewById(R.id.txtDetailDescription);
        showDetails();
        return view;
    }

    /**
     * Before onCreateView the views are still null, so the new details are only kept and get shown
     * when the view is created.
     */
    public void updateData(String spID, CompanyDetails details) {
        mCompanyDataDetails = details;
        if (txtDetailLocality != null) {
            showDetails();
        }
    }

    private void showDetails() {
        // mCompanyDataDetails and its Data must be non-null here, since both are read without a
        // check.
        CompanyDetails.Data data = mCompanyDataDetails.getData();
        txtDetailLocality.setText(data.getLocality());
        txtDetailAddress.setText(data.getAddress());
        txtDetailPhone.setText(data.getPhone());
        txtDetailDescription.setText(data.getDescription());
    }
}
