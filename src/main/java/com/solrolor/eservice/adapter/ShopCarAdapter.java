/*
 * Backs a shopping-cart list in which each row is one shop, with that shop's products inflated
 * into a nested LinearLayout. Selection and edit flags on the ShopCar and ShopCarProduct beans use
 * 1 for on and 2 for off, and the click listeners change them. Each listener then calls
 * notifyDataSetChanged, which redraws the rows and reruns initTotal. initTotal recomputes the
 * selected count and price, the select-all box and the public selectSkuIds and selectedProducts
 * payloads. Deletions and quantity changes are also written to the LitePal database on background
 * threads, and the list and footer views are shared with the caller.
 */
package com.solrolor.eservice.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.bean.ShopCar;
import com.solrolor.eservice.bean.ShopCarProduct;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ShopCarAdapter extends BaseAdapter {
	private List<ShopCar> list;
	private Context context;
	private CheckBox cBoxSelectAll;
	private TextView tvTotalMoney;
	private TextView tvSubmit;
	private RelativeLayout emptyLayout;
	private LinearLayout unemptyLayout;
	/**
	 * Sum of num over every product counted as selected, rebuilt on each initTotal.
	 */
	public int totalCount;
	/**
	 * Running total kept as a string and built only through Arith, starting from "0".
	 */
	public String totalPrice;
	/**
	 * One map per selected product holding skuId and number, public so the caller can read it when
	 * submitting.
	 */
	public List<Map<String, Object>> selectSkuIds;
	/**
	 * One JSON object per shop with shopName and an array of the selected products' details.
	 */
	public JSONArray selectedProducts;
	
	public ShopCarAdapter(Context context, List<ShopCar> list, CheckBox cBoxSelectAll,
			TextView tvTotalMoney, TextView tvSubmit, RelativeLayout emptyLayout,
			LinearLayout unemptyLayout) {
		this.list = list;
		this.context = context;
		this.cBoxSelectAll = cBoxSelectAll;
		this.tvTotalMoney = tvTotalMoney;
		this.tvSubmit = tvSubmit;
		this.emptyLayout = emptyLayout;
		this.unemptyLayout = unemptyLayout;
		
		// Totals are computed before the first draw so the footer texts are right at once;
		// cBoxSelectAll must be non-null since its listener is attached next.
		initTotal();
		
		cBoxSelectAll.setOnClickListener(selectAllListener);
	}
	
	/**
	 * Fields are assigned new objects rather than cleared, so a caller holding an earlier
	 * selectSkuIds or selectedProducts keeps that earlier snapshot.
	 */
	private void initTotal() {
		selectSkuIds = new ArrayList<Map<String,Object>>();
		selectedProducts = new JSONArray();
		totalCount = 0;
		totalPrice = "0";
		// Only a shop flagged 2 clears this, so an empty list, or shops with any other flag value,
		// leave select-all checked.
		boolean isAllSelected = true;
		for (ShopCar shopCar : list) {
			try {
				List<ShopCarProduct> products = shopCar.getProducts();
				JSONObject shop = new JSONObject();
				shop.put("shopName", shopCar.getShopName());
				JSONArray shopProducts = new JSONArray();
				// A shop flagged 1 counts all its products regardless of their own flags, while a
				// shop flagged 2 counts only products flagged 1.
				if (shopCar.getIsSelected() == 1) {
					for (ShopCarProduct product : products) {
						// Example: two selected products with num 2 and 1 leave totalCount at 3.
						totalCount += product.getNum();
						totalPrice = Arith.add(totalPrice, Arith.mul(product.getPrice(), product.getNum() + ""));
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("skuId", product.getSkuId());
						map.put("number", product.getNum());
						selectSkuIds.add(map);
						
						JSONObject data = new JSONObject();
						data.put("property", product.getProperty());
						data.put("productName", product.getProductName());
						data.put("imgUrl", product.getImgUrl());
						data.put("price", product.getPrice());
						data.put("number", product.getNum());
						shopProducts.put(data);
					}
				} else if (shopCar.getIsSelected() == 2) {
					// A partly selected shop unchecks select-all even if every one of its products
					// happens to be flagged 1.
					isAllSelected = false;
					for (ShopCarProduct product : products) {
						if (product.getIsSelected() == 1) {
							totalCount += product.getNum();
							totalPrice = Arith.add(totalPrice, Arith.mul(product.getPrice(), product.getNum() + ""));
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("skuId", product.getSkuId());
							map.put("number", product.getNum());
							selectSkuIds.add(map);
							
							JSONObject data = new JSONObject();
							data.put("property", product.getProperty());
							data.put("productName", product.getProductName());
							data.put("imgUrl", product.getImgUrl());
							data.put("price", product.getPrice());
							data.put("number", product.getNum());
							shopProducts.put(data);
						}
					}
				}
				shop.put("producyts", shopProducts);
				
				// Every shop is appended, even with an empty product array, so selectedProducts
				// has one entry per shop that did not throw.
				selectedProducts.put(shop);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (isAllSelected) {
			cBoxSelectAll.setChecked(true);
		} else {
			cBoxSelectAll.setChecked(false);
		}
		// The settle string is a format that takes the selected count as its argument.
		String settleFormat = context.getString(R.string.shopcar_settle);
		tvSubmit.setText(String.format(settleFormat, totalCount));
		tvTotalMoney.setText("¥" + totalPrice);
	}

	@Override
	public void notifyDataSetChanged() {
		// When the last shop has been removed, the empty layout replaces the list.
		if (list.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			unemptyLayout.setVisibility(View.GONE);
		}
		
		// The rows are refreshed first, then initTotal updates the footer from the same bean
		// state.
		super.notifyDataSetChanged();
		initTotal();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are never looked up through this, so getView reads list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = LayoutInflater.from(context);
		ViewHolder viewHolder;
		// The ViewHolder caches only the shop-level views; product views are rebuilt on every
		// call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inf.inflate(R.layout.item_shop_car, null);
			viewHolder.tvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			viewHolder.tvEdit = (TextView) convertView
					.findViewById(R.id.tvEdit);
			viewHolder.linProducts = (LinearLayout) convertView
					.findViewById(R.id.linProducts);
			viewHolder.cBoxSelect = (CheckBox) convertView
					.findViewById(R.id.cBoxSelect);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShopCar shopCar = list.get(position);
		viewHolder.tvShopName.setText(shopCar.getShopName());
		if (shopCar.getIsSelected() == 1) {
			viewHolder.cBoxSelect.setChecked(true);
		} else {
			viewHolder.cBoxSelect.setChecked(false);
		}
		// Editing flag 1 shows the finish label and 2 the edit label; any other value keeps
		// whatever text the recycled row had.
		if (shopCar.getIsEditing() == 1) {
			viewHolder.tvEdit.setText(R.string.shopcar_edit_complete);
		} else if (shopCar.getIsEditing() == 2) {
			viewHolder.tvEdit.setText(R.string.shopcar_edit);
		}
		
		// The bean travels in the tag so one shared listener can tell which shop was clicked.
		viewHolder.cBoxSelect.setTag(shopCar);
		viewHolder.cBoxSelect.setOnClickListener(shopBoxClickListener);
		viewHolder.tvEdit.setTag(shopCar);
		viewHolder.tvEdit.setOnClickListener(onEditListener);
		
		List<ShopCarProduct> products = shopCar.getProducts();

		// A recycled row still holds the previous shop's product views, which would pile up
		// without this.
		viewHolder.linProducts.removeAllViews();

		for (int i = 0; i < products.size(); i++) {
			ShopCarProduct product = products.get(i);
			// Each product gets a freshly inflated view, so its checkbox starts from the layout
			// default when the flag is neither 1 nor 2.
			View productItem = inf.inflate(R.layout.item_shop_car_product, null);

			LinearLayout linEdit = (LinearLayout) productItem.findViewById(R.id.linEdit);
			CheckBox cBoxSelect = (CheckBox) productItem.findViewById(R.id.cBoxSelect);
			ImageView imgProduct = (ImageView) productItem.findViewById(R.id.imgProduct);
			TextView tvName = (TextView) productItem.findViewById(R.id.tvName);
			TextView tvDel = (TextView) productItem.findViewById(R.id.tvDelete);
			ImageView imgAdd = (ImageView) productItem.findViewById(R.id.imgAdd);
			ImageView imgMinus = (ImageView) productItem.findViewById(R.id.imgMinus);
			TextView tvEditNum = (TextView) productItem.findViewById(R.id.tvEditNum);
			TextView tvProperty = (TextView) productItem.findViewById(R.id.tvProperty);
			TextView tvPrice = (TextView) productItem.findViewById(R.id.tvPrice);
			TextView tvNum = (TextView) productItem.findViewById(R.id.tvNum);

			if (product.getIsSelected() == 1) {
				cBoxSelect.setChecked(true);
			} else if (product.getIsSelected() == 2) {
				cBoxSelect.setChecked(false);
			}
			
			tvName.setText(product.getProductName());
			tvProperty.setText(product.getProperty());
			tvPrice.setText("¥" + product.getPrice());
			tvNum.setText("×" + product.getNum());
			tvEditNum.setText(product.getNum() + "");
			BaseApplication.imageLoader.displayImage(product.getImgUrl(), imgProduct,
					BaseApplication.options);

			// In edit mode, name, price and count become INVISIBLE, keeping their space, while the
			// quantity controls and delete appear.
			if (shopCar.getIsEditing() == 1) {
				tvName.setVisibility(View.INVISIBLE);
				tvPrice.setVisibility(View.INVISIBLE);
				tvNum.setVisibility(View.INVISIBLE);
				linEdit.setVisibility(View.VISIBLE);
				tvDel.setVisibility(View.VISIBLE);
			} else {
				tvName.setVisibility(View.VISIBLE);
				tvPrice.setVisibility(View.VISIBLE);
				tvNum.setVisibility(View.VISIBLE);
				linEdit.setVisibility(View.INVISIBLE);
				tvDel.setVisibility(View.INVISIBLE);
			}
			
			View lineView = new View(context);
			lineView.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
			viewHolder.linProducts.addView(productItem);
			// The 5dp separator goes only between products, never after the last one.
			if (i != products.size() - 1) {
				lineView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 5)));
				
				viewHolder.linProducts.addView(lineView);
			}

			imgAdd.setTag(product);
			imgAdd.setOnClickListener(numChangeListener);
			imgMinus.setTag(product);
			imgMinus.setOnClickListener(numChangeListener);
			// R.id.tvOp1 and R.id.tvOp2 serve as tag keys for the shop and the product's index.
			// The index stays valid because every change triggers a full rebind.
			tvDel.setTag(R.id.tvOp1, shopCar);
			tvDel.setTag(R.id.tvOp2, i);
			tvDel.setOnClickListener(ondeleteListener);
			cBoxSelect.setTag(R.id.tvOp1, shopCar);
			cBoxSelect.setTag(R.id.tvOp2, i);
			cBoxSelect.setOnClickListener(productBoxClickListener);
		}

		return convertView;
	}
	
	private class ViewHolder {
		private LinearLayout linProducts;
		private TextView tvShopName;
		private TextView tvEdit;
		private CheckBox cBoxSelect;
	}
	
	/*--------------------------全选监听器-----------------------------*/
	OnClickListener selectAllListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cbox = (CheckBox) v;
			int isSelected;
			// The same flag is pushed to every shop and every product, so initTotal then counts
			// all of them or none.
			if (cbox.isChecked()) {
				isSelected = 1;
			} else {
				isSelected = 2;
			}
			
			for (ShopCar shopCar : list) {
				shopCar.setIsSelected(isSelected);
				List<ShopCarProduct> products = shopCar.getProducts();
				for (ShopCarProduct product : products) {
					product.setIsSelected(isSelected);
				}
			}
			
			notifyDataSetChanged();
		}
	};
	
	/*-----------------------------编辑监听器------------------------------*/
	OnClickListener onEditListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopCar shopCar = (ShopCar) v.getTag();
			// Toggles between 1 and 2; a shop with any other value is left unchanged but still
			// redrawn.
			if (shopCar.getIsEditing() == 1) {
				shopCar.setIsEditing(2);
			} else if (shopCar.getIsEditing() == 2) {
				shopCar.setIsEditing(1);
			}
			notifyDataSetChanged();
		}
	};
	
	/*--------------------------制定店铺选中监听器-------------------------------*/
	OnClickListener shopBoxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopCar shopCar = (ShopCar) v.getTag();
			CheckBox cbox = (CheckBox) v;
			// Checking a shop cascades flag 1 to all its products, and unchecking cascades 2.
			if (cbox.isChecked()) {
				shopCar.setIsSelected(1);
				List<ShopCarProduct> products = shopCar.getProducts();
				for (ShopCarProduct product : products) {
					product.setIsSelected(1);
				}
			} else {
				shopCar.setIsSelected(2);
				List<ShopCarProduct> products = shopCar.getProducts();
				for (ShopCarProduct product : products) {
					product.setIsSelected(2);
				}
			}
			notifyDataSetChanged();
		}
	};
	
	/*---------------------------全部是否被选中--------------------------------*/
	private boolean isALlSelected(List<ShopCarProduct> products) {
		boolean allSelected = true;
		for (ShopCarProduct product : products) {
			if (product.getIsSelected() == 2) {
				allSelected = false;
				break;
			}
		}
		
		return allSelected;
	}
	
	/*-----------------------------商品选中监听器------------------------------*/
	OnClickListener productBoxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopCar shopcar = (ShopCar) v.getTag(R.id.tvOp1);
			// The index tag holds a boxed int, and String.valueOf plus parseInt turn it back into
			// a position.
			int index = Integer.parseInt(String.valueOf(v.getTag(R.id.tvOp2)));
			List<ShopCarProduct> products = shopcar.getProducts();
			ShopCarProduct product = products.get(index);
			CheckBox cbox = (CheckBox) v;
			// Checking a product promotes its shop to 1 only when no sibling is flagged 2.
			// Unchecking always demotes the shop, and through initTotal also the select-all box.
			if (cbox.isChecked()) {
				product.setIsSelected(1);
				if (isALlSelected(products)) {
					shopcar.setIsSelected(1);
				}
			} else {
				product.setIsSelected(2);
				shopcar.setIsSelected(2);
			}
			notifyDataSetChanged();
		}
	};
	
	/*-----------------------------编辑模式下的删除监听器------------------------------*/
	OnClickListener ondeleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopCar shopcar = (ShopCar) v.getTag(R.id.tvOp1);
			int index = Integer.parseInt(String.valueOf(v.getTag(R.id.tvOp2)));
			List<ShopCarProduct> products = shopcar.getProducts();
			// The database id is read before removal because the product is no longer reachable by
			// index afterwards.
			long id = products.get(index).getId();
			products.remove(index);
			
			// The in-memory list changes immediately, and the database delete runs on its own
			// thread without being awaited.
			delSqlData(id);
			
			// A shop whose last product is deleted is dropped, so empty shops are never drawn.
			if (products.size() == 0) {
				list.remove(shopcar);
			}
			
			notifyDataSetChanged();
		}
	};
	
	/*-----------------------------购物车数量增减监听器------------------------------*/
	OnClickListener numChangeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopCarProduct product = (ShopCarProduct) v.getTag();
			
			int num = product.getNum();
			// Add has no upper bound here; minus stops at 1, showing a toast and returning before
			// any state or database change.
			if (v.getId() == R.id.imgAdd) {
				num++;
			} else if (v.getId() == R.id.imgMinus) {
				if (num == 1) {
					Toast.makeText(context, 
							context.getString(R.string.brand_product_add_car_atleast_one),
							2000).show();
					return;
				}
				
				num--;
			}
			// The bean and the screen update first, and the database write follows on a background
			// thread.
			product.setNum(num);
			notifyDataSetChanged();
			
			upDateSqlNum(product, num);
		}
	};

	/*-----------------------------删除当前数据信息------------------------------*/
	private void delSqlData(final long id) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DataSupport.delete(ShopCarProduct.class, id);
			}
		}).start();
	}
	
	/*-----------------------------更新该商品在数据库中的数量------------------------------*/
	private void upDateSqlNum(final ShopCarProduct product, final int num) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Looks the row up by the product's id; get(0) expects that row to exist.
				List<ShopCarProduct> allProducts = DataSupport.where("id= '" + product.getId() + "' ")
						.find(ShopCarProduct.class);
				ShopCarProduct currentProduct = allProducts.get(0);
				currentProduct.setNum(num);

				// Only the num column is written, through ContentValues keyed by the fetched row's
				// id.
				ContentValues values = new ContentValues();
				values.put("num", num);
				DataSupport.update(ShopCarProduct.class, values, currentProduct.getId());
			}
		}).start();
	}
	
}
