package com.bridatro.goalus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bridatro.goalus.R;

import java.util.ArrayList;

/**
 * One list made of titled sections. Each section is a title row followed by the rows of its own
 * adapter; the title rows cannot be tapped, and getItem gives the section adapter's item for the
 * other rows. Sections are added before the adapter is set on a list.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    private LayoutInflater inflater;
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<ListAdapter> sections = new ArrayList<ListAdapter>();

    public SeparatedListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addSection(String title, ListAdapter adapter) {
        titles.add(title);
        sections.add(adapter);
    }

    /**
     * Returns {section, row}: row is -1 for the section's title row, else the row within the
     * section's adapter.
     */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position < size) {
                return new int[]{i, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at list position");
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : sections) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (ListAdapter adapter : sections) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return TYPE_SECTION_HEADER;
        }
        int type = sections.get(at[0]).getItemViewType(at[1]);
        if (type == IGNORE_ITEM_VIEW_TYPE) {
            return type;
        }
        // Each section's types follow the header type and the types of the sections before it.
        int offset = 1;
        for (int i = 0; i < at[0]; i++) {
            offset += sections.get(i).getViewTypeCount();
        }
        return offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        return at[1] >= 0 && sections.get(at[0]).isEnabled(at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            return sections.get(at[0]).getView(at[1], convertView, parent);
        }
        // A recycled view here is always a title row, because title rows have their own type.
        View header = convertView != null ? convertView : inflater.inflate(R.layout.item_of_headerlist, parent, false);
        ((TextView) header.findViewById(R.id.subtitle)).setText(titles.get(at[0]));
        return header;
    }
}
