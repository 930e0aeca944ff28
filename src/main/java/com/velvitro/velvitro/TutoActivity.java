/*
 * Runs a five-page image tutorial that the user steps through with forward and backward arrows or
 * horizontal swipes. The shared count index drives every handler: it picks the image, the checked
 * radio button and the arrow visibility, and reaching the image count opens HomeActivity and
 * finishes. Each step sets the new image on the foreground and fades it in, then copies it to the
 * background when the animation ends, so the next fade starts over the current page. onCreate also
 * marks the tutorial as seen and starts a spring that scales the arrows.
 */
package com.velvitro.velvitro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.velvitro.velvitro.animation.SwipeDetector;

public class TutoActivity extends Activity {
	
	int[] imageId;
	ImageView background, foreground;
	private RadioGroup radioGroup;
	/**
	 * Has room for five ids, so imageId must not hold more than five images.
	 */
	int[] radioId = new int[] {0,0,0,0,0};
	/**
	 * Index of the page shown, from 0 to imageId.length - 1; it reaches imageId.length only on the
	 * step that leaves the tutorial.
	 */
	int count;
	private ImageView forward, backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_tuto_fetard);
        
        // Images array
        imageId = new int[] {
        		R.drawable.tuto1,
        		R.drawable.tuto2,
        		R.drawable.tuto3,
        		R.drawable.tuto4,
        		R.drawable.tuto5
        };
        
        // Find Views
        background = (ImageView) findViewById(R.id.background);
        foreground = (ImageView) findViewById(R.id.foreground);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        forward = (ImageView) findViewById(R.id.forward);
        backward = (ImageView) findViewById(R.id.backward);
        
        // Mark the tutorial as seen
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("tuto", false);
        editor.apply();
        
        //Initiate counter
        count = 0;
        
        RelativeLayout swipeLayout = (RelativeLayout)findViewById(R.id.swipeLayout); 
        
        // Set background and foreground images
        background.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
        // bringToFront moves each view to the end of its parent's child list, so after these four
        // calls the arrows draw on top, then the radio group, then the foreground above the
        // background.
        foreground.bringToFront();
        radioGroup.bringToFront();
        forward.bringToFront();
        backward.bringToFront();
        
        // Find RadioButtons Ids
        for (int i = 0 ; i < imageId.length ; i++) {
        	// Relies on the radio group's first children matching the images one to one and in
        	// order.
        	radioId[i] = radioGroup.getChildAt(i).getId();
        }
        
        // Check the first RadioButton
        radioGroup.check(radioId[0]);
		
		// Set the spring system
		SpringSystem mSpringSystem = SpringSystem.create();
		Spring spring = mSpringSystem.createSpring();
		// Tension 70 with friction 0 leaves the spring undamped, so its value swings around the
		// end value instead of coming to rest.
		spring.setSpringConfig(new SpringConfig(70, 0));

		// Add a listener to the spring
		spring.addListener(new SimpleSpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				// Maps the spring value to an arrow scale: 0 gives 0.5, 1 gives 0.7, and 2 gives
				// 0.9.
				float scale = 0.5f + (value * 0.2f);
				forward.setScaleX(scale);
				forward.setScaleY(scale);
				backward.setScaleX(scale);
				backward.setScaleY(scale);
			}
		});
        
        forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// count grows before the range check, so a tap on the last page makes it 5 with
				// five images and takes the else branch to HomeActivity.
				count++;
				backward.setVisibility(View.VISIBLE);
				if (count < imageId.length) {
					radioGroup.check(radioId[count]);
					foreground.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
					Animation a = AnimationUtils.loadAnimation(TutoActivity.this, R.anim.fade_in_smooth);
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The listener reads count when the fade ends, not when it started, so
							// fast taps leave the latest page in the background; the check keeps
							// the index in range if count has meanwhile moved past the last page.
							if (count < imageId.length)
								background.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
						}
					});
					foreground.startAnimation(a);
				} else {
					startActivity(new Intent(TutoActivity.this, HomeActivity.class));
					finish();
				}
			}
		});
        
        backward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing on the first page; stepping back to page 0 hides this arrow, and a
				// forward step shows it again.
				if (count > 0) {
					count--;
					if (count == 0) {
						backward.setVisibility(View.GONE);
					}
					radioGroup.check(radioId[count]);
					foreground.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
					Animation a = AnimationUtils.loadAnimation(TutoActivity.this, R.anim.fade_in_smooth);
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							background.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
						}
					});
					foreground.startAnimation(a);
				}
			}
		});
        
        // Initiate the Spring animation
        spring.setEndValue(1);
        
        // Size passed to the decode call on forward swipes; the other decode calls pass the same
        // 290 literally.
        final int xView = 290;
        final int yView = 290;
        new SwipeDetector(swipeLayout).setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
			public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType) {
				// A right-to-left swipe repeats the forward arrow's steps and a left-to-right
				// swipe the backward arrow's; other swipe types are ignored.
				if (swipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
					count++;
					if (count < imageId.length) {
						backward.setVisibility(View.VISIBLE);
						radioGroup.check(radioId[count]);
						foreground.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], xView, yView));
						Animation a = AnimationUtils.loadAnimation(TutoActivity.this, R.anim.fade_in_smooth);
						a.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								if (count < imageId.length)
									background.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
							}
						});
						foreground.startAnimation(a);
					} else {
						startActivity(new Intent(TutoActivity.this, HomeActivity.class));
						finish();
					}
				} else if (swipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
					if (count > 0) {
						count--;
						if (count == 0) {
							backward.setVisibility(View.GONE);
						}
						radioGroup.check(radioId[count]);
						foreground.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
						Animation a = AnimationUtils.loadAnimation(TutoActivity.this, R.anim.fade_in_smooth);
						a.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								if (count < imageId.length)
									background.setImageBitmap(Util.decodeSampledBitmapFromResource(getResources(), imageId[count], 290, 290));
							}
						});
						foreground.startAnimation(a);
					}
				}
			}   
        });
    }
}
