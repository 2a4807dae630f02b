/*
 * Gives ViewPager2 its pages from a caller-built list of list_sort fragments, returning the
 * instance stored at each position and using the list size as the page count.
 */
package com.melsatra.comiccms.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melsatra.comiccms.list.list_sort;

import java.util.List;

public class sortadapter extends FragmentStateAdapter {
    private List<list_sort> listSorts;
    public sortadapter(@NonNull FragmentActivity fragmentActivity, List<list_sort> listSorts) {
        super(fragmentActivity);
        this.listSorts = listSorts;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position is expected to be below getItemCount, and the list is only read here.
        return listSorts.get(position);
    }

    @Override
    public int getItemCount() {
        return listSorts.size();
    }
}
