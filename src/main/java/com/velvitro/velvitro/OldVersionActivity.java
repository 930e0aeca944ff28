/*
 * Shows a screen with a single button that opens the app's store page through an ACTION_VIEW
 * intent, so whichever app handles that URL takes the user to the update. The button gets the
 * shared highlight touch listener for press feedback.
 */
package com.velvitro.velvitro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class OldVersionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_version);

		Button maj = (Button) findViewById(R.id.buttonMaj);
		maj.setOnTouchListener(new ButtonHighlighterOnTouchListener(maj));
		maj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.velvitro")));
			}
		});
	}
}
