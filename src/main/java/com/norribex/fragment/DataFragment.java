/*
 * Lists stored meter readings (NoteContentDetailBean) in a list whose rows slide open to delete,
 * and lets the user narrow them to a time range. The first readings arrive as a serialized
 * argument. A TimeBean that TimeFragment posts on RxBus replaces them with CemDb's readings for
 * that range. Deleting a row marks or removes the stored reading, refreshes the list and reloads
 * the parent's chart. Rows are closed on every data change, so a recycled view never appears slid
 * open.
 */
package com.norribex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.database.CemDb;
import com.norribex.dt_96_english.R;
import com.norribex.ui.myview.ChartViewPager;
import com.norribex.ui.myview.DeleteListview;
import com.norribex.util.LogUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.RxBus;
import com.norribex.util.event.TimeBean;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 数据列表: the readings the chart shows, one a row. A row slides left to reveal Delete; the time
 * filter opens TimeFragment over the list and shows the readings of the range it posts.
 */
public class DataFragment extends Fragment {

    /**
     * Bundle key of the reading list passed in by newInstance.
     */
    private static final String ARG_DATAS = "datas";

    private Context context;
    private DeleteListview listView;
    private DataAdapter adapter;
    /**
     * The readings on screen. The field is final so the adapter always reads the same list, which
     * is refilled in place.
     */
    private final List<NoteContentDetailBean> datas = new ArrayList<>();
    /**
     * The latest TimeFragment added; null until the filter is opened for the first time.
     */
    private TimeFragment timeFragment;
    /**
     * Lives from onCreateView to onDestroyView.
     */
    private Subscription timeSubscription;

