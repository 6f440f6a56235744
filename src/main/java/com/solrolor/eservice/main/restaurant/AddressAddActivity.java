/*
 * Adds or edits a delivery address. When started with a serialized "address" extra, the form is
 * filled from it, and the stored address is split at its last comma into a street part and
 * remarks; otherwise an empty Address is used. The location picker reports its choice through
 * static Globalvariable fields, which onResume copies into mAddress. Saving copies the form into
 * mAddress, validates it and posts it. On success the caller receives the name, phone and combined
 * address.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.restaurant.baidu.Location;
import com.solrolor.eservice.main.restaurant.bean.Address;
import com.solrolor.eservice.main.restaurant.common.ActivityStartUtil;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

/**
 * 地址增加
 */
public class AddressAddActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etName;// 收货人
	private EditText etMobile;// 手机号码
	private TextView etAddr;// 地址
	private EditText etAddrDetail;
	/**
	 * Holds both the typed fields and the picker's location fields; after initData it is never
	 * null.
	 */
	private Address mAddress;
	private CheckBox cBoxSelect;// 是否设为默认地址


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		initHeadView();
		initData();
	}

	@Override
	protected void onResume() {
	
		// isChooseLocation works as a one-shot flag: the picked location is copied once, and the
		// flag is cleared so later resumes do not overwrite it. Longitude and latitude are turned
		// into strings, with latitude stored as dimension.
		if (Globalvariable.isChooseLocation == true) {
			if (true) {
				TextView tv = (TextView) findViewById(R.id.etAddr);
				tv.setText(Globalvariable.address);
			
				mAddress.setProvince(Globalvariable.province);
				mAddress.setCity(Globalvariable.city);
				mAddress.setRegion(Globalvariable.district);
				mAddress.setAddr(Globalvariable.address);
				mAddress.setLongitude(""+Globalvariable.longitude);
				mAddress.setDimension(""+Globalvariable.latitude);
				
				Globalvariable.isChooseLocation = false;
				
			}
			
			
		}
		super.onResume();
	}


	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		LinearLayout detailAddress=(LinearLayout)findViewById(R.id.detailAddress);
		detailAddress.setOnClickListener(this);
		
		etAddrDetail=(EditText)findViewById(R.id.etAddrDetail);
		
		cBoxSelect=(CheckBox)findViewById(R.id.cBoxSelect);

		etName = (EditText) findViewById(R.id.etName);

		etMobile = (EditText) findViewById(R.id.etMobile);

		etAddr = (TextView) findViewById(R.id.etAddr);

		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("新增地址");
		TextView tvTitleRight = (TextView) findViewById(R.id.title_right_text);
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setText("保存");
		tvTitleRight.setOnClickListener(this);
	}

	private void initData() {
		// initData must run after initHeadView because it writes into the views found there.
		mAddress = (Address) getIntent().getSerializableExtra("address");
		if (mAddress != null) {
			//收货人、手机号码
			etName.setText(mAddress.getName());
			etMobile.setText(mAddress.getMobile());
			//地址、详细地址
			String address=mAddress.getAddr();
			// Example: "Main St 5,Room 301" becomes addr "Main St 5" and remarks "Room 301". With
			// no comma, or a comma only at index 0, the address is left whole and remarks are not
			// changed.
			int st=address.lastIndexOf(",");
			if(st>0){
				String strRemarks=address.substring(st+1, address.length());
				address=address.substring(0, st);
				mAddress.setAddr(address);
				mAddress.setRemarks(strRemarks);
			}
			// The shown text joins province, city, region and street with no separators.
			etAddr.setText(mAddress.getProvince() + mAddress.getCity()
					+ mAddress.getRegion()  + mAddress.getAddr());
			etAddrDetail.setText(mAddress.getRemarks());

		} else {
			mAddress = new Address();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detailAddress:
			ActivityStartUtil.start(this, Location.class);
			break;
		case R.id.title_left_back:
			//返回
			finish();
			break;
		case R.id.title_right_text:
			//保存
			saveAddress();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Only name, mobile, remarks and the default flag ("1" or "0") come from the form. The address
	 * and region fields come only from initData or the picker.
	 */
	private void updateMAddressData(){
		mAddress.setName(etName.getText().toString());
		mAddress.setMobile(etMobile.getText().toString());
		mAddress.setRemarks(etAddrDetail.getText().toString());	
		if(cBoxSelect.isChecked()){
			mAddress.setDef_addr("1");
		}else{
			mAddress.setDef_addr("0");
		}
		
		
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: name, mobile, mobile format,
	 * street address, then remarks. A new address therefore needs a picker choice before it can be
	 * saved.
	 */
	private boolean isCanPost(){
		if (mAddress.getName().equals("")) {
			Toast.makeText(AddressAddActivity.this,"请填写收货人",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (mAddress.getMobile().equals("")) {
			Toast.makeText(AddressAddActivity.this,"请填写手机号码",
					Toast.LENGTH_LONG).show();
			return false;
		}
		
		if (!BasicTool.isCellphone(mAddress.getMobile())) {
			Toast.makeText(AddressAddActivity.this,"手机号码格式不对",
					Toast.LENGTH_LONG).show();
			return false;
		}
	
		if (mAddress.getAddr().equals("")) {
			Toast.makeText(AddressAddActivity.this, "请完善详细地址",
					Toast.LENGTH_LONG).show();
			return false;
		}
		
		if (mAddress.getRemarks().equals("")) {
			Toast.makeText(AddressAddActivity.this,"请填写补充信息",
					Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}

	private void updateAddress() {
	
	}

	private void saveAddresss() {
	
	}

	/**
	 * mAddress is updated first because isCanPost validates mAddress, not the views. addr_id is
	 * sent as well and is filled only when an existing address was passed in.
	 */
	private void saveAddress() {
		updateMAddressData();
		if (isCanPost()) {
			ConnectUtil.postRequest(this, "info/1234/userInfo/saveAddress",
					RequestParamUtils.saveAddress(AppSettingsFm.getNewMId(), mAddress.getName(), mAddress.getMobile(),
							mAddress.getAddr(), mAddress.getProvince(), mAddress.getCity(), mAddress.getRegion(), mAddress.getRemarks(), mAddress.getDef_addr(), mAddress.getAddr_id(), mAddress.getLongitude(), mAddress.getDimension()),
							new BaseAsnycResponse(this, "加载中", 0) {
						
						@Override
						public void onSuccess(String result) {
							Toast.makeText(AddressAddActivity.this,"保存成功",Toast.LENGTH_LONG).show();
							Intent intent=new Intent();
							intent.putExtra("name", mAddress.getName());
							intent.putExtra("phone", mAddress.getMobile());
							// The returned address joins addr and remarks directly, without the
							// comma that initData splits on.
							intent.putExtra("address", mAddress.getAddr()+mAddress.getRemarks());
							setResult(RESULT_OK, intent);
							finish();
							
						}
						
						@Override
						public void onFailure(String message) {
							Toast.makeText(AddressAddActivity.this,message,Toast.LENGTH_LONG).show();
							
						}
					});
		}
		
	}

}
