package com.ralrevik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.activities.DisplayLegalActivity;
import com.ralrevik.activities.OrderHistoryActivity;
import com.ralrevik.activities.WebViewActivity;
import com.ralrevik.adapters.UserProfileAdapter;
import com.ralrevik.api.clients.UserProfileClient;
import com.ralrevik.api.clients.UserSessionClient;
import com.ralrevik.api.model.Inventor;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidFetchUserMeEvent;
import com.ralrevik.events.DidLogOutUserEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.squareup.otto.Subscribe;

/**
 * Fragment to work with the user's profile page .
 */
public class UserProfileFragment extends ListFragment {
  private final static String TAG = "UserProfileFragment";
  // Member variable for the Adapter
  private UserProfileAdapter mAdapter;
  // Whether the user profile has already been loaded
  private boolean mLoadedUser = false;
  
  // Progress Dialog
  private ProgressDialog mProgressDialog;
  private Inventor mUser;
  private UserProfileClient mUserProfileClient;
  private UserSessionClient mSessionClient;
  private Session mFacebookSession;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initFacebookSession(getActivity());
    
    // Empty placeholder so the adapter has a user before the fetch returns.
    mUser = new Inventor();
    
    // Init the User Profile Adapter
    mAdapter = new UserProfileAdapter(getActivity());
    mAdapter.setUser(mUser);
    setListAdapter(mAdapter);
    
    mUserProfileClient = new UserProfileClient(getActivity().getApplicationContext());
    mSessionClient = new UserSessionClient(getActivity().getApplicationContext());
  }
  
  /**
   * Positions are fixed to the adapter's row order: 3 submit invention, 5 order history, 7 terms,
   * 8 legal; other rows do nothing. Changing the adapter's rows means changing these.
   */
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Take the user to the Submit Invention link 
    if (position == 3) {
      launchSubmitInventionActivity();
    }
    
    // Order history
    if (position == 5) {
      launchOrderHistoryActivity();
    }
    
    // Terms and Conditions
    if (position == 7) {
      String url = getResources().getString(R.string.url_terms_and_conditions);
      launchWebViewActivity(url);
    }
    
    // Legal information
    if (position == 8) {
      launchLegalActivity();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
    View v = inflater.inflate(R.layout.user_profile_fragment, container, false);
    ListView view = (ListView) v.findViewById(R.id.list_view);

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);
    
    // Fetch the user information
    if (!mLoadedUser) {
      fetchUserInformation();
      // The spinner is dismissed by the fetch event or by a failure.
      startProgressSpinner("Loading your Account", "Please wait ...");
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A spinner still up goes with its screen; a recreated fragment fetches and shows its own.
    stopProgressSpinner();
  }

  @Subscribe 
  public void onDidFetchUserMeEvent(DidFetchUserMeEvent event) {
    // event.response.data must be non-null here.
    Log.i(TAG, "Fetched user: " + event.response.data.toString());
    // Stop Progress Spinner
    stopProgressSpinner();
    // Set the actual user profile
    mUser = event.response.data;
    // Don't fetch the user profile information again 
    mLoadedUser = true;
    // Update the UI
    mAdapter.setUser(mUser);
    mAdapter.notifyDataSetChanged();
  }
  
  @Subscribe
  public void onDidLogOutUserEvent(DidLogOutUserEvent event) {
    Log.i(TAG, "onDidLogOutUserEvent: " + event.response.successful());
    // Dismissed whatever the outcome; local and Facebook state are cleared only on success.
    stopProgressSpinner();
    
    if (event.response.successful()) {
      QuirkyApplication application = (QuirkyApplication) getActivity().getApplicationContext();
      application.logOut();
      
      // Log out of Facebook
      if (mFacebookSession != null && 
              Session.getActiveSession() != null) {
        Session.getActiveSession().closeAndClearTokenInformation();
      }
    }
  }
  
  @Subscribe
  public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
    // The profile is fetched again on the next resume; a failed log-out leaves the user signed in.
    stopProgressSpinner();
    Toast.makeText(getActivity(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
  }

  private void fetchUserInformation() {
    mUserProfileClient.fetchMe();
  }
  
  /**
   * Result arrives later as DidLogOutUserEvent while the fragment is registered.
   */
  public void performLogout() {
    startProgressSpinner("Logging out", "Please wait ...");
    mSessionClient.logOut();
  }
  
  /**
   * Render the terms and condition webview
   */
  private void launchWebViewActivity(String url) {
    Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
    intent.putExtra("url", url);
    startActivity(intent);
  }
  
  /**
   * Render the legal information
   */
  private void launchLegalActivity() {
    Intent intent = new Intent(getActivity().getApplicationContext(), DisplayLegalActivity.class);
    startActivity(intent);
  }
  
  /**
   * Returns the active Facebook session, creating a new one if there is none.
   */
  private Session initFacebookSession(Context context) {
    // Also stores the result in mFacebookSession.
    mFacebookSession = Session.getActiveSession();
    if (mFacebookSession != null) {
      return mFacebookSession;
    } else {
      if (mFacebookSession == null) {
        mFacebookSession = new Session(context);
      }
      return mFacebookSession;
    }
  }
  
  private void launchSubmitInventionActivity() {
    String url = getResources().getString(R.string.url_submit_invention);
    // Opens the URL in an external handler rather than in WebViewActivity.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }
  
  private void launchOrderHistoryActivity() {
    Intent intent = new Intent(getActivity(), OrderHistoryActivity.class);
    startActivity(intent);
  }
  
  // Progress Spinner for loading and refreshing the data collection views.
  private void startProgressSpinner(String title, String message) {
    if (mProgressDialog == null) {
      // ProgressDialog.show already displays the new dialog; the show() below matters for a reused
      // one.
      mProgressDialog = ProgressDialog.show(getActivity(), title, message);
    } else {
      mProgressDialog.setTitle(title);
      mProgressDialog.setMessage(message);
    }
    mProgressDialog.show();
  }

  private void stopProgressSpinner() {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
  }
}
