package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class CloudServiceHubAdapter extends BaseAdapter {
	private Context mContext;
	private int mListLayoutFileID;
	private int mGridLayoutFileID;
	/**
	 * Held as passed in, not copied; each map is one row, read by the string keys used in getView.
	 */
	private ArrayList<Map<String, String>> mFileList;
	/**
	 * Thumbnail tasks that have been started and not yet finished or cancelled; ThumbnailGetTask
	 * removes itself from it through removeTask.
	 */
	private ArrayList<ThumbnailGetTask> mTaskList;
	private LayoutInflater mInflater = null;
	private FragmentActivity parentAct = null;
	/**
	 * Null selects the service-list mode in getView; any other value selects the file-list mode,
	 * which reads different map keys.
	 */
	private String mServiceId = null;

	static class ViewHolder {
		TextView viewTextTitle;
		ProgressBar viewIconProgress;
		ThumbnailImageView viewIconImage;
		TextView viewTextResourceId;
		TextView viewTextContentType;
		TextView viewTextServiceId;
		TextView viewTextMimeType;
	}

	public CloudServiceHubAdapter(Context context, int ListlayoutFileID, int GridlayoutFileID,
	        ArrayList<Map<String, String>> list, String serviceId) {
		mContext = context;
		mFileList = list;
		mListLayoutFileID = ListlayoutFileID;
		mGridLayoutFileID = GridlayoutFileID;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTaskList = new ArrayList<ThumbnailGetTask>();
		mServiceId = serviceId;
	}

	public int getCount() {
		return mFileList.size();
	}

	public Object getItem(int position) {
		return mFileList.get(position);
	}

	/**
	 * The position doubles as the id, so an id stays tied to a row only while the list order is
	 * unchanged.
	 */
	public long getItemId(int position) {
		return (long) position;
	}

	public void setParentActivity(FragmentActivity act) {
		this.parentAct = act;
	}

	public FragmentActivity getParentActivity() {
		return this.parentAct;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// check ListView or GridView
		boolean bIsListView = (parent instanceof ListView);
		boolean bIsThumbnail = false;

		Map<String, String> file = (Map<String, String>) getItem(position);

		// A new view is inflated without a parent, and its child views are cached in a ViewHolder
		// tag so that recycled views skip findViewById.
		if (convertView == null) {
			// Create Base layout
			holder = new ViewHolder();
			if (bIsListView) {
				convertView = mInflater.inflate(mListLayoutFileID, null);
			} else {
				convertView = mInflater.inflate(mGridLayoutFileID, null);
			}

			// Set each resource
			holder.viewTextTitle = (TextView) convertView.findViewById(R.id.raw_csh_txt_title);
			holder.viewIconProgress = (ProgressBar) convertView
			        .findViewById(R.id.raw_csh_prg_main_icon);
			holder.viewIconImage = (ThumbnailImageView) convertView
			        .findViewById(R.id.raw_csh_img_main_icon);

			holder.viewTextResourceId = (TextView) convertView
			        .findViewById(R.id.raw_csh_txt_resource_id);
			holder.viewTextContentType = (TextView) convertView
			        .findViewById(R.id.raw_csh_txt_content_type);
			holder.viewTextServiceId = (TextView) convertView
			        .findViewById(R.id.raw_csh_txt_service_id);
			holder.viewTextMimeType = (TextView) convertView.findViewById(R.id.raw_csh_txt_mimetype);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view may still have a load running for the row it showed before.
			// removeTask is needed here because a cancelled AsyncTask never reaches onPostExecute,
			// where tasks normally remove themselves.
			ThumbnailGetTask ThumbTask = holder.viewIconImage.getWorkingTask();
			if (ThumbTask != null) {
				// abort the running task
				ThumbTask.cancel(true);
				// remove from TaskList
				removeTask(ThumbTask);
			}

			holder.viewIconProgress.setVisibility(View.VISIBLE);
			holder.viewIconImage.setVisibility(View.GONE);
			holder.viewIconImage.setImageDrawable(null); // GC of old Image.
		}
		String strTitle = null;
		String strIconUri = null;
		String strAltIconUri = null;
		String strResourceId = null;
		String strContentType = null;
		String strServiceId = null;
		String strMimeType = null;

		// Service-list mode: the title is the service name and the icon URI comes from key_name.
		if (mServiceId == null) {
			strTitle = file.get("key_service_name");
			strIconUri = file.get("key_name");
			strResourceId = file.get("key_service_id");
			holder.viewTextServiceId.setText("CSB_ROOT_CONTAINER");

		} else {
			strServiceId = file.get("key_service_name");
			strTitle = file.get("key_file_name");
			strResourceId = file.get("key_file_id");
			strContentType = file.get("key_file_content_type");
			strMimeType = file.get("key_file_mimetype");
			holder.viewTextServiceId.setText(strServiceId);

			// Containers get a fixed drawable URI. Other files use the icon URL in a ListView,
			// while a GridView prefers the thumbnail URL and passes the icon URL as the task's
			// fallback. Example: an empty thumbnail gives the icon URL with no fallback; a set
			// thumbnail is tried first, then the icon.
			if ("CONTAINER".equalsIgnoreCase(file
			        .get("key_file_content_type"))) {
				strIconUri = "file:///@drawable/2130837512";
			} else {
				if (bIsListView) { // ListView
					strIconUri = file.get("key_file_icon_url");
				} else { // GridView
					strIconUri = file.get("key_file_thumbnail_url");
					if (strIconUri.isEmpty()) {
						strIconUri = file.get("key_file_icon_url");
					} else {
						strAltIconUri = file.get("key_file_icon_url");
					}
				}
			}
		}

		holder.viewTextTitle.setText(strTitle);
		holder.viewTextResourceId.setText(strResourceId);
		holder.viewTextContentType.setText(strContentType);
		holder.viewTextMimeType.setText(strMimeType);

		if (strIconUri != null) {
			// local resource icon, otherwise get thumbnail(async task)
			if (strIconUri.startsWith("file://") && !bIsThumbnail) {
				String ResID = strIconUri.substring(strIconUri.lastIndexOf("/") + 1);
				holder.viewIconImage.setImageResource(Integer.valueOf(ResID));
				// set Image
				holder.viewIconProgress.setVisibility(View.GONE);
				holder.viewIconImage.setVisibility(View.VISIBLE);
			} else {
				try {
	                // The tag must be set before the task is built, because the task copies it in
	                // its constructor and later draws only if the view still carries the same tag.
	                holder.viewIconImage.setTag(strIconUri);
	                ThumbnailGetTask task = new ThumbnailGetTask(this, holder.viewIconImage,
	                        holder.viewIconProgress, mContext);
	                holder.viewIconImage.setThumbnailGetTask(task);
	                mTaskList.add(task);
	                task.execute(strIconUri, strAltIconUri);
	            } catch (Exception e) {
	                holder.viewIconProgress.setVisibility(View.GONE);
	                holder.viewIconImage.setVisibility(View.VISIBLE);
	            }
			}
		}

		return convertView;
	}

	public boolean removeTask(ThumbnailGetTask removeTask) {
		return mTaskList.remove(removeTask);
	}

	/**
	 * Cancels and removes from the front until the list is empty; tasks cancelled this way skip
	 * onPostExecute, so they do not remove themselves.
	 */
	public void cancelAllTasks() {
		while (mTaskList.size() != 0) {
			mTaskList.get(0).cancel(true);
			mTaskList.remove(0);
		}
	}
}
