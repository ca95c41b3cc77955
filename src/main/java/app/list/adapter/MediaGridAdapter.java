/*
 * Shows a grid of media records, each with a thumbnail, title, review-status label and creation
 * day, and opens the teacher detail screen for a record on tap. Every row uses the same layout and
 * binds straight from the list at its position.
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
import com.ralmerix.dev.bean.PHDetailBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.util.AppUtils;
import app.util.ImageLoader;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MediaGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PHDetailBean> items;

    public MediaGridAdapter(Context context, List<PHDetailBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        new RoundedCornersTransformation(this.context, this.context.getResources().getDimensionPixelSize(R.dimen.height_common_8), 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaGridHolder(inflater.inflate(R.layout.item_ph_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MediaGridHolder gridHolder = (MediaGridHolder) holder;
        final PHDetailBean bean = items.get(position);

        // Media type 0 loads the media URL as it is; any other type appends a fixed query string
        // to the same URL before loading.
        if (bean.getMediaType() == 0) {
            ImageLoader.load(context, gridHolder.icon, bean.getMediaUrl());
        } else {
            ImageLoader.load(context, gridHolder.icon, bean.getMediaUrl() + "?vframe/jpg/offset/1");
        }

        gridHolder.title.setText(bean.getTitle());
        // Statuses 0 and 1 share one label, while 2 and 3 each have their own; any other value
        // sets no text here.
        if (bean.getAuditStatus() == 0 || bean.getAuditStatus() == 1) {
            gridHolder.type.setText("待评");
        } else if (bean.getAuditStatus() == 2) {
            gridHolder.type.setText("已评");
        } else if (bean.getAuditStatus() == 3) {
            gridHolder.type.setText("完成");
        }
        // Creation time is shown as AppUtils.toMonthDay formats it.
        gridHolder.time.setText(AppUtils.toMonthDay(bean.getCreate_time()));

        // The listener is set on every bind and captures this row's bean. A reused holder
        // therefore opens the record it now shows, keyed by its umId.
        gridHolder.itemView.setOnClickListener(v ->
                ActivityNavigator.startTeacherPHDetailActivity(context, bean.getUmId()));
    }

    class MediaGridHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title, type, time;

        public MediaGridHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            type = itemView.findViewById(R.id.item_type);
            time = itemView.findViewById(R.id.item_time);
        }
    }
}
