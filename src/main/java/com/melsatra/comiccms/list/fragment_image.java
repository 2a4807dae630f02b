/*
 * Shows a page of the image pager by inflating the fragment_image layout without attaching it to
 * the container, because the fragment manager attaches the returned view itself.
 */
package com.melsatra.comiccms.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melsatra.comiccms.R;

/**
 * A page of imgpgvwadapter.
 */
public class fragment_image extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }
}
