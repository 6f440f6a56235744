/*
 * Shows a bottom-anchored dialog that lists the dishes already chosen, lets the user raise or
 * lower each dish's count and shows the running total price. Each plus or minus click writes the
 * new count into that row's map, passes the map to the fragment's addDishMenu, then rebuilds the
 * total from every row in the list. The constructor inflates and fills the view once; show() then
 * toggles the dialog and sizes its window. Dismissing the dialog calls the fragment's
 * updateMenuListView.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.main.restaurant.fragment.FoodMenuOrderFrag;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.DetectTool;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ElemeShowSelectAlertDialog {


    private Context context ;
    /**
     * View whose height becomes the window's vertical offset in show().
     */
    private View tvCheck ;

    private AlertDialog dialog;
    private View inflate;
    private TextView tvTotalPrice;
    private ListView listView;

    /**
     * Rows keyed itemImage, itemName, itemPrice and itemCount; the button handlers edit these same
     * map objects in place.
     */
    private List<Map<String,Object>> list ;
    private String totalPrice ;
    private CommAdapter adapter;

    private int tables;
    private FoodMenuOrderFrag frag ;

    public ElemeShowSelectAlertDialog(FoodMenuOrderFrag frg, Context context, View view,
                                      List<Map<String,Object>> list,String totalPrice) {

        this.frag = frg ;
        this.context = context ;
        this.tvCheck = view ;

        dialog = new AlertDialog.Builder(context, R.style.ReserveDetailTheme).create();
        // Registered once here, so it runs on every dismissal, including a touch outside the
        // dialog or the second call to show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                frag.updateMenuListView();
            }
        });

        /**
         * 设定已经选了哪些菜
         */
        this.list = list ;

        /**
         * 菜的总价钱
         */
        this.totalPrice= totalPrice ;
        // Must be assigned before initDialog(), which inflates with it.
        this.inflater = LayoutInflater.from(context);
        initDialog();
    }

    private LayoutInflater inflater;

    private void initDialog(){

        inflate = inflater.inflate(R.layout.popwindow_order_menu, null);



        listView = (ListView) inflate.findViewById(R.id.pop_order_menu_listview);
        // For a null or empty list the adapter stays null, so setAdapter below receives null and
        // no rows appear.
        if(list!=null && list.size()!=0){
            adapter = new CommAdapter<String>(context, list, R.layout.item_dining_order_menu_list) {
                @Override
                public void convert(CommViewHolder helper, final Map<String, Object> item) {
                    // Final reference to the same row map so the click listeners can capture and
                    // update it.
                    final Map<String, Object> map = item ;

                    final ImageView tvMinus = helper.getView(R.id.item_dining_order_minus);
                    final ImageView tvAdd = helper.getView(R.id.item_dining_order_add);
                    ImageView ivIco = helper.getView(R.id.item_dining_order_ico);
                    TextView tvName = helper.getView(R.id.item_dining_order_name);
                    TextView tvPrice = helper.getView(R.id.item_dining_order_price);
                    final TextView tvNumber = helper.getView(R.id.item_dining_order_number);

                    String uri = item.get("itemImage")+"";
                    ComParamsSet.setSelectRoomOrderMenuIcoSize(ElemeShowSelectAlertDialog.this.context,ivIco);
                    BaseApplication.imageLoader.displayImage(uri,ivIco,BaseApplication.options);
                    tvName.setText(item.get("itemName")+"");
                    // String concatenation turns a missing key into the text "null" before
                    // formatting.
                    tvPrice.setText("￥"+ Arith.get2Decimal(item.get("itemPrice")+""));
                    tvNumber.setText(item.get("itemCount")+"");

                    tvMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only all-digit text above zero is decremented, so the count stops at
                            // 0, e.g. "1" becomes "0" and the row stays listed with count 0.
                            String number = tvNumber.getText().toString().trim();
                            if(!number.equals("")){
                                if(number.matches("[0-9]+")){
                                    int num = Integer.parseInt(number);
                                    if(num>0){
                                        --num ;
                                        tvNumber.setText(""+num);

                                        map.put("itemCount",num);
                                        frag.addDishMenu(map);
                                        updateTotalPrice();
                                    }
                                }
                            }
                        }
                    });

                    tvAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String number = tvNumber.getText().toString().trim();
                            // Empty text is treated as no count yet and becomes 1; digit text is
                            // incremented, e.g. "3" becomes "4".
                            int num = 0;
                            if(!number.equals("")){
                                if(number.matches("[0-9]+")){
                                    num = Integer.parseInt(number);
                                    tvNumber.setText(""+(++num));
                                }
                            }else{
                                tvNumber.setText(""+1);
                                num = 1;
                            }

                            // Stores the count as an Integer; updateTotalPrice reads it back
                            // through String.valueOf.
                            map.put("itemCount",num);
                            frag.addDishMenu(map);

                            updateTotalPrice();
                        }
                    });


                }
            };

        }
        listView.setAdapter(adapter);


        tvTotalPrice = (TextView) inflate.findViewById(R.id.pop_order_menu_total_price);
        tvTotalPrice.setText("￥"+totalPrice+"元");
        dialog.setView(inflate);

    }

    /**
     * 更新显示的总价格
     */
    public void updateTotalPrice (){

        // Rebuilt from every row each time rather than adjusted by the changed item, e.g. rows
        // 12.5 x 2 and 3 x 1 give Arith.mul results 25 and 3, summed by Arith.add to 28.
        totalPrice = "0.00";

        if(list.size()!=0){
            for(int i = 0; i<list.size();i++){
                Map<String,Object> map = list.get(i);
                String price = String.valueOf(map.get("itemPrice"));
                String number = String.valueOf(map.get("itemCount"));
                totalPrice = Arith.add(totalPrice,Arith.mul(number,price));
            }
        }
        tvTotalPrice.setText("￥"+totalPrice+"元");
    }

    public void show() {

        // An outside touch dismisses the dialog, which also fires the dismiss listener.
        dialog.setCanceledOnTouchOutside(true);

        // Acts as a toggle: a second call while showing closes the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {

            dialog.show();
        }

        // Window attributes are set after show(), and are applied even on the call that only
        // dismissed the dialog.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width and half the screen height, pinned to the bottom-left corner.
        params.width = DetectTool.getResolutionX(context);
        params.height = DetectTool.getResolutionY(context)/2;
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;

        // The content view gets the same half-screen height so the list fills the window.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        layoutParams.height = DetectTool.getResolutionY(context)/2;
        inflate.setLayoutParams(layoutParams);

        // With bottom gravity the y offset lifts the window by tvCheck's height, e.g. a 120 px
        // view leaves the dialog 120 px above the bottom edge.
        params.y = tvCheck.getHeight();
        params.alpha = 1f;
        window.setAttributes(params);
    }


}
