/*
 * Binds a list of Map items to rows of either a ListView or a grid, depending on the parent passed
 * to getView. With no service filter each item is a service in the root list; with a filter each
 * item is a file or a container, and the value "ANY" also shows the owning service's icon. Icons
 * are loaded by ThumbnailLoadTask instances, which are kept in thumbnailTasks and attached to
 * their ThumbnailImageView, so a recycled row can cancel its earlier loads before it is bound
 * again.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class FileListAdapter extends BaseAdapter {

    /**
     * Raw list of the loading tasks started in getView. An entry is removed when a recycled row
     * cancels its task, or when removeThumbnailTask is called.
     */
    private ArrayList thumbnailTasks;

    private LayoutInflater inflater;
    private Context context;

    private ArrayList items;

    private int listLayoutId;
    private int gridLayoutId;

    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * null selects the root service rows. Any other value selects file rows, and "ANY" also loads
     * a service icon for each row.
     */
    private String serviceFilter;

    public FileListAdapter(Context base, int listlayoutId, int gridlayoutId, ArrayList data, String serviceName)
    {
        this.fragmentManager = null;

        this.context = base;
        this.items = data;
        this.listLayoutId = listlayoutId;
        this.gridLayoutId = gridlayoutId;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.thumbnailTasks = new ArrayList();

        this.serviceFilter = null;

        this.serviceFilter = serviceName;
    }

    /**
     * Returns whether the task was in the list; removing a task that is absent leaves the list
     * unchanged.
     */
    public boolean removeThumbnailTask(ThumbnailLoadTask task) {
        return this.thumbnailTasks.remove(task);
    }

    @Override public int getCount()
    {
        return items.size();
    }

    @Override public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override public long getItemId(int position)
    {
        return position;
    }

    @Override public View getView(int position, View editView, ViewGroup parent)
    {
        // Any parent that isn't a ListView is treated as a grid, which gets the grid layout and
        // the extra service frame views.
        boolean isListView = parent instanceof ListView;

        ViewHolder holder;
        View convertView = editView;

        Map itemData = (Map)getItem(position);

        if (editView == null) {
            // 新しく生成
            holder = new ViewHolder();

            if (isListView) {
                convertView = inflater.inflate(this.listLayoutId, null);
            } else {
                convertView = inflater.inflate(this.gridLayoutId, null);
            }

            holder.title = (TextView) convertView.findViewById(R.id.raw_csh_txt_title);
            holder.mainProgress = (ProgressBar) convertView.findViewById(R.id.raw_csh_prg_main_icon);
            holder.serviceProgress = (ProgressBar) convertView.findViewById(R.id.raw_csh_prg_service);
            holder.mainIcon = (ThumbnailImageView) convertView.findViewById(R.id.raw_csh_img_main_icon);
            holder.serviceIcon = (ThumbnailImageView) convertView.findViewById(R.id.raw_csh_img_service);

            holder.resourceId = (TextView)convertView.findViewById(R.id.raw_csh_txt_resource_id);
            holder.contentType = (TextView)convertView.findViewById(R.id.raw_csh_txt_content_type);
            holder.serviceId = (TextView)convertView.findViewById(R.id.raw_csh_txt_service_id);
            holder.mimeType = (TextView)convertView.findViewById(R.id.raw_csh_txt_mimetype);

            // serviceFrame and serviceBackground are looked up only for grid rows, so they stay
            // null in list rows and are touched only when isListView is false.
            if (!isListView) {
                holder.serviceFrame = (FrameLayout) convertView.findViewById(R.id.raw_csh_frame_service);
                holder.serviceBackground = convertView.findViewById(R.id.raw_csh_backcol_service);
            }

            convertView.setTag(holder);
        } else {
            // 再利用
            holder = (ViewHolder) editView.getTag();

            ThumbnailLoadTask prevTask;

            // Cancelling the old tasks first keeps a late result for an earlier item from landing
            // on this reused row.
            prevTask = holder.mainIcon.getWorkingTask();
            if (prevTask != null) {
                prevTask.cancel(true);
                removeThumbnailTask(prevTask);
            }

            prevTask = holder.serviceIcon.getWorkingTask();
            if (prevTask != null) {
                prevTask.cancel(true);
                removeThumbnailTask(prevTask);
            }

            // Resets the reused row to its loading look: progress bars shown, icons hidden and
            // cleared.
            holder.mainProgress.setVisibility(View.VISIBLE);
            holder.serviceProgress.setVisibility(View.VISIBLE);

            holder.mainIcon.setVisibility(View.GONE);
            holder.mainIcon.setImageDrawable(null);
            holder.serviceIcon.setVisibility(View.GONE);
            holder.serviceIcon.setImageDrawable(null);

            if (!isListView) {
                holder.serviceFrame.setVisibility(View.VISIBLE);
                holder.serviceBackground.setVisibility(View.VISIBLE);
            }
        }

        String textTitle = null;
        String textResourceId = null;
        String textContentType = null;
        String textMimeType = null;
        String imageMainIcon = null;
        String imageMainLoadIcon = null;
        String imageServiceIcon = null;

        // Root rows show the service name and id, and the serviceId view gets a fixed root marker.
        if (this.serviceFilter == null) {
            textTitle = (String) itemData.get("key_service_name");
            imageMainIcon = (String) itemData.get("key_name");
            textResourceId = (String) itemData.get("key_service_id");
            holder.serviceId.setText("CSB_ROOT_CONTAINER");
        }
        else {
            String textServiceId = (String) itemData.get("key_service_name");
            textTitle = (String) itemData.get("key_file_name");
            textResourceId = (String) itemData.get("key_file_id");
            textContentType = (String) itemData.get("key_file_content_type");
            textMimeType = (String) itemData.get("key_file_mimetype");

            holder.serviceId.setText(textServiceId);

            String fileThumbnailUrl = null;

            if ("CONTAINER".equalsIgnoreCase((String) itemData.get("key_file_content_type"))) {
                fileThumbnailUrl = "file:///@drawable/2131230832";
            }
            else {
                // Grid rows prefer the thumbnail URL and pass the icon URL along as
                // imageMainLoadIcon. An empty thumbnail URL falls back to the icon URL with no
                // second image. List rows always use the icon URL.
                if (!isListView) {
                    fileThumbnailUrl = (String) itemData.get("key_file_thumbnail_url");
                    if (!fileThumbnailUrl.isEmpty()) {
                        imageMainLoadIcon = (String) itemData.get("key_file_icon_url");
                    }
                    else {
                        fileThumbnailUrl = (String) itemData.get("key_file_icon_url");
                    }
                } else {
                    fileThumbnailUrl = (String) itemData.get("key_file_icon_url");
                }
            }

            imageMainIcon = fileThumbnailUrl;

            if (this.serviceFilter.equals("ANY")) {
                imageServiceIcon = (String) itemData.get("key_name");
            }
        }

        holder.title.setText(textTitle);
        holder.resourceId.setText(textResourceId);
        holder.contentType.setText(textContentType);
        holder.mimeType.setText(textMimeType);

        if (imageMainIcon != null) {
            // The progress keeps showing while the thumbnail task is running
            boolean loading = false;
            if (imageMainIcon.startsWith("file://")) {
                String fileSplit = "/";
                int fileNamePos = imageMainIcon.lastIndexOf(fileSplit);
                Integer imageId = Integer.valueOf(imageMainIcon.substring(fileNamePos + fileSplit.length()));
                holder.mainIcon.setImageResource(imageId);
            } else {
                try {
                    holder.mainIcon.setTag(imageMainIcon);

                    ThumbnailLoadTask mainIconTask = new ThumbnailLoadTask(this, holder.mainIcon, holder.mainProgress, this.context);
                    holder.mainIcon.setThumbnailGetTask(mainIconTask);
                    this.thumbnailTasks.add(mainIconTask);

                    // The second argument is null for list rows and for grid rows without a
                    // thumbnail.
                    mainIconTask.execute(imageMainIcon, imageMainLoadIcon);
                    loading = true;
                }
                catch (Exception e) {
                }
            }

            // If no task was started, either because the icon is a resource or because starting
            // the task threw, the progress bar is hidden and the icon is shown at once.
            if (!loading) {
                holder.mainProgress.setVisibility(View.GONE);
                holder.mainIcon.setVisibility(View.VISIBLE);
            }
        }

        // A started service-icon task returns right away and skips the final hide, leaving the
        // icon to the task. If starting it throws, the progress stays visible and the icon is
        // hidden below.
        if (imageServiceIcon != null) {
            try {
                holder.serviceIcon.setTag(imageServiceIcon);
                ThumbnailLoadTask serviceIconTask = new ThumbnailLoadTask(this, holder.serviceIcon, holder.serviceProgress, this.context);
                holder.serviceIcon.setThumbnailGetTask(serviceIconTask);
                this.thumbnailTasks.add(serviceIconTask);
                serviceIconTask.execute(imageServiceIcon, "");
                return convertView;
            } catch (Exception e) {
                holder.serviceProgress.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Without a service icon, grid rows drop the service frame and background, and every
            // row hides the service progress.
            if (!isListView) {
                holder.serviceFrame.setVisibility(View.GONE);
                holder.serviceBackground.setVisibility(View.GONE);
            }

            holder.serviceProgress.setVisibility(View.GONE);
        }

        // Reached only when no service-icon task was started.
        holder.serviceIcon.setVisibility(View.GONE);

        return convertView;
    }
}
