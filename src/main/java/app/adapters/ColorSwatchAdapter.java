/*
 * Feeds a grid or list one round swatch per entry of AppPrefs.primaryColors and puts a check icon
 * on the swatch of the selected theme. Each getView call builds a new CircleView rather than
 * reusing the recycled view, resolves the color resource for the running API level and compares
 * the position with the stored "theme" preference.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.ui.AppPrefs;
import app.ui.CircleView;

import com.alravio.withu.R;

public class ColorSwatchAdapter extends BaseAdapter  {

    public Context context;

    public ColorSwatchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return AppPrefs.primaryColors.length;
    }

    @Override
    public Object getItem(int item) {
        return AppPrefs.primaryColors[item];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Resources res = context.getResources();
        int colorRes = AppPrefs.primaryColors[position];
        // API 23 and later use the two-argument getColor that takes a theme; older versions only
        // have the one-argument form.
        int color = Build.VERSION.SDK_INT >= 23 ? res.getColor(colorRes, null) : res.getColor(colorRes);

        CircleView circleView = new CircleView(context, color, 20.0F);
        circleView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        int themeColor = AppPrefs.getIntPref("theme");

        // A stored value of -1 counts as no theme chosen yet, so the first swatch gets the check.
        if (themeColor == -1){

            if (position == 0){
                circleView.setImageResource(R.drawable.ic_check);
            }

        }
        else{
            if (themeColor == position) {
                circleView.setImageResource(R.drawable.ic_check);
            }
        }

        circleView.setLayoutParams(new AbsListView.LayoutParams(80, 80));

        return circleView;
    }
}
