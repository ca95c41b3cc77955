/*
 * Hosts a paged view with two header tabs and a back button, all wired in initViews. Tapping a tab
 * jumps the ViewPager to page 0 or 1 without animation. Each page change recolours the tabs so the
 * selected one is white and the other light grey. The pager's adapter is built from the fragments
 * list, which initViews fills with a single PhotoListFragment.
 */
package com.ralmerix.dev.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralmerix.dev.R;

import app.list.adapter.MediaPagerAdapter;
import app.photolist.PhotoListFragment;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherPHListActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView,pingHuaTab,peiLiaoTab;
    private ViewPager viewPager;
    /**
     * Page list handed to MediaPagerAdapter; its order has to match the tab indices used in
     * onClick and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_teacher_p_h_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image:
                finish();
                break;
            case R.id.my_pinghua:
                // Passing false skips the scroll animation; onPageSelected still fires when the
                // page actually changes and updates the tab colours.
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.my_peiliao:
                viewPager.setCurrentItem(1,false);
                break;
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backView = findViewById(R.id.back_image);
        viewPager = findViewById(R.id.vp_data);
        pingHuaTab = findViewById(R.id.my_pinghua);
        peiLiaoTab = findViewById(R.id.my_peiliao);
        backView.setOnClickListener(this);
        pingHuaTab.setOnClickListener(this);
        peiLiaoTab.setOnClickListener(this);

        fragments.add(new PhotoListFragment());
        MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first tab; every other position highlights the second.
                if(position == 0){
                    pingHuaTab.setTextColor(Color.parseColor("#ffffff"));
                    peiLiaoTab.setTextColor(Color.parseColor("#D6D6D6"));
                }else {
                    pingHuaTab.setTextColor(Color.parseColor("#D6D6D6"));
                    peiLiaoTab.setTextColor(Color.parseColor("#ffffff"));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }
}
