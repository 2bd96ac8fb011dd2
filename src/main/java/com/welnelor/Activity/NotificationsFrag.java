/*
 * Shows the customer's notifications in a list filled by a background fetch, and opens the coupon
 * screen when the adapter calls onGettingCoupon. Building the view starts
 * GetNotificationFromAyncServer, which reports back through onGettingNotifiaction, and the stored
 * notifications are marked read right after the fetch starts, without waiting for it. Each resume
 * registers this fragment with HomeActivity and records 7 as the current fragment.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelor.Dao.NotificationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Notification;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.GetCoupon;
import com.welnelor.callback.GetNotificationBack;
import com.welnelor.dbadapter.NotificationAdapter;
import com.welnelor.server.GetNotificationFromAyncServer;

import java.util.ArrayList;

public class NotificationsFrag extends Fragment implements GetNotificationBack, GetCoupon {
    private NotificationAdapter notificationAdapter;
    private ListView lvNotif;
    ArrayList<Notification> notifications = new ArrayList<>();
    NotificationDao notifDao;
    private ProgressDialog dialog;
    Fragment fragment;
    Intent intent;
    String typeCupon;

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT=7;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications_screens, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.notifications));
        initView(v);
        // The coupon type is read only when arguments were supplied; otherwise typeCupon stays
        // null.
        if (getArguments()!=null) {
            typeCupon=getArguments().getString("cuponType");
        }
        return v;
    }

    private void initView(View view) {
        lvNotif = (ListView) view.findViewById(R.id.lv_notif);
        notifDao = new NotificationDao(getActivity());
        dialog = new ProgressDialog(getActivity());
        // The thread-pool executor lets this fetch run beside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        GetNotificationFromAyncServer async=  new GetNotificationFromAyncServer(getContext(),notifications,this,dialog);
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Runs as soon as the fetch is started, not after it finishes.
        notifDao.updateIsRead();
    }

    public void onNotifiaction() {
        Utils.print("This is called in notification Fragment");
    }

    @Override
    public void onGettingNotifiaction(ArrayList<Notification> notifications) {
        // Each callback builds a new adapter over the list it passes in, replacing the previous
        // adapter, and hands this fragment over as its coupon callback.
        notificationAdapter = new NotificationAdapter(getActivity(), notifications, this);
        lvNotif.setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGettingCoupon() {
        // The coupon screen is opened with isUse set to false in its arguments.
        Fragment fragment = new CouponFrag();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isUse",false);
        fragment.setArguments(bundle);
        // This fun called for replacing fragment
        Utils.navigateFrag(getActivity(), fragment);
    }
}
