/*
 * Shows followed users and recommended users in one RecyclerView. The rows are laid out as the
 * followed users, then one placeholder row, then the recommended users, and three view types map
 * to three holders. Tapping any user row opens that user's detail screen. The follow button on a
 * recommended row sends a follow request, and its FollowCallback calls loadUsers on the activity
 * when the response arrives.
 */
package app.list.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.activity.UserListActivity;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.github.siyamed.shapeimageview.CircularImageView;

import app.net.api.ApiService;
import app.util.ImageLoader;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Package-private so that FollowCallback can call loadUsers on it.
     */
    UserListActivity activity;
    private List<UserDetail> recommendUsers;
    private List<UserDetail> followUsers;

    public UserListAdapter(UserListActivity activity, List<UserDetail> followUsers, List<UserDetail> recommendUsers) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.followUsers = followUsers;
        this.recommendUsers = recommendUsers;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 followed and 3 recommended users, positions 0 and 1 give type 1, position 2 gives
        // type 2 and positions 3 to 5 give type 3. With no recommended users, every row is type 1.
        if (recommendUsers.size() > 0) {
            if (position > followUsers.size()) {
                return 3;
            } else if (position == followUsers.size()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (recommendUsers.size() > 0) {
            // The extra 1 is the placeholder row. It is left out, along with every recommended
            // row, when there are no recommendations.
            return followUsers.size() + recommendUsers.size() + 1;
        } else {
            return followUsers.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new FollowedViewHolder(inflater.inflate(R.layout.item_follow_layout, parent, false));
        } else if (viewType == 2) {
            return new CenterViewHolder(inflater.inflate(R.layout.item_center_layout, parent, false));
        } else {
            return new RecommendViewHolder(inflater.inflate(R.layout.item_unfollow_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position > followUsers.size()) {
            // Subtracting the followed count and the placeholder maps the position into
            // recommendUsers. With 2 followed users, position 4 reads index 4 - 2 - 1 = 1.
            UserDetail recommendUser = recommendUsers.get(position - followUsers.size() - 1);
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            ImageLoader.load(activity, recommendViewHolder.avatar, recommendUser.getAvatar());
            recommendViewHolder.name.setText(recommendUser.getNickname());
            recommendViewHolder.itemView.setOnClickListener(view -> {
                // The numeric user id becomes a string by concatenation before it is passed on.
                ActivityNavigator.startUserDetailActivity(activity, recommendUser.getUserId() + "");
            });
            recommendViewHolder.followButton.setOnClickListener(view -> {
                // A new FollowCallback is created for each tap. The tap itself leaves this
                // adapter's lists unchanged, and any refresh goes through the activity's
                // loadUsers.
                ApiService.followUser(recommendUser.getUserId() + "", new FollowCallback(this, BaseBean.class, activity));
            });
        } else if (position < followUsers.size()) {
            UserDetail followUser = followUsers.get(position);
            FollowedViewHolder followedViewHolder = (FollowedViewHolder) holder;
            ImageLoader.load(activity, followedViewHolder.avatar, followUser.getAvatar());
            followedViewHolder.name.setText(followUser.getNickname());
            followedViewHolder.itemView.setOnClickListener(view -> {
                ActivityNavigator.startUserDetailActivity(activity, followUser.getUserId() + "");
            });
        }
    }

    /**
     * 已关注
     */
    class FollowedViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView avatar;
        private TextView name;

        public FollowedViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_icon);
            name = itemView.findViewById(R.id.user_name);
            avatar.setBorderColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 占位
     */
    class CenterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds no view references, and binding leaves this row untouched.
         */
        public CenterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 尚未关注
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView avatar;
        private TextView name;
        private TextView followButton;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_icon);
            name = itemView.findViewById(R.id.user_name);
            followButton = itemView.findViewById(R.id.follow_btn);
            avatar.setBorderColor(Color.parseColor("#ffffff"));
        }
    }
}
