package com.melroto.smokeout.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melroto.smokeout.R;
import com.melroto.smokeout.activities.Activity_Contact;
import com.melroto.smokeout.activities.Activity_Preferences;
import com.melroto.smokeout.application.Application_Smokeout;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.Shop;
import com.melroto.smokeout.pojo.ShopSystem;
import com.melroto.smokeout.updates.DownloadService;
import com.melroto.smokeout.updates.IRefreshReceivingObject;
import com.melroto.smokeout.updates.UpdateBroadcastReceiver;
import com.melroto.smokeout.utils.Analytics;
import com.melroto.smokeout.utils.BetterLocationHandler;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.PermissionsUtils;
import com.melroto.smokeout.utils.TouchableWrapper;
import com.melroto.smokeout.utils.Utils;
import com.melroto.smokeout.views.EasyDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

public class Fragment_Map extends MapFragment
		implements
		IRefreshReceivingObject, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, BetterLocationHandler.IBetterLocationUpdateListener, LocationListener, OnMapReadyCallback
{

	private static final String ANALYTICS_SCREEN_NAME = "Map";
	private static final int EXIT_DURATION = 100;
	private static final int ENTER_DURATION = 125;

	private View mPopupView = null;
	private LayoutInflater mInflater;
	private ShopSystem mShopSystem;
	private GoogleMap mMap;
	private Marker mActiveMarker;
	private View mCenterOnUserButton;
	private boolean mMapFollowsUser = true;
	private BitmapDescriptor mUnselected;
	private BitmapDescriptor mSelected;
	private Utils.MeasurementSystem mMeasurementSystem = Utils.MeasurementSystem.Metric;
	private LocationManager mLocationManager;
	private boolean mMapLoaded = false;
	private int mSelectedShopId = -1;
	private static final String[] sLocationPermissions = new String[]{
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	private final View.OnClickListener mRequestPermissionsListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final String[] prevLackingPermissions = PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions);

			// dont think we need this check as we are adjusting the button on denial/grant,
			// but cannot hurt.
			if (prevLackingPermissions.length == 0)
			{
				setCenterUserButton(true);
			} else
			{
				ActivityCompat.requestPermissions(getActivity(), prevLackingPermissions, LOCATION_PERMISSIONS_REQUEST);
			}
		}
	};

	private static final int UPDATE_TIME = 1000 * 4;
	private static final int UPDATE_DISTANCE = 5;
	private final View.OnClickListener mCenterOnUserClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Shop shopFromMarker = null;
			if (mActiveMarker != null)
				shopFromMarker = mMarkerLookup.get(mActiveMarker);

			if (shopFromMarker == null)
			{
				// there is no shop, so just follow the user
				setMapFollowsUserLocation(true);
				// The current best location may be null, and onBetterLocationReceived then only
				// stores null.
				onBetterLocationReceived(mBetterLocationHandler.getCurrentBestLocation());
			} else
			{
				// When following is on, the first tap frames the shop and then stops following.
				// Later location updates then leave the camera alone.
				if (getMapFollowsUser())
				{
					// user was already followed and now there is a shop,
					// so instantly show shop + user
					LatLng curlatlng = mBetterLocationHandler.getCurrentBestLatLng();
					if (curlatlng != null)
						zoomToShopAndUser(curlatlng, shopFromMarker.getLocation());
					setMapFollowsUserLocation(false);
				} else
				{
					// there is a shop and the user was not being followed,
					// so show shop + user if the user's location is known.
					LatLng curlatlng = mBetterLocationHandler.getCurrentBestLatLng();
					if (curlatlng != null)
					{
						zoomToShopAndUser(curlatlng, shopFromMarker.getLocation());
					}
				}
			}
		}
	};

	private View.OnClickListener mContactButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// get the shop if there is one
			Shop shopFromMarker = null;
			if (mActiveMarker != null)
				shopFromMarker = mMarkerLookup.get(mActiveMarker);

			Intent intent;
			if (shopFromMarker == null)
			{
				intent = Activity_Contact.getStartupIntent(Fragment_Map.this.getActivity(), Activity_Contact.Sender.MAP);
			} else
			{
				intent = Activity_Contact.getStartupIntent(Fragment_Map.this.getActivity(), shopFromMarker, Activity_Contact.Sender.MAP);
			}

			startActivity(intent);
		}
	};
	private final UpdateBroadcastReceiver mRefreshReceiver = new UpdateBroadcastReceiver(this);
	private static final int LOCATION_PERMISSIONS_REQUEST = 101;
	private TouchableWrapper mTouchView;
	private ViewGroup mOriginalContentView;
	private View mContactButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.i("Create mapfragment view: bundle = " + savedInstanceState);
		// The callback can arrive later. mMap stays null until then, and code that uses mMap
		// relies on mMapLoaded being set after it.
		getMapAsync(this);
		mInflater = inflater;

		// The map view is wrapped so that touches can reach setUserIsTouching, and the buttons sit
		// on top of the map.
		mOriginalContentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(mOriginalContentView);
		mTouchView.setWrappedFragment(this);

		mContactButton = addContactButton(mTouchView);
		mContactButton.setOnClickListener(mContactButtonListener);

		String[] missingPermissions = PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions);
		boolean permissionsAreGranted = missingPermissions.length == 0;

		mCenterOnUserButton = addCenterOnUserButton(mTouchView);
		setCenterUserButton(permissionsAreGranted);

		// With setRetainInstance, a popup created earlier can outlive the view, so it is placed
		// again in the new map view.
		if (mPopupView != null)
		{
			Logger.i("plak popup in huidige window");
			getView().addView(mPopupView);
			updatePopupDistance();
		}

		mUnselected = BitmapDescriptorFactory.fromResource(R.drawable.shopicon_unselected);
		mSelected = BitmapDescriptorFactory.fromResource(R.drawable.shopicon_selected);

		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Analytics.showScreen(getActivity(), ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONCREATE);

		// The fragment instance is retained across configuration changes, which keeps mPopupView,
		// the markers and the selected id.
		setRetainInstance(true);
		return mTouchView;
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
	{
		Logger.i("permissionsresult:" + requestCode);
		if (requestCode == LOCATION_PERMISSIONS_REQUEST)
		{
			final String[] prevLackingPermissions = PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions);
			final boolean permissionsAreGranted = prevLackingPermissions.length == 0;

			if (!permissionsAreGranted)
			{
				// Denial is remembered so that onResume does not ask again. The center button asks
				// again instead.
				Activity_Preferences.setHasAskedForLocationPermissions(getActivity(), true);
			} else
			{
				Activity_Preferences.setHasAskedForLocationPermissions(getActivity(), false);

				// initstuff is vanuit onMapLoaded al aangeroepen zonder permissions,
				// dus nu alsnog de showmylocation aanzetten en de laatste locaties ophalen
				mMap.setMyLocationEnabled(true);
				getLastKnownLocations();

				setMapFollowsUserLocation(true);
				onBetterLocationReceived(mBetterLocationHandler.getCurrentBestLocation());
			}

			setCenterUserButton(permissionsAreGranted);
		}
	}

	@Override
	public void onMapReady(GoogleMap mMapPar)
	{
		mMap = mMapPar;
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
		{
			@SuppressLint("MissingPermission")
			@Override
			public void onMapLoaded()
			{
				Logger.i("Map is loaded!");

				// onMapLoaded can fire more than once. The flag keeps listeners, the contact
				// dialog and the initial zoom to a single run.
				if (!mMapLoaded)
				{
					Logger.i("Set some properties on the map");
					mMapLoaded = true;

					mMap.setMapType(Activity_Preferences.getMapTypeFromPreferences(getActivity()));

					mMap.setOnMarkerClickListener(Fragment_Map.this);
					mMap.setOnMapClickListener(Fragment_Map.this);
					mMap.getUiSettings().setRotateGesturesEnabled(false);
					mMap.getUiSettings().setMyLocationButtonEnabled(false);

					// Show contact dialog if needed
					if (!Activity_Preferences.getHasContactDialogPopupBeenShown(getActivity()))
					{
						final View dlgView = getActivity().getLayoutInflater().inflate(R.layout.layout_dlg_contact, null);

						final EasyDialog dlg = new EasyDialog(getActivity())
								.setLayout(dlgView)
								.setBackgroundColor(Color.WHITE)
								.setLocationByAttachedView(mContactButton)
								.setGravity(EasyDialog.GRAVITY_BOTTOM)
								.setAnimationAlphaShow(1000, 0.0f, 1.0f)
								.setTouchOutsideDismiss(false)
								.setMatchParent(true)
								.setOutsideColor(0x80000000)
								.fadeInOutsideColor(1000)
								.setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed()
								{
									@Override
									public void onDismissed()
									{
										Activity_Preferences.setHasContactDialogPopupBeenShown(getActivity(), true);
									}
								})
								.show();

						final Button closeButton = dlgView.findViewById(R.id.dlg_contact_close_button);
						closeButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								dlg.dismiss();
							}
						});
					}

					String[] prevLackingPermissions = PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions);
					if (prevLackingPermissions.length == 0)
					{
						// enable and turn on location
						mMap.setMyLocationEnabled(true);
					}

					// initStuff returns early until mMapLoaded is true, so it has to come after
					// the flag is set.
					initStuff(true);
				}
			}
		});
	}

	private void setCenterUserButton(boolean enabled)
	{
		if (mCenterOnUserButton == null)
			return;

		if (enabled)
			mCenterOnUserButton.setOnClickListener(mCenterOnUserClickListener);
		else
			mCenterOnUserButton.setOnClickListener(mRequestPermissionsListener);
	}

	private void zoomToNetherlands()
	{
		LatLng southwest = new LatLng(50.7310142790, 3.3466582298);
		LatLng northeast = new LatLng(53.6098874162, 7.2565765381);
		LatLngBounds bounds = new LatLngBounds(southwest, northeast);
		// A padding of 0 fits the bounds to the view edges. This relies on the map view already
		// having a size, which onMapLoaded ensures.
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	}

	private View addCenterOnUserButton(ViewGroup container)
	{
		// Load the center-on-user button and put it over the actual map.
		View centeruser = mInflater.inflate(R.layout.layout_center_user, container, false);
		container.addView(centeruser);
		return centeruser;
	}

	private View addContactButton(ViewGroup container)
	{
		// Load the contact button and put it over the actual map.

		View contactbutton = mInflater.inflate(R.layout.layout_f_map_contact, container, false);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contactbutton.getLayoutParams();
		int margin = getResources().getDimensionPixelSize(R.dimen.map_contactbutton_margin);
		params.setMargins(0, margin, margin, 0);
		params.gravity = Gravity.TOP | Gravity.RIGHT;

		container.addView(contactbutton);
		// Returns the button inside the inflated layout, not the layout root. The listener and the
		// dialog anchor use it.
		return contactbutton.findViewById(R.id.start_contact_button);
	}

	@Override
	public void onConnected(Bundle bld)
	{
		Logger.i("OnConnected van play");
	}

	@Override
	public void onConnectionSuspended(int arg0)
	{
		Logger.i("Suspended van play");
	}

	void initStuff(boolean prevZoomToNetherlands)
	{
		// Any call made before the map has loaded does nothing. Pending searched shops wait in
		// mSelectedShopId until this check passes.
		if (!mMapLoaded)
		{
			Logger.w("initstuff maar map is nog niet geladen, even wachten");
			return;
		}

		Logger.i("initstuff. current sys = " + mShopSystem + " en singleton sys = " + ShopListSingleton.getShopSystem());
		// The shop system is compared by reference. Markers are rebuilt only when the singleton
		// holds a different object.
		if (mShopSystem != ShopListSingleton.getShopSystem())
		{
			Logger.e("set shopsystem in onresume");
			setShopSystem(ShopListSingleton.getShopSystem());
		}

		if (prevZoomToNetherlands)
		{
			zoomToNetherlands();

			if (PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions).length == 0)
			{
				// only with permissions: get the last known locations
				getLastKnownLocations();
			}
		}

		// This retries a shop that was received before the map loaded or before its shop system
		// contained it.
		if (mSelectedShopId != -1)
		{
			Logger.i("Hey we have an unhandled selected shop! Lets receive it");
			receiveSearchedShop(mSelectedShopId);
		}

		updatePopupDistance();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Logger.i("MapFrag OnResume");
		Analytics.showScreen(getActivity(), ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONRESUME);

		// Always set to the proper map type in onResume,
		// as the preference may have been changed.
		if (mMap != null)
		{
			mMap.setMapType(Activity_Preferences.getMapTypeFromPreferences(getActivity()));
		}

		mMeasurementSystem = Activity_Preferences.getMeasurementSystemFromPreferences(getActivity());

		// Always initialize the shopsystem (to the singleton one)
		initStuff(false);

		mRefreshReceiver.register(getActivity().getApplicationContext(), DownloadService.EXTRA_BROADCAST_SHOPLIST_UPDATE_CHANGED);

		String[] prevLackingPermissions = PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions);
		if (prevLackingPermissions.length == 0)
		{
			// we already have all permissions, lets turn on location
			// in an onresume
			Logger.i("We hebben alle permissions");

			Activity_Preferences.setHasAskedForLocationPermissions(getActivity(), false);
			setCenterUserButton(true);

			attachLocationListenersToAllProviders();

			// Last known locations are read only after the map has loaded. Otherwise onMapLoaded
			// does it through initStuff.
			if (mMapLoaded)
			{
				getLastKnownLocations();
			}
		} else
		{
			Logger.i("We hebben niet alle permissions");

			// ask for the permissions if we have not asked before
			if (!Activity_Preferences.getHasAskedForLocationPermissions(getActivity()))
			{
				ActivityCompat.requestPermissions(getActivity(), prevLackingPermissions, LOCATION_PERMISSIONS_REQUEST);
			} else
			{
				setCenterUserButton(false);
			}

		}
	}

	public void setUserIsTouching(boolean touching)
	{
		if (touching)
		{
			setMapFollowsUserLocation(false);
		}
	}

	/**
	 * This returns the inner map view rather than the touch wrapper. Popups are added to it and
	 * removed from it.
	 */
	@Override
	public ViewGroup getView()
	{
		// The original map view inside the touch wrapper.
		// This view is used for the popups.
		return mOriginalContentView;
	}

	private void setMapFollowsUserLocation(boolean follow)
	{
		Logger.i("Volgen? " + follow);
		mMapFollowsUser = follow;
	}

	private boolean getMapFollowsUser()
	{
		return mMapFollowsUser;
	}

	@Override
	public void onBetterLocationReceived(Location location)
	{
		LatLng currentlatlng;
		if (location == null)
			currentlatlng = null;
		else
			currentlatlng = new LatLng(location.getLatitude(), location.getLongitude());

		// Save this LatLng in the application.
		if (getActivity() != null) // may be null
			((Application_Smokeout) getActivity().getApplication()).setLastKnownLatLng(currentlatlng);

		if (currentlatlng == null)
		{
			return; // we dont have a current position, cannot search
		}

		// With no shop system yet, the location is saved for the application but nothing moves.
		if (mShopSystem == null)
		{
			return;
		}

		// If the map is following the user, move the camera
		// This should be done always, even if we are now looking for an address or the netherlands overview.
		Shop closestShop = mShopSystem.getClosestShopTo(currentlatlng);
		if (closestShop != null && getMapFollowsUser())
		{
			zoomToShopAndUser(currentlatlng, closestShop.getLocation());
		}

		updatePopupDistance();
	}

	public void receiveSearchedShop(int shopid)
	{
		Logger.i("Mapfrag receives searched shop " + shopid);

		// sometimes the mapfrag gets this before the map was loaded.
		// That's not very handy, so we set the mSelectedShopId and retry later.
		if (mMapLoaded)
		{
			setMapFollowsUserLocation(false);

			// Look up the shop in our own shop system,
			// the markers refer to those objects.
			Shop svc = mShopSystem.getShopById(shopid);
			// If the shop is missing, the id is kept, and the next initStuff runs this method
			// again with the stored id.
			if (svc == null)
			{
				// cannot find this shop in our shop system(!).
				// Lets save it and retry in an initstuff call.
				Logger.w("It's not found yet, but maybe we wait for the mapfrag to update the shopsys in onresume?");
				mSelectedShopId = shopid;
				return;
			}

			zoomToShop(svc);

			// unset this shopid, we have used it.
			mSelectedShopId = -1;
		} else
		{
			// map is not loaded yet.
			mSelectedShopId = shopid;
		}
	}

	void zoomToShop(Shop serviceToZoom)
	{
		Logger.i("Zooming to shop " + serviceToZoom.mName);

		boolean doselect = true;
		// A shop that is already active keeps its marker and popup, and only the camera moves.
		if (mActiveMarker != null)
		{
			if (mMarkerLookup.get(mActiveMarker) != serviceToZoom)
			{
				deselectShop(mActiveMarker);
			} else
				doselect = false;
		}
		if (doselect)
		{
			// This returns null if no marker maps to this shop object. Markers are compared by
			// identity against the current shop system.
			mActiveMarker = getMarkerForShop(serviceToZoom);
			selectShop(mActiveMarker);
			replacePopupToShop(serviceToZoom);
		}

		// Could do the zooming out and in after the popup animation, but doesnt look like much.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(serviceToZoom.mLatitude, serviceToZoom.mLongitude), 17.0f));
	}

	private Marker getMarkerForShop(Shop serviceToZoom)
	{
		for (Marker m : mMarkerLookup.keySet())
		{
			if (serviceToZoom == mMarkerLookup.get(m))
				return m;
		}
		return null;
	}

	void zoomToShopAndUser(@NonNull LatLng user, @NonNull LatLng shop)
	{
		// Mirror the shop around the user: user + (user - shop).
		// The user is then halfway between the shop and this point.
		// does not need to be precise.
		LatLng middle = new LatLng(
				user.latitude + (user.latitude - shop.latitude),
				user.longitude + (user.longitude - shop.longitude)
		);

		// And then create a bounds such that it contains the shop and the mirrored point,
		// which puts the user in the center.

		LatLngBounds.Builder bld = new LatLngBounds.Builder();
		// The builder widens the box to hold both points, so the order of the two points does not
		// matter.
		LatLngBounds bounds = bld.include(shop).include(middle).build();

		// Showing the user and the shop
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100)); // 100=padding
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		Logger.i("Markerclick");
		// Tapping the active marker is consumed, so the popup and camera stay as they are.
		if (marker.equals(mActiveMarker))
		{
			Logger.i("Zelfde marker weer geklikt, doe niks");
			// Clicked on active marker. Consume the event and make no action at all.
			return true;
		} else if (marker == mUserMarker)
		{
			// Returning false lets the map apply its default marker behavior.
			return false;
		}
		Shop svc = mMarkerLookup.get(marker);
		if (svc == null)
		{
			Logger.e("Geen shop bekend voor deze marker?");
			// consume the event
			return true;
		}

		if (mActiveMarker != null)
		{
			Shop old_shop = mMarkerLookup.get(mActiveMarker);
			// If the old marker has no shop, the click is consumed and nothing is selected.
			if (old_shop == null)
			{
				Logger.e("Kon oude shop niet vinden adhv oude marker");
				return true;
			}

			deselectShop(mActiveMarker);
		}

		Analytics.shopSelected(getActivity(), svc.mName + "_" + svc.mTown);

		mActiveMarker = marker;
		selectShop(mActiveMarker);
		replacePopupToShop(svc);

		// Consume the event, so the map does not take its default marker action.
		return true;
	}

	@Override
	public void onMapClick(LatLng latlng)
	{
		if (mPopupView == null)
		{
			return;
		}

		final ViewGroup holder = getView();

		final int width = mPopupView.getWidth();
		final ObjectAnimator anim = ObjectAnimator.ofFloat(mPopupView, "translationX", 0, -width);
		anim.setDuration(EXIT_DURATION);
		// mPopupView is cleared before the animation ends, so a second map click returns early.
		// updatePopupDistance and the context menu also treat the popup as gone straight away.
		final View fPopup = mPopupView; // keep a reference, mPopupView is cleared here
		mPopupView = null;
		anim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationEnd(Animator animator)
			{
				Logger.i("popup weghalen in onmapklik slideout animationend");
				holder.removeView(fPopup);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}

			@Override
			public void onAnimationStart(Animator animator)
			{

			}
		});
		anim.start();

		if (mActiveMarker != null)
		{
			deselectShop(mActiveMarker);
			mActiveMarker = null;
		}

	}

	void updatePopupDistance()
	{
		if (mPopupView == null)
			return;

		final TextView distanceView = mPopupView.findViewById(R.id.map_popup_distance);

		LatLng curpos = mBetterLocationHandler.getCurrentBestLatLng();
		if (curpos == null)
		{
			distanceView.setText("");
			return;
		}

		if (mActiveMarker == null)
		{
			distanceView.setText("");
			return;
		}
		Shop svc = mMarkerLookup.get(mActiveMarker);

		if (svc == null)
		{
			distanceView.setText("");
			return;
		}

		// The distance is cut down to whole meters before it is formatted. A value of 1234.9 m
		// shows as 1234.
		int distanceMeters = (int) Utils.getSlowDistance(svc.mLatitude, svc.mLongitude, curpos.latitude, curpos.longitude);
		String distanceText = Utils.getDistanceString(distanceMeters, mMeasurementSystem);
		distanceView.setText(distanceText);
	}

	private void selectShop(Marker m)
	{
		m.setIcon(mSelected);
		m.setZIndex(1.0f);
	}

	private void deselectShop(Marker m)
	{
		m.setIcon(mUnselected);
		m.setZIndex(0.0f);
	}

	void replacePopupToShop(final Shop svc)
	{
		final ViewGroup holder = getView();

		// The old popup has to be captured before mPopupView is replaced. The slide-out animation
		// and its removal from the holder act on this old reference.
		final View oldPopup = mPopupView;
		mPopupView = mInflater.inflate(R.layout.layout_map_popup, holder, false);
		registerForContextMenu(mPopupView);
		((TextView) mPopupView.findViewById(R.id.map_popup_shopname)).setText(svc.mName);
		((TextView) mPopupView.findViewById(R.id.map_popup_shopaddress)).setText(svc.mAddress);
		((TextView) mPopupView.findViewById(R.id.map_popup_shoptown)).setText(svc.mTown);
		Logger.i("NIEUWE popup in holder plakken in replacepopuptoshop. old = " + oldPopup);
		holder.addView(mPopupView);

		// keep a local reference to this popup for the click listener
		final View popupView = mPopupView;
		if (Utils.isExternalMapsAvailable(getActivity()))
		{
			popupView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The shop is stored in the tag only when clicked. onContextItemSelected reads
					// the shop from the tag of mPopupView, so a popup that was never clicked has
					// no tag and navigation does nothing.
					popupView.setTag(svc);
					popupView.showContextMenu();
				}
			});
		}

		if (oldPopup == null)
		{
			// If there is no old popup, just
			// slide this one in.
			mPopupView.measure(0, 0);
			int width = mPopupView.getMeasuredWidth();
			ObjectAnimator anim = ObjectAnimator.ofFloat(mPopupView, "translationX", -width, 0);
			anim.setDuration(ENTER_DURATION);
			anim.start();
			updatePopupDistance();
		} else
		{
			// Slide out animation for old popup,
			// and slide in for this (new) popup
			mPopupView.setVisibility(View.INVISIBLE);
			oldPopup.measure(0, 0);
			ObjectAnimator popupoutanim = ObjectAnimator.ofFloat(oldPopup, "translationX", 0, -oldPopup.getMeasuredWidth());
			popupoutanim.setDuration(EXIT_DURATION);
			popupoutanim.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationEnd(Animator animator)
				{
					Logger.i("remove oldpopup in animationend");
					holder.removeView(oldPopup);

					// By the time the animation ends, mPopupView may refer to a popup added later,
					// so the view that is shown is the current one, or be null when the popup was
					// closed meanwhile.
					if (mPopupView == null)
						return;
					mPopupView.setVisibility(View.VISIBLE);
					mPopupView.measure(0, 0);
					int width = mPopupView.getMeasuredWidth();
					ObjectAnimator anim = ObjectAnimator.ofFloat(mPopupView, "translationX", -width, 0);
					anim.setDuration(ENTER_DURATION);
					anim.start();
					updatePopupDistance();
				}

				@Override
				public void onAnimationCancel(Animator animator)
				{
					Logger.w("animationcancel dus prolly geen end");
				}

				@Override
				public void onAnimationRepeat(Animator animator)
				{

				}

				@Override
				public void onAnimationStart(Animator animator)
				{

				}
			});
			popupoutanim.start();
		}
	}

	@Override
	public void onPause()
	{
		// Listeners are attached only when permission exists, so they are removed under the same
		// condition.
		if (PermissionsUtils.getLackingPermissions(getActivity(), sLocationPermissions).length == 0)
		{
			removeAllLocationListeners();
		}
		mRefreshReceiver.unregister(getActivity().getApplicationContext());
		super.onPause();
	}

	@Override
	public void refreshReceived(Intent intent)
	{
		String action = intent.getAction();
		if (DownloadService.EXTRA_BROADCAST_SHOPLIST_UPDATE_CHANGED.equals(action))
		{
			// Shoplist was updated, remove the marker and infowindow if present.
			// We can always try to remove since activemarker and mpopup are
			// nullable and don't cause errors if null.

			if (!mMapLoaded)
			{
				Logger.w("Update intent received but map is not loaded yet");
				return;
			}
			Logger.i("Shoplist updated! Remove active and popup");
			// The old marker is about to be replaced. Its reference is dropped, and the popup that
			// points at its shop is removed with it.
			mActiveMarker = null;
			if (mPopupView != null)
			{
				ViewGroup mapFrag = getView();

				if (mapFrag != null)
				{
					// sanity check
					Logger.i("Remove popup in refreshReceived");
					// This only logs if the popup does not belong to this view. The removal runs
					// either way.
					if (mapFrag.indexOfChild(mPopupView) < 0)
						Logger.e("Dit is niet de goeie getView()");
					mapFrag.removeView(mPopupView);
				}

				mPopupView = null;
				Logger.i("mPopup is nu null");
			}

			if (mShopSystem != ShopListSingleton.getShopSystem())
			{
				Logger.e("set shopsystem in refresh");
				setShopSystem(ShopListSingleton.getShopSystem());
				Logger.w("Clear popup and active marker shit");
			}
		} else
		{
			Logger.w("refreshreceived but intent action \"" + action + "\" was not expected");
		}
	}

	private void setShopSystem(ShopSystem shopSystem)
	{
		mShopSystem = shopSystem;

		Logger.i("Set new shopsystem to " + shopSystem);

		// zorg dat we de services hebben
		fillWithShops();
	}

	private final HashMap<Marker, Shop> mMarkerLookup = new HashMap<>();
	private Marker mUserMarker;

	void fillWithShops()
	{
		// The markers are removed one by one and the lookup is cleared before mMap.clear(). This
		// keeps no stale Marker keys in the map.
		for (Marker x : mMarkerLookup.keySet())
		{
			x.remove();
		}
		mMarkerLookup.clear();

		// mMap.clear() also drops the user marker, so its reference is reset to null.
		mMap.clear();
		mUserMarker = null;

		Logger.i("Cleared markers");
		for (Shop svc : mShopSystem.mShops)
		{
			// Shop has generic marker options
			// for simple creation of the marker.
			MarkerOptions options = svc.getGenericMarkerOptions();
			options.icon(mUnselected);
			Marker m = mMap.addMarker(options);
			mMarkerLookup.put(m, svc);
		}

		// update camera and popup for the last known position
		onBetterLocationReceived(mBetterLocationHandler.getCurrentBestLocation());
	}

	@SuppressLint("MissingPermission")
	void attachLocationListener(String loc)
	{
		mLocationManager.requestLocationUpdates(loc,
				UPDATE_TIME,
				UPDATE_DISTANCE, this);
	}

	void removeAllLocationListeners()
	{
		mLocationManager.removeUpdates(this);
	}

	void attachLocationListenersToAllProviders()
	{
		// Only providers that are enabled at resume get listeners. A provider enabled later is not
		// picked up until the next resume.
		List<String> allprovs = mLocationManager.getProviders(true); // true=only enabled providers
		for (String prov : allprovs)
		{
			attachLocationListener(prov);
		}
	}

	Location getLastKnownLocations()
	{
		List<String> allprovs = mLocationManager.getProviders(true); // true=only enabled providers
		Location bestloc = null;
		// Starting at Long.MIN_VALUE means any fix with a time wins. The newest fix across all
		// providers is chosen, whatever its accuracy.
		long besttime = Long.MIN_VALUE;
		for (String prov : allprovs)
		{
			Location provloc = mLocationManager.getLastKnownLocation(prov);
			if (provloc != null)
			{
				long providertime = provloc.getTime();
				if (providertime > besttime)
				{
					bestloc = provloc;
					besttime = providertime;
				}
			}
		}

		if (bestloc != null)
			mBetterLocationHandler.receiveNewLocation(bestloc);
		return bestloc;
	}

	@Override
	public void onLocationChanged(Location locPar)
	{
		mBetterLocationHandler.receiveNewLocation(locPar);
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle b)
	{

	}

	@Override
	public void onProviderEnabled(String s)
	{

	}

	@Override
	public void onProviderDisabled(String s)
	{

	}

	private final BetterLocationHandler mBetterLocationHandler = new BetterLocationHandler(this);

	@Override
	public void onDestroyView()
	{
		// The wrapper is detached only when a popup exists. Without a popup, the wrapper keeps its
		// children and its fragment reference.
		if (mPopupView != null)
		{
			((ViewGroup) mPopupView.getParent()).removeView(mPopupView);

			mTouchView.setWrappedFragment(null);
			mTouchView.removeAllViews();
		}
		super.onDestroyView();
	}

	private static final int ITEM_NAVIGATE = 1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.popup_contextmenu_title);
		menu.add(0, ITEM_NAVIGATE, 0, R.string.popup_contextmenu_navigate_title);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The selection is still consumed when no popup or shop is present, so no other handler
		// acts on it.
		if (mPopupView == null)
			return true; // snapt niet wat er net is gebeurd, consumed dan maar

		// get the shop, ALWAYS from the view
		Shop shopFromView = (Shop) mPopupView.getTag();

		if (shopFromView == null)
			return true; // geen svc, consumed

		Analytics.startNavigation(getActivity(), shopFromView.mName + "_" + shopFromView.mTown);
		Intent intent = Utils.getSendToMapsIntent(shopFromView);
		startActivity(intent);

		return true;
	}

}
