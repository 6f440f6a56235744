/*
 * Fills the stored cart with three products from two shops, opens the cart screen over them,
 * clicks its rows, then checks the footer's total and count, the select-all box and the stored
 * rows. The first totals cover the whole cart: 12.50×2 + 3.3×1 + 8×1 = 36.3 for 2+1+1 = 4 items.
 * Each test gets a fresh activity from fillCart, and the helpers read whatever that activity
 * currently shows.
 */
package com.solrolor.eservice.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.bean.ShopCarProduct;
import com.solrolor.eservice.main.ShopCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The cart screen (ShopCarActivity's ShopCartFrag) over the saved cart: its total, count and select-all box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ShopCarAdapterTest {

	private ShopCarActivity cart;

	@Before
	public void fillCart() {
		// Rows left by an earlier test are deleted first, so the totals below come from these
		// three products alone.
		for (ShopCarProduct p : DataSupport.findAll(ShopCarProduct.class)) {
			DataSupport.delete(ShopCarProduct.class, p.getId());
		}
		save("201", "川菜馆", "鱼香肉丝", "12.50", 2);
		save("201", "川菜馆", "米饭", "3.3", 1);
		save("202", "面馆", "牛肉面", "8", 1);
		// Built after the saves so that its first list already holds the three products.
		cart = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		AppRun.settle(300);
	}

	private static void save(String shopId, String shopName, String name, String price, int num) {
		ShopCarProduct p = new ShopCarProduct();
		p.setShopId(shopId);
		p.setShopName(shopName);
		p.setSkuId(name);
		p.setProductName(name);
		p.setPrice(price);
		p.setNum(num);
		assertTrue(p.save());
	}

	/** The shown product row with that name, or null. */
	private View product(String name) {
		// Only rows laid out as children are searched, and the class's tall-screen qualifier keeps
		// every shop group laid out. Each ListView child is one shop, whose linProducts holds one
		// row per product.
		ListView list = (ListView) cart.findViewById(R.id.lvShopCar);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup products = (ViewGroup) list.getChildAt(i).findViewById(R.id.linProducts);
			for (int j = 0; j < products.getChildCount(); j++) {
				View row = products.getChildAt(j);
				TextView tv = (TextView) row.findViewById(R.id.tvName);
				if (tv != null && name.equals(tv.getText().toString())) {
					return row;
				}
			}
		}
		// Returning null lets a test check that a deleted product's row is gone.
		return null;
	}

	private void click(String name, int id) {
		product(name).findViewById(id).performClick();
		AppRun.settle(100);
	}

	private void assertTotal(String money, int count) {
		String total = ((TextView) cart.findViewById(R.id.tvTotalMoney)).getText().toString();
		// The first character of the shown total is dropped and the rest is compared by value, so
		// "33" matches "33.00" whatever the scale.
		assertEquals(0, new BigDecimal(money).compareTo(new BigDecimal(total.substring(1))));
		assertEquals("结算(" + count + ")", ((TextView) cart.findViewById(R.id.tvSubmit)).getText().toString());
	}

	private boolean allSelected() {
		return ((CheckBox) cart.findViewById(R.id.cBoxSelectAll)).isChecked();
	}

	@Test
	public void totalAndCountAreThoseOfTheSelectedProducts() {
		assertTotal("36.3", 4);
		assertTrue(allSelected());

		// Deselecting 米饭 takes 3.3 off, giving 36.3 − 3.3 = 33 for 3 items, and select-all clears
		// because one product is off.
		click("米饭", R.id.cBoxSelect);
		assertTotal("33", 3);
		assertFalse(allSelected());
		click("米饭", R.id.cBoxSelect);
		assertTotal("36.3", 4);
		assertTrue(allSelected());

		// Clicking select-all while every product is selected deselects them all, leaving 0 and 0.
		cart.findViewById(R.id.cBoxSelectAll).performClick();
		AppRun.settle(100);
		assertTotal("0", 0);
		assertFalse(((CheckBox) product("牛肉面").findViewById(R.id.cBoxSelect)).isChecked());
	}

	@Test
	public void quantitiesChangeTheTotalsDownToOneAndDeletingEmptiesTheCart() {
		// One more 牛肉面 adds 8: 36.3 + 8 = 44.3 for 5 items.
		click("牛肉面", R.id.imgAdd);
		assertTotal("44.3", 5);
		// Index 2 is the third product fillCart saved, 牛肉面. The stored count is polled for up to
		// two seconds rather than read once.
		assertTrue(AppRun.waitFor(() -> DataSupport.findAll(ShopCarProduct.class).get(2).getNum() == 2, 2000));

		ShadowToast.reset();
		// 米饭 is already at 1, so the minus is refused with a toast and the totals stay.
		click("米饭", R.id.imgMinus);
		assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
		assertTotal("44.3", 5);

		// Deleting 牛肉面 at quantity 2 takes 16 off (44.3 − 16 = 28.3, 5 − 2 = 3) and removes shop
		// 202's group, leaving one list entry.
		click("牛肉面", R.id.tvDelete);
		assertNull(product("牛肉面"));
		assertEquals(1, ((ListView) cart.findViewById(R.id.lvShopCar)).getAdapter().getCount());
		assertTotal("28.3", 3);
		click("米饭", R.id.tvDelete);
		click("鱼香肉丝", R.id.tvDelete);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_layout).getVisibility());
		assertTrue(AppRun.waitFor(() -> DataSupport.findAll(ShopCarProduct.class).isEmpty(), 2000));
	}
}