    public static DataFragment newInstance(List<NoteContentDetailBean> list) {
        DataFragment fragment = new DataFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList, because putSerializable needs a Serializable and a plain List
        // is not one.
        args.putSerializable(ARG_DATAS, new ArrayList<>(list));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datas.clear();
        // The bundle returns an untyped Serializable, so each element is cast one by one.
        for (Object o : (List<?>) getArguments().getSerializable(ARG_DATAS)) {
            // Readings marked for deletion (flag 2) are never listed.
            if (((NoteContentDetailBean) o).getFlag() != 2) {
                datas.add((NoteContentDetailBean) o);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data_layout, container, false);
        context = getActivity();
        listView = (DeleteListview) rootView.findViewById(R.id.data_list);
        // The empty view shows whenever the adapter has no rows, for example a range with no
        // readings.
        listView.setEmptyView(rootView.findViewById(R.id.data_empty));
        adapter = new DataAdapter();
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.data_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rootView.findViewById(R.id.data_time_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimeFilter();
            }
        });
        // The range picked in TimeFragment arrives as a TimeBean while this view lives.
        timeSubscription = RxBus.getDefault().toObservable(TimeBean.class).subscribe(new Action1<TimeBean>() {
            @Override
            public void call(TimeBean timeBean) {
                showRange(timeBean.getStart(), timeBean.getEnd());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtil.e("DataFragment", "time filter failed: " + throwable);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a TimeBean posted later would still refill a list whose view is gone.
        timeSubscription.unsubscribe();
    }

    /**
     * Back closes the time picker, then the time screen (both by TimeFragment.handleOnBack), then
     * this list.
     */
    public void handleOnBack() {
        // isAdded is false once TimeFragment has removed itself, so back then closes this list
        // instead.
        if (timeFragment != null && timeFragment.isAdded()) {
            timeFragment.handleOnBack();
            return;
        }
        close();
    }

    /**
     * Pops the back stack entry MeasureFragment added this list with.
     */
    private void close() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Opens TimeFragment in this fragment's own container, so its getFragmentManager() is this
     * child manager and its handleOnBack removes it from here.
     */
    private void openTimeFilter() {
        // Rows are closed first so that none stays open under the filter screen.
        closeOpenRow();
        timeFragment = TimeFragment.newInstance();
        // commitNow adds the fragment at once, so isAdded is already true when back is pressed
        // next.
        getChildFragmentManager().beginTransaction().add(R.id.data_time_container, timeFragment).commitNow();
    }

    /**
     * Shows the readings from start to end (both included, marked ones excluded); none gives an
     * empty list.
     */
    private void showRange(Date start, Date end) {
        datas.clear();
        // A null result from getTemp is treated as an empty range.
        List<NoteContentDetailBean> list = CemDb.getDb().getTemp(start, end);
        if (list != null) {
            datas.addAll(list);
        }
        refresh();
    }

    /**
     * Decides on the reading as stored, since the listed copy may predate its upload: an uploaded
     * one (flag 1) is marked for deletion (flag 2) so the next sync deletes it on the server; an
     * unsent one (flag 0) is deleted here. Either way it leaves the list, and the chart shows the
     * stored readings of its period again.
     */
    private void deleteData(int position) {
        NoteContentDetailBean bean = DataSupport.where("id=?", String.valueOf(datas.get(position).getId()))
                .findFirst(NoteContentDetailBean.class);
        // Any flag other than 1 deletes the stored row outright.
        if (bean.getFlag() == 1) {
            bean.setFlag(2);
            // update(id) writes the changed flag to that one row only.
            bean.update(bean.getId());
        } else {
            bean.delete();
        }
        // position was captured when the row was bound; refresh rebinds every row, so the captured
        // positions match datas again.
        datas.remove(position);
        refresh();
        ((ChartViewPager) getParentFragment().getView().findViewById(R.id.measure_chart_viewpager)).reload();
    }

    /**
     * Every change to datas goes through here, so slid rows are reset before the rows are rebound.
     */
    private void refresh() {
        closeOpenRow();
        adapter.notifyDataSetChanged();
    }

    /**
     * Slides every shown row back, so no recycled row stays open.
     */
    private void closeOpenRow() {
        // Also clears the list's mOpenView, so that it no longer points at a row.
        listView.mOpenView = null;
        // Only attached children are reset here; rows off screen are reset in getView when they
        // are reused.
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.getChildAt(i).scrollTo(0, 0);
        }
    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows have no stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated and tagged with its holder once, and recycled views reuse that
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_data_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still be slid open.
            convertView.scrollTo(0, 0);
            NoteContentDetailBean bean = datas.get(position);
            // time_created is in seconds.
            holder.time.setText(ToolUtil.getCurrentTime(bean.getTime_created() * 1000));
            holder.pm2p5.setText(String.valueOf(bean.getPm2p5()));
            holder.pm10.setText(String.valueOf(bean.getPm10()));
            holder.aqi.setText(String.valueOf(bean.getAqi()));
            // t_unit 2 is ℉; otherwise ℃.
            int unit = bean.getT_unit() == 2 ? R.string.dataFragment_fahrenheit : R.string.dataFragment_celsius;
            // The temperature is shown as stored; only the unit string changes, and no conversion
            // is made.
            holder.temperature.setText(context.getString(unit, String.valueOf(bean.getTemperature())));
            // The humidity value fills the percent format string.
            holder.humidity.setText(context.getString(R.string.dataFragment_percent, String.valueOf(bean.getHumidity())));
            // A new listener on each bind captures the row's current position.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteData(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Keeps a row's views so that getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        final TextView time;
        final TextView pm2p5;
        final TextView pm10;
        final TextView aqi;
        final TextView temperature;
        final TextView humidity;
        final TextView delete;

        ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.item_data_time);
            pm2p5 = (TextView) view.findViewById(R.id.item_data_pm2p5);
            pm10 = (TextView) view.findViewById(R.id.item_data_pm10);
            aqi = (TextView) view.findViewById(R.id.item_data_aqi);
            temperature = (TextView) view.findViewById(R.id.item_data_temperature);
            humidity = (TextView) view.findViewById(R.id.item_data_humidity);
            delete = (TextView) view.findViewById(R.id.item_data_delete);
        }
    }
}
