package ir.melnetor.mostafa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where login, sign-up and every save lead: shows HomeFragmentActivity (layout main) and the way
 * to EditInfoActivity.
 */
public class MainActivity extends AppCompatActivity {
	
	private TextView profile;
	
	private Intent info = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		profile = findViewById(R.id.profile);
		
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				info.setClass(getApplicationContext(), EditInfoActivity.class);
				startActivity(info);
			}
		});
	}
}
