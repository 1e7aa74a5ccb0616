/*
 * Shows one stored post, found by the id in the launching intent, and lets the user like it or
 * comment on it. onCreate reads that one row from the status content provider, fills the header
 * views and wires the click handlers. When the device is online and a saved session is valid, it
 * also requests the post's comments, and CommentRequestListener builds the comment rows on the UI
 * thread and writes the fetched count back to the row. Like and comment posts run on background
 * threads, bump the stored count in the provider and then finish the activity. showNotification
 * builds the intent that opens this screen with the same extras onCreate reads.
 */
package com.evvilin.colorize.Facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.evvilin.colorize.R;
import com.evvilin.colorize.Facebook.FacebookDataProvider.DataProviderColumns;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.facebook.BaseRequestListener;
import com.evvilin.core.facebook.FacebookCommentItem;
import com.evvilin.core.facebook.FacebookStreamTransforms;
import com.evvilin.core.facebook.SessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class FacebookView extends Activity {

	static final String TAG = "FacebookQuickAction";
	/**
	 * Request code for the photo viewer launch; onActivityResult passes every result straight to
	 * the superclass.
	 */
	protected static final int OPEN_PHOTO_VIEWER = 0;
	private DrawableManager mDrawableManager;
	/**
	 * Each screen keeps the counts of its own post. onCreate resets them to 0 before the row is
	 * read.
	 */
	private int mLikeCount;
	private int mCommentCount;
	/**
	 * Row _id in the provider and the Graph object id used in the "/likes" and "/comments" request
	 * paths.
	 */
	private String mStatusId = "";
	/**
	 * Offset added to each view's base text size, so with an offset of 2 the message is drawn at
	 * 12 and the date at 10.
	 */
	private int fontSize;
	private Context mContext;
	private TextView mTextViewLoading;
	/**
	 * Ids passed to showDialog; onCreateDialog maps each one to its progress message.
	 */
	private static final int DIALOG_LIKE_KEY = 0;
	private static final int DIALOG_COMMENT_KEY = 1;
	/**
	 * Link opened in the browser when the id carries nothing but underscores.
	 */
	private String mUrl = "";
	// A like or comment that could not be sent says so before the screen closes.
	private final Runnable mShowNoConnection = new Runnable() {
		public void run() {
			Utils.showNoConnection(mContext);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);
		mContext = this;
		fontSize = Preferences.getFontSizeVal(mContext, Preferences.FACEBOOK);
		mLikeCount = 0;
		mCommentCount = 0;
		mDrawableManager = new DrawableManager();
		mTextViewLoading = (TextView) findViewById(R.id.loading);
		final String day = getString(R.string.day);
		final String hour = getString(R.string.hour);
		final String minute = getString(R.string.minute);
		final String second = getString(R.string.second);
		final String apostrophe_s = getString(R.string.apostrophe_s);
		final String ago = getString(R.string.ago);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mStatusId = extras.getString("EXTRA_DATA_ID");
			mUrl = extras.getString("EXTRA_DATA");
			// showNotification stores its notification id under this key, so opening the screen
			// from that notification removes it from the status bar.
			if (extras.containsKey("NOTIFICATION")) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(extras.getInt("NOTIFICATION"));
			}
		}

		// Bundle.getString gives null for a missing key; turning that into "" lets the equals
		// checks below run.
		if (mUrl == null) {
			mUrl = "";
		}

		// showNotification builds the id as to + "_" + id, so when both parts are empty the id is
		// "_". With the underscore removed nothing is left, and the link opens in the browser
		// instead of this screen.
		if (mStatusId.replace("_", "").equals("") && !mUrl.equals("")) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse(mUrl));
			startActivity(i);
			finish();
		} else if (mStatusId.equals("")) {
			finish();
		}

		// At most one row matches, because the query selects on _id.
		Cursor cursor = managedQuery(
				FacebookDataProvider.CONTENT_URI_STATUS_DATA,
				FacebookDataProvider.PROJECTION_APPWIDGETS,
				"_id=?", new String[] { mStatusId },
				null);

		if (cursor == null) {
			finish();

		} else if (cursor.moveToFirst()) {
			int indexID = cursor.getColumnIndex(DataProviderColumns._id
					.toString());
			int indexFromUserID = cursor
					.getColumnIndex(DataProviderColumns.from_id.toString());
			int indexFromUserName = cursor
					.getColumnIndex(DataProviderColumns.from_name.toString());
			int indexContent = cursor.getColumnIndex(DataProviderColumns.message
					.toString());
			int indexCreatedAt = cursor.getColumnIndex(DataProviderColumns.updated_time
					.toString());
			int indexLinkName = cursor.getColumnIndex(DataProviderColumns.link_name
					.toString());
			int indexLinkDescription = cursor.getColumnIndex(DataProviderColumns.description
					.toString());
			int indexLinkUrl = cursor.getColumnIndex(DataProviderColumns.link_url
					.toString());
			int indexLinkImageVisibility = cursor.getColumnIndex(DataProviderColumns.link_image_visibility
					.toString());
			int indexPictureUrl = cursor.getColumnIndex(DataProviderColumns.image_url
					.toString());

			int indexLikes = cursor
					.getColumnIndex(DataProviderColumns.likes.toString());
			int indexComments = cursor.getColumnIndex(DataProviderColumns.comments
					.toString());
			int indexSource = cursor
					.getColumnIndex(DataProviderColumns.source.toString());
			int indexPhotoID = cursor.getColumnIndex(DataProviderColumns.photo_id
					.toString());

			final String fromUserID = cursor.getString(indexFromUserID);
			final String photoID = cursor.getString(indexPhotoID);
			final String contentStr = cursor.getString(indexContent);
			final String linkUrl = cursor.getString(indexLinkUrl);
			final String linkUrlDescription = cursor
					.getString(indexLinkDescription);
			// Profile pictures come from the Graph base URL plus the sender id plus "/picture";
			// the comment rows build their URLs the same way.
			final String profileImageUrl = Facebook.getGraphUrl()
					+ fromUserID + "/picture";
			final String pictureUrl = cursor.getString(indexPictureUrl);
			final String linkUrlName = cursor.getString(indexLinkName);
			final String userName = cursor.getString(indexFromUserName);

			// Get refresh time mode
			boolean showLastRefreshTime = Preferences
					.getShowLastRefreshTimeVal(mContext);
			// Get refresh time format mode
			boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
			// With the last-refresh preference on, the overload that takes the hour-format flag is
			// used. Otherwise the overload that takes the localized unit words and the "ago" word
			// is used.
			final String dateText = (showLastRefreshTime ? TimeUtils
					.getNiceTimeStamp(TimeUtils.getFacebookTimeStamp(
							cursor.getString(indexCreatedAt)).getTime(),
							is24HourFormat) : TimeUtils.getNiceTimeStamp(
							TimeUtils.getFacebookTimeStamp(
									cursor.getString(indexCreatedAt)).getTime(),
							day, hour, minute, second, apostrophe_s, ago));
			final String postId = cursor.getString(indexID);

			final String linkUrlImageVisibility = cursor
					.getString(indexLinkImageVisibility);

			String source = cursor.getString(indexSource);
			// Adds a prefix only to a non-empty source, and the result is appended to the date
			// text, so a post with no source shows the bare date.
			if (!source.equals("")) {
				source = getString(R.string.post_via_source) + source;
			}
			// Both setters parse the stored text into the count fields and show or hide their
			// labels; "0" hides a label.
			setLike(cursor.getString(indexLikes));
			setComment(cursor.getString(indexComments));

			// All columns are read before this close, and nothing reads the cursor after it. The
			// activity stops managing it first, so it is not requeried when the screen comes back.
			stopManagingCursor(cursor);
			cursor.close();

			ImageView user_photo = (ImageView) findViewById(R.id.user_photo);

			TextView user_name_item = (TextView) findViewById(R.id.user_name_item);
			TextView message_item = (TextView) findViewById(R.id.message_item);

			ImageView link_image_item = (ImageView) findViewById(R.id.link_image_item);
			TextView link_text_item = (TextView) findViewById(R.id.link_text_item);
			TextView link_descripton_item = (TextView) findViewById(R.id.link_descripton_item);

			TextView date_item = (TextView) findViewById(R.id.date_item);
			TextView comment_item = (TextView) findViewById(R.id.comment_item);
			TextView like_item = (TextView) findViewById(R.id.like_item);

			if (contentStr.equals("")) {
				message_item.setVisibility(View.GONE);
			}

			if (linkUrlName.equals("")) {
				link_text_item.setVisibility(View.GONE);
			}

			// The column stores a view visibility as text, and "8" is the value of View.GONE.
			if (linkUrlImageVisibility.equals("8")) {
				link_image_item.setVisibility(View.GONE);
			}

			if (linkUrlDescription.equals("")) {
				link_descripton_item.setVisibility(View.GONE);
			}

			date_item.setText(dateText + source);
			link_text_item.setText(linkUrlName);

			user_name_item.setText(userName);
			// The auto-link mask is set before setText so web URLs become links when the text goes
			// in; addLinks with Linkify.ALL then also marks email addresses, phone numbers and map
			// addresses.
			message_item.setAutoLinkMask(Linkify.WEB_URLS);
			message_item.setText(contentStr);
			Linkify.addLinks(message_item, Linkify.ALL);

			link_descripton_item.setAutoLinkMask(Linkify.WEB_URLS);
			link_descripton_item.setText(linkUrlDescription);
			Linkify.addLinks(link_descripton_item, Linkify.ALL);

			// Change fontSize of text
			user_name_item.setTextSize(12 + fontSize);
			message_item.setTextSize(10 + fontSize);
			link_text_item.setTextSize(10 + fontSize);
			link_descripton_item.setTextSize(10 + fontSize);
			date_item.setTextSize(8 + fontSize);
			comment_item.setTextSize(8 + fontSize);
			like_item.setTextSize(8 + fontSize);
			mTextViewLoading.setTextSize(8 + fontSize);
			// Set image

			boolean isOnline = Utils.isOnline(mContext);

			// Profile pictures are saved under the sender id plus ".jpg", the same name the
			// comment rows use. Post pictures get a "P" prefix and the post id, so the two kinds
			// of name cannot collide.
			mDrawableManager.fetchDrawableOnThread(isOnline, user_photo,
					profileImageUrl, fromUserID + ".jpg", true, 100);

			mDrawableManager.fetchDrawableOnThread(isOnline, link_image_item,
					pictureUrl, "P" + postId + ".jpg", true, 150);

			// Opens the sender's mobile profile page in the browser and closes this screen; a tap
			// does nothing when the row has no sender id.
			user_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!fromUserID.equals("")) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setData(Uri
								.parse("http://touch.facebook.com/profile.php?id="
										+ fromUserID));
						startActivity(i);
						finish();
					}
				}
			});

			link_text_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!linkUrl.equals("")) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setData(Uri.parse(linkUrl));
						startActivity(i);
						finish();
					}
				}
			});

			// The image gets a tap handler only when the post has a picture.
			if (!pictureUrl.equals("")) {
				link_image_item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Links that start with this prefix open outside the app. Any other
						// picture opens in the in-app viewer with its photo id, and this screen
						// stays open underneath.
						if (linkUrl.startsWith("http://www.youtube.com")) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse(linkUrl));
							startActivity(i);
							finish();
						} else {
							Intent launch = new Intent(mContext,
									FacebookPhotoViewer.class);
							launch.putExtra("EXTRA_PICTURE_URI", pictureUrl);
							launch.putExtra("EXTRA_DATA_ID", photoID);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivityForResult(launch,
									FacebookView.OPEN_PHOTO_VIEWER);
						}
					}
				});
			}

		} else {
			finish();
		}

		// Swaps the action bar for the edit bar, moves the cursor to the end of any draft text,
		// then focuses the field and shows the keyboard.
		findViewById(R.id.btn_comment).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Show post edit bar
						findViewById(R.id.actionpostbar).setVisibility(
								View.VISIBLE);
						findViewById(R.id.actionbar).setVisibility(View.GONE);
						TextView post_edit = (TextView) findViewById(R.id.post_edit);
						Editable etext = post_edit.getEditableText();
						int position = etext.length();
						Selection.setSelection(etext, position);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						post_edit.requestFocus();
						imm.showSoftInput(post_edit, 0);

					}
				});

		// The request runs on a new thread. A network error shows the no-connection notice, and the
		// activity finishes either way. The stored count is changed only if the request returned
		// without throwing.
		findViewById(R.id.btn_like).setOnClickListener(
				new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(View v) {
						// Show progressbar dialog
						showDialog(DIALOG_LIKE_KEY);

						// The progress dialog is already up before this check, and the activity
						// finishes on both branches.
						boolean isOnline = Utils.isOnline(mContext);
						if (isOnline) {
							new Thread() {
								public void run() {
									// Each click builds a new Facebook object and restores the
									// saved session into it before it posts to "<id>/likes" with
									// no parameters.
									Facebook mFacebook = new Facebook(FacebookLogin.APP_ID());
									SessionStore.restore(mFacebook, mContext);
									try {
										Bundle parameters = new Bundle();
										mFacebook.request(mStatusId + "/likes",
												parameters, "POST");
										// Update LikeCount
										ContentValues v = new ContentValues();
										// Writes the count from the stored value, so a post stored
										// with 4 likes becomes 5. Only the provider row changes,
										// because the activity finishes right after.
										v.put(DataProviderColumns.likes
												.toString(), mLikeCount + 1);
										getContentResolver()
												.update(FacebookDataProvider.CONTENT_URI_STATUS_DATA,
														v, "_id=?",
														new String[] { mStatusId });

									} catch (MalformedURLException e) {
									} catch (IOException e) {
										runOnUiThread(mShowNoConnection);
									}
									// Reached whether the request succeeded or threw, so every
									// like attempt ends this screen.
									finish();
								}
							}.start();

						} else {
							Utils.showNoConnection(mContext);
							finish();
						}
					}
				});

		// Hides the edit bar, brings back the action bar and closes the keyboard; any text typed
		// in the field stays there.
		findViewById(R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Hide post edit bar
						findViewById(R.id.actionpostbar).setVisibility(
								View.GONE);
						findViewById(R.id.actionbar)
								.setVisibility(View.VISIBLE);
						TextView post_edit = (TextView) findViewById(R.id.post_edit);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(post_edit.getWindowToken(),
								0);
					}
				});

		findViewById(R.id.comment_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Show progressbar dialog
						showDialog(DIALOG_COMMENT_KEY);

						boolean isOnline = Utils.isOnline(mContext);
						if (isOnline) {

							// Hide post edit bar
							findViewById(R.id.actionpostbar).setVisibility(
									View.GONE);
							findViewById(R.id.actionbar).setVisibility(
									View.VISIBLE);
							TextView post_edit = (TextView) findViewById(R.id.post_edit);
							// The text is read and the field cleared on the UI thread before the
							// thread starts, so the thread posts only this copy.
							final String message = String.valueOf(post_edit
									.getText());
							post_edit.setText("");

							new Thread() {
								public void run() {
									Facebook mFacebook = new Facebook(FacebookLogin.APP_ID());
									SessionStore.restore(mFacebook, mContext);
									try {
										Bundle parameters = new Bundle();
										parameters.putString("message", message);
										// The captured text is sent as the "message" parameter to
										// "<id>/comments".
										mFacebook.request(mStatusId + "/comments", parameters,"POST");
										// Update CommentsCount
										ContentValues v = new ContentValues();
										// mCommentCount is the post's stored comment count, or
										// the fetched total once the comment list has loaded (see
										// onComplete).
										v.put(DataProviderColumns.comments
												.toString(), mCommentCount + 1);
										getContentResolver()
												.update(FacebookDataProvider.CONTENT_URI_STATUS_DATA,
														v, "_id=?",
														new String[] { mStatusId });

									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
										runOnUiThread(mShowNoConnection);
									}
									// Reached after the provider update or after the failure
									// notice, so the screen closes either way.
									finish();
								}
							}.start();
						} else {
							Utils.showNoConnection(mContext);
							finish();
						}
					}
				});

		// Comments load only when the device is online and the saved session is valid. Without a
		// session a toast asks the user to log in, and the header keeps the stored counts.
		boolean isOnline = Utils.isOnline(mContext);

		if (isOnline) {

			Facebook mFacebook = new Facebook(FacebookLogin.APP_ID());
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			SessionStore.restore(mFacebook, mContext);

			if (!mFacebook.isSessionValid()) {
				Toast.makeText(mContext,
						mContext.getString(R.string.facebook_require_login),
						Toast.LENGTH_LONG).show();
			} else {
				mTextViewLoading.setVisibility(View.VISIBLE);
				// Get comment information
				mAsyncRunner.request(mStatusId + "/comments",
						new CommentRequestListener(mContext));
			}

		}
	}

	/**
	 * Handles the comment fetch. Only the I/O-error callback touches the views, and it hides the
	 * loading label.
	 */
	public class CommentRequestListener extends BaseRequestListener {
		public CommentRequestListener(Context context) {
		}

		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		public void onIOException(IOException e, Object state) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						mTextViewLoading.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * The JSON is parsed and turned into comment items on the callback thread, and only the
		 * view building moves to the UI thread. A parse failure is caught and printed, and the
		 * loading label stays visible.
		 */
		public void onComplete(final String response, final Object state) {
			try {
				final List<FacebookCommentItem> comments = FacebookStreamTransforms
						.transformCommentsData(new JSONObject(response));

				final boolean isOnline = Utils.isOnline(mContext);

				// Build list comment item
				runOnUiThread(new Runnable() {
					public void run() {
						LayoutInflater inflater = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout list = ((LinearLayout) findViewById(R.id.list_comment));
						// The last argument to fetchDrawableOnThread starts at 1000 and grows by
						// 200 per comment, so the first three rows pass 1000, 1200 and 1400.
						int time = 1000;
						final String day = getString(R.string.day);
						final String hour = getString(R.string.hour);
						final String minute = getString(R.string.minute);
						final String second = getString(R.string.second);
						final String apostrophe_s = getString(R.string.apostrophe_s);
						final String ago = getString(R.string.ago);
						for (FacebookCommentItem comment : comments) {
							View vi = inflater.inflate(
									R.layout.facebook_comment_row_view, null);
							TextView comment_name_item = (TextView) vi
									.findViewById(R.id.comment_name_item);
							TextView comment_time_item = (TextView) vi
									.findViewById(R.id.comment_time_item);
							TextView comment_text_item = (TextView) vi
									.findViewById(R.id.comment_text_item);
							TextView like_item = (TextView) vi
									.findViewById(R.id.like_item);

							comment_name_item.setText(comment.from_name);
							comment_time_item
									.setText(TimeUtils.getNiceTimeStamp(
											TimeUtils.getFacebookTimeStamp(
													comment.created_time)
													.getTime(), day, hour,
											minute, second, apostrophe_s, ago));
							comment_text_item.setText(Utils
									.unescapeHtml(comment.message));
							// The like label shows only for a count that is neither empty nor "0".
							if (!comment.likes.equals("0")
									&& !comment.likes.equals("")) {
								like_item.setText(comment.likes
										+ getString(R.string.person));
								like_item.setVisibility(View.VISIBLE);
							} else {
								like_item.setVisibility(View.GONE);
							}

							// Change fontSize of text
							comment_text_item.setTextSize(8 + fontSize);
							comment_name_item.setTextSize(8 + fontSize);
							comment_time_item.setTextSize(6 + fontSize);
							like_item.setTextSize(6 + fontSize);

							// Set image
							ImageView user_photo = (ImageView) vi
									.findViewById(R.id.comment_user_image);
							String pictureUrl = Facebook.getGraphUrl()
									+ comment.from_id + "/picture";

							mDrawableManager.fetchDrawableOnThread(isOnline,
									user_photo, pictureUrl, comment.from_id
											+ ".jpg", true, time);
							time += 200;

							list.addView(vi);
						}
						// Update CommentsCount
						ContentValues v = new ContentValues();
						v.put(DataProviderColumns.comments.toString(),
								comments.size());
						getContentResolver().update(
								FacebookDataProvider.CONTENT_URI_STATUS_DATA,
								v,
								"_id=?", new String[] { mStatusId });

						// setComment leaves the field alone for "0", so this assignment is what
						// resets it when the list is empty. A comment posted later then writes
						// size + 1.
						mCommentCount = comments.size();
						setComment(String.valueOf(comments.size()));

						mTextViewLoading.setVisibility(View.GONE);

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * showDialog calls this the first time it sees each id. Both dialogs are indeterminate and can
	 * be cancelled, and any other id gets null.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		switch (id) {
		case DIALOG_LIKE_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.you_like_this));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		case DIALOG_COMMENT_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.adding_comment));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * "0" hides the label. Any other text is shown as it is, and it updates mLikeCount only when
	 * it parses, so "12" sets the count to 12 while non-numeric text leaves the old count.
	 */
	private void setLike(String likes) {
		TextView like_item = (TextView) findViewById(R.id.like_item);
		if (!likes.equals("0")) {
			try {
				mLikeCount = Integer.parseInt(likes);
			} catch (Exception e) {

			}
			like_item.setText(likes + getString(R.string.people_like_this));
			like_item.setVisibility(View.VISIBLE);
		} else {
			like_item.setVisibility(View.GONE);
		}
	}

	/**
	 * The singular suffix is used only for exactly "1", so "2" and "10" get the plural.
	 */
	private void setComment(String comments) {
		TextView comment_item = (TextView) findViewById(R.id.comment_item);
		if (!comments.equals("0")) {
			try {
				mCommentCount = Integer.parseInt(comments);
			} catch (Exception e) {

			}
			if (comments.equals("1")) {
				comment_item.setText(comments + getString(R.string.comment));
			} else {
				comment_item.setText(comments + getString(R.string.comments));
			}
			comment_item.setVisibility(View.VISIBLE);
		} else {
			comment_item.setVisibility(View.GONE);
		}
	}

	/**
	 * Frees the manager's bitmaps before the superclass teardown.
	 */
	public void onDestroy() {
		mDrawableManager.recycleBitmaps();
		super.onDestroy();
	}

	/**
	 * Posts a notification that opens a post. One random number serves as the PendingIntent
	 * request code, the notification id and the NOTIFICATION extra, so onCreate can cancel exactly
	 * this notification.
	 */
	@SuppressWarnings("deprecation")
	protected static void showNotification(Context context, String to,
			String id, String link, CharSequence widgetName,
			CharSequence message) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);

		Random r = new Random();
		// A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of an
		// earlier pending notification, because intents that differ only in extras are otherwise
		// treated as the same.
		int requestCode = r.nextInt();

		// Launch status detail when the notification is opened
		Intent launch;
		// The popup preference picks the subclass, which has no members of its own and so behaves
		// exactly like this screen.
		if (Preferences.getPopupTypeVal(context, Preferences.FACEBOOK)) {
			launch = new Intent(context, FacebookViewPopup.class);
		} else {
			launch = new Intent(context, FacebookView.class);
		}
		// This joined id matches the row _id that onCreate queries, and the link is the browser
		// fallback used when the id is empty.
		launch.putExtra("EXTRA_DATA_ID", to + "_" + id);
		launch.putExtra("EXTRA_DATA", link);
		launch.putExtra("NOTIFICATION", requestCode);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				requestCode, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notif = new Notification(R.drawable.notifications,
				message, System.currentTimeMillis());
		notif.setLatestEventInfo(context, widgetName, message, contentIntent);
		// The pattern alternates pause and vibrate times in milliseconds: no wait, 250 on, 100
		// off, 500 on.
		notif.vibrate = new long[] { 0, 250, 100, 500 };
		nm.notify(requestCode, notif);
	}

}
