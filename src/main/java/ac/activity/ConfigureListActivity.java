/*
 * Shows a screen listing configurations. onCreate sets the layout, colours the system bar, adds an
 * action bar whose listener closes the screen, and then attaches an adapter built with a null
 * list. With that null list, the adapter reports ten placeholder rows, each giving a null item and
 * id 0. Rows reuse inflated views through a holder kept in each view's tag.
 */
package ac.activity;

import ac.entity.Configure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytezo.d3a.R;

import java.util.List;

/**
 * 配置列表
 */
public class ConfigureListActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_list);

        letSystemBarColorful();

        // The click listener finishes the activity, so it returns to the previous screen.
        addCustomActionBar(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null, null, null);
        ((ListView) findViewById(R.id.configureList)).setAdapter(new ConfigureListAdapter(this, null));
    }

    /**
     * 配置列表适配器
     */
    class ConfigureListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final List<Configure> configureList;

        public ConfigureListAdapter(Context context, List<Configure> configureList) {
            this.configureList = configureList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list yields exactly 10 rows, so the placeholder list still shows content.
            if (configureList == null)
                return 10;
            else
                return configureList.size();
        }

        @Override
        public Configure getItem(int position) {
            // With a real list, List.get throws for positions outside 0 to size minus 1.
            if (configureList == null)
                return null;
            else
                return configureList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Configure configure = getItem(position);
            // Null items map to id 0, so every placeholder row shares that id.
            if (configure == null) {
                return 0;
            } else {
                return configure.getId();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once and its holder is stored in the tag. Recycled views read
            // the holder back, which avoids repeated lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.configure_list_item, parent, false);

                viewHolder.name = (TextView) convertView.findViewById(R.id.configureName);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every row gets this same text, whatever its position.
            viewHolder.name.setText("D-control office");

            return convertView;
        }

        class ViewHolder {
            public TextView name;
        }
    }


}
