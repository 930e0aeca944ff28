/*
 * Lists the user's tickets and shows a ticket's QR code in a dialog when its row is tapped.
 * onCreateView starts a network refresh, then at once fills the list from the cached
 * Storage.tickets, sorted. When the response arrives, the cache is replaced and the list is
 * rebuilt from the fresh data. The host must be a HomeActivity, whose preferences and request
 * queue are used.
 */
package com.velvitro.velvitro.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.velvitro.velvitro.HTTPUtil;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.adapter.fetard.TicketsAdapter;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.Ticket;
import com.velvitro.velvitro.packet.PacketTickets;

import java.util.ArrayList;
import java.util.Collections;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONObject;

public class FragmentTickets extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	private HomeActivity activity;
	private TicketsAdapter adapter;
	private ListView listView;
	private TextView noTicket;
	public static FragmentTickets newInstance(int sectionNumber) {
		FragmentTickets fragment = new FragmentTickets();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tickets, container, false);
		// Must be set before getTickets runs, because that method reads the activity's preferences
		// and queue.
		activity = (HomeActivity)getActivity();
		listView = (ListView)rootView.findViewById(R.id.tickets);
		noTicket = (TextView)rootView.findViewById(R.id.noTicket);
		
		getTickets();
		ArrayList<Ticket> tickets;
		// Sorts a new list built from the cached values rather than the cached collection itself;
		// a null result from the cache gives an empty list.
		if(Storage.tickets.getAllValues() != null){
			tickets = new ArrayList<Ticket>(Storage.tickets.getAllValues().size());
			tickets.addAll(Storage.tickets.getAllValues());
		}
		else{
			tickets = new ArrayList<Ticket>();
		}
		// Uses Ticket's natural ordering, so Ticket must implement Comparable.
		Collections.sort(tickets);
		adapter = new TicketsAdapter(getActivity(),tickets);
		if(tickets.size() == 0){
			noTicket.setVisibility(View.VISIBLE);
			noTicket.setText("Vous ne participez à aucun événement.");
		}
		else{
			noTicket.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Ticket ticket = (Ticket)listView.getItemAtPosition(position);
				final Dialog dialog = new Dialog(activity,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_image);
				ImageView imageView = (ImageView)dialog.findViewById(R.id.image);
				// Encodes the ticket's qrcode string as a QR bitmap on each tap; tapping the image
				// closes the dialog.
				imageView.setImageBitmap(QRCode.from(ticket.qrcode).bitmap());
				imageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		return rootView;
	}
 
	public void getTickets(){
		 // Asks for the stored user id's tickets, sending "error" when no id is saved.
		 JsonObjectRequest request = HTTPUtil.getRequest(HTTPUtil.getTickets(activity.preferences.getString("id", "error")), new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Clears the cache before refilling it keyed by qrcode. Tickets missing from the
				// response are dropped, and when two tickets share a code the later one wins.
				Storage.tickets.flush();
				Gson gson = new Gson();
				PacketTickets p = gson.fromJson(response.toString(), PacketTickets.class);
				for(Ticket t : p.tickets){
					Storage.tickets.put(t.qrcode,t);
				}
				Collections.sort(p.tickets);
				// Replaces the adapter instead of updating the old one, then toggles the empty
				// message to match the new list.
				adapter = new TicketsAdapter(activity,p.tickets);
				listView.setAdapter(adapter);
				if(p.tickets.size() == 0){
					noTicket.setVisibility(View.VISIBLE);
					noTicket.setText("Vous ne participez à aucun événement.");
				}
				else{
					noTicket.setVisibility(View.GONE);
				}
			}
		});
		 activity.queue.add(request);
	}
}
