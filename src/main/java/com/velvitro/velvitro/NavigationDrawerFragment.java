/*
 * Shows the drawer's section list under a header row holding the user's name, and passes each
 * tapped row's position to the host activity, which must implement NavigationDrawerCallbacks for
 * onAttach's cast to succeed. Because the header is row 0, list positions line up with the section
 * numbers the activity switches on. setUp supplies the DrawerLayout that a click closes, and
 * setUpDrawerHeader can run again once the user's names are saved.
 */
package com.velvitro.velvitro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The drawer's list of sections under a header with the user's name. Positions are the section
 * numbers: 0 the header, then 1 to 6.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private TextView headerName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Inflated with the list as parent for its layout params but not attached; addHeaderView
        // attaches it.
        View header = inflater.inflate(R.layout.drawer_header, mDrawerListView, false);
        headerName = (TextView) header.findViewById(R.id.headerName);
        mDrawerListView.addHeaderView(header);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.drawer_item, android.R.id.text1, getResources().getStringArray(R.array.sections)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the header also arrives here, with position 0.
                mDrawerListView.setItemChecked(position, true);
                // The layout is null until setUp is called, so an earlier click leaves the drawer
                // open.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        // Fills the header from names already saved; it is refreshed when the user info arrives.
        setUpDrawerHeader();
        return mDrawerListView;
    }

    public void setUp(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * headerName exists only after onCreateView, so this must not run before the view is created.
     */
    public void setUpDrawerHeader() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing names give empty strings, so the header can show just a space.
        headerName.setText(preferences.getString("surname", "") + " " + preferences.getString("name", ""));
    }
}
