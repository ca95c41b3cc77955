/*
 * Lists media records like the grid adapter, but for managing them: a tap opens the upload screen
 * for the record, and a long press asks for confirmation and then asks the server to remove it.
 * DeletePhCallback handles the removal reply and reads this adapter's context and items. Those two
 * fields are therefore package-private, and the list must be the same one the RecyclerView shows.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.PHDetailBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.net.api.ApiService;
import app.util.AppUtils;
import app.util.ImageLoader;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MediaManageAdapter extends RecyclerView.Adapter {

    /**
     * DeletePhCallback reads this for its toast and its list removal.
     */
    Context context;
    private LayoutInflater inflater;
    List<PHDetailBean> items;

    public MediaManageAdapter(Context context, List<PHDetailBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        new RoundedCornersTransformation(this.context, this.context.getResources().getDimensionPixelSize(R.dimen.height_common_8), 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaManageHolder(inflater.inflate(R.layout.item_ph_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MediaManageHolder mediaHolder = (MediaManageHolder) holder;
        // Declared final so the listeners below capture the record bound here.
        final PHDetailBean bean = items.get(position);

        // Type 0 loads the URL directly; other types load it with a fixed query suffix appended.
        if (bean.getMediaType() == 0) {
            ImageLoader.load(context, mediaHolder.icon, bean.getMediaUrl());
        } else {
            ImageLoader.load(context, mediaHolder.icon, bean.getMediaUrl() + "?vframe/jpg/offset/1");
        }

        mediaHolder.title.setText(bean.getTitle());
        // Statuses 0 and 1 share the first label; 2 and 3 get their own.
        if (bean.getAuditStatus() == 0 || bean.getAuditStatus() == 1) {
            mediaHolder.type.setText("待评");
        } else if (bean.getAuditStatus() == 2) {
            mediaHolder.type.setText("已评");
        } else if (bean.getAuditStatus() == 3) {
            mediaHolder.type.setText("完成");
        }
        mediaHolder.time.setText(AppUtils.toMonthDay(bean.getCreate_time()));

        mediaHolder.itemView.setOnClickListener(view ->
                ActivityNavigator.startUploadPHActivity(context, bean.getUmId()));
        // Showing or confirming the dialog removes nothing; the row leaves the list only once the
        // server reply reports success.
        mediaHolder.itemView.setOnLongClickListener(v -> {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("确认删除此条信息吗？")
                    .setPositiveButton("确认", (dialog, which) -> {
                        // Each confirmation gets a new callback carrying this row's bean, so the
                        // reply removes that exact record even if positions shift meanwhile.
                        ApiService.removeUmRecord(bean.getUmId(),
                                new DeletePhCallback(this, BaseBean.class, context, bean));
                    })
                    .setNegativeButton("取消", null).show();
            // AlertDialog returns its buttons only after it is shown, so the colours are set after
            // show().
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#f33780"));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#f33780"));
            // Consumed, so releasing the press does not also open the item.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MediaManageHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title, type, time;
        public MediaManageHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            type = itemView.findViewById(R.id.item_type);
            time = itemView.findViewById(R.id.item_time);
        }
    }
}
