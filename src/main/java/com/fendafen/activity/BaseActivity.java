package com.fendafen.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fendafen.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Holds the province, city and district data of the region picker, read from the .xls assets.
 */
public class BaseActivity extends Activity {
	/** 省 → 市 **/
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 市 → 区 **/
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 区 → 邮编 **/
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.mProvinceList.isEmpty()) {
			readSheet("province.xls", Constants.mProvinceList);
			readSheet("city.xls", Constants.mCityLists);
			readSheet("district.xls", Constants.mAreaLists);
		}
	}

	/**
	 * One map per row of the first sheet, keyed by its header row.
	 */
	private void readSheet(String fileName, ArrayList<HashMap<String, Object>> list) {
		try {
			Workbook book = Workbook.getWorkbook(getAssets().open(fileName));
			Sheet sheet = book.getSheet(0);
			for (int i = 1; i < sheet.getRows(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < sheet.getColumns(); j++) {
					map.put(sheet.getCell(j, 0).getContents(), sheet.getCell(j, i).getContents());
				}
				list.add(map);
			}
			book.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the rows by their id columns: each province's cities, each city's districts and each
	 * district's zip code.
	 */
	protected void initProvinceDatas() {
		for (HashMap<String, Object> province : Constants.mProvinceList) {
			ArrayList<String> cities = new ArrayList<String>();
			for (HashMap<String, Object> city : Constants.mCityLists) {
				if (!city.get("Provinceid").equals(province.get("Provinceid"))) {
					continue;
				}
				cities.add(city.get("Cityname").toString());
				ArrayList<String> areas = new ArrayList<String>();
				for (HashMap<String, Object> area : Constants.mAreaLists) {
					if (area.get("Cityid").equals(city.get("Cityid"))) {
						areas.add(area.get("Areaname").toString());
						mZipcodeDatasMap.put(area.get("Areaname").toString(), area.get("Zipcode").toString());
					}
				}
				mDistrictDatasMap.put(city.get("Cityname").toString(), areas.toArray(new String[0]));
			}
			mCitisDatasMap.put(province.get("Provincename").toString(), cities.toArray(new String[0]));
		}
	}
}
