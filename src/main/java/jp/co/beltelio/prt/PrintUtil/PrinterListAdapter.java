/*
 * Backs a list of previously used printers loaded from PrinterHistory. Each PrinterInfo's id,
 * location and last-used time is bound into a recycled banner row, and a status click listener is
 * attached to that row's info icon. The list is loaded in the constructor and replaced by reload.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * A simple array-adapter that populates the printer information provided by PrinterHistory.
 */
public class PrinterListAdapter extends BaseAdapter {
	/** The inflater to expand each list entry from XMLs. */
	private LayoutInflater inflater;

	/** The list of Printer (or Printer Info). */
	private ArrayList printers;

	/** The date-time format to display. */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	/** The context of this view. */
	Context context;

	public PrinterListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.printers = loadPrinters();
	}

	/**
	 * A null result from PrinterHistory becomes an empty list, so getCount and getItem never see
	 * null.
	 */
	private ArrayList loadPrinters() {
		ArrayList list = PrinterHistory.loadPrinters(context);
		if (list == null)
			list = new ArrayList();
		return list;
	}

	/**
	 * Only swaps the backing list; this method does not call notifyDataSetChanged.
	 */
	public void reload() {
		this.printers = loadPrinters();
	}

	@Override
	public int getCount() {
		return printers.size();
	}

	@Override
	public Object getItem(int position) {
		return printers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change whenever the list is reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ItemViewHolder holder;
		// A new row is inflated only when there is no view to recycle; its child views are cached
		// in a holder stored as the view's tag and reused on later binds.
		if (convertView == null) {
			view = inflater.inflate(R.layout.fragment_printer_banner, parent, false);
			holder = new ItemViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.printer_banner_prt_name);
			holder.subtitleView = (TextView) view.findViewById(R.id.printer_banner_model_name);
			holder.sizeView = (TextView) view.findViewById(R.id.printer_last_usage_date);
			holder.dateView = (TextView) view.findViewById(R.id.printer_banner_change);
			holder.thumbnailView = (ImageView) view.findViewById(R.id.pritner_banner_info);
			holder.rootView = view.findViewById(R.id.printer_icon_holder);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ItemViewHolder) view.getTag();
		}

		// Every entry must be a PrinterInfo, or the cast throws. A null entry leaves the recycled
		// row's previous text in place.
		PrinterInfo printer = (PrinterInfo) this.printers.get(position);
		if (printer != null) {
			String prn_name = printer.id;
			String location = printer.location;
			// lastUsed is treated as epoch milliseconds and shown after the localized prefix in
			// year/month/day hour:minute form.
			String lastUsed = context.getString(R.string.select_printer_last_used) + dateFormat.format(new Date(printer.lastUsed));
			holder.titleView.setText(prn_name);
			holder.subtitleView.setText(location);
			holder.sizeView.setText(lastUsed);
		}

		// Visibility is reset on every bind because a recycled row may arrive in any state.
		holder.sizeView.setVisibility(View.VISIBLE);
		holder.thumbnailView.setVisibility(View.VISIBLE);
		holder.rootView.setVisibility(View.GONE);
		holder.dateView.setVisibility(View.GONE);
		// A fresh listener is created on each bind so that it carries this row's current position.
		holder.thumbnailView.setOnClickListener(new PrinterStatusClickListener(this, position));

		return view;
	}
}
