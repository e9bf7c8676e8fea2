/*
 * Turns two typed addresses into a stored route. A button click shows a progress dialog that
 * cannot be dismissed by Back, hides the keyboards and sends two Volley geocode requests in
 * parallel. Each response is kept in its own field, and whichever arrives second starts a
 * background task. That task reads the first match's coordinates from both responses, asks the
 * route API for a route, and on success stores the returned JSON under a fresh id and passes that
 * id to the listener. Geocode failures, route errors and exceptions close the dialog and re-enable
 * the button, and the dialog's Cancel button stops the pending geocode requests and the route
 * task.
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.local.Terms;
import com.jalriren.rules.RuleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Geocodes the entered start/end addresses and requests a route between them.
 */
public class RouteSearchFragment extends Fragment {
	/**
	 * Setting (Java system property) with the base URL of the geocoding service; without it the
	 * app's server answers.
	 */
	static final String GEOCODE_BASE_URL = "geocode.base.url";
	/**
	 * Receives the id under which a computed route was stored; set through setListener and called
	 * from onPostExecute after a successful 200 response.
	 */
	Listener mListener = null;
	protected MyApplication app;
	private EditText fromAddress;
	private EditText toAddress;
	/**
	 * Raw geocode response bodies for the start and end address. Both are reset to null before
	 * each search, and the route task starts only once both are non-null.
	 */
	private String geocode1 = null;
	private String geocode2 = null;
	/**
	 * Kept so cancelRequests can cancel the route calculation while it is pending or running.
	 */
	private AsyncTask calculateRouteAsyncTask;
	private ProgressDialog progressDialog;
	/**
	 * Parsed body of the latest route response; null when there was no body to parse.
	 */
	private JsonNode calculateRouteResponse;
	/**
	 * Root view from onCreateView; initialSetup looks up the From/To labels through it.
	 */
	private static View thisView;
	private Button calculateRouteButton;
	/**
	 * Created on the first search and reused for later ones; onDestroy stops it and drops the
	 * reference.
	 */
	private RequestQueue requestQueue;
	private Singleton singleton;
	private HawkEyeJSON hawkJSON;

	/**
	 * Shape of one entry in an error response's errors array, filled by Jackson in displayError.
	 */
	public static class ErrorsDictionary {
		public String msg;
		public String param;
		public String value;
	}

	/**
	 * Error response body as displayError maps it: the errors array plus an optional message.
	 */
	public static class NestedJsonList {
		public List<ErrorsDictionary> errors;
		public String message;
	}

	public interface Listener {
		public void receivedRoute(String routeId);
	}

