/*
 * Signs a user in with mail and password against the server, and also offers sign-up and a
 * password recovery dialog. onCreate wires the views, then either calls connect at once with
 * credentials from the launching intent or waits for the connect button, which sends the encoded
 * password. connect queues a Volley request and shows a progress bar instead of the button until
 * an answer or error arrives. On success it stores the returned id, key parts and credentials in
 * the default shared preferences, then opens the tutorial or the home screen.
 */
package com.velvitro.velvitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMailActivity extends Activity {

	private EditText mail, pwd;
	private Button connect;
	private ProgressBar loading;
	private RequestQueue queue;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get Volley Request Queue
		queue = Volley.newRequestQueue(this);

		setContentView(R.layout.activity_login_mail);

		// Assign Views
		mail = (EditText) findViewById(R.id.mail);
		pwd = (EditText) findViewById(R.id.pwd);
		TextView recupPwd = (TextView) findViewById(R.id.btnRecupPwd);
		connect = (Button) findViewById(R.id.buttonConnect);
		loading = (ProgressBar) findViewById(R.id.loading);
		Button inscription = (Button) findViewById(R.id.buttonInscription);

		// Get the Shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		pwd.setTypeface(mail.getTypeface());

		// Connect directly if credentials were passed in the intent
		Intent inIntent = getIntent();
		// The views and preferences must already be assigned here, because connect uses loading,
		// connect and preferences. The pwd extra is passed as given, without
		// Util.getEncodedPassword, so the sender must supply it already in the form the login
		// request expects.
		if (inIntent.hasExtra("mail")) {
			connect(inIntent.getStringExtra("mail"), inIntent.getStringExtra("pwd"));
		}

		// Connect button TouchListener
		connect.setOnTouchListener(new ButtonHighlighterOnTouchListener(
				connect));

		// Forgot pwd textview
		recupPwd.setText(Html
						.fromHtml("<font color=#333333>Mot de passe oublié ? <b>Cliquez ici</b></font>"));

		// Click connect button
		connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the intent path, the typed password goes through Util.getEncodedPassword
				// before it is sent and stored.
				connect(mail.getText().toString(), Util
						.getEncodedPassword(pwd.getText().toString()));
			}
		});

		// Inscription button Touch Listener
		inscription
				.setOnTouchListener(new ButtonHighlighterOnTouchListener(
						inscription));

		// Inscription button click
		inscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginMailActivity.this,
						InscriptionActivity.class));
			}
		});

		// Forget password button click
		recupPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final Dialog dialog = new Dialog(LoginMailActivity.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_recup_pwd);

				final EditText mail = (EditText) dialog.findViewById(R.id.mail);
				Button confirm = (Button) dialog.findViewById(R.id.confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Each tap on confirm queues a new recovery request for the typed mail,
						// with only a success listener. The reply's retour value picks the toast:
						// 0 means the link was sent, 2 an internal error, 3 an unknown mail; any
						// other value shows nothing.
						queue.add(HTTPUtil.getRequest(HTTPUtil.recupPwd(mail.getText().toString()), new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									int retour = response.getInt("retour");
									if (retour == 0) {
										Toast.makeText(LoginMailActivity.this, "Un lien de récupération vous a été envoyé par mail.", Toast.LENGTH_LONG).show();
									}
									if (retour == 2) {
										Toast.makeText(LoginMailActivity.this, "Erreur interne", Toast.LENGTH_LONG).show();
									}
									if (retour == 3) {
										Toast.makeText(LoginMailActivity.this, "Ce mail n'existe pas.", Toast.LENGTH_LONG).show();
									}
									// The dialog closes for every retour that parses, including
									// unlisted ones; a JSONException skips this line and leaves
									// the dialog open.
									dialog.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}));

					}
				});

				// Display the dialog
				dialog.show();
			}
		});
	}

	/**
	 * Starts a login request for the given mail and password; pwd is stored verbatim on success,
	 * so it must already be in the form the server checks.
	 */
	public void connect(final String mail, final String pwd) {

		// Display loading icon
		loading.setVisibility(View.VISIBLE);
		// Hiding the button blocks further taps until one of the two listeners below restores it.
		connect.setVisibility(View.GONE);

		queue.add(HTTPUtil.getRequestWithCache(HTTPUtil.getLogin(mail, pwd), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				loading.setVisibility(View.GONE);
				connect.setVisibility(View.VISIBLE);

				// The reply's code decides the outcome: 4 logs in, 3 shows the bad-login message,
				// 99 asks for account confirmation, and any other code only restores the button.
				// If id, modulus or exponent is missing on code 4, getString throws before commit,
				// so nothing is saved.
				try {
					// Successful login
					if (response.getInt("code") == 4) {

						// Save the user's credentials and keys in the shared preferences
						editor = preferences.edit();
						editor.putString("mail", mail);
						editor.putString("id", response.getString("id"));
						editor.putString("password", pwd);
						editor.putString("modulus", response.getString("modulus"));
						editor.putString("exponent", response.getString("exponent"));
						editor.putBoolean("fb", true);
						// commit writes synchronously, so the values are stored before the next
						// activity starts.
						editor.commit();

						// Start the tutorial or the home screen
						Intent intent;
						// tuto defaults to true, so the first successful login opens TutoActivity,
						// which sets it to false; later logins go straight to HomeActivity. This
						// activity is not finished either way.
						if (preferences.getBoolean("tuto", true)) {
							intent = new Intent(LoginMailActivity.this, TutoActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(LoginMailActivity.this, HomeActivity.class);
							startActivity(intent);
						}
					}

					// Bad login

					if (response.getInt("code") == 3)
						Toast.makeText(LoginMailActivity.this, getString(R.string.badLogin), Toast.LENGTH_SHORT).show();

					if (response.getInt("code") == 99)
						Toast.makeText(LoginMailActivity.this, "Vous devez confirmer votre compte avec le lien envoyé par mail pour vous connecter.", Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// The request failed: give the connect button back
				loading.setVisibility(View.GONE);
				connect.setVisibility(View.VISIBLE);
			}
		}));
	}
}
