/*
 * Draws a vertical timeline of content entries, one row per entry. Each row has connector lines, a
 * start-end time range, a text, a formatted duration and an optional rounded image. The connector
 * lines depend on the row's position in the list, so the first and last rows change their lines
 * only when they are rebound.
 */
package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.ContentBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TimelineAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ContentBean> contents;
    /**
     * Every row's image shares this transform, and the radius comes from the height_common_21
     * dimension.
     */
    private RoundedCornersTransformation cornerTransform;

    public TimelineAdapter(Context context, List<ContentBean> contents) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.contents = contents;
        cornerTransform = new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.height_common_21), 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimelineHolder(inflater.inflate(R.layout.item_content_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TimelineHolder timelineHolder = (TimelineHolder) holder;
        ContentBean bean = contents.get(position);
        if (bean == null) return;
        // The first row hides its upper line and only the last row shows its lower line; with a
        // single entry, both rules apply to the same row.
        timelineHolder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        timelineHolder.bottomLine.setVisibility(position == contents.size()-1 ? View.VISIBLE : View.GONE);
        // Takes the second space-separated part of each time, so a begin of '<day> 09:30' and an
        // end of '<day> 10:15' give '09:30-10:15'. A value with no space, or a null value, throws;
        // the exception is caught and logged, and the label keeps whatever text it had.
        try {
            timelineHolder.startEndText.setText(bean.getBeginTime().split(" ")[1] + "-" + bean.getEndTime().split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timelineHolder.picName.setText(bean.getLogContent());
        timelineHolder.picTime.setText(AppUtils.formatDuration(bean.getDuration()));
        // Types 0 and 1, or an empty content URL, hide the image. Anything else shows it with
        // rounded corners and opens the image pager for the same URL on tap.
        if (bean.getpType() == 0 || bean.getpType() == 1 || ViewUtil.isEmpty(bean.getUserGenContent())) {
            timelineHolder.picImage.setVisibility(View.GONE);
        } else {
            timelineHolder.picImage.setVisibility(View.VISIBLE);
            ImageLoader.loadWithTransform(context, timelineHolder.picImage, bean.getUserGenContent(), cornerTransform);
            timelineHolder.picImage.setOnClickListener(v -> {
                ActivityNavigator.startImagePagerActivity(context, bean.getUserGenContent());
            });
        }
    }

    class TimelineHolder extends RecyclerView.ViewHolder {

        private View topLine;
        private View bottomLine;
        private TextView startEndText;
        private ImageView picImage;
        private TextView picName;
        private TextView picTime;

        public TimelineHolder(@NonNull View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            startEndText = itemView.findViewById(R.id.start_end_tv);
            picImage = itemView.findViewById(R.id.pic_image);
            picName = itemView.findViewById(R.id.pic_name);
            picTime = itemView.findViewById(R.id.pic_time);
        }
    }
}
