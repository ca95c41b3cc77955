/*
 * Shows one month as a seven-column calendar grid and marks the days on which the server reports
 * activity. initViews fills the grid for the current month, and picking a month in the date dialog
 * refills it; both go through loadActivityData. That method replaces the shared dataList, pads its
 * front with blank cells, builds a fresh adapter and asks the server for the month's date range. A
 * reply is applied only if the adapter it was requested for is still on screen, so a slow reply
 * for an earlier month cannot mark days of the month now shown.
 */
package com.ralmerix.dev.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.ActivityBean;
import com.ralmerix.dev.bean.ActivityData;
import com.ralmerix.dev.bean.DataBean;

import app.list.adapter.DateAdapter;
import app.net.api.ApiService;
import app.util.ViewUtil;
import app.util.AppUtils;
import app.util.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GrowActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView dateList;
    private TextView dateText, calendarIcon, bottomText;

    /**
     * Holds the month's days, preceded by blank placeholder cells. It is the same list instance
     * the adapter renders, so in-place edits appear after notifyDataSetChanged.
     */
    private List<DataBean> dataList = new ArrayList<>();
    /**
     * Replaced on every load, which is what lets loadActivityData recognise replies that belong to
     * an earlier load.
     */
    private DateAdapter adapter;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_grow);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        dateList = (RecyclerView) findViewById(R.id.date_detail_list);
        bottomText = (TextView) findViewById(R.id.bottom_tv);


        calendarIcon = (TextView) findViewById(R.id.rili_icon);
        dateText = (TextView) findViewById(R.id.back_image_date);
        // The header starts at the current month, in the same year-and-month pattern that the
        // picker callback writes later.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        dateText.setText(formatter.format(System.currentTimeMillis()));

        dateText.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        // Seven columns make each row one week, so the first day lands in the right column only
        // because of the leading placeholders.
        GridLayoutManager manager = new GridLayoutManager(context, 7);
        dateList.setLayoutManager(manager);
        loadActivityData(AppUtils.getCurrentMonthDays());
    }

    private void showDatePicker(){
        final Calendar calendar = Calendar.getInstance();
        //时间选择器
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            final String monthText ;
            // DatePickerDialog reports the month zero-based, so it is shifted by one and padded to
            // two digits: month 2 becomes "03" and month 10 becomes "11".
            if(month < 9){
                monthText = "0"+(month + 1);
            }else{
                monthText = (month + 1)+"";
            }

            final String dayText ;
            if(dayOfMonth <= 9){
                dayText = "0"+dayOfMonth;
            }else{
                dayText = dayOfMonth+"";
            }

            // Only year and month go into the key passed to getMonthDays, so the chosen day does
            // not change which days are loaded.
            final String date = year + "-" + monthText ;
            dateText.setText(year + "年" + monthText + "月");
            loadActivityData(AppUtils.getMonthDays(date));
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 按首日星期在列表前补齐空白格
     */
    private void addLeadingPlaceholders() {

        // With no days there is nothing to align.
        if(dataList.size() == 0) {
            return;
        }

        String curFirstDayWeek = dataList.get(0).getWeek();
        if (ViewUtil.isEmpty(curFirstDayWeek)) {
            return;
        }

        // Maps the first day's label to a count. Any label not listed, including the one weekday
        // missing from the cases, leaves length at -1 and no cell is added.
        int length = -1;

        switch (curFirstDayWeek) {
            case "周一":
                length = 0;
                break;

            case "周二":
                length = 1;
                break;

            case "周三":
                length = 2;
                break;

            case "周四":
                length = 3;
                break;

            case "周五":
                length = 4;
                break;

            case "周六":
                length = 5;
                break;
        }

        // Inserts length + 1 blank DataBean cells at the front. A month whose first day is
        // labelled "周一" gets one cell, and one labelled "周六" gets six.
        switch (length) {

            case 0:
                dataList.add(0, new DataBean());
                break;

            case 1:
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                break;

            case 2:
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                break;

            case 3:
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                break;

            case 4:
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                break;

            case 5:
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                dataList.add(0, new DataBean());
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rili_icon:
                showDatePicker();
                break;

            // Tapping the month header leaves the screen; only the calendar icon opens the picker.
            case R.id.back_image_date:
                onBackPressed();
                break;

        }

    }

    /**
     * Requires a non-empty list, because the first and last entries are read directly to build the
     * query range.
     */
    private void loadActivityData(List<DataBean> data) {
        dataList.clear();
        dataList.addAll(data);
        // The range is read before placeholders are inserted, because blank cells at index 0 would
        // not carry the first day's date.
        String start_date = dataList.get(0).getUploadBackData() + " 00:00:00";
        String end_date = dataList.get(dataList.size() -1).getUploadBackData() + " 23:59:59";
        addLeadingPlaceholders();
        adapter = new DateAdapter(context, dataList);
        dateList.setAdapter(adapter);
        // The icon shows today's day text only when today falls in the loaded month; otherwise it
        // keeps what it showed before.
        for (DataBean dataBean : dataList) {
            if(dataBean.isToday()) {
                calendarIcon.setText(dataBean.getDay_txt());
                break;
            }
        }

        System.out.println(start_date+"------"+end_date);
        DateAdapter requested = adapter;
        // Runs asynchronously. The adapter captured just above identifies which load this reply
        // belongs to.
        ApiService.getActivityData(context, start_date, end_date, json -> {
            // A reply for a month no longer shown is dropped.
            if (requested != adapter) {
                return;
            }
            ActivityData activityData = ApiService.getGson().fromJson(json, ActivityData.class);
            if (activityData.success()) {
                if (activityData.getData() != null) {
                    bottomText.setText(activityData.getData().getResultStr());
                    // Each day is checked against the returned records and stops at the first
                    // equal create_date, so repeated records mark a day only once.
                    for (DataBean dataBean : dataList) {
                        for (ActivityBean activityBean : activityData.getData().getResultData()) {
                            if (activityBean.getCreate_date().equals(dataBean.getUploadBackData())) {
                                dataBean.setRed(true);
                                break;
                            }
                        }

                    }
                }
                // The grid is refreshed on every successful reply, even when it carried no data.
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastWindow(context, activityData.getMessage());
            }
        });

    }

}
