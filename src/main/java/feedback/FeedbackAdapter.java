/*
 * Shows feedback items in a spinner or list, using one row layout with a single text view for both
 * the closed view and the drop-down view, and showing all items but the last whenever there are
 * two or more.
 */
package feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;

import java.util.List;

public class FeedbackAdapter extends ArrayAdapter<FeedbackItem> {

    /**
     * The same list given to the superclass; getItemView reads each row's label from it by
     * position.
     */
    private List<FeedbackItem> items;
    private Context context;
    LayoutInflater inflater;

    public FeedbackAdapter(Context context, int resourceId, List<FeedbackItem> objects) {
        super(context, resourceId, objects);
        this.items = objects;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    // The last item is hidden unless it is the only one
    @Override
    public int getCount() {
        // For example, with four items the count is 3, so positions 0 to 2 are shown; with one
        // item it stays 1.
        return super.getCount() == 1 ? 1 : super.getCount() - 1;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when none is given.
        if (convertView == null)
            convertView = inflater.inflate(Layouts.feedbackItem, parent, false);
        FeedbackItem item = items.get(position);
        TextView textView = (TextView) convertView.findViewById(MenuIds.feedbackItemText);
        textView.setText(item.getText());

        return convertView;
    }


}
