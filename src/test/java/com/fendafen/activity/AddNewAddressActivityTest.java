/*
 * Robolectric tests of the new-address page. They cover the three region wheels that follow the
 * province, city and district data, the confirm button that checks the fields and sets the region,
 * and save, which sends the address and opens the address list. Each test builds a fresh page, and
 * the signed-in id that a test sets is cleared afterwards. Save waits for the server's answer, so
 * those tests wait for the result instead of asserting at once.
 */
package com.fendafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendafen.common.Constants;
import com.fendafen.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddNewAddressActivityTest {

	private AddNewAddressActivity mActivity;

	@Before
	public void open() {
		mActivity = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
	}

	@After
	public void signOut() {
		// Constants.mId is static and outlives the page, so clearing it keeps one test's sign-in
		// out of the next test.
		Constants.mId = "";
	}

	private WheelView wheel(int id) {
		return mActivity.findViewById(id);
	}

	/**
	 * Fills every field but the region, with a fixed phone, zip code and street; the name varies
	 * so that a test can leave it empty.
	 */
	private void fill(String name) {
		((EditText) mActivity.findViewById(R.id.consignee_name)).setText(name);
		((EditText) mActivity.findViewById(R.id.consignee_phone)).setText("13700000000");
		((EditText) mActivity.findViewById(R.id.consignee_postal_code)).setText("310013");
		((EditText) mActivity.findViewById(R.id.consignee_detailed_address)).setText("文三路 8号");
	}

	/** 浙江省 杭州市 西湖区 */
	private void chooseRegion() {
		// Setting the province resets the city and district wheels to item 0, so the district is
		// set after the province, and the city stays on its first item.
		mActivity.findViewById(R.id.consignee_provincial_urban_areas_edit).performClick();
		wheel(R.id.new_address_province).setCurrentItem(1);
		wheel(R.id.new_address_district).setCurrentItem(1);
		mActivity.findViewById(R.id.chose_city_btn).performClick();
	}

	@Test
	public void wheelsFollowTheRegionData() {
		// The lower wheels start on the first province's first city.
		assertArrayEquals(new String[] { "广东省", "浙江省", "江苏省" }, wheel(R.id.new_address_province).getDisplayedValues());
		assertArrayEquals(new String[] { "广州市", "深圳市" }, wheel(R.id.new_address_city).getDisplayedValues());
		assertArrayEquals(new String[] { "越秀区", "天河区" }, wheel(R.id.new_address_district).getDisplayedValues());
		// The district is moved first so that the province change below can be seen to put it back
		// to item 0.
		wheel(R.id.new_address_district).setCurrentItem(1);
		wheel(R.id.new_address_province).setCurrentItem(2);
		assertArrayEquals(new String[] { "南京市", "苏州市" }, wheel(R.id.new_address_city).getDisplayedValues());
		assertArrayEquals(new String[] { "玄武区", "鼓楼区" }, wheel(R.id.new_address_district).getDisplayedValues());
		assertEquals(0, wheel(R.id.new_address_district).getCurrentItem());
		// Changing only the city also refreshes the district wheel.
		wheel(R.id.new_address_city).setCurrentItem(1);
		assertArrayEquals(new String[] { "姑苏区", "吴中区" }, wheel(R.id.new_address_district).getDisplayedValues());
	}

	@Test
	public void confirmWarnsOfAnEmptyFieldAndSetsTheRegion() {
		View wheels = mActivity.findViewById(R.id.new_address_wheel_layout);
		// The wheels stay hidden until the region field is tapped.
		assertEquals(View.GONE, wheels.getVisibility());
		mActivity.findViewById(R.id.consignee_provincial_urban_areas_edit).performClick();
		assertEquals(View.VISIBLE, wheels.getVisibility());
		mActivity.findViewById(R.id.chose_city_btn).performClick();
		// Confirm checks the fields before the region, so an empty form warns about the name
		// first.
		assertEquals("收货人不能为空！", ShadowToast.getTextOfLatestToast());
		fill("王五");
		((EditText) mActivity.findViewById(R.id.consignee_postal_code)).setText("");
		mActivity.findViewById(R.id.chose_city_btn).performClick();
		assertEquals("邮编不能为空！", ShadowToast.getTextOfLatestToast());

		// no wheel turned: the region that the wheels show
		fill("王五");
		mActivity.findViewById(R.id.chose_city_btn).performClick();
		assertEquals("广东省 广州市 越秀区",
				((TextView) mActivity.findViewById(R.id.consignee_provincial_urban_areas_edit)).getText().toString());
		// areaId is a private field read by reflection; the untouched wheels still give an id.
		assertEquals("1972", ReflectionHelpers.getField(mActivity, "areaId"));

		fill("王五");
		chooseRegion();
		assertEquals("浙江省 杭州市 西湖区",
				((TextView) mActivity.findViewById(R.id.consignee_provincial_urban_areas_edit)).getText().toString());
		assertEquals(View.GONE, wheels.getVisibility());
		// The read*File lookups turn each region name into the id that the page keeps for it.
		assertEquals("11", mActivity.readProvinceFile("浙江省"));
		assertEquals("107", mActivity.readCityFile("杭州市"));
		assertEquals("1073", mActivity.readDistrictFile("西湖区"));
	}

	@Test
	public void saveSendsTheAddressAndOpensTheList() throws Exception {
		// A unique id per run keeps addresses saved by earlier runs out of the list that is
		// checked below.
		Constants.mId = "save" + System.nanoTime();
		fill("王五");
		chooseRegion();
		mActivity.findViewById(R.id.add_new_address_save_btn).performClick();
		// The page finishes only once the save has an answer, so the test waits for that.
		Waits.until(mActivity::isFinishing);
		assertEquals("地址保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(AddressManagementActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// The list is opened signed in, as in the list tests, and onLine is set back to 0 at the
		// end.
		Constants.onLine = 1;
		AddressManagementActivity list = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
		// The new row is found by waiting until its detail text view exists.
		Waits.until(() -> list.findViewById(R.id.address_manage_detail_text) != null);
		assertEquals("文三路 8号", ((TextView) list.findViewById(R.id.address_manage_detail_text)).getText().toString());
		Constants.onLine = 0;
	}

	@Test
	public void refusedSaveToastsFailure() throws Exception {
		fill("");
		mActivity.findViewById(R.id.add_new_address_save_btn).performClick();
		assertEquals("收货人不能为空！", ShadowToast.getTextOfLatestToast());
		// no region confirmed: nothing is sent
		fill("王五");
		mActivity.findViewById(R.id.add_new_address_save_btn).performClick();
		// The region check comes after the name check.
		assertEquals("城市区域不正确！", ShadowToast.getTextOfLatestToast());
		chooseRegion();
		// signed out: no user id, which the server refuses
		mActivity.findViewById(R.id.add_new_address_save_btn).performClick();
		Waits.until(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addressManagerOpensTheListAndBackCloses() {
		// Opening the list also finishes this page.
		mActivity.findViewById(R.id.add_new_address_manager_text).performClick();
		assertEquals(AddressManagementActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
		// A second page is built because the first one is already finishing.
		AddNewAddressActivity other = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		other.findViewById(R.id.add_new_address_back_info_image).performClick();
		assertTrue(other.isFinishing());
	}
}
