/*
 * Shows a checkout screen for the current party, collects card details and one name and surname
 * per requested place, and posts the purchase to the backend. onCreate reads the party from
 * Storage.currentSoiree and the place count from the launching intent. It then fills the header,
 * price and place rows and wires the listeners. The expiration picker writes month and year into
 * the shared Calendar field cal, which the pay handler reads later. The pay handler builds a
 * PacketBuyPlace, serializes it with Gson and queues a BuyPlaceRequest; the response code picks a
 * toast, and both back paths reopen HomeActivity.
 */
package com.velvitro.velvitro.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.velvitro.velvitro.ButtonHighlighterOnTouchListener;
import com.velvitro.velvitro.HomeActivity;
import com.velvitro.velvitro.R;
import com.velvitro.velvitro.Util;
import com.velvitro.velvitro.db.Storage;
import com.velvitro.velvitro.entity.Soiree;
import com.velvitro.velvitro.packet.PacketBuyPlace;

import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPaiement extends Activity {

	/**
	 * Endpoint for every purchase POST; the request kind is sent in the type header, not in the
	 * path.
	 */
	private static final String URL_SEND = "https://backend.example/";
	private EditText cardNumber, CVC;
	private TextView expiration;
	/**
	 * Shared by every picker opened from the expiration field; it is assigned in onCreate before
	 * the click listener that uses it is set.
	 */
	private DatePickerDialog.OnDateSetListener date;
	/**
	 * Holds the chosen expiration month and year; it starts at the current date, so paying without
	 * picking sends the current month and year.
	 */
	private Calendar cal;
	private RequestQueue queue;
	private SharedPreferences preferences;
	private Soiree soiree;
	/**
	 * Number of tickets to buy, from the intent extra places with a default of 1; it sizes the
	 * price, the place rows and the name arrays.
	 */
	private int places;
	private TextView priceView;
	private ProgressBar progress;
	public static ProgressBar loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Takes the first entry of Storage.currentSoiree, so that list must be non-empty before
		// this activity starts.
		this.soiree = Storage.currentSoiree.get(0);
		this.places = intent.getIntExtra("places", 1);
		
		setContentView(R.layout.fragment_paiement);
		queue = Volley.newRequestQueue(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		cal = Calendar.getInstance();
		Button pay = (Button)findViewById(R.id.pay);
		TextView djsView = (TextView)findViewById(R.id.djs);
		TextView lieu = (TextView)findViewById(R.id.lieu);
		TextView adress = (TextView)findViewById(R.id.adress);
		TextView textDebut = (TextView)findViewById(R.id.textDebut);
		TextView textFin = (TextView)findViewById(R.id.textFin);
		RelativeLayout cardLayout = (RelativeLayout)findViewById(R.id.cardLayout);
		RelativeLayout dateCvcLayout = (RelativeLayout)findViewById(R.id.dateCvcLayout);
		progress = (ProgressBar)findViewById(R.id.loading);
		LinearLayout placesLayout = (LinearLayout)findViewById(R.id.placesLayout);
		TextView top = (TextView)findViewById(R.id.nom);
		top.setText(this.soiree.nom);
		Calendar debut = Calendar.getInstance(Locale.FRENCH);
		debut.setTime(Util.getDateFromString(this.soiree.date));
		String jourDebut = debut.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.FRENCH);
		String moisDebut = debut.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH);
		Calendar fin = Calendar.getInstance();
		fin.setTime(Util.getDateFromString(this.soiree.dateFin));
		String jourFin = fin.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.FRENCH);
		String moisFin = fin.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH);

		// Hours are unpadded and minutes are padded to two digits, so 22:05 renders as 22h05 and
		// 9:00 as 9h00.
		String debutStr = "<font color=#ffffff><b>Début : </b></font>" + jourDebut+" "+debut.get(Calendar.DAY_OF_MONTH)+" "+moisDebut+" à "+debut.get(Calendar.HOUR_OF_DAY)+"h"+String.format("%02d",debut.get(Calendar.MINUTE));
		String finStr = "<font color=#ffffff><b>Fin : </b></font>" + jourFin+" "+fin.get(Calendar.DAY_OF_MONTH)+" "+moisFin+" à "+fin.get(Calendar.HOUR_OF_DAY)+"h"+String.format("%02d",fin.get(Calendar.MINUTE));
		textDebut.setText(Html.fromHtml(debutStr));
		textFin.setText(Html.fromHtml(finStr));
		lieu.setText(soiree.lieu);
		adress.setText(soiree.adress);
		
		cardNumber = (EditText)findViewById(R.id.cardNumber);
		CVC = (EditText)findViewById(R.id.cvc);
		expiration = (TextView)findViewById(R.id.expiration);
		priceView = (TextView)findViewById(R.id.price);
		// The total is unit price times places with two decimals in the default locale, e.g. a
		// price of 12.5 and 3 places gives 37.50 (or 37,50) followed by € TTC.
		priceView.setText(String.format("%.2f€ TTC", this.soiree.prix*this.places));
		priceView.setTypeface(null, Typeface.BOLD);
		
		// A free event hides the card, expiry/CVC, price and Stripe blocks, but the same pay
		// handler still runs and sends the empty card fields.
		if(soiree.prix == 0){
			cardLayout.setVisibility(View.GONE);
			dateCvcLayout.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			this.findViewById(R.id.layoutStripe).setVisibility(View.GONE);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// One inflated row per place is added in order, so child index i is place i+1; only the
		// first row is prefilled from the saved name and surname preferences.
		for(int i = 0;i<this.places;i++){
			View placeLayout = inflater.inflate(R.layout.item_buy_place,null);
			TextView placeNumber = (TextView)placeLayout.findViewById(R.id.placeNumber);
			placeNumber.setText("Place "+(i+1));
			if(i == 0){
				EditText name = (EditText)placeLayout.findViewById(R.id.name);
				EditText surname = (EditText)placeLayout.findViewById(R.id.surname);
				name.setText(preferences.getString("name", ""));
				surname.setText(preferences.getString("surname", ""));
			}
			placesLayout.addView(placeLayout, i);
		}
		

		// Inserts a space after every group of four digits while typing
		cardNumber.addTextChangedListener(new TextWatcher(){
			// Digit count, with spaces removed, before the current edit; comparing it with the
			// count after the edit tells typing from deleting.
			int len=0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String str = cardNumber.getText().toString().replace(" ", "");
                len = str.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = cardNumber.getText().toString().replace(" ", "");
                // Appends a space only when the edit grew the digit count to a multiple of four,
                // e.g. typing the 4th digit turns 1234 into "1234 ", while deleting back to 4
                // digits adds nothing. The append fires the watcher again, but the digit count is
                // unchanged, so no second space is added.
                if(str.length() % 4 == 0 && len < str.length()) {
                	cardNumber.append(" ");
                }
            }
        });
		date = new DateSetListener();
		expiration.setOnClickListener(new ExpirationClickListener());
		pay.setOnTouchListener(new ButtonHighlighterOnTouchListener(pay));
		pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FragmentPaiement.this);
				
				// Stays visible for the request's lifetime and is hidden again in both the success
				// and error callbacks.
				progress.setVisibility(View.VISIBLE);
				
				PacketBuyPlace p = new PacketBuyPlace();
				p.idSoiree = FragmentPaiement.this.soiree.id;
				p.idFetard = preferences.getString("id", "error");
				// Builds an RSA public key from the modulus and exponent saved in preferences; the
				// card number is encrypted with it after its spaces are stripped.
				RSAPublicKey key = Util.getKey(preferences.getString("modulus", "error"),preferences.getString("exponent", "error"));
				p.number = Util.encrypt(cardNumber.getText().toString().replace(" ", ""),key);
				p.cvc = CVC.getText().toString();
				// Calendar months are zero-based, so one is added: a picked March is sent as 3.
				p.month = cal.get(Calendar.MONTH)+1;
				p.year = cal.get(Calendar.YEAR);
				p.noms = new String[places];
				p.prenoms = new String[places];
				// Reads each place row back by index; the arrays were sized from places, which
				// matches the number of rows added in onCreate.
				for(int i = 0;i<placesLayout.getChildCount();i++){
					RelativeLayout place = (RelativeLayout)placesLayout.getChildAt(i);
					EditText nom = (EditText)place.findViewById(R.id.name);
					EditText prenom = (EditText)place.findViewById(R.id.surname);
					p.noms[i] = nom.getText().toString();
					p.prenoms[i] = prenom.getText().toString();
				}
				Gson gson = new Gson();
				String pStr = gson.toJson(p);
				BuyPlaceRequest request = new BuyPlaceRequest(pStr, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						FragmentPaiement.this.progress.setVisibility(View.GONE);
						Log.d("paiement", response.toString());
						try {
							// 0 confirms the purchase, stops the queue and closes the screen. 1, 2
							// and 3 report a payment failure, no seats left and an invalid card,
							// and the user stays on the screen. Any other code shows nothing.
							switch(response.getInt("retour")){
							case 0 : 		Toast.makeText(FragmentPaiement.this, "Achat validé.", Toast.LENGTH_LONG).show();
											queue.stop();
											FragmentPaiement.this.finish();
											break;
							case 1 : 		Toast.makeText(FragmentPaiement.this, "Erreur au paiement. Vous n'avez pas été débité.", Toast.LENGTH_LONG).show();
											break;
							case 2 : 		Toast.makeText(FragmentPaiement.this, "Il n'y a plus de places disponibles pour cet événement.", Toast.LENGTH_LONG).show();
											break;
							case 3 : 		Toast.makeText(FragmentPaiement.this, "Carte invalide.", Toast.LENGTH_LONG).show();
											break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 	
					new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures and unparsable responses only hide the progress bar.
						FragmentPaiement.this.progress.setVisibility(View.GONE);
					}
				});
				queue.add(request);
			}
			
		});
		
		ImageButton back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(new BackClickListener());
	}
		
	/**
	 * Back does not return to the previous screen; it starts HomeActivity with the fragment and
	 * soiree extras set and finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,HomeActivity.class);
		intent.putExtra("fragment", true);
		intent.putExtra("soiree", true);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Only the year and month come from the picker; the day in cal is left as it was. The label
	 * shows the one-based month, so a picked month index of 2 is shown as 3 followed by the year.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			expiration.setText(cal.get(Calendar.MONTH)+1+"/"+cal.get(Calendar.YEAR));
		}
	};
	
	class ExpirationClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens at the month and year already in cal, so reopening the picker shows the
			// previous choice.
			DatePickerDialog picker = new DatePickerDialog( 
            		FragmentPaiement.this,
            		android.R.style.Theme_Holo_InputMethod,
            		date, 
            		cal.get(Calendar.YEAR), 
            		cal.get(Calendar.MONTH), 
            		cal.get(Calendar.DAY_OF_MONTH));
			// Only month and year are needed for a card expiration date
			picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
	        picker.show();
		}
	}
	
	/**
	 * Volley POST that sends the serialized packet as the single form parameter postData and
	 * parses the whole response body as one JSON object.
	 */
	public class BuyPlaceRequest extends Request<JSONObject> {
	    private Response.Listener<JSONObject> listener;

	    public BuyPlaceRequest(String postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
	        super(Method.POST, URL_SEND, errorListener);

	        this.listener = listener;
	        mParams = new HashMap<String, String>();
	        mParams.put("postData",postData);
	        // Uses a 30-second timeout, zero retries and no caching, so Volley never resends a
	        // payment on its own after a timeout.
	        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
	        setShouldCache(false);
	    }
	    
	    private Map<String, String> mParams;
		@Override
	    public Map<String, String> getParams() {
	        return mParams;
	    }
		   
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// Every purchase request carries the type header buyPlace alongside the JSON content
			// type.
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("Content-Type","application/json; charset=utf-8");
		    params.put("type", "buyPlace");
		    return params;  
		}

	    @Override
	    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
	        Response<JSONObject> res;
	        // Decodes the body with the charset from the response headers. Any failure, including
	        // a body that is not a JSON object, becomes a ParseError that Volley passes to the
	        // error listener.
	        try {
	            res =  Response.success(
	                    new JSONObject(new String(response.data,
	                    HttpHeaderParser.parseCharset(response.headers))),
	                        HttpHeaderParser.parseCacheHeaders(response));
	            
	        } catch (Throwable e) {
	             res = Response.error(new ParseError(e));
	        }
	        return res;
	    }

	    @Override
	    protected void deliverResponse(JSONObject response) {
	        // Volley delivers this on the main thread, so the listener can update views directly.
	        listener.onResponse(response);

	    }

	}

	/**
	 * Performs the same navigation as onBackPressed, for the on-screen back arrow.
	 */
	class BackClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FragmentPaiement.this,HomeActivity.class);
			intent.putExtra("fragment", true);
			intent.putExtra("soiree", true);
			startActivity(intent);
			FragmentPaiement.this.finish();
		}
	}
}
