/*
 * Fills a ListView with notifications: the message with web links made clickable, the local time
 * of the last update and an optional image. Notifications of type "Coupon" get a prefix and a
 * visible click text that calls GetCoupon.onGettingCoupon. Row views are reused through a
 * ViewHolder kept in the view's tag. For the image, a local file comes first, then a server URL
 * loaded by Picasso; with neither, the image is hidden.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Notification;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.GetCoupon;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationAdapter extends BaseAdapter {

	private Context context;
    private ArrayList<Notification> notifications;
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
    private GetCoupon getCoupon;

    public NotificationAdapter(Context context,ArrayList<Notification> notifications, GetCoupon getCoupon){
		this.context = context;
		this.notifications = notifications;
		this.getCoupon = getCoupon;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Notification getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the notification
		// itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated and its views looked up only when there is no recycled view;
		// otherwise the holder is read back from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notification_item, null);
			holder.tvMessage = convertView.findViewById(R.id.tv_message);
			holder.tvMessage_click_text = convertView.findViewById(R.id.click_text);
			holder.tvCreatedAt = convertView.findViewById(R.id.tv_created_at);
			holder.ivNotification = convertView.findViewById(R.id.iv_notification);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The type must match "Coupon" exactly, case included; both branches set the click text's
		// visibility, because a recycled row may still show it from an earlier coupon row.
		if (notifications.get(position).getReferencType().equals("Coupon")) {
			holder.tvMessage.setText("Coupon : " + notifications.get(position).getNotes());
			holder.tvMessage_click_text.setVisibility(View.VISIBLE);
			holder.tvMessage_click_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.e("push_message"," Yes it is clicked ");
					getCoupon.onGettingCoupon();
				}
			});
		} else {
			holder.tvMessage.setText(notifications.get(position).getNotes());
			holder.tvMessage_click_text.setVisibility(View.GONE);
		}

		// Runs after setText because Linkify scans the current text and turns web URLs into
		// clickable spans.
		Linkify.addLinks(holder.tvMessage, Linkify.WEB_URLS);
		// Setting the time zone changes the shared Utils.sdfWebFormat object itself, so updatedAt
		// is parsed as UTC.
		SimpleDateFormat sdfWebFormat = Utils.sdfWebFormat;
		SimpleDateFormat sdfForm = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		sdfWebFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Formats in the device's time zone; e.g. 15:30 UTC on a device at UTC-5 shows as 10:30.
		sdfForm.setTimeZone(Calendar.getInstance().getTimeZone());
		try {
			Date date = sdfWebFormat.parse(notifications.get(position).getUpdatedAt());
			holder.tvCreatedAt.setText(sdfForm.format(date));
		}catch (Exception e){
			e.printStackTrace();
			holder.tvCreatedAt.setText("");
		}

		// The local path wins over the server URL; Picasso resizes to 120 by 80 and shows the
		// loading drawable until the image arrives.
		if(notifications.get(position).getImageLocalPath()!=null && notifications.get(position).getImageLocalPath().length()>0){
			holder.ivNotification.setVisibility(View.VISIBLE);
			holder.ivNotification.setImageBitmap(Utils.decodeFile(new File(notifications.get(position).getImageLocalPath())));
		} else if(notifications.get(position).getImageServerUrl()!=null &&
				notifications.get(position).getImageServerUrl().length()>0){
			holder.ivNotification.setVisibility(View.VISIBLE);
			Picasso.get().load(notifications.get(position).getImageServerUrl()).resize(120, 80).placeholder(R.drawable.loading).into(holder.ivNotification);
		}else{
			holder.ivNotification.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder{
		private TextView tvMessage;
		private TextView tvMessage_click_text;
		private TextView tvCreatedAt;
		private ImageView ivNotification;
	}
}
