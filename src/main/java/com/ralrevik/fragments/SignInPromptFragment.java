/*
 * Offers three ways in. E-mail sign-up and existing-member sign-in each open their own activity,
 * while the Facebook button opens a Facebook session. When that session reports a non-blank access
 * token, the token is stored on the application object and sent to the server for exchange, with a
 * progress dialog shown meanwhile. The exchange result or an API error arrives on the event bus
 * and dismisses the dialog. A successful exchange stores the returned user token and posts a
 * completion event carrying the return target given at creation.
 */
package com.ralrevik.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ralrevik.Constants;
import com.ralrevik.QuirkyApplication;
import com.ralrevik.R;
import com.ralrevik.activities.LogInActivity;
import com.ralrevik.activities.RegisterUserActivity;
import com.ralrevik.api.clients.FacebookExchangeTokenClient;
import com.ralrevik.events.BusProvider;
import com.ralrevik.events.DidCompleteFacebookSignInEvent;
import com.ralrevik.events.DidFacebookExchangeTokenEvent;
import com.ralrevik.events.GenericApiErrorEvent;
import com.ralrevik.util.FontUtil;
import com.ralrevik.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

/**
 * Prompts the user to sign in, register by e-mail or connect with Facebook.
 */
public class SignInPromptFragment extends Fragment {
  private static final String TAG = "SignInPromptFragment";

  private QuirkyApplication mApplication;
  private Session mFacebookSession;
  private ProgressDialog mProgressDialog;
  
  private TextView mTitle;
  private TextView mSubTitle;
  private Button   mSignUp;
  private TextView mAlreadyMember;
  private Button   mConnectWithFacebook;
  
  /**
   * Carries the Facebook SDK's UI flow. It is created in onCreateView, so onActivityResult depends
   * on the view having been built first.
   */
  private UiLifecycleHelper uiHelper;
  
  /**
   * Navigation targets read from the arguments in onCreate. Each stays 0 if its key is missing.
   */
  private int mGoTo;
  private int mReturnTo;
  
  /**
   * One callback is shared by the UI helper, the read-open request and openActiveSession, so every
   * session state change ends up in onFacebookSessionStateChange.
   */
  private Session.StatusCallback callback =
          new Session.StatusCallback() {
              @Override
              public void call(Session session, SessionState state,
                      Exception exception) {
                onFacebookSessionStateChange(session, state, exception);
              }
          };
  
  /**
   * mReturnTo is later sent in DidCompleteFacebookSignInEvent. An mGoTo of
   * Constants.CONNECT_WITH_FACEBOOK starts the Facebook flow from onResume.
   */
  public static SignInPromptFragment newInstance(int goTo, int returnTo) {
    SignInPromptFragment f = new SignInPromptFragment();

    // Supply the navigation targets as arguments.
    Bundle args = new Bundle();
    args.putInt(Constants.GO_TO, goTo);
    args.putInt(Constants.RETURN_TO, returnTo);
    f.setArguments(args);

    return f;
  }
  
  private void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
    Log.i(TAG, "onFacebookSessionStateChange: " + session.toString());
    if (exception != null) {
      Log.i(TAG, "Exception: " + exception.getMessage());
    }
    
