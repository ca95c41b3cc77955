/*
 * Renders a chat between a user and a teacher, one message per row. Both sides live in one layout
 * and only one side is visible per row. A message with identity type 0 shows on the user side, and
 * any other value shows on the teacher side. Messages carrying a URL can be played by tapping,
 * which opens a new AudioRecordDialog with that URL through the activity's support fragment
 * manager.
 */
package app.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.activity.TeacherPLDetailActivity;
import com.ralmerix.dev.bean.PHDetailBean;
import com.github.siyamed.shapeimageview.CircularImageView;

import app.dialog.AudioRecordDialog;
import app.util.ImageLoader;
import app.util.ViewUtil;

import java.util.List;

public class TeacherChatAdapter extends RecyclerView.Adapter {

    private List<PHDetailBean> messages;
    /**
     * Held as the concrete activity because the audio dialogs are shown through its support
     * fragment manager.
     */
    private TeacherPLDetailActivity activity;
    private LayoutInflater inflater;

    public TeacherChatAdapter(TeacherPLDetailActivity activity, List<PHDetailBean> messages) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.messages = messages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatHolder(inflater.inflate(R.layout.item_teacher_pl_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatHolder chatHolder = (ChatHolder) holder;
        // Position indexes messages directly; there is no header row.
        PHDetailBean bean = messages.get(position);

        // The visibility of both layouts is set on each bind, since a reused holder may last have
        // shown the other side.
        if (bean.getIdentityType() == 0) {
            // 用户消息
            chatHolder.userLayout.setVisibility(View.VISIBLE);
            chatHolder.teacherLayout.setVisibility(View.GONE);
            // The user side shows the receiver avatar, and the teacher side shows the servicer
            // avatar.
            ImageLoader.loadCircle(activity, chatHolder.userIcon, bean.getReciverAvatar());
            chatHolder.userContent.setText(bean.getContent());
            // Tapping the user audio background plays the bean's URL in a new dialog. A text row has
            // no URL and its tap does nothing (the dialog would record with an empty path).
            chatHolder.userAudioBg.setOnClickListener(ViewUtil.isEmpty(bean.getUrl()) ? null : v -> {
                // Each tap builds its own dialog and puts this row's URL in filePath before the
                // dialog is shown.
                AudioRecordDialog audioDialog = new AudioRecordDialog();
                audioDialog.filePath = bean.getUrl();
                audioDialog.show(activity.getSupportFragmentManager(), null);
            });

        } else {
            // 老师消息
            chatHolder.userLayout.setVisibility(View.GONE);
            chatHolder.teacherLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadCircle(activity, chatHolder.teacherIcon, bean.getServicerAvatar());
            // A row with a URL (a voice message, no text) makes the text view the tap target for
            // playback and shows the audio icon. Text and listener are set on every bind, since
            // holders are reused.
            chatHolder.teacherContent.setText(bean.getContent());
            // An empty URL means a text-only row: the audio icon is hidden and the old tap
            // listener is cleared, so a reused holder cannot play an earlier message's audio.
            if (ViewUtil.isEmpty(bean.getUrl())) {
                chatHolder.serverAudioIcon.setVisibility(View.GONE);
                chatHolder.teacherContent.setOnClickListener(null);
            } else {
                chatHolder.serverAudioIcon.setVisibility(View.VISIBLE);
                chatHolder.teacherContent.setOnClickListener(v -> {
                    AudioRecordDialog audioDialog = new AudioRecordDialog();
                    audioDialog.filePath = bean.getUrl();
                    audioDialog.show(activity.getSupportFragmentManager(), null);
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per message.
        return messages.size();
    }

    /**
     * Holds the views for both sides of a message; the bind decides which side shows.
     */
    class ChatHolder extends RecyclerView.ViewHolder {

        private RelativeLayout userLayout;
        private CircularImageView userIcon;
        private ImageView userAudioBg;
        private TextView userContent;
        private RelativeLayout teacherLayout;
        private CircularImageView teacherIcon;
        private TextView teacherContent;
        private ImageView serverAudioIcon;

        public ChatHolder(@NonNull View itemView) {
            super(itemView);
            userLayout = itemView.findViewById(R.id.user_layout);
            userIcon = itemView.findViewById(R.id.user_icon);
            userAudioBg = itemView.findViewById(R.id.user_audio_bg);
            ImageView userAudioIcon = itemView.findViewById(R.id.user_audio_icon);
            userContent = itemView.findViewById(R.id.user_content);
            teacherLayout = itemView.findViewById(R.id.teacher_layout);
            teacherIcon = itemView.findViewById(R.id.teacher_icon);
            teacherContent = itemView.findViewById(R.id.teacher_content);
            serverAudioIcon = itemView.findViewById(R.id.server_audio_icon);
        }
    }
}
