/*
 * Shows up to three check-in places of a mission on a Google map and in a side panel, and lets the
 * user check in at the selected place once the device is within that place's range. setDetail must
 * supply the places before the view is built. onCreateView then downloads each place picture on a
 * worker thread, and the handler turns the pictures into map markers once onMapReady has stored
 * the map. Tapping a marker or a place thumbnail runs focusMarker, which redraws the markers and,
 * through updateMarkerState, sets currentIndex, judgeLocation and rangeValue. Fused location
 * updates feed checkDistance, which enables the activity's bottom button when the user is in
 * range, and submitCheckIn sends the check-in for currentIndex. The shared statusMap records which
 * places are done and drives the dots, marker bases, panel colours and the completion animation.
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
import android.support.annotation.NonNull;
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

import com.amap.api.maps2d.AMapUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.BitmapUtil;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DisplayUtil;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for the location client, the map and its markers, so every
 * callback below works on this instance's fields. The one-, two- and three-place layouts each have
 * their own frames and image views, and detailList's size decides which set is used.
 */
public class Mission_GoogleMapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private View rootView;
    private MapView mapView;
    private GoogleMap googleMap;
    private ImageView mapToggleIcon;
    private LinearLayout locationDotsLayout;
    /**
     * True means the next tap on mapToggleIcon shows mapView and hides contentPanel. Each tap
     * flips the flag.
     */
    private boolean mapVisible = true;
    private View contentPanel;
    private ImageView contentBackground;

    private FrameLayout leftFrame;
    private FrameLayout middleFrame;
    private FrameLayout rightFrame;
    private ImageView leftBgImage;
    private ImageView middleBgImage;
    private ImageView rightBgImage;
    private ImageView leftMapImage;
    private ImageView middleMapImage;
    private ImageView rightMapImage;

    private TextView titleView;
    private TextView contentView;
    private String effectId;
    private String programId;

    /**
     * Set only by setDetail, and every method below indexes into it. Its size of 1, 2 or 3 selects
     * the layout, the markers and the branches that run.
     */
    private List<MissionEffectsDetail.EList> detailList;
    /**
     * Thumbnail views of the active layout, in place order. setupMapLayout fills it, and
     * loadMarkerIcons reads it with the same index as detailList.
     */
    private List<ImageView> markerImages = new ArrayList<>();
    /**
     * The same points as latLngA..C, but as AMap coordinates, because checkDistance measures with
     * AMapUtils. Entries 0, 1 and 2 match places 0, 1 and 2.
     */
    private List<com.amap.api.maps2d.model.LatLng> amapLatLngs = new ArrayList<>();
    /**
     * Markers in the order they were added, A then B then C. focusMarker walks this list with the
     * same index as bitmaps and detailList, so those orders must line up.
     */
    private List<Marker> markers = new ArrayList<>();
    private Marker markerA;
    private Marker markerB;
    private Marker markerC;
    /**
     * Processed place pictures from the handler, in place order. focusMarker combines entry idx
     * with the base icon for marker idx.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private Bitmap bitmapA;
    private Bitmap bitmapB;
    private Bitmap bitmapC;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private Marker pendingMarker;
    /**
     * A copy of a picture message that arrived before the map existed, which onMapReady sends
     * again. Only one is held, so a later early message replaces it.
     */
    private Message pendingPictures;
    /**
     * Index of the selected place, set by updateMarkerState. checkDistance and submitCheckIn read
     * it.
     */
    private int currentIndex = 0;
    private FrameLayout oneFrame;
    private FrameLayout twoLeftFrame;
    private FrameLayout twoRightFrame;
    private ImageView oneBgImage;
    private ImageView oneMapImage;
    private ImageView twoLeftBgImage;
    private ImageView twoLeftMapImage;
    private ImageView twoRightBgImage;
    private ImageView twoRightMapImage;
    private LatLng latLngA;
    private LatLng latLngB;
    private LatLng latLngC;
    /**
     * Allowed distance from the selected place, parsed from its range value. It is compared with
     * AMapUtils.calculateLineDistance, which returns metres.
     */
    private float rangeValue;
    /**
     * Holds "left", "middle" or "right" and picks which amapLatLngs entry checkDistance measures
     * against. With one place "middle" means entry 0; with two or three places it means entry 1.
     */
    private String judgeLocation;
    /**
     * Maps place id to status string, where "1" counts as checked in. setDetail rebuilds it, and a
     * successful check-in updates it locally, so it can differ from the status held inside
     * detailList.
     */
    private Map<String, String> statusMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with the application context and no parent, so no container layout
        // parameters are applied to the root.
        rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_googlemap, null);
        mapView = (MapView) rootView.findViewById(R.id.mapview);
        // MapView needs its lifecycle forwarded by hand: onCreate here, then onResume, onPause,
        // onDestroy and onLowMemory below. getMapAsync hands over the map later, in onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Reads detailList, so setDetail must have run before the view is created. It also builds
        // the location client that onStart connects, and bindViews must come before
        // setupMapLayout, which uses the bound views.
        initMapMarkers();
        bindViews();
        setupMapLayout();
        setClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // apiClient is built in initMapMarkers from onCreateView, which runs before onStart.
        // Connecting leads to onConnected, which asks for location updates.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The location client stops while the screen is hidden. onStart connects it again, and
        // onConnected asks for updates again.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                removeLocationUpdates();
            }
            apiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are removed only if the client is still connected here; onStop normally
        // has already removed them and disconnected.
        mapView.onDestroy();
        if (apiClient != null && apiClient.isConnected()) {
            removeLocationUpdates();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads detailList
     * and statusMap. The effect id is kept in string form for the check-in call. If two places
     * share an id, the later status wins in statusMap.
     */
    public void setDetail(MissionEffectsDetail detail) {
        effectId = detail.getEffect_id() + "";
        programId = detail.getProgram_id();
        detailList = detail.list;
        statusMap = new HashMap<>();
        for (int i = 0; i < detailList.size(); i++) {
            statusMap.put(detailList.get(i).getId(), detailList.get(i).getStatus());
        }
    }

    /**
     * Builds the location client once with MissionDetailActivity.instance, so that static must
     * already be set. For 1, 2 or 3 places it then stores the coordinates and starts a worker
     * thread that downloads every picture, posting the result to handler as message what 1, 2 or
     * 3. For any other count no coordinates are stored and no markers appear. If any download
     * returns null, nothing is sent, so no markers are placed and the thumbnail click guards stay
     * closed.
     */
    private void initMapMarkers() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(MissionDetailActivity.instance)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (detailList.size() == 1) {
            latLngA = new LatLng(StringUtils.toDouble(detailList.get(0).getLatitude()), StringUtils.toDouble(detailList.get(0).getLongitude()));
            amapLatLngs.clear();
            amapLatLngs.add(new com.amap.api.maps2d.model.LatLng(StringUtils.toDouble(detailList.get(0).getLatitude()), StringUtils.toDouble(detailList.get(0).getLongitude())));
            // The download blocks, so it runs off the main thread. The message is then built and
            // sent on the UI thread through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap pictureA = BitmapUtil.getBitmapFromUrl(detailList.get(0).getPicture());
                    MissionDetailActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pictureA != null) {
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("latlngA", latLngA);
                                bundle.putParcelable("bitmapByUrl0", pictureA);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }

                    });
                }
            }).start();
        } else if (detailList.size() == 2) {
            latLngA = new LatLng(StringUtils.toDouble(detailList.get(0).getLatitude()), StringUtils.toDouble(detailList.get(0).getLongitude()));
            latLngB = new LatLng(StringUtils.toDouble(detailList.get(1).getLatitude()), StringUtils.toDouble(detailList.get(1).getLongitude()));
            amapLatLngs.clear();
            amapLatLngs.add(new com.amap.api.maps2d.model.LatLng(StringUtils.toDouble(detailList.get(0).getLatitude()), StringUtils.toDouble(detailList.get(0).getLongitude())));
            amapLatLngs.add(new com.amap.api.maps2d.model.LatLng(StringUtils.toDouble(detailList.get(1).getLatitude()), StringUtils.toDouble(detailList.get(1).getLongitude())));
            // This branch sends straight from the worker thread; the handler still runs
            // handleMessage on the looper it was bound to.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap pictureA = BitmapUtil.getBitmapFromUrl(detailList.get(0).getPicture());
                    Bitmap pictureB = BitmapUtil.getBitmapFromUrl(detailList.get(1).getPicture());
                    // Both pictures must load; a single failed download drops the whole message.
                    if (pictureA != null && pictureB != null) {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("latlngA", latLngA);
                        bundle.putParcelable("latlngB", latLngB);
                        bundle.putParcelable("bitmapByUrl0", pictureA);
                        bundle.putParcelable("bitmapByUrl1", pictureB);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } else if (detailList.size() == 3) {
            latLngA = new LatLng(StringUtils.toDouble(detailList.get(0).getLatitude()), StringUtils.toDouble(detailList.get(0).getLongitude()));
            latLngB = new LatLng(StringUtils.toDouble(detailList.get(1).getLatitude()), StringUtils.toDouble(detailList.get(1).getLongitude()));
            latLngC = new LatLng(StringUtils.toDouble(detailList.get(2).getLatitude()), StringUtils.toDouble(detailList.get(2).getLongitude()));
            amapLatLngs.clear();
            amapLatLngs.add(new com.amap.api.maps2d.model.LatLng(StringUtils.toDouble(detailList.get(0).getLatitude()), StringUtils.toDouble(detailList.get(0).getLongitude())));
            amapLatLngs.add(new com.amap.api.maps2d.model.LatLng(StringUtils.toDouble(detailList.get(1).getLatitude()), StringUtils.toDouble(detailList.get(1).getLongitude())));
            amapLatLngs.add(new com.amap.api.maps2d.model.LatLng(StringUtils.toDouble(detailList.get(2).getLatitude()), StringUtils.toDouble(detailList.get(2).getLongitude())));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The three downloads run one after another, and all three must succeed before
                    // message 3 is sent.
                    Bitmap pictureA = BitmapUtil.getBitmapFromUrl(detailList.get(0).getPicture());
                    Bitmap pictureB = BitmapUtil.getBitmapFromUrl(detailList.get(1).getPicture());
                    Bitmap pictureC = BitmapUtil.getBitmapFromUrl(detailList.get(2).getPicture());
                    MissionDetailActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pictureA != null && pictureB != null && pictureC != null) {
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("latlngA", latLngA);
                                bundle.putParcelable("latlngB", latLngB);
                                bundle.putParcelable("latlngC", latLngC);
                                bundle.putParcelable("bitmapByUrl0", pictureA);
                                bundle.putParcelable("bitmapByUrl1", pictureB);
                                bundle.putParcelable("bitmapByUrl2", pictureC);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }

                    });
                }
            }).start();
        }
    }

    /**
     * Only looks up views. Frames keep whatever visibility the layout file gives them until
     * setupMapLayout shows the ones that match the place count.
     */
    private void bindViews() {
        mapToggleIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        locationDotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
        contentPanel = rootView.findViewById(R.id.map_content);
        contentBackground = (ImageView) rootView.findViewById(R.id.iv_content_bg);
        leftFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_left);
        middleFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_middle);
        rightFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_right);
        leftBgImage = (ImageView) rootView.findViewById(R.id.iv_map_bg_left);
        middleBgImage = (ImageView) rootView.findViewById(R.id.iv_map_bg_middle);
        rightBgImage = (ImageView) rootView.findViewById(R.id.iv_map_bg_right);
        leftMapImage = (ImageView) rootView.findViewById(R.id.iv_map_left);
        middleMapImage = (ImageView) rootView.findViewById(R.id.iv_map_middle);
        rightMapImage = (ImageView) rootView.findViewById(R.id.iv_map_right);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        oneFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_one);
        twoLeftFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_two_left);
        twoRightFrame = (FrameLayout) rootView.findViewById(R.id.fl_map_two_right);
        oneBgImage = (ImageView) rootView.findViewById(R.id.iv_map_one_bg);
        oneMapImage = (ImageView) rootView.findViewById(R.id.iv_map_one);
        twoLeftBgImage = (ImageView) rootView.findViewById(R.id.iv_map_two_bg_left);
        twoLeftMapImage = (ImageView) rootView.findViewById(R.id.iv_map_two_left);
        twoRightBgImage = (ImageView) rootView.findViewById(R.id.iv_map_two_bg_right);
        twoRightMapImage = (ImageView) rootView.findViewById(R.id.iv_map_two_right);
    }

    /**
     * Picks the thumbnail views for the place count and draws the dots. Drawing the dots also
     * loads the thumbnails into markerImages, so markerImages is filled first. It then shows the
     * matching frames and selects place 0. A count above 3 uses the three-place views but shows no
     * frame.
     */
    private void setupMapLayout() {
        markerImages.clear();
        if (detailList.size() == 1) {
            markerImages.add(oneMapImage);
        } else if (detailList.size() == 2) {
            markerImages.add(twoLeftMapImage);
            markerImages.add(twoRightMapImage);
        } else {
            markerImages.add(leftMapImage);
            markerImages.add(middleMapImage);
            markerImages.add(rightMapImage);
        }
        refreshLocationDots();
        if (detailList.size() == 1) {
            oneFrame.setVisibility(View.VISIBLE);
        } else if (detailList.size() == 2) {
            twoLeftFrame.setVisibility(View.VISIBLE);
            twoRightFrame.setVisibility(View.VISIBLE);
        } else if (detailList.size() == 3) {
            leftFrame.setVisibility(View.VISIBLE);
            middleFrame.setVisibility(View.VISIBLE);
            rightFrame.setVisibility(View.VISIBLE);
        }
        // Selecting place 0 first sets currentIndex, judgeLocation and rangeValue, so
        // checkDistance has a target before any tap.
        showPlaceInfo(0);
        loadContentImage(0);
        updateMarkerState(0);
    }

    private void setClickListeners() {
        mapToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first tap mapVisible is true, so the map is shown and the icon becomes
                // mission_map_icon1. The next tap shows contentPanel again with mission_map_icon2.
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

        // The three-place thumbnails act only after all three pictures are processed. focusMarker
        // reads bitmaps entries 0 to 2 and needs all three markers.
        leftMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailList.size() > 1 && latLngA != null && bitmapA != null && latLngB != null && bitmapB != null && latLngC != null && bitmapC != null) {
                    focusMarker(markerA);
                    checkDistance();
                }
            }
        });
        middleMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailList.size() != 1 && latLngA != null && bitmapA != null && latLngB != null && bitmapB != null && latLngC != null && bitmapC != null) {
                    focusMarker(markerB);
                    checkDistance();
                }
            }
        });
        rightMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailList.size() > 2 && latLngA != null && bitmapA != null && latLngB != null && bitmapB != null && latLngC != null && bitmapC != null) {
                    focusMarker(markerC);
                    checkDistance();
                }
            }
        });

        // The two-place thumbnails need only places A and B; focusMarker then reads bitmaps
        // entries 0 and 1.
        twoLeftMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latLngA != null && bitmapA != null && latLngB != null && bitmapB != null) {
                    focusMarker(markerA);
                    checkDistance();
                }
            }
        });
        twoRightMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latLngA != null && bitmapA != null && latLngB != null && bitmapB != null) {
                    focusMarker(markerB);
                    checkDistance();
                }
            }
        });
    }

    /**
     * Disables the activity's bottom button on every selection; only checkDistance enables it
     * again, once the user is in range. It then paints each place's background by status (nogo for
     * "0", isgo for "1") and overrides the selected one with togo. It also records index, side and
     * range for checkDistance. Example: with three places and index 1, middleBgImage gets togo,
     * judgeLocation becomes "middle" and rangeValue comes from place 1.
     */
    private void updateMarkerState(int index) {
        MissionDetailActivity.instance.bottomButton.setEnabled(false);
        // The button text follows the selected place's status in statusMap. A status other than
        // "0" or "1" leaves the previous text in place.
        if ("0".equals(statusMap.get(detailList.get(index).getId()))) {
            MissionDetailActivity.instance.bottomButton.setText("打卡");
        } else if ("1".equals(statusMap.get(detailList.get(index).getId()))) {
            MissionDetailActivity.instance.bottomButton.setText("您已在此位置打成功打卡");
        }

        // With one place and index 0, the single background shows togo whatever the status.
        // judgeLocation becomes "middle", which checkDistance measures against entry 0.
        if (detailList.size() == 1) {
            if (index == 0) {
                oneBgImage.setImageResource(R.mipmap.mission_map_mark_togo);
                judgeLocation = "middle";
                rangeValue = StringUtils.toFloat(detailList.get(0).getRange_value());
                currentIndex = 0;
            }
        }
        else if (detailList.size() == 2) {
            if ("0".equals(statusMap.get(detailList.get(0).getId()))) {
                twoLeftBgImage.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(detailList.get(0).getId()))) {
                twoLeftBgImage.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            if ("0".equals(statusMap.get(detailList.get(1).getId()))) {
                twoRightBgImage.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(detailList.get(1).getId()))) {
                twoRightBgImage.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            // Runs after the status pass, so the selected place's togo image replaces its nogo or
            // isgo background.
            if (index == 0) {
                twoLeftBgImage.setImageResource(R.mipmap.mission_map_mark_togo);
                judgeLocation = "left";
                rangeValue = StringUtils.toFloat(detailList.get(0).getRange_value());
                currentIndex = 0;
            } else if (index == 1) {
                twoRightBgImage.setImageResource(R.mipmap.mission_map_mark_togo);
                judgeLocation = "middle";
                rangeValue = StringUtils.toFloat(detailList.get(1).getRange_value());
                currentIndex = 1;
            }
        } else if (detailList.size() == 3) {
            if ("0".equals(statusMap.get(detailList.get(0).getId()))) {
                leftBgImage.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(detailList.get(0).getId()))) {
                leftBgImage.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            if ("0".equals(statusMap.get(detailList.get(1).getId()))) {
                middleBgImage.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(detailList.get(1).getId()))) {
                middleBgImage.setImageResource(R.mipmap.mission_map_mark_isgo);
            }
            if ("0".equals(statusMap.get(detailList.get(2).getId()))) {
                rightBgImage.setImageResource(R.mipmap.mission_map_mark_nogo);
            } else if ("1".equals(statusMap.get(detailList.get(2).getId()))) {
                rightBgImage.setImageResource(R.mipmap.mission_map_mark_isgo);
            }

            if (index == 0) {
                leftBgImage.setImageResource(R.mipmap.mission_map_mark_togo);
                judgeLocation = "left";
                rangeValue = StringUtils.toFloat(detailList.get(0).getRange_value());
                currentIndex = 0;
            } else if (index == 1) {
                middleBgImage.setImageResource(R.mipmap.mission_map_mark_togo);
                judgeLocation = "middle";
                rangeValue = StringUtils.toFloat(detailList.get(1).getRange_value());
                currentIndex = 1;
            } else if (index == 2) {
                rightBgImage.setImageResource(R.mipmap.mission_map_mark_togo);
                judgeLocation = "right";
                rangeValue = StringUtils.toFloat(detailList.get(2).getRange_value());
                currentIndex = 2;
            }
        }
    }

    /**
     * Rebuilds one 30 dp dot per place, using mission_map_location_go for status "1" and
     * mission_map_location_nogo otherwise. It then reloads the thumbnails.
     */
    private void refreshLocationDots() {
        locationDotsLayout.removeAllViews();
        int count = detailList.size();
        for (int idx = 0; idx < count; idx++) {
            ImageView dot = new ImageView(MyApplication.getAppContext());
            if ("1".equals(statusMap.get(detailList.get(idx).getId()))) {
                dot.setBackgroundResource(R.mipmap.mission_map_location_go);
            } else {
                dot.setBackgroundResource(R.mipmap.mission_map_location_nogo);

            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(MyApplication.getAppContext(), 30), DisplayUtil.dpToPx(MyApplication.getAppContext(), 30));
            // setMargins takes pixels, not dp. The middle of three dots gets 10 px on both sides
            // and the second of two gets 10 px on its left, so space appears only between dots.
            if (count == 3 && idx == 1) {
                params.setMargins(10, 0, 10, 0);
            } else if (count == 2 && idx == 1) {
                params.setMargins(10, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            locationDotsLayout.addView(dot, params);
        }
        // Runs on every dot refresh, so a successful check-in also reloads each thumbnail through
        // Glide.
        loadMarkerIcons();
    }

    /**
     * Title and remark come from the given place. The title background must be a GradientDrawable
     * for the cast to work, and its fill colour follows the status. For status "1" this also sets
     * the same bottom button text that updateMarkerState sets.
     */
    private void showPlaceInfo(int index) {
        titleView.setText(detailList.get(index).getPlace_name());
        contentView.setText(detailList.get(index).getRemark());
        if ("0".equals(statusMap.get(detailList.get(index).getId()))) {
            titleView.setTextColor(Color.parseColor("#ababab"));
            ((GradientDrawable) titleView.getBackground()).setColor(Color.parseColor("#e7e7e7"));

        } else if ("1".equals(statusMap.get(detailList.get(index).getId()))) {
            titleView.setTextColor(Color.WHITE);
            ((GradientDrawable) titleView.getBackground()).setColor(Color.parseColor("#3ddae5"));
            MissionDetailActivity.instance.bottomButton.setText("您已在此位置打成功打卡");
        }
    }

    private void loadContentImage(int i) {
        // Loads the place picture into the panel background with a 1000 ms cross-fade and a blur
        // of radius 23, using Glide's shared bitmap pool.
        Glide.with(MyApplication.getAppContext()).load(detailList.get(i).getPicture()).crossFade(1000).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(MyApplication.getAppContext(), Glide.get(MyApplication.getAppContext()).getBitmapPool(), 23)}).into(contentBackground);
    }

    /**
     * Loads each picture centre-cropped into the matching thumbnail. position is copied into a
     * final local so each callback writes to its own view.
     */
    private void loadMarkerIcons() {
        int count = detailList.size();
        for (int idx = 0; idx < count; idx++) {
            final int position = idx;
            Glide.with(MyApplication.getAppContext()).load(detailList.get(idx).getPicture()).asBitmap().centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(markerImages.get(idx)) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    // super first shows the plain bitmap, and the rounded drawable built from the
                    // same bitmap then replaces it.
                    super.setResource(bitmap);
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(MissionDetailActivity.instance.getResources(), bitmap);
                    drawable.setCircular(true);
                    drawable.setCornerRadius(200.0f);
                    markerImages.get(position).setImageDrawable(drawable);
                }
            });
        }
    }

    /**
     * Builds marker A's icon. The base is togo when pending and nogo otherwise, and isgo whenever
     * place 0's status is not "0"; BitmapUtil scales the base and combines it with the picture.
     * The first call adds the marker at latLng; later calls only swap the icon and keep the old
     * position. A pending marker gets z-index 1 so it draws above the rest. A null picture leaves
     * everything untouched, and googleMap must be set, which the handler checks first.
     */
    private void placeMarkerA(LatLng latLng, Bitmap bitmap, boolean pending) {
        if (bitmap == null) {
            return;
        }
        Bitmap markerBase;
        if ("0".equals(statusMap.get(detailList.get(0).getId()))) {
            if (pending) {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
            } else {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
            }
        } else {
            markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
        }
        Bitmap scaledMarker = BitmapUtil.scaleMarkerBitmap(markerBase, MyApplication.getAppContext());
        Bitmap finalMarker = BitmapUtil.combineBitmaps(MyApplication.getAppContext(), scaledMarker, bitmap);
        if (markerA == null) {
            MarkerOptions options = new MarkerOptions().position(latLng).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(finalMarker));
            markerA = googleMap.addMarker(options);
            markers.add(markerA);
        } else {
            markerA.setIcon(BitmapDescriptorFactory.fromBitmap(finalMarker));
        }
        markerA.setDraggable(false);
        if (pending) {
            markerA.setZIndex(1.0f);
        } else {
            markerA.setZIndex(0.0f);
        }
    }

    /**
     * Applies the same icon, creation and z-index rules as placeMarkerA, for place 1 and markerB.
     */
    private void placeMarkerB(LatLng latLng, Bitmap bitmap, boolean pending) {
        if (bitmap == null) {
            return;
        }
        Bitmap markerBase;
        if ("0".equals(statusMap.get(detailList.get(1).getId()))) {
            if (pending) {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
            } else {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
            }
        } else {
            markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
        }
        Bitmap scaledMarker = BitmapUtil.scaleMarkerBitmap(markerBase, MyApplication.getAppContext());
        Bitmap finalMarker = BitmapUtil.combineBitmaps(MyApplication.getAppContext(), scaledMarker, bitmap);
        if (markerB == null) {
            MarkerOptions options = new MarkerOptions().position(latLng).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(finalMarker));
            markerB = googleMap.addMarker(options);
            markers.add(markerB);
        } else {
            markerB.setIcon(BitmapDescriptorFactory.fromBitmap(finalMarker));
        }
        markerB.setDraggable(false);
        if (pending) {
            markerB.setZIndex(1.0f);
        } else {
            markerB.setZIndex(0.0f);
        }
    }

    /**
     * Applies the same icon rules for place 2, but markerC is removed and added again on each
     * call, and each new marker is appended to markers.
     */
    private void placeMarkerC(LatLng latLng, Bitmap bitmap, boolean pending) {
        if (bitmap == null) {
            return;
        }
        Bitmap markerBase;
        if ("0".equals(statusMap.get(detailList.get(2).getId()))) {
            if (pending) {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
            } else {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
            }
        } else {
            markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
        }
        Bitmap scaledMarker = BitmapUtil.scaleMarkerBitmap(markerBase, MyApplication.getAppContext());
        Bitmap finalMarker = BitmapUtil.combineBitmaps(MyApplication.getAppContext(), scaledMarker, bitmap);
        if (markerC != null) {
            markerC.remove();
        }
        MarkerOptions options = new MarkerOptions().position(latLng).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(finalMarker));
        markerC = googleMap.addMarker(options);
        markers.add(markerC);
        markerC.setDraggable(false);
        if (pending) {
            markerC.setZIndex(1.0f);
        } else {
            markerC.setZIndex(0.0f);
        }
    }

    /**
     * Stores the map that the marker methods and moveMapToCurrentLocation need, then replays any
     * pictures that came before it. Enabling the my-location layer throws a SecurityException if
     * location permission has not been granted. Its recentre button is hidden;
     * moveMapToCurrentLocation does the recentring. setMapStyle(null) clears any custom style.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("==== onMapReady");
        this.googleMap = googleMap;
        this.googleMap.setMyLocationEnabled(true);

        this.googleMap.setMapStyle(null);

        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The held message is a copy made in handleMessage, so it can be sent even though the
        // original was recycled.
        if (pendingPictures != null) {
            handler.sendMessage(pendingPictures);
        }
    }

    /**
     * This handler is bound to the looper of the thread that constructs the fragment.
     * handleMessage uses googleMap through placeMarkerA..C, so pictures that arrive before the map
     * is ready are kept in pendingPictures, and onMapReady sends them again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message.obtain(msg) copies the message with its data, because msg itself is recycled
            // after handleMessage returns.
            if (googleMap == null) {
                pendingPictures = Message.obtain(msg);
                return;
            }
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                LatLng latLngA = bundle.getParcelable("latlngA");
                Bitmap pictureA = bundle.getParcelable("bitmapByUrl0");
                // Each picture is scaled by BitmapUtil and then resized with a limit of 1000
                // before it becomes a marker image. bitmapA..C keep the results for the click
                // guards and focusMarker.
                pictureA = BitmapUtil.scaleBitmap(pictureA, MyApplication.getAppContext());
                bitmapA = BitmapUtil.resizeBitmap(pictureA, 1000);
                // Only place 0 starts as pending, so marker A is drawn with the togo base and on
                // top, matching the selection of place 0 in setupMapLayout.
                placeMarkerA(latLngA, bitmapA, true);
                // bitmaps is rebuilt in place order so focusMarker can use the same index for
                // bitmaps and markers.
                bitmaps.clear();
                bitmaps.add(bitmapA);
            } else if (msg.what == 2) {
                Bundle bundle = msg.getData();
                LatLng latLngA = bundle.getParcelable("latlngA");
                LatLng latLngB = bundle.getParcelable("latlngB");
                Bitmap pictureA = bundle.getParcelable("bitmapByUrl0");
                Bitmap pictureB = bundle.getParcelable("bitmapByUrl1");
                pictureA = BitmapUtil.scaleBitmap(pictureA, MyApplication.getAppContext());
                pictureB = BitmapUtil.scaleBitmap(pictureB, MyApplication.getAppContext());
                bitmapA = BitmapUtil.resizeBitmap(pictureA, 1000);
                bitmapB = BitmapUtil.resizeBitmap(pictureB, 1000);

                placeMarkerA(latLngA, bitmapA, true);
                placeMarkerB(latLngB, bitmapB, false);
                bitmaps.clear();
                bitmaps.add(bitmapA);
                bitmaps.add(bitmapB);
            } else if (msg.what == 3) {
                Bundle bundle = msg.getData();
                LatLng latLngA = bundle.getParcelable("latlngA");
                LatLng latLngB = bundle.getParcelable("latlngB");
                LatLng latLngC = bundle.getParcelable("latlngC");
                Bitmap pictureA = bundle.getParcelable("bitmapByUrl0");
                Bitmap pictureB = bundle.getParcelable("bitmapByUrl1");
                Bitmap pictureC = bundle.getParcelable("bitmapByUrl2");
                pictureA = BitmapUtil.scaleBitmap(pictureA, MyApplication.getAppContext());
                pictureB = BitmapUtil.scaleBitmap(pictureB, MyApplication.getAppContext());
                pictureC = BitmapUtil.scaleBitmap(pictureC, MyApplication.getAppContext());
                bitmapA = BitmapUtil.resizeBitmap(pictureA, 1000);
                bitmapB = BitmapUtil.resizeBitmap(pictureB, 1000);
                bitmapC = BitmapUtil.resizeBitmap(pictureC, 1000);

                placeMarkerA(latLngA, bitmapA, true);
                placeMarkerB(latLngB, bitmapB, false);
                placeMarkerC(latLngC, bitmapC, false);
                bitmaps.clear();
                bitmaps.add(bitmapA);
                bitmaps.add(bitmapB);
                bitmaps.add(bitmapC);
            }
        }
    };

    // 定位服务
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs each time the client connects. onStop removes updates and disconnects, and onStart
        // connects again, so updates are requested anew after every return to the screen.
        System.out.println("==== onConnected  " + apiClient.isConnected());
        // The last known fix can be null, for example when none is cached yet. The camera then
        // waits for the first onLocationChanged.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            System.out.println("====" + lastLocation.getLatitude() + "   " + lastLocation.getLongitude());
            moveMapToCurrentLocation(lastLocation);
        } else {
            System.out.println("==== mLastLocation is null  ");
            System.out.println("==== isOpe " + SystemUtils.isLocationEnabled(MyApplication.getAppContext()));
        }
        System.out.println("==== isOpe " + SystemUtils.isLocationEnabled(MyApplication.getAppContext()));

        // A new request object is built on each connect before updates are requested with it.
        createLocationRequest();
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("==== onConnectionSuspended  " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        System.out.println("==== onConnectionFailed" + connectionResult.getErrorMessage());
    }

    /**
     * Asks for a fix every 10 s but accepts one as often as every 5 s. Priority 100 is
     * LocationRequest.PRIORITY_HIGH_ACCURACY.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);
    }

    public void startLocationUpdates() {
        // Guarded so that a call while the client is not connected does nothing instead of calling
        // the fused API on an unconnected client.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        System.out.println("====定位回调onLocationChanged");
        if (location != null) {
            lastLocation = location;
            moveMapToCurrentLocation(location);
            checkDistance();
        } else {
            DialogManager.showMessageDialog(MissionDetailActivity.instance, "定位失败", StringUtils.getResString(R.string.known), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.dismissDialog();
                    MissionDetailActivity.instance.finish();
                }
            });
        }
    }

    /**
     * Recentres the camera at a fixed zoom level of 18 on the given location. Before onMapReady
     * there is no map to move yet, and the next location recentres it.
     */
    private void moveMapToCurrentLocation(Location location) {
        LatLng current = new LatLng(location.getLatitude(), location.getLongitude());

        if (googleMap != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 18.0f));

    }

    /**
     * Does nothing before any fix or for a place already done in statusMap. Otherwise it measures
     * the straight-line distance in metres from the last fix to the place chosen by judgeLocation.
     * Within rangeValue, and only if the place's status in detailList is "0", it enables the
     * bottom button. It never disables it; updateMarkerState does that on the next selection.
     * Example: two places, judgeLocation "middle", rangeValue 50 and a fix 32 m from place 1: 32
     * <= 50, so the button is enabled.
     */
    private void checkDistance() {
        if (!"1".equals(statusMap.get(detailList.get(currentIndex).getId())) && lastLocation != null) {
            com.amap.api.maps2d.model.LatLng latLng = new com.amap.api.maps2d.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            System.out.println("distance: " + rangeValue + "    judgeLocation" + judgeLocation);
            if ("left".equals(judgeLocation)) {
                System.out.println("AMapUtils.calculateLineDistance(makerB.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(amapLatLngs.get(0), latLng));
                if (AMapUtils.calculateLineDistance(amapLatLngs.get(0), latLng) <= rangeValue) {
                    System.out.println("=====签到成功left");
                    if ("0".equals(detailList.get(currentIndex).getStatus())) {
                        MissionDetailActivity.instance.bottomButton.setEnabled(true);
                    }
                }
            }
            // "middle" measures against entry 0 when there is one place and entry 1 otherwise,
            // matching how updateMarkerState sets it.
            if ("middle".equals(judgeLocation)) {
                if (detailList.size() == 1) {
                    System.out.println("AMapUtils.calculateLineDistance(makerA.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(amapLatLngs.get(0), latLng));
                    if (AMapUtils.calculateLineDistance(amapLatLngs.get(0), latLng) <= rangeValue) {
                        System.out.println("=====签到成功middle");
                        if ("0".equals(detailList.get(currentIndex).getStatus())) {
                            MissionDetailActivity.instance.bottomButton.setEnabled(true);
                        }
                    }
                } else {
                    System.out.println("AMapUtils.calculateLineDistance(makerB.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(amapLatLngs.get(1), latLng));
                    if (AMapUtils.calculateLineDistance(amapLatLngs.get(1), latLng) <= rangeValue) {
                        System.out.println("=====签到成功middle");
                        if ("0".equals(detailList.get(currentIndex).getStatus())) {
                            MissionDetailActivity.instance.bottomButton.setEnabled(true);
                        }
                    }
                }
            }
            if ("right".equals(judgeLocation)) {
                System.out.println("AMapUtils.calculateLineDistance(makerB.getPosition(), latLng):  " + AMapUtils.calculateLineDistance(amapLatLngs.get(2), latLng));
                if (AMapUtils.calculateLineDistance(amapLatLngs.get(2), latLng) <= rangeValue) {
                    System.out.println("=====签到成功right");
                    if ("0".equals(detailList.get(currentIndex).getStatus())) {
                        MissionDetailActivity.instance.bottomButton.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Checks in at currentIndex, the place last selected through updateMarkerState.
     */
    public void submitCheckIn() {
        checkIn(effectId, programId, currentIndex);
    }

    //打卡
    private void checkIn(String effectId, String programId, final int position) {
        // Without any fix the request is not sent; a dialog explains how to turn location on
        // instead.
        if (lastLocation == null) {
            DialogManager.showMessageDialog(getActivity(),
                    "定位服務尚未開啟,請按照以下步驟嘗試開啟\n 1.請打開 設置 》應用程序管理 》Fun錢 》權限管理 中打開定位功能\n 2.直接打開GPS定位功能"
                    , StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                        }
                    });
        } else {
            // The wait dialog stays up until onSuccess or onError dismisses it. Latitude and
            // longitude are sent as decimal strings together with the place code at position.
            DialogManager.showWaitDialog(MissionDetailActivity.instance);
            ApiService.getInstance(MyApplication.getAppContext()).submitMapLocation(
                    effectId,
                    programId,
                    lastLocation.getLatitude() + "",
                    lastLocation.getLongitude() + "",
                    detailList.get(position).getPlace_code(),
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            DialogManager.dismissDialog();
                            // The new status is kept only in statusMap; detailList keeps the old
                            // one. checkDistance's statusMap test then keeps the button from being
                            // enabled again for this place.
                            statusMap.put(detailList.get(position).getId(), "1");

                            // Redraws the dots and thumbnails, then reselects the place so its
                            // background, button text and title colours show the done state.
                            // updateMarkerState also disables the button again.
                            refreshLocationDots();
                            updateMarkerState(position);
                            showPlaceInfo(position);


                            // focusMarker redraws the marker icons with this place's new status
                            // and selects the place again.
                            if ("left".equals(judgeLocation)) {
                                focusMarker(markerA);
                            } else if ("middle".equals(judgeLocation)) {
                                // With one place "middle" means markerA, as in checkDistance.
                                focusMarker(detailList.size() == 1 ? markerA : markerB);
                            } else if ("right".equals(judgeLocation)) {
                                focusMarker(markerC);
                            }

                            // When every place is done, the activity plays its animation and
                            // location updates stop. With two or three places this waits until
                            // each status is "1".
                            if (detailList.size() == 1) {
                                MissionDetailActivity.instance.playMapAnimation();
                                removeLocationUpdates();
                            } else if (detailList.size() == 2) {
                                if ("1".equals(statusMap.get(detailList.get(0).getId()))
                                        && "1".equals(statusMap.get(detailList.get(1).getId()))) {
                                    MissionDetailActivity.instance.playMapAnimation();
                                    removeLocationUpdates();
                                }
                            } else if (detailList.size() == 3) {
                                if ("1".equals(statusMap.get(detailList.get(0).getId()))
                                        && "1".equals(statusMap.get(detailList.get(1).getId())
                                ) && "1".equals(statusMap.get(detailList.get(2).getId()))) {
                                    MissionDetailActivity.instance.playMapAnimation();
                                    removeLocationUpdates();
                                }
                            }
                        }

                        @Override
                        public void onError(Object error) {
                            DialogManager.dismissDialog();
                            // The error is cast to ErrorMessage, so the callback must deliver that
                            // type.
                            final ErrorMessage message = (ErrorMessage) error;
                            // Every failure is shown. Only error code 3 also closes the activity;
                            // any other failure leaves the user on this screen.
                            DialogManager.showMessageDialog(MissionDetailActivity.instance, StringUtils.getNoticeField(MissionDetailActivity.instance, message.getMessage()), StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogManager.dismissDialog();
                                    if (message.getCode() == 3 && MissionDetailActivity.instance != null) {
                                        MissionDetailActivity.instance.finish();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Unregisters this fragment as the location listener. onStop and onDestroy call it only while
     * the client is connected.
     */
    protected void removeLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Focuses the tapped marker and rechecks the distance to the newly selected place. Returning
     * false lets the map also run its default marker handling, centring on the marker and showing
     * any info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        focusMarker(marker);
        checkDistance();
        return false;
    }

    /**
     * Map taps are received but ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * First resets every marker to z-index 0 and rebuilds its icon from its status base and its
     * picture. It then matches target against markerA, markerB and markerC to select place 0, 1 or
     * 2, and finally draws the target on top with the togo base. bitmaps needs at least as many
     * entries as markers, and entry idx in markers, bitmaps and detailList must be the same place.
     */
    private void focusMarker(Marker target) {
        for (int idx = 0; idx < markers.size(); idx++) {
            Marker marker = markers.get(idx);
            marker.setZIndex(0f);
            Bitmap markerBase;
            if ("0".equals(statusMap.get(detailList.get(idx).getId()))) {
                if (markers.equals(markers.get(idx))) {
                    markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
                } else {
                    markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_nogo);
                }
            } else {
                markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_isgo);
            }
            Bitmap scaledMarker = BitmapUtil.scaleMarkerBitmap(markerBase, MyApplication.getAppContext());
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.combineBitmaps(MyApplication.getAppContext(), scaledMarker, bitmaps.get(idx))));
        }
        // A target that is none of A, B or C keeps the first picture, and no place is selected for
        // it.
        Bitmap markerBitmap = bitmaps.isEmpty() ? bitmapA : bitmaps.get(0);
        // Selecting updates currentIndex, judgeLocation and rangeValue, which the checkDistance
        // call made by each caller right after this then uses.
        if (target.equals(markerA)) {
            markerBitmap = bitmaps.get(0);
            updateMarkerState(0);
            loadContentImage(0);
            showPlaceInfo(0);
        } else if (target.equals(markerB)) {
            markerBitmap = bitmaps.get(1);
            updateMarkerState(1);
            loadContentImage(1);
            showPlaceInfo(1);
        } else if (target.equals(markerC)) {
            markerBitmap = bitmaps.get(2);
            updateMarkerState(2);
            loadContentImage(2);
            showPlaceInfo(2);
        }
        target.setZIndex(1.0f);
        // The target always gets the togo base, even for a place already done, until the next
        // focusMarker call redraws it.
        Bitmap markerBase = BitmapFactory.decodeResource(getResources(), R.mipmap.mission_map_mark_togo);
        target.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.combineBitmaps(MyApplication.getAppContext(), BitmapUtil.scaleMarkerBitmap(markerBase, MyApplication.getAppContext()), markerBitmap)));
    }
}
