/*
 * Drives an expandable list of music styles and their substyles, where each row carries a
 * selection toggle. The selection is stored on the Style and Substyle objects themselves. Tapping
 * a style sets the style and all its substyles to the new state. Deselecting a substyle clears its
 * style, and selecting every substyle sets the style again. A style is expanded automatically
 * once, the first time it is drawn with an unselected substyle, and getSelectedStyles collects
 * what is chosen.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.entity.Style;
import com.velvitro.velvitro.entity.Substyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class StylesAdapter extends BaseExpandableListAdapter {

    private View row;
    private HomeActivity context;
    private ArrayList<Style> styles; // header titles
    private LoadImageWithPicasso picasso;
    // child data, keyed by the id of the parent style
    private HashMap<Integer, ArrayList<Substyle>> substyles;
    // ids of the styles already opened on their own, so that the user can close them again
    private HashSet<Integer> openedStyles = new HashSet<>();

    /**
     * Both collections are kept by reference. Each style in headers needs a list in substyles
     * under its id, because the counting and lookup methods below read that list without a null
     * check.
     */
    public StylesAdapter(HomeActivity c, ArrayList<Style> headers,
                         HashMap<Integer, ArrayList<Substyle>> substyles) {
        this.context = c;
        this.styles = headers;
        this.substyles = substyles;
        this.picasso = new LoadImageWithPicasso();
    }

    @Override
    public int getGroupCount() {
        return this.styles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of substyles is the size of the list stored under this style's id.
        return this.substyles.get(this.styles.get(groupPosition).id).size();
    }

    @Override
    public Style getGroup(int groupPosition) {
        return this.styles.get(groupPosition);
    }

    @Override
    public Substyle getChild(int groupPosition, int childPosition) {
        return this.substyles.get(this.styles.get(groupPosition).id)
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return this.styles.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return this.substyles.get(this.styles.get(groupPosition).id)
                .get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_style, parent, false);
        }
        TextView textSeparator = (TextView) view.findViewById(R.id.styleDisplay);
        textSeparator.setText(styles.get(groupPosition).name);
        final ImageView selector = (ImageView) view.findViewById(R.id.selectButton);
        final ImageView arrow = (ImageView) view.findViewById(R.id.expandArrow);
        // The parent passed in is the ExpandableListView itself, and the expand and collapse calls
        // below act on it.
        final ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // The group's toggle reflects the style's own stored flag, not the state of its substyles.
        selector.setSelected(styles.get(groupPosition).selected);

        // A group opens on its own the first time any substyle is unselected, so partly or wholly
        // unselected groups show their children.
        for(int i = 0; i < getChildrenCount(groupPosition); i++){
            // add returns false once the id is already in the set, so each style triggers at most
            // one automatic expansion, and the loop stops at the first unselected substyle it
            // finds.
            if(substyles.get(styles.get(groupPosition).id).get(i).selected == false && openedStyles.add(styles.get(groupPosition).id)) {
                mExpandableListView.expandGroup(groupPosition);
                break;
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the group and copies the new state to every substyle of this style, then
                // redraws so the child rows show it. For example, tapping a selected style that
                // has 3 substyles leaves the style and all 3 substyles unselected.
                selector.setSelected(!selector.isSelected());
                styles.get(groupPosition).selected = selector.isSelected();
                for(int i = 0; i < getChildrenCount(groupPosition); i++) {
                    substyles.get(styles.get(groupPosition).id).get(i).selected = styles.get(groupPosition).selected;
                }
                notifyDataSetChanged();
            }
        });
        // The arrow appears only for styles that have substyles. Its angle is set from isExpanded
        // on every draw: 90 degrees when open and 0 when closed.
        if(substyles.get(styles.get(groupPosition).id).size() > 0) {
            arrow.setVisibility(View.VISIBLE);
            arrow.setRotation(isExpanded ? 90 : 0);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands with animation or collapses depending on the current state, and
                    // turns the arrow over 200 ms to match.
                    if(!mExpandableListView.isGroupExpanded(groupPosition)){
                        mExpandableListView.expandGroup(groupPosition, true);
                        arrow.animate().rotation(90).setDuration(200);
                    } else {
                        mExpandableListView.collapseGroup(groupPosition);
                        arrow.animate().rotation(0).setDuration(200);
                    }
                }
            });
        } else {
            arrow.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        row = convertView;

        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_substyle, parent, false);
        }

        final ExpandableListView listView = (ExpandableListView) parent;
        TextView textSeparator = (TextView) row.findViewById(R.id.styleDisplay);
        textSeparator.setText(substyles.get(styles.get(groupPosition).id).get(childPosition).name);

        final ImageView selector = (ImageView) row.findViewById(R.id.selectButton);
        // The toggle's state comes from the substyle's own flag.
        selector.setSelected(substyles.get(styles.get(groupPosition).id).get(childPosition).selected);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selector.setSelected(!selector.isSelected());
                substyles.get(styles.get(groupPosition).id).get(childPosition).selected = selector.isSelected();

                // Deselecting any substyle clears its style's flag.
                if(substyles.get(styles.get(groupPosition).id).get(childPosition).selected == false) {
                    getGroup(groupPosition).selected = false;
                    notifyDataSetChanged();
                }

                // Afterwards the style is set again if every one of its substyles is selected. For
                // example, take a style with 3 selected substyles: deselecting one clears the
                // style, and selecting it again makes all 3 selected and sets the style back.
                boolean allChecked = true;
                for(int i = 0; i < substyles.get(styles.get(groupPosition).id).size(); i++){
                    if(substyles.get(styles.get(groupPosition).id).get(i).selected == false)
                        allChecked = false;
                }
                if(allChecked) {
                    getGroup(groupPosition).selected = true;
                    notifyDataSetChanged();
                }
            }
        });
        return row;
    }

    /**
     * Returns the selected styles in list order, then every selected substyle in the map's
     * iteration order, which a HashMap does not fix. A fully selected style therefore appears
     * together with each of its substyles. Substyle entries can go into this list because Substyle
     * is a kind of Style.
     */
    public ArrayList<Style> getSelectedStyles() {
        ArrayList<Style> ids = new ArrayList<>();
        for(Style style : styles) {
            if (style.selected) {
                ids.add(style);
            }
        }
        for(ArrayList<Substyle> list : substyles.values()) {
            for(Substyle subStyle : list) {
                if(subStyle.selected) {
                    ids.add(subStyle);
                }
            }
        }
        return ids;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
