/*
 * Feeds a RecyclerView grid of picture thumbnails from the controller's item list, starting an
 * asynchronous image load each time a row is bound. A file already on disk is decoded by a
 * BitmapLoadTask on the thread-pool executor. A missing file is fetched by a ThumbnailLoader
 * thread, which is also registered in the controller's shared downloadThreads map under the file
 * path. Each holder keeps its pending task or thread so that a later bind can stop it first.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class WorkingGridAdapter extends RecyclerView.Adapter {

    final ImagePagerController controller;

    public WorkingGridAdapter(ImagePagerController controller) {
        this.controller = controller;
    }

    public void onItemClick(int position) {}

    /*
     サムネイルの読み込み
    */
    public void loadThumbnail(final WorkingGridViewHolder holder, final int position) {

        // A recycled holder may still be loading its previous item, so that work is stopped before
        // new work starts; the thread is checked only when no task is stored.
        AsyncTask task = holder.loadTask;
        if (task != null) {
            // Passing false marks the task cancelled without interrupting a decode that is already
            // running.
            task.cancel(false);
            holder.loadTask = null;
        } else {
            Thread t = holder.loadThread;
            if (t != null) {
                t.interrupt();
                holder.loadThread = null;
            }
        }

        final fitImageView image = holder.image;
        final ProgressBar progressBar = holder.progressBar;
        PicItem item = (PicItem) controller.items.get(position);
        if (item == null) {
            return;
        }

        final File imageFile;
        // Selected items show their thumbnail URI, and a null one ends binding here, leaving the
        // view as it was.
        if (item.isSelected()) {
            Uri uri = item.getThumbnailUri();
            imageFile = (uri == null) ? null : new File(uri.getPath());
        } else {
            Uri uri = item.getUri();
            imageFile = new File(uri.getPath());
        }
        if (imageFile == null) {
            return;
        }

        // An existing file is decoded locally; otherwise it is downloaded.
        if (imageFile.exists()) {

            //キャッシュからの読み込み
            //インジェクトするImageViewおよびProgressBarを渡す
            holder.image.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // The position passed is the one stored in the PicItem, not the adapter index.
            BitmapLoadTask loadTask = new BitmapLoadTask(holder.image,holder.progressBar,((PicItem) controller.items.get(position)).getPosition(),4);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageFile.getAbsolutePath());

            holder.loadTask = loadTask;

        } else {

            //ダウンロード
            holder.image.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // The handler binds to the calling thread's looper, which during binding is the UI
            // thread, so the loader can post results back to the views.
            Handler handler = new Handler();
            Thread t = new Thread(new ThumbnailLoader(this,imageFile,handler,image,position,progressBar));
            t.start();
            // The map is shared with other threads, so it is locked; a second download for the
            // same path replaces the earlier entry.
            synchronized (controller.downloadThreads) {
                controller.downloadThreads.put(imageFile.getAbsolutePath(),t);
            }
            holder.loadThread = t;
        }
    }

    @Override
    public WorkingGridViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = controller.inflater.inflate(R.layout.fragment_working_grid_view, container, false);
        final WorkingGridViewHolder holder = new WorkingGridViewHolder(this, view);

        // The position is read when the click happens, because the holder is reused for other
        // positions after creation.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(holder.getAdapterPosition());
        });
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final WorkingGridViewHolder h = (WorkingGridViewHolder) holder;

        loadThumbnail(h, i);

    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they stay meaningful only while items are not reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return controller.items.size();
    }
}
