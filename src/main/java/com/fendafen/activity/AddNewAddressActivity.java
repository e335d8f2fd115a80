/*
 * Adds a delivery address through a form with three linked wheels for province, city and district.
 * Picking a province refills the city wheel, and picking a city refills the district wheel. The
 * chosen names are kept in mProvinceStr, mCityStr and mDistrictStr. When the region is confirmed,
 * each name is looked up in a bundled spreadsheet to get its code. On save, a background thread
 * sends the name, phone, street address and district code as a GET request. The handler then shows
 * the result and opens address management on success.
 */
package com.fendafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendafen.application.ExitApplication;
import com.fendafen.common.Constants;
import com.fendafen.http.ReadJson;
import com.fendafen.widget.OnWheelChangedListener;
import com.fendafen.widget.WheelView;
import com.fendafen.widget.adapter.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import jxl.Sheet;
import jxl.Workbook;

public class AddNewAddressActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {
	/** 选择省市区控件 **/
	private WheelView mViewProvince; // 省
	private WheelView mViewCity; // 市
	private WheelView mViewDistrict; // 区
	private LinearLayout mChoseLayout;
	private TextView mProvinceText;
	/**
	 * The last confirmed province, city and district names, copied from mProvinceStr, mCityStr and
	 * mDistrictStr each time the confirm button is pressed.
	 */
	private String area,city,province;
	private String[] mProvinces;
	private String[] mCitys;
	private String[] mAreas;
	private Button mSaveBtn;
	private RelativeLayout mHeadLayout;
	private ImageView mBackImage;
	private TextView mAddressManager;                     //地址管理按钮
	private EditText mUserName;                         //用户姓名
	private EditText mUserPhone;                         //用户手机或电话  
	private EditText mZipCode;                               //用户邮编 
	private EditText mUserAddress;                       //用户地址
	private String mProvinceStr;                           // 用户所在省
	private String mCityStr;                              // 用户所在城市
	/**
	 * Starts empty and is changed only in onChanged when the district wheel itself moves;
	 * updateCities and updateAreas reset the district wheel to item 0 but leave this value as it
	 * was.
	 */
	private String mDistrictStr="";                               //用户所在地区
	private Button mConfirmProvinceBtn;
	/**
	 * Codes found in the spreadsheets on confirm. areaId is the district code that the save
	 * request sends as cityid, and yf holds the cell to the right of the matched province name.
	 */
	private String yf,provinceId,cityId,areaId;   //放代码的所在省市区
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_address_layout);
		ExitApplication.getInstance().addActivity(this);// 批量销毁需要的代码
		ExitApplication.getInstance().addAddressActivity(this);
		// The order matters: init must find the views before setListener attaches to the wheels,
		// and setResources must fill mProvinces before setData, because updateCities indexes that
		// array by the wheel position.
		init(); // 初始化
		setResources(); // 各种资源
		setListener(); // 监听器初始化
		setData(); // 各选择控件数据初始化
	}

	/**
	 * 初始化
	 */
	private void init() {
		mViewProvince = (WheelView) findViewById(R.id.new_address_province);
		mViewCity = (WheelView) findViewById(R.id.new_address_city);
		mViewDistrict = (WheelView) findViewById(R.id.new_address_district);
		mProvinceText=(TextView)findViewById(R.id.consignee_provincial_urban_areas_edit);
		mChoseLayout=(LinearLayout)findViewById(R.id.new_address_wheel_layout);
		mSaveBtn=(Button)findViewById(R.id.add_new_address_save_btn);
		mUserName=(EditText)findViewById(R.id.consignee_name);
		mUserPhone=(EditText)findViewById(R.id.consignee_phone);
		mZipCode=(EditText)findViewById(R.id.consignee_postal_code);
		mUserAddress=(EditText)findViewById(R.id.consignee_detailed_address);
		mHeadLayout=(RelativeLayout)findViewById(R.id.title_add_new_address_id);
		mBackImage=(ImageView)mHeadLayout.findViewById(R.id.add_new_address_back_info_image);
		mAddressManager=(TextView)mHeadLayout.findViewById(R.id.add_new_address_manager_text);
		mConfirmProvinceBtn=(Button)findViewById(R.id.chose_city_btn);
		mConfirmProvinceBtn.setOnClickListener(this);
		mProvinceText.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
		mAddressManager.setOnClickListener(this);
	}

	/**
	 * 处理各种资源
	 */
	private void setResources() {
		// Copies the display names out of the shared Constants lists into plain arrays, reading
		// the keys "Provincename", "Cityname" and "Areaname". An entry that lacks its key makes
		// toString throw. Only mProvinces feeds a wheel here.
		mProvinces=new String[Constants.mProvinceList.size()];
		mCitys=new String[Constants.mCityLists.size()];
		mAreas=new String[Constants.mAreaLists.size()];
		for (int i = 0; i < mProvinces.length; i++) {
			mProvinces[i] = Constants.mProvinceList.get(i).get("Provincename")
					.toString();
		}
		for (int i = 0; i < mCitys.length; i++) {
			mCitys[i] = Constants.mCityLists.get(i).get("Cityname")
					.toString();
		}
		for (int i = 0; i < mAreas.length; i++) {
			mAreas[i] = Constants.mAreaLists.get(i).get("Areaname")
					.toString();
		}
		
	}
	

	/**
	 * 监听器初始化
	 */
	private void setListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * 各选择控件数据初始化
	 */
	private void setData() {
		// initProvinceDatas runs first because updateCities and updateAreas read mCitisDatasMap
		// and mDistrictDatasMap. updateCities already ends by calling updateAreas, so the district
		// wheel is built twice on start.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinces));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	/**
	 * 滚轮变化时更新省市区
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// 省
		if (wheel == mViewProvince) {
			// A province change cascades: it refills the city wheel, and that in turn refills the
			// district wheel.
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// newValue indexes the district array of the current city. The zip code is then looked
			// up by the district name, not by its position.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];		
			mDistrictStr=mCurrentDistrictName;
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * 改变区县
	 */
	private void updateAreas() {
		// Reads the city wheel position and maps it through the current province's city array to
		// get the city name. Because of this, mCurrentProviceName must already be set, which
		// updateCities does before calling here.
		int pCurrent = mViewCity.getCurrentItem();
		 mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		mCityStr=mCurrentCityName;
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		// A city with no entry still gets a single blank row, so the district wheel never gets an
		// empty adapter.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict
				.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 改变市
	 */
	private void updateCities() {
		// Example: if the province wheel is at position 2, mProvinces[2] becomes the current
		// province. Its city array is loaded, the city wheel goes back to its first row, and the
		// districts follow.
		int pCurrent = mViewProvince.getCurrentItem();
		 mCurrentProviceName = mProvinces[pCurrent];
		 mProvinceStr=mCurrentProviceName;
		String[] cities = mCitisDatasMap.get( mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Moving back to row 0 keeps the city index valid for the new, possibly shorter, city
		// array before updateAreas reads it.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	@Override
	public void onClick(View v) {
		// The intent is built for every click but is only used by the address-manager case.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.consignee_provincial_urban_areas_edit:
			mChoseLayout.setVisibility(View.VISIBLE);
			break;
		// Checks run in order and only the first failure is shown. The zip code is not checked
		// here, and the region must have been confirmed so that areaId holds a non-empty code.
		case R.id.add_new_address_save_btn:
			if (mUserName.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "收货人不能为空！", Toast.LENGTH_SHORT).show();
			} else if (mUserPhone.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "联系人不能为空！", Toast.LENGTH_SHORT).show();
			} else if (mUserAddress.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "收获地址不能为空！", Toast.LENGTH_SHORT).show();
			} else if (areaId == null || areaId.equals("")) {
				Toast.makeText(getApplicationContext(), "城市区域不正确！", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(addressRun).start();
			}
			break;
		// These nested checks only show a toast. The code lookups, field copies and label update
		// below run whether or not the checks pass.
		case R.id.chose_city_btn:
				if(!mUserName.getText().toString().equals("")){
					if(!mUserPhone.getText().toString().equals("")){
						if(!mZipCode.getText().toString().equals("")){							
							// The region label must be longer than three characters before the
							// street address is checked.
							if(mProvinceText.getText().toString().length()>3){	
							if(mUserAddress.getText().toString().equals("")){
								Toast.makeText(getApplicationContext(), "收获地址不能为空！", Toast.LENGTH_SHORT).show();
							}
							}else {
								Toast.makeText(getApplicationContext(), "城市区域不正确！", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(getApplicationContext(), "邮编不能为空！", Toast.LENGTH_SHORT).show();
						}			
					}else {
						Toast.makeText(getApplicationContext(), "联系人不能为空！", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplicationContext(), "收货人不能为空！", Toast.LENGTH_SHORT).show();
				}
			    // Each lookup opens and scans a whole spreadsheet on the UI thread. The province
			    // lookup also sets yf.
			    provinceId=readProvinceFile(mProvinceStr);
			    cityId=readCityFile(mCityStr);
			    areaId=readDistrictFile(mDistrictStr);
				Log.i("city", provinceId+"=====1====="+cityId+"========1======"+areaId);
				province=mProvinceStr;
				city=mCityStr;
				area=mDistrictStr;
				// The label shows the three names separated by spaces, and the wheel panel is
				// hidden again.
				mProvinceText.setText(mProvinceStr+" "+mCityStr+" "+mDistrictStr);
				mChoseLayout.setVisibility(View.GONE);
			break;
		case R.id.add_new_address_back_info_image:
			finish();
			break;
		// There is no break after finish, so control falls into default, which only breaks.
		case R.id.add_new_address_manager_text:
			intent.setClass(getApplicationContext(), AddressManagementActivity.class);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}

	 /**
	  * Runs off the UI thread and reports back only through handler messages: 0 for success, 1 for
	  * failure.
	  */
	 Runnable  addressRun=new  Runnable() { 
		 	
		@Override
		public void run() {
			try {
				// The text fields are URL-encoded as UTF-8 so that Chinese characters and spaces
				// survive in the query string. areaId and Constants.mId are appended as they are.
				String address = URLEncoder.encode(mUserAddress.getText().toString(), "UTF-8");
				String realname = URLEncoder.encode(mUserName.getText().toString(), "UTF-8");
				String mobile = URLEncoder.encode(mUserPhone.getText().toString(), "UTF-8");
				String url="http://api.shop.example/api/buyaddress/postAddBuyaddress?address="+address+
						"&realname="+realname+
						"&mobile="+mobile+
						"&cityid="+areaId+
						"&userid="+Constants.mId;
			    String res="";
			try {
				res = ReadJson.readParse(url);
				// The server reply must be exactly "1" to count as saved; any other text is
				// treated as a failure.
				if(res.equals("1")){
					handler.sendEmptyMessageDelayed(0, 0);
				}else {
					handler.sendEmptyMessageDelayed(1, 0);
				}
				Log.i("code", res+"===========res新增收获地址==============");	
			} catch (IOException e) {
				e.printStackTrace();
				// A network IOException also reports failure, so the user still sees a toast.
				handler.sendEmptyMessageDelayed(1, 0);
			}	 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The Handler is created with the activity, so it is bound to the thread that builds the
	 * activity. The toasts and navigation therefore run there, not on the worker thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Intent intent=new Intent();
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "地址保存成功！", Toast.LENGTH_SHORT).show();	
				intent.setClass(getApplicationContext(), AddressManagementActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * Scans every cell of the first sheet in the assets file province.xls for an exact match of
	 * the name. It returns the cell to the left of the match and stores the cell to the right in
	 * yf. If several cells match, the last one wins. If nothing matches or the file can't be read
	 * before a match, it returns "".
	 */
	public String readProvinceFile(String province) {   
	   	final String fileName = "province.xls";   
	     String pro="";
	   		try (InputStream in = this.getResources().getAssets().open(fileName)) {   
	   			   	            
	   			Workbook book = Workbook.getWorkbook(in);   
	   			//获得第一个工作表对象   
	   			Sheet sheet = book.getSheet(0);      
	   			int Rows = sheet.getRows();   
	   			int Cols = sheet.getColumns();   
	   			for (int i = 0; i < Rows; i++) {   
	   			 
					for (int j = 0; j < Cols; j++) {
						// Example: if a row holds code, name and extra in columns A, B and C, a
						// match in column B returns column A's text and puts column C's text into
						// yf.
						if (sheet.getCell(j, i).getContents().equals(province)) {
							Log.i("pro", sheet.getCell(j, i).getContents()+"===="+sheet.getCell(j-1, i).getContents());
							pro=sheet.getCell(j-1, i).getContents();
							yf=sheet.getCell(j+1, i).getContents();
						 }   
	   			 
	   			}   
	   			}   
	   			// book.close is reached only when the scan finishes without an exception. The
	   			// asset stream is closed by try-with-resources either way.
	   			book.close();   
	   		} catch (Exception e) {
	   			System.out.println(e);   
	   		}   
	  
		return pro;	
	}
	
	/**
	 * Works like readProvinceFile on city.xls: it returns the cell left of the last exact match,
	 * or "" if there is none, and doesn't touch yf.
	 */
	public String readCityFile(String city) {   
		   	final String fileName = "city.xls";   
		     String cit="";
		   		try (InputStream in = this.getResources().getAssets().open(fileName)) {   
		   			   	            
		   			Workbook book = Workbook.getWorkbook(in);   
		   			//获得第一个工作表对象   
		   			Sheet sheet = book.getSheet(0);      
		   			int Rows = sheet.getRows();   
		   			int Cols = sheet.getColumns();   
		   			for (int i = 0; i < Rows; i++) {   
		   			 
						for (int j = 0; j < Cols; j++) {
							if (sheet.getCell(j, i).getContents().equals(city)) {
								Log.i("city", sheet.getCell(j, i).getContents()+"===="+sheet.getCell(j-1, i).getContents());
								cit=sheet.getCell(j-1, i).getContents();
							 }   
		   			 
		   			}   
		   			}   
		   			book.close();   
		   		} catch (Exception e) {
		   			System.out.println(e);   
		   		}   
		  
			return cit;	
		}
	
	/**
	 * Works the same way on district.xls. Its result becomes areaId, which gates saving and is
	 * sent as cityid.
	 */
	public String readDistrictFile(String district) {   
		   	final String fileName = "district.xls";   
		     String dis="";
		   		try (InputStream in = this.getResources().getAssets().open(fileName)) {   
		   			   	            
		   			Workbook book = Workbook.getWorkbook(in);   
		   			//获得第一个工作表对象   
		   			Sheet sheet = book.getSheet(0);      
		   			int Rows = sheet.getRows();   
		   			int Cols = sheet.getColumns();   
		   			for (int i = 0; i < Rows; i++) {   
		   			 
						for (int j = 0; j < Cols; j++) {
							if (sheet.getCell(j, i).getContents().equals(district)) { 
								Log.i("district", sheet.getCell(j, i).getContents()+"===="+sheet.getCell(j-1, i).getContents());
								dis=sheet.getCell(j-1, i).getContents();
							 }   
		   			 
		   			}   
		   			}   
		   			book.close();   
		   		} catch (Exception e) {
		   			System.out.println(e);   
		   		}   
		  
			return dis;	
		}
		
		/**
		 * A plain holder for one address record, with a getter and setter per field. Because it is
		 * a non-static inner class, every instance needs an enclosing activity.
		 */
		public class Address{			
			private int id;	
			private String name;
			private String phone;
			private String zipCode;
			private String city;
			private String address;
			
			public int getId() {
				return id;
			}
			public void setId(int id) {
				this.id = id;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getPhone() {
				return phone;
			}
			public void setPhone(String phone) {
				this.phone = phone;
			}
			public String getZipCode() {
				return zipCode;
			}
			public void setZipCode(String zipCode) {
				this.zipCode = zipCode;
			}
			public String getCity() {
				return city;
			}
			public void setCity(String city) {
				this.city = city;
			}
			public String getAddress() {
				return address;
			}
			public void setAddress(String address) {
				this.address = address;
			}						
		}		
}
