/*
 * Shows the app's MaterialDialog popups and builds a few related system objects: a status-bar
 * notification for allowlist changes, two debug pick lists that post tunnel state-machine events
 * or trigger service notifications, a profile picker, a display-density summary string and a send
 * intent that attaches log files. The simple dialog entry points chain downward: the resource
 * variant resolves strings and calls showDialog, which adds the OK label and calls
 * showDialogWithButton, where all styling happens. The debug dialogs route each tapped row either
 * to StateStore's event sender or to GeneralUtil notification helpers. No state is kept between
 * calls, and every method is static.
 */
package com.lanrilor.tunnel.privacy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.ui.activities.main.HomeActivity;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.util.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class to show dialog on the screen
 */
public class DialogUtil {
    /**
     * @see #showDialog(Context, String, String, MaterialDialog.SingleButtonCallback, DialogInterface.OnCancelListener)
     *
     * @param context        context
     * @param titleResId     title's string resource id
     * @param contentResId   content's string resource id
     */
    public static void showDialogFromResources(Context context, int titleResId, int contentResId) {
        String title = context.getString(titleResId);
        if (title == null) {
            title = "";
        }
        String content = context.getString(contentResId);
        if (content == null) {
            content = "";
        }

        // Both listeners are null, so the dialog cannot be cancelled by back press or an outside
        // tap, and the OK button only dismisses it.
        showDialog(context, title, content, null, null);
    }

    /**
     * Show MaterialDialog
     *
     * @param context               context
     * @param title                 title text
     * @param content               content text
     * @param buttonListener        listen to button events
     * @param cancelListener        listen to cancel event
     */
    public static void showDialog(Context context, String title, String content,
                                  MaterialDialog.SingleButtonCallback buttonListener, DialogInterface.OnCancelListener cancelListener) {
        // Only the OK label is chosen here; colours and cancel behaviour are set in
        // showDialogWithButton.
        showDialogWithButton(context, title, content, context.getString(R.string.dialog_info_btn_ok), buttonListener, cancelListener);
    }

    /**
     * Show MaterialDialog
     *
     * @param context               context
     * @param title                 title text
     * @param content               content text
     * @param buttonText            button's text
     * @param buttonListener        listen to button events
     * @param cancelListener        listen to cancel event
     */
    public static void showDialogWithButton(Context context, String title, String content, String buttonText,
                                             MaterialDialog.SingleButtonCallback buttonListener, DialogInterface.OnCancelListener cancelListener) {
        MaterialDialog.Builder builder = createDialogBuilder(context);

        builder.backgroundColorRes(R.color.dialog_background_color);

        builder.title(title);
        builder.titleColorRes(R.color.dialog_title_color);

        builder.content(content);
        builder.contentColorRes(R.color.dialog_content_color);


        // Auto-dismiss closes the dialog when the positive button is pressed, so buttonListener
        // does not have to dismiss it itself.
        builder.autoDismiss(true);

        // Cancelling by back press or an outside touch is allowed only when a cancelListener is
        // given; with null, the user must press the button.
        builder.cancelable(cancelListener != null);
        builder.cancelListener(cancelListener);

        builder.positiveText(buttonText);
        builder.positiveColorRes(R.color.dialog_positive_color);
        builder.onPositive(buttonListener);

        builder.show();
    }

    /**
     * Public so that callers can start from a plain builder and customise it; showDialogWithButton
     * also starts from here.
     */
    public static MaterialDialog.Builder createDialogBuilder(Context context) {
        return new MaterialDialog.Builder(context);
    }

    /**
     * Shows a notification when the allowlist configuration has changed.
     */
    public static void showAllowlistChangeNotification() {
        Context context = BaseSdkApplication.getAppContext();
        Notification.Builder builder;

        // Where notification channels are supported, the builder must be bound to a channel id.
        // Older systems have no channels, so the priority is set on the notification instead.
        if (GeneralUtil.supportsNotificationChannels()) {
            NotificationChannel notificationChannel = GeneralUtil.createNotificationChannel(context);
            builder = new Notification.Builder(context, notificationChannel.getId());
        } else {
            builder = new Notification.Builder(context);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        //bring the home activity to front if user tap on this notification
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // MAIN plus LAUNCHER makes the intent match the one the launcher sends for this activity.
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        builder.setContentIntent(intent);
        builder.setSmallIcon(R.drawable.ic_tunnel_notification);
        builder.setContentTitle(context.getString(R.string.msg_title_allowlist_change)).setContentText(context.getString(R.string.msg_content_title_allowlist_change));
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        // Posting with the fixed id 405 replaces any earlier notification with that id instead of
        // adding another. If getSystemService returns null, the cast and call throw
        // NullPointerException, which is logged rather than propagated.
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(405, builder.build());
        } catch (NullPointerException ne) {
            VpnLogger.errorWithException("Failed to display notification", ne);
        }
    }

