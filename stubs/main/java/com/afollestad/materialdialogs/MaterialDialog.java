// Stand-in for material-dialogs' MaterialDialog (com.afollestad.material-dialogs:core 0.9.x). Its
// 0.9 builds need the old support library, which no registry here serves, and 2.x/3.x have another
// API. It holds the builder members and callbacks the tunnel's screens call and hands the dialog to
// the platform's AlertDialog: a message with one button, or a plain or single-choice list. A list
// pick closes the dialog only with autoDismiss on.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import java.util.Collection;

public class MaterialDialog
{
    public interface SingleButtonCallback
    {
        void onClick(MaterialDialog dialog);
    }

    public interface ListCallback
    {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Returns true to accept the selection. */
    public interface ListCallbackSingleChoice
    {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final AlertDialog dialog;

    private MaterialDialog(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public static class Builder
    {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence[] items;
        private int backgroundColor;
        private int titleColor;
        private int contentColor;
        private int positiveColor;
        private boolean autoDismiss = true;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private SingleButtonCallback onPositive;
        private ListCallback listCallback;
        private ListCallbackSingleChoice singleChoiceCallback;
        private int selectedIndex = -1;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder title(CharSequence title)
        {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes)
        {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content)
        {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText)
        {
            this.positiveText = positiveText;
            return this;
        }

        public Builder backgroundColorRes(int colorRes)
        {
            backgroundColor = context.getColor(colorRes);
            return this;
        }

        public Builder titleColorRes(int colorRes)
        {
            titleColor = context.getColor(colorRes);
            return this;
        }

        public Builder contentColorRes(int colorRes)
        {
            contentColor = context.getColor(colorRes);
            return this;
        }

        public Builder positiveColorRes(int colorRes)
        {
            positiveColor = context.getColor(colorRes);
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss)
        {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener cancelListener)
        {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback)
        {
            onPositive = callback;
            return this;
        }

        public Builder items(CharSequence... items)
        {
            this.items = items;
            return this;
        }

        public Builder items(Collection<? extends CharSequence> items)
        {
            return items(items.toArray(new CharSequence[0]));
        }

        public Builder itemsCallback(ListCallback callback)
        {
            listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback)
        {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        private static CharSequence colored(CharSequence text, int color)
        {
            if (text == null || color == 0)
            {
                return text;
            }
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }

        public MaterialDialog show()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(colored(title, titleColor))
                    .setCancelable(cancelable)
                    .setOnCancelListener(cancelListener);
            if (content != null)
            {
                builder.setMessage(colored(content, contentColor));
            }
            if (items != null && singleChoiceCallback != null)
            {
                builder.setSingleChoiceItems(items, selectedIndex, null);
            }
            else if (items != null)
            {
                builder.setItems(items, null);
            }
            final MaterialDialog[] shown = new MaterialDialog[1];
            if (positiveText != null)
            {
                // The platform dialog closes itself after any button press, so here the positive
                // button closes it even with autoDismiss off, unlike material-dialogs, which then
                // keeps it open.
                builder.setPositiveButton(colored(positiveText, positiveColor), (d, which) -> {
                    if (onPositive != null)
                    {
                        onPositive.onClick(shown[0]);
                    }
                });
            }
            AlertDialog alert = builder.create();
            shown[0] = new MaterialDialog(alert);
            alert.show();
            if (backgroundColor != 0 && alert.getWindow() != null)
            {
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
            ListView list = alert.getListView();
            if (list != null)
            {
                // A pick is reported, and the dialog closes after it only when autoDismiss is on; a
                // single-choice pick is kept only when the callback accepts it.
                list.setOnItemClickListener((parent, view, which, id) -> {
                    boolean accepted = true;
                    if (singleChoiceCallback != null)
                    {
                        accepted = singleChoiceCallback.onSelection(shown[0], view, which, items[which]);
                        if (accepted)
                        {
                            selectedIndex = which;
                        }
                        else if (selectedIndex >= 0)
                        {
                            list.setItemChecked(selectedIndex, true);
                        }
                        else
                        {
                            list.setItemChecked(which, false);
                        }
                    }
                    else if (listCallback != null)
                    {
                        listCallback.onSelection(shown[0], view, which, items[which]);
                    }
                    if (autoDismiss && accepted)
                    {
                        alert.dismiss();
                    }
                });
            }
            return shown[0];
        }
    }
}
