/*
 * Signup screen that collects names, a mail, the password twice, a birth date from a date picker
 * and a sex choice, then sends them to the backend's signup URL through a Volley GET. The response
 * field "sexe" is read as a status: 3 opens LoginMailActivity with the mail and the encoded
 * password, 0 reports an existing mail, and other values show nothing. The radio listener and the
 * date dialog write the fields sexe and cal, which the confirm handler reads later.
 */
package com.velvitro.velvitro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionActivity extends Activity {

    /**
     * 0 or 1 as set by the radio group; stays 0 if the user never picks.
     */
    private int sexe = 0;
    /**
     * Starts at the current date and keeps the last picked date, so reopening the picker shows
     * that date.
     */
    private Calendar cal;
    /**
     * One queue per screen, created in onCreate before any request is added.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        queue = Volley.newRequestQueue(this);

        final EditText nom = (EditText) findViewById(R.id.nom);
        final EditText prenom = (EditText) findViewById(R.id.prenom);
        final EditText mail = (EditText) findViewById(R.id.mail);
        final EditText pwd = (EditText) findViewById(R.id.password);
        final EditText pwdConfirm = (EditText) findViewById(R.id.passwordConfirm);
        final TextView birthdate = (TextView) findViewById(R.id.birthdate);

        RadioGroup radio = (RadioGroup) findViewById(R.id.radio);

        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other checked id leaves sexe unchanged.
                if (i == R.id.radioHomme)
                    sexe = 0;
                if (i == R.id.radioFemme)
                    sexe = 1;
            }
        });

        cal = Calendar.getInstance();

        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog d = new DatePickerDialog(InscriptionActivity.this, android.R.style.Theme_Holo_InputMethod, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        cal.set(Calendar.YEAR, year);
                        // DatePicker months are zero-based, like Calendar's, so the value passes
                        // straight through.
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);

                        // For example, 5 March 1990 is shown as 05-03-1990, and this exact text is
                        // later sent as ageString.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        String dateReadable = sdf.format(cal.getTime());

                        birthdate.setText(dateReadable);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        Button confirm = (Button) findViewById(R.id.confirm);

        // Les champs mot de passe reprennent la police du champ mail
        pwd.setTypeface(mail.getTypeface());
        pwdConfirm.setTypeface(mail.getTypeface());

        confirm.setOnTouchListener(new ButtonHighlighterOnTouchListener(confirm));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty confirmation fails the match below, because an empty pwd is already
                // rejected here. The birth date is sent as the view's current text, whether a date
                // was picked or not.
                if (nom.getText().length() == 0 || prenom.getText().length() == 0 || mail.getText().length() == 0 || pwd.getText().length() == 0) {
                    Toast.makeText(InscriptionActivity.this, "Veuillez renseigner tous les champs.", Toast.LENGTH_SHORT).show();
                } else {
                    if (pwd.getText().toString().equals(pwdConfirm.getText().toString())) {
                        // The mail and names are encoded here because inscriptionFetard encodes
                        // nothing. The password goes through Util.getEncodedPassword instead, and
                        // the birth date text is sent as it is.
                        queue.add(HTTPUtil.getRequest(HTTPUtil.inscriptionFetard(Uri.encode(mail.getText().toString()), Util.getEncodedPassword(pwd.getText().toString()), birthdate.getText().toString(), Uri.encode(nom.getText().toString()), Uri.encode(prenom.getText().toString()), sexe), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Status 3 means success: the login screen gets the mail and
                                    // the same encoded password, then this screen finishes.
                                    if (response.getInt("sexe") == 3) {
                                        Toast.makeText(InscriptionActivity.this, "Succès !", Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(InscriptionActivity.this, LoginMailActivity.class);
                                        i.putExtra("mail", mail.getText().toString());
                                        i.putExtra("pwd", Util.getEncodedPassword(pwd.getText().toString()));
                                        startActivity(i);
                                        finish();
                                    }
                                    // 0 reports an existing mail. Any other value is ignored, and
                                    // a response without the field only logs a JSONException.
                                    if (response.getInt("sexe") == 0) {
                                        Toast.makeText(InscriptionActivity.this, "Ce mail existe déjà.", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
                    } else {
                        Toast.makeText(InscriptionActivity.this, "Vos mots de passent ne correspondent pas.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
