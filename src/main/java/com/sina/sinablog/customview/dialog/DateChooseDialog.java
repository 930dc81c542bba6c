/*
 * A year-and-month picker built from two WheelViews whose entries run newest first, from the
 * current year and month back to firstYear and firstMonth. After obtainView has found the views,
 * initData builds the year list, then the months for the chosen year, then attaches listeners.
 * Turning the year wheel rebuilds the month list and clamps the kept month into the new year's
 * range, while each wheel keeps mYear or mMonth in step with its position. The sure button reports
 * those two values through DateChooseInterface, and tapping the title dismisses the dialog.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.wheel.OnWheelChangedListener;
import com.sina.sinablog.customview.wheel.OnWheelScrollListener;
import com.sina.sinablog.customview.wheel.WheelView;
import com.sina.sinablog.customview.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateChooseDialog extends AnimationDialog implements View.OnClickListener {


    private LinearLayout useful_screen;   //可用的区域
    private WheelView mYearWheelView;    //年的滚轮
    private WheelView mMonthWheelView;  //月的滚轮

    private TextView mSureTextView;     //确定
    private TextView title_tv;   //标题

    private View divider1;



    private CalendarTextAdapter mYearAdapter;  //年的适配器
    private CalendarTextAdapter mMonthAdapter; //月的适配器


    /**
     * Labels shown by the wheels. int_year and int_month hold the matching numbers at the same
     * indexes, so a wheel position maps straight to a year or month.
     */
    private ArrayList<String> arry_year = new ArrayList<>();

    private ArrayList<String> arry_month = new ArrayList<>();


    private List int_year = new ArrayList<>();

    private List int_month = new ArrayList<>();


    /**
     * Indexes into the lists above, not years or months. Index 0 is the newest entry.
     */
    private int selectedYearId = 0;

    private int selectedMonthId = 0;

    private int mYear;
    private int mMonth;


    /**
     * Set by applyTheme and copied into each adapter when initYear or initMonth builds it.
     */
    private int selectedTextColor;

    private int defaultTextColor ;


    private Context mContext;

    private View view;

    private int themeMode ;


    private DateChooseInterface dateChooseInterface;


    private View divider2;


    public DateChooseDialog(Activity activity, int themeMod, DateChooseInterface dateChooseInterface) {
        super(activity, themeMod);
        themeMode = themeMod ;
        this.dateChooseInterface = dateChooseInterface ;
    }

    Calendar nowCalendar = Calendar.getInstance(); //获取各种关于时间的日历对象

    private int firstYear = 2018;
    private int firstMonth = 3;
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives a month from 1 to 12. Both bounds are read
     * once, when the dialog object is created.
     */
    private int lastYear = nowCalendar.get(Calendar.YEAR);
    private int lastMonth = nowCalendar.get(Calendar.MONTH) + 1;

    /**
     * Rebuilds the month list for year targetPosition and selects month, clamped into that year's
     * range: firstYear starts at firstMonth and lastYear ends at lastMonth. Example: for 2018 with
     * month 1, when lastYear is later, the range is 3..12. Month becomes 3, the loop adds 12 down
     * to 3, and 3 lands at index 9.
     */
    private void initMonth(int targetPosition, int month) {
        synchronized (this) {
            if (arry_month == null)
                arry_month = new ArrayList<>();
            else
                arry_month.clear();
            if (int_month == null) {
                int_month = new ArrayList<>();
            } else {
                int_month.clear();
            }
            //初始化月
            int startMonth = 1;
            int endMonth = 12;
            if (targetPosition == firstYear) {
                startMonth = firstMonth;
            }
            if (targetPosition == lastYear) {
                endMonth = lastMonth;
            }
            // After clamping, month always lies inside the loop's range, so selectedMonthId is
            // always set below.
            if (month > endMonth) {
                month = endMonth;
            } else if (month < startMonth) {
                month = startMonth;
            }
            for (int i = endMonth; i >= startMonth; i--) {
                arry_month.add(String.format("%02d", i) + "月");
                int_month.add(i);
                if (month == i) {
                    selectedMonthId = arry_month.size() - 1;
                }
            }
            // A new adapter is built because the bounds change with the year. mMonth is read back
            // from the selected index, so it holds the clamped value.
            mMonthAdapter = new CalendarTextAdapter(mContext, arry_month, selectedMonthId, MAX_TEXT_SIZE, MIN_TEXT_SIZE, selectedTextColor, defaultTextColor);
            mMonthWheelView.setVisibleItems(3);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(selectedMonthId);
            mMonth = (Integer) int_month.get(selectedMonthId);
        }
    }


    private final int MAX_TEXT_SIZE = 18;
    private final int MIN_TEXT_SIZE = 14;


    /**
     * The changing listener keeps mMonth in step with the wheel and restyles the labels. The
     * scrolling listener restyles them again when a scroll settles.
     */
    private void initMonthListener() {
        mMonthWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 改变当前的字体效果
                String currentYear = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentYear, mMonthAdapter);
                mMonth = (Integer) int_month.get(wheel.getCurrentItem());
            }
        });
        mMonthWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // 改变当前的字体效果
                String currentYear = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentYear, mMonthAdapter);
            }
        });
    }


    /**
     * 初始化年
     */
    private void initYear(int targetPosition) {
        //初始化年
        if (arry_year == null) {
            arry_year = new ArrayList<>();
        } else {
            arry_year.clear();
        }
        if (int_year == null) {
            int_year = new ArrayList<>();
        } else {
            int_year.clear();
        }
        // Lists years from lastYear down to firstYear. Example: with lastYear 2020 the labels are
        // 2020年, 2019年, 2018年, and a target of 2019 gives index 1. A target outside the range
        // matches nothing, so selectedYearId keeps its previous value, which is 0 at first, the
        // newest year.
        int startYear = firstYear;
        int endYear = lastYear;
        for (int i = endYear; i >= startYear; i--) {
            arry_year.add(i + "年");
            int_year.add(i);
            if (targetPosition == i) {
                selectedYearId = arry_year.size() - 1;
            }
        }
        mYearAdapter = new CalendarTextAdapter(mContext, arry_year, selectedYearId, MAX_TEXT_SIZE, MIN_TEXT_SIZE, selectedTextColor, defaultTextColor);
        mYearWheelView.setVisibleItems(3);
        mYearWheelView.setViewAdapter(mYearAdapter);
        mYearWheelView.setCurrentItem(selectedYearId);
        mYear = (Integer) int_year.get(selectedYearId);
    }


    /**
     * On a year change, mYear follows the wheel and the month wheel is rebuilt with the current
     * mMonth. The month is kept where the new year allows it and clamped otherwise, so moving to
     * 2018 with mMonth 1 gives month 3.
     */
    private void initYearListener() {
        mYearWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 改变当前的字体效果
                String currentYear = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentYear, mYearAdapter);
                mYear = (Integer) int_year.get(wheel.getCurrentItem());
                initMonth(mYear, mMonth);
            }
        });
        mYearWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // 改变当前的字体效果
                String currentYear = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                setTextViewStyle(currentYear, mYearAdapter);
            }
        });

    }

    /**
     * Only modes 0 and 1 change anything. The two stored text colors reach the wheels only through
     * adapters built afterwards, so this must run before initData for them to apply.
     */
    @Override
    public void applyTheme(int themeMod) {
        Resources resources = mContext.getResources();
        switch (themeMod) {
            case 0:
                useful_screen.setBackgroundColor(resources.getColor(R.color.white));
                divider1.setBackgroundColor(resources.getColor(R.color.divider_line));
                divider2.setBackgroundColor(resources.getColor(R.color.divider_line));
                mSureTextView.setTextColor(resources.getColor(R.color.c_333333));
                title_tv.setTextColor(resources.getColor(R.color.c_333333));
                selectedTextColor = 0xff333333;
                defaultTextColor = 0xff999999;
                break;
            case 1:
                useful_screen.setBackgroundColor(resources.getColor(R.color.white_night));
                divider1.setBackgroundColor(resources.getColor(R.color.divider_line_night));
                divider2.setBackgroundColor(resources.getColor(R.color.divider_line_night));
                mSureTextView.setTextColor(resources.getColor(R.color.c_333333_night));
                title_tv.setTextColor(resources.getColor(R.color.c_333333_night));
                selectedTextColor = 0xff808080;
                defaultTextColor = 0xff666666;
                break;
        }
    }




    /**
     * Needs obtainView to have run, since it fills the wheels found there. Years come first
     * because initMonth depends on the chosen year. Listeners are attached last, and each call
     * attaches a new pair to each wheel.
     */
    public void initData(int year, int month) {
        initYear(year);
        initMonth(year, month);
        initYearListener();
        initMonthListener();
    }


    /**
     * Also keeps the context, which applyTheme, the adapters and setTextViewStyle read.
     */
    @Override
    protected View obtainView(Context context) {
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_date_choose, null);
        useful_screen = view.findViewById(R.id.useful_screen);
        divider1 = view.findViewById(R.id.divider1);
        divider2 = view.findViewById(R.id.divider2);
        mYearWheelView = (WheelView) view.findViewById(R.id.year_wv);
        mMonthWheelView = (WheelView) view.findViewById(R.id.month_wv);
        mSureTextView = (TextView) view.findViewById(R.id.sure_btn);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        mSureTextView.setOnClickListener(this);
        title_tv.setOnClickListener(this);
        return view;
    }

    /**
     * The sure button only reports the date and leaves the dialog open. The title closes it
     * without reporting.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sure_btn:
                dateChooseInterface.getDateTime(mYear,mMonth);
                break;
            case R.id.title_tv:
                dismiss();
                break;
        }
    }

    /**
     * 改变字体的样式和颜色
     *
     * @param currentItemText     当前选中项的文字
     * @param mCurrentYearAdapter 滚轮对应的适配器
     */
    public void setTextViewStyle(String currentItemText, CalendarTextAdapter mCurrentYearAdapter) {
        // Walks the item views the adapter has created and enlarges the one whose text equals the
        // current label, matching by text because each label in a wheel is unique. The colors
        // follow themeMode as given to the constructor.
        ArrayList<View> arrayList = mCurrentYearAdapter.getTestViews();
        int size = arrayList.size();
        TextView textView;
        for (int i = 0; i < size; i++) {
            textView = (TextView) arrayList.get(i);
            if (currentItemText.equals(textView.getText().toString())) {
                textView.setTextSize(18);
                textView.setTextColor(mContext.getResources().getColor(themeMode == 0 ? R.color.c_333333 : R.color.c_333333_night));
            } else {
                textView.setTextSize(14);
                textView.setTextColor(mContext.getResources().getColor(themeMode == 0 ? R.color.c_999999 : R.color.c_666666));
            }
        }
    }


    /**
     * Serves a label list to a wheel. It keeps a reference to the list, not a copy, so it sees
     * arry_year or arry_month change when initYear or initMonth clears and refills them.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize, int selectedColor, int defaultColo) {
            super(context, R.layout.item_date_year, R.id.tempValue, currentItem, maxsize, minsize, selectedColor, defaultColo);
            this.list = list;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }
    }


    /**
     * Receives the picked year and a month from 1 to 12 when the sure button is tapped.
     */
    public interface DateChooseInterface{
        void getDateTime(int year,int month);
    }


}
