/*
 * Shows the bundled attribution.txt asset, read line by line as UTF-8, in a text view; if reading
 * fails, it shows an error toast and closes the screen.
 */
package com.ralrevik.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevik.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DisplayLegalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal);
		setTitle(getString(R.string.legal));		
		TextView text = (TextView) findViewById(R.id.text);
				
		try {
			StringBuilder buf = new StringBuilder();
			InputStream file = getAssets().open("attribution.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(file, "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				// readLine strips line endings, so each line gets a newline back, and the text
				// ends with a trailing newline.
				buf.append(str).append("\n");
			}
			in.close();
			text.setText(buf.toString());			
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_loading_text), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
}
