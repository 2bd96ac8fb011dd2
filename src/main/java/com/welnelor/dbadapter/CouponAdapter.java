/*
 * Lists coupons with code, expiry, discount and a short description, and works in two modes. The
 * fragment constructor can show a Use button per row that passes the coupon to
 * CouponFrag.getDiscount. The CouponDialog constructor hides that button and makes a row tap send
 * the coupon's id and code to the dialog. Server strings are formatted here: "null" stands for a
 * missing expiry, cap or limit, and numeric fields are parsed as integers.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnelor.Activity.CouponDialog;
import com.welnelor.Activity.CouponFrag;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    private ArrayList<Coupon> couponArrayList;
    private Context context;
    private Fragment couponFragment;
    /**
     * Not read or written anywhere in this adapter.
     */
    private RadioButton lastCheckedRB = null;
    /**
     * Display format for expiry dates; sdf3 below is the yyyy-MM-dd form the coupon supplies.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Controls the visibility of the Use button on every row; it is false in dialog mode.
     */
    private boolean isUse;
    /**
     * Non-null only in dialog mode, where it receives row taps.
     */
    private CouponDialog couponDialog;

    public CouponAdapter(Context applicationContext, ArrayList<Coupon> couponArrayList,Fragment fragment,boolean isUse) {
        this.context=applicationContext;
        this.couponArrayList=couponArrayList;
        this.couponFragment=fragment;
        this.isUse=isUse;
    }

    /**
     * The list of CouponDialog: a tap on a row chooses its coupon there.
     */
    public CouponAdapter(Context applicationContext, ArrayList<Coupon> couponArrayList, CouponDialog couponDialog) {
        // The fragment is null and isUse is false, so the Use button, which casts the fragment, is
        // never shown here.
        this(applicationContext, couponArrayList, null, false);
        this.couponDialog = couponDialog;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list,parent,false);
        return new CouponViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, final int position) {
        final Coupon coupon = couponArrayList.get(position);
        holder.tvCouponCode.setText(coupon.getCouponCode());
        // The literal string "null" means no expiry. The valid-till title is hidden and "No
        // Expiration" is shown; a dated coupon shows the title again. A date that fails to parse
        // leaves tvDate untouched.
        if (!coupon.getValidTill().equalsIgnoreCase("null")) {
            holder.tvTitleValid.setVisibility(View.VISIBLE);
            Date convertedDate2=null;
            try {
                // Turns the coupon's yyyy-MM-dd value into MM-dd-yyyy for display.
                convertedDate2 = sdf3.parse(coupon.getValidTill());
                String coupon_valid_till = sdf.format(convertedDate2);
                holder.tvDate.setText(coupon_valid_till);
            }
            catch (ParseException e) {e.printStackTrace();}
        }
        else {
            holder.tvTitleValid.setVisibility(View.GONE);
            holder.tvDate.setText("No Expiration");

        }
        holder.btnUse.setVisibility(isUse ? View.VISIBLE : View.GONE);
        String discountType = coupon.getType();
        String offerType = "", capAt =  "";
        // A "null" cap becomes "0", which later leaves capAt empty; any other value must be an
        // integer string.
        String cap = coupon.getMaxAmount().equalsIgnoreCase("null") ? "0" : coupon.getMaxAmount();

        // A redemption limit of "null" means no limit, like the cap above; any other value must be
        // an integer string.
        String limit = !coupon.getRedemptionLimit().equalsIgnoreCase("null") && Integer.parseInt(coupon.getRedemptionLimit())>0 ? coupon.getRedemptionLimit() : "";
        String first_limit = limit.length() > 0 ? " First " +  coupon.getRedemptionLimit() + " users only." : "";

        // With description "Save on fuel", limit "10" and cap "25", a non-amount coupon reads
        // "Save on fuel. First 10 users only. Capped at $25".
        offerType += coupon.getDescription() + ".";
        capAt += Integer.parseInt(cap)>0 ? "Capped at $" + Integer.parseInt(cap) : "";
        String discountDesc1 = offerType  +" "+ first_limit;
        String discountDesc2 = offerType  + first_limit + " " + capAt;
        // Coupons of type "amount" never show the cap text; every other type appends it.
        holder.tvDescription.setText(discountType.equalsIgnoreCase("amount") ? discountDesc1 : discountDesc2);
        // An amount coupon with discount "5" shows "$5 OFF"; any other type with "15" shows "15%
        // OFF ".
        holder.tvDiscount.setText(discountType.equalsIgnoreCase("amount") ? "$"+coupon.getDiscount()+" OFF" : coupon.getDiscount()+"% OFF ");

        holder.btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CouponFrag)couponFragment).getDiscount(coupon);
            }
        });
        holder.llCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragment-mode rows have no dialog, so tapping them does nothing.
                if (couponDialog != null)
                    couponDialog.sendCouponId(coupon.getId(), coupon.getCouponCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponArrayList.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder{
        TextView tvCouponCode,tvTitleValid,tvDate,tvDescription,tvDiscount;
        LinearLayout llCoupon;
        Button btnUse;
        public CouponViewHolder(View itemView) {
            super(itemView);
            tvCouponCode=(TextView)itemView.findViewById(R.id.tv_coupon_code);
            tvDate=(TextView)itemView.findViewById(R.id.tv_date);
            tvDescription=(TextView)itemView.findViewById(R.id.tvDescription);
            tvDiscount=(TextView)itemView.findViewById(R.id.tv_discount);
            llCoupon=(LinearLayout)itemView.findViewById(R.id.llCoupon);
            btnUse=(Button)itemView.findViewById(R.id.btn_use);
            tvTitleValid=(TextView)itemView.findViewById(R.id.title_valid);
        }
    }
}
