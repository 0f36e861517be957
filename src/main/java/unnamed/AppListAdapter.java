/*
 * Shows a RecyclerView list of AppInfo rows, each with the app's name and an icon that Picasso
 * loads from the image link. Tapping a row opens that app's store link through an ACTION_VIEW
 * intent, and a long toast is shown if no installed activity can handle it. The adapter keeps its
 * own list, filled from the caller's list in the constructor and refilled by setApps. Both binding
 * and click handling index into that list by adapter position.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import branonia.cutecatphoto.catphotoframe.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    ArrayList<AppInfo> apps;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds only the row inflated most recently; each holder keeps its own row through the
     * ViewHolder constructor.
     */
    View itemView;
    boolean enabled;

    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;
        LinearLayout itemLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            iconView = itemView.findViewById(R.id.ivApp);
            itemLayout = itemView.findViewById(R.id.llAppItem);
            // The listener is attached once per holder and reads the position at click time, so it
            // still points at the right entry after the holder is recycled for another row.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is reported while the holder is being removed or before a data
                    // change has been laid out; returning avoids calling get(-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    try {
                        // Uri.parse accepts any string, so a link that no activity can handle
                        // reaches the catch block below instead of failing here.
                        AppListAdapter.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapter.this.apps.get(getAdapterPosition()).getStoreUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AppListAdapter.this.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, boolean enabled) {
        this.apps = new ArrayList<>();
        this.context = context;
        // The adapter keeps its own copy, so setApps may be given the caller's list again.
        this.apps.addAll(apps);
        this.inflater = LayoutInflater.from(context);
        this.enabled = enabled;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppItem((AppViewHolder) holder, position);
    }

    public int getItemCount() {
        return this.apps.size();
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        // Every row is rebound, because the list may have changed completely.
        notifyDataSetChanged();
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        itemView = inflater.inflate(R.layout.app_list_item, parent, false);
        return new AppViewHolder(itemView);
    }

    public void bindAppItem(AppViewHolder holder, int position) {
        holder.nameText.setText(apps.get(position).getName());
        // The launcher icon shows until the image loads. Picasso also cancels any earlier request
        // for the same recycled ImageView, so a late image cannot land on the wrong row.
        Picasso.with(context).load(apps.get(position).getImageUrl()).placeholder(R.mipmap.ic_launcher).into(holder.iconView);
    }

}
