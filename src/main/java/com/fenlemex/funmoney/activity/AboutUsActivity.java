/*
 * Shows the static about-us screen, wires its return image to close the activity, and reports a
 * screen view to analytics once the layout is bound.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.util.AnalyticsTracker;

public class AboutUsActivity extends Activity {

	private ImageView returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setContents();
	}

	private void setContents() {
		// Runs after setContentView in onCreate, so findViewById can resolve the return image.
		returnButton = (ImageView) findViewById(R.id.iv_aboutus_return); 
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}

		});

		AnalyticsTracker.trackScreen("關於我們");

	}
}
