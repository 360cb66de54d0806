/*
 * Binds each SummaryArticle to a row that shows its section, page and title. Each row view is
 * inflated once and its three TextViews are cached in a ViewHolder kept in the view's tag, so
 * recycled rows skip the lookups.
 */
package it.taldalor.flipper.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.taldalor.hydra.SummaryArticle;
import it.taldalor.sfogliatore.R;

import java.util.List;

public class AdapterSummary extends ArrayAdapter<SummaryArticle> {

    private int selectedPosition;

    private List<SummaryArticle> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView section;
        TextView page;
        TextView title;
    }

    /**
     * Stores the position and calls notifyDataSetChanged, which makes the list rebind its visible
     * rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public AdapterSummary(List<SummaryArticle> data, Context context) {
        // The list is handed to ArrayAdapter, and getItem reads from it.
        super(context, R.layout.activity_sommario_list_item, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SummaryArticle article = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no row can be recycled, so a new row is inflated and its holder
        // is attached.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.activity_sommario_list_item, parent, false);
            viewHolder.section = (TextView) convertView.findViewById(R.id.text_section);
            viewHolder.page = (TextView) convertView.findViewById(R.id.text_page);
            viewHolder.title = (TextView) convertView.findViewById(R.id.text_title);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was set when the row was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        viewHolder.section.setText(article.getSection());
        viewHolder.page.setText(article.getPage());
        viewHolder.title.setText(article.getArticle());

        // The title view is tagged with the row position, which replaces any position left from
        // the row's previous use.
        viewHolder.title.setTag(position);

        return result;
    }

}
