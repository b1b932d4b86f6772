/*
 * Finds the device's country, region and city once and passes them to saveLocation. init picks the
 * best enabled fine-accuracy provider. startLocation registers this object as a listener and, if a
 * cached fix exists, geocodes it at once; otherwise the first fix delivered to onLocationChanged
 * is geocoded. Each geocoding run gets a new thread and first unregisters the listener.
 */
package cn.calbefen.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.calbefen.middleware.LocationService;

import java.io.IOException;
import java.util.List;

/**
 * <p>ClassName: GetLocation</p>
 * <p>Description: 获取地理位置</p>
 * @see cn.calbefen.middleware.LocationService
 */
public class GetLocation extends LocationService implements
		LocationListener {
	
	private LocationManager locationManager;
	
	/**
	 * Null when no enabled provider meets the criteria, because getBestProvider is called with
	 * enabledOnly true. It is chosen once in init and never chosen again.
	 */
	private String bestProvider;
	
	private Geocoder geoCoder;

	@Override
	public void init(Context context) {
		this.context = context;

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		geoCoder = new Geocoder(context);

		buildLocationProvider();
		
	}
	
	private void buildLocationProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 找到最佳提供器
		bestProvider = locationManager.getBestProvider(criteria, true);
	}
	
	@Override
	public void startLocation() {
		// Without a provider nothing is registered, so no location is ever saved.
		if(TextUtils.isEmpty(bestProvider)) {
			return;
		}
		getLocation();
	}

	/**
	 * The request uses maximal time and distance thresholds, so in practice the listener reports
	 * only its first fix.
	 */
	private void getLocation() {
		// 绑定位置监听器
        locationManager.requestLocationUpdates(bestProvider, Long.MAX_VALUE, Float.MAX_VALUE, this);

        Location mLastLocation = locationManager.getLastKnownLocation(bestProvider);
        // With no cached fix the lookup runs once the listener gets its first fix.
        if (mLastLocation != null) {
            new Thread(new AddressParserTask(mLastLocation, geoCoder)).start(); // 启动解析地址线程
        }
	}

	/**
	 * Runs on its own thread so that the blocking Geocoder lookup stays off the caller's thread.
	 */
	class AddressParserTask implements Runnable {
        private Location mLastLocation;
        private Geocoder mGeocoder;

        public AddressParserTask(Location lastLocation, Geocoder geoCoder) {
            this.mLastLocation = lastLocation;
            this.mGeocoder = geoCoder;
        }

        @Override
        public void run() {
            // One fix is enough: the listener is removed whatever the lookup gives.
            locationManager.removeUpdates(GetLocation.this);
            if (mGeocoder == null || mLastLocation == null) {
                return;
            }
            if (!Geocoder.isPresent()) {
                return;
            }
            try {
                List<Address> addresses = mGeocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
                // Only the first match is used; an empty list or an IOException leaves no location
                // saved.
                if(addresses.size() > 0){
                    Address address = addresses.get(0);
                    saveLocation(address.getCountryName(), address.getAdminArea(), address.getLocality());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onLocationChanged(Location location) {
		// A fix that arrives before an earlier task has removed the listener starts a second task,
		// so saveLocation can run twice.
		new Thread(new AddressParserTask(location, geoCoder)).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
