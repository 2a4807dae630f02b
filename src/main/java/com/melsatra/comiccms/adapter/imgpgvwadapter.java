/*
 * Gives ViewPager2 its pages from a caller-built list of fragment_image fragments, using the list
 * size as the page count.
 */
package com.melsatra.comiccms.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melsatra.comiccms.list.fragment_image;

import java.util.List;

public class imgpgvwadapter extends FragmentStateAdapter {
    private List<fragment_image> fragmentImages;
    public imgpgvwadapter(@NonNull FragmentActivity fragmentActivity, List<fragment_image> fragmentImages) {
        super(fragmentActivity);
        this.fragmentImages = fragmentImages;

    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // No fragment is created here: the instance already stored at this index is returned.
        return fragmentImages.get(position);

    }

    @Override
    public int getItemCount() {
        return fragmentImages.size();
    }
}
