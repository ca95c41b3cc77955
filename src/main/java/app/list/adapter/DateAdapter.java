/*
 * Renders calendar days from DataBean entries. An entry with empty day text stays in the list but
 * is hidden with GONE. Any other entry shows its text, a today or ordinary day image with a tint,
 * and opens the date detail screen with its upload data when tapped.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.DataBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.util.ViewUtil;

import java.util.List;

public class DateAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<DataBean> days;
    private Context context;

    public DateAdapter(Context context, List<DataBean> days) {
        inflater = LayoutInflater.from(context);
        this.days = days;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayViewHolder(inflater.inflate(R.layout.item_date_detail_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DayViewHolder viewHolder = (DayViewHolder) holder;
        DataBean dataBean = days.get(position);
        // A blank slot is hidden rather than dropped, so getItemCount still counts it and
        // positions still index straight into days.
        if (ViewUtil.isEmpty(dataBean.getDay_txt())) {
            viewHolder.itemView.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled holder may have been hidden for
            // an earlier blank entry.
            viewHolder.itemView.setVisibility(View.VISIBLE);

            viewHolder.dayText.setText(dataBean.getDay_txt());
            // Today gets its own drawable; every other day shares one image and differs only by
            // the tint set below.
            viewHolder.dayImage.setImageResource(dataBean.isToday() ? R.drawable.date_today_image : R.drawable.date_day_image);

            // Only days other than today get a tint here: orange when isRed, grey otherwise. Today
            // clears the tint a recycled holder may carry.
            if (!dataBean.isToday()) {
                if (dataBean.isRed()) {
                    viewHolder.dayImage.setColorFilter(Color.parseColor("#f07950"));
                } else {
                    viewHolder.dayImage.setColorFilter(Color.parseColor("#ADADAD"));
                }
            } else {
                viewHolder.dayImage.clearColorFilter();
            }

            // The listener is bound again on each bind, so a recycled row opens the detail for its
            // current entry and not the one it showed before.
            viewHolder.itemView.setOnClickListener(v -> {
                ActivityNavigator.startDateDetailActivity(context, dataBean.getUploadBackData());
            });
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private ImageView dayImage;

        /**
         * Views are looked up once here and reused on every bind.
         */
        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.top_tv);
            dayImage = itemView.findViewById(R.id.top_image);
        }
    }
}
