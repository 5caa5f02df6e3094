/*
 * Fragment that only inflates a fixed placeholder layout, passing false so the inflater returns
 * the view without attaching it to the container, which the fragment manager then does itself.
 */
package com.lanrilor.login.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanrilor.core.Layouts;

public class PlaceholderFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.placeholderFragmentLayout, container, false);
    }
}
