/*
 * Shows the promo limit text in a transparent, untitled window, with the "promo_limit" intent
 * extra in place of each "-counter-" marker, and closes on its close button.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PromoLimitActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.activity_promo_limit);

		String promo_limit = getIntent().getStringExtra("promo_limit");

		TextView txtView = (TextView)findViewById(R.id.promoLimit_textView);

		String str = getString(R.string.promoLimitInfo);
		// The extra must be present, since String.replace throws NullPointerException for a null
		// replacement; for example, "3" turns each "-counter-" into "3".
		str = str.replace("-counter-", promo_limit);

		txtView.setText(str);

		findViewById(R.id.promoLimit_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
