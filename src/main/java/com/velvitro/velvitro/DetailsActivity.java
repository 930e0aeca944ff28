/*
 * Shows a text downloaded from a fixed URL, prefixed with the app's version name, and offers a
 * back button whose target depends on the launching intent. The download runs in a background
 * AsyncTask, and the result is set on the text view once it finishes.
 */
package com.velvitro.velvitro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class DetailsActivity extends Activity {

    /**
     * Read from the intent extra "type", defaulting to 1: 0 makes the back button open
     * HomeActivity before finishing, and any other value only finishes.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_details);

        ImageButton back = (ImageButton) findViewById(R.id.back);
        final TextView text = (TextView)findViewById(R.id.textCGU);


        type = getIntent().getIntExtra("type",1);

        new AsyncTask<Integer, Integer, String>() {

            @Override

            protected String doInBackground(Integer... params) {

                BufferedReader reader = null;

                try {

                    URL url = new URL("http://site.example/cgu.txt");

                    reader = new BufferedReader(new InputStreamReader(url.openStream()));

                    String line ;
                    StringBuilder total = new StringBuilder();
                    // Reads the whole response line by line and adds back the newline that
                    // readLine strips.
                    while( (line = reader.readLine() )!=null){

                        total.append(line+"\n");
                    }

                    return "Version : "+getPackageManager().getPackageInfo(getPackageName(),0).versionName+"\n"+total;

                } catch (IOException e) {

                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed on every path, including after an exception, but only
                    // if it was opened.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only after a caught exception, so onPostExecute receives null.
                return null;

            }

            // Le texte s'affiche à l'arrivée, sans bloquer l'écran pendant le téléchargement
            @Override
            protected void onPostExecute(String result) {
                text.setText(result);
            }

        }.execute(1);

        // The touch listener only adds the highlight; because it returns false, the click listener
        // below still runs.
        back.setOnTouchListener(new ButtonHighlighterOnTouchListener(back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type == 0){
                    startActivity(new Intent(DetailsActivity.this,HomeActivity.class));
                    finish();
                }
                else{
                    finish();
                }
            }
        });
    }
}
