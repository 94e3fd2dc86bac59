package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Toast;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.ixmelia.zimjh.loaders.activityRLA;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements
		PollfishClosedListener, PollfishOpenedListener,
		PollfishSurveyCompletedListener, PollfishSurveyReceivedListener,
		EventListener {

	ArrayList<ArrayList<Map<String, Object>>> data;
	activityRLA updater;
	clsDSXEFKTQ mtools;
	activityLRTJUV resources;
	private ExpandableListView lstMain;

	BaseExpandableListAdapter sAdapter;
	// images
	String[] arImg;
	// applications
	int[] arAppID;
	int[] arCategory;
	ArrayList<Integer> catIDOrder;
	private ArrayList<AsyncTask<String, Integer, Void>> loaders;
	int tutorialStep;
	boolean updateDialogFlag;
	ProgressDialog dialog;
	
	/**
	 * True only when the image path for this app id is an existing regular file; appid indexes
	 * arImg directly.
	 */
	private boolean checkAppIntegrity(int appid) {
		boolean retval = false;
		File f = new File(arImg[appid]);
		if(f.isFile()) {
			retval = true;
		}
		return retval;
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		menu.add(resources.getString("menu_new"));
		menu.add(resources.getString("menu_rate_app"));
		// Index 2 counts the items inflated from R.menu.menu plus the two added just above, so
		// adding or reordering menu entries shifts which item gets the rate icon.
		menu.getItem(2)
				.setIcon(resources.getDrawable("ico_menu_rate"));
		int ver = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		// SearchView and action-bar placement need API 11 or higher, so older devices get no
		// search or action-bar "new" item.
		if (ver >= 11) {
			menu.add(resources.getString("menu_new"));
			menu.getItem(3).setIcon(resources.getDrawable("ico_new"));
			menu.getItem(3).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.search)
					.getActionView();
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(true);

			searchView.setOnCloseListener(new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					setTitle(resources.getString("app_series") + ": "
							+ resources.getString("app_category"));
					return false;
				}
			});
			searchView.setOnSearchClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setTitle("");

				}
			});
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {
							return false;
						}

						@Override
						public boolean onQueryTextChange(String query) {
							// Groups are collapsed before the filter changes the data, then
							// re-expanded: only the first group for an empty query, all groups
							// otherwise.
							for (int i = 0; i < sAdapter.getGroupCount(); i++) {
								lstMain.collapseGroup(i);
							}
							applySearchFilter(query);
							lstMain.invalidateViews();
							if (query.equals("")) {
								lstMain.expandGroup(0);
							} else {
								for (int i = 0; i < sAdapter.getGroupCount(); i++) {
									lstMain.expandGroup(i);
								}
							}
							return true;
						}
					});
			
		}
		menu.add(resources.getString("menu_tutorial"));
		return super.onCreateOptionsMenu(menu);
	}

	int computeOffset(int k) {
		// Equals 38 - 39k, e.g. k = 2 gives -40.
		return k * 39 - k * 78 + 38;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String itemId = (String) item.getTitle();
		// Items are matched by title, so both items titled menu_new lead to this branch.
		if (itemId.equals(resources.getString("menu_rate_app"))) {
			if (mtools.isOnline()) {
				// Choosing to rate clears the lock and persists it before the rate page opens.
				if (clsHLOEQN.isLocked) {
					clsHLOEQN.isLocked = false;
					clsHLOEQN.SaveSettings();
				}

				mtools.openRateApp();
			} else {
				Toast toast = Toast.makeText(activityNLTBOMMLB.this,
						resources.getString("check_network"),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		
		if (itemId.equals(resources.getString("menu_new"))) {
			if (mtools.isOnline()) {
				if (updater == null) {

					// The flag stops a second news dialog from opening while one is up; closing or
					// dismissing it sets the flag again.
					if (updateDialogFlag) {
						applySearchFilter("");
						lstMain.invalidateViews();
						lstMain.expandGroup(0);
						showOnUpdateDialog();
						updateDialogFlag = false;
					}
				} else if (updater.getStatus() != AsyncTask.Status.RUNNING) {
					if (updateDialogFlag) {
						applySearchFilter("");
						lstMain.invalidateViews();
						lstMain.expandGroup(0);
						showOnUpdateDialog();
						updateDialogFlag = false;
					}
				} else {
					Toast toast = Toast.makeText(activityNLTBOMMLB.this,
							resources.getString("wait_for_update"),
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(activityNLTBOMMLB.this,
						resources.getString("check_network"),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		if (itemId.equals(resources.getString("menu_tutorial"))) {
			// The tutorial only starts when none is in progress.
			if (tutorialStep == -1) {
				setTutorialOnClickListener(lstMain);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loaders are cancelled with interruption and dropped; the updater is only cancelled and the
	 * field keeps its reference.
	 */
	public void cancelLoads() {
		for (AsyncTask<String, Integer, Void> l : loaders) {
			l.cancel(true);

		}
		loaders.clear();
		if (updater != null) {
			updater.cancel(true);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showOnUpdateDialog() {
		if (mtools.isOnline()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			WebView wv = new WebView(this);
			String url = mtools.getRandServer() + "/gnews/index.php";
			wv.loadUrl(url);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			alert.setView(wv);
			alert.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							updateDialogFlag = true;
						}

					});
			// The dialog is shown and hidden at once so it exists for the listeners below;
			// onPageFinished shows it again, so the user never sees a blank WebView.
			AlertDialog dialog = alert.show();
			// stays hidden until the page has finished loading
			dialog.hide();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					updateDialogFlag = true;
					
				}
			});
			wv.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links starting with "app" open the store page for the id after "app:"; every
					// other link is handled in-app and the WebView itself never navigates.
					if (url.startsWith("app")) {
						String app = url.replace("app:", "");
						
						Intent viewIntent = new Intent("android.intent.action.VIEW",
								Uri.parse("market://details?id=" + app));
						startActivity(viewIntent);
						if (dialog != null) {
							dialog.dismiss();
						} 
					} else {
						// Only a numeric last path segment is treated as an app id; anything else
						// is swallowed by returning true.
						String spath = url.substring(url.lastIndexOf("/") + 1);
						int appId;
						try {
							appId = Integer.parseInt(spath);
						} catch (NumberFormatException e) {
							return true;
						}
						int cat = -1;
						int child = 0;
						if (!mtools.isLoaded(appId)) {
							for(int k=0;k<arAppID.length;k++) {
								if(arAppID[k]==appId) {
									cat = arCategory[k];
									break;
								}
							}
							// Only positive category ids are looked up; cat stays -1 when the app
							// id is not in arAppID, and indexOf turns the category id into a group
							// position or -1.
							if(cat>0) {
								cat = catIDOrder.indexOf(cat);
								if (cat >= 0 && cat < data.size()) {
									ArrayList<Map<String, Object>> child_items = data
											.get(cat);
									// If several children share the id, the last one wins; with no
									// match the first child is selected.
									for(int k=0;k<child_items.size();k++) {
										if((int) child_items.get(k).get(clsHLOEQN.ATTRIBUTE_NAME_ID)==appId) {
											child = k;
										}
									}
									lstMain.setSelectedChild(cat, child, true);
								}
							} 
							
						} else {
							Intent intent = new Intent(activityNLTBOMMLB.this,
									classLWDXBPM.class);
							intent.putExtra("appid", appId);
							startActivity(intent);
							
						}
						
						if (dialog != null) {
							dialog.dismiss();
							updateDialogFlag = true;
						}	
					}
					
					
					return true;

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.show();
				}

			});
		} 
	}

	
}
