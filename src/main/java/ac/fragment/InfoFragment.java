/*
 * Shows stored push messages in a swipeable list that is read from the database once, when the
 * view is created. Each row shows the message text, its time and a delete button. Deleting a row
 * removes the record through PushDataManager and from the adapter's in-memory list, then closes
 * any swiped row and redraws.
 */
package ac.fragment;

import ac.util.PushDataManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sytezo.d3a.R;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InfoFragment extends BaseFragment {

    private SwipeListView pushDataListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_info, container,
                false);
        // The list view is kept in a field because the delete listener of every row uses it to
        // close opened or selected items.
        pushDataListView = ((SwipeListView) view.findViewById(R.id.pushDataList));
        pushDataListView.setAdapter(new PushDataAdapter(PushDataManager.readPushDataFromDatabase()));
        return view;
    }

    /**
     * Adapter that uses the list it is given directly and shrinks it in place on delete, so that
     * list must support remove().
     */
    class PushDataAdapter extends BaseAdapter {
        List<PushDataManager.PushData> data;

        public PushDataAdapter(List<PushDataManager.PushData> data) {
            this.data = data;
        }

        public void setData(List<PushDataManager.PushData> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the view shows no rows.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is passed in. The holder stored in the
            // tag caches the child views, so a recycled row skips the lookups.
            if (convertView == null) {
                convertView = (LayoutInflater.from(getActivity())).inflate(
                        R.layout.item_push_data, parent, false);
                ViewHolder vh = new ViewHolder();
                vh.content = (TextView) convertView.findViewById(R.id.my_content);
                vh.time = (TextView) convertView.findViewById(R.id.time);
                vh.deleteButton = (Button) convertView.findViewById(R.id.deleteButton);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            PushDataManager.PushData pushData = data.get(position);
            vh.content.setText(pushData.getContent());
            // The timestamp is in seconds, so it is multiplied by 1000L as a long; for example,
            // 1500000000 becomes 1500000000000 ms.
            vh.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                    .format(new java.util.Date(pushData.getTs() * 1000L)));
            // A new listener is set on every bind, because a recycled row would otherwise keep the
            // position of the item it showed before.
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushDataListView.dismissSelected();
                    pushDataListView.closeOpenedItems();
                    // The record is deleted from storage before it leaves the list, since
                    // data.get(position) must still find it.
                    PushDataManager.deletePushData(data.get(position));
                    data.remove(position);
                    PushDataAdapter.this.notifyDataSetChanged();//刷新
                }
            });
            return convertView;
        }


        class ViewHolder {
            TextView content;
            Button deleteButton;
            TextView time;
        }
    }

}