	public void setListener(Listener l) {
		mListener = l;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Pending geocode requests are cancelled before the queue stops, so their listeners do not
		// run against a destroyed fragment. The null check is needed because the queue only exists
		// after the first search.
		if (requestQueue != null) {
			cancelGeocodeRequests();
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleton = Singleton.getInstance();
		app = (MyApplication) getActivity().getApplicationContext();
		hawkJSON = singleton.getHawkEyeJSON();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_route_search, container, false);
		return thisView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		fromAddress = (EditText) view.findViewById(R.id.fromAddress);
		toAddress = (EditText) view.findViewById(R.id.toAddress);
		calculateRouteButton = (Button) view.findViewById(R.id.calculateRouteButton);
		Button showRouteOptionsButton = (Button) view.findViewById(R.id.showRouteOptionsButton);

		showRouteOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRouteOptionsDialog();
			}
		});

		// Must run after the fields above are set, because it wires calculateRouteButton.
		initialSetup();
	}

	private void showRouteOptionsDialog() {
    	// An options dialog already showing under the same tag is removed in the same transaction,
    	// so repeated clicks do not stack dialogs. addToBackStack lets Back close the new one.
    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    	Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MapRouteOptions");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
		MapRouteOptionsFragment routeOptionsDialog = MapRouteOptionsFragment.newInstance();
		routeOptionsDialog.show(ft, "MapRouteOptions");
	}

	private void initialSetup() {
		TextView textViewFrom = (TextView) thisView.findViewById(R.id.textViewFrom);
		TextView textViewTo = (TextView) thisView.findViewById(R.id.textViewTo);
		textViewFrom.setText(Terms.TERMS.FROM.getStr());
		textViewTo.setText(Terms.TERMS.TO.getStr());

		calculateRouteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hitCalculateRoute();
			}
		});
	}

	private void cancelGeocodeRequests() {
		if (requestQueue != null) {
			// The filter accepts every request, so this cancels everything on the queue, not only
			// the two geocode requests tagged 1 and 2.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	private void cancelRequests() {
		cancelGeocodeRequests();
		if (calculateRouteAsyncTask != null) {
			// Only a pending or running task is cancelled; a finished one is left alone. A
			// cancelled AsyncTask gets onCancelled instead of onPostExecute, so no route is stored
			// afterwards.
			if (calculateRouteAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
				calculateRouteAsyncTask.cancel(true);
			}
			if (calculateRouteAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				calculateRouteAsyncTask.cancel(true);
			}
		}
	}

	private void hitCalculateRoute() {
		// When offline, only a toast is shown; the button stays enabled and no requests are sent.
		if (!singleton.isNetworkAvailable()) {
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(getActivity(), "", duration);
			toast.setText(getString(R.string.no_internet_connection));
			toast.show();
		} else {
			// The button stays disabled until the search succeeds, fails or is cancelled, so a
			// second click cannot start an overlapping search.
			calculateRouteButton.setEnabled(false);
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Terms.TERMS.CALCULATING_ROUTE.getStr());
			// Back and outside touches do not close the dialog. The Cancel button is the only way
			// out, and it re-enables the button and cancels both the geocode requests and the
			// route task.
			progressDialog.setCancelable(false);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							calculateRouteButton.setEnabled(true);
							cancelRequests();
						}
					});
			progressDialog.show();
			
			dismissKeyboards();
			geocodeAddresses();
		}
	}

	public void dismissKeyboards(){
		try{
			// A NullPointerException, for example from getActivity() after detaching or from an
			// address field not yet set, is logged through RuleUtil instead of crashing.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.hideSoftInputFromWindow(fromAddress.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(toAddress.getWindowToken(), 0);
			}
		}
		catch (NullPointerException null_e){
			RuleUtil.exception("RoutesSearchFragment", "dismissKeyBoards", null_e);
		}
	}
	
	/**
	 * These accessors give code outside this fragment direct access to the two address fields.
	 */
	public EditText fromTextView() {
		return fromAddress;
	}
	
	public EditText toTextVew(){
		return toAddress;
	}
	
	private void geocodeAddresses() {
		// Both fields are cleared and earlier requests are cancelled first, so a response from a
		// previous search cannot pair with one from this search.
		geocode1 = null;
		geocode2 = null;
		cancelGeocodeRequests();
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue queue = requestQueue;

		String startAddressRequestUrl = null;
		try {
			// The base URL comes from the geocode.base.url system property, falling back to
			// app.APIRoute. The typed address is URL-encoded as UTF-8, so "Main St, 5" becomes
			// "Main+St%2C+5".
			startAddressRequestUrl = System.getProperty(GEOCODE_BASE_URL, app.APIRoute) + "maps/api/geocode/json?sensor=false&key=YOUR_API_KEY&address="
					+ URLEncoder.encode(fromAddress.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset in Java, so this branch is not expected to run; if it
			// did, the URL would stay null.
			e.printStackTrace();
		}
		StringRequest startAddressRequest = new StringRequest(Request.Method.GET, startAddressRequestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley delivers responses on the main thread, so the two callbacks never
						// overlap. For example, if the start answer comes at 120 ms and the end
						// answer at 300 ms, the end callback sees both fields set and starts the
						// route task.
						geocode1 = response;				
						if (geocode1 != null && geocode2 != null){
							calculateRoute();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure of either request ends the search. The other request still
						// completes, but it only stores its body, because the pair can never be
						// complete.
						calculateRouteButton.setEnabled(true);
						progressDialog.dismiss();
					}
				});

		String endAddressRequestUrl = null;
		try {
			endAddressRequestUrl = System.getProperty(GEOCODE_BASE_URL, app.APIRoute) + "maps/api/geocode/json?sensor=false&key=YOUR_API_KEY&address="
					+ URLEncoder.encode(toAddress.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest endAddressRequest = new StringRequest(Request.Method.GET, endAddressRequestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						geocode2 = response;		
						if (geocode1 != null && geocode2 != null){
							calculateRoute();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						calculateRouteButton.setEnabled(true);
						progressDialog.dismiss();
					}
				});

		// The tags are not used for cancelling; cancelGeocodeRequests removes every request
		// regardless of tag.
		startAddressRequest.setTag(1);
		endAddressRequest.setTag(2);
		queue.add(startAddressRequest);
		queue.add(endAddressRequest);
	}

	private void calculateRoute(){
		// A new task object is needed each time because an AsyncTask can execute only once.
		calculateRouteAsyncTask = new doFindRoute();
		BackgroundMultiTaskHelper.execute(calculateRouteAsyncTask);
	}
	
	// --------- inner class for background processing ---------------

	private class doFindRoute extends AsyncTask<String, String, APIConnect.APIConnectResponseObject> {
		/**
		 * Generated in doInBackground and read in onPostExecute. It is sent to the route API, used
		 * as the key the route is stored under, and passed to the listener.
		 */
		private String uuid;

		// Step-1:
		// Called BEFORE the task is to be run in background
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// Step-2:
		// Called right AFTER onPreExecute() method completes
		@Override
		protected APIConnect.APIConnectResponseObject doInBackground(String... params) {
			// Stays empty when either response lacks a results key or any JSON step throws; the
			// route API is then called without start or end.
			Map<String, Object> locations = new HashMap<String, Object>();
			try {
				JSONObject jsonObj1 = new JSONObject(geocode1);
				JSONObject jsonObj2 = new JSONObject(geocode2);

				if (jsonObj1.has("results") && jsonObj2.has("results")) {
					// Only the first match of each address is used. An empty results array makes
					// get(0) throw a JSONException, which is caught below.
					JSONObject location1 = (JSONObject) jsonObj1.getJSONArray("results").get(0);
					JSONObject location2 = (JSONObject) jsonObj2.getJSONArray("results").get(0);
					location1 = location1.getJSONObject("geometry").getJSONObject("location");
					location2 = location2.getJSONObject("geometry").getJSONObject("location");

					Map<String, Object> locationStart = new HashMap<String, Object>();
					Map<String, Object> locationEnd = new HashMap<String, Object>();
					// The geocoder's lat/lng are renamed to latitude/longitude, giving for example
					// {start:{latitude:52.5,longitude:13.4}, end:{...}}.
					locationStart.put("latitude", location1.get("lat"));
					locationStart.put("longitude", location1.get("lng"));

					locationEnd.put("latitude", location2.get("lat"));
					locationEnd.put("longitude", location2.get("lng"));

					locations.put("start", locationStart);
					locations.put("end", locationEnd);
				}
			} catch (JSONException e) {
			}

			// Two separate random ids, each 32 hex characters once the dashes are removed. uuid
			// also keys the local record, while routeId is only sent to the API.
			uuid = UUID.randomUUID().toString().replace("-", "");
			String routeId = UUID.randomUUID().toString().replace("-", "");
			APIConnect apiConnect = new APIConnect();
			
			APIConnect.APIConnectResponseObject apiResponse = apiConnect.getCalculateRoute(locations, uuid, routeId);
			return apiResponse;
		}

		// Step-3:
		// Automatically called after doInBackground(..) completes execution in
		// the background
		@Override
		protected void onPostExecute(final APIConnect.APIConnectResponseObject apiResponse) {
			try {
				// The exception text is parsed as JSON and its error field is shown. If it is not
				// JSON with that field, the alert shows an empty message.
				if (apiResponse.exception != null) {
					System.out.println("Stack trace exception: " + apiResponse.exception);
					progressDialog.dismiss();
					calculateRouteButton.setEnabled(true);

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String error = "";
							try {
								error = new JSONObject(apiResponse.exception).getString("error");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							new AlertDialog.Builder(getActivity())
									.setTitle(Terms.TERMS.CALCULATING_ROUTE_ERROR.getStr())
									.setMessage(error)
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					});
				} else {
					int responseCode = apiResponse.responseCode;
					String responseContent = apiResponse.responseContent;

					ObjectMapper mapper = new ObjectMapper();
					// Unknown properties are ignored, so extra fields in an error body do not
					// break the mapping into NestedJsonList.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// Reset so a body from a previous search is never shown or stored again.
					calculateRouteResponse = null;
					
					if (responseCode == 200) {
						// A 200 response with an empty body only closes the dialog below; the
						// listener is not called.
						if (apiResponse.responseContent.length() > 0) {
							// Convert the response into JSON.
							calculateRouteResponse = mapper.readTree(apiResponse.responseContent);
							((ObjectNode)calculateRouteResponse).remove("__v");
							
							// The __v field is removed before the tree becomes a Map for
							// insertRoute. The cast requires the body to be a JSON object;
							// otherwise the ClassCastException is handled by the catch below.
							Map<String, Object> result = mapper.convertValue(
                                    calculateRouteResponse,
                                    Map.class);
							Log.e("calculateRouteResponse", "" + String.valueOf(calculateRouteResponse));
							// Stored under uuid, the same id the listener then receives.
							singleton.routeDatabase.insertRoute(result, uuid);

							mListener.receivedRoute(uuid);
						}
					} else {
						// For a non-200 response, the body is parsed only when present. Without a
						// body, calculateRouteResponse stays null and displayError shows nothing.
						if (responseContent != null && responseContent.length() > 0) {
							calculateRouteResponse = mapper.readTree(responseContent);
						}
						displayError(mapper, calculateRouteResponse);
						System.out.println("Got HTTP response " + responseCode + " with content: " + responseContent);
					}

					// On every path that does not throw, the dialog is closed and the button
					// re-enabled here.
					progressDialog.dismiss();
					calculateRouteButton.setEnabled(true);
				}
			} catch (Exception e) {
				// Parse or cast failures also close the dialog and re-enable the button, with only
				// a printed stack trace.
				progressDialog.dismiss();
				calculateRouteButton.setEnabled(true);
				e.printStackTrace();
			}
		}

		/**
		 * Chooses the toast text: the first entry's msg from an errors array, otherwise the
		 * message field, otherwise a fixed text. For example, {"errors":[{"msg":"Invalid end"}]}
		 * shows "Invalid end".
		 */
		public void displayError(ObjectMapper mapper, JsonNode jsonMessage) {
			if (jsonMessage != null) {
				String errMessage = null;

				if (jsonMessage.has("errors")) {
					System.out.println("OK.." + jsonMessage);

					try {
						// The node is serialised back to text and read into NestedJsonList; a
						// mapping error is only printed, leaving errMessage null.
						NestedJsonList list = mapper.readValue(String.valueOf(jsonMessage), NestedJsonList.class);
						List<ErrorsDictionary> dict = list.errors;

						if (dict.size() > 0) {
							errMessage = dict.get(0).msg;
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else if (jsonMessage.has("message")) {
					errMessage = String.valueOf(jsonMessage.get("message"));
				} else {
					errMessage = "Could not calculate route";
				}

				if (errMessage.length() > 0) {
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(getActivity(), "", duration);
					toast.setText(errMessage);
					toast.show();
				}
			}
		}
	}
}
