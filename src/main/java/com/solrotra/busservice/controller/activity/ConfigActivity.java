/*
 * Shows and edits the app's settings screen: voice and vibrate switches stored through
 * AppSettings, the cache size with a confirm-to-clear dialog, the version text, logout, links to
 * other screens, and offline map download for the current city. onCreate binds views in initView,
 * which also starts the Baidu MKOfflineMap and looks up the current city's record, then initData
 * fills in the cache size and version. The offline map state lives in mMapStatus. It is first set
 * from locally stored update info, then changed by taps in onclickDownloadMap and by download
 * progress callbacks. The offline map engine is released in onDestroy.
 */
package com.solrotra.busservice.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;

import java.util.ArrayList;

public class ConfigActivity extends BaseActivity{
	private LinearLayout clearLayout;
	
    private String cacheSize;
    private TextView cacheSizeTextView;
    private TextView versionTextView;
    private TextView mapInfoText;
    private MKOfflineMap mOffline;
	/**
	 * Offline-list record whose name matched the current city; it stays null when nothing matched,
	 * and then taps on the download icon do nothing.
	 */
	private MKOLSearchRecord mCurCityMKOLRecord;
	private TextView downloadText;
	private ImageView downloadMap;
	
	private boolean mPushOn = false;
	private boolean mVoiceOn = false;
	private boolean mVibrateOn = false;
	/**
	 * Decides what a tap on the download icon does; it stays MAP_NONE only if no city record
	 * matched, because initMapStatus always assigns another value.
	 */
	OLMAP_STATUS mMapStatus = OLMAP_STATUS.MAP_NONE;
	private enum OLMAP_STATUS {
		MAP_NONE, MAP_NOT_DOWNLOAD, MAP_DOWNLOADING, MAP_PAUSE, MAP_COMPLITED, MAP_NOT_COMPLITED, MAP_UPDATE
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_config);
		
