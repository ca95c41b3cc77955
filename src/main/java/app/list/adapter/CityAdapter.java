/*
 * Drives a three-step choice of province, then city, then district on CityActivity. One CityEvent,
 * shared by all rows, records the choices made so far, and its first unset id decides both which
 * name a row shows and what a tap does. The first two taps store an id and a name and hand that id
 * to an activity loader. The third tap stores the district, posts the filled event on the default
 * EventBus and closes the activity.
 */
package app.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.activity.CityActivity;
import com.ralmerix.dev.bean.CityDetail;
import com.ralmerix.dev.event.CityEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private CityActivity activity;
    private List<CityDetail> cities;

    /**
     * Lives as long as the adapter; its fields are filled in the order sheng, shi, qu and are
     * never cleared here.
     */
    private CityEvent selection = new CityEvent();

    public CityAdapter(CityActivity activity, List<CityDetail> cities) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.cities = cities;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CityViewHolder(inflater.inflate(R.layout.city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CityViewHolder cityViewHolder = (CityViewHolder) holder;
        CityDetail cityDetail = cities.get(position);

        // A row's label follows the next unset level. With nothing chosen it shows a province
        // name, after a province it shows a city name, and after a city it shows a district name.
        if (selection.sheng == null) {
            cityViewHolder.cityName.setText(cityDetail.getProvinceName());
        } else if (selection.shi == null ) {
            cityViewHolder.cityName.setText(cityDetail.getCityName());
        } else if (selection.qu == null) {
            cityViewHolder.cityName.setText(cityDetail.getDistrictName());
        }

        cityViewHolder.cityName.setOnClickListener(view -> {
            if (selection.sheng == null) {
                selection.sheng = cityDetail.getProvinceId();
                selection.shengName = cityDetail.getProvinceName();
                // Hands the chosen province id to the activity's region loader.
                activity.loadCitiesByRegion(cityDetail.getProvinceId());
            } else if (selection.shi == null ) {
                selection.shi = cityDetail.getCityId();
                selection.shiName = cityDetail.getCityName();
                // Hands the chosen city id to the activity's loader for the district level.
                activity.loadCitiesByName(cityDetail.getCityId());
            } else if (selection.qu == null) {
                selection.qu = cityDetail.getDistrictId();
                selection.quName = cityDetail.getDistrictName();
                // The event is posted before finish(), so subscribers receive all three ids and
                // names together.
                EventBus.getDefault().post(selection);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView cityName;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.city_name);
        }
    }
}
