/*
 * Shows an allowlisted package list in a RecyclerView, one row per package with label, icon and an
 * optional last-used time. Loading reorders the list so installed packages come first. Each bind
 * looks the package up in PackageManager again, so rows reflect install state at bind time.
 * Last-used times come from the shared DataUsageList in StateStore and are shown only when the
 * ShowDataUsage preference is on. Tapping a row launches the app, or shows a dialog when the app
 * is not installed or cannot be launched.
 */
package com.lanrilor.tunnel.common.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.DataUsageList;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.privacy.DialogUtil;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplicationsAdapter extends RecyclerView.Adapter<ApplicationsAdapter.AppViewHolder>{
    private Context context;
    private List<String> packageNames;
    /**
     * Parses the timestamps stored in DataUsageList. Its pattern must match how those strings are
     * written, or parsing fails and the raw string is shown.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/y H:m");

    public ApplicationsAdapter(Context context, List<String> allowlistedPackageList) {
        this.context = context;
        // The caller's list is only read; the adapter builds and keeps its own list.
        loadPackages(allowlistedPackageList);
    }

    /**
     * This function prioritizes packages that are not installed to the bottom.
     */
    private void loadPackages(List<String> whiteListedPackagesList)
    {
        // A new list is built on each call, so setPackages replaces the rows rather than
        // appending. Example: input [a, b, c] with only b installed yields [b, a, c]. An installed
        // name repeated in the input appears twice, and an uninstalled one appears once.
        packageNames = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String packageName : whiteListedPackagesList) {
            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                packageNames.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not found
            }
        }
        for(String packageName : whiteListedPackagesList){
            // add the other packages
            if(!packageNames.contains(packageName)){
                packageNames.add(packageName);
            }
        }
    }

    /**
     * Remove all whitelisted packages
     */
    public void clearPackages() {
        // Clears the adapter's own list; the list passed in by the caller is untouched.
        packageNames.clear();
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.application_recycler_item, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        String packageName = packageNames.get(position);
        PackageManager pm = context.getPackageManager();
        try {
            // The lookup doubles as the install check: a missing package jumps to the catch at the
            // end, which shows the raw package name.
            ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The label may be any CharSequence type, so it is converted to a plain String.
            String label = pm.getApplicationLabel(app).toString();
            holder.nameView.setText(label);

            // Unsupported packages get the warning icon and never show usage, whatever the
            // preference says.
            if (!GeneralUtil.isPackageSupported(packageName)) {
                holder.iconView.setImageResource(R.drawable.warning);
                holder.infoView.setText("");
            } else {
                Drawable appIcon = pm.getApplicationIcon(packageName);
                holder.iconView.setImageDrawable(appIcon);
                PreferenceStore pref = PreferenceStore.getInstance();

                // If the setting is not enabled, don't bother retrieving usage data
                if(!pref.getBoolean("ShowDataUsage")){
                    holder.infoView.setText("");
                }
                else {
                    StateStore store = StateStore.getInstance();
                    DataUsageList usageList = store.getDataUsageList();
                    String timestamp = usageList.getUsageInfo(packageName);

                    // An empty string means no usage has been recorded for this package.
                    if(!GeneralUtil.isNotEmpty(timestamp)){
                        holder.infoView.setText("");
                    }
                    else {
                        try {
                            Date usageDate = dateFormat.parse(timestamp);
                            long usageETime = usageDate.getTime();
                            if(DateUtils.isToday(usageETime)){
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                                String date = sdf.format(usageDate);
                                timestamp = context.getString(R.string.today_time_format, date);
                            }
                            else if(DateUtils.isToday(usageETime + DateUtils.DAY_IN_MILLIS)){
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                                String date = sdf.format(usageDate);
                                timestamp = context.getString(R.string.yesterday_time_format, date);
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a");
                                timestamp = sdf.format(usageDate);
                            }
                        } catch (ParseException e){
                            VpnLogger.errorWithException("ApplicationsAdapter failed to parse timestamp: " + timestamp, e);
                            // timestamp stays the same
                        }
                        holder.infoView.setText(context.getString(R.string.last_used_time, timestamp));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            VpnLogger.debug("ApplicationsAdapter: Package " + packageName+ " is not found on the system");
            holder.nameView.setText(packageName);
            holder.infoView.setText("");  // app not found, so no update time
            holder.iconView.setImageResource(R.drawable.android_application);
        }
    }

    public void setPackages(java.util.List<String> packageNames)
    {
        loadPackages(packageNames);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * An inner, non-static class, so onClick can read the adapter's packageNames and context.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView infoView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById((R.id.application_image));
            nameView = (TextView) itemView.findViewById(R.id.application_name);
            infoView = (TextView) itemView.findViewById(R.id.application_info);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position of this holder. If it is stale or negative, get() throws.
            int position = getAdapterPosition();
            String packageName = packageNames.get(position);

            if(GeneralUtil.isPackageInstalled(packageName)){
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, which leads to the unable-to-launch dialog.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                } else {
                    DialogUtil.showDialogFromResources(context, R.string.dialog_unable_to_launch_app_title, R.string.dialog_unable_to_launch_app_text);
                }
            } else {
                DialogUtil.showDialogFromResources(context, R.string.dialog_app_not_installed_title, R.string.dialog_app_not_installed_text);
            }
        }
    }
}
