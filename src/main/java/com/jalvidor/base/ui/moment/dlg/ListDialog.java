/*
 * Shows a titled list of strings in a dialog fragment and reports which row the user tapped.
 * newInstance packs the title and items into the arguments Bundle, and onCreate reads them back
 * into fields. onCreateView then inflates the layout and binds the title and list.
 * onActivityCreated makes the dialog cancelable and attaches the adapter, which reads the shared
 * items field and forwards each row click to the listener given through setListener.
 */
package com.jalvidor.base.ui.moment.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.CustomDialogFragment;

import java.util.ArrayList;

public class ListDialog extends CustomDialogFragment {

    String title;
    Context context;

    /**
     * Arguments go through a Bundle so they are restored with the fragment; the keys written here
     * must match the ones read in onCreate.
     */
    public static ListDialog newInstance(String title, ArrayList<String> lists) {
        ListDialog dialog = new ListDialog();
        Bundle bd = new Bundle();
        bd.putStringArrayList("EXTRA_DATA", lists);
        bd.putString("EXTRA_TITLE", title);
        dialog.setArguments(bd);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and items must be set here, before onActivityCreated builds the adapter, which
        // takes its inflater from context and its rows from items.
        context = getActivity();
        items = getArguments().getStringArrayList("EXTRA_DATA");
        title = getArguments().getString("EXTRA_TITLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listdialog, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDialog();

    }

    //绑定控件
    void bindViews(View rootView) {
        View btnLeft = rootView.findViewById(R.id.left_btn);
        // INVISIBLE hides the left button but keeps its space in the layout, unlike GONE.
        btnLeft.setVisibility(View.INVISIBLE);
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText(title);
        listView = (ListView) rootView.findViewById(R.id.dialog_list);
    }

    //初始化Dialog
    void initDialog() {
        // Runs from onActivityCreated because it needs getDialog and the listView bound earlier in
        // onCreateView.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        adapter = new DialogListAdapter();
        listView.setAdapter(adapter);
    }


    //item点击监听事件回调接口
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    ListView listView;
    ItemClickListener listener;
    DialogListAdapter adapter;
    ArrayList<String> items;


    //dialog列表的适配器
    class DialogListAdapter extends BaseAdapter {

        LayoutInflater inflater;


        class TitleHolder {
            TextView titleView;
        }


        public DialogListAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            return getItemString(position);
        }

        @Override
        public int getCount() {
            // A null list shows as an empty dialog instead of failing.
            return items == null ? 0 : items.size();
        }


        public String getItemString(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; callers get the tapped row through the position passed to
            // ItemClickListener instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TitleHolder holder = null;

            // A new row stores its TextView in a TitleHolder set as the view's tag, and a recycled
            // row takes the holder back from the tag, avoiding another findViewById.
            if (convertView == null) {
                holder = new TitleHolder();
                convertView = inflater.inflate(R.layout.listdialog_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.list_title);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }

            String strItem = getItemString(position);
            holder.titleView.setText(strItem);
            // A fresh click listener is set on each bind so a recycled row reports its current
            // position, not the one it first showed; the listener from setListener has to be in
            // place before a row is tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            return convertView;
        }
    }


}
