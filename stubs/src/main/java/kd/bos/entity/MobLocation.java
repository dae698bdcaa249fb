// Stand-in for the host platform's mobile device location.
package kd.bos.entity;

import java.io.Serializable;

public class MobLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String longitude;
	private String latitude;
	private long cityId;
	private String cityName;
	private String address;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
