/*
 * Shows recommended items in a dialog, either as an endless image carousel or as a no-data panel
 * when there is nothing to show. setData must be called before the dialog is shown, because
 * onCreateView reads hasData to choose a panel, add one indicator dot per item and attach the
 * adapter and listeners. The adapter reports Integer.MAX_VALUE pages and maps each position to an
 * item by position modulo the list size. A Timer drives auto-paging: scrollTask runs on the timer
 * thread and posts the next page index to scrollHandler, which changes the page. onDestroyView
 * cancels that timer.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.WebViewActivity;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.Recommended;
import com.fenlemex.funmoney.util.DisplayUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewDialogFragment extends DialogFragment {
    private View rootView;
    private ImageView closeButton;
    private ViewPager viewPager;
    private LinearLayout dataLayout;
    private LinearLayout noDataLayout;
    private LinearLayout pointContainer;

    private boolean hasData;
    private Timer autoScrollTimer;
    private List<Recommended> recommendations;

    /* 设置是否有数据及推荐列表 */
    public void setData(boolean hasData, List<Recommended> recommendations) {
        // An empty list has no page to show, so it gets the no-data state.
        this.hasData = hasData && !recommendations.isEmpty();
        // The && short-circuits, so a null list is allowed only when hasData is false; with
        // hasData true the list must be non-null.
        this.recommendations = recommendations;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题头
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景透明
        rootView = View.inflate(getActivity(), R.layout.fragment_newdialog, null);
        bindViews();
        setupPager();
        setupListeners();
        return rootView;
    }

    // 设置窗口大小
    @Override
    public void onStart() {
        super.onStart();
        // 调节dialog大小
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the dialog to the full screen width in pixels while keeping the height the
        // window already has.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further page messages once the pager is gone. Nulling the field lets
        // the next setupPager create a fresh timer.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /* 绑定界面元素 */
    private void bindViews() {
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_newdialog_nodatas);
        dataLayout = (LinearLayout) rootView.findViewById(R.id.ll_newdialog_datas);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) rootView.findViewById(R.id.ll_newdialog_container);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_newdialog_return);
    }

    /* 设置ViewPager */
    private void setupPager() {
        // hasData true means recommendations is non-null and non-empty, as the modulo below needs.
        if (hasData) {
            noDataLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);

            // 添加轮播图点
            for (int i = 0; i < recommendations.size(); i++) {
                View view = new View(MyApplication.getAppContext());
                view.setBackgroundResource(R.drawable.newview_point_normal);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(MyApplication.getAppContext(), 10),
                        DisplayUtil.dpToPx(MyApplication.getAppContext(), 10));
                if (i != 0) {
                    params.leftMargin = DisplayUtil.dpToPx(MyApplication.getAppContext(), 10);
                } else {
                    view.setBackgroundResource(R.drawable.newview_point_selected);
                }
                pointContainer.addView(view, params);
            }

            // 初始化轮播图数据
            viewPager.setAdapter(new RecommendedPagerAdapter());
            // Starts near the middle of the page range, at a multiple of the list size, so the
            // first page is item 0 and the user can also swipe back. Example: Integer.MAX_VALUE /
            // 2 is 1073741823; with 4 items, 1073741823 % 4 is 3, so the start is 1073741820,
            // which maps to item 0.
            int item = Integer.MAX_VALUE / 2;
            item = item - item % recommendations.size();
            viewPager.setCurrentItem(item);

            // 定时自动翻页 (a new timer for each view; onDestroyView cancels it, and a TimerTask runs on one timer only)
            if (autoScrollTimer == null) {
                autoScrollTimer = new Timer();
                autoScrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Delegates to the shared scrollTask, first after 2000 ms and then every
                        // scrollInterval ms, on the timer's background thread.
                        scrollTask.run();
                    }
                }, 2000, scrollInterval);
            }

        } else {
            // With no data, no timer is started and setupListeners attaches nothing.
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Message code that scrollHandler acts on; scrollTask stamps each message with it.
     */
    private int pageMessageWhat = 0;
    /**
     * Auto-paging period in milliseconds, read when the timer is scheduled.
     */
    private int scrollInterval = 5000;

    /* 设置滚动事件处理 */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == pageMessageWhat) {
                viewPager.setCurrentItem((Integer) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    /* 设置滚动任务 */
    private TimerTask scrollTask = new TimerTask() {
        @Override
        public void run() {
            int currentItem = viewPager.getCurrentItem();
            // Moves one page forward, wrapping to page 1 only at the adapter's last page, index
            // Integer.MAX_VALUE - 1.
            currentItem = currentItem == viewPager.getAdapter().getCount() - 1 ? 1 : currentItem + 1;
            Message msg = Message.obtain();
            msg.what = pageMessageWhat;
            msg.obj = currentItem;
            scrollHandler.sendMessage(msg); // 向Handler发送消息
        }
    };

    /* 设置事件监听 */
    private void setupListeners() {
        if (hasData) {
            // The close icon gets its listener only in the data state.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < pointContainer.getChildCount(); i++) {
                        // Marks the dot at position modulo the item count and resets the rest.
                        // Example: with 4 items, page 1073741821 gives 1, so the second dot is
                        // marked.
                        pointContainer.getChildAt(i).setBackgroundResource((position % recommendations.size()) == i ? R.drawable.newview_point_selected : R.drawable.newview_point_normal);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /* 对应的ViewPager的Adapter */
    private class RecommendedPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A non-null list yields an effectively endless page count, and a null list yields
            // none. instantiateItem maps positions back to items.
            return recommendations != null ? Integer.MAX_VALUE : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ScrollView it adds, so a page's key and its view are the
            // same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a ScrollView holding a vertical column of the image and the item's
            // text, so long text can scroll.
            ScrollView scrollView = new ScrollView(MyApplication.getAppContext());
            LinearLayout linearLayout = new LinearLayout(MyApplication.getAppContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final ImageView imageView = new ImageView(MyApplication.getAppContext());
            final Recommended recommended = recommendations.get(position % recommendations.size());
            String url = recommended.getImg_path();
            Glide.with(MyApplication.getAppContext()).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to show the error image.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // 根据宽度适配图片高度
                            if (imageView != null) {
                                if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                // Sets the height so the image keeps its aspect ratio across the
                                // view's inner width. Example: an inner width of 1080 and a
                                // 540x300 image give a scale of 2.0, so the height becomes 600
                                // plus vertical padding.
                                int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                                float scale = (float) vw / (float) resource.getIntrinsicWidth();
                                int vh = Math.round(resource.getIntrinsicHeight() * scale);
                                params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();
                                imageView.setLayoutParams(params);
                            }
                            // Returning false lets Glide still put the drawable into imageView.
                            return false;
                        }
                    })
                    .placeholder(R.mipmap.home_mission1)
                    .error(R.mipmap.home_mission1)
                    .into(imageView);
            linearLayout.addView(imageView);
            TextView textView = new TextView(MyApplication.getAppContext());
            textView.setText(recommended.getContent());
            textView.setTextColor(Color.parseColor("#404041"));
            linearLayout.addView(textView);
            scrollView.addView(linearLayout);
            container.addView(scrollView);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only content type 1 opens WebViewActivity, passing the item's detail URL
                    // under the "url" extra; other types ignore the tap.
                    switch (recommended.getContent_type()) {
                        case 1:
                            Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                            intent.putExtra("url", recommended.getDetail_url());
                            startActivity(intent);
                            break;
                    }
                }
            });
            return scrollView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }
}
