/*
 * Confirms an order and starts payment. onCreate unpacks the role and order Parcelables from the
 * launching intent, and setupLayout loads the pay ways from UserParam and may push the identity
 * screen first. initData fills a ListView whose selected row is tracked in selectedIndex. The
 * recharge button maps the selected pay way's type to a WeChatPay or AliPay handler and calls pay.
 * The handler is kept so onResume can forward resume events to it.
 */
package com.pridanix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.pay.AliPay;
import com.pridanix.pay.PayHandler;
import com.pridanix.pay.WeChatPay;
import com.pridanix.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeActivity extends BaseActivity {

    private ListView payWayList;
    private Button rechargeButton;
    private TextView priceText, goodsNameText;
    /**
     * Replaced by UserParam.getPayWays() in setupLayout. The adapter reads this field for both the
     * row count and the row content.
     */
    private ArrayList<PayWay> payWays = new ArrayList<PayWay>();

    /**
     * Starts at 0, so the first pay way is preselected. Row clicks update it, and both the adapter
     * and the recharge button read it.
     */
    private int selectedIndex = 0;
    private GameRoleInfo roleInfo;
    private OrderInfo orderInfo;
    /**
     * Null until the first recharge click with a known type; each later click replaces it with a
     * new handler.
     */
    private PayHandler payHandler;


    @Override
    protected void setupLayout() {
        setContentView("whale_recharge_layout");
        titleText.setText(
                getString(ResourceUtil.getStringId(this, "ordercomfirn")));
        payWays = UserParam.getPayWays();
        // When needIdentify is 2 and the user is not yet identified, IdentifyActivity is started
        // with from=pay, and this screen still completes its own setup underneath.
        if (UserParam.getNeedIdentify() == 2 && !UserParam.isHasRealIdentified()) {
            Intent intent = new Intent(this, IdentifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "pay");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The launching intent must carry extras holding bundle_role and bundle_order Bundles,
        // each with one Parcelable. They are unpacked before super.onCreate, so orderInfo is
        // already set whenever initData runs.
        Bundle bundle_role = (Bundle) getIntent().getExtras().get("bundle_role");
        Bundle bundle_order = (Bundle) getIntent().getExtras().get("bundle_order");
        roleInfo = bundle_role.getParcelable("roleInfo");
        orderInfo = bundle_order.getParcelable("orderInfo");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Resume events are forwarded only after a payment was started, letting the handler act
        // each time this screen resumes.
        if (payHandler != null) {
            payHandler.onResume();
        }
    }

    @Override
    protected void findViews() {
        payWayList = (ListView) findViewById(ResourceUtil.getId(this, "lv_pay"));
        goodsNameText = (TextView) findViewById(ResourceUtil.getId(this, "goods_name"));
        priceText = (TextView) findViewById(ResourceUtil.getId(this, "price"));
        rechargeButton = (Button) findViewById(ResourceUtil.getId(this, "recharge_btn"));
    }

    @Override
    protected void bindListeners() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel and type are both read from UserParam.getPayWays() at click time. That
                // list must still line up with the rows the adapter showed, or selectedIndex picks
                // a different entry.
                String payWay = UserParam.getPayWays().get(selectedIndex).getPayWay();
                String way = UserParam.getPayWays().get(selectedIndex).getType();
                HashMap<String, Object> extra = new HashMap<String, Object>();
                extra.put("pay_channel", payWay);
                // The type picks the handler: weixin gives WeChatPay and alipay gives AliPay. Any
                // other type returns without paying and leaves the previous handler in place.
                switch (way) {
                    case "weixin":
                        payHandler = new WeChatPay();
                        break;
                    case "alipay":
                        payHandler = new AliPay();
                        break;
                    default:
                        return;
                }
                payHandler.pay(RechargeActivity.this, roleInfo, orderInfo, extra);

            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        PayWayAdapter adapter = new PayWayAdapter(this);
        payWayList.setAdapter(adapter);

        payWayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position and calling notifyDataSetChanged makes getView redraw every
                // row, so exactly one row shows the selected check.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        double price = orderInfo.getAmount();
        int hw = UserParam.getHw();
        // An hw of 1 hides the price view, though its text is still set below.
        if (hw == 1) {
            priceText.setVisibility(View.GONE);
        }
        // The amount is divided by 100 as a double, so an amount of 600 shows as ¥6.0 and 199
        // shows as ¥1.99.
        priceText.setText("¥" + price / 100);

        goodsNameText.setText(orderInfo.getGoodsName());

    }

    /**
     * Adapter over the payWays field; getItemId simply returns the position.
     */
    private class PayWayAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PayWayAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return payWays.size();
        }

        @Override
        public Object getItem(int position) {
            return payWays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            PayWayHolder holder;
            // Rows are recycled. A new row is inflated and its three child views cached in a
            // PayWayHolder tag only when the passed view is null; otherwise the cached holder is
            // reused.
            if (view == null) {
                view = inflater.inflate(ResourceUtil.getLayoutId(RechargeActivity.this, "whale_pay_item"), null);
                holder = new PayWayHolder();
                holder.iconView = (ImageView) view.findViewById(ResourceUtil.getId(RechargeActivity.this, "pay_icon"));
                holder.nameView = (TextView) view.findViewById(ResourceUtil.getId(RechargeActivity.this, "pay_way"));
                holder.checkView = (ImageView) view.findViewById(ResourceUtil.getId(RechargeActivity.this, "pay_check"));
                view.setTag(holder);
            } else {
                holder = (PayWayHolder) view.getTag();
            }

            // The icon is looked up by the drawable name the PayWay supplies, so each pay way's
            // icon must name an existing drawable resource.
            holder.iconView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(RechargeActivity.this, payWays.get(position).getIcon())));
            holder.nameView.setText(payWays.get(position).getName());

            // The check image is set in both branches because a recycled row may still carry the
            // previous row's state.
            if (position == selectedIndex) {
                holder.checkView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(RechargeActivity.this, "qg_choose_pay_way_selected")));
            } else {
                holder.checkView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(RechargeActivity.this, "qg_choose_pay_way_null")));
            }

            return view;
        }


    }

    /**
     * Holds the child views of one row so getView can skip findViewById on recycled rows.
     */
    public final class PayWayHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView checkView;
    }

}
