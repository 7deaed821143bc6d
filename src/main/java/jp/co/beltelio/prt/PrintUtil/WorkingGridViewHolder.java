/*
 * Recycler view holder for the working grid that looks up its image and progress bar once at
 * construction. It also holds references to a per-item load task and thread, both null until they
 * are set elsewhere.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * リサイクラービュー要素コンテナ
 */
public class WorkingGridViewHolder extends RecyclerView.ViewHolder {
    final WorkingGridAdapter owner;

    public fitImageView image;
    public ProgressBar progressBar;
    public BitmapLoadTask loadTask = null;
    public Thread loadThread = null;

    public WorkingGridViewHolder(WorkingGridAdapter Owner, View view) {
        super(view);
        owner = Owner;

        image = (fitImageView) view.findViewById(R.id.working_grid_image);
        progressBar = (ProgressBar) view.findViewById(R.id.working_grid_progress);
    }
}
