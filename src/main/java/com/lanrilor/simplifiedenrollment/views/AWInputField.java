/*
 * Compound input widget that inflates an EditText inside a TextInputLayout and a FrameLayout, then
 * forwards hint, input type, length, enablement and listener setters to those inner views.
 * Choosing a password input mode marks the field as a password. If the XML attribute disabling
 * clipboard copy-out was true, it also installs a selection action-mode callback that strips every
 * context-menu item except paste and select all. showBiometricIcon creates a biometric ImageView
 * lazily, and only for password fields with the biometric toggle enabled; hideBiometricIcon hides
 * it again. The inner views are looked up in onFinishInflate, so any method that uses them needs
 * that call to have run first.
 */
package com.lanrilor.simplifiedenrollment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.lanrilor.core.Drawables;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.StyleableIds;
import com.lanrilor.util.AppLogger;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashSet;

@Keep
public class AWInputField extends LinearLayout {

    /**
     * Log tag for the invalid-mode and biometric warnings.
     */
    private final String TAG = "AWInputField";
    /**
     * Ids of the menu items kept during text selection; only built when copy-out is disabled,
     * otherwise null.
     */
    private HashSet<Integer> menuOptions;
    /**
     * Read from the XML attribute at construction; false when no attributes were given or the
     * attribute is absent.
     */
    private boolean disableClipboardCopyOut;

    /**
     * Set by setInputMode, true for the three password modes and false for the others;
     * showBiometricIcon requires it.
     */
    private boolean isPassword;
    /**
     * Set by enableBiometricToggle; it and isPassword must both be true for the biometric icon to
     * appear.
     */
    private boolean enableBiometricToggle;

    /**
     * Inner views, null until onFinishInflate finds them by id.
     */
    EditText editText;
    TextInputLayout inputLayout;
    FrameLayout baseLayout;
    /**
     * Created on the first successful showBiometricIcon call and reused afterwards; null before
     * that.
     */
    private ImageView cdImageView;

    /**
     * This constructor reads no attributes, so copy-out stays enabled and menuOptions stays null.
     */
    public AWInputField(final Context context) {
        super(context);
        createView(context);
    }

    public AWInputField(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        createView(context, attrs);
    }

    public AWInputField(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        createView(context, attrs);
    }

    public AWInputField(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createView(context, attrs);
    }

