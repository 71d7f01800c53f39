/*
 * Wraps the Facebook Android SDK session so native code can log in, fetch the friend list and user
 * details, and open request and feed dialogs. onCreate stores the activity and restores or creates
 * the process-wide active Session. Authenticate and the request and dialog methods post their SDK
 * work to a main-looper Handler. Results return to native code through the native methods at the
 * end, mostly posted with MabActivity's runOnRenderThread. Login completion flows through
 * AuthenticatedSessionStatusCallback into SessionStatusCallback, and the host must forward
 * onActivityResult so that flows started with UI can finish.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.List;

@SuppressWarnings( "unused" )
public class SIFFacebook
{
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String[] PERMISSIONS = new String[] {"publish_stream"};
	
	private Activity activity = null;
	private Facebook facebook;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private Session.StatusCallback authenticatedSessionStatusCallback = new AuthenticatedSessionStatusCallback();
	private Handler handler;
	private long thiz;
	
	/**
	 * The activity and saved state go straight to onCreate, so the instance is usable right after
	 * construction.
	 */
	public SIFFacebook( Activity pActivity, Bundle pSavedInstanceState )
	{
		onCreate( pActivity, pSavedInstanceState );
        // Bound to the main looper, so every posted Runnable runs on the UI thread whichever
        // thread calls the public methods.
        handler = new Handler( Looper.getMainLooper() );
    }
    
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
		MabLog.msg( "SIFAndroidFacebook::onActivityResult(), requestCode: " + requestCode + ", resultCode: " + resultCode );
		Session session = Session.getActiveSession();
        MabLog.msg( "Session: " + session );
		// Forwarding the result lets the SDK finish a login whose UI was started by openForRead or
		// openActiveSession; without it the status callbacks for that login never fire.
		Session.getActiveSession().onActivityResult( activity, requestCode, resultCode, data );
    }
	
	public void onCreate( Activity pActivity, Bundle pSavedInstanceState )
	{
		activity = pActivity;
        
		// restore the session
        Session session = Session.getActiveSession();
        // An existing active session is kept as is; only the activity reference is refreshed.
        if ( session == null )
		{
            if ( pSavedInstanceState != null )
			{
		        MabLog.msg("SIFAndroidFacebook::onCreate() restoreSession");
                // Rebuilds the session from state saved in the bundle, attaching statusCallback;
                // this can yield null, which falls through to a fresh session.
                session = Session.restoreSession( pActivity, null, statusCallback, pSavedInstanceState );
            }
            if ( session == null )
			{
		        MabLog.msg("SIFAndroidFacebook::onCreate() created new session");
                session = new Session( pActivity );
            }
            Session.setActiveSession( session );
            // CREATED_TOKEN_LOADED means a cached token was found, so the session is opened at
            // once and a cached login reaches nativeOnFacebookLogIn without any Authenticate call.
            if ( session.getState().equals( SessionState.CREATED_TOKEN_LOADED ) )
			{
		        MabLog.msg("SIFAndroidFacebook::onCreate() open session for read");
                session.openForRead( new Session.OpenRequest( pActivity ).setCallback( statusCallback ) );
            }
        }
	}
	
	/**
	 * With show_ui false, openActiveSession opens only from a cached token and shows no login UI;
	 * with true it may show the login flow, whose result arrives through onActivityResult.
	 */
	public void Authenticate( final boolean show_ui )
	{
	    MabLog.msg( "SIFAndroidFacebook Authenticating facebook now, show_ui: " + show_ui );
	    handler.post( new Runnable() {
            public void run() {
	            MabLog.msg( "SIFAndroidFacebook open active session if cached" );
			    Session.openActiveSession( activity, show_ui, authenticatedSessionStatusCallback );
		    }
		} );
	}
	
	/**
	 * Runs on the caller's thread and reads the active session directly, without posting to the
	 * handler.
	 */
	public boolean IsAuthenticated()
	{
        Session session = Session.getActiveSession();
        MabLog.msg( "SIFAndroidFacebook IsAuthenticated: " + session.isOpened() );
        return session.isOpened();
    }
    
    public void Logout()
	{
        Session session = Session.getActiveSession();
	    MabLog.msg( "SIFAndroidFacebook Logout" );
        // Clearing the token information also removes the cached token, so a later onCreate will
        // not see CREATED_TOKEN_LOADED.
        session.closeAndClearTokenInformation();
    }
    
	public void GetFriendsList()
	{
	    handler.post( new Runnable() {
            public void run() {
		        Session session = Session.getActiveSession();
		        Request request = Request.newMyFriendsRequest( session, new Request.GraphUserListCallback() {
                    public void onCompleted( List<GraphUser> users, Response response ) {
                    	// A failed request gives no list and no callback to native code.
                    	if ( users == null )
                    		return;
                    	// Parallel arrays: the id at index i and the name at index i belong to the
                    	// same user, in the order the response lists them.
                    	String [] friend_ids = new String[ users.size() ];
                    	String [] friend_names = new String[ users.size() ];
                    	int index = 0;
                    	for ( GraphUser user : users )
                    	{
                            friend_ids[ index ] = user.getId();
                            friend_names[ index ] = user.getName();
                    		index++;
                    	}
                        // Called directly from the request callback rather than through
                        // runOnRenderThread, unlike the other native callbacks.
                        nativeOnFacebookFriendsListRecieved( friend_ids, friend_names );
                    }
                } );
                request.executeAsync();
			}
		} );
    }
    
	public void GetUserDetail()
	{
		handler.post( new Runnable() {
            public void run() {
		        Session session = Session.getActiveSession();
                Request request = Request.newMeRequest( session, new Request.GraphUserCallback() {
		            public void onCompleted( GraphUser user, Response response ) {
					    // Reads the active session again when the response arrives, so the token
					    // sent is the one current at that moment.
					    Session session = Session.getActiveSession();
		                try
			            {
                            MabLog.msg( "SIFAndroidFacebook User Details Recieved " + user );
			                if ( user != null )
                            {
			                	final String userId = user.getId();
			                	final String sessionToken = session.getAccessToken();
								// The id and token are copied into final locals so the
								// render-thread Runnable can capture them.
								MabActivity.getInstance().runOnRenderThread( new Runnable() {
				                    public void run() {
                                        nativeOnFacebookUserDetailRecieved( userId, sessionToken );
                                    }
				                } );
			                }
                        }
		                catch( Exception e )
                        {
                            MabLog.msg( "SIFAndroidFacebook Fail to get user details" );
                            e.printStackTrace();
                        }
                    }
                } );
                request.executeAsync();
            }
        } );
	}
	
	/**
	 * Targets one friend through the "to" parameter; the result is reported through
	 * nativeOnFacebookDialogComplete.
	 */
	public void SendPlayAppRequest( final String friend_id, final String title, final String message )
    {
		handler.post( new Runnable() {
            public void run() {
        	    Bundle params = new Bundle();
        	    params.putString( "to", friend_id );
        	    params.putString( "title", title );
        	    params.putString( "message", message );
        	    WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder( activity, Session.getActiveSession(), params ).setOnCompleteListener( new WebDialog.OnCompleteListener() {
			        public void onComplete( Bundle values, FacebookException error ) {
	            	    MabLog.msg( "SIFAndroidFacebook Completed sending play app request" );
	            	    // Success is judged only by a "request" key in the result; a null bundle
	            	    // on error, or one without that key, reports false.
	            	    final boolean completed = ( values != null ) && values.containsKey( "request" );
	            	    MabActivity.getInstance().runOnRenderThread( new Runnable() {
                            public void run() {
                                nativeOnFacebookDialogComplete( completed );
                            }
                        } );
	                }
		        } ).build();
        	    requestsDialog.show();
    		}
    	} );
    }
	
	/**
	 * Without a "to" parameter the requests dialog lets the user pick recipients.
	 */
	public void SendPlayAppRequests( final String title, final String message )
    {
		handler.post( new Runnable() {
            public void run() {
        	    Bundle params = new Bundle();
                params.putString( "title", title );
                params.putString( "message", message );
                WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder( activity, Session.getActiveSession(), params ).setOnCompleteListener( new WebDialog.OnCompleteListener() {
			        public void onComplete( Bundle values, FacebookException error ) {
	            	    MabLog.msg( "SIFAndroidFacebook Completed sending play app requests" );
	            	    final boolean completed = ( values != null ) && values.containsKey( "request" );
	            	    MabActivity.getInstance().runOnRenderThread( new Runnable() {
                            public void run() {
                                nativeOnFacebookDialogComplete( completed );
                            }
                        } );
				    }
		        } ).build();
                requestsDialog.show();
    		}
        } );
    }
    
    public void PostToFeed( final String link, final String picture, final String name, final String caption, final String description )
    {
        handler.post( new Runnable() {
            public void run() {
                Bundle params = new Bundle();
                params.putString( "link", link );
                params.putString( "picture", picture );
                params.putString( "name", name );
                params.putString( "caption", caption );
                params.putString( "description", description );
                WebDialog feedDialog = (
            		new WebDialog.FeedDialogBuilder( activity, Session.getActiveSession(), params ) )
		        	.setOnCompleteListener(
		        		new WebDialog.OnCompleteListener() {
		        			public void onComplete( Bundle values, FacebookException error ) {
                                MabLog.msg("SIFAndroidFacebook Completed post to feed request");
                                // A feed post counts as completed only when the result holds a
                                // "post_id" key; a null bundle yields false.
                                final boolean completed = ( values != null ) && values.containsKey( "post_id" );
                                MabActivity.getInstance().runOnRenderThread( new Runnable() {
                                    public void run() {
                                        nativeOnFacebookDialogComplete( completed );
                                    }
                                } );
	                		}
            			} ).build();
                	feedDialog.show();
			}
        } );
    }
    
    /**
     * Runs on the caller's thread and returns the token of whichever session is active now.
     */
    public String GetAuthenticationToken()
	{
        MabLog.msg("SIFAndroidFacebook::GetAuthenticationToken()");
        Session session = Session.getActiveSession();
        return session.getAccessToken();
    }
    
    /**
     * Fires nativeOnFacebookLogIn on the render thread each time it is called with an opened
     * session, so several state changes while open can each notify native code; closed or failed
     * states are only logged.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {
        public void call( Session session, SessionState sessionState, Exception exception )
        {
            MabLog.msg( "SIFAndroidFacebook::SessionStatusCallback() sessionState: " + sessionState + " exception: " + exception);
            if ( session.isOpened() )
			{
				MabActivity.getInstance().runOnRenderThread( new Runnable() {
		            public void run() {
				        nativeOnFacebookLogIn();
		        	}
				} );
            }
        }
    }
    
    /**
     * Passed to openActiveSession: a merely created session is opened for read with
     * statusCallback, while an already opened one is handed straight to statusCallback so the
     * login notice still fires.
     */
    private class AuthenticatedSessionStatusCallback implements Session.StatusCallback
    {
        public void call( Session session, SessionState sessionState, Exception exception )
        {
            if ( session != null )
            {
		        MabLog.msg("IFAndroidFacebook::AuthenticatedSessionStatusCallback() session is not null");
            	if ( session.getState().equals( SessionState.CREATED_TOKEN_LOADED ) ||
            		 session.getState().equals( SessionState.CREATED ) )
            	{
		            MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() open session for read");
                    session.openForRead( new Session.OpenRequest( activity ).setCallback( statusCallback ) );
            	}
            	else if ( session.getState().equals( SessionState.OPENED ) ||
            			session.getState().equals( SessionState.OPENED_TOKEN_UPDATED ) )
            	{
            		// No exception is passed because the session is already open.
            		statusCallback.call( session, session.getState(), null );
            	}
            	else
            	{
            		MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session state is not CREATED or OPENED, state: " + sessionState + ", exception: " + exception);
            	}
            }
            else
            {
            	MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session is NULL, state: " + sessionState + ", exception: " + exception);
            }
        }
    }
    
    /**
     * Implemented in native code; as instance methods they receive this Java object.
     */
    public native void nativeOnFacebookLogIn();
    public native void nativeOnFacebookFriendsListRecieved( String[] friendIds, String[] friendNames );
    public native void nativeOnFacebookUserDetailRecieved( String userId, String sessionToken );
    public native void nativeOnFacebookDialogComplete( boolean completed );
}