    // Debug purpose, show dialog for fsm events
    public static void showFsmEventsDialog(Activity context) {
        // Joins every EventType constant into one string; for example, two constants A and B give
        // "[A, B]".
        String eventsStr = Arrays.toString(TunnelEventsContract.EventType.values());
        // remove '[' and ']'
        eventsStr = eventsStr.replaceAll("^.|.$", "");
        // Stripping the first and last characters turns "[A, B]" into "A, B", which splits into
        // {"A", "B"}. Each piece is an exact constant name, so valueOf can map it back in the
        // handler.
        final String[] eventNames = eventsStr.split(", ");
        // append extra fsm events
        String[] fsmEvents = new String[] {
            "DISCONNECT/NETWORK_DOWN/NETWORK_UP",
            "NETWORK_DOWN/NETWORK_UP"
        };
        // The two combined entries come after the enum names, so their indices start at
        // eventNames.length; the selection handler depends on this order.
        String[] events = ArrayUtils.concat(eventNames, fsmEvents);

        // autoDismiss(false) keeps the list open after a tap, so several events can be posted in a
        // row.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("FSM Events")
                .items(events)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                    {
                        // Rows within the enum range map straight back to a constant through their
                        // text. For example, with 10 constants, rows 0 to 9 each post one event
                        // and row 10 is the first combined entry.
                        if(which < eventNames.length)
                        {
                            TunnelEventsContract.Event fsmEvent =
                                    TunnelEventsContract.obtain(TunnelEventsContract.EventType.valueOf((String) text));
                            StateStore.getInstance().getEventSender().postEvent(fsmEvent);
                        }
                        else // fsm events
                        {
                            // Offset 0 posts disconnect notification, network down and network up,
                            // in that order; offset 1 posts only network down and then network up.
                            switch (which - eventNames.length)
                            {
                                case 0:
                                {
                                    TunnelEventsContract.Event disconnectFsmEvent =
                                            TunnelEventsContract.obtain(
                                                    TunnelEventsContract.EventType.DISCONNECT_NOTIFICATION);
                                    StateStore.getInstance().getEventSender().postEvent(disconnectFsmEvent);
                                    TunnelEventsContract.Event networkDownFsmEvent =
                                            TunnelEventsContract.obtain(
                                                    TunnelEventsContract.EventType.NETWORK_DOWN);
                                    StateStore.getInstance().getEventSender().postEvent(networkDownFsmEvent);
                                    TunnelEventsContract.Event networkUpFsmEvent =
                                            TunnelEventsContract.obtain(
                                                    TunnelEventsContract.EventType.NETWORK_UP);
                                    StateStore.getInstance().getEventSender().postEvent(networkUpFsmEvent);
                                    break;
                                }
                                case 1:
                                {
                                    TunnelEventsContract.Event networkDownFsmEvent =
                                            TunnelEventsContract.obtain(
                                                    TunnelEventsContract.EventType.NETWORK_DOWN);
                                    StateStore.getInstance().getEventSender().postEvent(networkDownFsmEvent);
                                    TunnelEventsContract.Event networkUpFsmEvent =
                                            TunnelEventsContract.obtain(
                                                    TunnelEventsContract.EventType.NETWORK_UP);
                                    StateStore.getInstance().getEventSender().postEvent(networkUpFsmEvent);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                })
                .autoDismiss(false);

        builder.show();
    }

    // Debug purpose, show dialog for fsm notifications
    public static void showFsmNotificationDialog(Activity context) {

        // Row order is the contract with the branches in onSelection: indices 0 to 3 map to the
        // no-profile, no-app, plain service and no-internet notifications.
        String[] notifications = new String[]{"No profile",
            "No app installed",
            "Service notification",
            "No internet"};

        // Like the events dialog, the list stays open after a tap so more notifications can be
        // triggered.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("FSM Events")
                .items(notifications)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                    {
                        if (which == 0)
                        {
                            // Row 0 uses the separate no-profile helper with false as its second
                            // argument; the other rows all go through showServiceNotification,
                            // each with a different text.
                            GeneralUtil.showNoProfileNotification(BaseSdkApplication.getAppContext()
                                    .getString(R.string.noti_tunnel_fsm_service_text_no_profile), false);
                        }
                        else if (which == 1)
                        {
                            GeneralUtil.showServiceNotification(BaseSdkApplication.getAppContext()
                                    .getString(R.string.noti_tunnel_fsm_service_text_profile_no_app_installed));
                        }
                        else if (which == 2)
                        {
                            GeneralUtil.showServiceNotification(BaseSdkApplication.getAppContext()
                                .getString(R.string.noti_tunnel_fsm_service_text));
                        }
                        else if (which == 3)
                        {
                            GeneralUtil.showServiceNotification(BaseSdkApplication.getAppContext()
                                    .getString(R.string.noti_tunnel_fsm_service_text_profile_no_internet));
                        }
                    }
                })
                .autoDismiss(false);

        builder.show();
    }

