/*
 * Shows the home screen, sends the profile tap to EditInfoActivity and, on each creation, posts
 * the stored student id to the student-info endpoint. The reply arrives later on the UI thread
 * through _get_request_listener, which must be assigned before the request starts. StdName and
 * StdFatherName from the reply are each written to their own preference file.
 */
package ir.melnetor.mostafa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Where login, sign-up and every save lead: shows HomeFragmentActivity (layout main) and the way
 * to EditInfoActivity. Fetches the signed-in student and keeps the name and father's name under
 * name_/"name" and father_/"father" for the lesson's completion sheet.
 */
public class MainActivity extends AppCompatActivity {
	
	private TextView profile;
	
	private Intent info = new Intent();
	private HashMap<String, Object> get_prams = new HashMap<>();
	
	private RequestNetwork get;
	private SharedPreferences auth_;
	private SharedPreferences name_;
	private SharedPreferences father_;
	
	private RequestNetwork.RequestListener _get_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		profile = findViewById(R.id.profile);
		get = new RequestNetwork(this);
		// auth_ holds the student id that login and sign-up save under "auth".
		auth_ = getSharedPreferences("auth_", Activity.MODE_PRIVATE);
		name_ = getSharedPreferences("name_", Activity.MODE_PRIVATE);
		father_ = getSharedPreferences("father_", Activity.MODE_PRIVATE);
		
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				info.setClass(getApplicationContext(), EditInfoActivity.class);
				startActivity(info);
			}
		});
		
		_get_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					// An unparsable body, or a missing StdName or StdFatherName whose toString
					// throws, ends in the empty catch and leaves the stored names unchanged.
					HashMap<String, Object> get_result = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					name_.edit().putString("name", get_result.get("StdName").toString()).commit();
					father_.edit().putString("father", get_result.get("StdFatherName").toString()).commit();
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		get_prams.clear();
		// With no stored id, the empty string is sent.
		get_prams.put("studentId", auth_.getString("auth", ""));
		// REQUEST_BODY sends the map as a JSON body such as {"studentId": "1.0"}, not as form
		// fields.
		get.setParams(get_prams, RequestNetworkController.REQUEST_BODY);
		get.startRequestNetwork("POST", "https://school-api.example/query/get_student_complete_info.php", "", _get_request_listener);
	}
}
