/*
 * Checkbox preference that shows its title at 16 sp and lets it wrap, with a 13 sp summary of up
 * to eight lines.
 */
package cn.lorvolia.keepsecret.utils;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCheckBoxPreference extends CheckBoxPreference {

	
	public MyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The base binding runs first, so these size and line settings override the standard ones.
        super.onBindView(view);

        TextView summery = (TextView)view.findViewById(android.R.id.summary);
        summery.setTextSize(13f);
        summery.setMaxLines(8);

        TextView title = (TextView)view.findViewById(android.R.id.title);
        title.setTextSize(16);
        title.setSingleLine(false);
    }
}
