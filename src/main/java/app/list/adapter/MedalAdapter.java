/*
 * Lists medals in a RecyclerView. Each row shows the medal's name and the medal's image, loaded
 * from its URL into a circular image view.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.MedalBean;
import com.github.siyamed.shapeimageview.CircularImageView;

import app.util.ImageLoader;

import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only read, by index and by size; the adapter never changes it.
     */
    private List<MedalBean> medals;

    public MedalAdapter(Context context, List<MedalBean> medals) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.medals = medals;
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MedalViewHolder(inflater.inflate(R.layout.xz_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MedalViewHolder viewHolder = (MedalViewHolder) holder;
        MedalBean medalBean = medals.get(position);
        viewHolder.progressText.setText(medalBean.getMedalName());
        // The icon is loaded again on every bind, so a recycled row shows the image for its
        // current medal.
        ImageLoader.load(context, viewHolder.icon, medalBean.getMedalImageUrl());
    }

    class MedalViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView icon;
        /**
         * Holds the medal name; binding puts nothing else in it.
         */
        private TextView progressText;

        public MedalViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.xz_icon);
            progressText = itemView.findViewById(R.id.xz_pro);
            // The white border is the same for all rows, so it is set once when the holder is
            // created rather than on each bind.
            icon.setBorderColor(Color.parseColor("#ffffff"));
        }
    }
}