    /**
     * Show profiles using {@link MaterialDialog} with single choice selection.
     *
     * @param context           Context
     * @param profileNameList   List of String containing the profile names.
     * @param listener          callback to update the underlying profile list.
     * @param previouslySelectedIndex   previously selected index
     */
    public static void showProfilesDialog(Context context, List<String> profileNameList, MaterialDialog.ListCallbackSingleChoice listener,
                                          int previouslySelectedIndex) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.menu_str_profiles);

        builder.items(profileNameList);
        // The row at previouslySelectedIndex starts out checked, and listener receives the user's
        // choice; auto-dismiss then closes the dialog.
        builder.itemsCallbackSingleChoice(previouslySelectedIndex, listener);
        builder.autoDismiss(true);

        builder.show();
    }

    /**
     * Gets display info
     *
     * @return a string in format of display metrics and density
     */
    public static String getDisplayInfo(Activity activity) {
        // Metrics come from the activity's default display, so the result describes the screen the
        // activity is shown on.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        StringBuilder info = new StringBuilder(metrics.toString());
        info.append(", densityDpi: ");
        // Only the listed standard buckets get a name, and any other density, such as 420, falls
        // through to UNKNOWN. The numeric value is always appended, so DENSITY_XXHIGH gives "...,
        // densityDpi: xxhdpi (480)".
        switch (metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                info.append("ldpi");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                info.append("mdpi");
                break;
            case DisplayMetrics.DENSITY_TV:  //213
                info.append("DENSITY_TV");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                info.append("hdpi");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                info.append("xhdpi");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                info.append("xxhdpi");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                info.append("xxxhdpi");
                break;
            default:
                info.append("UNKNOWN");
        }

        return info.append(" (")
                .append(metrics.densityDpi)
                .append(")")
                .toString();
    }

    /**
     * Builds a multi-attachment send intent for log files and returns it without starting it; the
     * caller launches it.
     */
    public static Intent createEmailIntent(Resources resources, List<String> files)
    {
        ArrayList<Uri> uris = new ArrayList<>();

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.act_email_subject));

        ClipData uriClipData;
        // convert from paths to Android friendly Parcelable Uri's
        if (files!= null && !files.isEmpty())
        {
            // The clip data label is the subject and its first item is the attached-file text.
            // Each attached Uri is added as a further item, so the read grant below covers it.
            uriClipData = ClipData.newPlainText(resources.getString(R.string.act_email_subject),
                    resources.getString(R.string.act_email_text_log_file_attached));
            for (String file : files)
            {
                // Paths that fail GeneralUtil.isLogFile or do not exist on disk are skipped
                // silently. If every path is skipped, the stream list is empty but the
                // attached-file text is still used.
                if (GeneralUtil.isLogFile(file))
                {
                    File fileIn = new File(file);
                    if (fileIn.exists())
                    {
                        // FileProvider turns the app-private path into a content Uri under this
                        // authority. The file must lie under a path that this provider exposes, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri tmp = FileProvider.getUriForFile(BaseSdkApplication.getAppContext(),
                                "com.lanrilor.tunnel.provider",
                                fileIn);
                        uris.add(tmp);
                        uriClipData.addItem(new ClipData.Item(tmp));
                    }
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The flag lets the receiving app read the content Uris it is given with this intent.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.act_email_text_log_file_attached));
        }else{
            // Null or empty input produces a text-only message with no stream extra and no grant
            // flag.
            emailIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.act_email_text_no_log_file_attached));

            uriClipData = ClipData.newPlainText(resources.getString(R.string.act_email_subject),
                    resources.getString(R.string.act_email_text_no_log_file_attached));
        }
        emailIntent.setType("text/plain");
        emailIntent.setClipData(uriClipData);

        return emailIntent;
    }
}
