/*
 * Shows up to three mission places on a map and as a row of picture tiles, tracks the device
 * location, and lets the user check in once inside a place's range. loadDetail must run before the
 * view is created, because initMap, setupMapListeners and initLayout all read missions and
 * statusMap. A background thread downloads the place pictures and passes them to the Handler,
 * which draws one combined pin per place. Tile taps and location fixes share selectedIndex,
 * markPosition and range, which updateMarkerState sets and checkArrival reads to decide whether to
 * enable the hosting activity's bottom button. signIn submits the last fix, and a success marks
 * the place done in statusMap and redraws the dots, tiles and info panel.
 */
package com.fenlemex.funmoney.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.BitmapUtil;
import com.fenlemex.funmoney.util.CompassListener;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DisplayUtil;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own location source for the map: the map calls activate and deactivate, and the
 * location client reports fixes back through onLocationChanged. It also receives map-loaded,
 * my-location and marker-click callbacks.
 */
public class Mission_MapFragment extends Fragment implements AMapLocationListener,
        LocationSource, AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener, AMap.OnMarkerClickListener{

    /**
     * Taken from mapView in initMap; every map call in this class goes through it.
     */
    private AMap aMap;
    /**
     * Listener the map passed to activate; nulled by deactivate, and onLocationChanged ignores
     * fixes while it is null.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, so a later activate
     * builds a new one.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Created once by drawLocationMarker on the first fix and moved on later fixes; also given to
     * the compass listener.
     */
    private Marker locationMarker;
    private CompassListener compassListener;
    /**
     * Drawn on the first fix after each activation and removed in deactivate; the reference is
     * kept, so only the located flag decides whether a new one is drawn.
     */
    private Circle accuracyCircle;

    private String effectId;
    private String programId;
    /**
     * Places of the current mission in tile order: index 0 is left or single, 1 is middle or right
     * of two, 2 is right of three.
     */
    private List<MissionEffectsDetail.EList> missions;
    /**
     * Check-in status per place id, "0" not done and "1" done; filled from the loaded data and
     * updated to "1" locally after a successful submit.
     */
    private Map<String, String> statusMap;
    /**
     * Place coordinates, set in setupMapListeners only for as many places as exist; the unused
     * ones stay null.
     */
    private LatLng pointA, pointB, pointC;
    /**
     * One map marker per place, replaced on every redraw; each stays null until its place picture
     * has been downloaded and drawn.
     */
    private Marker markerA, markerB, markerC;
    /**
     * Scaled place pictures kept for redrawing markers on tile taps; each is set only in the
     * Handler, so it stays null when the download fails.
     */
    private Bitmap bitmapA, bitmapB, bitmapC;
    /**
     * Check-in radius of the selected place, compared with a straight-line distance in
     * checkArrival.
     */
    private float range;
    /**
     * Which marker checkArrival measures against: "left" uses markerA, "right" uses markerC, and
     * "middle" uses markerA with one place and markerB otherwise.
     */
    private String markPosition;
    /**
     * Most recent successful fix; checkArrival and submitSign read its coordinates.
     */
    private AMapLocation lastLocation;

    private View rootView;
    MapView mapView = null;
    /**
     * True once the first fix after an activation has drawn the circle and marker; onPause resets
     * it so the next fix draws them again.
     */
    private boolean located = false;
    /**
     * Toggle flag for the map icon; it flips on every tap.
     */
    private boolean mapVisible = true;
    private ImageView mapToggleIcon;
    private LinearLayout locationLayout;
    private View contentPanel;
    private ImageView contentBg;
    private FrameLayout mapLeftFrame, mapMiddleFrame, mapRightFrame;
    private ImageView leftBg, middleBg, rightBg;
    private ImageView leftImage, middleImage, rightImage;

    private FrameLayout mapOneFrame;
    private FrameLayout mapTwoLeftFrame, mapTwoRightFrame;
    private ImageView oneBg;
    private ImageView oneImage;
    private ImageView twoLeftBg, twoLeftImage;
    private ImageView twoRightBg, twoRightImage;

    private TextView titleView, contentView;
    /**
     * Tile images in the same order as missions, so loadMarkIcons can load picture i into entry i.
     */
    private List<ImageView> markIcons = new ArrayList<>();
    /**
     * Index of the selected place, set in updateMarkerState and used by checkArrival and signIn.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates with the application context, not the fragment's.
        rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_map, null);
        mapView = (MapView) rootView.findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is called in
        // initMap.
        mapView.onCreate(savedInstanceState);
        // The order matters: initMap reads missions, and initLayout needs the views found by
        // bindViews.
        initMap();
        bindViews();
        initLayout();
        setClickListeners();
        return rootView;
    }

    /**
     * Must be called before onCreateView; it stores the ids and builds statusMap from each place's
     * status. With duplicate place ids the later entry wins. effectId is turned into a string by
     * concatenation.
     */
    public void loadDetail(MissionEffectsDetail detail) {
        effectId = detail.getEffect_id() + "";
        programId = detail.getProgram_id();
        missions = detail.list;
        // A fresh map on each call, so statuses from an earlier detail do not carry over.
        statusMap = new HashMap<>();
        for (int i=0; i<missions.size(); i++) {
            statusMap.put(missions.get(i).getId(), missions.get(i).getStatus());
        }
    }
    /**
     * Gets the map only if it is not yet set, wires the listeners, starts the picture download,
     * and starts the compass sensor listener.
     */
    private void initMap() {
        if (aMap == null) aMap = mapView.getMap();
        setupMapListeners();
        compassListener = new CompassListener(MyApplication.getAppContext());
        // The check is always true here, since the object was just created.
        if (compassListener != null) compassListener.start();
    }

    /**
     * 设置一些aMap的属性
     */
    private void setupMapListeners() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapLoadedListener(this);   // 添加一个地图载入成功回调监听
        aMap.setOnMyLocationChangeListener(this);  // 设置当用户位置改变后的回调监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Enabling my-location with this class as the location source makes the map call activate,
        // which starts the location client.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);

        // Only counts of one, two and three places are handled; any other count leaves the points
        // null and draws no markers.
        if (missions.size() == 1) {
            pointA = new LatLng(StringUtils.toDouble(missions.get(0).getLatitude()),
                    StringUtils.toDouble(missions.get(0).getLongitude()));
            // Network loading stays off the main thread; only the resulting message goes to the
            // Handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap pictureA = BitmapUtil.getBitmapFromUrl(missions.get(0).getPicture());
                    // Hops to the activity's UI thread before sending, so the message is posted
                    // from there.
                    MissionDetailActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // sends the message once, only if the picture was loaded
                            boolean done = true;
                            // The loop body runs at most once, because done is cleared after the
                            // first send.
                            while (done && pictureA != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putParcelable("latlngA", pointA);
                                data.putParcelable("bitmapByUrl0", pictureA);
                                msg.setData(data);
                                handler.sendMessage(msg);
                                done = false;
                            }
                        }
                    });
                }
            }).start();
        } else if (missions.size() == 2) {
            pointA = new LatLng(StringUtils.toDouble(missions.get(0).getLatitude()),
                    StringUtils.toDouble(missions.get(0).getLongitude()));
            pointB = new LatLng(StringUtils.toDouble(missions.get(1).getLatitude()),
                    StringUtils.toDouble(missions.get(1).getLongitude()));

            // For two places the message is sent straight from the worker thread; the Handler
            // still processes it on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap pictureA = BitmapUtil.getBitmapFromUrl(missions.get(0).getPicture());
                    final Bitmap pictureB = BitmapUtil.getBitmapFromUrl(missions.get(1).getPicture());
                    boolean done = true;
                    // Both pictures must be non-null, or no message is sent and neither marker is
                    // drawn.
                    while (done && pictureA != null && pictureB != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        Bundle data = new Bundle();
                        data.putParcelable("latlngA", pointA);
                        data.putParcelable("latlngB", pointB);
                        data.putParcelable("bitmapByUrl0", pictureA);
                        data.putParcelable("bitmapByUrl1", pictureB);
                        msg.setData(data);
                        handler.sendMessage(msg);
                        done = false;
                    }
                }
            }).start();
        } else if (missions.size() == 3) {
            pointA = new LatLng(StringUtils.toDouble(missions.get(0).getLatitude()),
                    StringUtils.toDouble(missions.get(0).getLongitude()));
            pointB = new LatLng(StringUtils.toDouble(missions.get(1).getLatitude()),
                    StringUtils.toDouble(missions.get(1).getLongitude()));
            pointC = new LatLng(StringUtils.toDouble(missions.get(2).getLatitude()),
                    StringUtils.toDouble(missions.get(2).getLongitude()));
            // All three pictures download one after another on one thread before anything is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap pictureA = BitmapUtil.getBitmapFromUrl(missions.get(0).getPicture());
                    final Bitmap pictureB = BitmapUtil.getBitmapFromUrl(missions.get(1).getPicture());
                    final Bitmap pictureC = BitmapUtil.getBitmapFromUrl(missions.get(2).getPicture());
                    MissionDetailActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean done = true;
                            // With any of the three pictures missing, nothing is sent, so no
                            // marker is drawn and the three-tile taps stay inert because bitmapA
                            // to bitmapC stay null.
                            while (done && pictureA != null && pictureB != null && pictureC != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                Bundle data = new Bundle();
                                data.putParcelable("latlngA", pointA);
                                data.putParcelable("latlngB", pointB);
                                data.putParcelable("latlngC", pointC);
                                data.putParcelable("bitmapByUrl0", pictureA);
                                data.putParcelable("bitmapByUrl1", pictureB);
                                data.putParcelable("bitmapByUrl2", pictureC);
                                msg.setData(data);
                                handler.sendMessage(msg);
                                done = false;
                            }
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Looks up every view of all three tile layouts; initLayout later chooses which layout to
     * show.
     */
    private void bindViews() {
        mapToggleIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);

        contentPanel = rootView.findViewById(R.id.map_content);
        contentBg = (ImageView) rootView.findViewById(R.id.iv_content_bg);
        mapLeftFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_left);
        mapMiddleFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_middle);
        mapRightFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_right);
        leftBg = (ImageView) rootView.findViewById(R.id.iv_map_bg_left);
        middleBg = (ImageView) rootView.findViewById(R.id.iv_map_bg_middle);
        rightBg = (ImageView) rootView.findViewById(R.id.iv_map_bg_right);
        leftImage = (ImageView) rootView.findViewById(R.id.iv_map_left);
        middleImage = (ImageView) rootView.findViewById(R.id.iv_map_middle);
        rightImage = (ImageView) rootView.findViewById(R.id.iv_map_right);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);

        mapOneFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_one);
        mapTwoLeftFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_two_left);
        mapTwoRightFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_two_right);
        oneBg = (ImageView) rootView.findViewById(R.id.iv_map_one_bg);
        oneImage = (ImageView) rootView.findViewById(R.id.iv_map_one);
        twoLeftBg = (ImageView) rootView.findViewById(R.id.iv_map_two_bg_left);
        twoLeftImage = (ImageView) rootView.findViewById(R.id.iv_map_two_left);
        twoRightBg = (ImageView) rootView.findViewById(R.id.iv_map_two_bg_right);
        twoRightImage = (ImageView) rootView.findViewById(R.id.iv_map_two_right);
    }

    /**
     * Picks the tile set that matches the place count, draws the status dots and pictures, shows
     * the chosen frames, and selects place 0.
     */
    private void initLayout() {
        markIcons.clear();
        if (missions.size() == 1) {
            markIcons.add(oneImage);
        } else if (missions.size() == 2) {
            markIcons.add(twoLeftImage);
            markIcons.add(twoRightImage);
        } else {
            markIcons.add(leftImage);
            markIcons.add(middleImage);
            markIcons.add(rightImage);
        }
        // Must follow filling markIcons, because loadMarkIcons, called at its end, indexes
        // markIcons by place index.
        refreshLocationDots();

        if (missions.size() == 1) {
            mapOneFrame.setVisibility(View.VISIBLE);
        } else if (missions.size() == 2){
            mapTwoLeftFrame.setVisibility(View.VISIBLE);
            mapTwoRightFrame.setVisibility(View.VISIBLE);
        } else if (missions.size() == 3){
            mapLeftFrame.setVisibility(View.VISIBLE);
            mapMiddleFrame.setVisibility(View.VISIBLE);
            mapRightFrame.setVisibility(View.VISIBLE);
        }
        // Selecting place 0 sets markPosition, range and selectedIndex before any fix arrives.
        showMissionInfo(0);
        loadBackground(0);
        updateMarkerState(0);
    }

    /**
     * Wires the map toggle and the tile taps; each tap reselects a place, redraws the markers with
     * the chosen one highlighted, and rechecks arrival.
     */
    private void setClickListeners() {
        mapToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is true the tap shows the map and hides the content panel;
                // otherwise the reverse.
                if (mapVisible) {
                    mapView.setVisibility(View.VISIBLE);
                    contentPanel.setVisibility(View.GONE);
                    mapToggleIcon.setImageResource(R.mipmap.mission_map_icon1);
                } else {
                    mapView.setVisibility(View.GONE);
                    contentPanel.setVisibility(View.VISIBLE);
                    mapToggleIcon.setImageResource(R.mipmap.mission_map_icon2);
                }
                mapVisible = !mapVisible;
            }
        });

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs all three points and bitmaps, so this acts only when three places exist
                // and all three pictures loaded.
                if (missions.size() > 1 && pointA != null && bitmapA != null &&
                        pointB != null && bitmapB != null &&
                        pointC != null && bitmapC != null) {
                    updateMarkerState(0);
                    loadBackground(0);
                    showMissionInfo(0);
                    drawMarkerA(pointA, bitmapA, true);
                    drawMarkerB(pointB, bitmapB, false);
                    drawMarkerC(pointC, bitmapC, false);
                    checkArrival();
                }
            }
        });

        middleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts under the same condition as the left tile: all three points and pictures
                // present.
                if (!(missions.size() == 1 || pointA == null  || bitmapA == null
                        || pointB == null || bitmapB == null
                        || pointC == null || bitmapC == null)) {
                    updateMarkerState(1);
                    loadBackground(1);
                    showMissionInfo(1);
                    drawMarkerA(pointA, bitmapA, false);
                    drawMarkerB(pointB, bitmapB, true);
                    drawMarkerC(pointC, bitmapC, false);
                    checkArrival();
                }
            }
        });

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // missions.size() > 2 together with the null checks means exactly the three-place
                // case with all pictures loaded.
                if (missions.size() > 2 && pointA != null && bitmapA != null
                        && pointB != null && bitmapB != null
                        && pointC != null && bitmapC != null) {
                    updateMarkerState(2);
                    loadBackground(2);
                    showMissionInfo(2);
                    drawMarkerA(pointA, bitmapA, false);
                    drawMarkerB(pointB, bitmapB, false);
                    drawMarkerC(pointC, bitmapC, true);
                    checkArrival();
                }
            }
        });

        twoLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For two places pointC and bitmapC stay null, so the drawMarkerC call below
                // returns without drawing.
                if (pointA != null && bitmapA != null && pointB != null && bitmapB != null) {
                    updateMarkerState(0);
                    loadBackground(0);
                    showMissionInfo(0);
                    drawMarkerA(pointA, bitmapA, true);
                    drawMarkerB(pointB, bitmapB, false);
                    drawMarkerC(pointC, bitmapC, false);
                    checkArrival();
                }
            }
        });

        twoRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting index 1 of two places sets markPosition to "middle", so checkArrival
                // measures against markerB.
                if (pointA != null && bitmapA != null && pointB != null && bitmapB != null) {
                    updateMarkerState(1);
                    loadBackground(1);
                    showMissionInfo(1);
                    drawMarkerA(pointA, bitmapA, false);
                    drawMarkerB(pointB, bitmapB, true);
                    drawMarkerC(pointC, bitmapC, false);
                    checkArrival();
                }
            }
        });
    }

    /**
     * Disables the bottom button first, so it stays disabled until checkArrival finds the user in
     * range. It then sets the button text from the selected place's status, paints each tile's pin
     * background by status, and marks the selected tile. Example with three places, statuses
     * "0","1","0" and index 2: left gets the not-selected pin, middle the done pin, right the
     * selected to-go pin, markPosition becomes "right", and range comes from place 2.
     */
    private void updateMarkerState(int index) {
        MissionDetailActivity.instance.bottomButton.setEnabled(false);
        // Statuses other than "0" and "1" leave the button text as it was.
        if ("0".equals(statusMap.get(missions.get(index).getId())) ) {
            MissionDetailActivity.instance.bottomButton.setText("打卡");
        } else if ("1".equals(statusMap.get(missions.get(index).getId())) ) {
            MissionDetailActivity.instance.bottomButton.setText("您已在此位置打成功打卡");
        }

        // For one place only index 0 is valid, and markPosition is "middle".
        if (missions.size() == 1) {
            if (index == 0) {
                if ("1".equals(statusMap.get(missions.get(0).getId())) ) {
                    oneBg.setImageResource(R.mipmap.mission_map_mark_isgo);
                } else {
                    oneBg.setImageResource(R.mipmap.mission_map_mark_togo);
                }
                markPosition = "middle";
                range = StringUtils.toFloat(missions.get(0).getRange_value());
                selectedIndex = 0;
            }
        } else if (missions.size() == 2) {
            // All tiles are reset to their unselected look first, then the selected tile is
            // overwritten below.
            if ("0".equals(statusMap.get(missions.get(0).getId())) ) {
                twoLeftBg.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(missions.get(0).getId())) ) {
                twoLeftBg.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            if ("0".equals(statusMap.get(missions.get(1).getId())) ) {
                twoRightBg.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(missions.get(1).getId())) ) {
                twoRightBg.setImageResource(R.mipmap.mission_map_mark_isgo);
            }

            if (index == 0) {
                if ("1".equals(statusMap.get(missions.get(0).getId())) ) {
                    twoLeftBg.setImageResource(R.mipmap.mission_map_mark_isgo);
                } else {
                    twoLeftBg.setImageResource(R.mipmap.mission_map_mark_togo);
                }
                markPosition = "left";
                range = StringUtils.toFloat(missions.get(0).getRange_value());
                selectedIndex = 0;
            } else if (index == 1) {
                if ("1".equals(statusMap.get(missions.get(1).getId())) ) {
                    twoRightBg.setImageResource(R.mipmap.mission_map_mark_isgo);
                } else {
                    twoRightBg.setImageResource(R.mipmap.mission_map_mark_togo);
                }
                markPosition = "middle";
                range = StringUtils.toFloat(missions.get(1).getRange_value());
                selectedIndex = 1;
            }
        } else if (missions.size() == 3) {
            if ("0".equals(statusMap.get(missions.get(0).getId())) ) {
                leftBg.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(missions.get(0).getId())) ) {
                leftBg.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            if ("0".equals(statusMap.get(missions.get(1).getId())) ) {
                middleBg.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(missions.get(1).getId())) ) {
                middleBg.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            if ("0".equals(statusMap.get(missions.get(2).getId())) ) {
                rightBg.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(missions.get(2).getId())) ) {
                rightBg.setImageResource(R.mipmap.mission_map_mark_isgo);
            }

            // A done place keeps the done pin even when selected; only a pending place gets the
            // selected pin.
            if (index == 0) {
                if ("1".equals(statusMap.get(missions.get(0).getId())) ) {
                    leftBg.setImageResource(R.mipmap.mission_map_mark_isgo);
                } else {
                    leftBg.setImageResource(R.mipmap.mission_map_mark_togo);
                }
                markPosition = "left";
                range = StringUtils.toFloat(missions.get(0).getRange_value());
                selectedIndex = 0;
            } else if (index == 1) {
                if ("1".equals(statusMap.get(missions.get(1).getId())) ) {
                    middleBg.setImageResource(R.mipmap.mission_map_mark_isgo);
                } else {
                    middleBg.setImageResource(R.mipmap.mission_map_mark_togo);
                }
                markPosition = "middle";
                range = StringUtils.toFloat(missions.get(1).getRange_value());
                selectedIndex = 1;
            } else if (index == 2) {
                if ("1".equals(statusMap.get(missions.get(2).getId())) ) {
                    rightBg.setImageResource(R.mipmap.mission_map_mark_isgo);
                } else {
                    rightBg.setImageResource(R.mipmap.mission_map_mark_togo);
                }
                markPosition = "right";
                range = StringUtils.toFloat(missions.get(2).getRange_value());
                selectedIndex = 2;
            }
        }
    }

    /**
     * Rebuilds the row of status dots from scratch, one per place, and then reloads the tile
     * pictures.
     */
    private void refreshLocationDots() {
        locationLayout.removeAllViews();
        int count = missions.size();
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(MyApplication.getAppContext());
            if ("1".equals(statusMap.get(missions.get(i).getId())) ) {
                image.setBackgroundResource(R.mipmap.mission_map_location_go);
            } else {
                image.setBackgroundResource(R.mipmap.mission_map_location_nogo);
            }
            // Each dot is 30 dp square, converted to pixels for the layout parameters.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(MyApplication.getAppContext(), 30),
                    DisplayUtil.dpToPx(MyApplication.getAppContext(), 30));
            // setMargins takes pixels: the middle of three dots gets 10 px on both sides, and the
            // second of two gets 10 px on its left, so the dots are spaced apart.
            if (count == 3 && i == 1) {
                layoutParams.setMargins(10, 0, 10, 0);
            } else if (count == 2 && i == 1) {
                layoutParams.setMargins(10, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            locationLayout.addView(image, layoutParams);
        }

        loadMarkIcons();
    }

    /**
     * Shows the place name and remark. The title background colour depends on status, and for a
     * done place the bottom button text is changed as well.
     */
    private void showMissionInfo(int index) {
        titleView.setText(missions.get(index).getPlace_name());
        contentView.setText(missions.get(index).getRemark());
        if ("0".equals(statusMap.get(missions.get(index).getId())) ) {
            titleView.setTextColor(Color.parseColor("#ababab"));
            // The cast requires the title view's background to be a GradientDrawable; recolouring
            // it changes the title's fill.
            GradientDrawable myGrad = (GradientDrawable)titleView.getBackground();
            myGrad.setColor(Color.parseColor("#e7e7e7"));
        } else if ("1".equals(statusMap.get(missions.get(index).getId())) ) {
            titleView.setTextColor(Color.WHITE);
            GradientDrawable myGrad = (GradientDrawable)titleView.getBackground();
            myGrad.setColor(Color.parseColor("#3ddae5"));

            MissionDetailActivity.instance.bottomButton.setText("您已在此位置打成功打卡");
        }
    }

    /**
     * Loads the selected place picture as a blurred backdrop (radius 23) with a 1000 ms
     * cross-fade.
     */
    private void loadBackground(int index) {
        Glide.with(MyApplication.getAppContext())
                .load(missions.get(index).getPicture())
                .crossFade(1000).bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(MyApplication.getAppContext(), Glide.get(MyApplication.getAppContext()).getBitmapPool(), 23))
                .into(contentBg);
    }

    /**
     * Loads each place picture into its tile, cropped to the centre, then replaces it with a
     * circular drawable.
     */
    private void loadMarkIcons() {
        int count = missions.size();
        for (int i = 0; i < count; i++) {
            // A final copy of i is needed because the anonymous target runs later, when Glide
            // delivers the bitmap.
            final int index = i;
            Glide.with(MyApplication.getAppContext())
                    .load(missions.get(i).getPicture()).asBitmap().centerCrop()
                    .into(new BitmapImageViewTarget(markIcons.get(i)) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The super call first shows the plain bitmap; the next lines swap in
                            // the rounded version.
                            super.setResource(resource);
                            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(MissionDetailActivity.instance.getResources(), resource);
                            dr.setCircular(true);
                            dr.setCornerRadius(200);
                            markIcons.get(index).setImageDrawable(dr);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed with the fragment's view, matching its creation in
        // onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause nulls the compass listener, so on resume it is normally rebuilt here; its marker
        // is set again on the next first fix.
        if (compassListener != null) compassListener.start();
        else {
            compassListener = new CompassListener(getContext());
            compassListener.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The compass is stopped and its marker link cleared, so it no longer rotates the location
        // marker while paused.
        if (compassListener != null) {
            compassListener.stop();
            compassListener.setMarker(null);
            compassListener = null;
        }
        mapView.onPause();
        // Stopping the location client here, together with resetting located, means the next
        // activation redraws the accuracy circle on its first fix.
        deactivate();
        located = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the map view's state into the fragment's saved state so onCreate can restore it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {
        System.out.println("设置地图载入成功回调的方法。");
    }

    @Override
    public void onMyLocationChange(Location location) {
        System.out.println("设置当用户位置改变后的回调方法。");
    }

    /**
     * Called by the map once my-location is enabled. A client is built only when none exists:
     * high-accuracy mode, a fix every 10000 ms, results sent to onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getContext());
            locationOption = new AMapLocationClientOption();
            locationOption.setInterval(10000);
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        if (accuracyCircle != null) accuracyCircle.remove();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                lastLocation = aMapLocation;
                LatLng location = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The first fix after activation creates the circle and marker, attaches the
                // marker to the compass, and zooms to level 16.2; later fixes only move them.
                if (!located) {
                    located = true;
                    drawAccuracyCircle(location, aMapLocation.getAccuracy());
                    drawLocationMarker(location);
                    compassListener.setMarker(locationMarker);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16.2f));
                } else {
                    accuracyCircle.setCenter(location);
                    accuracyCircle.setRadius(aMapLocation.getAccuracy());
                    locationMarker.setPosition(location);
                }
                // Every successful fix recentres the camera without changing the zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(location));
                System.out.println("==========定位");
                // Rechecking on each fix lets the bottom button turn on as soon as the user walks
                // into range.
                checkArrival();
            } else {
                String errorText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                DialogManager.showMessageDialog(MissionDetailActivity.instance, errorText, StringUtils.getResString(R.string.known), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.dismissDialog();
                        MissionDetailActivity.instance.finish();
                    }
                });
            }
        }
    }

    /**
     * Draws a circle whose radius is the fix accuracy in metres, centred on the fix, and keeps it
     * so later fixes can move and resize it.
     */
    private void drawAccuracyCircle(LatLng location, double accuracy) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(Color.argb(10, 0, 0, 180));
        options.strokeColor(Color.argb(180, 3, 145, 255));
        options.center(location);
        options.radius(accuracy);
        accuracyCircle = aMap.addCircle(options);
    }

    /**
     * Creates the location marker only once; the icon is anchored at its centre so it sits on the
     * fix point.
     */
    private void drawLocationMarker(LatLng location) {
        if (locationMarker == null) {
            BitmapDescriptor markerIconBlue = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.navi_map_gps_locked));
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(markerIconBlue);
            markerOption.anchor(0.5F, 0.5F);
            markerOption.position(location);
            locationMarker = aMap.addMarker(markerOption);
        }
    }

    /**
     * Enables the bottom button when the last fix is within range metres of the selected place's
     * marker and that place was still pending when loaded. Example: range 50 with a distance of
     * 42.3 enables it; 57.8 leaves it disabled. It does nothing if the place is done in statusMap
     * or there is no fix yet.
     */
    private void checkArrival() {
        if ("1".equals(statusMap.get(missions.get(selectedIndex).getId())) || lastLocation == null) {
            return;
        }

        // The distance is measured to the marker's position, so nothing is checked until that
        // marker has been drawn.
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        System.out.println("distance: "+range+"    judgeLocation"+markPosition);

        if ("left".equals(markPosition)) {
            // markers only exist once their pictures have been loaded
            if (markerA == null) return;
            System.out.println("AMapUtils.calculateLineDistance(makerA.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(markerA.getPosition(), latLng));
            if (AMapUtils.calculateLineDistance(markerA.getPosition(), latLng) <= range) {
                System.out.println("=====签到成功left");
                // This tests the status as loaded from the mission list, not statusMap, which is
                // updated after a submit.
                if ("0".equals(missions.get(selectedIndex).getStatus())) {
                    MissionDetailActivity.instance.bottomButton.setEnabled(true);
                }
            }
        } else  if ("middle".equals(markPosition)) {
            // With a single place, "middle" refers to markerA, since only markerA is drawn.
            if (missions.size() == 1) {
                if (markerA == null) return;
                System.out.println("AMapUtils.calculateLineDistance(makerA.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(markerA.getPosition(), latLng));
                if (AMapUtils.calculateLineDistance(markerA.getPosition(), latLng) <= range) {
                    System.out.println("=====签到成功middle");
                    if ("0".equals(missions.get(selectedIndex).getStatus())) {
                        MissionDetailActivity.instance.bottomButton.setEnabled(true);
                    }
                }
            } else {
                if (markerB == null) return;
                System.out.println("AMapUtils.calculateLineDistance(makerB.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(markerB.getPosition(), latLng));
                if (AMapUtils.calculateLineDistance(markerB.getPosition(), latLng) <= range) {
                    System.out.println("=====签到成功middle");
                    if ("0".equals(missions.get(selectedIndex).getStatus())) {
                        MissionDetailActivity.instance.bottomButton.setEnabled(true);
                    }
                }
            }
        } else if ("right".equals(markPosition)) {
            // Null check and distance test are combined here; the effect matches the earlier early
            // returns.
            if (markerC != null && AMapUtils.calculateLineDistance(markerC.getPosition(), latLng) <= range) {
                System.out.println("=====签到成功right");
                if ("0".equals(missions.get(selectedIndex).getStatus())) {
                    MissionDetailActivity.instance.bottomButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Submits a check-in for the selected place.
     */
    public void signIn() {
        submitSign(effectId, programId, selectedIndex);
    }

    /**
     * Shows a wait dialog and submits the last fix's coordinates with the place code. lastLocation
     * must be non-null, since its fields are read directly. On success the place is marked done
     * locally and the views are refreshed; once every place is done the activity plays its
     * animation and location updates stop.
     */
    private void submitSign(String effectId, String programId, final int index) {
        DialogManager.showAnimationWaitDialog(MissionDetailActivity.instance);
        ApiService.getInstance(MyApplication.getAppContext())
                .submitMapLocation(effectId, programId, lastLocation.getLatitude()+"", lastLocation.getLongitude()+"", missions.get(index).getPlace_code(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        DialogManager.dismissDialog();
                        // Only the local status changes; the mission list keeps its original
                        // status.
                        statusMap.put(missions.get(index).getId(), "1");
                        // Redraws the dots and reloads the tile pictures so the new status shows
                        // at once.
                        refreshLocationDots();
                        updateMarkerState(index);
                        showMissionInfo(index);

                        // With one place, a single success completes the mission.
                        if (missions.size() == 1) {
                            MissionDetailActivity.instance.playMapAnimation();
                            deactivate();
                        } else if (missions.size() == 2) {
                            // With two places, the animation runs only when both are done, so the
                            // first of two checks-in only refreshes the views.
                            if ("1".equals(statusMap.get(missions.get(0).getId())) && "1".equals(statusMap.get(missions.get(1).getId()))) {
                                MissionDetailActivity.instance.playMapAnimation();
                                deactivate();
                            }
                        } else if (missions.size() == 3) {
                            if ("1".equals(statusMap.get(missions.get(0).getId())) && "1".equals(statusMap.get(missions.get(1).getId()))
                                    && "1".equals(statusMap.get(missions.get(2).getId()))) {
                                MissionDetailActivity.instance.playMapAnimation();
                                deactivate();
                            }
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        DialogManager.dismissDialog();
                        final ErrorMessage message =(ErrorMessage) error;
                        // Every error is shown; only error code 3 also closes the activity when
                        // the dialog is confirmed. The error must be an ErrorMessage or the cast
                        // throws.
                        DialogManager.showMessageDialog(MissionDetailActivity.instance, StringUtils.getNoticeField(getActivity(),message.getMessage()), StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogManager.dismissDialog();
                                if (message.getCode() == 3 && MissionDetailActivity.instance != null) MissionDetailActivity.instance.finish();
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    /**
     * Created at field initialisation with no Looper given, so it binds to the thread that
     * constructs the fragment. It turns the downloaded pictures into marker bitmaps, stores them
     * for later redraws, and draws the markers with place 0 highlighted.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message what 1, 2 and 3 match the place count and the bundle keys set in
            // setupMapListeners.
            if (msg.what == 1) {
                Bundle data = msg.getData();
                LatLng latLngA = data.getParcelable("latlngA");
                Bitmap pictureA = data.getParcelable("bitmapByUrl0");
                // The picture is scaled by context, then passed to resizeBitmap with 1000; the
                // result is kept in bitmapA so tile taps can redraw without downloading again.
                bitmapA =BitmapUtil.resizeBitmap(BitmapUtil.scaleBitmap(pictureA
                        ,MyApplication.getAppContext())
                        ,1000);
                drawMarkerA(latLngA, bitmapA, true);
            } else  if (msg.what == 2) {
                Bundle data = msg.getData();
                LatLng latLngA = data.getParcelable("latlngA");
                LatLng latLngB = data.getParcelable("latlngB");
                Bitmap pictureA = data.getParcelable("bitmapByUrl0");
                Bitmap pictureB = data.getParcelable("bitmapByUrl1");

                bitmapA =BitmapUtil.resizeBitmap(BitmapUtil.scaleBitmap(pictureA
                        ,MyApplication.getAppContext())
                        ,1000);
                bitmapB =BitmapUtil.resizeBitmap(BitmapUtil.scaleBitmap(pictureB
                        ,MyApplication.getAppContext())
                        ,1000);
                drawMarkerA(latLngA, bitmapA, true);
                drawMarkerB(latLngB, bitmapB, false);
            }  else  if (msg.what == 3) {
                Bundle data = msg.getData();
                LatLng latLngA = data.getParcelable("latlngA");
                LatLng latLngB = data.getParcelable("latlngB");
                LatLng latLngC = data.getParcelable("latlngC");
                Bitmap pictureA = data.getParcelable("bitmapByUrl0");
                Bitmap pictureB = data.getParcelable("bitmapByUrl1");
                Bitmap pictureC = data.getParcelable("bitmapByUrl2");

                bitmapA =BitmapUtil.resizeBitmap(BitmapUtil.scaleBitmap(pictureA
                                ,MyApplication.getAppContext())
                        ,1000);
                bitmapB =BitmapUtil.resizeBitmap(BitmapUtil.scaleBitmap(pictureB
                                ,MyApplication.getAppContext())
                        ,1000);
                bitmapC =BitmapUtil.resizeBitmap(BitmapUtil.scaleBitmap(pictureC
                                ,MyApplication.getAppContext())
                        ,1000);

                // Place 0 is drawn as selected, matching the selection made in initLayout.
                drawMarkerA(latLngA, bitmapA, true);
                drawMarkerB(latLngB, bitmapB, false);
                drawMarkerC(latLngC, bitmapC, false);
            }
        }
    };

    /**
     * Chooses a pin for place 0: the done pin if its status is not "0", otherwise the selected or
     * unselected pending pin. The pin is scaled and combined with the place picture, then any old
     * marker A is replaced with a new one.
     */
    private void drawMarkerA(LatLng position, Bitmap bitmap, boolean clicked) {
        if (bitmap != null) {
            Bitmap pinBitmap = null;
            if ("0".equals(statusMap.get(missions.get(0).getId())) ) {
                if (clicked) {
                    pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
                } else {
                    pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
                }
            } else {
                pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
            }
            pinBitmap = BitmapUtil.scaleMarkerBitmap(pinBitmap,MyApplication.getAppContext());
            bitmap = BitmapUtil.combineBitmaps(MyApplication.getAppContext(), pinBitmap,bitmap);
            // Removing the old marker first keeps a single marker for this place on the map.
            if (markerA != null) markerA.remove();
            markerA = aMap.addMarker(new MarkerOptions()
                    .position(position).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            );
        }
    }

    /**
     * Same as drawMarkerA, for place 1 and markerB; it reads missions.get(1), so it must only
     * receive a bitmap when two or more places exist.
     */
    private void drawMarkerB(LatLng position, Bitmap bitmap, boolean clicked) {
        if (bitmap != null) {
            Bitmap pinBitmap = null;
            if ("0".equals(statusMap.get(missions.get(1).getId())) ) {
                if (clicked) {
                    pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
                } else {
                    pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
                }
            } else {
                pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
            }
            pinBitmap = BitmapUtil.scaleMarkerBitmap(pinBitmap,MyApplication.getAppContext());
            bitmap = BitmapUtil.combineBitmaps(MyApplication.getAppContext(), pinBitmap,bitmap);
            // Replaces marker B so a tap redraws this pin rather than stacking a new one.
            if (markerB != null) markerB.remove();
            markerB = aMap.addMarker(new MarkerOptions()
                    .position(position).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            );
        }
    }

    /**
     * Same as drawMarkerA, for place 2 and markerC; callers in the one- and two-place cases pass a
     * null bitmap, so it draws nothing there.
     */
    private void drawMarkerC(LatLng position, Bitmap bitmap, boolean clicked) {
        if (bitmap != null) {
            Bitmap pinBitmap = null;
            if ("0".equals(statusMap.get(missions.get(2).getId())) ) {
                if (clicked) {
                    pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
                } else {
                    pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
                }
            } else {
                pinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
            }
            pinBitmap = BitmapUtil.scaleMarkerBitmap(pinBitmap,MyApplication.getAppContext());
            bitmap = BitmapUtil.combineBitmaps(MyApplication.getAppContext(), pinBitmap,bitmap);
            // Replaces marker C; checkArrival reads the new marker's position for the "right"
            // place.
            if (markerC != null) markerC.remove();
            markerC = aMap.addMarker(new MarkerOptions()
                    .position(position).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            );
        }
    }

}
