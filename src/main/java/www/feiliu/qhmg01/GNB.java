/*
 * Hosts a Cocos2d-x game in an Android activity and bridges its native side to Google Play
 * billing, Facebook, Chartboost ads and Flurry analytics. Static entry points store their
 * arguments in static fields and send empty messages to Handlers created in onCreate, so the
 * platform work runs on the main thread. Results go back through mGLView: queueEvent runs
 * facebookResponse, sendBilling, failPurchase and setupAccessToken on the GL renderer thread.
 * onCreate must run first: it builds the handlers, the surface view, the Facebook session and the
 * billing service. A start-up scan of running processes can end the activity before most of that
 * setup happens.
 */
package www.feiliu.qhmg01;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.chartboost.sdk.Analytics.CBAnalytics;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONException;

import www.feiliu.qhmg01.util.Base64;

public class GNB extends Cocos2dxActivity {
    private static final String TAG = "GNB";
    /**
     * Set in onCreate from the shared Chartboost instance. The click handlers, the lifecycle
     * methods and the delegate's dismiss callback all go through it.
     */
    private Chartboost cb;
    
	/**
	 * Static so the static entry points and the listener classes can reach the one surface view.
	 * post runs work on the UI thread; queueEvent runs it on the GL renderer thread.
	 */
	private static Cocos2dxGLSurfaceView mGLView;
    /**
     * Written by the purchase callbacks and read later, when the queued GL-thread runnable runs,
     * so a newer callback can overwrite them before that runnable reads them.
     */
    private static String m_signedData;
    private static String m_signature;
    static String m_itemid;
    /**
     * Holds the "data" array of the most recent friend-list query made by the invite flow.
     */
    private static JSONArray FBFriend;
    /**
     * Holds the last reply text. The queued runnables read this field when they run, not when they
     * are queued.
     */
    private static String FBResponse;
    /**
     * JSON array text stored by the facebook* entry points. mFacebookRequestHandler reads it when
     * it handles the message, so a later call made before then replaces it.
     */
    private static String FBRequest;
    private static String FBAccessToken;
    /**
     * Receives the expiration Date's getTimezoneOffset result (minutes), and this is what
     * setupAccessToken is passed.
     */
    private static int FBExpirationDate;
	private static String FBUserId;
	/**
	 * Comma-separated ids of friends whose record has no "installed" key. It is rebuilt on each
	 * invite query.
	 */
	private static String suggestedFriends;
	/**
	 * Shared by startMarket_GOOGLEPLAY and startBrowser. Only mGoUrlHandler reads it back.
	 */
	private static String m_marketUrl;
	/**
	 * Used only to open the legacy "feed" and "apprequests" dialogs. Login and Graph requests use
	 * Session instead.
	 */
	public static Facebook mFacebook;
    // Used to load the 'game' library on application startup.
    static {
        // Runs once, when the class is initialized and before onCreate. If the library cannot be
        // loaded, an UnsatisfiedLinkError stops class initialization and the activity cannot
        // start.
        System.loadLibrary("game");
    }

	/**
	 * Ids handed to showDialog and mapped to dialogs by onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	/**
	 * Passed as the second argument of requestPurchase. Nothing in this class assigns it after
	 * this line.
	 */
	private static String mPayloadContents = null;
	private static String mFlurryEventId = null;
	/**
	 * One map reused by every sendFlurryLogData call.
	 */
	private static HashMap<String, String> parameters = new HashMap<String, String>();
	
	/**
	 * Created in onCreate on the main thread and handed to the purchase observer's constructor.
	 */
	private Handler mHandler;
	static Handler mBillingHandler;
	/**
	 * These handlers are created in onCreate, so they belong to the main thread's looper. The
	 * static senders check them for null and do nothing if onCreate has not created them yet.
	 */
	private static Handler mFaceBookLoginHandler;
	private static Handler mFacebookRequestHandler;
	private static Handler mGoMarketHandler;
	private static Handler mGoUrlHandler;
	private static Handler mLogFlurryHandler;
	/**
	 * Static so onStart, onStop and the login handler share the one SessionStatusCallback that
	 * onCreate creates.
	 */
	static Session.StatusCallback statusCallback;	
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private static BillingService mBillingService;	
	static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";


