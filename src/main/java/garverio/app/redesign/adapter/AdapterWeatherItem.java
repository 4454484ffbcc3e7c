/*
 * Shows a list of weather rows in a RecyclerView, using the adapter's own copy of the given
 * WeatherItem objects and a layout the caller chooses. onCreateViewHolder inflates that layout.
 * The ViewHolder looks up five text views and sets a click handler on the row's parent layout.
 * onBindViewHolder fills in the day, icon, description and both temperatures and sets each one's
 * typeface. A click passes the WeatherItem at the row's position to whichever OnItemClickListener
 * is set when the click happens.
 */
package garverio.app.redesign.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import garverio.app.R;
import garverio.app.redesign.model.WeatherItem;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class AdapterWeatherItem extends RecyclerView.Adapter<AdapterWeatherItem.ViewHolder> {


    Context context;
    /**
     * Default layout; the constructor replaces it with the layout id passed in.
     */
    int inflateLayout =  R.layout.item_adapter_top_teaser;
    ArrayList<WeatherItem> dataList = new ArrayList<WeatherItem>();

    LayoutInflater layoutInflater;



    public AdapterWeatherItem(Context c, ArrayList<WeatherItem> dataList, int inflateLayoutID) {

        this.context = c;
        this.layoutInflater = LayoutInflater.from(context);
        // The items are copied into this adapter's own list, so later adds or removes on the
        // caller's list do not reach this adapter.
        this.dataList.addAll(dataList);
        this.inflateLayout = inflateLayoutID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(inflateLayout, parent, false);

        AdapterWeatherItem.ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }
    public interface OnItemClickListener {
        void onItemClick(WeatherItem item);
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(AdapterWeatherItem.ViewHolder holder, int position) {

        WeatherItem singleItem = dataList.get(position);

        holder.weekday.setText(singleItem.day);
        holder.icon.setText(singleItem.icon);
        holder.description.setText(singleItem.description);

        holder.max.setText(singleItem.maxTmp);
        holder.min.setText(singleItem.minTmp);

        holder.weekday.setTypeface(Tools.getTypeFace("Roboto-Bold", context));
        // The icon field is shown as text in the "weather" typeface, not as an image.
        holder.icon.setTypeface(Tools.getTypeFace("weather", context));

        holder.description.setTypeface(Tools.getTypeFace("Roboto-Regular", context));


        holder.max.setTypeface(Tools.getTypeFace("Roboto-Bold", context));
        holder.min.setTypeface(Tools.getTypeFace("Roboto-Bold", context));

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        View itemParent;
        TextView weekday, icon, description, max, min;

        public ViewHolder(View itemView) {
            super(itemView);
            itemParent = itemView.findViewById(R.id.parent_layout);



            weekday = (TextView) itemView.findViewById(R.id.weather_location);
            icon = (TextView) itemView.findViewById(R.id.weather_icon_text);
            description = (TextView) itemView.findViewById(R.id.weather_description);
            min = (TextView) itemView.findViewById(R.id.weather_mintemp);
            max = (TextView) itemView.findViewById(R.id.weather_maxtemp);
            setClickListener();

        }

        private void setClickListener() {

            // If the row layout has no parent_layout view, the row gets no click handling and this
            // only logs.
            if(itemParent==null) {

                Log.v("stnews", "click listner cannot set, itemparent==null");
            }
            else {
                itemParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener is read when the click happens, so setOnItemClickListener
                        // still works if it is called after rows already exist. getLayoutPosition
                        // picks the item for the row as it is currently laid out.
                        if(onItemClickListener!=null) onItemClickListener.onItemClick(dataList.get(getLayoutPosition()));
                    }
                });
            }

        }
    }
}
