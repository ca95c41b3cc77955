/*
 * Feeds a RecyclerView with an optional header row of followed users, then one card per live
 * stream. When the user list is non-empty, position 0 is the header and every card position shifts
 * by one, so getItemViewType, getItemCount and onBindViewHolder must agree on that offset. The
 * header shows at most five avatars and opens the user list on tap. Each card loads its cover with
 * rounded corners, shows viewer count, host and title, and opens the live player for that stream.
 * Both lists are held by reference, so callers change them and then notify the adapter.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.LiveListDataBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.github.siyamed.shapeimageview.CircularImageView;

import app.util.ImageLoader;
import app.util.ViewUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class LiveListAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UserDetail> users;
    private List<LiveListDataBean> lives;
    private RoundedCornersTransformation cornerTransform;
    /**
     * Card cover height in pixels, computed once from the screen width and applied to each card
     * holder when that holder is created.
     */
    private int imageHeight;

    public LiveListAdapter(Context context, List<UserDetail> users, List<LiveListDataBean> lives) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.users = users;
        this.lives = lives;
        // One transform is shared by every card cover, with the corner radius taken from the
        // height_common_10 dimension.
        cornerTransform = new RoundedCornersTransformation(this.context, this.context.getResources().getDimensionPixelSize(R.dimen.height_common_10), 0);
        // Worked example: a width of 1080px, with 45dp as 135px, gives (1080-135)/2 = 472 after
        // integer division, then 472*480/330 = 686px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // half of the width minus margins, scaled to a 330:480 aspect ratio
        imageHeight = (displayMetrics.widthPixels - ViewUtil.dpToPx(45)) / 2 * 480 / 330;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and exists only at position 0 when users is non-empty; every other
        // row is type 2.
        return users.size() > 0 && position == 0 ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) return new LiveHeadHolder(inflater.inflate(R.layout.item_live_head_layout, parent, false));
        else return new LiveDetailHolder(inflater.inflate(R.layout.item_live_detail_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // The extra row is the header. With no users the count is just the number of streams, so
        // empty users and empty lives give zero rows.
        if (users.size() > 0) return lives.size() + 1;
        else return lives.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (users.size() > 0) {
            if (position == 0) {
                LiveHeadHolder headHolder = (LiveHeadHolder) holder;
                // The holder may be reused, so old avatars are cleared before the row is rebuilt.
                headHolder.userList.removeAllViews();
                for (int i=0; i<users.size(); i++) {
                    UserDetail user = users.get(i);
                    View itemView = inflater.inflate(R.layout.item_user_detail_layout, headHolder.userList, false);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    // Every avatar after the first gets a 7dp gap on its left.
                    if (i > 0) lp.leftMargin = ViewUtil.dpToPx(7);
                    itemView.setLayoutParams(lp);
                    CircularImageView userIcon = itemView.findViewById(R.id.user_icon);
                    TextView userName = itemView.findViewById(R.id.user_name);
                    userIcon.setBorderColor(Color.parseColor("#ffffff"));
                    ImageLoader.loadCircle(context, userIcon, user.getAvatar());
                    userName.setText(user.getNickname());
                    headHolder.userList.addView(itemView);
                    // The check comes after adding, so indices 0 to 4 are shown: at most five
                    // users, and eight users still give five avatars.
                    if (i >= 4) break;
                }
                headHolder.itemView.setOnClickListener(v -> {
                    ActivityNavigator.startUserListActivity(context);
                });
            } else {
                LiveDetailHolder detailHolder = (LiveDetailHolder) holder;
                // Shift by one to skip the header row, so position 1 binds lives[0].
                LiveListDataBean bean = lives.get(position - 1);
                ImageLoader.loadWithTransform(context, detailHolder.liveImage, bean.getvPhoto(), cornerTransform);
                detailHolder.watchNum.setText("" + bean.getUserNum());
                ImageLoader.loadCircle(context, detailHolder.masterAvatar, bean.getMasterAvatar());
                detailHolder.masterName.setText(bean.getMasterNickname());
                detailHolder.liveName.setText(bean.getName());
                // The listener captures this bind's bean and replaces any listener from an earlier
                // bind of the same holder.
                detailHolder.itemView.setOnClickListener(v -> ActivityNavigator.startLivePullActivity(context,
                        bean.getId(), bean.getMasterAvatar(), bean.getMasterNickname(), bean.getvPhoto()));
            }
        } else {
            LiveDetailHolder detailHolder = (LiveDetailHolder) holder;
            // With no header, adapter positions map directly onto lives.
            LiveListDataBean bean = lives.get(position);
            ImageLoader.loadWithTransform(context, detailHolder.liveImage, bean.getvPhoto(), cornerTransform);
            detailHolder.watchNum.setText("" + bean.getUserNum());
            ImageLoader.loadCircle(context, detailHolder.masterAvatar, bean.getMasterAvatar());
            detailHolder.masterName.setText(bean.getMasterNickname());
            detailHolder.liveName.setText(bean.getName());
            detailHolder.itemView.setOnClickListener(v -> ActivityNavigator.startLivePullActivity(context,
                    bean.getId(), bean.getMasterAvatar(), bean.getMasterNickname(), bean.getvPhoto()));
        }
    }

    class LiveHeadHolder extends RecyclerView.ViewHolder {
        private LinearLayout userList;
        public LiveHeadHolder(@NonNull View itemView) {
            super(itemView);
            TextView moreFollow = itemView.findViewById(R.id.more_follow);
            userList = itemView.findViewById(R.id.user_list);
        }
    }

    class LiveDetailHolder extends RecyclerView.ViewHolder {
        private ImageView liveImage;
        private TextView watchNum;
        private CircularImageView masterAvatar;
        private TextView masterName;
        private TextView liveName;
        public LiveDetailHolder(@NonNull View itemView) {
            super(itemView);
            liveImage = itemView.findViewById(R.id.live_image);
            watchNum = itemView.findViewById(R.id.watch_num);
            masterAvatar = itemView.findViewById(R.id.user_icon);
            masterName = itemView.findViewById(R.id.user_name);
            liveName = itemView.findViewById(R.id.user_desc);
            masterAvatar.setBorderColor(Color.parseColor("#ffffff"));
            // This is an inner class, so it reads the adapter's imageHeight. The height is fixed
            // per holder, not per bind.
            ViewGroup.LayoutParams layoutParams = liveImage.getLayoutParams();
            layoutParams.height = imageHeight;
            liveImage.setLayoutParams(layoutParams);
        }
    }
}