	//OnClick
    public void onLoadButtonClick(View view) {
        // The toast text is chosen after showInterstitial is called, so it reflects the cache
        // state at that moment.
        cb.showInterstitial();
        Log.i(TAG, "showInterstitial");
        String s = "Loading Interstitial";
        if (cb.hasCachedInterstitial())
            s = "Loading Interstitial From Cache";
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    public void onMoreButtonClick(View view) {
        cb.showMoreApps();
        Log.i(TAG, "showMoreApps");
        String s = "Showing More-Apps";
        if (cb.hasCachedMoreApps())
            s = "Showing More-Apps From Cache";
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
    
    public void onPreloadClick(View view) {
        cb.cacheInterstitial();
    	Log.i(TAG, "cacheInterstitial");
    	Toast.makeText(this, "Caching Interstitial", Toast.LENGTH_SHORT).show();
    }
    
    public void onPreloadMoreAppsClick(View view) {
        cb.cacheMoreApps();
    	Log.i(TAG, "cacheMoreApps");
    	Toast.makeText(this, "Caching More-Apps", Toast.LENGTH_SHORT).show();
    }
    
    public void onPreloadClearClick(View view) {
        cb.clearCache();
    	Log.i(TAG, "clearCache");
    	Toast.makeText(this, "Clearing cache", Toast.LENGTH_SHORT).show();
    }
    
    public void onPurchaseClick(View view) {
    	Log.i(TAG, "Purchase Clicked!");
    	// Records a fixed transaction: id OBJECT_001, price .99 in "$", quantity 1, plus two
    	// sample metadata entries.
    	HashMap<String, Object> meta = new HashMap<String, Object>();
    	meta.put("fakemeta1", 5);
    	meta.put("fakemeta2", "string");
    	CBAnalytics.getSharedAnalytics(this).recordPaymentTransaction("OBJECT_001", "Test Object", .99, "$", 1, meta);
    	Toast.makeText(this, "Recording Purchase Transaction", Toast.LENGTH_SHORT).show();
    }
    
    public void onTrackEventClick(View view) {
    	HashMap<String, Object> meta = new HashMap<String, Object>();
    	meta.put("fakeeventmeta1", 5);
    	meta.put("fakeeventmeta2", "string");
    	Log.i(TAG, "Track Event Clicked!");
    	CBAnalytics.getSharedAnalytics(this).trackEvent("EventName", 5, meta);
    }

    /**
     * Starts an in-app purchase. On success the result arrives later through
     * DungeonsPurchaseObserver, and every failure path ends with failPurchase on the GL thread.
     */
    public static void startIAP_GOOGLEPLAY(String itemid, String base64publickey) {
		m_itemid = itemid;
        // Stores the verification key before the support check and the purchase request in this
        // call.
        Security.setBase64EncodedPublicKey(base64publickey);
        // If the billing service cannot be reached, the method shows the cannot-connect dialog,
        // reports failure and returns without sending a purchase request.
        if (!mBillingService.checkBillingSupported()) {
        	// The dialog is posted to the UI thread, which showDialog needs. The view's context is
        	// cast to GNB, the activity that inflated it.
        	mGLView.post(new Runnable() {
    			@Override
    			public void run() {
                    ((GNB) mGLView.getContext()).showDialog(DIALOG_CANNOT_CONNECT_ID);
    			}
    		});
        	// Notifies the native side on the renderer thread, where mGLView's native calls are
        	// queued.
        	mGLView.queueEvent(new Runnable() {
    			@Override
    			public void run() {
                    mGLView.failPurchase();
    			}
    		});
        	return;
        }
        // A false return means the request was not sent, so the native side is told at once. A
        // true return leaves the outcome to onRequestPurchaseResponse and onPurchaseStateChange.
        if (!mBillingService.requestPurchase(m_itemid, mPayloadContents)) {
        	mGLView.queueEvent(new Runnable() {
    			@Override
    			public void run() {
                    mGLView.failPurchase();
    			}
    		});
        }
    }    
    
    public static void startMarket_GOOGLEPLAY(String url) {
		m_marketUrl = url;
    	if(mGoMarketHandler != null)
    		mGoMarketHandler.sendEmptyMessage(0);
    }    
    
    /**
     * mGoUrlHandler opens m_marketUrl when it runs, so the url stored here must still be there
     * when the message is handled.
     */
    public static void startBrowser(String url) {
    	m_marketUrl = url;
    	if(mGoUrlHandler != null)
    		mGoUrlHandler.sendEmptyMessage(0);
    }    
    
	public static void sendFlurryLogData(String paramJson)
	{
		// The parameters map is static; mLogFlurryHandler, on the thread that created it, gets a
		// copy with the message. It is cleared here so keys from an earlier event do not carry
		// over into this one.
		parameters.clear();
		try {
		    // The caller passes one bare object, and wrapping it makes a one-element array. For
		    // example, {"eventId":"buy","item":"7"} becomes [{"eventId":"buy","item":"7"}], and
		    // parameters ends up as {eventId=buy, item=7}.
		    JSONArray aryJSONStrings = new JSONArray("[" + paramJson + "]");
		    // The index <= 0 condition limits the loop to at most one pass, over element 0. Any
		    // extra objects in paramJson are ignored.
		    for (int index = 0; index < aryJSONStrings.length() && index <= 0; ++index) {
		    	// A missing "eventId" key makes getString throw JSONException. The catch block
		    	// below logs it, and no message is sent.
		    	mFlurryEventId = aryJSONStrings.getJSONObject(0).getString("eventId");
		    	Iterator<String> keys = aryJSONStrings.getJSONObject(index).keys();
		    	// keys.next() runs before hasNext is checked, so this loop expects at least one
		    	// key. Every value is read with getString, so numbers arrive as their string form.
		    	do {
		    		String key = keys.next();
		    		parameters.put(key, aryJSONStrings.getJSONObject(index).getString(key));
		    	} while (keys.hasNext());
		        Log.e("json", "( mFlurryEventId:" + mFlurryEventId + "/parameters:" + parameters.toString() + " )");
		        if(mLogFlurryHandler != null)
		        	mLogFlurryHandler.obtainMessage(0, new HashMap<String, String>(parameters)).sendToTarget();
		    }	    	    
		} catch (JSONException e) {
            Log.e("json", e.toString());
		}			
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(
					R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help link is localized through the %lang% and %region% placeholders before it is
		// parsed.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		Log.i(TAG, helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled with Back. OK only dismisses it, and "learn more" opens
		// the help URI in a viewer activity.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    	mFacebook = new Facebook(this.getString(R.string.applicationId));
    	// Runs on the main thread when facebookLogin sends a message. The outcome arrives in
    	// SessionStatusCallback.
    	mFaceBookLoginHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
   				Session session = Session.getActiveSession();

    			// A session that is neither opened nor closed, such as the new or restored one set
    			// in onCreate, is opened for read in place. Otherwise openActiveSession creates
    			// and opens a fresh session, allowing the login UI.
    			if (!session.isOpened() && !session.isClosed()) {
    				session.openForRead(new Session.OpenRequest(GNB.this).setCallback(statusCallback));
    				
    			} else {
    				Session.openActiveSession(GNB.this, true, statusCallback);
    			}
    		}
    	};
    	
    	// msg.what chooses the operation: 0 is a Graph GET, 1 a feed post to a friend, 2 a feed
    	// post to self and 3 a friend invite. These match facebookGetGraphpath,
    	// facebookFeedFriend, facebookfeedMe and facebookInvite.
    	mFacebookRequestHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
   				Session session = Session.getActiveSession();
   				Request r = null;
   				
   				switch(msg.what)
   				{
   					case 0:
   						try {
   							// FBRequest must already be array text here, because it is not
   							// wrapped. For example, [{"graphpath":"me","fields":"id,name"}]
   							// becomes a GET on me with fields=id,name, and graphpath is kept out
   							// of the params.
   							JSONArray aryJSONStrings = new JSONArray(FBRequest);
   							for (int index = 0; index < aryJSONStrings.length() && index <= 0; ++index) {
   								String graphpath = aryJSONStrings.getJSONObject(0).getString("graphpath");
   								Bundle params = new Bundle();
   						    	Iterator<String> keys = aryJSONStrings.getJSONObject(index).keys();
   						    	do {
   						    		String key = keys.next();
   						    		if(key.compareTo("graphpath") != 0)
   						    			params.putString(key, aryJSONStrings.getJSONObject(index).getString(key));
   						    	} while (keys.hasNext());

   						    	r = new Request(session, graphpath, params, HttpMethod.GET, new Request.Callback() {
		   						     @Override
		   						     public void onCompleted(Response response) {
		   						         // A null graph object, as on an error, is reported as an
		   						         // empty string, so the native side always gets a reply.
		   						         GraphObject obj = response.getGraphObject();
		   						         if(obj != null)
		   						         {
		   						        	 FBResponse = obj.getInnerJSONObject().toString();
		   						        	 mGLView.queueEvent(new Runnable() {
		   						        		 @Override
		   						        		 public void run() {
		   						        			 mGLView.facebookResponse(FBResponse);
		   						        		 }
		   						        	 });
		   						         }
		   						         else
		   						         {
		   						        	 mGLView.queueEvent(new Runnable() {
		   						        		 @Override
		   						        		 public void run() {
		   						        			 mGLView.facebookResponse("");
		   						        		 }
		   						        	 });
		   						         }
		   						     }
   						    	});	
								Request.executeBatchAsync(r);
   							}
   						} catch (JSONException e) {
   							Log.e("json", e.toString());
   						}
   						break;
   						
   					case 1:
   						try {
   							JSONArray aryJSONStrings = new JSONArray(FBRequest);
   							for (int index = 0; index < aryJSONStrings.length() && index <= 0; ++index) {
   								// The six keys are all required. A missing one throws
   								// JSONException before the dialog opens, and then nothing is sent
   								// back to the native side.
   								String facebookUID = aryJSONStrings.getJSONObject(0).getString("facebookUID");
   								String caption = aryJSONStrings.getJSONObject(0).getString("caption");
   								String description = aryJSONStrings.getJSONObject(0).getString("description");
   								String picture = aryJSONStrings.getJSONObject(0).getString("picture");
   								String link = aryJSONStrings.getJSONObject(0).getString("link");
   								String name = aryJSONStrings.getJSONObject(0).getString("name");
   								
   								Bundle params = new Bundle();
   	    						params.putString("to", facebookUID);
   	    						params.putString("caption", caption);
   	    						params.putString("description", description);
   	    						params.putString("picture", picture);
   	    						params.putString("link", link);
   	    						params.putString("name", name);
   	    						
   	    						// The dialog's outcome comes back through UpdateStatusListener,
   	    						// which always answers with facebookResponse.
   	    						mFacebook.dialog(GNB.this, "feed", params, new UpdateStatusListener());
   							}
   						} catch (JSONException e) {
   							Log.e("json", e.toString());
   						}   						
   						break;
   						
   					case 2:
   						try {
   							JSONArray aryJSONStrings = new JSONArray(FBRequest);
   							for (int index = 0; index < aryJSONStrings.length() && index <= 0; ++index) {
   								// Same as case 1 without "to", so the dialog posts to the user's
   								// own feed.
   								String caption = aryJSONStrings.getJSONObject(0).getString("caption");
   								String description = aryJSONStrings.getJSONObject(0).getString("description");
   								String picture = aryJSONStrings.getJSONObject(0).getString("picture");
   								String link = aryJSONStrings.getJSONObject(0).getString("link");
   								String name = aryJSONStrings.getJSONObject(0).getString("name");
   								
   								Bundle params = new Bundle();
   	    						params.putString("caption", caption);
   	    						params.putString("description", description);
   	    						params.putString("picture", picture);
   	    						params.putString("link", link);
   								params.putString("name", name);
   	    						
   	    						mFacebook.dialog(GNB.this, "feed", params, new UpdateStatusListener());
   							}
   						} catch (JSONException e) {
   							Log.e("json", e.toString());
   						}
   						break;

   					case 3:
							// Asks for up to 5000 friends in one page, with each friend's name and
							// installed flag.
							Bundle params3 = new Bundle();
							params3.putString("fields", "name,installed");
							params3.putString("limit","5000");
							String graphpath3 = "me/friends";
							
							
					    	r = new Request(session, graphpath3, params3, HttpMethod.GET, new Request.Callback() {
					    		public void onCompleted(Response response) {
		   						         GraphObject obj = response.getGraphObject();
		   						         if(obj != null)
		   						         {
		   						        	FBResponse = obj.getInnerJSONObject().toString();
		   						        	
		   						        	try {
												// If "data" is missing, the native side gets an
												// empty reply, and the early return skips the
												// invite.
												FBFriend = obj.getInnerJSONObject().getJSONArray(
												        "data");
											} catch (JSONException e) {
												e.printStackTrace();
						   					 	mGLView.queueEvent(new Runnable() {
						   						        @Override
						   						        public void run() {
						   						        	mGLView.facebookResponse("");
						   						        }
						   					 	});
						   					 	return;
											}
		   									// Cleared before each pass so ids from an earlier
		   									// invite are not added again.
		   									suggestedFriends= "";
											if(FBFriend.length() == 0)
											{
												// No friends: report an empty response
					   						 	mGLView.queueEvent(new Runnable() {
					   						        @Override
					   						        public void run() {
																	mGLView.facebookResponse("");
					   						        }
					   					 	});
											}
											else
											{
											
											// Collect the ids of friends who don't have the game installed
											try {
												for (int i = 0; i < FBFriend.length(); i++) {
													// A friend record with no "installed" key counts as
													// not having the game. For example,
													// [{id:"1",installed:true},{id:"22"},{id:"333"}]
													// gives "22,333".
													if(FBFriend.getJSONObject(i).has("installed") == false)
													{
														if (suggestedFriends.length() > 0) {
															suggestedFriends += ",";
														}
														suggestedFriends += FBFriend.getJSONObject(i).getString("id");
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
								       	    // Fewer than three characters means no invitable
								       	    // friend was found; for example, an empty string gives
								       	    // an empty reply. A single two-digit id such as "12"
								       	    // would be treated the same way.
								       	    if(suggestedFriends.length() < 3) 
	   										{
								       	    	// Nobody to invite: report an empty response
						   						 	mGLView.queueEvent(new Runnable() {
						   						        @Override
						   						        public void run() {
						   						        	mGLView.facebookResponse("");
						   						        }
						   					 		});
	   										}
	   										else 
	   										{
	   											// Friend list exist.
	   											try {
	   												// FBRequest is read when this callback completes. It
	   												// must hold "msg" and "noti_text", and the dialog's
	   												// result goes back through AppRequestsListener.
	   												JSONArray aryJSONStrings = new JSONArray(FBRequest);
	   							    		    for (int index = 0; index < aryJSONStrings.length() && index <= 0; ++index) {
	   							    		    	String msg = aryJSONStrings.getJSONObject(0).getString("msg");
	   							    		    	String noti_text = aryJSONStrings.getJSONObject(0).getString("noti_text");
	   							    		    	Bundle params = new Bundle();
	   							    		    	params.putString("message", msg);
	   							    		    	params.putString("notification_text", noti_text);
	   							    		    	params.putString("suggestions", suggestedFriends);
	   							    				
	   							    		    	mFacebook.dialog(GNB.this, "apprequests", params, new AppRequestsListener());
	   							    		    }
	   							    		} catch (JSONException e) {
	   							    			Log.e("json", e.toString());
	   							    		}
	   										}
											}
		   								         
		   						     }
		   						     else
		   						     {
		   						        	 mGLView.queueEvent(new Runnable() {
		   						        		 @Override
		   						        		 public void run() {
		   						        			 mGLView.facebookResponse("");
		   						        		 }
		   						        	 });
		   						     }
					    		}
					    	});	
							Request.executeBatchAsync(r);
   						break;
   				}   				
    		}
    	};
    	
        // Without GLES 2.0 the activity is finished, but onCreate carries on to the Chartboost and
        // billing setup below.
        if(detectOpenGLES20())
        {
        	String packageName = getApplication().getPackageName();
        	super.setPackageName(packageName);
        	// keep screen on while game is running
        	getWindow().addFlags(
        			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	
        	statusCallback = new SessionStatusCallback();
        	

        	// Set to 1 when any listed process is found running.
        	int FindChk = 0;
        	
            setContentView(R.layout.game_demo);
            // Finally we can Set the OpenGL Configuration and set the Renderer object to make things appear.
    		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
    		mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
    		mGLView.setEGLContextClientVersion(2);
    		mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
    		
    		// Refuse to run while a known game-hacking tool is running.
    		ActivityManager am = (ActivityManager)getBaseContext().getSystemService(ACTIVITY_SERVICE);
    		// Upper-casing each process name before comparing with upper-case constants makes the
    		// match case-insensitive. Each match adds the name to the list shown in the toast.
    		List<ActivityManager.RunningAppProcessInfo> stats = am.getRunningAppProcesses();
    		String deletelist = "";
    		for(ActivityManager.RunningAppProcessInfo ps : stats){
				if(ps.processName.toUpperCase().compareTo("CN.LUOMAO.GAMEKILLER") == 0)
				{
					deletelist += "cn.luomao.gamekiller, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("CN.MAOCAI.GAMEKILLER") == 0)
				{
					deletelist += "cn.maocai.gamekiller, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("COM.GOOGLE.ANDROID.GG") == 0)
				{
					deletelist += "com.google.android.gg, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("CO.KR.FUCKINGDETECT") == 0)
				{
					deletelist += "co.kr.fuckingdetect, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("COM.CIH.GAMECIH") == 0)
				{
					deletelist += "com.cih.gamecih, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("COM.CIH.GAMECIH2") == 0)
				{
					deletelist += "com.cih.gamecih2, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("COM.CIH.GAME_CIH") == 0)
				{
					deletelist += "com.cih.game_cih, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("IDV.AQUA.BULLDOG") == 0)
				{
					deletelist += "idv.aqua.bulldog, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("CO.KR.BULLDOG") == 0)
				{
					deletelist += "co.kr.bulldog, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("CO.KR.FUCKINGDETECT") == 0)
				{
					deletelist += "co.kr.fuckingdetect, ";
					FindChk = 1;
				}
				if(ps.processName.toUpperCase().compareTo("CO.KR.FUCKINGDETECT") == 0)
				{
					deletelist += "co.kr.fuckingdetect, ";
					FindChk = 1;
				}
    		}

    		// Returning here skips the session, Chartboost, billing and handler setup below.
    		// finish inside onCreate makes the system skip onStart and go to onDestroy.
    		if(FindChk == 1)
    		{
				Toast.makeText(this, "Detected hack tools (" + deletelist +")", Toast.LENGTH_LONG).show();
				finish();
				return;
    		}
            
            // Reuses an existing active session, or else restores the one saved by
            // onSaveInstanceState, or else creates a new one. The result is made active so the
            // login handler and the lifecycle methods find it.
            Session session = Session.getActiveSession();
            if (session == null) {
                if (savedInstanceState != null) {
                    session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
                }
                if (session == null) {
                    session = new Session(this);
                }
                Session.setActiveSession(session);
            }        
        }
        else
        {
        	Log.d("activity", "don't support gles2.0");
        	finish();
        }
        
        // Configure Chartboost
        this.cb = Chartboost.sharedChartboost();
        String appId = "YOUR_CHARTBOOST_APP_ID";
        String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
        // The delegate field is set when the instance is constructed, so it is ready here.
        // startSession begins an ad session right after setup.
        cb.onCreate(this, appId, appSignature, chartBoostDelegate);
        cb.startSession();
        
        mHandler = new Handler();		
        // The observer is registered now, and onStart registers it again; onStop unregisters it.
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        
        // The activity becomes the service's context. onDestroy unbinds it.
        mBillingService = new BillingService();
        mBillingService.setContext(this);
		ResponseHandler.register(mDungeonsPurchaseObserver);
		
		// Opens a fixed store details URI and ignores m_marketUrl.
		mGoMarketHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("market://details?id=com.feiliu.gunnblade"));				
				startActivity(intent);
    		}
		};	
		
		mGoUrlHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
				// Uri.parse is applied to m_marketUrl when the message is handled.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_marketUrl));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
    		}
		};
		
		mLogFlurryHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			// An event is logged with parameters only when at least one key was collected.
    			// The copy holds every key, "eventId" too.
    			HashMap<String, String> event = (HashMap<String, String>) msg.obj;
    			// The handler gets a copy made in sendFlurryLogData, so a later clear of the
    			// shared map does not affect it.
    			if (event.size() > 0)
    				FlurryAgent.logEvent(event.get("eventId"), event);
    			else
    				FlurryAgent.logEvent(event.get("eventId"));
    		}
		};
		
        // Hardware volume keys then adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Paired with the unregister in onStop, so billing responses reach the observer only while
    	// the activity is started.
    	ResponseHandler.register(mDungeonsPurchaseObserver);
    	
        // The active session is expected here: onCreate sets one unless it finished early.
        Session.getActiveSession().addCallback(statusCallback);
        
        cb.onStart(this);
        // Paired with onEndSession in onStop, so each visible period counts as one analytics
        // session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
 
    @Override
    protected void onStop() {
    	super.onStop();
        ResponseHandler.unregister(mDungeonsPurchaseObserver);
        
        Session.getActiveSession().removeCallback(statusCallback);
        cb.onStop(this);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The billing service is unbound here, in onDestroy, to match the binding set up with
    	// setContext in onCreate. onCreate skips that when it finds a hack tool.
    	if (mBillingService != null)
    		mBillingService.unbind();
    }
    
	/**
	 * Routes billing results to the native side. A success calls sendBilling with the Base64 of
	 * the signed data and the signature, and every failure calls failPurchase. All of these run on
	 * the GL thread.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			super(GNB.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
			// Shows the not-supported dialog on the activity and also ends the pending purchase on
			// the native side.
			if (!supported) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	        	mGLView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
	                    mGLView.failPurchase();
	    			}
	    		});
			}
		}

		@Override
		public void onPurchaseStateChange(
				String signedData, String signature) {
			m_signedData = signedData;
			m_signature = signature;
			// A purchase is reported only when both strings are present; if either is null, the
			// purchase is treated as failed.
			if(signedData != null && signature != null) {
				Log.i(TAG, "signedData: " + signedData);
				Log.i(TAG, "signature: " + signature);
				
	        	mGLView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
	                    // The signed data is Base64-encoded from its default-charset bytes, and
	                    // the signature is passed unchanged.
	                    mGLView.sendBilling(Base64.encode(m_signedData.getBytes()), m_signature);
	    			}
	    		});
			} else {
				Log.i(TAG, "failPurchase - null");
	        	mGLView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
	                    mGLView.failPurchase();
	    			}
	    		});
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode, String signedData, String signature) {
			m_signedData = signedData;
			m_signature = signature;
			
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// When the result is OK but either string is null, nothing is sent to the native side
			// from here; the later onPurchaseStateChange is the path that reports it.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
				
				if(signedData != null && signature != null) {
					Log.e(TAG, "purchase was successfully sent to server mGLView.sendBilling");
					mGLView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
	                    mGLView.sendBilling(Base64.encode(m_signedData.getBytes()), m_signature);
	    			}
					});
				}
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
				mGLView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {	    				
	                    mGLView.failPurchase();
	    			}
				});
			} else {
				Log.i(TAG, "purchase failed");
				mGLView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
	                    mGLView.failPurchase();
	    			}
				});
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the GL view along with the activity so the render thread stops while
        // the activity is in the background.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.e("GNB", "onActivityResult");
        // Forwards the result so a login started by the Facebook session can finish and trigger
        // statusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the session so onCreate can restore it after the activity is recreated.
        Session.saveSession(session, outState);
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
			// OPENED fetches the user; CLOSED_LOGIN_FAILED reports a failure; CLOSED clears the
			// stored token; other states are only logged.
			switch (state) {

			case OPENED:
				Log.e("GNB", "SessionStatusCallback  OPENED");
				if (session != null && session.isOpened()) {
					// make request to the /me API
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

						public void onCompleted(GraphUser user, Response response) {
							// Ignores replies that belong to a session which is no longer the
							// active one, such as after a logout or a new login.
							if (session == Session.getActiveSession()) {
								if (user != null) {
									FBAccessToken = session.getAccessToken();
									// The access token, this value and the user id are copied into
									// static fields before queueing, and the runnable reads those
									// fields.
									FBExpirationDate = session.getExpirationDate().getTimezoneOffset();
									FBUserId = user.getId();
									Log.e("GNB", "ExpirationDate : " + FBExpirationDate + ", UserId : " + FBUserId);
									mGLView.queueEvent(new Runnable() {
										@Override
										public void run() {
											mGLView.setupAccessToken(FBAccessToken, FBExpirationDate, FBUserId);
										}
									});
								} else {
		    						mGLView.queueEvent(new Runnable() {
		    							@Override
		    							public void run() {
		    								// null, 1, null is the failure signal sent to
		    								// setupAccessToken, also used for CLOSED_LOGIN_FAILED.
		    								mGLView.setupAccessToken(null, 1, null);
		    							}
		    						});
								}
							}
						}
					});
					Request.executeBatchAsync(request);
				}
				break;
			case CLOSED_LOGIN_FAILED:
				Log.e("GNB", "SessionStatusCallback  CLOSED_LOGIN_FAILED");
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mGLView.setupAccessToken(null, 1, null);
					}
				});
				break;
			case CLOSED:
				Log.e("GNB", "SessionStatusCallback  CLOSED");
				// Clears the cached token so the next login starts from scratch.
				session.closeAndClearTokenInformation();
				break;
			default:
				Log.e("GNB", "SessionStatusCallback  default" + state);
				break;
			}
        }
    }
    
    /**
     * By default, errors print a stack trace, a dialog error also gives the native side an empty
     * response, and a cancel does nothing. Subclasses override these to reply to the native side.
     */
    public abstract class BaseDialogListener implements Facebook.DialogListener {

		@Override
		public void onFacebookError(FacebookError e) {
			e.printStackTrace();
		}

		@Override
		public void onError(DialogError e) {
			e.printStackTrace();
	        mGLView.queueEvent(new Runnable() {
	        	@Override
	        	public void run() {
	       			mGLView.facebookResponse("");
	        	}
		    });
		}

		@Override
		public void onCancel() {
		}
	}    
      
    public class UpdateStatusListener extends BaseDialogListener {

    	@Override
    	public void onComplete(Bundle values) {
    		// Builds a flat JSON-like object from the result Bundle in keySet order. For example,
    		// post_id=123_456 becomes {"post_id":"123_456"}, and two keys a=1, b=2 give
    		// {"a":"1","b":"2"}. Values go in through their string form.
    		FBResponse = "{\"";
    		
    		int i = 0;
    		Iterator<String> keys = values.keySet().iterator();

    		while (keys.hasNext())
    		{
      			String key = keys.next();
      			i++;
      			if(i > 1) { FBResponse += "\",\""; }
      			FBResponse += key;
      			FBResponse += "\":\"";
      			FBResponse += values.get(key);
    		}
    		FBResponse += "\"}";

    		// A Bundle with no keys would produce {""}, so that case sends an empty reply instead.
    		if(i > 0) {
    			mGLView.queueEvent(new Runnable() {
    				@Override
    				public void run() {
    					mGLView.facebookResponse(FBResponse);
    				}
    			});    			
    		} else {    			
		        mGLView.queueEvent(new Runnable() {
	   	        	@Override
	   	        	public void run() {
	   	       			mGLView.facebookResponse("");
	   	        	}
			    });
    		}
    	}

		@Override
		public void onFacebookError(FacebookError error) {
	        mGLView.queueEvent(new Runnable() {
	        	@Override
	        	public void run() {
	       			mGLView.facebookResponse("");
	        	}
		    });
		}

		@Override
		public void onCancel() {
	        // Unlike AppRequestsListener, a cancel here also shows a toast before the empty reply.
	        Toast.makeText(getApplicationContext(),
                    "Update status cancelled", Toast.LENGTH_SHORT).show();
	        mGLView.queueEvent(new Runnable() {
	        	@Override
	        	public void run() {
	       			mGLView.facebookResponse("");
	        	}
		    });
		}
    }
    
    /**
     * Login runs through the handler so the session opens on the main thread.
     */
    private static void facebookLogin() {
		if (mFaceBookLoginHandler != null)
			mFaceBookLoginHandler.sendEmptyMessage(0);
	}
    
    private static void facebookLogout() {
		// Logout runs on the caller's thread with no handler. statusCallback is notified only if
		// it is still registered.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}   
    
    private static void facebookGetGraphpath(String pData) {
		// The request text is stored before the message is sent, because the handler reads
		// FBRequest rather than the message.
		FBRequest = pData;
    	if (mFacebookRequestHandler != null)
			mFacebookRequestHandler.sendEmptyMessage(0);
	}
    
    private static void facebookFeedFriend(String pData) {
    	FBRequest = pData;
		if (mFacebookRequestHandler != null)
			mFacebookRequestHandler.sendEmptyMessage(1);
	}
    
    private static void facebookfeedMe(String pData) {
    	FBRequest = pData;
		if (mFacebookRequestHandler != null)
			mFacebookRequestHandler.sendEmptyMessage(2);
	}  
    
    private static void facebookInvite(String pData) {
    	FBRequest = pData;
		if (mFacebookRequestHandler != null)
			mFacebookRequestHandler.sendEmptyMessage(3);
	}

	public class AppRequestsListener extends BaseDialogListener {
		
		@Override
    	public void onComplete(Bundle values) {
    		// Serializes the result the same way UpdateStatusListener does, so both dialogs reply
    		// in one format.
    		FBResponse = "{\"";
    		
    		int i = 0;
    		Iterator<String> keys = values.keySet().iterator();

    		while (keys.hasNext())
    		{
      			String key = keys.next();
      			i++;
      			if(i > 1) { FBResponse += "\",\""; }
      			FBResponse += key;
      			FBResponse += "\":\"";
      			FBResponse += values.get(key);
    		}
    		FBResponse += "\"}";

    		if(i > 0) {
    			mGLView.queueEvent(new Runnable() {
    				@Override
    				public void run() {
    					mGLView.facebookResponse(FBResponse);
    				}
    			});    			
    		} else {
		        mGLView.queueEvent(new Runnable() {
	   	        	@Override
	   	        	public void run() {
	   	       			mGLView.facebookResponse("");
	   	        	}
			    });    			
    		}
		}

		@Override
		public void onFacebookError(FacebookError error) {
	        mGLView.queueEvent(new Runnable() {
	        	@Override
	        	public void run() {
	       			mGLView.facebookResponse("");
	        	}
		    });
		}

		@Override
		public void onCancel() {
	        // A cancelled invite still replies with an empty string, so the native side is never
	        // left waiting.
	        mGLView.queueEvent(new Runnable() {
	        	@Override
	        	public void run() {
	       			mGLView.facebookResponse("");
	        	}
		    });
		}		
	}

    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means version
        // 2.0. Any higher version also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }
    
    /**
     * Every should... callback returns true, so Chartboost requests and shows all content. The
     * other callbacks only log or show toasts, except didDismissInterstitial.
     */
    private ChartboostDelegate chartBoostDelegate =  new ChartboostDelegate() {
        @Override
        // Should a request for a specific interstitial view be made?
        public boolean shouldRequestInterstitial(String location) {
            Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
            return true;
        }

        @Override
        // Called when an interstitial has been received and cached.
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
        }

        @Override
        // Notifies the delegate that the interstitial has failed to be fetched.
        public void didFailToLoadInterstitial(String location) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
            Toast.makeText(GNB.this, "Interstitial '" + location + "' Load Failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        // Called before the modal dismiss animation; caches the next interstitial.
        public void didDismissInterstitial(String location) {
            cb.cacheInterstitial(location);
            Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
            Toast.makeText(GNB.this, "Dismissed Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
        }

        @Override
        // Called after the modal is dismissed and view is hidden.
        public void didCloseInterstitial(String location) {
        	Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
        	Toast.makeText(GNB.this, "Closed Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
        }

        @Override
        // Called after the user clicks on the view.
        public void didClickInterstitial(String location) {
        	Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
        	Toast.makeText(GNB.this, "Clicked Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
        }

        @Override
        // Called before requesting an interstitial via a call to showInterstitial.
        public boolean shouldDisplayInterstitial(String location) {
        	Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
        	return true;
        }

        @Override
        // Called right after an interstitial has been displayed in a View
        public void didShowInterstitial(String location) {
        	Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
        	
        }
        
        
        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            // Returning true lets Chartboost show its loading view while the More-Apps page is
            // fetched.
            return true;
        }

        @Override
        public boolean shouldRequestMoreApps() {
            return true;
        }

        // Should the More-Apps page be shown if available?
        @Override
        public boolean shouldDisplayMoreApps() {
            Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
            return true;
        }

        // Notifies the delegate that MoreApps has failed to be fetched.
        @Override
        public void didFailToLoadMoreApps() {
            Log.i(TAG, "MORE APPS REQUEST FAILED");
            Toast.makeText(GNB.this, "More Apps Load Failed", Toast.LENGTH_SHORT).show();
        }

        // Called when a moreapps page has been received and cached.
        @Override
        public void didCacheMoreApps() {
            Log.i(TAG, "MORE APPS CACHED");
        }

        // Called before the modal dismiss animation.
        @Override
        public void didDismissMoreApps() {
            Log.i(TAG, "MORE APPS DISMISSED");
            Toast.makeText(GNB.this, "Dismissed More Apps", Toast.LENGTH_SHORT).show();
        }

        // Called after the modal is dismissed and view is hidden.
        @Override
        public void didCloseMoreApps() {
            Log.i(TAG, "MORE APPS CLOSED");
            Toast.makeText(GNB.this, "Closed More Apps", Toast.LENGTH_SHORT).show();
        }

        // Called after the user clicks on the view.
        @Override
        public void didClickMoreApps() {
            Log.i(TAG, "MORE APPS CLICKED");
            Toast.makeText(GNB.this, "Clicked More Apps", Toast.LENGTH_SHORT).show();
        }

        // Called right after a MoreApps has been displayed in a View
        @Override
        public void didShowMoreApps() {
            Log.i(TAG, "MORE APPS SHOWED");
        }

        
    	@Override
    	public boolean shouldRequestInterstitialsInFirstSession() {
    		// Allows interstitials to be requested during the app's first session.
    		return true;
    	}     
    };


}
