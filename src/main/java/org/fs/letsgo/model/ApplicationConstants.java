/*
 * Groups fixed strings shared across the app: titles and addresses of web pages, lowercase menu
 * titles, message and navigation keys, help-screen labels, website keys and names for tracked
 * screens or events. The class holds only public static final String constants and no logic, so
 * each one is a compile-time constant that can serve as a switch label.
 */
package org.fs.letsgo.model;

/**
 * Declared final, so it cannot be subclassed, and every member is static.
 */
public final class ApplicationConstants {

	/**
	 * Each web page has a TITLE and URL pair with a shared prefix, nine pairs in all; keep both
	 * halves together when adding or renaming one.
	 */
	public static final String WEBSITE_INSTAGRAM_TITLE = "Instagram";
	public static final String WEBSITE_INSTAGRAM_URL = "https://instagram.com/exampleapp";

	public static final String WEBSITE_FACEBOOK_TITLE = "Facebook";
	public static final String WEBSITE_FACEBOOK_URL = "https://www.facebook.com/exampleapp";

	public static final String WEBSITE_TWITTER_TITLE = "Twitter";
	public static final String WEBSITE_TWITTER_URL = "https://twitter.com/exampleapp";

	public static final String WEBSITE_PRIVACY_TITLE = "Privacy Policy";
	public static final String WEBSITE_PRIVACY_URL = "http://app.example/mobile/privacy.php";

	public static final String WEBSITE_TERMS_TITLE = "Terms Of Use";
	public static final String WEBSITE_TERMS_URL = "http://app.example/mobile/terms.php";

	public static final String WEBSITE_MOST_AUTHORITY_TITLE = "Example Studio";
	public static final String WEBSITE_MOST_AUTHORITY_URL = "http://studio.example/";

	public static final String WEBSITE_FEATURES_TITLE = "Highlighted Features";
	public static final String WEBSITE_FEATURES_URL = "http://app.example/mobile/features.php";

	public static final String WEBSITE_HOW_IT_WORKS_TITLE = "How It Works";
	public static final String WEBSITE_HOW_IT_WORKS_URL = "http://app.example/mobile/works.php";

	public static final String WEBSITE_PROFILE_TIPS_TITLE = "Profile Tips";
	public static final String WEBSITE_PROFILE_TIPS_URL = "http://app.example/mobile/profile_tips.php";
	
	/**
	 * The site's root address, kept apart from the nine page pairs.
	 */
	public static final String WEBSITE_URL = "http://app.example/";
	
	/**
	 * The profile photo id is the String "0", not an int, so compare it with equals.
	 */
	public static final String PHOTO_ID_PROFILE				= "0";
	/**
	 * Twelve menu titles, all lowercase; a lookup that compares with equals must use the same
	 * case.
	 */
	public static final String MENU_TITLE_USERS_NEARBY		= "users nearby";
	public static final String MENU_TITLE_POSTS_NEARBY		= "posts nearby";
	public static final String MENU_TITLE_MYPOSTS			= "my posts";
	public static final String MENU_TITLE_NOTIFICATIONS		= "notifications";
	public static final String MENU_TITLE_MESSAGES			= "messages";
	public static final String MENU_TITLE_PROFILE			= "profile settings";
	public static final String MENU_TITLE_APP_SETTINGS		= "app settings";
	public static final String MENU_TITLE_POSTS_MAP			= "search posts on map";
	public static final String MENU_TITLE_POST				= "create a post";
	public static final String MENU_TITLE_INVITATIONS		= "direct invitations";
	public static final String MENU_TITLE_HELP				= "help";
	public static final String MENU_TITLE_TEST				= "test";
	/**
	 * These are keys, not display text: MESSAGE_KEY_MENU_TITLE is lowercase snake case, while the
	 * value of KEY_ERROR_DESCRIPTION repeats its own name.
	 */
	public static final String MESSAGE_KEY_MENU_TITLE		= "message_key_menu_title";
	public static final String KEY_ERROR_DESCRIPTION 		= "KEY_ERROR_DESCRIPTION";
	
	/**
	 * Each of the seven navigation tags has a value equal to its constant name, which keeps the
	 * tags distinct from one another.
	 */
	public static final String NAVIGATION_TAG_PROFILE 						= "NAVIGATION_TAG_PROFILE";
	public static final String NAVIGATION_TAG_FEEDS 						= "NAVIGATION_TAG_FEEDS";
	public static final String NAVIGATION_TAG_MAKE_POST 					= "NAVIGATION_TAG_MAKE_POST";
	public static final String NAVIGATION_TAG_MESSAGES 						= "NAVIGATION_TAG_MESSAGES";
	public static final String NAVIGATION_TAG_PEOPLE 						= "NAVIGATION_TAG_PEOPLE";
	public static final String NAVIGATION_TAG_SEARCH_OVER_MAP 				= "NAVIGATION_TAG_SEARCH_OVER_MAP";
	public static final String NAVIGATION_TAG_MY_POST						= "NAVIGATION_TAG_MY_POST";
	
