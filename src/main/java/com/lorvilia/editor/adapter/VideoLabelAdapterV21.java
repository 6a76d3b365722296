/*
 * Lists the activity's labels as timeline bars. Each bar's start and end are drawn as fractions of
 * totalDuration scaled to maxWidth pixels, and a drag converts pixel positions back into times on
 * the label. The list is read from VideoEditorActivityV2.getLabels on every bind and count, so the
 * activity owns the data. currentLabel marks the highlighted bar; tapping another bar selects it,
 * rebinds all rows and tells the activity.
 */
package com.lorvilia.editor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilia.R;
import com.lorvilia.editor.Label;
import com.lorvilia.editor.video.VideoEditorActivityV2;
import com.lorvilia.editor.video.VideoLabel;
import com.lorvilia.editor.view.ScrollTextView;

public class VideoLabelAdapterV21 extends RecyclerView.Adapter<VideoLabelAdapterV21.LabelViewHolder> {

    private VideoEditorActivityV2 activity;
    //标签最大宽度
    private int maxWidth = 400;
    /**
     * The highlighted label; null means no bar is highlighted.
     */
    private Label currentLabel;
    /**
     * Set this before binding, since it is the divisor for bar sizes; with 0 the fractions become
     * NaN or infinite.
     */
    private long totalDuration;


    public int getMaxWidth() {
        return maxWidth;
    }

    public VideoLabelAdapterV21(VideoEditorActivityV2 activity) {
        this.activity = activity;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.holder_video_label, parent, false);
        return new LabelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        // Every entry in the activity's list must be a VideoLabel, or this cast throws.
        VideoLabel label = (VideoLabel) activity.getLabels().get(position);
        // A null or empty text shows the placeholder prompt instead.
        holder.tvContent.setText(label.getTextContent() == null || label.getTextContent().length() == 0 ?
                "请输入" : label.getTextContent());
        if (currentLabel != null && currentLabel.equals(label)) {
            holder.tvContent.setSelected(true);
        } else {
            holder.tvContent.setSelected(false);
        }
        // Example: a label from 2000 to 5000 ms in a 10000 ms video gives fractions 0.2 and 0.5 of
        // maxWidth.
        holder.tvContent.setSize(label.getStartTime() / (totalDuration * 1.0), label.getEndTime() / (totalDuration / 1.0), maxWidth);
        holder.tvContent.setONScrollListener(new ScrollTextView.OnScrollListener() {
            @Override
            public void onScroll(int startX, int endX, int viewTotalWidth) {
                // Inverse of setSize. Example: startX 80 with maxWidth 400 and 10000 ms gives 2000
                // ms. The long cast truncates toward zero.
                label.setStartTime((long) (startX / (maxWidth*1.0) * totalDuration));
                label.setEndTime((long) (endX / (maxWidth*1.0) * totalDuration));
            }

            @Override
            public void onClick() {
                // A reference comparison, so tapping the already selected label does nothing.
                if (currentLabel != label) {
                    currentLabel = label;
                    notifyDataSetChanged();
                    activity.setFocusLabel(currentLabel);
                }
            }
        });
        // The activity receives this row's touch-scroll events.
        holder.tvContent.setOnTouchScrollTextListener(activity);
    }

    @Override
    public int getItemCount() {
        return activity.getLabels().size();
    }


    class LabelViewHolder extends RecyclerView.ViewHolder {

        ScrollTextView tvContent;

        public LabelViewHolder(View itemView) {
            super(itemView);
            tvContent = (ScrollTextView) itemView.findViewById(R.id.tvContent);
        }
    }

    /**
     * Changes the pixel scale but does not rebind, so existing bars keep the old scale until
     * refresh is called.
     */
    public void setWidth(int width) {
        this.maxWidth = width;
    }

    /**
     * Rebinds to move the highlight but, unlike a tap, does not call setFocusLabel on the
     * activity.
     */
    public void setCurrentLabel(Label currentLabel) {
        this.currentLabel = currentLabel;
        notifyDataSetChanged();
    }
}
