package com.melsatra.comiccms.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melsatra.comiccms.R;

/**
 * One page of the home tabs; main finds its lists in getView() and shows one of its sections.
 */
public class list_sort extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching. main finds its lists through getView(), so they exist only
        // after this has run.
        return inflater.inflate(R.layout.fragment_list_sort, container, false);
    }
}
