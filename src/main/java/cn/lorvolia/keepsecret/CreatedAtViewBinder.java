/*
 * Binds list cursor columns to views, passing the creation-time string through
 * StringUtils.formatDate for the view with id createdAt.
 */
package cn.lorvolia.keepsecret;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.StringUtils;

final class CreatedAtViewBinder implements SimpleCursorAdapter.ViewBinder {
	final HomeActivity activity;
	CreatedAtViewBinder(HomeActivity homeactivity){
		activity = homeactivity;
	}
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean ret = false;
		if(view.getId() == R.id.createdAt) {
			String val = cursor.getString(columnIndex);
			String value = StringUtils.formatDate(val);	//格式化创建时间
			TextView textView = (TextView) view;
	        textView.setText(value);
	        ret = true;
		}
		// Returning false for any other view lets SimpleCursorAdapter bind it the default way.
		return ret;
	}
}
