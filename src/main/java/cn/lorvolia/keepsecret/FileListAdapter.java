/*
 * List adapter for file-browser rows. Each row shows the name at its position in
 * activity.displayNames, with an icon and a text style chosen from the file at the same position
 * in activity.filePaths. Because areAllItemsEnabled returns false, each row is enabled on its own:
 * unreadable directories, and files that are unreadable, unwritable or lack an extension, cannot
 * be picked.
 */
package cn.lorvolia.keepsecret;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * getView and isEnabled read activity.filePaths and activity.displayNames by position, so both lists
 * must match the adapter's list in length and order.
 */
final class FileListAdapter extends ArrayAdapter {
	final AddActivity activity;
	FileListAdapter(AddActivity addactivity,Context context,List list){
		super(context,R.layout.row,list);
		activity = addactivity;
	}
	public final boolean areAllItemsEnabled() {
		return (false);
	}
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();

		// A new row is inflated on each call, and convertView is not reused.
		View row = inflater.inflate(R.layout.row, parent, false);
		
		TextView label = (TextView) row.findViewById(R.id.rowtext);
		File thisFile = new File((String) activity.filePaths.get(position));
		String fName = (String) activity.displayNames.get(position);
		
		if (!thisFile.canRead()) {
			label.setTextColor(Color.GRAY);
		}
		
		// Names of files that containsMediaFile accepts are shown bold and parsed as HTML.
		if (KeepSecretApplication.containsMediaFile(thisFile)) {
			label.setTypeface(Typeface.DEFAULT_BOLD);
			label.setText(Html.fromHtml(fName));
		} else {
			label.setText(fName);
		}

		ImageView image = (ImageView) row.findViewById(R.id.labelImage);

		// The icon is chosen by display name first, so the root path and "../" entries get the
		// home and up icons before the directory test runs.
		if (fName.equals(activity.rootPath)) {
			image.setImageResource(R.drawable.home);
		} else if (fName.equals("../")) {
			image.setImageResource(R.drawable.up_arrow);
		} else if (thisFile.isDirectory()) {
			image.setImageResource(R.drawable.folder);
		} else {
			image.setImageResource(R.drawable.file);
		}

		return (row);
	}
	public final boolean isEnabled(int position) {
		boolean enabled = false;

		File thisFile = new File((String) activity.filePaths.get(position));

		String ext = KeepSecretApplication.getExtension(thisFile);

		// Disable directories we can't read
		enabled = thisFile.isDirectory() & !thisFile.canRead();
		// Disable files we can't read and write or that have no extension
		enabled = enabled | (thisFile.isFile() & !(thisFile.canWrite() & thisFile.canRead() & !StringUtils.isEmpty(ext)));
		// enabled holds the disable flag, so it is negated here. For example, a readable, writable
		// file with no extension has isFile true and the inner test false, so it is disabled.
		return (!enabled);
	}
}
