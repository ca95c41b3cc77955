/*
 * Shows a list of playback records, one row per BackPlayBean. Every row gets the same cover image,
 * loaded from the single URL given to the constructor, and a two-line text built from the record's
 * begin and end times.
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
import com.ralmerix.dev.bean.BackPlayBean;

import app.util.ImageLoader;

import java.util.List;

public class BackPlayAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BackPlayBean> videos;
    /**
     * One cover URL shared by all rows; it is never read from the beans.
     */
    private String imageUrl;

    public BackPlayAdapter(Context context, List<BackPlayBean> videos, String imageUrl) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.videos = videos;
        this.imageUrl = imageUrl;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_video_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        // The cover is loaded again on every bind, even though the URL is the same for every
        // position.
        ImageLoader.load(context, viewHolder.cover, imageUrl);
        BackPlayBean bean = videos.get(position);
        // Two labelled lines, begin time first and end time second, split by a newline; string
        // concatenation prints a null time as "null".
        viewHolder.description.setText("开始时间："+bean.getBeginTime()+"\n结束时间："+bean.getEndTime());
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView description;

        /**
         * Both views are looked up once per holder, so binding only has to set their content.
         */
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.video_image);
            description = itemView.findViewById(R.id.video_desc);
        }
    }
}