    private void createView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout as children of this view.
        inflater.inflate(Layouts.inputFieldLayout, this);
    }

    private void createView(final Context context, final AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(Layouts.inputFieldLayout, this);
        if (attrs != null) {
            // The styleable attributes are read here, and recycle afterwards returns the
            // TypedArray once the value is taken.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.inputFieldAttrs);
            disableClipboardCopyOut = a.getBoolean(StyleableIds.disableClipboardCopyOutIndex, false);
            // The allowed-item set is only built when copy-out is disabled, matching the only path
            // that installs removeCopyFromMenu.
            if(disableClipboardCopyOut)
                initializeContextMenuOptions();
            a.recycle();
        }
    }

    private void disableCopyOutInContextMenu() {

        // Action-mode creation still proceeds by returning true, and each prepare pass filters the
        // menu; returning false from clicks leaves item handling to the default.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

               removeCopyFromMenu(menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    //This method sets Paste and Select all as the options allowed in the context menu
    private void initializeContextMenuOptions() {
        menuOptions = new HashSet<>();
        menuOptions.add(android.R.id.paste);
        menuOptions.add(android.R.id.selectAll);
    }


    //This method remove Cut/Copy option from context menu
    private void removeCopyFromMenu(Menu menu) {

        // Removing item i shifts later items down, so i and size are decremented to recheck the
        // same index. For cut, copy, paste: cut is removed at 0, copy then sits at 0 and is
        // removed, and paste at 0 is kept.
        for (int i = 0, size = menu.size(); i < size; i++) {
            if (!menuOptions.contains(menu.getItem(i).getItemId())) {     //Remove cut/copy option
                menu.removeItem(menu.getItem(i).getItemId());
                i--;
                size--;
            }
        }
    }

    /**
     * The inner views are bound here, and every method touching editText, inputLayout or
     * baseLayout depends on this having run.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(MenuIds.editText);
        inputLayout = (TextInputLayout) findViewById(MenuIds.inputLayout);
        baseLayout = (FrameLayout) findViewById(MenuIds.baseLayout);
    }

    public void setContentDescription(CharSequence contentDescription) {
        // The description goes to both the inner EditText and this container.
        editText.setContentDescription(contentDescription);
        super.setContentDescription(contentDescription);
    }

    public void setEnabled(boolean enabled) {

        if (!enabled) {
            // Focus is cleared before disabling so the disabled field does not keep it.
            editText.clearFocus();
        }
        editText.setEnabled(enabled);
        inputLayout.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setHint(final String hint) {
        inputLayout.setHint(hint);
    }

    public void setInputMode(INPUT_MODE inputMode) {
        switch (inputMode) {
            // TEXT and ALPHA_NUMERIC share plain text input, so no character restriction separates
            // them here.
            case TEXT:
            case ALPHA_NUMERIC:
                isPassword = false;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case PASSWORD_TEXT:
            case PASSWORD_ALPHA_NUMERIC:
                isPassword = true;
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Without the copy-out attribute the case ends here; otherwise the restricting
                // action-mode callback is installed.
                if(!disableClipboardCopyOut)
                    break;
                disableCopyOutInContextMenu();
                break;
            case NUMERIC:
                isPassword = false;
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            // The numeric password variant uses the number class with password variation, so
            // digits are masked.
            case PASSWORD_NUMERIC:
                isPassword = true;
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                if(!disableClipboardCopyOut)
                    break;
                disableCopyOutInContextMenu();
                break;
            default:
                // Only reached for an enum constant not listed above; input type and isPassword
                // are left unchanged.
                AppLogger.warnWithTag(TAG,"invalid input mode");
                break;
        }
    }

    public void setMaxLength(int length){
        // This replaces any existing input filters with a single length limit; length 10 caps the
        // text at 10 characters.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(filterArray);
    }

    public void setOnBiometricClickListener(OnBiometricClickListener listener){
        // Only an icon that already exists is affected, so calls before the first successful
        // showBiometricIcon are dropped; a null listener clears the click handler.
        if(cdImageView != null){
            cdImageView.setOnClickListener(listener == null ?
                    null :
                    v -> listener.onClick());
        }
    }


    /**
     * Takes an IME options value such as EditorInfo.IME_ACTION_NEXT and applies it to the
     * EditText.
     */
    public void setOnEditorActionListener(final int editorAction) {
        editText.setImeOptions(editorAction);
    }

    public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void enableBiometricToggle(boolean isEnabled){
        // This only records the flag; the icon appears later through showBiometricIcon.
        enableBiometricToggle = isEnabled;
    }

    public EditText getEditText(){
        return editText;
    }

    public Editable getText(){
        return editText.getText();
    }

    public TextInputLayout getTextInputLayout(){
        return inputLayout;
    }

    public void hideBiometricIcon(){
        // GONE frees the icon's layout space; the call does nothing if the icon was never created
        // or is already hidden.
        if(cdImageView != null && cdImageView.getVisibility() == View.VISIBLE){
            cdImageView.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty(){
        // True for null or zero-length text.
        return TextUtils.isEmpty(editText.getText());
    }

    public boolean isPassword(){
        return isPassword;
    }

    public boolean isToggleBiometricEnabled(){
        return enableBiometricToggle;
    }

    public void setPasswordVisibilityToggleEnabled(boolean isEnabled){
        // Delegates to the TextInputLayout's password-visibility toggle.
        inputLayout.setPasswordVisibilityToggleEnabled(isEnabled);
    }

    public void setText(CharSequence text){
        editText.setText(text);
    }

    public boolean showBiometricIcon(){
        // Both flags must hold; otherwise a warning is logged and false returned without touching
        // the icon.
        if(isPassword && enableBiometricToggle){
            if(cdImageView == null){
                // Inflating with attachToRoot false gives the icon baseLayout's layout params, and
                // it is added once explicitly; later calls reuse it.
                cdImageView = (ImageView)LayoutInflater.from(getContext()).inflate(Layouts.biometricIconLayout, baseLayout, false);
                Drawable icon = ContextCompat.getDrawable(getContext(), Drawables.biometricIcon);
                cdImageView.setImageDrawable(icon);
                cdImageView.setContentDescription(getContext().getString(ResourceIdsR.biometricIconDescription));
                baseLayout.addView(cdImageView);
            }
            cdImageView.setVisibility(View.VISIBLE);
            return true;
        }
        AppLogger.warnWithTag(TAG, "cant show biometric. View should be password and enable biometric toggle");
        return false;
    }

    /**
     * PASSWORD_TEXT and PASSWORD_ALPHA_NUMERIC share handling in setInputMode, as do TEXT and
     * ALPHA_NUMERIC.
     */
    public enum INPUT_MODE {TEXT, NUMERIC, ALPHA_NUMERIC, PASSWORD_TEXT, PASSWORD_NUMERIC, PASSWORD_ALPHA_NUMERIC }

    public interface OnBiometricClickListener {
        void onClick();
    }

    public interface OnTextViewAction {
        void onAction(TextView view);
    }

    /**
     * Editor listener that runs the callback on NEXT or GO only while the given action view is
     * VISIBLE.
     */
    public static class NextActionEditorListener implements TextView.OnEditorActionListener {
        AWNextActionView actionView;
        OnTextViewAction listener;

        public NextActionEditorListener(OnTextViewAction listener, AWNextActionView actionView) {
            this.actionView = actionView;
            this.listener = listener;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                if (actionView.getVisibility() == View.VISIBLE) {
                    listener.onAction(v);
                }
                // NEXT and GO are consumed even when the action view is hidden, so the default
                // editor action does not run; other actions return false and keep default
                // handling.
                return true;
            }
            return false;
        }
    }

}
