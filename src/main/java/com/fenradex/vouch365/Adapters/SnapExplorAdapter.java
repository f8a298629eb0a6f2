/*
 * Shows fixed tiles from two parallel arrays, an icon resource id and a name for each index, in
 * row_explor views. The tap handler picks its action from the tile's displayed name, so changing a
 * tile's text changes what it does. Both actions go through the BaseActivity given to the
 * constructor.
 */
package com.fenradex.vouch365.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.LicenseActivity;
import com.fenradex.vouch365.R;

/**
 * The home "explore" tiles, one per icon and name. "Rules of Use" opens the rules text;
 * "Connect with us" shows the WhatsApp message dialog on the stored whatsapp_link. The other tiles
 * only show.
 */
public class SnapExplorAdapter extends RecyclerView.Adapter<SnapExplorAdapter.ExplorHolder> {

    private BaseActivity baseActivity;
    /**
     * Must have at least as many entries as names, because getItemCount counts names and each
     * position indexes both arrays.
     */
    private int[] iconIds;
    private String[] names;

    public SnapExplorAdapter(BaseActivity baseActivity, int[] iconIds, String[] names) {
        this.baseActivity = baseActivity;
        this.iconIds = iconIds;
        this.names = names;
    }

    @Override
    public ExplorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_explor, parent, false);
        return new ExplorHolder(row);
    }

    @Override
    public void onBindViewHolder(ExplorHolder holder, int position) {
        final String name = names[position];
        holder.imgExplor.setImageResource(iconIds[position]);
        holder.txtExplor.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact, case-sensitive comparison with the shown name; any other text falls
                // through and the tap does nothing.
                if (name.equals("Rules of Use")) {
                    Intent intent = new Intent(baseActivity, LicenseActivity.class);
                    intent.putExtra("Content", baseActivity.getRulesOfUse());
                    intent.putExtra("Heading", "Rules of Use");
                    baseActivity.startActivity(intent);
                    // The new screen slides in from the right, and 0 gives the leaving screen no
                    // exit animation.
                    baseActivity.overridePendingTransition(R.anim.slide_in_from_right, 0);
                } else if (name.equals("Connect with us")) {
                    // An unset whatsapp_link preference is passed as an empty string.
                    baseActivity.WhatsAppMessageBox("Connect with us on WhatsApp for help with your vouchers.", baseActivity.pref.getString("whatsapp_link", ""));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class ExplorHolder extends RecyclerView.ViewHolder {
        ImageView imgExplor;
        TextView txtExplor;

        ExplorHolder(View itemView) {
            super(itemView);
            imgExplor = itemView.findViewById(R.id.imgExplor);
            txtExplor = itemView.findViewById(R.id.txtExplor);
        }
    }
}
