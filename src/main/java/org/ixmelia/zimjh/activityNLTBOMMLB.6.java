package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import org.ixmelia.zimjh.adapters.activityAWYZR;
import org.ixmelia.zimjh.adapters.activityKIQLQOKZO;
import org.ixmelia.zimjh.loaders.actROLDYCWTO;
import org.ixmelia.zimjh.loaders.classJUWGTVXLA;
import org.ixmelia.zimjh.util.IabHelper;
import org.ixmelia.zimjh.util.IabResult;
import org.ixmelia.zimjh.util.Purchase;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements
		PollfishClosedListener, PollfishOpenedListener,
		PollfishSurveyCompletedListener, PollfishSurveyReceivedListener,
		EventListener {
	public static activityNLTBOMMLB activity;

	final VunglePub vunglePub;
	boolean isVideoAvailable;
	boolean isSurveyAvailable;

	clsDSXEFKTQ mtools;
	Context context;
	ProgressDialog dialog;
	SharedPreferences purchaseSettings;
	String price;
	String priceAll;
	IabHelper mHelper;
	activityLRTJUV resources;
	int selectedID;
	BaseExpandableListAdapter sAdapter;
	ArrayList<ArrayList<Map<String, Object>>> data;
	ArrayList<Map<String, Object>> catData;
	static int nViewLessons = 0;
	private ArrayList<AsyncTask<String, Integer, Void>> loaders;
	boolean promoLock;

	public void setNormalOnClickListener(final ExpandableListView lstMain) {
		Display display = getWindowManager().getDefaultDisplay();
		// The absolute width of the available display size in pixels.
		@SuppressWarnings("deprecation")
		int displayWidth = display.getWidth();
		// The absolute height of the available display size in pixels.
		@SuppressWarnings("deprecation")
		int displayHeight = display.getHeight();

		lstMain.setPadding(displayWidth / 22, displayHeight / 70,
				displayWidth / 25, displayHeight / 70);

		if (getString(R.string.serie).equals("H9D")
				|| getString(R.string.serie).equals("H4D")
				|| getString(R.string.serie).equals("H2D")) {
			sAdapter = new activityAWYZR(this, data,
					catData);
			lstMain.setAdapter(sAdapter);
		} else {
			sAdapter = new activityKIQLQOKZO(this, data, catData);
			lstMain.setAdapter(sAdapter);
		}

		lstMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				int gPosition = getGroupID(groupPosition);
				int lPosition = getLessonID(childPosition, gPosition);

				nViewLessons++;

				boolean bShowLesson = false;
				final int AppID = Integer.parseInt(data.get(gPosition)
						.get(lPosition).get(clsHLOEQN.ATTRIBUTE_NAME_ID)
						.toString());
				final int LockID = Integer.parseInt(data.get(gPosition)
						.get(lPosition).get(clsHLOEQN.ATTRIBUTE_NAME_LOCK)
						.toString());

				if ((LockID == 1) && (clsHLOEQN.isLocked == true)) {
					String dlg_title = resources.getString("dlg_unlock_title");
					String dlg_msg = resources.getString("dlg_unlock_msg");

					if (mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg)) {
						if (clsHLOEQN.isLocked == true) {
							clsHLOEQN.isLocked = false;
							clsHLOEQN.SaveSettings();
						}
						mtools.openRateApp();
						lstMain.invalidateViews();
					}
				}

				boolean loading = Boolean.parseBoolean(data.get(gPosition)
						.get(lPosition).get(clsHLOEQN.ATTRIBUTE_NAME_LOADING)
						.toString());

				if (mtools.isLoaded(AppID))
					bShowLesson = true;
				else {
					if (mtools.isOnline()) {
						if (!loading) {
							if (purchaseSettings.getBoolean(
									Integer.valueOf(AppID).toString(), false)
									|| purchaseSettings.getBoolean("1000",
											false)) {
								HttpURLConnection ucon;
								try {
									URL url = new URL(mtools.getRandServer()
											+ "/draw");
									ucon = (HttpURLConnection) url
											.openConnection();
									ucon.disconnect();
								} catch (IOException e) {
									Toast toast = Toast.makeText(v.getContext(),
											resources.getString("server_error"),
											Toast.LENGTH_SHORT);
									toast.show();
									e.printStackTrace();
									return false;
								}

								ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo mWifi = connManager
										.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								AsyncTask<String, Integer, Void> loader;

								if (Build.VERSION.SDK_INT >= 11 & mWifi.isConnected()) {
									loader = new actROLDYCWTO(v.getContext(), AppID,
											data, lstMain, gPosition, lPosition);
								} else {
									loader = new classJUWGTVXLA(
											v.getContext(),
											AppID, data, lstMain, gPosition,
											lPosition);
								}
								loaders.add(loader);

								loader.execute("");

								Toast toast = Toast.makeText(v.getContext(),
										resources.getString("load_start_toast"),
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								Log.w("Lock", String.valueOf(isVideoAvailable));
								// Offer the free unlock only while it is still unused and a survey or video is ready
								if (!(purchaseSettings.getBoolean("pollfishUnlock", false)
										&& purchaseSettings.getBoolean("vungleUnlock", false)) & (isSurveyAvailable || isVideoAvailable)) {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											context);
									alert.setIcon(R.drawable.ic_launcher);
									alert.setTitle("In-App Purchase");
									alert.setMessage(resources
											.getString("purchase_dialog_free"));
									alert.setNegativeButton(
											resources.getString("dlg_btn_buy"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();

													AlertDialog.Builder alert = new AlertDialog.Builder(
															context);
													alert.setIcon(R.drawable.ic_launcher);
													alert.setTitle("In-App Purchase");
													alert.setMessage(resources
															.getString("purchase_dialog_buy"));
													alert.setNegativeButton(
															resources
																	.getString(
																			"dlg_btn_buy_1")
																	+ price,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
																		public void onIabPurchaseFinished(
																				IabResult result,
																				Purchase purchase) {
																			if (result
																					.isFailure()) {
																				return;
																			} else {
																				SharedPreferences.Editor edit = purchaseSettings
																						.edit();
																				edit.putBoolean(
																						purchase.getSku(),
																						true);
																				edit.putBoolean(
																						"hideAd",
																						true);
																				edit.commit();
																				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
																				NetworkInfo mWifi = connManager
																						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
																				AsyncTask<String, Integer, Void> loader;

																				if ((Build.VERSION.SDK_INT >= 11)
																						& (mWifi
																								.isConnected())) {
																					loader = new actROLDYCWTO(
																							context,
																							Integer.parseInt(purchase
																									.getSku()),
																							data,
																							lstMain,
																							gPosition,
																							lPosition);
																				} else {
																					loader = new classJUWGTVXLA(
																							context,
																							Integer.parseInt(purchase
																									.getSku()),
																							data,
																							lstMain,
																							gPosition,
																							lPosition);
																				}

																				loaders.add(loader);
																				loader.execute("");
																				Toast toast = Toast
																						.makeText(
																								context,
																								resources
																										.getString("load_start_toast"),
																								Toast.LENGTH_SHORT);
																				toast.show();
																			}
																		}
																	};

																	mHelper.launchPurchaseFlow(
																			activity,
																			Integer.valueOf(
																					AppID)
																					.toString(),
																			10001,
																			mPurchaseFinishedListener,
																			clsHLOEQN.deviceId);
																	dialog.dismiss();
																}
															});
													alert.setPositiveButton(
															resources
																	.getString("dlg_btn_buy_all")
																	+ priceAll,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
																		public void onIabPurchaseFinished(
																				IabResult result,
																				Purchase purchase) {
																			if (result
																					.isFailure()) {
																				return;
																			} else {
																				SharedPreferences.Editor edit = purchaseSettings
																						.edit();
																				edit.putBoolean(
																						purchase.getSku(),
																						true);
																				edit.putBoolean(
																						"hideAd",
																						true);
																				edit.commit();
																				Toast toast = Toast
																						.makeText(
																								context,
																								resources
																										.getString("unlock_all"),
																								Toast.LENGTH_LONG);

																				toast.show();
																			}
																		}
																	};

																	mHelper.launchPurchaseFlow(
																			activity,
																			String.valueOf(1000),
																			10001,
																			mPurchaseFinishedListener,
																			clsHLOEQN.deviceId);
																	dialog.dismiss();
																}
															});
													alert.show();
												}
											});
									alert.setPositiveButton(
											resources.getString("dlg_btn_free"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													selectedID = AppID;

													if (isSurveyAvailable) {
														PollFish.show();
													} else if (isVideoAvailable) {
														vunglePub.playAd();
													}
													dialog.dismiss();
												}
											});
									alert.show();
								} else {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											context);
									alert.setIcon(R.drawable.ic_launcher);
									alert.setTitle("In-App Purchase");
									alert.setMessage(resources
											.getString("purchase_dialog_buy"));
									alert.setNegativeButton(
											resources.getString("dlg_btn_buy_1")
													+ price,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
														public void onIabPurchaseFinished(
																IabResult result,
																Purchase purchase) {
															if (result
																	.isFailure()) {
																return;
															} else {
																SharedPreferences.Editor edit = purchaseSettings
																		.edit();
																edit.putBoolean(
																		purchase.getSku(),
																		true);
																edit.putBoolean(
																		"hideAd",
																		true);
																edit.commit();
																ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
																NetworkInfo mWifi = connManager
																		.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
																AsyncTask<String, Integer, Void> loader;

																if ((Build.VERSION.SDK_INT >= 11)
																		& (mWifi.isConnected())) {
																	loader = new actROLDYCWTO(
																			context,
																			Integer.parseInt(purchase
																					.getSku()),
																			data,
																			lstMain,
																			gPosition,
																			lPosition);
																} else {
																	loader = new classJUWGTVXLA(
																			context,
																			Integer.parseInt(purchase
																					.getSku()),
																			data,
																			lstMain,
																			gPosition,
																			lPosition);
																}

																loaders.add(loader);
																loader.execute("");
																Toast toast = Toast
																		.makeText(
																				context,
																				resources
																						.getString("load_start_toast"),
																				Toast.LENGTH_SHORT);
																toast.show();
															}
														}
													};

													mHelper.launchPurchaseFlow(
															activity,
															Integer.valueOf(
																	AppID)
																	.toString(),
															10001,
															mPurchaseFinishedListener,
															clsHLOEQN.deviceId);
													dialog.dismiss();
												}
											});
									alert.setPositiveButton(
											resources
													.getString("dlg_btn_buy_all")
													+ priceAll,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
														public void onIabPurchaseFinished(
																IabResult result,
																Purchase purchase) {
															if (result
																	.isFailure()) {
																return;
															} else {
																SharedPreferences.Editor edit = purchaseSettings
																		.edit();
																edit.putBoolean(
																		purchase.getSku(),
																		true);
																edit.putBoolean(
																		"hideAd",
																		true);
																edit.commit();
																Toast toast = Toast
																		.makeText(
																				context,
																				resources
																						.getString("unlock_all"),
																				Toast.LENGTH_LONG);

																toast.show();
															}
														}
													};

													mHelper.launchPurchaseFlow(
															activity,
															String.valueOf(1000),
															10001,
															mPurchaseFinishedListener,
															clsHLOEQN.deviceId);
													dialog.dismiss();
												}
											});
									alert.show();
								}
							}
						} else {
							Toast toast = Toast.makeText(v.getContext(),
									resources.getString("load_wait_toast"),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(v.getContext(),
								resources.getString("check_network"),
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}

				if (bShowLesson) {
					if (promoLock) {
						showPromoDialog();
					} else {
						Intent intent = new Intent(activityNLTBOMMLB.this,
								classLWDXBPM.class);
						intent.putExtra("appid", AppID);
						startActivity(intent);
					}
				}

				return false;
			}
		});
	}
}
