/*
 * Reads the bundled lessons.json once in onCreate, shows the lesson names and hands a tapped
 * lesson's name and verse array to LessonActivity. names is filled from lessons in the same order,
 * so one list position indexes both.
 */
package ir.melnetor.mostafa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the lessons of assets/lessons.json, each {"name", "text": [{"url", "text"}, ...]}. A tap
 * opens LessonActivity with the lesson's "name" and its verses as the JSON array "text". Opened
 * with extra "name", the list shows that lesson.
 */
public class LessonsActivity extends AppCompatActivity {
	
	private ListView listview1;
	
	private ArrayList<HashMap<String, Object>> lessons = new ArrayList<>();
	private ArrayList<String> names = new ArrayList<>();
	private Intent lesson = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lessons);
		listview1 = findViewById(R.id.listview1);
		try {
			lessons = new Gson().fromJson(new InputStreamReader(getAssets().open("lessons.json"), "UTF-8"), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		} catch (IOException e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Error Loading Lessons");
		}
		// If the asset could not be read, lessons is still the empty list it was created with, so
		// no rows are shown.
		for (HashMap<String, Object> _lesson : lessons) {
			names.add(_lesson.get("name").toString());
		}
		// The activated row layout draws the checked row highlighted, and setItemChecked below
		// relies on that to mark the shown lesson.
		listview1.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
		if (getIntent().hasExtra("name")) {
			// The lesson screen's back arrow reopens this list with the lesson's name, and indexOf
			// matches it exactly against the names.
			final int _shown = names.indexOf(getIntent().getStringExtra("name"));
			listview1.setItemChecked(_shown, true);
			listview1.setSelection(_shown);
		}
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				lesson.setClass(getApplicationContext(), LessonActivity.class);
				lesson.putExtra("name", names.get(_param3));
				// The verses are written back to JSON text so they can travel as a String extra.
				lesson.putExtra("text", new Gson().toJson(lessons.get(_param3).get("text")));
				startActivity(lesson);
				// The list closes once the lesson opens, and the lesson screen reopens it with the
				// name extra.
				finish();
			}
		});
	}
}
