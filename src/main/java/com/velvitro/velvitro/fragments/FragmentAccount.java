/*
 * Shows the user's picture and full name, read from the host HomeActivity's preferences, and lets
 * the user edit name, surname and mail in a full-screen dialog. Confirming sends the new values
 * through the activity's request queue. Only when the response arrives are the values written back
 * to preferences, the name label redrawn and the drawer header refreshed. newInstance stores a
 * section number that onAttach reports to the activity. The host must be a HomeActivity, because
 * both onCreateView and onAttach cast to it.
 */
package com.velvitro.velvitro.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.velvitro.velvitro.ButtonHighlighterOnTouchListener;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.LoadImageWithPicasso;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.views.CircleNoParentPressImageView;

import org.json.JSONObject;

public class FragmentAccount extends Fragment {


    /**
     * Host activity, used for its preferences, its request queue and its drawer fragment.
     */
    private HomeActivity activity;

    private TextView nom;

    private ImageButton editButton;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentAccount newInstance(int sectionNumber) {
        // The section number travels in the arguments bundle, so it survives when the fragment is
        // re-created.
        FragmentAccount fragment = new FragmentAccount();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentAccount() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        activity = (HomeActivity) getActivity();

        nom = (TextView) rootView.findViewById(R.id.nom);
        editButton = (ImageButton) rootView.findViewById(R.id.editName);

        CircleNoParentPressImageView pic = (CircleNoParentPressImageView) rootView.findViewById(R.id.pic);

        // With a stored fbId the picture comes from the Facebook Graph picture endpoint at 100 by
        // 100; otherwise the small logo is shown.
        if(activity.preferences.contains("fbId")) {
            LoadImageWithPicasso loadImageWithPicasso = new LoadImageWithPicasso();
            loadImageWithPicasso.setSmallImage(activity, pic, "https://graph.facebook.com/" + activity.preferences.getString("fbId", "9899376497") + "/picture?width=100&height=100");


        }
        else{
            pic.setImageDrawable(getResources().getDrawable(R.drawable.logo_small));
        }

        // The label reads surname then name, and a missing key shows the word error in its place.
        nom.setText(activity.preferences.getString("surname", "error") + " " + activity.preferences.getString("name", "error"));


        editButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(editButton));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity , R.style.FullHeightDialogFade);
                dialog.setContentView(R.layout.dialog_infos_change);
                // The dialog fills the whole window and leaves the screen behind it undimmed.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final EditText name = (EditText) dialog.findViewById(R.id.nom);
                final EditText surname = (EditText) dialog.findViewById(R.id.prenom);
                final EditText mail = (EditText) dialog.findViewById(R.id.mail);
                Button confirm = (Button) dialog.findViewById(R.id.confirm);

                // The fields start from the stored values, or empty when a key is absent.
                name.setText(activity.preferences.getString("name", ""));
                surname.setText(activity.preferences.getString("surname", ""));
                mail.setText(activity.preferences.getString("mail", ""));

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The values are read when confirm is pressed; the user id comes from
                        // preferences and the last two arguments are passed empty.
                        activity.queue.add(HTTPUtil.getRequest(HTTPUtil.changeInfos(surname.getText().toString(), name.getText().toString(), activity.preferences.getString("id", ""), mail.getText().toString(), "", ""), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Preferences change only inside this listener, so the label and
                                // the drawer keep the old values until the server answers.
                                SharedPreferences.Editor edit = activity.preferences.edit();
                                edit.putString("name", name.getText().toString());
                                edit.putString("surname", surname.getText().toString());
                                edit.putString("mail", mail.getText().toString());
                                edit.apply();

                                nom.setText(activity.preferences.getString("surname", "error") + " " + activity.preferences.getString("name", "error"));

                                // The drawer header is rebuilt after apply, so it can pick up the
                                // new name.
                                activity.mNavigationDrawerFragment.setUpDrawerHeader();
                            }
                        }));

                        // The dialog closes at once, without waiting for the request.
                        dialog.dismiss();
                    }
                });




                dialog.show();
            }
        });

        return rootView;
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and then
     * removing the children of each group, so the drawables no longer point back at these views.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are removed only after the loop, so getChildCount and getChildAt stay valid
            // during the recursion.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Reports the stored section number to the host; the arguments exist only when the fragment
     * was built with newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
