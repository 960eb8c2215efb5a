/*
 * Decodes a 34-byte data packet into air-quality readings (status, PM2.5, PM10, temperature unit,
 * temperature, humidity, recording time) and keeps them as a LitePal-mapped object with a getter
 * and setter per field. The parsing constructor fills the fields in one pass and derives aqi and
 * time_created from the decoded values. compareTo orders instances by time_created.
 */
package com.norribex.bluetooth.obj;

import com.norribex.util.AqiUtil;
import com.norribex.util.ToolUtil;

import org.litepal.annotation.Column;

/**
 * 接收到的数据对象
 */
public class DataObj extends BaseLeyuDataObj implements Comparable<DataObj>  {


	/**
	 * Not read from the packet: the parsing constructor computes it from pm2p5 and pm10, so later
	 * pm2p5 or pm10 setter calls leave it unchanged.
	 */
	private int aqi;
	/***
	 * 固件 1 无线指式仪
	 */
	private int solid;
	/***
	 * PM2.5
	 *ug/m³
	 */
	private int pm2p5;
	/***
	 * PM10
	 * ug/m³
	 */
	private int pm10;
	/***
	 * 单位 0：OFF 1：℃ 2：℉

	 */
	private int t_unit;
	/***
	 * 温度 ℃/℉
	 */
	private float temperature;
	/***
	 * 湿度 %Rh
	 */
	private float humidity;


	/**
	 * 记录时间 时间戳
	 */
	private long time_created;

	/**
	 * 时间格式的保存
	 */
	private String date;
	/***
	 * 1，已上传
	 * 0 未上传
	 */
	private int flag;

	/**
	 * 状态值
	 */
	@Column(ignore = true)
	private int statusCode;


	public DataObj() {
	}

	public DataObj(byte[] recData) {
		// A null array or any length other than 34 leaves every field at its default and the data
		// mode unset.
		if (recData != null && recData.length == 34) {
			setDataObjMode(DataObjMode.DataMode);
			// sn is the read offset. Status is byte 2, solid byte 5, PM2.5 bytes 6-9, PM10 10-13,
			// unit 14, temperature 15-16, humidity 17-18, then year to minute at 20-24; bytes 0-1,
			// 3-4 and 19 are skipped.
			int sn = 0;
			sn += 2;
			//状态值
			statusCode = recData[sn]&0xff;
			sn += 3;
			//固件 1 无线指式仪
			solid = recData[sn] & 0xff;
			sn += 1;


			//PM2.5 ug/m³
			int a = recData[sn] & 0xff;
			int b = recData[sn + 1] & 0xff;
			int c = recData[sn + 2] & 0xff;
			int d = recData[sn + 3] & 0xff;
			// Big-endian 32-bit value: bytes 00 00 01 2C give 1*256 + 44 = 300.
			pm2p5 = a * 256 * 256 * 256 + b * 256 * 256 + c * 256 + d;

			sn+=4;
			//PM10 ug/m³
			int a1 = recData[sn] & 0xff;
			int b1 = recData[sn + 1] & 0xff;
			int c1 = recData[sn + 2] & 0xff;
			int d1 = recData[sn + 3] & 0xff;
			pm10 = a1 * 256 * 256 * 256 + b1 * 256 * 256 + c1 * 256 + d1;
			sn += 4;
			//单位 |0:OFF |1:℃ |2:℉
			t_unit = recData[sn] & 0xff;

			sn += 1;
			//温度 ℃/℉
			int ta = recData[sn] & 0xff;
			int tb = recData[sn + 1] & 0xff;
			// Two big-endian bytes in tenths: 0x01, 0x05 give 261, stored as 26.1 in the unit
			// named by t_unit; humidity below is encoded the same way.
			temperature = (ta * 256 + tb) * 1.0f / 10;
			sn += 2;
			//湿度 %Rh
			int ha = recData[sn] & 0xff;
			int hb = recData[sn + 1] & 0xff;
			humidity = (ha * 256 + hb) * 1.0f / 10;
			sn += 3;
			//年
			int year = recData[sn] & 0xff;
			sn++;
			//月
			int month = recData[sn] & 0xff;
			sn++;
			//日
			int day = recData[sn] & 0xff;
			sn++;
			//时
			int hour = recData[sn] & 0xff;

			sn++;
			//分
			int minu = recData[sn] & 0xff;

			// The packet holds the year as an offset from 2000.
			year = 2000 + year;

			// Single-digit parts get a leading zero, so the string always has the yyyy-MM-dd HH:mm
			// shape; month 3 and minute 5 become 03 and 05. time_created is parsed back from this
			// string.
			date = year + "-" + (month >= 10 ? month : "0" + month)
					+ "-" + (day >= 10 ? day : "0" + day)
					+ " " + (hour >= 10 ? hour : "0" + hour)
					+ ":" + (minu >= 10 ? minu : "0" + minu);
			time_created = ToolUtil.getLongTime(date);


			aqi = AqiUtil.getAqi(pm2p5, pm10);



		}


	}


	public int getAqi() {
		return aqi;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}

	public int getSolid() {
		return solid;
	}

	public void setSolid(int solid) {
		this.solid = solid;
	}

	public int getPm2p5() {
		return pm2p5;
	}

	public void setPm2p5(int pm2p5) {
		this.pm2p5 = pm2p5;
	}

	public int getPm10() {
		return pm10;
	}

	public void setPm10(int pm10) {
		this.pm10 = pm10;
	}

	public int getT_unit() {
		return t_unit;
	}

	public void setT_unit(int t_unit) {
		this.t_unit = t_unit;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public float getHumidity() {
		return humidity;
	}

	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}

	public long getTime_created() {
		return time_created;
	}

	public void setTime_created(long time_created) {
		this.time_created = time_created;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "DataObj{" +
				"aqi=" + aqi +
				", solid=" + solid +
				", pm2p5=" + pm2p5 +
				", pm10=" + pm10 +
				", t_unit=" + t_unit +
				", temperature=" + temperature +
				", humidity=" + humidity +
				", time_created='" + time_created + '\'' +
				", statusCode=" + statusCode +
				'}';
	}

	@Override
	public int compareTo(DataObj o) {
		// Orders by recording time: the difference of the two time_created values, cast to int, is
		// negative when this reading is earlier.
		return (int) (this.time_created - o.getTime_created());
	}
}