	/**
	 * The help labels match the website titles in wording but not always in case: HELP_TERMS is
	 * "Terms of use" while WEBSITE_TERMS_TITLE is "Terms Of Use", so equals tells them apart and
	 * equalsIgnoreCase does not, and HELP_MOST_AUTHORITY and WEBSITE_MOST_AUTHORITY_TITLE are
	 * identical.
	 */
	public static final String HELP_TERMS 				= "Terms of use";
	public static final String HELP_HOW_IT_WORKS 		= "How it works";
	public static final String HELP_MOST_AUTHORITY 		= "Example Studio";
	public static final String HELP_CONTACT 			= "Contact us";
	public static final String HELP_FACEBOOK 			= "Follow us on Facebook";
	public static final String HELP_FEATURES 			= "Highlighted features";
	public static final String HELP_INSTAGRAM 			= "Follow us on Instagram";
	public static final String HELP_PRIVACY 			= "Privacy policy";
	public static final String HELP_PROFILE_TIPS 		= "Profile tips";
	public static final String HELP_SHARE 				= "Share SOGO";
	public static final String HELP_TWITTER 			= "Follow us on Twitter";
	public static final String HELP_WEBSITE 			= "Website";
	
	/**
	 * Ten website keys whose values are their constant names in lowercase; nine follow the page
	 * topics above, and the tenth is WEBSITE_KEY.
	 */
	public static final String WEBSITE_MOST_AUTHORITY 		= "website_most_authority";
	public static final String WEBSITE_KEY 					= "website_key";
	/**
	 * WEBSITE_TITLE sits among the keys but holds a display title, not a lowercase key.
	 */
	public static final String WEBSITE_TITLE 				= "SOGO";
	public static final String WEBSITE_FACEBOOK 			= "website_facebook";
	public static final String WEBSITE_FEATURES 			= "website_features";
	public static final String WEBSITE_HOW_IT_WORKS 		= "website_how_it_works";
	public static final String WEBSITE_INSTAGRAM 			= "website_instagram";
	public static final String WEBSITE_PRIVACY 				= "website_privacy";
	public static final String WEBSITE_PROFILE_TIPS 		= "website_profile_tips";
	public static final String WEBSITE_TERMS 				= "website_terms";
	public static final String WEBSITE_TWITTER 				= "website_twitter";
	
	/**
	 * Twenty-five tracker names in CamelCase without spaces; the values do not always follow the
	 * constant names (TRACKER_POST is CreateEvent and TRACKER_PROFILE is ViewProfile), so search
	 * by value when tracing one.
	 */
	public static final String TRACKER_ERROR 							= "Error";
	public static final String TRACKER_STARTUP 							= "Startup";
	public static final String TRACKER_POST 							= "CreateEvent"; 
	public static final String TRACKER_EVENT_DETAIL 					= "EventDetail";
	public static final String TRACKER_EVENT_DETAIL_ERROR 				= "EventDetailError";
	public static final String TRACKER_EVENT_DETAIL_FRAGMENT 			= "EventDetailFragment";
	public static final String TRACKER_EVENT_DETAIL_FRAGMENT_ERROR 		= "EventDetailFragmentError";
	public static final String TRACKER_EVENT_RESPONDER_DETAIL 			= "EventResponderDetail";
	public static final String TRACKER_MESSAGES 						= "AllMessages";
	public static final String TRACKER_MESSAGE_DETAIL 					= "MessageDetail";
	public static final String TRACKER_NEARBY_EVENTS 					= "NearByEvents";
	public static final String TRACKER_NEARBY_USERS 					= "NearByUsers";
	public static final String TRACKER_NEARBY_MAP_EVENTS 				= "NearByMapEvents";
	public static final String TRACKER_MY_EVENTS 						= "MyEvents";
	public static final String TRACKER_APPLICATION_SETTINGS 			= "ApplicationSettings";
	public static final String TRACKER_CHANGE_DISTANCE 					= "ChangeDistance";
	public static final String TRACKER_INFO 							= "Info";
	public static final String TRACKER_FACEBOOK_ALBUM_DETAIL 			= "FacebookAlbumDetail";
	public static final String TRACKER_FACEBOOK_ALBUMS 					= "FacebookAlbums";
	public static final String TRACKER_INVITE 							= "InvitePeople";
	public static final String TRACKER_PIN 								= "Pin";
	public static final String TRACKER_PROFILE 							= "ViewProfile";
	public static final String TRACKER_PROFILE_DETAIL 					= "ViewDetailedProfile";
	public static final String TRACKER_PRIVACY_POLICY 					= "PrivacyPolicy";
	public static final String TRACKER_USER_AGREEMENT 					= "UserAgreement";
}
