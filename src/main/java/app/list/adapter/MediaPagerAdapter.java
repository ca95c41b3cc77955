/*
 * Serves a fixed list of fragments to a ViewPager by position, and the page count is the list
 * size.
 */
package app.list.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MediaPagerAdapter(@NonNull FragmentManager fm, List<Fragment> items) {
        super(fm);
        fragments = items;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance each time, so the list must hold one fragment per
        // page.
        return fragments.get(position);
    }
}
