/*
 * Wraps OkHttp for the activities. setParams chooses the data and its encoding, then
 * startRequestNetwork builds the URL and body, enqueues the call and relays the result to a
 * listener. Both methods share the instance's params and requestType, so setParams must come first
 * for each request.
 */
package ir.melnetor.mostafa;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request per startRequestNetwork call, through OkHttp. The listener runs on the UI
 * thread. When the system property "backend" holds a base URL (such as http://127.0.0.1:8080),
 * every request goes there in place of the scheme and host that its URL names; path and query
 * are kept.
 */
public class RequestNetwork {
	
	/**
	 * One client is shared by every instance, so screens share its connection pool and threads.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	
	private Activity activity;
	private HashMap<String, Object> params = new HashMap<>();
	private int requestType = RequestNetworkController.REQUEST_PARAM;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	/**
	 * The map is kept by reference, so edits made to it before startRequestNetwork still reach the
	 * request.
	 */
	public void setParams(HashMap<String, Object> _params, int _requestType) {
		params = _params;
		requestType = _requestType;
	}
	
	public void startRequestNetwork(String _method, String _url, final String _tag, final RequestListener _listener) {
		String backend = System.getProperty("backend");
		if (backend != null) {
			_url = backend.concat(_url.replaceFirst("^[a-zA-Z]+://[^/]*", ""));
		}
		HttpUrl.Builder url = HttpUrl.get(_url).newBuilder();
		RequestBody body = null;
		if (requestType == RequestNetworkController.REQUEST_BODY) {
			body = RequestBody.create(new Gson().toJson(params), MediaType.get("application/json; charset=utf-8"));
		}
		else {
			FormBody.Builder form = new FormBody.Builder();
			for (String key : params.keySet()) {
				// GET carries the params in the query, and every other method sends them as form
				// fields.
				if (_method.equals("GET")) {
					url.addQueryParameter(key, String.valueOf(params.get(key)));
				}
				else {
					form.add(key, String.valueOf(params.get(key)));
				}
			}
			body = form.build();
		}
		// OkHttp refuses a body on GET and requires one on POST, so the body is dropped only for
		// GET.
		Request request = new Request.Builder().url(url.build()).method(_method, _method.equals("GET") ? null : body).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call _call, final IOException _e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getMessage can be null, which String.valueOf turns into "null".
						_listener.onErrorResponse(_tag, String.valueOf(_e.getMessage()));
					}
				});
			}
			
			@Override
			public void onResponse(Call _call, Response _response) throws IOException {
				// Any HTTP reply, error statuses included, reaches onResponse, and the body is
				// read here, off the UI thread.
				final String response = _response.body().string();
				final HashMap<String, Object> headers = new HashMap<>();
				for (String name : _response.headers().names()) {
					headers.put(name, _response.header(name));
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_listener.onResponse(_tag, response, headers);
					}
				});
			}
		});
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		
		void onErrorResponse(String tag, String message);
	}
}