		// initView must come first because initData writes into text views that initView looks up.
		initView();
		initData();
	}
	
	private void initView() {
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();
		
		View goBack = findViewById(R.id.goBack);
		goBack.setOnClickListener(mMyOnclickListener);
		View mapModelLayout = findViewById(R.id.mapModelLayout);
		mapModelLayout.setOnClickListener(mMyOnclickListener);
		View mapOfflineLayout = findViewById(R.id.mapOfflineLayout);
		mapOfflineLayout.setOnClickListener(mMyOnclickListener);
	    clearLayout = (LinearLayout) findViewById(R.id.clearLayout);
	    clearLayout.setOnClickListener(mMyOnclickListener);
		View versionLayout = findViewById(R.id.versionLayout);
		versionLayout.setOnClickListener(mMyOnclickListener);
		View questionLayout = findViewById(R.id.questionLayout);
		questionLayout.setOnClickListener(mMyOnclickListener);
		View aboutLayout = findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(mMyOnclickListener);
		
		View voiceSwitch = findViewById(R.id.voiceSwitch);
		voiceSwitch.setOnClickListener(mMyOnclickListener);
		View vibrateSwitch = findViewById(R.id.vibrateSwitch);
		vibrateSwitch.setOnClickListener(mMyOnclickListener);
		
	    cacheSizeTextView = (TextView) findViewById(R.id.cacheSizeTextView);
	    versionTextView = (TextView) findViewById(R.id.versionTextView);
	    downloadText = (TextView) findViewById(R.id.downloadText);
	    mapInfoText = (TextView) findViewById(R.id.mapInfoText);
		downloadMap = (ImageView) findViewById(R.id.downloadMap);
		downloadText.setOnClickListener(mMyOnclickListener);
		downloadMap.setOnClickListener(mMyOnclickListener);
	    
	    // These are field copies of the stored flags; the switch handlers flip them and write them
	    // back.
	    mVoiceOn = AppSettings.getVoiceOn();
	    mVibrateOn = AppSettings.getVibrateOn();
	    changeSwitch((ImageView) voiceSwitch, mVoiceOn);
	    changeSwitch((ImageView) vibrateSwitch, mVibrateOn);
	    
	    // Runs after downloadText, mapInfoText and downloadMap are bound, because the city lookup
	    // writes to them straight away.
	    initDownloadMapView();
	    
		View logOut = findViewById(R.id.logOut);
		logOut.setOnClickListener(mMyOnclickListener);
	}
	
	private void initDownloadMapView() {
		mOffline = new MKOfflineMap();
		// The listener is registered before the city list is read, so progress callbacks reach
		// this activity.
		mOffline.init(new MyMKOfflineMapListener());
		initCurCityFromBaiduMap(mOffline.getOfflineCityList());
	}

	class MyMKOfflineMapListener implements MKOfflineMapListener {
		@Override
		public void onGetOfflineMapState(int type, int state) {
			// For TYPE_DOWNLOAD_UPDATE, state is used as the key for getUpdateInfo. The label
			// shows the ratio as a percentage, so 42 gives "42%". From 100 on, it switches to the
			// downloaded text and the clear icon and marks the map completed.
			switch (type) {
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
					MKOLUpdateElement update = mOffline.getUpdateInfo(state);
					if(update != null) {
						downloadText.setText(String.format("%d%%", update.ratio));
						if(update.ratio >= 100) {
							downloadText.setText("已下载");
							downloadMap.setImageResource(com.solrotra.busservice.R.drawable.bus_clear);
							mMapStatus = OLMAP_STATUS.MAP_COMPLITED;
						}
					}
				}
					break;
				// New offline map notices are only logged, with state printed as the count.
				case MKOfflineMap.TYPE_NEW_OFFLINE:
					Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
					break;
			}
		}
	}
	
	/**
	 * 在离线城市列表中查找当前城市，并递归查找下级城市
	 */
	private void initCurCityFromBaiduMap(ArrayList<MKOLSearchRecord> records) {
		// Depth-first walk: records with cityType 2 are compared by name, and any other record has
		// its childCities searched the same way; a null list ends that branch.
		if(records != null) {
			String city_name = AppSettings.getCurCityName();
			// A record matches either the bare stored city name or that name with 市 appended, so
			// both spellings of the same city are found.
			String cityNameWithSuffix = city_name + "市";
			for(MKOLSearchRecord record : records) {
				if(record.cityType == 2) {
					String cname = record.cityName;
					if(cname.equals(city_name) || cname.equals(cityNameWithSuffix)) {
						mCurCityMKOLRecord = record;
						initMapStatus(mCurCityMKOLRecord);
						// break ends only the loop at this depth; outer recursion levels keep
						// scanning their remaining records.
						break;
					}
				}
				else {
					initCurCityFromBaiduMap(record.childCities);
				}
			}
		}
	}
	
	private void initMapStatus(MKOLSearchRecord record) {
		// record.size is in bytes, so 52428800 / 1024 / 1024 gives 50.0, shown as 50.00M.
		double size = (double) (record.size) / 1024l / 1024l;
		String info = String.format("（%s - %.2fM）", record.cityName,  size);
		mapInfoText.setText(info);
		// The local element decides the status. None means not downloaded. The update flag is
		// checked before the ratio, so a stored map with a pending update shows as updatable
		// whatever its progress. Otherwise a ratio below 100 means partial, and 100 or more means
		// complete.
		MKOLUpdateElement element = getCityUpdateElement(record.cityID);
		if(element == null) {
			downloadText.setText("未下载");
			mMapStatus = OLMAP_STATUS.MAP_NOT_DOWNLOAD;
		}
		else if(element.update) {
			downloadText.setText("有更新");
			mMapStatus = OLMAP_STATUS.MAP_UPDATE;
		}
		else {
			if(element.ratio < 100) {
				downloadText.setText(element.ratio + "%");
				mMapStatus = OLMAP_STATUS.MAP_NOT_COMPLITED;
			}
			else {
				downloadText.setText("已下载");
				downloadMap.setImageResource(com.solrotra.busservice.R.drawable.bus_clear);
				mMapStatus = OLMAP_STATUS.MAP_COMPLITED;
			}
		}
	}
	
	private MKOLUpdateElement getCityUpdateElement(int cityID) {
		// Linear search of all locally known maps by city id; returns null when the SDK gives no
		// list or no entry matches.
		ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
		if (localMapList != null) {
			for(MKOLUpdateElement element : localMapList) {
				if(element.cityID == cityID) {
					return element;
				}
			}
		}
		return null;
	}
	
	class MyOnclickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Dispatches on the id of the clicked view; ids without a case fall to default and are
			// ignored.
			switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;
			case R.id.downloadMap:
				onclickDownloadMap((ImageView) v);
				break;
			case R.id.voiceSwitch:
				onClickVoiceSwitch((ImageView) v);
				break;
			case R.id.vibrateSwitch:
				onClickVibrateSwitch((ImageView) v);
				break;
			case R.id.clearLayout:
				onClickClearLayout();
				break;
			case R.id.versionLayout: {
				Intent intent = new Intent(ConfigActivity.this, VersionActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.questionLayout: {
				Intent intent = new Intent(ConfigActivity.this, QuestionActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.aboutLayout: {
				Intent intent = new Intent(ConfigActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.logOut:
				onClickLogOut();
				break;
			default:
				break;
			}
		}
	}
	
	private void initData() {
		try {
            // If this throws, cacheSize stays null and setText shows nothing;
            // onClickClearLayout then treats it as no cache.
            cacheSize =AppHelper.getTotalCacheSize();
        } catch (Exception e) {
            LogUtil.logAndReport(ConfigActivity.class.getName(), e);
        }
        cacheSizeTextView.setText(cacheSize);
        
        String versionString = AppHelper.getVersionName();
        // An empty version name shows a fallback message instead of the version prefix.
        if (versionString.equals("")) {
        	versionTextView.setText("无法检测到版本号");
		} else {
			versionTextView.setText("当前版本V"+versionString);
		}
	}

	private void onClickClearLayout() {
    	CustomDialog.Builder builder = new CustomDialog.Builder(this);
    	// Three values count as nothing to clear: null (the size lookup failed), empty, and the
    	// placeholder 无 written after a clear. These get a single-button notice; any other value
    	// gets a confirm dialog.
    	if (cacheSize != null && !cacheSize.equals("")&&!cacheSize.equals("无")) {
            builder.setMessage("清除缓存");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppHelper.clearAllCache(ConfigActivity.this);
                            // Label and field are both set to 无, so a second tap lands in the
                            // nothing-to-clear branch.
                            cacheSizeTextView.setText("无");
                            cacheSize = "无";
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
		}
		else {
			builder.setMessage("暂无缓存需要清空");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
		}
		builder.create().show();
	}
	
	private void onClickLogOut() {
    	CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定要退出当前账号?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Clears local status and logs out before finishing; RESULT_OK lets the
                    	// screen that started this one learn of the logout.
                    	AppHelper.clearAppStatus();
                    	AppHelper.moaLogOut(ConfigActivity.this);
                        setResult(RESULT_OK);
                       finish();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
	}
	
	private void onClickVoiceSwitch(ImageView v) {
		// Flip, redraw, then persist, so the icon and the stored setting change together; the
		// vibrate switch below follows the same order.
		mVoiceOn = !mVoiceOn;
		changeSwitch(v, mVoiceOn);
		AppSettings.setVoiceOn(mVoiceOn);
	}
	
	private void onClickVibrateSwitch(ImageView v) {
		mVibrateOn = !mVibrateOn;
		changeSwitch(v, mVibrateOn);
		AppSettings.setVibrateOn(mVibrateOn);
	}
	
	private void changeSwitch(ImageView v, boolean is_on) {
		// The focused drawable marks on, the normal drawable off.
		if(is_on) {
			v.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_switch_focused);
		}
		else {
			v.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_switch_normal);
		}
	}
	
	/**
	 * State machine on mMapStatus. NOT_DOWNLOAD, PAUSE and NOT_COMPLITED start the download, and
	 * UPDATE starts an update; all of these move to DOWNLOADING with the pause icon. DOWNLOADING
	 * pauses and shows the start icon, and COMPLITED asks before deleting. For a fresh city, the
	 * first tap starts the download, the second pauses it and the third resumes it.
	 */
	private void onclickDownloadMap(ImageView v) {
		if(mCurCityMKOLRecord != null) {
			int cityID = mCurCityMKOLRecord.cityID;
			if(mMapStatus == OLMAP_STATUS.MAP_NOT_DOWNLOAD) {
				mOffline.start(cityID);
				mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
				v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
			}
			else if(mMapStatus == OLMAP_STATUS.MAP_DOWNLOADING) {
				mOffline.pause(cityID);
				mMapStatus = OLMAP_STATUS.MAP_PAUSE;
				v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_start);
			}
			else if(mMapStatus == OLMAP_STATUS.MAP_PAUSE) {
				mOffline.start(cityID);
				mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
				v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
			}
			else if(mMapStatus == OLMAP_STATUS.MAP_NOT_COMPLITED) {
				mOffline.start(cityID);
				mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
				v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
			}
			else if(mMapStatus == OLMAP_STATUS.MAP_UPDATE) {
				mOffline.update(cityID);
				mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
				v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
			}
			else if(mMapStatus == OLMAP_STATUS.MAP_COMPLITED) {
				hintDeleteOLMap();
			}
		}
	}

	private void hintDeleteOLMap() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("您确认删除当前城市的离线地图吗");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// On confirm, the map is removed and the label, icon and status go back to not
					// downloaded, so the next tap starts a fresh download.
					mOffline.remove(mCurCityMKOLRecord.cityID);
					downloadText.setText("未下载");
					downloadMap.setImageResource(com.solrotra.busservice.R.drawable.bus_download_start);
					mMapStatus = OLMAP_STATUS.MAP_NOT_DOWNLOAD;
					dialog.dismiss();
				}
			});
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the offline map engine created in initDownloadMapView before the base teardown.
		mOffline.destroy();
		super.onDestroy();
	}
}
