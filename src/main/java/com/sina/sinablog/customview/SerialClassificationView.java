/*
 * Builds a vertical list of category blocks, each a themed title with an icon followed by rows of
 * up to four tappable child names. setClassificationModel rebuilds everything from the given list
 * and reads themeMode as it goes, so setThemeMode has to be called first. Changing the mode later
 * has no effect until the model is set again. A tap on a child name hands that TextView, whose tag
 * holds the child's id, to the OnClassificationClickListener.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.serial.SerialClassificationList;

import java.util.List;

public class SerialClassificationView extends LinearLayout implements View.OnClickListener {

    private OnClassificationClickListener listener;
    /**
     * 0 picks the day colours and drawables, and any other value the night ones. The default is 0.
     */
    private int themeMode;
    public interface OnClassificationClickListener {
        void onClick(TextView textView);
    }

    public SerialClassificationView(Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SerialClassificationView(Context context) {
        super(context);
        init();
    }

    public SerialClassificationView(Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Vertical so each category block added in prepareClassifications stacks below the
        // previous one.
        setOrientation(VERTICAL);
    }

    private void prepareClassifications(List<SerialClassificationList> list) {
        // Clearing first makes each call replace the old blocks instead of appending to them. The
        // list must be non-null, since a for-each over null throws NullPointerException.
        this.removeAllViews();
        LinearLayout classificationContainer;
        View classificationNameContainer;
        // One array is reused for every row and refilled from each newly inflated row layout
        // before use.
        TextView[] classificationNameTextViews = new TextView[4];

        for (SerialClassificationList sCL : list) {
            classificationContainer = (LinearLayout) View.inflate(getContext(), R.layout.serial_classification_ui1, null);

            String titleName = sCL.getName();
            TextView titleTextView = (TextView)classificationContainer.findViewById(R.id.classification_title);
            titleTextView.setTextColor(themeMode == 0 ? 0xFF9E7D64 : 0xFF574437);
            titleTextView.setText(titleName);
            // Each title listed here gets its own icon pair, and any other title uses the same
            // icons as the 其它 case. A null name throws NullPointerException here, as a switch on a
            // null String does.
            switch (titleName){
                case "生活":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_life_day : R.mipmap.serial_classification_life_night,
                            0, 0, 0);
                    break;
                case "娱乐":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_entertainment_day : R.mipmap.serial_classification_entertainment_night
                            , 0, 0, 0);
                    break;
                case "文学":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_literature_day : R.mipmap.serial_classification_literature_night,
                            0, 0, 0);
                    break;
                case "人文":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_culture_day : R.mipmap.serial_classification_culture_night,
                            0, 0, 0);
                    break;
                case "社会":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_society_day : R.mipmap.serial_classification_society_night,
                            0, 0, 0);
                    break;
                case "小说":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_novel_day : R.mipmap.serial_classification_novel_night,
                            0, 0, 0);
                    break;
                case "其它":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_other_day : R.mipmap.serial_classification_other_night,
                            0, 0, 0);
                    break;
                case "历史":
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_history_day : R.mipmap.serial_classification_history_night,
                            0, 0, 0);
                    break;
                default:
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(themeMode == 0 ?
                            R.mipmap.serial_classification_other_day : R.mipmap.serial_classification_other_night,
                            0, 0, 0);
                    break;
            }

            // Rounds up to whole rows of four: 10 children give 10 / 4 + 1 = 3 rows, 8 give 2, and
            // 0 give none, leaving only the title. children must be non-null.
            int rowCount = sCL.children.size();
            rowCount = rowCount % 4 == 0 ? rowCount / 4 : rowCount / 4 + 1;
            for(int iRow = 0; iRow < rowCount; iRow++){
                classificationNameContainer = View.inflate(getContext(), R.layout.serial_classification_ui2, null);
                classificationNameTextViews[0] = classificationNameContainer.findViewById(R.id.classification_name1);
                classificationNameTextViews[1] = classificationNameContainer.findViewById(R.id.classification_name2);
                classificationNameTextViews[2] = classificationNameContainer.findViewById(R.id.classification_name3);
                classificationNameTextViews[3] = classificationNameContainer.findViewById(R.id.classification_name4);

                for(int index = 0; index < 4; index ++) {
                    try {
                        classificationNameTextViews[index].setTextColor(themeMode == 0 ? 0xFF9E7D64 : 0xFF574437);
                        classificationNameTextViews[index].setBackgroundResource(themeMode == 0 ?
                                R.drawable.serial_classification_name_bg_selector_day : R.drawable.serial_classification_name_bg_selector_night);
                        // The slot index is iRow * 4 + index. In the last of 3 rows for 10
                        // children, slots 10 and 11 are past the end, so get throws and the catch
                        // hides those cells.
                        classificationNameTextViews[index].setText(sCL.children.get(iRow * 4 + index).getName());
                        // The tag stores the child's id so the click listener can read it from the
                        // TextView it receives.
                        classificationNameTextViews[index].setTag(sCL.children.get(iRow * 4 + index).getId());
                        classificationNameTextViews[index].setOnClickListener(this);
                    }catch(IndexOutOfBoundsException e) {
                        // INVISIBLE rather than GONE keeps empty cells taking up space, so a short
                        // last row lines up with the columns above. Colour and background were
                        // already set before the throw.
                        classificationNameTextViews[index].setVisibility(View.INVISIBLE);
                    }
                }
                classificationContainer.addView(classificationNameContainer);
            }
            this.addView(classificationContainer);
        }
    }
    @Override
    public void onClick(View v) {
        if(listener != null) {
            // The cast holds because only the child-name TextViews register this view as their
            // click listener.
            listener.onClick((TextView) v);
        }
    }
    public void setClassificationModel(List<SerialClassificationList> list) {
        prepareClassifications(list);
    }
    public void setOnClassificationClickListener(OnClassificationClickListener l) {
        listener = l;
    }
    public void setThemeMode(int themeMode) {
        // Only stores the mode. Nothing is rebuilt until setClassificationModel runs again.
        this.themeMode = themeMode;
    }
}