    // Persist the FB token and perform the
    // token exchange with the server
    if (session != null && !TextUtil.isBlank(session.getAccessToken())) {
      // mApplication is set in onActivityCreated. A state change delivered before then neither
      // stores the token nor starts the exchange.
      if (mApplication != null) {
        mApplication.persistFBAccessToken(session.getAccessToken());
        // The server's answer comes back as a bus event, handled in
        // onDidFacebookExchangeTokenEvent or onGenericApiErrorEvent.
        exchangeFbToken(session.getAccessToken());
      }
    }
  }
  
  View.OnClickListener mFacebookClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      initiateFacebookLogin();
    }
  };
  
  View.OnClickListener mSignUpClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      launchRegisterActivity();
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // getArguments() is used without a null check, so the fragment must be built through
    // newInstance.
    if (getArguments().containsKey(Constants.GO_TO)) {
      mGoTo = getArguments().getInt(Constants.GO_TO);
    }
    
    if (getArguments().containsKey(Constants.RETURN_TO)) {
      mReturnTo = getArguments().getInt(Constants.RETURN_TO);
    }
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The retained fragment outlives its activity, and the spinner's window goes with that.
    stopProgressSpinner();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A retained instance keeps the session, helper, dialog reference and navigation targets when
    // the activity is recreated.
    setRetainInstance(true);
    
    // The cast requires the application class to be QuirkyApplication. The reference is kept so
    // the session callback can persist tokens.
    mApplication = (QuirkyApplication) getActivity().getApplicationContext();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.i(TAG, "onActivityResult: " + data);
    
    // Both the session and the UI helper receive the login result before the superclass does. This
    // lets the open request started from this fragment finish and fire the callback.
    mFacebookSession.onActivityResult(getActivity(), requestCode, resultCode, data);
    uiHelper.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.sign_in_or_register_prompt, container, false);
    
    // Reuses the process-wide active session if there is one, otherwise creates one. It then makes
    // that session active so that Session.getActiveSession() in initiateFacebookLogin finds it.
    mFacebookSession = initFacebookSession(getActivity().getApplicationContext());
    Session.setActiveSession(mFacebookSession);
    
    // Helper for Facebook login UI flow
    uiHelper = new UiLifecycleHelper(getActivity(), callback);
    // The helper is rebuilt with each new view and handed the saved state. It must exist before
    // any activity result is forwarded to it.
    uiHelper.onCreate(savedInstanceState);
    
    mTitle = (TextView) v.findViewById(R.id.title);
    mSubTitle = (TextView) v.findViewById(R.id.sub_title);
    
    mSignUp = (Button) v.findViewById(R.id.sign_up_via_email);
    mSignUp.setOnClickListener(mSignUpClickListener);
    
    mAlreadyMember = (TextView) v.findViewById(R.id.already_member);
    mAlreadyMember.setOnClickListener(mAlreadyMemberClickListener);
    
    mConnectWithFacebook = (Button) v.findViewById(R.id.connect_with_facebook);
    mConnectWithFacebook.setOnClickListener(mFacebookClickListener);
    
    Typeface boldTypeface = FontUtil.getInstance(getActivity()).getBoldFont();
    mTitle.setTypeface(boldTypeface);
    mSubTitle.setTypeface(boldTypeface);
    mAlreadyMember.setTypeface(boldTypeface);
    mConnectWithFacebook.setTypeface(boldTypeface);
    mSignUp.setTypeface(boldTypeface);
    
    return v;
  }
  
  private void launchRegisterActivity() {
    Intent intent = new Intent(getActivity(), RegisterUserActivity.class);
    startActivity(intent);
  }
  
  private void launchSignInActivity() {
    Intent intent = new Intent(getActivity(), LogInActivity.class);
    startActivity(intent);
  }
  
  private View.OnClickListener mAlreadyMemberClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      launchSignInActivity();
    }
  };
  
  private void initiateFacebookLogin() {
    Session session = Session.getActiveSession();
    Log.i(TAG, "App ID = " + session.getApplicationId());
    // A session that is neither opened nor closed is opened in place with the email read
    // permission. Otherwise openActiveSession is asked for a session with login UI allowed (the
    // true argument).
    if (!session.isOpened() && !session.isClosed()) {
      Log.i(TAG, "[1]");
      session.openForRead(new Session.OpenRequest(this)
              .setPermissions(Arrays.asList("email"))
              .setCallback(callback));
    } else {
      Log.i(TAG, "[2]");
      Session.openActiveSession(getActivity(), this, true, callback);
    }
  }
  
  private void exchangeFbToken(String fbToken) {
    // The spinner goes up before the request so it covers the whole exchange. The success or error
    // handler takes it down, and so does onDetach.
    startProgressSpinner("Loading ...", "Please wait.");

    FacebookExchangeTokenClient client = new FacebookExchangeTokenClient(getActivity().getApplicationContext());
    client.perform(fbToken);
  }
  
  private void startProgressSpinner(String title, String message) {
    // A single dialog is reused, so a second call only retitles and reshows it.
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(getActivity());
    }
    mProgressDialog.setTitle(title);
    mProgressDialog.setMessage(message);
    mProgressDialog.show();
  }
  
  private void stopProgressSpinner() {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      // Cleared so the next start builds a dialog against the current activity.
      mProgressDialog = null;
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);
    
    // Checked on every resume, after registration, so the exchange events from the login that
    // starts here reach this fragment.
    if (mGoTo == Constants.CONNECT_WITH_FACEBOOK) {
      initiateFacebookLogin();
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
  }
  
  @Subscribe
  public void onDidFacebookExchangeTokenEvent(DidFacebookExchangeTokenEvent event) {
    stopProgressSpinner();
    
    // Stores the server's access token, then announces completion with mReturnTo so a bus listener
    // can navigate onward.
    QuirkyApplication application = (QuirkyApplication) getActivity().getApplicationContext();
    application.persistUserToken(event.result.accessToken);
    
    BusProvider.getInstance().post(new DidCompleteFacebookSignInEvent(mReturnTo));
  }
  
  @Subscribe
  public void onGenericApiErrorEvent(GenericApiErrorEvent error) {
    // Any API error on the bus, whatever its source, dismisses the spinner and shows the
    // failed-login message.
    stopProgressSpinner();
    Toast.makeText(getActivity(), getString(R.string.fail_login), Toast.LENGTH_LONG)
            .show();
  }
  
  /**
   * Returns the active Facebook session, creating a new one if there is none.
   */
  private Session initFacebookSession(Context context) {
    // Assigns mFacebookSession as well as returning it. A null active session yields a new session
    // bound to the given context.
    mFacebookSession = Session.getActiveSession();
    if (mFacebookSession != null) {
      return mFacebookSession;
    } else {
      mFacebookSession = new Session(context);
      return mFacebookSession;
    }
  }
}
